/*
 * RecyclerView adapter that keeps its own list of NodeInfo and inflates rows from the layout its
 * subclass names. It binds each row's icon, title, subtitle and tap action. Explicit items are
 * checked against the explicit setting from AmazonUtils. When that setting is non-zero, they get a
 * different title colour and their taps go to the navigator instead of the item listener.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.utils.AppSetup;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

import java.util.LinkedList;
import java.util.List;

/**
 * Node Adapter
 */

public abstract class NodeAdapter extends RecyclerView.Adapter<NodeAdapter.NodeViewHolder>
{

    /**
     * Receives the node and the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {
        public void onItemClick(NodeInfo node, int pos);
    }

    private Context context;
    /**
     * Owned by the adapter. replaceNodes and appendNodes copy elements into it, so later changes
     * to the caller's list do not reach it.
     */
    private LinkedList<NodeInfo> nodes;
    private OnItemClickListener itemClickListener;

    private ImageLoadConfig.Builder imageConfigBuilder;
    private ImageLoadConfig imageConfig;

    @Override
    public void onBindViewHolder(NodeViewHolder holder, int position) {
        bindNode(holder, position);
    }

    @Override
    public NodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public abstract int getLayoutId();

    /**
     * Clears first, so an empty argument empties the adapter. The RecyclerView is not notified
     * here, so the caller must notify it afterwards.
     */
    public void replaceNodes(List<NodeInfo> nodes) {
        this.nodes.clear();
        this.nodes.addAll(nodes);
    }

    /**
     * Adds to the end. As with replaceNodes, the caller must notify the RecyclerView.
     */
    public void appendNodes(List<NodeInfo> nodes) {
        this.nodes.addAll(nodes);
    }

    public NodeAdapter(Context context) {
        this.context = context;
        nodes = new LinkedList<>();
        initImageConfig();
    }

    private void initImageConfig() {

        // Starts from GlideMgtUtil.defConfig. It overrides memory caching, the disk cache
        // strategy, and the placeholder and error images, which are the same drawable. The config
        // is built once and shared by every row.
        imageConfigBuilder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setPlaceHolderResId(R.drawable.prime_global_images)
                .setErrorResId(R.drawable.prime_global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
        ;

        imageConfig = imageConfigBuilder.build();

    }

    public NodeViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // getLayoutId is what lets each subclass choose its own row layout.
        NodeViewHolder holder = new NodeViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), null));
        return holder;
    }

    public void bindNode(NodeViewHolder holder, final int position) {


        // position indexes the owned list, so it must be below getItemCount.
        final NodeInfo nodeInfo = nodes.get(position);

        // An image URL is loaded through Glide. Without one, SongList, Songs, SongSet and
        // SongStation nodes show the default drawable; a Songs node with no URL, for example,
        // still shows it. All other types hide the icon. Holders are reused, so each branch sets
        // visibility itself.
        if (nodeInfo.getImgUrl() != null) {

            GlideMgtUtil.loadStringRes(context, holder.icon, nodeInfo.getImgUrl(), imageConfig,null);


            holder.icon.setVisibility(View.VISIBLE);
        } else if (nodeInfo.getNodeType() == NodeType.SongList
                || nodeInfo.getNodeType() == NodeType.Songs
                || nodeInfo.getNodeType() == NodeType.SongSet
                || nodeInfo.getNodeType() == NodeType.SongStation) {


            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.prime_global_images);

        } else {
            holder.icon.setVisibility(View.GONE);
        }



        // A null title becomes empty text, so a reused holder never keeps the previous row's
        // title.
        String titleText = nodeInfo.getTitle() == null ? "" : nodeInfo.getTitle();

        holder.title.setText(titleText);

        // The subtitle goes to a non-blank subtitle, then to the artist, then is hidden. For
        // example, a subtitle of "  " with artist "X" shows "X". The artist is checked only for
        // null, not for blank text.
        if (nodeInfo.getSubtitle() != null && !nodeInfo.getSubtitle().trim().equals("")) {
            Log.d("PrimeMusicTitle", nodeInfo.getSubtitle());
            holder.subtitle.setText(nodeInfo.getSubtitle());
            holder.subtitle.setVisibility(View.VISIBLE);
        }else{
            if(nodeInfo.getArtist()!= null){
                Log.d("PrimeMusicTitleArtist", nodeInfo.getArtist());
                holder.subtitle.setText(nodeInfo.getArtist());
                holder.subtitle.setVisibility(View.VISIBLE);
            }else {
                holder.subtitle.setVisibility(View.GONE);
            }
        }

        if (nodeInfo.isNeedBuy()) {
            holder.unlimitedIcon.setVisibility(View.GONE);
        } else {
            holder.unlimitedIcon.setVisibility(View.GONE);
        }
        holder.songsOverlay.setVisibility(View.GONE);

        Log.d("TwoLevelActivity", "   nodeInfo.getIsExplicit()=" + nodeInfo.getIsExplicit());

        if (nodeInfo.getIsExplicit().equals("true")) {

            // Here a setting of 0 means normal colour and the normal listener. Any other value
            // marks the title and routes taps to the navigator.
            int explicit = AmazonUtils.getExplicit(context);
            Log.d("MYexplicit", "explicit=" + explicit);

            if (explicit == 0) {
                applyExplicitColor(holder, false);

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(nodeInfo, position);
                        }
                    }
                });

            } else {
                applyExplicitColor(holder, true);

                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(AppSetup.navigator != null)
                        {
                            // The context is cast to FragmentActivity, so this path needs the
                            // adapter to be built with one. If no navigator is set, the tap does
                            // nothing.
                            AppSetup.navigator.onExplicitClick((FragmentActivity) context,NodeAdapter.this);
                        }

                    }
                });
            }

        } else {
            applyExplicitColor(holder, false);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(nodeInfo, position);
                    }
                }
            });

        }



    }

    /**
     * Only the title colour changes. Both branches set it explicitly, so reused holders are reset.
     */
    private void applyExplicitColor(NodeViewHolder holder, boolean isExplicit) {
        if (isExplicit) {
            holder.title.setTextColor(context.getResources().getColor(R.color.prime_explicit_txt));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.prime_item_txt));
        }
    }

    @Override
    public int getItemCount() {
        return nodes == null ? 0 : nodes.size();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Inner class that looks up each row's views once, when the holder is created.
     */
    class NodeViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;
        public ImageView icon;
        public ImageView prevIcon;
        public ImageView unlimitedIcon;
        public RelativeLayout container;
        public RelativeLayout songsOverlay;

        public NodeViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.item_node_icon);
            title = (TextView) itemView.findViewById(R.id.item_node_title);
            subtitle = (TextView) itemView.findViewById(R.id.item_node_subtitle);
            container = (RelativeLayout) itemView.findViewById(R.id.item_node_rl);
            prevIcon = (ImageView) itemView.findViewById(R.id.item_node_prev);
            unlimitedIcon = (ImageView) itemView.findViewById(R.id.prime_unlimted_iv);
            songsOverlay = (RelativeLayout) itemView.findViewById(R.id.prime_songs_zhezhao);

        }

    }
}
