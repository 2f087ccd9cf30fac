/*
 * Binds a list of source items to rows that show a title, a cover image and a "more" button.
 * setItems replaces the whole list and redraws it. getCount treats a null list as empty, and
 * getView casts each entry to SourceItemPandora. A tap on "more" hands the row position and the
 * full current list to the listener registered with setOnMoreClickListener.
 */
package com.galsaza.action.pandora;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.sackit.R;

import config.AppConfig;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraBrowseAdapter extends BaseListAdapter {
    Context context;
    /**
     * Null until setItems is called, and getCount then reports 0. Every element must be a
     * SourceItemPandora, or the cast in getView fails.
     */
    List<SourceItemBase> items;
    /**
     * Optional; taps on the more button are ignored while this is null.
     */
    OnMoreClickListener moreListener;

    public PandoraBrowseAdapter(Context context) {
        this.context = context;
    }

    public List<SourceItemBase> getItems() {
        return items;
    }

    public void setItems(List<SourceItemBase> items) {
        // Keeps the caller's list reference and redraws at once, so later changes made by the
        // caller to the same list show up on the next redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, boxed, not the list element; callers that need the item
        // must read getItems().get(position).
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;

        // A new row is inflated only when there is no recycled view; a recycled row reuses the
        // ViewHolder stored in its tag, so findViewById runs once per row view.
        if (convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_pandora_browse, null);
            vh.cover = (ImageView) convertView.findViewById(R.id.bar_cover);
            vh.title = (TextView) convertView.findViewById(R.id.bar_title);

            vh.moreButton = (ImageView) convertView.findViewById(R.id.vmore);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final SourceItemPandora item = (SourceItemPandora) items.get(position);

        vh.title.setText(item.Name);

        // INVISIBLE, not GONE, keeps the button's space in the layout, so the row lays out the
        // same either way.
        if (AppConfig.hideMoreButton) {
            vh.moreButton.setVisibility(View.INVISIBLE);
        } else {
            vh.moreButton.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind because the captured position changes when a row
        // view is recycled for another item.
        vh.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null)
                    moreListener.onMoreClick(position, getItems());
            }
        });
        // The dimension is used as both width and height, so each cover is requested as a
        // size-by-size square. The same drawable serves as placeholder and error image, and the
        // memory cache stays on.
        int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
        GlideMgtUtil.loadStringRes(context, vh.cover, item.PicUrl, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(new ImageLoadConfig.OverrideSize(size, size)).build(), null);
        return convertView;
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List<SourceItemBase> dataList);
    }

    class ViewHolder {
        ImageView cover;
        TextView title;

        ImageView moreButton;
    }

    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
        this.moreListener = onMoreClickListener;
    }
}
