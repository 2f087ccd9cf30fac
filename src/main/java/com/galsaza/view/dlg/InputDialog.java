package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

/**
 * One line of text to enter. Cancel closes it; on confirm the listener decides whether it closes.
 */
public class InputDialog extends ButtonDialog {

    public interface InputListener {
        void onConfirm(Dialog dialog, String input);
    }

    private final EditText input;
    private InputListener listener;

    public InputDialog(Context context) {
        super(context, 0);
        input = addInput(false);
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirmClick() {
        // The text is passed untrimmed. The dialog stays open unless the listener dismisses it.
        answer(listener, () -> listener.onConfirm(this, input.getText().toString()));
    }

    @Override
    void onCancelClick() {
        // Cancel never reaches the listener; it only closes the dialog.
        dismiss();
    }
}
