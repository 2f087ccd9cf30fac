package com.galsaza.view.dlg;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A titled list of coloured choices with a cancel button, set up in one chain of calls. A choice
 * closes the dialog and tells its listener.
 */
public class ListDialog {

    public interface ItemClickListener {
        void onItemClick(int index);
    }

    private final Context context;
    private ButtonDialog dialog;

    public ListDialog(Context context) {
        this.context = context;
    }

    /** Builds the dialog; comes before the other calls. */
    public ListDialog init() {
        // Until init runs, dialog is null and the other calls fail.
        dialog = new ButtonDialog(context, 0);
        // Only the cancel button stays in the row.
        dialog.confirmButton.setVisibility(View.GONE);
        return this;
    }

    public ListDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ListDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ListDialog setTitle(String title) {
        dialog.setTitleText(title);
        return this;
    }

    public ListDialog setCancelText(String text) {
        dialog.setCancelText(text);
        return this;
    }

    /** Adds a choice at the end; its index counts from 0 in the order of the calls. */
    public ListDialog addItem(String text, int color, ItemClickListener listener) {
        // The index is the body's child count before this add, so the first item gets 0.
        int index = dialog.body.getChildCount();
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(16);
        item.setPadding(0, dialog.dp(12), 0, dialog.dp(12));
        item.setOnClickListener(v -> {
            // The dialog closes first, whether or not a listener is set.
            dialog.dismiss();
            if (listener != null) {
                listener.onItemClick(index);
            }
        });
        dialog.body.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
