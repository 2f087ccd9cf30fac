package com.galsaza.action.skin;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads a named colour from a skin package, falling back to the app's own colour.
 */
public class SkinColorResolver {

    public static int resolveColor(Context app, int appColorResId, Resources skinRes, String colorName, String packName) {
        if (skinRes != null && colorName != null && packName != null) {
            int id = skinRes.getIdentifier(colorName, "color", packName);
            // getIdentifier returns 0 when the skin has no colour by that name, so the app's own
            // colour is used.
            if (id != 0) {
                return skinRes.getColor(id, null);
            }
        }
        // Also used when the skin resources or the pack name are null.
        return app.getResources().getColor(appColorResId, null);
    }
}
