package com.galsaza.view.dlg;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A titled notice with a primary button (the confirm button) and an optional secondary one (the
 * cancel button). Every setter changes the live views, also after show().
 */
public class NoticeDialog extends ButtonDialog {

    public interface ButtonListener {
        void onPrimaryClick();

        void onSecondaryClick();
    }

    private ButtonListener buttonListener;

    public NoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window has no title feature, so the text also goes to the dialog's own title line.
        super.setTitle(title);
        setTitleText(title);
    }

    /** The views exist from the constructor on; nothing is left to bind. */
    public void setup() {
    }

    public void setSecondButtonVisible(boolean visible) {
        // The cancel button serves as the secondary button.
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPrimaryButton(String text, int color) {
        setConfirmText(text);
        confirmButton.setTextColor(color);
    }

    public void setPrimaryButton(String text, int color, int dimenRes) {
        setPrimaryButton(text, color);
        setSize(confirmButton, dimenRes);
    }

    /** Text and text size of the secondary button. */
    public void setDetail(String text, int dimenRes) {
        setCancelText(text);
        setSize(cancelButton, dimenRes);
    }

    /** Replaces the primary button's action, ButtonListener included. */
    public void setOnPrimaryClick(View.OnClickListener listener) {
        // This replaces the click listener set in the base constructor, so onConfirmClick and the
        // ButtonListener no longer run for this button.
        confirmButton.setOnClickListener(listener);
    }

    public void setButtonListener(ButtonListener listener) {
        buttonListener = listener;
    }

    @Override
    void onConfirmClick() {
        answer(buttonListener, () -> buttonListener.onPrimaryClick());
    }

    @Override
    void onCancelClick() {
        answer(buttonListener, () -> buttonListener.onSecondaryClick());
    }

    private void setSize(TextView view, int dimenRes) {
        // getDimension returns pixels, so the size is set in px, not sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(dimenRes));
    }
}
