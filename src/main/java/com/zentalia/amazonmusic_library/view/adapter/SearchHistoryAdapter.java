/*
 * RecyclerView adapter over a caller-supplied list of search history items, in which the last item
 * is drawn as a clear action. That row centres its text, hides both icons and calls onClearClick
 * when tapped. Every other row shows the icons, places the text right of the icon and reports its
 * searchKey through onItemClick. The list is held by reference, so the caller must keep the clear
 * entry last.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {

    public interface SearchHistoryListener {
        public void onItemClick(String query);
        public void onClearClick();
    }

    private Context context;
    /**
     * The caller's list itself, not a copy. Changes the caller makes are seen on the next bind
     * after notifying the adapter.
     */
    private List<PrimeMusicSearchHistoryItem> items;

    private SearchHistoryListener listener;

    @Override
    public void onBindViewHolder(SearchHistoryViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public SearchHistoryAdapter(Context context, List<PrimeMusicSearchHistoryItem> items) {
        this.items = items;
        this.context = context;
    }


    public SearchHistoryViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params
        // without adding it to the parent yet.
        SearchHistoryViewHolder holder = new SearchHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false));
        return holder;
    }

    public void bindItem(SearchHistoryViewHolder holder, int position) {

        final PrimeMusicSearchHistoryItem item = items.get(position);
        holder.text.setText(item.searchKey);

        // With four items, position 3 is the clear row; with one item, that only row is the clear
        // row. Holders move between positions, so both branches set new layout params, icon
        // visibility and a click listener.
        if (position == items.size() - 1) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.text.setLayoutParams(layoutParams);
            holder.icon.setVisibility(View.GONE);
            holder.madeIcon.setVisibility(View.GONE);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onClearClick();
                    }
                }
            });

        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.item_search_history_icon);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // The left margin comes from the width_20 dimension, truncated to whole pixels.
            layoutParams.setMargins((int) context.getResources().getDimension(R.dimen.width_20), 0, 0, 0);
            holder.text.setLayoutParams(layoutParams);
            holder.icon.setVisibility(View.VISIBLE);
            holder.madeIcon.setVisibility(View.VISIBLE);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        // item is captured per bind, so each tap reports its own row's key.
                        listener.onItemClick(item.searchKey);
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setListener(SearchHistoryListener listener) {
        this.listener = listener;
    }

    class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public ImageView icon;
        public ImageView madeIcon;
        public LinearLayout container;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);

            text = (TextView) itemView.findViewById(R.id.item_search_history_txt);
            icon = (ImageView) itemView.findViewById(R.id.item_search_history_icon);
            madeIcon = (ImageView) itemView.findViewById(R.id.item_search_made_icon);
            container = (LinearLayout) itemView.findViewById(R.id.item_search_ll);

        }

    }


}
