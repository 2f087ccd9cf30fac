package com.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.galsaza.app.WAApplication;

import java.util.regex.Pattern;

import config.ThemeConfig;

/**
 * Looks up texts and drawables by resource name (a drawable first in the active skin, then in the
 * app) and tints drawables with the skin colours.
 */
public class SkinResource {

    /**
     * An identifier-like name: "btn_background" passes, "1st" or "a-b" does not.
     */
    private static final Pattern RESOURCE_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

    /** The text of the app string named key; the key itself when there is none. Never null. */
    public static String getString(String key) {
        if (key == null) {
            // Empty rather than null, so the result can go straight into setText.
            return "";
        }
        WAApplication app = WAApplication.instance;
        if (app != null) {
            // Strings come from the app only, never from the skin.
            int id = identifier(app.getResources(), key, "string", app.getPackageName());
            if (id != 0) {
                return app.getString(id);
            }
        }
        return key;
    }

    public static CharSequence getSkinText(String text) {
        // Skin texts follow the same rule as button labels.
        return formatButtonText(text);
    }

    /** Button labels are shown as written; null becomes an empty label. */
    public static String formatButtonText(String text) {
        return text == null ? "" : text;
    }

    /** The drawable named name, from the active skin or else from the app; null when neither has it. */
    public static Drawable getDrawable(String name) {
        SkinManager skin = SkinManager.getInstance();
        // The skin wins; the app's drawable is used only when no skin is loaded or the skin lacks
        // the name.
        Drawable drawable = drawable(skin.getResources(), name, skin.getPackName());
        WAApplication app = WAApplication.instance;
        if (drawable == null && app != null) {
            drawable = drawable(app.getResources(), name, app.getPackageName());
        }
        return drawable;
    }

    /** As getDrawable(name), falling back to fallbackResId unless it is 0. */
    public static Drawable getDrawable(Context context, int fallbackResId, String name) {
        Drawable drawable = getDrawable(name);
        if (drawable == null && fallbackResId != 0 && context != null) {
            // context.getDrawable throws Resources.NotFoundException for an unknown id.
            drawable = context.getDrawable(fallbackResId);
        }
        return drawable;
    }

    /** The button background tinted with the skin's button colours. */
    public static Drawable getButtonBackground() {
        Drawable background = wrapDrawable(getDrawable("btn_background"));
        return tintDrawable(background, createColorStateList(ThemeConfig.buttonNormalColor, ThemeConfig.buttonPressedColor));
    }

    /** The second colour marks a pressed view, or a checked one such as a switch that is on. */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        // The first matching state set wins and the empty set matches every state, so it must stay
        // last.
        int[][] states = { { android.R.attr.state_pressed }, { android.R.attr.state_checked }, {} };
        // Example: a pressed or checked view takes pressed; any other view takes normal.
        return new ColorStateList(states, new int[] { pressed, pressed, normal });
    }

    public static ColorStateList createStateList(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    /**
     * checked is passed as the pressed colour, so pressed views take it too.
     */
    public static ColorStateList getColorStateList(int normal, int checked) {
        return createColorStateList(normal, checked);
    }

    /** Gives the drawable a state of its own, so tinting it leaves other users of the image alone. */
    public static Drawable wrapDrawable(Drawable drawable) {
        // mutate() gives this drawable its own state but makes no copy; the same object comes
        // back.
        return drawable == null ? null : drawable.mutate();
    }

    public static Drawable toSkinDrawable(Drawable drawable) {
        return wrapDrawable(drawable);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
        Drawable tinted = wrapDrawable(drawable);
        if (tinted != null) {
            tinted.setTintList(tint);
        }
        return tinted;
    }

    public static Drawable tint(Drawable drawable, ColorStateList tint) {
        return tintDrawable(drawable, tint);
    }

    /** A new copy of drawable tinted with color; the drawable itself is left as it is. */
    public static Drawable tint(Context context, Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState state = drawable.getConstantState();
        Resources res = context == null ? null : context.getResources();
        // A drawable without a constant state cannot be copied; it is then tinted itself.
        Drawable copy = state == null ? drawable.mutate() : state.newDrawable(res).mutate();
        copy.setTint(color);
        return copy;
    }

    private static Drawable drawable(Resources res, String name, String pack) {
        int id = identifier(res, name, "drawable", pack);
        // A null theme loads the drawable without theme attributes.
        return id == 0 ? null : res.getDrawable(id, null);
    }

    /** Id of the named resource, 0 when there is none or the name cannot be a resource name. */
    private static int identifier(Resources res, String name, String type, String pack) {
        // Checked first so a null or malformed name returns 0 without reaching getIdentifier.
        if (res == null || pack == null || name == null || !RESOURCE_NAME.matcher(name).matches()) {
            return 0;
        }
        // getIdentifier also returns 0 when the package has no such resource.
        return res.getIdentifier(name, type, pack);
    }
}
