// Stand-in for the nineoldandroids view helper of ActionBarSherlock (not served), under the
// obfuscated name the app spells.
package com.actionbarsherlock.internal.nineoldandroids.view;

import android.view.View;

/**
 * View property setters.
 */
public class a_2 {

    /** Moves the view down by translationY pixels. */
    public static void a(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
