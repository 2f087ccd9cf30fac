package com.galsaza.action.skin;

import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.sackit.R;
import com.skin.SkinManager;

import config.ThemeConfig;

/**
 * Makes the skin just stored in the SkinManager take effect: ThemeConfig takes its colours, which
 * the screens opened from then on show, and the open screens are told.
 */
public class SkinInstaller {

    /** Announces that the skin changed. */
    public static class SkinMessage {
    }

    private static final SkinInstaller INSTANCE = new SkinInstaller();

    public static SkinInstaller getInstance() {
        return INSTANCE;
    }

    public void apply() {
        WAApplication app = WAApplication.instance;
        // If the skin has no resources or no pack name, resolveColor falls back to the app's
        // colours.
        SkinManager skin = app.skinManager;
        // Colours are fixed here, and screens read ThemeConfig when they are built, so open
        // screens need the message below to refresh.
        ThemeConfig.setSkinColors(
                SkinColorResolver.resolveColor(app, R.color.color_content_bg, skin.getResources(), "color_content_bg", skin.getPackName()),
                SkinColorResolver.resolveColor(app, R.color.color_font_default, skin.getResources(), "color_font_default", skin.getPackName()));
        // Published after ThemeConfig is updated, so listeners already read the new colours.
        AlbumInfoNotifier.getInstance().publish(new SkinMessage());
    }
}
