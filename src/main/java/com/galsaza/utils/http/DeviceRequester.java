/*
 * Every request is built as an OkHttp call and sent through a per-host:port dispatcher that allows
 * one running call, except long polls, which use the shared base client. forDevice picks a
 * subclass from the speaker's security string, and the baseUrl helpers build its "/cmd/" prefix.
 * ResponseListener and RequestCallback callers are adapted onto the same execute path. Results are
 * posted to the main looper; with a null callback the request is still sent but nothing is
 * reported.
 */
package com.galsaza.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client for the speaker's command URLs and for cloud URLs. Every request ends in exactly
 * one callback, delivered on the main thread: an {@link HttpResponse} or an Exception. Requests to
 * one host:port (a speaker) go one at a time, in the order they are sent.
 */
public class DeviceRequester {

    /** One request header. */
    public static class Header {
        final String name;
        final String value;

        public Header(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /** Result of a request whose response is handed on as an Object (an HttpResponse). */
    public interface ResponseListener {
        void onSuccess(Object response);

        void onFailure(Exception e);
    }

    /** No-op result hooks; subclasses override the ones they need. */
    public static abstract class Callback<T> {
        public void onSuccess(T response) {
        }

        public void onFailure(Exception e) {
        }
    }

    /** Time a speaker gets while it writes or reboots during an upgrade. */
    private static final int BUSY_TIMEOUT_MS = 30000;

    /**
     * Posting through this handler lets callbacks update views directly.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each call gets a client built from this one by newBuilder, so all calls share its connection
     * pool while differing in dispatcher and timeout.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /** The dispatcher of each host:port, which runs one request at a time. */
    private static final Map<String, Dispatcher> dispatchers = new ConcurrentHashMap<String, Dispatcher>();

    /** Picks the requester for the speaker's transport scheme. */
    public static DeviceRequester forDevice(DeviceItem device) {
        // A null device or a null status falls through to the plain HTTP requester.
        String scheme = device == null || device.devStatus == null ? null : device.devStatus.security;
        // Matching ignores case, so "HTTPS 3.0" and "https 2.0" both choose Https3Requester; bare
        // "https" chooses HttpsRequester.
        if ("https 3.0".equalsIgnoreCase(scheme) || "https 2.0".equalsIgnoreCase(scheme)) {
            return Https3Requester.getInstance();
        } else if ("https".equalsIgnoreCase(scheme)) {
            return HttpsRequester.getInstance();
        }
        return HttpRequester.getInstance();
    }

    /** The speaker's command prefix; a command name is appended to it. */
    public static String getBaseUrl(DeviceInfoParam param) {
        // Any security value starting with "https", in any case, selects the https scheme; null
        // selects http.
        boolean secure = param.security != null && param.security.toLowerCase().startsWith("https");
        return baseUrl(param.IP, secure);
    }

    public static String baseUrl(DeviceItem device) {
        DeviceInfoParam param = new DeviceInfoParam();
        param.IP = device.IP;
        param.security = device.devStatus == null ? null : device.devStatus.security;
        return getBaseUrl(param);
    }

    public static String baseUrl(String ip, boolean secure) {
        return (secure ? "https://" : "http://") + ip + "/cmd/";
    }

    public void send(String url, RequestCallback callback) {
        send(RequestOptions.defaults(), url, callback);
    }

    public void send(RequestOptions options, String url, RequestCallback callback) {
        execute(new Request.Builder().url(url).build(), options.timeoutMs, callback);
    }

    public void request(String url, Callback<? super HttpResponse> callback) {
        execute(new Request.Builder().url(url).build(), RequestOptions.defaults().timeoutMs, callback);
    }

    public void requestStatus(String url, boolean busyStage, Callback<? super HttpResponse> callback) {
        // The busy stage allows 30000 ms instead of the default timeout.
        execute(new Request.Builder().url(url).build(),
                busyStage ? BUSY_TIMEOUT_MS : RequestOptions.defaults().timeoutMs, callback);
    }

    public void get(List<Header> headers, String url, ResponseListener listener) {
        Request.Builder builder = new Request.Builder().url(url);
        addHeaders(builder, headers);
        execute(builder.build(), RequestOptions.defaults().timeoutMs, toCallback(listener));
    }

    public void post(String url, ResponseListener listener, List<Header> headers, String body) {
        // A null body is sent as an empty form body, so the request stays a POST.
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body == null ? "" : body));
        addHeaders(builder, headers);
        execute(builder.build(), RequestOptions.defaults().timeoutMs, toCallback(listener));
    }

    /** A long poll: its reply may wait, so it goes beside the host's other requests, not in their order. */
    public void listen(String url, Callback<? super HttpResponse> callback) {
        // The base client keeps its own dispatcher, so this call is not queued behind the host's
        // one-at-a-time requests and cannot block them while it waits.
        execute(client, new Request.Builder().url(url).build(), RequestOptions.defaults().timeoutMs, callback);
    }

    private static void addHeaders(Request.Builder builder, List<Header> headers) {
        if (headers != null) {
            for (Header header : headers) {
                builder.addHeader(header.name, header.value);
            }
        }
    }

    private static Callback<HttpResponse> toCallback(final ResponseListener listener) {
        return new Callback<HttpResponse>() {
            @Override
            public void onSuccess(HttpResponse response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        };
    }

    private void execute(Request request, int timeoutMs, Callback<? super HttpResponse> callback) {
        Dispatcher inOrder = dispatchers.computeIfAbsent(request.url().host() + ":" + request.url().port(), key -> {
            Dispatcher dispatcher = new Dispatcher();
            // With a limit of one, queued calls run one after another in the order they were
            // enqueued.
            dispatcher.setMaxRequests(1);
            return dispatcher;
        });
        execute(client.newBuilder().dispatcher(inOrder).build(), request, timeoutMs, callback);
    }

    private void execute(OkHttpClient sender, Request request, int timeoutMs, final Callback<? super HttpResponse> callback) {
        OkHttpClient timed = sender.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
        timed.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so that an error reply can carry
                    // its text.
                    byte[] body = response.body().bytes();
                    if (response.isSuccessful()) {
                        deliver(callback, new HttpResponse(body), null);
                    } else {
                        // A non-2xx reply is reported as a failure, for example "HTTP 404: not
                        // found".
                        deliver(callback, null, new IOException("HTTP " + response.code() + ": " + new String(body, "UTF-8")));
                    }
                } catch (IOException e) {
                    deliver(callback, null, e);
                } finally {
                    // Closing in finally releases the connection even when reading the body threw.
                    response.close();
                }
            }
        });
    }

    private static void deliver(final Callback<? super HttpResponse> callback, final HttpResponse response, final Exception error) {
        // A null callback drops the result; the request has already been sent.
        if (callback == null) {
            return;
        }
        // Both success and failure run on the main thread, in the order the results were posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }
}
