package com.galsaza.view.dlg;

import android.content.Context;
import android.view.View;

/**
 * A message with one or two buttons, made to be reused: {@link #setButtonTexts} gives it cancel
 * and confirm, {@link #setButtonText} confirm only. The listener dismisses it.
 */
public class MessageDialog extends ButtonDialog {

    public interface MessageDialogListener extends ButtonDialog.ClickListener {
    }

    public MessageDialog(Context context) {
        super(context, 0);
    }

    /** Back to an empty two-button dialog without listener. */
    public void reset() {
        // An empty message also hides the message line.
        setMessage("");
        // This also shows cancel again after setButtonText hid it.
        setButtonTexts(CANCEL, OK);
        // Without a listener, both buttons just dismiss.
        clickListener = null;
    }

    public void setButtonTexts(String cancelText, String confirmText) {
        setCancelText(cancelText);
        setConfirmText(confirmText);
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void setButtonText(String confirmText) {
        setConfirmText(confirmText);
        // Hidden, not removed; setButtonTexts shows it again.
        cancelButton.setVisibility(View.GONE);
    }

    /** The views follow every setter as it is called, so there is nothing left to build. */
    public void build() {
    }

    public void setListener(MessageDialogListener listener) {
        clickListener = listener;
    }
}
