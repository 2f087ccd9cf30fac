/*
 * Logs a streaming source in on the connected device and waits until the device reports it ready.
 * login escapes the credentials into a PlayList XML body and sends it through the DLNA service.
 * Only when that send succeeds does a background thread start polling: every 2 seconds it
 * registers a browse listener until a reply carries a usable MarkSearch, a listener reports an
 * error, the service disappears or 60 seconds pass. stopPolling, shared by the thread and the
 * listeners, lets only the first of these outcomes reach the caller. requestBrowseTotal registers
 * the caller's own listener once, with no polling or timeout.
 */
package com.galsaza.action.pandora;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.callback.DlnaCallback;

import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraSessionHelper {
    final String sourceName = "Pandora";

    public PandoraSessionHelper() {
    }


    /**
     * callback may be null, in which case every outcome is dropped. A send failure is reported
     * straight away; a successful send only starts the wait for the device's confirmation.
     */
    public void login(final String username, final String password, String partnerId, final BrowseCallback callback) {
        DeviceConnection dlna = WAApplication.instance.getDlnaService();
        if (dlna == null) {
            if (callback != null) callback.onError(new Exception("dlna service is null"));
            return;
        }

        // partnerId is written into the Http_proxy element of the body.
        String body = buildLoginXml(username, password, partnerId);
        dlna.sendXml(body, new DlnaCallback() {
            @Override
            public void onSuccess(Map obj) {
                // Each successful send starts its own thread, so two logins in a row poll
                // independently, each reporting to its own callback.
                new BrowseTimeoutThread(callback).start();
            }

            @Override
            public void onFailure(Throwable e) {
                if (callback != null) callback.onError(e);
            }
        });
    }

    private String buildLoginXml(String username, String password, String partnerId) {
        // A null argument comes back null from escapeXml, and string concatenation then writes the
        // text "null", so a null username gives <Login_username>null</Login_username>.
        return "<?xml version=\"1.0\"?><PlayList><ListName>Pandora</ListName><ListInfo><TrackNumber>0</TrackNumber><SearchUrl>tuner.pandora.com</SearchUrl><Quality>0</Quality><UpdateTime>0</UpdateTime><Http_proxy>" + escapeXml(partnerId) + "</Http_proxy><Login_username>" + escapeXml(username) + "</Login_username><Login_password>" + escapeXml(password) + "</Login_password></ListInfo></PlayList>";
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Sized to the input length; the builder grows when entities make the output longer.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Escapes the five XML special characters. For example, a&b becomes a&amp;b.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * The callback is registered once as given; it receives whatever the device reports, with no
     * MarkSearch check or timeout.
     */
    public void requestBrowseTotal(DeviceConnection.BrowseTotalCallback callback) {
        DeviceConnection dlna = WAApplication.instance.getDlnaService();
        if (dlna == null) {
            if (callback != null)
                callback.onError(new IllegalArgumentException(" dlna service provider is null"));
            return;
        }
        dlna.addBrowseListener(callback);
    }


    // Polls the device every 2 seconds until the login is confirmed or 60 seconds pass
    private class BrowseTimeoutThread extends Thread {
        /**
         * Volatile because the polling thread reads it while listener callbacks on other threads
         * clear it.
         */
        private volatile boolean running = true;
        private long startTime = 0;
        /**
         * 60000 ms; with a 2-second sleep per pass this allows roughly 30 polls.
         */
        private long timeoutMillis = 60 * 1000;
        private BrowseCallback callback;

        private long currentTime = 0;

        public BrowseTimeoutThread(BrowseCallback callback) {
            this.callback = callback;
        }

        /** True for the first call only, so that the caller hears one outcome alone. */
        public synchronized boolean stopPolling() {
            // Synchronized so that reading and clearing the flag happen as one step; when the
            // thread and a listener race, only one of them sees true.
            boolean wasRunning = running;
            this.running = false;
            return wasRunning;
        }

        @Override
        public void run() {
            // Thread.run does nothing here, because no Runnable was passed to the constructor.
            super.run();
            startTime = System.currentTimeMillis();
            // A reply arriving after the timeout error has fired is not reported, so a caller
            // sees one outcome only.
            while (true) {
                currentTime = System.currentTimeMillis();
                // The strict comparison means the timeout fires only once more than 60000 ms have
                // passed.
                if (currentTime - startTime > timeoutMillis) {
                    if (stopPolling() && callback != null) {
                        callback.onError(new Exception("time out"));
                    }
                    return;
                }

                // Polling comes before the sleep, so the first request goes out immediately.
                pollBrowse();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked after the sleep, so a reply that ends polling during the sleep stops the
                // loop within about 2 seconds.
                if (!running) {
                    return;
                }
            }
        }

        /**
         * Each poll registers a new listener, so several replies can arrive; only the first one
         * that ends polling fires the caller's callback.
         */
        private void pollBrowse() {
            DeviceConnection dlna = WAApplication.instance.getDlnaService();
            if (dlna == null) {
                if (stopPolling() && callback != null) callback.onError(new Exception("dlna service is null"));
                return;
            }

            DeviceConnection.BrowseTotalCallback browseCallback = new DeviceConnection.BrowseTotalCallback() {
                @Override
                public void onSuccess(SourceItemPandora src) {
                    String markSearch = src.MarkSearch;
                    // A MarkSearch of "0" or blank, after trimming, means not ready yet. Returning
                    // without calling stopPolling keeps polling, so " 0 " is ignored while "1"
                    // ends polling with success.
                    if (markSearch.trim().equals("0") || markSearch.trim().length() <= 0) {
                        return;
                    }
                    if (stopPolling() && callback != null) {
                        callback.onSuccess(src);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Any listener error ends the whole wait and is reported as browseTotalExpired
                    // in place of the original throwable.
                    if (stopPolling() && callback != null) {
                        callback.onError(new Exception("browseTotalExpired"));
                    }
                }
            };

            dlna.addBrowseListener(browseCallback);
        }
    }


    /**
     * onSuccess receives the SourceItemPandora from the confirming reply, typed as Object.
     */
    public interface BrowseCallback {
        void onSuccess(Object obj);

        void onError(Throwable e);
    }
}
