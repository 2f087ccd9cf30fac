/*
 * NodeAdapter that inflates item_songlist for each row; binding and clicks all come from
 * NodeAdapter.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;

import com.zentalia.amazonmusic_library.R;

/**
 * Node adapter for SongList
 *
 */

public class SongListAdapter extends NodeAdapter
{

    public SongListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_songlist;
    }
}
