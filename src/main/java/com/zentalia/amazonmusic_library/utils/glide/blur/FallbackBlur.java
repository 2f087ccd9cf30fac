package com.zentalia.amazonmusic_library.utils.glide.blur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in Java: each pixel becomes the mean of the square of pixels within radius of it
 * (a box blur run across the rows, then down the columns).
 */
public class FallbackBlur {

    /** The blurred bitmap: the given one when it may be reused and is mutable, else a copy. */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        // copy() makes a new mutable ARGB_8888 bitmap, so the input stays untouched unless it is
        // reused.
        Bitmap out = canReuseInBitmap && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // Rows first, then columns; each pass rounds down, so the result can sit slightly below
        // the exact square mean.
        pixels = pass(pass(pixels, w, h, radius, 1, w), w, h, radius, w, 1);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One pass along lines of pixels: step is the distance between a line's neighbours, next the
     * distance between lines (1 and w for rows, w and 1 for columns).
     */
    private static int[] pass(int[] in, int w, int h, int radius, int step, int next) {
        int[] out = new int[in.length];
        int length = step == 1 ? w : h;
        int lines = step == 1 ? h : w;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int[] sum = new int[4];
                int count = 0;
                // The window is clipped at the edges, so border pixels average fewer neighbours:
                // radius 2 at i = 0 averages 3 pixels, not 5. Radius must be 0 or more, or count
                // stays 0 and the division below fails.
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++, count++) {
                    int pixel = in[line * next + j * step];
                    for (int c = 0; c < 4; c++) {
                        // Each byte (blue, green, red, alpha from low to high) is summed on its
                        // own.
                        sum[c] += (pixel >>> (c * 8)) & 0xFF;
                    }
                }
                int pixel = 0;
                for (int c = 0; c < 4; c++) {
                    // A mean of bytes is at most 255, so no channel spills into the next.
                    pixel |= (sum[c] / count) << (c * 8);
                }
                out[line * next + i * step] = pixel;
            }
        }
        return out;
    }
}
