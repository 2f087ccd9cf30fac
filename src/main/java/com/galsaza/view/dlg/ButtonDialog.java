package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.sackit.R;

/**
 * Base of the app's dialogs, built in code: a title and a message (each hidden until set), a body
 * for the dialog's own views, and a row of buttons holding cancel and confirm.
 */
public class ButtonDialog extends Dialog {

    /** Listener of the plain two-button dialogs; callers dismiss the dialog themselves. */
    public interface ClickListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    static final String CANCEL = "Cancel";
    static final String OK = "OK";

    public final Button cancelButton;
    public final Button confirmButton;
    final TextView titleView;
    final TextView messageView;
    final LinearLayout body;
    private final LinearLayout buttonRow;
    ClickListener clickListener;

    ButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);
        // The order of the addView calls is the order on screen: title, message, body, then the
        // button row.
        titleView = hiddenText(root, R.id.dlg_title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(18);
        messageView = hiddenText(root, R.id.dlg_message);
        body = new LinearLayout(context);
        body.setId(R.id.dlg_body);
        body.setOrientation(LinearLayout.VERTICAL);
        root.addView(body);
        buttonRow = new LinearLayout(context);
        root.addView(buttonRow);
        // Cancel is added before confirm, so it sits first in the row.
        cancelButton = addButton(R.id.dlg_cancel, CANCEL, v -> onCancelClick());
        confirmButton = addButton(R.id.dlg_confirm, OK, v -> onConfirmClick());
        setContentView(root);
    }

    /** Shows the title line; an empty text hides it. */
    public void setTitleText(CharSequence text) {
        show(titleView, text);
    }

    /** Shows the message line; an empty text hides it. */
    public void setMessage(String text) {
        show(messageView, text);
    }

    /** A null text keeps the button's word. */
    public void setCancelText(String text) {
        if (text != null) {
            cancelButton.setText(text);
        }
    }

    /** A null text keeps the button's word. */
    public void setConfirmText(String text) {
        if (text != null) {
            confirmButton.setText(text);
        }
    }

    void onCancelClick() {
        // clickListener is read at click time, so a listener set after construction is used.
        answer(clickListener, () -> clickListener.onCancel(this));
    }

    void onConfirmClick() {
        answer(clickListener, () -> clickListener.onConfirm(this));
    }

    /** Hands a click to the listener, or just closes the dialog when nobody listens. */
    final void answer(Object listener, Runnable call) {
        // With no listener, every button simply closes the dialog.
        if (listener != null) {
            call.run();
        } else {
            dismiss();
        }
    }

    final Button addButton(int id, String text, View.OnClickListener action) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(action);
        // Width 0 with weight 1 makes all buttons share the row equally.
        buttonRow.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /** A one-line text field in the body; a password field hides what is typed. */
    final EditText addInput(boolean password) {
        EditText input = new EditText(getContext());
        // Input type combines the text class with the chosen variation. Only the variation decides
        // whether typed characters are hidden.
        input.setId(R.id.dlg_input);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT
                | (password ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_NORMAL));
        body.addView(input);
        return input;
    }

    final int dp(int value) {
        // At density 2.0, 16 dp gives 32 px, rounded to whole pixels.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    private TextView hiddenText(LinearLayout parent, int id) {
        TextView text = new TextView(getContext());
        text.setId(id);
        text.setPadding(0, 0, 0, dp(12));
        text.setVisibility(View.GONE);
        parent.addView(text);
        return text;
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        // Both null and empty text hide the line, so it takes no space.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
