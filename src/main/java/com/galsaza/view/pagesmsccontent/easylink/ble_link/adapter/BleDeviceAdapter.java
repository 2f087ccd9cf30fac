/*
 * Shows a list of devices, one row per DeviceInfo, and reports a tapped row through a listener.
 * getView inflates a row layout only for a new view and keeps its views in a ViewHolder tag. On
 * every bind it recolors the name, fills it in, and attaches a click handler that redraws the list
 * and then hands that row's DeviceInfo to the registered listener.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreno.manager.model.DeviceInfo;
import com.galsaza.sackit.R;

import java.util.ArrayList;

public class BleDeviceAdapter extends BaseAdapter {
    /**
     * The list is kept by reference. The constructor and setItems store the caller's list, so
     * later changes to it show after the next notifyDataSetChanged.
     */
    private ArrayList<DeviceInfo> items = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;

    public BleDeviceAdapter(Context context, ArrayList<DeviceInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<DeviceInfo> devices) {
        // Replaces the list without notifying, so rows redraw only after notifyDataSetChanged.
        this.items = devices;
    }

    public ArrayList<DeviceInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DeviceInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ble_list_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_rl);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, so a recycled row also picks up the current theme color.
        initHolder(holder);

        {
            final DeviceInfo deviceInfo = items.get(position);
            holder.nameText.setText(deviceInfo.getDevice().getName());
            // A null or empty device name falls back to a fixed label.
            if (TextUtils.isEmpty(deviceInfo.getDevice().getName()))
                holder.nameText.setText("UNKNOWN NAME");
            // Any listener from the row's earlier use is replaced, so a tap reports the device
            // captured for this position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    notifyDataSetChanged();
                    if (listener != null)
                        listener.onItemClick(deviceInfo);
                }
            });
        }
        return convertView;
    }


    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(DeviceInfo info);
    }


    private void initHolder(ViewHolder holder) {
        holder.nameText.setTextColor(config.ThemeConfig.textColor);
    }


    class ViewHolder {
        TextView nameText;
        RelativeLayout itemLayout;
    }

}
