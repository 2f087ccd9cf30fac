package com.galsaza.action.skin;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import com.skin.SkinResource;

/**
 * Puts a named skin drawable on a view: as the button image of a radio button or check box, as the
 * background of any other view.
 */
public class SkinViewBinder {

    public static void bindSkin(View view, String drawableName) {
        // Nothing changes when the view is null or the skin has no drawable by that name.
        Drawable drawable = SkinResource.getDrawable(drawableName);
        if (view == null || drawable == null) {
            return;
        }
        // CompoundButton also covers switches, and its state image is the button drawable, not the
        // background.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setButtonDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
