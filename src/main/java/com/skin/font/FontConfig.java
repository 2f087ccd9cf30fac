/*
 * Hands out one shared FontConfig whose text typeface comes from FontProvider's shared instance,
 * so both give the same typeface.
 */
package com.skin.font;

import android.graphics.Typeface;

/**
 * The typeface settings of the app's texts.
 */
public class FontConfig {

    private static final FontConfig INSTANCE = new FontConfig();

    public static FontConfig getInstance() {
        return INSTANCE;
    }

    public Typeface getTextFont() {
        return FontProvider.getInstance().getDefaultTypeface();
    }
}
