/*
 * Adds a password field that hides typed text and a third Clear button to the base row of cancel
 * and confirm; confirm submits the field's text.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.galsaza.sackit.R;

/**
 * Entry of the speaker's Wi-Fi password, with submit, clear and cancel; the listener dismisses it.
 */
public class SetPasswordDialog extends ButtonDialog {

    public interface SetPasswordListener {
        void onSubmit(Dialog dialog, String pwd);

        void onClear(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    private final EditText input;
    private SetPasswordListener listener;

    public SetPasswordDialog(Context context) {
        super(context, 0);
        input = addInput(true);
        // Clear is placed after confirm in the button row; with no listener it dismisses the
        // dialog like the other two buttons.
        addButton(R.id.dlg_clear, "Clear", v -> answer(listener, () -> listener.onClear(this)));
    }

    public void setListener(SetPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirmClick() {
        // The field's text is read only when a listener exists, at the moment of the click.
        answer(listener, () -> listener.onSubmit(this, input.getText().toString()));
    }

    @Override
    void onCancelClick() {
        answer(listener, () -> listener.onCancel(this));
    }
}
