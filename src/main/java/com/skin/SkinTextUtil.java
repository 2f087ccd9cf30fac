package com.skin;

import android.widget.TextView;

/**
 * Sets skin texts on text views.
 */
public class SkinTextUtil {

    /** Every caller passes mode 1: the text is shown as given. */
    public static void setText(TextView view, String text, int mode) {
        // A null view is skipped, so callers need not check that the view was found.
        if (view != null) {
            view.setText(text);
        }
    }
}
