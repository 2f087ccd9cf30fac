package com.galsaza.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import standin.AmazonCloud;

/**
 * The README's start: runs the app on its launcher against the stand-in speaker and the stand-in
 * Amazon cloud (the settings amazon.api.url and amazon.music.url point the app at it), writes
 * target/screen.png and prints the texts on screen. Not a test; surefire's default includes do
 * not pick it up.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends SpeakerTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        // The URLs must be set before any activity is built, because the app reads them from these
        // system properties.
        String url = new AmazonCloud().start();
        System.setProperty("amazon.api.url", url);
        System.setProperty("amazon.music.url", url);
    }

    @Test
    public void run() throws Exception {
        MusicContentPagersActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        currentDevice();
        // Pending main-looper work runs before drawing, so the screen shows what the speaker
        // reported.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at the bitmap's 1080x1920, so the
        // drawing fills the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Invisible or gone views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
