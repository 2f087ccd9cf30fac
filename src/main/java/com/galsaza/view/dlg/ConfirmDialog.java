/*
 * Uses the base dialog unchanged and only adds setters: the button texts, cancelling by the back
 * key or an outside touch, and the listener, kept as the base clickListener that receives confirm
 * and cancel.
 */
package com.galsaza.view.dlg;

import android.content.Context;

/**
 * A message with cancel and confirm buttons; the listener dismisses it.
 */
public class ConfirmDialog extends ButtonDialog {

    public interface ConfirmListener extends ButtonDialog.ClickListener {
    }

    public ConfirmDialog(Context context) {
        super(context, 0);
    }

    /**
     * A null text leaves that button's word as it was, Cancel or OK by default.
     */
    public void setButtons(String cancelText, String confirmText) {
        setCancelText(cancelText);
        setConfirmText(confirmText);
    }

    public void setCancelOnBack(boolean cancel) {
        setCancelable(cancel);
    }

    public void setCancelOnOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    public void setListener(ConfirmListener listener) {
        clickListener = listener;
    }
}
