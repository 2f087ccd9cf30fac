/*
 * Adapts the speaker-info items to a ListView, building a new row of views in code on every
 * getView call. Switch rows start checked or unchecked according to item.value. onSwitch passes
 * each change to one of four listener fields, chosen by item.type. isEnabled and the row's alpha
 * both follow item.enabled. The setters only store listeners, and release clears them all and
 * empties the list so the adapter stops calling back.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.model.DeviceSettingItem;
import com.skin.SkinResource;

import java.util.ArrayList;
import java.util.List;

import config.ThemeConfig;

/**
 * Rows of the speaker-info list, built in code; position N shows item N. A header (type -1) shows
 * its title; other rows show title and value, a switch (types 14, 15, 18, 19, 21), an arrow
 * (viewType 1) or the firmware-update mark (viewType 2). Each kind of switch reports to its own
 * listener, and a tap on the Wi-Fi password row (type 10) to the value listener.
 */
public class DeviceListAdapter extends BaseAdapter {

    /** Password-protection switch (21) and the Wi-Fi password row (10). */
    public interface OnValueChangedListener {
        void onValueChanged(Switch button, boolean isChecked, DeviceSettingItem item);
    }

    /** Hide-SSID (14) and personal-hotspot (15) switches. */
    public interface OnItemActionListener {
        void onItemAction(Switch button, boolean isChecked, DeviceSettingItem item);
    }

    /** Automatic-upgrade switch (19). */
    public interface OnSwitchCheckedListener {
        void onSwitchChecked(Switch button, boolean isChecked, DeviceSettingItem item);
    }

    private final Context context;
    /**
     * Starts empty so getCount works before the first setItems.
     */
    private List<DeviceSettingItem> items = new ArrayList<>();
    private OnValueChangedListener valueChangedListener;
    private OnItemActionListener itemActionListener;
    private OnSwitchCheckedListener switchCheckedListener;
    /** The other switches (networked automatic playback, 18). */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<DeviceSettingItem> items) {
        // The list is kept by reference, and the view is refreshed at once.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<DeviceSettingItem> getItems() {
        return items;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueChangedListener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        itemActionListener = listener;
    }

    public void setOnSwitchCheckedListener(OnSwitchCheckedListener listener) {
        switchCheckedListener = listener;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /** Drops the rows and the listeners. */
    public void release() {
        valueChangedListener = null;
        itemActionListener = null;
        switchCheckedListener = null;
        checkedChangeListener = null;
        // Going through setItems also refreshes the list so that it shows no rows.
        setItems(new ArrayList<DeviceSettingItem>());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DeviceSettingItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A disabled row cannot be tapped or selected through the ListView.
        return items.get(position).enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DeviceSettingItem item = items.get(position);
        // convertView is never reused, so the row and its switch are always new and no listener or
        // checked state carries over from another item.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp turned into pixels; at density 2.0 this is 24 px on every side.
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView title = text(row, item.title, ThemeConfig.textColor);
        // Width 0 with weight 1 lets the title fill the free space, pushing the value or switch to
        // the right edge.
        title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (item.type == -1) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(ThemeConfig.accentColor);
        } else if (isSwitch(item.type)) {
            // Example: type 15 with value "0" starts checked, while type 14 with value "0" starts
            // unchecked.
            Switch button = new Switch(context);
            // The personal hotspot is on with strategy "0"; the other switches are on with "1".
            button.setChecked((item.type == 15 ? "0" : "1").equals(item.value));
            button.setEnabled(item.enabled);
            // The listener is attached after setChecked, so setting the starting state does not
            // fire a callback.
            button.setOnCheckedChangeListener((view, checked) -> onSwitch((Switch) view, checked, item));
            row.addView(button);
        } else {
            if (item.viewType == 2) {
                // The update mark goes before the value, with right padding between them.
                text(row, SkinResource.getString("devicelist_Update"), ThemeConfig.progressColor).setPadding(0, 0, pad, 0);
            }
            // A null value shows as empty, and viewType 1 adds an arrow, so value "On" shows as
            // "On  >".
            text(row, (item.value == null ? "" : item.value) + (item.viewType == 1 ? "  >" : ""), ThemeConfig.hintTextColor);
            if (item.type == 10) {
                // Only the Wi-Fi password row reacts to a tap, and it reports a null button with
                // false to the value listener.
                row.setOnClickListener(view -> {
                    if (valueChangedListener != null) {
                        valueChangedListener.onValueChanged(null, false, item);
                    }
                });
            }
        }
        // Disabled rows are drawn at half opacity.
        row.setAlpha(item.enabled ? 1f : 0.5f);
        return row;
    }

    private static boolean isSwitch(int type) {
        return type == 14 || type == 15 || type == 18 || type == 19 || type == 21;
    }

    /**
     * Only types 14, 15, 18, 19 and 21 get a switch, so the final branch handles type 18. A
     * listener that is not set means the change is dropped.
     */
    private void onSwitch(Switch button, boolean checked, DeviceSettingItem item) {
        if (item.type == 19) {
            if (switchCheckedListener != null) {
                switchCheckedListener.onSwitchChecked(button, checked, item);
            }
        } else if (item.type == 14 || item.type == 15) {
            if (itemActionListener != null) {
                itemActionListener.onItemAction(button, checked, item);
            }
        } else if (item.type == 21) {
            if (valueChangedListener != null) {
                valueChangedListener.onValueChanged(button, checked, item);
            }
        } else if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(button, checked);
        }
    }

    /**
     * Each call adds its view at the end of the row, so the order of calls sets the order from
     * left to right.
     */
    private TextView text(LinearLayout row, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        row.addView(view);
        return view;
    }
}
