package com.galsaza.service;

import com.galsaza.app.WAApplication;
import com.galsaza.service.callback.DlnaCallback;
import com.galsaza.view.iotaccountcontrol.util.JsonParser;
import com.google.gson.Gson;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The current speaker's play queue: what it holds, and which of its entries the speaker plays.
 * Each change reloads what the speaker plays (see DeviceConnection).
 */
public class PlayQueueService {

    /** Runs the queue callbacks off the main thread. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Volatile: the BrowseQueue reply writes it, and callers on any thread read it.
     */
    private static volatile SourceCurrentQueueItem lastQueue = null;

    /** Makes the speaker play the source, from its entry at position (counted from 1). */
    public static void addToQueue(SourceItemBase item, int position) {
        DeviceConnection connection = WAApplication.instance.getDlnaService();
        if (connection != null) {
            // The argument is "position:json"; position 3 gives "3:{...}". Once the action
            // succeeds, nowPlayingReload reloads what is playing.
            connection.action("PlayQueueWithSource", position + ":" + new Gson().toJson(item), connection.nowPlayingReload);
        }
    }

    /** Reports the speaker's current queue; with cached, the queue loaded last when there is one. */
    public static void loadCurrentQueue(boolean cached, final DeviceConnection.PlayQueueCallback callback) {
        // Read once, so the null check and the reported queue are the same object.
        final SourceCurrentQueueItem last = lastQueue;
        DeviceConnection connection = WAApplication.instance.getDlnaService();
        if (cached && last != null) {
            // Even a cached reply goes through the worker, so the callback never runs on the
            // caller's thread.
            worker.execute(() -> callback.onSuccess(last));
        } else if (connection == null) {
            // With no current speaker, the failure is still reported, on the worker.
            worker.execute(() -> callback.onFailure(new Exception("no speaker")));
        } else {
            connection.action("BrowseQueue", "CurrentQueue", new DlnaCallback() {
                @Override
                public void onSuccess(Map result) {
                    final SourceCurrentQueueItem queue = JsonParser.fromJson((String) result.get("Result"), SourceCurrentQueueItem.class);
                    // An unreadable reply counts as a failure and keeps the cached queue.
                    if (queue == null) {
                        onFailure(new Exception("bad queue reply"));
                        return;
                    }
                    // The cache is set before the callback runs, so a cached load made inside it
                    // sees this queue.
                    lastQueue = queue;
                    worker.execute(() -> callback.onSuccess(queue));
                }

                @Override
                public void onFailure(final Throwable error) {
                    worker.execute(() -> callback.onFailure(error));
                }
            });
        }
    }

    /** Makes the speaker play the row index (from 0) of its queue named queueName. */
    public static void playQueueItem(String queueName, int index) {
        DeviceConnection connection = WAApplication.instance.getDlnaService();
        if (connection != null) {
            // The argument is "index:queueName"; index 2 of queue "Q" gives "2:Q".
            connection.action("PlayQueueWithIndex", index + ":" + queueName, connection.nowPlayingReload);
        }
    }
}
