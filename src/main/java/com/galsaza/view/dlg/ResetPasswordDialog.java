package com.galsaza.view.dlg;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.galsaza.sackit.R;

/**
 * Entry of the password that protects the speaker, with a button that shows what is typed.
 * It closes itself on cancel and confirm.
 */
public class ResetPasswordDialog extends ButtonDialog {

    public interface ResetPasswordListener {
        void onCancel();

        void onConfirm(String editString);
    }

    public final View extraButton;
    private final EditText input;
    private ResetPasswordListener listener;

    public ResetPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        input = addInput(true);
        // Added after cancel and confirm, so it is the third button in the row.
        extraButton = addButton(R.id.dlg_extra, "Show", v -> togglePassword());
    }

    public void setListener(ResetPasswordListener listener) {
        this.listener = listener;
    }

    /** Shows the typed password, or hides it again. */
    private void togglePassword() {
        // The mask keeps only the variation bits, so the class bits do not spoil the comparison.
        boolean hidden = (input.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        input.setInputType(InputType.TYPE_CLASS_TEXT
                | (hidden ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
    }

    @Override
    void onCancelClick() {
        // Closes first, then tells the listener; with no listener it only closes.
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    void onConfirmClick() {
        dismiss();
        if (listener != null) {
            // The typed text is passed untrimmed.
            listener.onConfirm(input.getText().toString());
        }
    }
}
