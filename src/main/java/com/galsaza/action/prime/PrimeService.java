/*
 * Talks to the selected speaker device and to the music service for the Prime screens. It reads
 * and sets the device login over DLNA, sends device commands as HTTP command URLs, sends
 * authenticated GET and POST requests for track thumb ratings, and shows one shared NoticeDialog
 * for error reports. Asynchronous results come back through the small callback interfaces declared
 * here. The static dialog field is the only shared mutable state, and showDialog replaces it on
 * the UI thread each time it is called. Requests that need the service token read it from
 * AmazonUtils and return silently when no token is stored.
 */
package com.galsaza.action.prime;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.galsaza.action.log.LogUtil;
import com.galsaza.action.prime.bean.StationsTrackDefintion;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.sackit.R;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.DlnaCallback;
import com.galsaza.utils.http.DeviceRequester;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.RequestCallback;
import com.galsaza.utils.http.RequesterProvider;
import com.galsaza.view.dlg.NoticeDialog;
import com.galsaza.view.iotaccountcontrol.util.JsonParser;
import config.ThemeConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PrimeService {

    /**
     * Tag for the getUserInfo logs; it is the same text that PrimeHelper.handlePrimeEvent strips
     * from messages.
     */
    private static String logTag = "PRIMEMUSIC";

    /**
     * Reads the login stored on the given device through that device's own connection, looked up
     * by uuid. A null device returns without calling back. callback may be null, in which case the
     * reply is fetched but ignored. Error codes: -300 means no connection, -301 means the request
     * failed.
     */
    public static void getUserInfo(DeviceItem device, String result, UserInfoCallback callback) {
        if (device == null) {
            return;
        }
        DeviceConnection connection = DeviceServiceManager.getInstance().getConnection(device.uuid);
        if (connection == null) {
            if (callback != null) {
                callback.onError(-300, new Exception("dlna service is null"));
            }
            return;
        }

        connection.fetchUserInfo(result, new DlnaCallback() {
            @Override
            public void onSuccess(Map datamap) {
                LogUtil.AppLogger.log(logTag, "getUserInfo  datamap: " + datamap.toString());

                if (callback != null) {
                    String result = datamap.get("Result").toString();
                    // Unwraps a nested map string. "{Result={...}}" first loses its "{Result="
                    // text and then its last character, leaving "{...}"; replace removes every
                    // occurrence of the marker.
                    if (result.contains("{Result=")) {
                        result = result.replace("{Result=", "");
                        result = result.substring(0, result.length() - 1);
                    }
                    LogUtil.AppLogger.log(logTag, "getUserInfo  onSuccess: " + result);
                    // This is only a substring test. A reply that mentions token but is not valid
                    // JSON for DeviceTokenBean still ends in onNoToken through the catch.
                    if (result.contains("token")) {
                        try {
                            DeviceTokenBean deviceTokenBean = new Gson().fromJson(result, DeviceTokenBean.class);
                            callback.onSuccess(deviceTokenBean);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            callback.onNoToken();
                        }

                    } else {
                        callback.onNoToken();
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                LogUtil.AppLogger.log(logTag, "getUserInfo  onFailure: " + arg0.getLocalizedMessage());
                if (callback != null) {
                    callback.onError(-301, new Exception("Get User Info Failed."));
                }
            }
        });
    }

    /**
     * Unlike getUserInfo, this uses the application's current DLNA connection instead of looking
     * one up by device. callback may be null, and on failure it gets a generic exception that
     * drops the original cause.
     */
    public static void loginDevice(String username, LoginCallback callback) {
        DeviceConnection connection = WAApplication.instance.getDlnaConnection();

        if (connection == null) {
            if (callback != null) {
                callback.onFailure(new Exception("dlna service is null"));
            }
            return;
        }

        connection.login(username, new DlnaCallback() {
            @Override
            public void onSuccess(Map datamap) {
                Log.d("PRIMEMUSIC", datamap.get("Result").toString());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                if (callback != null) {
                    callback.onFailure(new Exception("User Login Failed."));
                }
            }
        });
    }

    /**
     * Holds the most recently created dialog and, with it, its Activity; only showDialog assigns
     * it.
     */
    @SuppressLint("StaticFieldLeak")
    private static NoticeDialog dialog;

    /**
     * Shows a one- or two-button notice: brief is the title, content the message, content3 the
     * primary button label, and content2 the second label, or null for a single button. It runs
     * its body on the UI thread, so network callbacks can call it.
     */
    public static void showDialog(final FragmentActivity fragmentActivity, String brief, String content, String content2, String content3, DialogCallback callback) {
        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A previous dialog that is still showing is closed first, so at most one notice
                // is visible at a time; a hidden one is simply replaced.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
                Log.d("Prime", fragmentActivity + "   fragmentActivity");
                dialog = new NoticeDialog(fragmentActivity, R.style.CustomDialog);
                dialog.show();

                dialog.setTitle(brief);
                dialog.setup();
                dialog.setMessage(content);
                // Callers put the action of the labelled button (content3, the primary one) in
                // onCancel, and that of the second button (content2) in onConfirm.
                if (content2 == null) {
                    dialog.setSecondButtonVisible(false);
                    dialog.setPrimaryButton(content3, ThemeConfig.primaryColor);
                    // In the single-button case the primary tap also runs onCancel, just as in the
                    // two-button case.
                    dialog.setOnPrimaryClick(view -> onConfirmClick(callback, view));
                } else {
                    dialog.setSecondButtonVisible(true);
                    dialog.setDetail(content2, R.dimen.font_16);
                    dialog.setButtonListener(new NoticeDialog.ButtonListener() {
                        @Override
                        public void onPrimaryClick() {
                            // Reads the static field at click time, so it dismisses whichever
                            // dialog is current at that moment.
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }

                        @Override
                        public void onSecondaryClick() {
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        }

                    });
                    dialog.setPrimaryButton(content3, ThemeConfig.primaryColor, R.dimen.font_16);

                }
                // Taps outside the dialog leave it open.
                dialog.setCanceledOnTouchOutside(false);
            }

            // Performs the same dismiss-then-onCancel step as onPrimaryClick in the two-button
            // case; the View argument is not read.
            private static void onConfirmClick(DialogCallback callback, View view) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Button actions for showDialog; with a null callback, either tap only closes the dialog.
     */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }


    /**
     * Results of getUserInfo: a parsed DeviceTokenBean, no token on the device, or a numbered
     * error.
     */
    public interface UserInfoCallback {
        void onSuccess(Object deviceTokenBean);

        void onNoToken();

        void onError(int code, Exception e);
    }

    public interface LoginCallback {
        void onSuccess();

        void onFailure(Exception e);
    }

    /**
     * Fetches the track definition at url with the stored token as a Bearer header and passes the
     * parsed StationsTrackDefintion to callback. With no activity or no stored token it returns
     * without calling back; once the request starts, callback must be non-null.
     */
    public static void getThumbStatus(FragmentActivity activity, String url, ThumbStatusCallback callback) {
        if (activity == null) {
            return;
        }
        DeviceRequester deviceRequester = RequesterProvider.getInstance();
        List<DeviceRequester.Header> headers = new ArrayList<>();
        AMTokenBean token = AmazonUtils.getToken(activity);
        if (token == null) {
            return;
        }
        Log.d("Prime", " getThumbStatus  Authorization=Bearer ***");
        headers.add(new DeviceRequester.Header("Authorization", "Bearer " + token.getAccess_token()));

        deviceRequester.get(headers, url, new DeviceRequester.ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                HttpResponse httpResponse = (HttpResponse) response;
                if (httpResponse == null) {
                    return;
                }
                String body = httpResponse.content;
                StationsTrackDefintion stationsTrackDefintion = JsonParser.parse(body, StationsTrackDefintion.class);
                callback.onSuccess(stationsTrackDefintion);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public interface ThumbStatusCallback {
        void onSuccess(StationsTrackDefintion stationsTrackDefintion);

        void onFailure(Exception e);
    }

    //获取当前时间yyyy-MM-dd'T'HH:mm:ss'Z'
    public static String getCurrentTimestamp() {
        // Produces the same UTC timestamp format as PrimeHelper.getCurrentTimestamp;
        // setThumbRating uses it for wallClockTime.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Posts a thumb rating for the track at url as JSON with Bearer auth. Without a stored token
     * it returns silently, and a null HttpResponse also skips the callback.
     */
    public static void setThumbRating(FragmentActivity activity, String amazonRating, String url, String trackPosition, ThumbRatingCallback callback) {
        DeviceRequester deviceRequester = RequesterProvider.getInstance();
        List<DeviceRequester.Header> headers = new ArrayList<>();
        AMTokenBean token = AmazonUtils.getToken(activity);
        if (token == null) {
            return;
        }
        // trackPosition is inserted without quotes, so it must be numeric text: "42" gives
        // "trackPosition": 42. thumbRating is quoted as a string.
        String ratingJson = String.format("{\"thumbRating\":\"%s\",\"trackPosition\": %s,\"wallClockTime\": \"%s\"}", amazonRating, trackPosition, getCurrentTimestamp());
        headers.add(new DeviceRequester.Header("Authorization", "Bearer " + token.getAccess_token()));
        headers.add(new DeviceRequester.Header("Content-Type", "application/json"));

        deviceRequester.post(url, new DeviceRequester.ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                HttpResponse httpResponse = (HttpResponse) response;
                if (httpResponse == null) {
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);

            }
        }, headers, ratingJson);
    }

    public interface ThumbRatingCallback {
        void onSuccess();

        void onFailure(Exception e);
    }

    /**
     * Sends base + "setMusicExplicit:" + explicit, so explicit 1 gives "...setMusicExplicit:1". A
     * null item returns without calling back.
     */
    public static void setMusicExplicit(DeviceItem item, int explicit, RequestCallback callback) {
        if (item == null) {
            return;
        }
        DeviceRequester deviceRequester = DeviceRequester.forDevice(item);
        String url = buildExplicitUrl(item, explicit);
        deviceRequester.request(url, callback);
    }

    /**
     * Returns "" for a null item; setMusicExplicit checks for null before calling this, so it
     * never gets that case.
     */
    private static String buildExplicitUrl(DeviceItem item, int explicit) {
        if (item != null) {
            return DeviceRequester.baseUrl(item) + "setMusicExplicit:" + explicit;
        }
        return "";
    }

    /**
     * Tells the device to stop sending multi-device events; the command always carries the value
     * 1.
     */
    public static void setNoSendMoreDeviceEvent(DeviceItem item, RequestCallback callback) {
        DeviceRequester deviceRequester = DeviceRequester.forDevice(item);
        String url = buildNoSendMoreDeviceUrl(item);
        deviceRequester.request(url, callback);
    }

    private static String buildNoSendMoreDeviceUrl(DeviceItem item) {
        StringBuilder url = new StringBuilder();
        url.append(DeviceRequester.baseUrl(item));
        url.append("noSendMoreDeviceEvent:1");
        return url.toString();
    }
}
