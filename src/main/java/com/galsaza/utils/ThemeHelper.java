package com.galsaza.utils;

import android.app.Activity;
import android.graphics.Color;

/**
 * Window-level theming of a page; the page colours its own views.
 */
public class ThemeHelper {

    /** A black status bar, so the skin-coloured header below it stands on its own. */
    public static void apply(Activity activity) {
        // Only the status bar changes; the views and the navigation bar keep their colours.
        activity.getWindow().setStatusBarColor(Color.BLACK);
    }
}
