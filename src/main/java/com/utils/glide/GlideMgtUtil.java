package com.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's picture loader: shows the placeholder at once, fetches the URL's picture off the main
 * thread over plain HTTP, and puts it into the ImageView on the main thread.
 */
public class GlideMgtUtil {

    /** The options most pictures use; callers derive theirs from it. */
    public static ImageLoadConfig defConfig = ImageLoadConfig.parseBuilder(null).build();

    /**
     * Three pictures load at once; further loads wait in the pool's queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * This LruCache counts entries, not bytes (sizeOf is 1 by default), so it keeps the 32 most
     * recently used bitmaps whatever their size.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<>(32);
    /** The URL each view waits for, so a recycled list row does not get an older row's picture. Main thread only. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<>();

    /** Call on the main thread. The listener is not used (callers pass null). */
    public static void loadStringRes(Context context, ImageView view, String url, ImageLoadConfig config, Object listener) {
        ImageLoadConfig options = config != null ? config : defConfig;
        // Recorded before any early return, so a reused row that now wants a cached or empty URL
        // drops the answer of its older, slower load.
        WANTED.put(view, url);
        // A null url is never looked up, because LruCache rejects null keys.
        Bitmap cached = url == null || options.skipMemoryCache ? null : MEMORY.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (options.placeHolderResId != 0) {
            view.setImageResource(options.placeHolderResId);
        }
        if (url == null || url.isEmpty()) {
            showError(view, options);
            return;
        }
        // Here url is non-empty. The fetch runs on the pool, and the result is handled on the main
        // thread, where WANTED is read.
        LOADER.execute(() -> {
            Bitmap bitmap = fetch(url, options.size);
            MAIN.post(() -> {
                // If the view has since asked for another URL, the result is dropped, and the
                // error picture is not shown either.
                if (!url.equals(WANTED.get(view))) {
                    return;
                }
                if (bitmap == null) {
                    showError(view, options);
                    return;
                }
                // Only pictures that arrived are cached, so a failed URL is fetched again on its
                // next load.
                if (!options.skipMemoryCache) {
                    MEMORY.put(url, bitmap);
                }
                view.setImageBitmap(bitmap);
            });
        });
    }

    private static void showError(ImageView view, ImageLoadConfig options) {
        if (options.errorResId != 0) {
            view.setImageResource(options.errorResId);
        }
    }

    /** The decoded picture, scaled to size when one is given; null when it cannot be had. */
    private static Bitmap fetch(String url, ImageLoadConfig.OverrideSize size) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 10 s (10000 ms), and the load then counts as
            // failed.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap != null && size != null && size.width > 0 && size.height > 0) {
                // Scales to exactly width by height without keeping the aspect ratio. A size with
                // a zero or negative side leaves the picture as decoded.
                bitmap = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
