/*
 * NodeAdapter that inflates item_listnode for each row; binding and clicks all come from
 * NodeAdapter.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;

import com.zentalia.amazonmusic_library.R;

/**
 * Node adapter for List
 *
 */

public class ListNodeAdapter extends NodeAdapter
{

    public ListNodeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_listnode;
    }
}
