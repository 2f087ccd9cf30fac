/*
 * Keeps one shared FontProvider, made when the class loads, whose text typeface is always the
 * platform's Typeface.DEFAULT.
 */
package com.skin.font;

import android.graphics.Typeface;

/**
 * Provides the app's text typeface.
 */
public class FontProvider {

    private static final FontProvider INSTANCE = new FontProvider();

    public static FontProvider getInstance() {
        return INSTANCE;
    }

    public Typeface getDefaultTypeface() {
        return Typeface.DEFAULT;
    }
}
