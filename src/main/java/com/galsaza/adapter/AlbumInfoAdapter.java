/*
 * Adapts a play-queue list of AlbumInfo to a ListView, using the platform two-line row and reusing
 * convertView. setAlbumInfos and setPlayingIndex only store their values and do not call
 * notifyDataSetChanged, so the caller must refresh the list after them. A row's title is drawn in
 * ThemeConfig.primaryColor only when its position equals playingIndex. Taps go to the listener
 * that is set at the time of the tap.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import config.ThemeConfig;

/**
 * The tracks of a play queue, one row each with title and artist; the playing row is written in
 * the primary colour. A tap on a row is reported with its index.
 */
public class AlbumInfoAdapter extends BaseListAdapter {

    /** Told which row was tapped. */
    public interface OnItemClickListener {
        void onItemClick(int index, List<AlbumInfo> albumInfos);
    }

    private final Context context;
    private List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
    /**
     * -1 matches no position, so no row is highlighted until an index is set.
     */
    private int playingIndex = -1;
    private OnItemClickListener listener = null;

    public AlbumInfoAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** null empties the list. */
    public void setAlbumInfos(List<AlbumInfo> albumInfos) {
        // The given list is kept as it is, not copied, so later changes the caller makes to it
        // show up on the next refresh.
        this.albumInfos = albumInfos == null ? new ArrayList<AlbumInfo>() : albumInfos;
    }

    public List<AlbumInfo> getAlbumInfos() {
        return albumInfos;
    }

    public void setPlayingIndex(int index) {
        playingIndex = index;
    }

    /** The row whose track has this URI, or -1. */
    public int findPositionByUri(String uri) {
        for (int i = 0; i < albumInfos.size(); i++) {
            // Rows with a null playUri are skipped, a null uri never matches, and the first
            // matching row wins.
            if (albumInfos.get(i).playUri != null && albumInfos.get(i).playUri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return albumInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return albumInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        TextView artist = (TextView) convertView.findViewById(android.R.id.text2);
        AlbumInfo info = albumInfos.get(position);
        title.setText(info.title);
        artist.setText(info.artist);
        title.setTextColor(position == playingIndex ? ThemeConfig.primaryColor : ThemeConfig.textColor);
        artist.setTextColor(ThemeConfig.textColor);
        // A new click listener is set on every bind, so a recycled row reports its current
        // position, and the listener field is read only when the row is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, albumInfos);
                }
            }
        });
        return convertView;
    }
}
