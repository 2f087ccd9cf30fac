package com.skin.font;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies a typeface to text views.
 */
public class FontHelper {

    private static final FontHelper INSTANCE = new FontHelper();

    public static FontHelper getInstance() {
        return INSTANCE;
    }

    /** Leaves the view as it is when either argument is null. */
    public void applyFont(TextView view, Typeface typeface) {
        if (view != null && typeface != null) {
            view.setTypeface(typeface);
        }
    }

    /**
     * Same as applyFont, so a null view or typeface also leaves the view unchanged.
     */
    public void setFont(TextView view, Typeface typeface) {
        applyFont(view, typeface);
    }
}
