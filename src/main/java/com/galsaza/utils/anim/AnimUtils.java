package com.galsaza.utils.anim;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Animations drawn in code.
 */
public class AnimUtils {

    /** A blinking dot that asks the user to press the speaker's setup key. */
    public static AnimationDrawable createSetupAnimation() {
        AnimationDrawable blink = new AnimationDrawable();
        // Two 500 ms frames give one blink per second.
        blink.addFrame(dot(0xFF3A8EE6), 500);
        // Same blue at alpha 0x40, about a quarter, for the dim frame.
        blink.addFrame(dot(0x403A8EE6), 500);
        // Loops until stopped.
        blink.setOneShot(false);
        return blink;
    }

    private static GradientDrawable dot(int color) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        // 48 by 48 in pixels, not dp.
        dot.setSize(48, 48);
        return dot;
    }
}
