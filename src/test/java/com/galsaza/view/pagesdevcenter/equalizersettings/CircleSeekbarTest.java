/*
 * Drives CircleSeekbar directly as a 0 to 10 stepper. It checks the arcs and texts it draws at
 * progress 7, and that taps on the plus and minus images report the current progress, which the
 * listener then changes by one. Draws are read back from Robolectric's ShadowCanvas record of the
 * canvas calls.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

/** The arc stepper as an owner uses it: a 0..10 gain with minus and plus images. */
@RunWith(RobolectricTestRunner.class)
public class CircleSeekbarTest {

    @Test
    public void drawsArcAndGainAndReportsMinusAndPlusTaps() {
        final CircleSeekbar stepper = new CircleSeekbar(RuntimeEnvironment.getApplication());
        stepper.setMaxProgress(10);
        stepper.setProgress(7);
        stepper.setLabel("Bass");
        stepper.setBmpMinus(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        stepper.setBmpPlus(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        final List<String> taps = new ArrayList<String>();
        stepper.setOnTouchListener(new CircleSeekbar.ProgressButtonListener() {
            @Override
            public void onPlus(int progress) {
                taps.add("+" + progress);
                stepper.setProgress(progress + 1);
            }

            @Override
            public void onMinus(int progress) {
                taps.add("-" + progress);
                stepper.setProgress(progress - 1);
            }
        });
        // Passing the UNSPECIFIED constant as both specs lets the view pick its own size, and that
        // size is then used for layout.
        stepper.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        stepper.layout(0, 0, stepper.getMeasuredWidth(), stepper.getMeasuredHeight());

        ShadowCanvas canvas = draw(stepper);
        // The track arc starts at -210 degrees and sweeps 240. The progress arc sweeps 240 × 7 /
        // 10 = 168.
        assertEquals(-210, canvas.getDrawnArc(0).startAngle, 0);
        assertEquals(240, canvas.getDrawnArc(0).sweepAngle, 0);
        assertEquals(168, canvas.getDrawnArc(1).sweepAngle, 0);
        assertEquals("Bass", canvas.getDrawnTextEvent(0).text);
        // Progress 7 shows +4dB and, later, progress 9 shows +8dB. Both fit a gain of 2 × progress
        // − 10.
        assertEquals("+4dB", canvas.getDrawnTextEvent(1).text);

        for (int i = 0; i < 4; i++) {
            // The taps report 7, 8 and 9, each followed by a step up. The fourth tap, at 10,
            // reports nothing.
            tap(stepper, stepper.plusRectF.centerX(), stepper.plusRectF.centerY());
        }
        // Offset (0, 0) is the view's centre, which is not on either image.
        tap(stepper, 0, 0);
        tap(stepper, stepper.minusRectF.centerX(), stepper.minusRectF.centerY());
        // The fourth plus, at the maximum, and the tap between the images report nothing.
        assertEquals("[+7, +8, +9, -10]", taps.toString());
        // The minus tap at 10 set the progress to 9, which draws as +8dB.
        assertEquals("+8dB", draw(stepper).getDrawnTextEvent(1).text);
    }

    private static ShadowCanvas draw(View view) {
        // The canvas has no bitmap, and the shadow records the arc and text calls for the asserts
        // to read.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** A finger down at (x, y) from the view's centre, where the stepper keeps its image bounds. */
    private static void tap(View view, float x, float y) {
        // Down time, event time and meta state are all 0, and a single ACTION_DOWN is enough to
        // trigger a report.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2 + x, view.getHeight() / 2 + y, 0));
    }
}
