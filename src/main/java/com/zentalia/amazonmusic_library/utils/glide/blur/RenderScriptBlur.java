/*
 * Blurs a bitmap in place with the RenderScript blur intrinsic and returns that same bitmap. If
 * RenderScript throws at any step, the context is destroyed and the blur is done by FallbackBlur
 * instead.
 */
package com.zentalia.amazonmusic_library.utils.glide.blur;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class RenderScriptBlur {

    @TargetApi(18)
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = null;
        try {
            rs = RenderScript.create(context);
            Allocation input
                    = Allocation.createFromBitmap(rs,
                    bitmap,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            Allocation output = Allocation
                    .createTyped(rs, input.getType());
            ScriptIntrinsicBlur script
                    = ScriptIntrinsicBlur.create(rs,
                    Element.U8_4(rs));
            script.setInput(input);
            // ScriptIntrinsicBlur accepts only radii above 0 and up to 25. An out-of-range value
            // such as 30 throws RSIllegalArgumentException, a subclass of RSRuntimeException, so
            // it lands in the fallback branch.
            script.setRadius(radius);
            script.forEach(output);
            // The result overwrites the caller's bitmap, so the input bitmap itself holds the
            // result.
            output.copyTo(bitmap);
            rs.destroy();
        } catch (RSRuntimeException ignored) {
            // RenderScript unavailable: blur in Java instead. A context made before the failure is
            // destroyed, which also frees the allocations made on it.
            if (rs != null) {
                rs.destroy();
            }
            bitmap = FallbackBlur.blur(bitmap, radius, true);
        }
        return bitmap;
    }
}
