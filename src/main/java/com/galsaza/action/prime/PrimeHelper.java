/*
 * Connects the account stored on the phone with the currently selected speaker device. It sends
 * the device a token string encrypted with AmazonUtils.encryptAes over the device's HTTP command
 * URL, clears the local account, sets the explicit-content flag, and turns error-report JSON into
 * dialogs and follow-up actions. loginWithToken fetches the user profile before it calls
 * sendPrimeToken, so the login name is stored before the device gets the token. handlePrimeEvent
 * and showErrorReports parse JSON with JsonParser and show a dialog through
 * PrimeService.showDialog; they act only in the dialog's onCancel callback, which the primary
 * button fires. The code shares the static primeEnabled flag,
 * WAApplication.instance.currentDevice, and the token and names kept by AmazonUtils.
 */
package com.galsaza.action.prime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.auth.AccessTokenPresenter;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.ErrorReportData;
import com.zentalia.amazonmusic_library.bean.UserProFileBean;
import com.zentalia.amazonmusic_library.callback.ResultCallback;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.view.account.AMVipBuy;
import com.zentalia.amazonmusic_library.view.adapter.NodeAdapter;
import com.galsaza.action.log.LogUtil;
import com.galsaza.action.prime.bean.PrimeEventBean;
import com.galsaza.action.prime.bean.PrimeOtherDeviceBean;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.DeviceRequester;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.RequestCallback;
import com.galsaza.utils.http.RequesterProvider;
import com.galsaza.view.iotaccountcontrol.util.JsonParser;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PrimeHelper {
    /**
     * Static flag that enablePrime sets to true; nothing shown here sets it back to false.
     */
    public static boolean primeEnabled;


    /**
     * Sends the token to the device as one command URL and passes the device's reply to
     * requestCallback. The token is appended without escaping, so callers must escape whatever the
     * device needs; loginWithToken escapes only plus signs.
     */
    public static void sendPrimeToken(DeviceItem deviceItem, String token, RequestCallback requestCallback) {
        DeviceRequester deviceRequester = DeviceRequester.forDevice(deviceItem);
        String url = buildPrimeTokenUrl(deviceItem, token);
        Log.d("PrimePlayHelper", "url=" + url);
        deviceRequester.request(url, requestCallback);
    }

    /**
     * Produces the base URL followed by "setPrimeToken:" and the token, e.g. base +
     * "setPrimeToken:username=u:token=..." for the string that loginWithToken builds.
     */
    private static String buildPrimeTokenUrl(DeviceItem deviceItem, String token) {
        StringBuilder url = new StringBuilder();
        url.append(DeviceRequester.baseUrl(deviceItem));
        url.append("setPrimeToken:" + token);
        return url.toString();
    }


    /**
     * Logs the device out, wipes the locally stored account, and then shows the login screen.
     */
    public static void clearAccountInfo(FragmentActivity fragmentActivity, int position) {

        // Logs in as "Prime" with no callback, so the result of this device call is neither
        // awaited nor checked before the local data is cleared.
        PrimeService.loginDevice("Prime", null);
        // The local steps run in order; if any of them throws, the rest are skipped, including
        // showing the login fragment, and the exception is only printed.
        try {
            AmazonUtils.clearAppCache();
            AmazonUtils.saveToken(fragmentActivity, null);
            AmazonUtils.saveLoginName(fragmentActivity, "");
            AmazonUtils.saveLoginEmail(fragmentActivity, "");
            AmazonUtils.showLoginFragment(fragmentActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void enablePrime() {

        primeEnabled = true;

    }

    //获取当前时间yyyy-MM-dd'T'HH:mm:ss'Z'
    public static String getCurrentTimestamp() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. The 'Z' is quoted
        // literal text, so the zone is forced to UTC to make that suffix true.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Handles a device message tagged PRIMEMUSIC. A BuyAccount message opens the purchase screen;
     * an otherDevice message shows a dialog whose primary button posts a start-playback event.
     * BuyAccount is checked first, so a message that contains both words takes that branch.
     */
    public static void handlePrimeEvent(FragmentActivity fragmentActivity, String s) {
        Log.d("Prime", fragmentActivity + "   fragmentActivity");
        // replace removes every occurrence of the tag, not only a leading one.
        String json = s.replace("PRIMEMUSIC", "");
        Log.d("Prime", json + "   222");
        if (json.contains("BuyAccount")) {
            try {
                PrimeEventBean primeEventBean = JsonParser.parse(json, PrimeEventBean.class);
                if (primeEventBean == null) {
                    return;
                }
                if (primeEventBean.getResult() == null) {
                    return;
                }
                PrimeEventBean.ResultBean.ErrorReport0Bean error_report_0 = primeEventBean.getResult().getError_report_0();
                if (error_report_0 == null) {
                    return;
                }
                // If getOptions() returns null or a list shorter than two, this line throws and
                // the catch below ends the handling silently. Both of the first two options must
                // be present, even though only the first option's uri is used.
                if (error_report_0.getOptions().get(0) == null) {
                    return;
                }
                if (error_report_0.getOptions().get(1) == null) {
                    return;
                }
                String uri = error_report_0.getOptions().get(0).getUri();
                // The uri is passed to AMVipBuy as the buyUrl extra without a null check.
                Intent intent = new Intent(fragmentActivity, AMVipBuy.class);
                intent.putExtra("buyUrl", uri);
                fragmentActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (json.contains("otherDevice")) {
            try {
                PrimeOtherDeviceBean primeOtherDeviceBean = JsonParser.parse(json, PrimeOtherDeviceBean.class);
                if (primeOtherDeviceBean == null) {
                    return;
                }
                if (primeOtherDeviceBean.getResult() == null) {
                    return;
                }
                if (primeOtherDeviceBean.getResult().getGeneralErrorReports() == null) {
                    return;
                }
                // The report sits two levels deep: result.generalErrorReports.generalErrorReports.
                PrimeOtherDeviceBean.ResultBean.GeneralErrorReportsBeanX.GeneralErrorReportsBean generalErrorReports = primeOtherDeviceBean.getResult().getGeneralErrorReports().getGeneralErrorReports();
                if (generalErrorReports == null) {
                    return;
                }
                // The string is built when the dialog is shown, so wallClockTime records that
                // moment rather than the tap, and trackPosition is always 0.
                final String startEventJson = String.format("{\"event\": \"start\", \"isDirectedPlay\": true, \"reason\": \"userSelectTrack\", \"trackPosition\": 0, \"wallClockTime\": \"%s\"}", getCurrentTimestamp());
                if (generalErrorReports.getOptions() == null) {
                    return;
                }
                if (generalErrorReports.getOptions().get(0) == null) {
                    return;
                }
                if (generalErrorReports.getOptions().get(1) == null) {
                    return;
                }
                // Option 1's label goes on the second button and option 0's label on the primary
                // one. A primary tap calls onCancel; onConfirm below is empty, so the second
                // button only closes the dialog.
                PrimeService.showDialog(fragmentActivity, generalErrorReports.getBrief(), generalErrorReports.getExplanation(), generalErrorReports.getOptions().get(1).getLabel(), generalErrorReports.getOptions().get(0).getLabel(), new PrimeService.DialogCallback() {
                    @Override
                    public void onCancel() {
                        try {
                            // Without a requestURL, or without a uri on option 0, the tap only
                            // closes the dialog, which showDialog has already dismissed.
                            if (primeOtherDeviceBean.getRequestURL() == null) {
                                return;
                            }

                            String requestURL = primeOtherDeviceBean.getRequestURL();
                            if (generalErrorReports.getOptions().get(0).getUri() == null) {
                                return;
                            }
                            // The report's requestURL is concatenated directly with option 0's
                            // uri, with no separator added; e.g. "a/b" plus "/c" gives "a/b/c".
                            String url = requestURL + generalErrorReports.getOptions().get(0).getUri();
                            sendOtherDeviceRequest(fragmentActivity, url, startEventJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts startEventJson to url with the stored access token as a Bearer header. On success it
     * tells the current device to stop sending multi-device events and, once the device
     * acknowledges, refreshes the DLNA device list; the response body is only logged. On failure
     * it only logs.
     */
    private static void sendOtherDeviceRequest(FragmentActivity fragmentActivity, String url, String startEventJson) {
        try {
            DeviceRequester deviceRequester = RequesterProvider.getInstance();
            List<DeviceRequester.Header> headers = new ArrayList<>();
            // If no token is stored, getAccess_token below throws and the outer catch drops the
            // request.
            AMTokenBean token = AmazonUtils.getToken(fragmentActivity);
            Log.d("Prime", " otherDevice  Authorization=Bearer ***");
            headers.add(new DeviceRequester.Header("Authorization", "Bearer " + token.getAccess_token()));


            deviceRequester.post(url, new DeviceRequester.ResponseListener() {
                @Override
                public void onSuccess(Object response) {
                    HttpResponse httpResponse = (HttpResponse) response;
                    if (httpResponse == null) {
                        return;
                    }
                    String body = httpResponse.content;
                    // This command is sent whenever a response object arrives, whatever its body
                    // says.
                    PrimeService.setNoSendMoreDeviceEvent(WAApplication.instance.currentDevice, new RequestCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            super.onSuccess(response);
                            Log.d("Prime", " setSendMoreDeviceUrl  result=发送成功");
                            WAApplication.instance.getDlnaConnection().refreshList();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            Log.d("Prime", " setSendMoreDeviceUrl  result=发送失败");
                        }
                    });
                    Log.d("Prime", " otherDevice  result=" + body);
                }

                @Override
                public void onFailure(Exception e) {
                    Log.d("Prime", " otherDevice  e=" + e);

                }
            }, headers, startEventJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the current device to apply the explicit setting. Only after the device answers
     * successfully does it redraw the adapter and save the value locally; on failure the stored
     * value stays as it was.
     */
    public static void setExplicit(Context context, int explicit, NodeAdapter adapter) {
        PrimeService.setMusicExplicit(WAApplication.instance.currentDevice, explicit, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                Log.d("Prime", " setExplicit=设置成功  explicit=" + explicit);
                // adapter may be null when no list needs redrawing.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                AmazonUtils.saveExplicit(context, explicit);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("Prime", " otherDevice=设置失败  e=" + e.getMessage());
            }
        });
    }

    /**
     * Only a MusicContentPagersActivity reacts, by switching to its loading state; for any other
     * activity this does nothing.
     */
    public static void refreshContentPage(FragmentActivity fragmentActivity) {


        if (fragmentActivity instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) fragmentActivity).setLoading(true);
        }
    }

    /**
     * Logs the current device in with the given token. It encrypts both tokens with a key taken
     * from the device uuid, fetches the user profile to get a username, and sends the assembled
     * string through sendPrimeToken. callback receives the device's result, or a failure when
     * there is no current device or the uuid is too short.
     */
    public static void loginWithToken(FragmentActivity activity, AMTokenBean token, final RequestCallback callback) {
        AccessTokenPresenter accessTokenPresenter = new AccessTokenPresenter();
        String accessToken = token.getAccess_token();
        String refreshToken = token.getRefresh_token();
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            callback.onFailure(new Exception("无法获取当前设备"));
            return;
        }
        String uuid = deviceItem.devStatus.uuid;
        // The key is the first 16 characters of the uuid, so a null uuid or one shorter than 16
        // characters is rejected; a 36-character uuid, for example, supplies its first 16.
        if (uuid == null || uuid.length() < 16) {
            callback.onFailure(new Exception("获取uuid失败"));
            return;
        }
        final String encryptAccessToken = AmazonUtils.encryptAes(accessToken, uuid.substring(0, 16));
        final String encryptRefreshToken = AmazonUtils.encryptAes(refreshToken, uuid.substring(0, 16));
        // The profile is fetched with the plain access token; the device only ever receives the
        // encrypted tokens.
        accessTokenPresenter.fetchUserProfile(accessToken, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                // On success the profile's user_id is saved as the login name and its email is
                // saved too; user_id is also the username sent to the device.
                UserProFileBean userProFileBean = new Gson().fromJson(response.toString(), UserProFileBean.class);
                String user_id = userProFileBean.getUser_id();
                String email = userProFileBean.getEmail();
                AmazonUtils.saveLoginName(activity, user_id);
                AmazonUtils.saveLoginEmail(activity, email);
                // Colon-separated fields:
                // username=<id>:token=<encrypted>:refreshToken=<encrypted>:expires_in=<value>.
                String tokenInfo = "username=" + user_id
                        + ":token=" + encryptAccessToken
                        + ":refreshToken=" + encryptRefreshToken
                        + ":expires_in=" + token.getExpires_in();
                Log.d("PrimePlayHelper", "gotoLogin deviceItem=" + deviceItem);
                // Only plus signs are escaped, e.g. "ab+c" becomes "ab%2Bc"; every other character
                // goes into the URL unchanged.
                String encodedTokenInfo = tokenInfo.replace("+", "%2B");
                PrimeHelper.sendPrimeToken(deviceItem, encodedTokenInfo, new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                String loginName = "amazon_music";
                // The profile lookup failed, so a name is generated. Math.random() is below 1, so
                // the cast gives 0..65534 and adding 1 gives 1..65535, which is "1" to "ffff" in
                // hex; e.g. 4096 yields "amazon_music1000". No email is saved on this path.
                int random = (int) (Math.random() * ((double) 65535)) + 1;
                loginName += Integer.toHexString(random);
                AmazonUtils.saveLoginName(activity, loginName);
                String tokenInfo = "username=" + loginName
                        + ":token=" + encryptAccessToken
                        + ":refreshToken=" + encryptRefreshToken
                        + ":expires_in=" + token.getExpires_in();
                Log.d("PrimePlayHelper", "gotoLogin deviceItem=" + deviceItem);
                String encodedTokenInfo = tokenInfo.replace("+", "%2B");
                PrimeHelper.sendPrimeToken(deviceItem, encodedTokenInfo, new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e);
                    }
                });
            }
        });

    }

    /**
     * Shows an error report either as a plain message, when it has no options, or as a dialog
     * whose primary button opens option 0's uri with an ACTION_VIEW intent. Null, empty or
     * unparseable input, or a null first option, shows nothing.
     */
    public static void showErrorReports(FragmentActivity fragmentActivity, String s) {
        LogUtil.AppLogger.log("showErrorReports", "s=" + s);
        if (s == null) {
            return;
        }
        if (s.equals("")) {
            return;
        }

        try {
            ErrorReportData errorReportData = JsonParser.parse(s, ErrorReportData.class);
            LogUtil.AppLogger.log("showErrorReports", "errorReportData=" + errorReportData);
            if (errorReportData == null) {
                return;
            }
            LogUtil.AppLogger.log("showErrorReports", "getOptions=" + errorReportData.getOptions());
            if (errorReportData.getOptions() == null) {
                // With no options there is nothing to act on, so only the explanation is shown,
                // centred.
                WAApplication.instance.showMessage(fragmentActivity, true, errorReportData.getExplanation(), Gravity.CENTER);
                return;
            }
            LogUtil.AppLogger.log("showErrorReports", "getOptions0=" + errorReportData.getOptions().get(0));
            if (errorReportData.getOptions().get(0) == null) {
                return;
            }
            // A second option is not required here. When it is absent the label stays null, and
            // showDialog then shows a single button.
            String label = null;
            if (errorReportData.getOptions().size() > 1 && errorReportData.getOptions().get(1) != null) {
                label = errorReportData.getOptions().get(1).getLabel();
            }
            PrimeService.showDialog(fragmentActivity, errorReportData.getBrief(), errorReportData.getExplanation(), label, errorReportData.getOptions().get(0).getLabel(), new PrimeService.DialogCallback() {
                @Override
                public void onCancel() {
                    try {
                        if (errorReportData.getOptions().get(0).getUri() == null) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // ACTION_VIEW lets the system choose an app for the uri; if no app can
                        // handle it, startActivity throws and the catch logs the exception.
                        Uri content_url = Uri.parse(errorReportData.getOptions().get(0).getUri() + "");
                        intent.setData(content_url);
                        fragmentActivity.startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.AppLogger.log("showErrorReports", "e=" + e);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onConfirm() {

                }
            });
        } catch (Exception e) {
            LogUtil.AppLogger.log("showErrorReports", "e=" + e);
            e.printStackTrace();
        }


    }

}
