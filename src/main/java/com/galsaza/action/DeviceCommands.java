/*
 * Builds device command URLs with CommandBuilder and sends them through a DeviceRequester, chosen
 * either from a DeviceItem or from a bare IP and scheme string. Many methods hand the caller's
 * RequestCallback straight to the requester. The others wrap it in an anonymous RequestCallback
 * that checks the reply and parses it into a DeviceProperty, a list of WifiApInfo or plain text,
 * then reports through the small callback interfaces declared here. Parse errors inside a wrapper
 * go to that wrapper's own onFailure, so callers see a single failure path. Property loads store
 * the parsed status in the device's devStatus, which syncTimeZone later reads, and the battery
 * query writes into devInfoExt.
 */
package com.galsaza.action;

import android.text.TextUtils;

import com.galsaza.action.log.LogUtil.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.WifiApInfo;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.http.DeviceRequester;
import com.galsaza.utils.http.HttpRequester;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.utils.http.HttpsRequester;
import com.galsaza.utils.http.Https3Requester;
import com.galsaza.utils.http.RequestCallback;
import com.galsaza.utils.http.RequestOptions;
import com.galsaza.view.alarm.util.AlarmTimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galsaza.action.command.CommandBuilder;

/**
 * Device commands.
 */
public class DeviceCommands {
    /**
     * Callback interface for device property operations
     */
    public interface DevicePropertyCallback {
        /**
         * Called once parsing succeeds, with the raw response body and the DeviceProperty that
         * DeviceProperty.withJsonConvert built from it.
         */
        void onSuccess(String content, DeviceProperty deviceProperty);
        /**
         * Receives the transport's exception, a placeholder exception when no response object
         * arrives, or the exception thrown while parsing the body.
         */
        void onFailure(Throwable error);
    }
    
    /**
     * Get Device status (with optional slave device)
     */
    public static void getDeviceProperty(DeviceItem masterDev, DeviceItem slaveDev, final DevicePropertyCallback callback) {
        // The requester comes from the master device even when a slave is queried; the slave
        // enters only as its IP inside the URL built below.
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        StringBuffer propUrl = new StringBuffer();
        if (slaveDev != null) {
            String slaveIp = slaveDev.IP;
            propUrl.append(CommandBuilder.propertyUrl(masterDev, slaveIp));
        } else {
            propUrl.append(CommandBuilder.propertyUrl(masterDev));
        }
        
        // Unlike loadDeviceProperty, this sends with RequestOptions.defaults(), and both overrides
        // call the RequestCallback super methods first, so any base-class handling still runs.
        requester.send(RequestOptions.defaults(), propUrl.toString(), new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                super.onSuccess(param);
                
                if (param == null) {
                    // Calling onFailure here dispatches to the override below, so a missing result
                    // reaches the caller's onFailure with a generic exception.
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse res = (HttpResponse) param;
                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                try {
                    // A body that withJsonConvert cannot handle throws into the catch below and is
                    // reported as a failure rather than a success.
                    DeviceProperty ds = DeviceProperty.withJsonConvert(res.content);
                    if (masterDev != null) {
                        // The parsed status is stored on the master device before the callback
                        // runs, so code inside the callback, and a later syncTimeZone, read the
                        // fresh devStatus.
                        masterDev.devStatus = ds;
                    }
                    if (callback != null) {
                        callback.onSuccess(res.content, ds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Routed through the override's onFailure so the caller gets a parse error on
                    // the same path as a network error.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }
    
    /**
     * Load device status
     */
    public static void loadDeviceProperty(final DeviceItem masterDev, final DevicePropertyCallback callback) {
        // Same flow as getDeviceProperty without a slave, but it uses the two-argument send and
        // the overrides do not call the RequestCallback super methods.
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String propUrl = CommandBuilder.propertyUrl(masterDev);
        
        requester.send(propUrl, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                if (param == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse res = (HttpResponse) param;
                if (res == null) {
                    onFailure(new Exception("error"));
                    return;
                }

                try {
                    DeviceProperty ds = DeviceProperty.withJsonConvert(res.content);
                    if (masterDev != null) {
                        masterDev.devStatus = ds;
                    }
                    if (callback != null) {
                        callback.onSuccess(res.content, ds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Query device property by IP and scheme type
     */
    public static void queryDeviceProperty(String deviceIp, boolean isHttps, final DevicePropertyCallback callback) {
        // isHttps picks both the requester singleton and the URL form, so the two match. No
        // DeviceItem is involved, so the parsed result goes only to the callback and is stored
        // nowhere.
        DeviceRequester requester = isHttps ? HttpsRequester.getInstance() : HttpRequester.getInstance();
        String propUrl = CommandBuilder.queryPropertyUrl(deviceIp, isHttps);
        
        requester.send(propUrl, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                if (param == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse res = (HttpResponse) param;
                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                try {
                    DeviceProperty ds = DeviceProperty.withJsonConvert(res.content);
                    if (callback != null) {
                        callback.onSuccess(res.content, ds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Failures are logged before being passed on; a null message is printed as "null"
                // by the string concatenation.
                AppLogger.error("APP-UI", "DeviceProperty==>failure==>" + e.getMessage());
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }
    
    /**
     * Query device property by IP and scheme string
     */
    public static void queryDevicePropertyByScheme(String deviceIp, String scheme, final DevicePropertyCallback callback) {
        // An empty or null deviceIp returns at once without calling the callback, so a caller
        // waiting on it gets no reply.
        if (TextUtils.isEmpty(deviceIp))
            return;

        DeviceRequester requester = HttpRequester.getInstance();
        // Scheme matching ignores case. "https 3.0" and "https 2.0" share Https3Requester, plain
        // "https" uses HttpsRequester, and any other value, "http" included, keeps HttpRequester.
        if ("https 3.0".equalsIgnoreCase(scheme) || "https 2.0".equalsIgnoreCase(scheme)) {
            requester = Https3Requester.getInstance();
        } else if ("https".equalsIgnoreCase(scheme)) {
            requester = HttpsRequester.getInstance();
        }
        
        // The https flag is true for every scheme except "http", ignoring case; for example "HTTPS
        // 2.0" gives the https URL, which is sent through Https3Requester.
        String propUrl = CommandBuilder.queryPropertyUrl(deviceIp, !"http".equalsIgnoreCase(scheme));
        
        requester.send(propUrl, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                if (param == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse res = (HttpResponse) param;
                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                try {
                    DeviceProperty ds = DeviceProperty.withJsonConvert(res.content);
                    if (callback != null) {
                        callback.onSuccess(res.content, ds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.error("APP-UI", "DeviceProperty==>failure==>" + e.getMessage());
                if (callback != null)
                    callback.onFailure(e);
            }
        });
    }
    
    /**
     * Log debug info of the device
     */
    public static void logDebugInfo(String ip, String scheme, final DebugInfoHolder.DebugInfoCallback callback) {
        // The call is logged before the empty check, so an empty ip still leaves a log line.
        AppLogger.info("APP-UI", ip + " getDebugInfo");
        if (TextUtils.isEmpty(ip))
            return;
        DeviceRequester requester = HttpRequester.getInstance();
        // Same scheme-to-requester mapping as queryDevicePropertyByScheme.
        if ("https 3.0".equalsIgnoreCase(scheme) || "https 2.0".equalsIgnoreCase(scheme)) {
            requester = Https3Requester.getInstance();
        } else if ("https".equalsIgnoreCase(scheme)) {
            requester = HttpsRequester.getInstance();
        }
        String logUrl = CommandBuilder.logUrl(ip, !"http".equalsIgnoreCase(scheme));
        // Sent with RequestOptions.defaults(), and both overrides call the base RequestCallback
        // methods before logging.
        requester.send(RequestOptions.defaults(), logUrl, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                super.onSuccess(param);
                if (param == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse res = (HttpResponse) param;
                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // The body is only written to the log; nothing is parsed or passed back.
                AppLogger.info("APP-UI", ip + "Security(" + scheme + ") getDebugInfo onSuccess: " + res.content);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                AppLogger.info("APP-UI", ip + "Security(" + scheme + ") getDebugInfo onFailure: " + e.getMessage());
            }
        });
    }
    
    /**
     * Request status for device
     */
    public static void requestStatus(DeviceItem masterDev, RequestCallback callback) {
        // The caller's callback goes to the requester unchanged, so it gets the unparsed reply
        // object and must check and cast it itself.
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String statusUrl = CommandBuilder.statusUrl(masterDev);
        requester.send(statusUrl, callback);
    }
    
    /**
     * Request status with command parameter
     */
    public static void requestWithParam(DeviceItem masterDev, String command, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        // The command string goes into the two-argument statusUrl overload; the reply is not
        // inspected here.
        String statusUrl = CommandBuilder.statusUrl(masterDev, command);
        requester.send(statusUrl, callback);
    }
    
    /**
     * Request device info
     */
    public static void requestInfo(DeviceItem masterDev, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String infoUrl = CommandBuilder.infoUrl(masterDev);
        requester.send(infoUrl, callback);
    }
    
    /**
     * Wifi aps callback interface.
     */
    public interface WifiListCallback {
        /**
         * aps holds one WifiApInfo for each entry that parsed. content is the text that was
         * actually parsed, which can be the repaired form of a truncated body.
         */
        void onSuccess(String content, List<WifiApInfo> aps);
        /**
         * Receives a transport error, a placeholder exception for a missing response, or the JSON
         * error when the body cannot be parsed even after repair.
         */
        void onFailure(Throwable error);
    }

    /**
     * Scan wifi aps
     */
    public static void scanWifiAps(DeviceItem masterDev, final WifiListCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String wifiUrl = CommandBuilder.wifiListUrl(masterDev);
        requester.send(wifiUrl, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                if (param == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse res = (HttpResponse) param;
                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                
                String strRecv = res.content;
                // A null body is treated as empty so that lastIndexOf and the parse below do not
                // throw a NullPointerException. The empty string then fails to parse and is
                // reported as a failure.
                if (strRecv == null)
                    strRecv = "";
                // This parse only detects malformed text. Its result is discarded, and the repair
                // below decides what is parsed for real.
                boolean jsonFormatError = false;
                try {
                    new JSONObject(strRecv);
                } catch (Exception e) {
                    e.printStackTrace();
                    jsonFormatError = true;
                }
                // Truncated response: cut after the last complete entry and close the list
                if (jsonFormatError && strRecv.lastIndexOf("},") != -1) {
                    // Example: a body cut off mid-entry, such as
                    // {"aplist":[{"ssid":"a"},{"ssid":"b, has its last "}," after the first entry.
                    // The text is cut just after that "}" and "]}" is appended, giving
                    // {"aplist":[{"ssid":"a"}]}, so the partial entry is lost. Text with no "},"
                    // stays as it is and fails below.
                    strRecv = strRecv.substring(0, strRecv.lastIndexOf("},") + 1) + "]}";
                }
                List<WifiApInfo> listTmp = new ArrayList<WifiApInfo>();
                JSONObject jsonObject;
                // A parse failure here, including a missing "aplist", is reported through
                // onFailure, so callers can tell a bad reply from an empty scan.
                try {
                    jsonObject = new JSONObject(strRecv);
                    // An empty aplist array gives an empty list, which is still passed to
                    // onSuccess.
                    JSONArray jsonArray = jsonObject.getJSONArray("aplist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry has its own try, so a malformed entry, such as a channel that
                        // is not a number, is skipped and the rest are kept.
                        try {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            WifiApInfo wai = new WifiApInfo();
                            // Only keys present in the entry are copied; absent ones leave
                            // WifiApInfo's defaults in place.
                            if (obj.has("auth")) {
                                wai.auth = obj.getString("auth");
                            }
                            if (obj.has("bssid")) {
                                wai.bssid = obj.getString("bssid");
                            }
                            if (obj.has("channel")) {
                                wai.channel = obj.getInt("channel");
                            }
                            if (obj.has("encry")) {
                                wai.encry = obj.getString("encry");
                            }
                            if (obj.has("rssi")) {
                                wai.rssi = obj.getInt("rssi");
                            }
                            if (obj.has("ssid")) {
                                wai.ssid = obj.getString("ssid");
                            }
                            if (obj.has("extch")) {
                                wai.extch = obj.getInt("extch");
                            }
                            listTmp.add(wai);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                    return;
                }
                if (callback != null) {
                    // The content passed on is the possibly repaired text, not the original body.
                    callback.onSuccess(strRecv, listTmp);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }
    
    /**
     * Request with string parameter
     */
    public static void requestWithString(DeviceItem masterDev, String param, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        // Uses the infoUrl overload that also takes param; the reply goes to callback unparsed.
        String infoUrl = CommandBuilder.infoUrl(masterDev, param);
        requester.send(infoUrl, callback);
    }
    
    /**
     * Request with flag parameter
     */
    public static void requestWithFlag(DeviceItem masterDev, String param, RequestCallback callback) {
        // param must not be null, since length() is read. An empty string gives flag 0 and any
        // other gives 1; for example "abc" gives flag 1, and "abc" is also passed to flagUrl.
        int flag = param.length() > 0 ? 1 : 0;
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String deviceCmd = CommandBuilder.flagUrl(masterDev, flag, param);
        requester.send(deviceCmd, callback);
    }
    
    /**
     * Send command to device
     */
    public static void sendCommand(DeviceItem masterDev, String command) {
        // A null device returns before any requester or URL is built.
        if (masterDev == null) return;
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String commandUrl = CommandBuilder.commandUrl(masterDev, command);
        // Passing null means the command's result is never reported back to the caller.
        requester.send(commandUrl, null); // No callback for command
    }
    
    /**
     * Send silent command to device (query without response)
     */
    public static void sendCommandSilently(DeviceItem masterDev) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String queryUrl = CommandBuilder.queryUrl(masterDev);
        // An empty callback is supplied instead of null; success and failure are both dropped.
        requester.send(queryUrl, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                // Silent command - no action needed
            }
            
            @Override
            public void onFailure(Exception e) {
                // Silent command - no action needed
            }
        });
    }
    
    /**
     * Play preset on device
     */
    public static void playPreset(DeviceItem masterDev, int presetNumber) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        
        // Use CommandBuilder to generate preset command
        String presetUrl = CommandBuilder.presetUrl(masterDev, presetNumber);
        
        // The outcome is only logged, so callers get no signal whether the preset started.
        requester.send(presetUrl, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                AppLogger.info("APP-UI", "start play Preset success");
            }
            
            @Override
            public void onFailure(Exception e) {
                // The null check keeps getMessage() from being called on a null exception.
                if (e != null) {
                    AppLogger.info("APP-UI", "start play Preset failed: " + e.getMessage());
                }
            }
        });
    }
    
    /**
     * Reset device to factory settings
     */
    public static void resetDevice(DeviceItem masterDev, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String resetUrl = CommandBuilder.resetUrl(masterDev);
        requester.send(resetUrl, callback);
    }
    
    /**
     * Set the device's hotspot SSID
     */
    public static void setDeviceSsid(DeviceItem masterDev, String ssid, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String ssidUrl = CommandBuilder.ssidUrl(masterDev, ssid);
        requester.send(ssidUrl, callback);
    }
    
    /**
     * Request with name parameter
     */
    public static void requestWithName(DeviceItem masterDev, String deviceName, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String nameUrl = CommandBuilder.nameUrl(masterDev, deviceName);
        requester.send(nameUrl, callback);
    }
    
    /**
     * Request with label parameter
     */
    public static void requestWithLabel(DeviceItem masterDev, String label, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String labelUrl = CommandBuilder.labelUrl(masterDev, label);
        requester.send(labelUrl, callback);
    }
    
    /**
     * Callback interface for string operations
     */
    public interface StringCallback {
        /**
         * Receives the response body as text, with no parsing or validation.
         */
        void onSuccess(String content);
        /**
         * Receives the transport's exception, or a placeholder exception when no response object
         * arrives.
         */
        void onFailure(Throwable error);
    }
    
    /**
     * Fetch value by index (an index of 0 is sent as -1)
     */
    public static void fetchValueByIndex(DeviceItem masterDev, int iIndex, final StringCallback callback) {
        // Only 0 is rewritten, to -1; any other value, negative ones included, is sent unchanged,
        // so 3 sends 3 and 0 sends -1.
        int valueToSend = iIndex;
        if (iIndex == 0)
            valueToSend = -1;
        
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String countUrl = CommandBuilder.countUrl(masterDev, valueToSend);
        requester.send(countUrl, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                if (param == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse res = (HttpResponse) param;
                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                if (callback != null) {
                    // res.content is handed over as it is and may be empty; the caller must
                    // interpret it.
                    callback.onSuccess(res.content);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }
    
    /**
     * Fetch value from device
     */
    public static void fetchValue(DeviceItem masterDev, final StringCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        // Reply handling is the same as in fetchValueByIndex, but no index goes into the URL.
        String fetchUrl = CommandBuilder.fetchUrl(masterDev);
        requester.send(fetchUrl, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                if (param == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                HttpResponse res = (HttpResponse) param;
                if (res == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(res.content);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }
    
    /**
     * Request with ID parameter
     */
    public static void requestWithId(DeviceItem masterDev, String contentId, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String commandUrl = CommandBuilder.idUrl(masterDev, contentId);
        requester.send(commandUrl, callback);
    }
    
    /**
     * Request with key parameter
     */
    public static void requestWithKey(DeviceItem masterDev, String deviceKey, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String keyUrl = CommandBuilder.keyUrl(masterDev, deviceKey);
        requester.send(keyUrl, callback);
    }
    
    /**
     * Request with token parameter
     */
    public static void requestWithToken(DeviceItem masterDev, String token, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String tokenUrl = CommandBuilder.tokenUrl(masterDev, token);
        requester.send(tokenUrl, callback);
    }
    
    /**
     * Request firmware version info
     */
    public static void requestVersion(DeviceItem masterDev, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String versionUrl = CommandBuilder.versionUrl(masterDev);
        requester.send(versionUrl, callback);
    }
    
    /**
     * Sends a request to the device; a pending slave is addressed through its master's IP.
     */
    public static void requestSlaveAware(DeviceItem masterDev, RequestCallback callback) {
        // The requester is still chosen from the given device, not from the master found below;
        // only the URL changes.
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        
        String statusUrl = CommandBuilder.defaultUrl(masterDev);
        // pendSlave must not be null here, since equals is called on it; any value other than
        // "slave" keeps the default URL.
        if (masterDev.pendSlave.equals("slave")) {
            // Current device is a slave, look up its master by router
            DeviceItem masterDevice = DeviceManager.getInstance().findDeviceByRouter(masterDev.Router);

            // When no device matches the router, the method returns without sending and without
            // calling callback, so the caller gets no reply.
            if (masterDevice == null) {
                return;
            }

            // The slave URL is built from the slave device and the master's IP and replaces the
            // default URL built above.
            statusUrl = CommandBuilder.slaveUrl(masterDev, masterDevice.IP);
        }
        
        requester.send(statusUrl, callback);
    }

    /**
     * Request with number parameter
     */
    public static void requestWithNumber(DeviceItem masterDev, int number, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String commandUrl = CommandBuilder.numberUrl(masterDev, number);
        requester.send(commandUrl, callback);
    }
    
    /**
     * Request with count parameter
     */
    public static void requestWithCount(DeviceItem masterDev, int count, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String toggleUrl = CommandBuilder.toggleUrl(masterDev, count);
        requester.send(toggleUrl, callback);
    }
    
    /**
     * Request device with index parameter, handling slave device if applicable
     */
    public static void requestWithIndex(DeviceItem masterDev, int iIndex, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        
        String indexUrl = CommandBuilder.indexUrl(masterDev, iIndex);
        // Same slave handling as requestSlaveAware, with the index also carried into the slave
        // URL.
        if (masterDev.pendSlave.equals("slave")) {
            // Current device is a slave, look up its master by router
            DeviceItem masterDevice = DeviceManager.getInstance().findDeviceByRouter(masterDev.Router);

            if (masterDevice == null) {
                // As in requestSlaveAware, a missing master means nothing is sent and callback is
                // never called.
                return;
            }

            indexUrl = CommandBuilder.slaveUrl(masterDev, masterDevice.IP, iIndex);
        }
        
        requester.send(indexUrl, callback);
    }
    
    /**
     * Check the firmware update server and switch it to the new host if it still points to the old one.
     */
    public static void redirectFirmwareServer(final DeviceItem masterDev) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        // First of two steps: read the server the device uses now. setUpdateServer is the second
        // step and runs only when a rewrite is needed.
        String urlUpdate = CommandBuilder.firmwareServerUrl(masterDev);
        requester.send(urlUpdate, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                // A missing or empty reply ends the check quietly, and the device's server setting
                // stays as it is.
                if (param == null) {
                    return;
                }
                HttpResponse res = (HttpResponse) param;
                if (res == null) {
                    return;
                }

                String upgServer = res.content;
                if (TextUtils.isEmpty(upgServer)) {
                    return;
                }

                // The check and replaceAll both ignore case, so a mixed-case old host is rewritten
                // too. replaceAll treats its first argument as a regex, where "." matches any
                // character.
                if (upgServer.toLowerCase().contains("fwupdate.old-server.example:8020".toLowerCase())) {
                    String newUpgServer = upgServer.replaceAll("(?i)fwupdate.old-server.example:8020", "s000.new-server.example:8020");
                    // Every occurrence of the old host is replaced and the rest of the returned
                    // string is kept, so the device gets back its own value with only the host
                    // changed.
                    setUpdateServer(masterDev, newUpgServer);
                }
            }

            // Failures are ignored, so a device that cannot be read keeps its current server.
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Set update server for firmware redirection
     */
    private static void setUpdateServer(DeviceItem masterDev, String upgServer) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String commandUrl = CommandBuilder.setUpdateServerUrl(masterDev, upgServer);
        requester.send(commandUrl, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                super.onSuccess(param);
                if (param == null) {
                    return;
                }
                HttpResponse res = (HttpResponse) param;
                if (res == null) {
                    return;
                }
                // The device's reply is only logged; no check or retry of the result follows.
                AppLogger.info("FIRMWARE-UPDATE", "SetUpdateServer Result Data:" + res.content);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
            }
        });
    }
    
    /**
     * Synchronize device timezone and offset
     */
    public static void syncTimeZone(final DeviceItem masterDev) {
        // devStatus is filled by a property load such as getDeviceProperty. When it and its
        // timeZone are present, the full zone with name and DST flag is pushed instead of a bare
        // offset.
        if (masterDev.devStatus != null) {
            AppLogger.info("UPNP-SEARCH", masterDev.Name + "-> device timeZone = " + masterDev.devStatus.timeZone);
            if (masterDev.devStatus.timeZone != null) {
                AppLogger.info("UPNP-SEARCH", "-> phone timeZone = " + AlarmTimeUtil.getTimeZoneName());
                pushTimezone(masterDev);
                return;
            }
        }
        // Fallback when the device reported no time zone: only a numeric offset is sent, and flag
        // false means no ":0" suffix is added.
        final float offset = AlarmTimeUtil.getTimeOffset(false);
        setTimeOffset(masterDev, offset, false);
    }
    
    /**
     * Push timezone to device
     */
    public static void pushTimezone(DeviceItem masterDev) {
        // Get system timezone information
        TimeZone tz = TimeZone.getDefault();
        // The raw offset leaves out daylight saving; the DST part is added separately below, so
        // the device receives the total offset in effect now.
        float hoursOffset = tz.getRawOffset() / AlarmTimeUtil.MILLIS_PER_HOUR;
        float dstOffset = AlarmTimeUtil.getDstOffset();

        // Determine summer time (Daylight Saving Time) status from timezone offset
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        // The ".#" pattern keeps at most one fraction digit and drops a zero fraction, so 8.0
        // gives "8" and 5.5 gives "5.5".
        DecimalFormat df = new DecimalFormat(".#");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // The separator is forced to "." because the default symbols follow the phone's locale and
        // could otherwise produce "5,5".
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        // Raw and DST offsets are summed: 1 hour raw plus 1 hour DST gives "2", and dstFlag below
        // then reads "1".
        String offsetString = df.format(hoursOffset + dstOffset);
        String dstFlag = (dstOffset == 0) ? "0" : "1";
        // The zone ID, such as "Europe/Paris", names the zone in addition to the numeric offset.
        String tzName = tz.getID();  
        String timeZoneUrl = CommandBuilder.timezoneUrl(masterDev, offsetString, dstFlag, tzName);
        AppLogger.debug("EZLINK", "setTimezoneEx------" + timeZoneUrl);
        // A null callback means the device's reply is not inspected.
        requester.send(timeZoneUrl, null);
    }
    
    /**
     * Set time offset for device
     */
    public static void setTimeOffset(DeviceItem masterDev, float offset, boolean flag) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String timeOffsetUrl = CommandBuilder.timeOffsetUrl(masterDev, offset);
        // With flag true, ":0" is appended to the finished URL; syncTimeZone passes false, so it
        // sends the URL as built.
        String value = flag ? timeOffsetUrl + ":0" : timeOffsetUrl;
        requester.send(value, null);
    }
    
    /**
     * Request with toggle parameter
     */
    public static void requestWithToggle(DeviceItem masterDev, boolean open, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        // open selects the boolean overload of toggleUrl, not the int overload used by
        // requestWithCount.
        String toggleUrl = CommandBuilder.toggleUrl(masterDev, open);
        requester.send(toggleUrl, callback);
    }
    
    /**
     * Request device settings
     */
    public static void requestSettings(DeviceItem masterDev, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String settingsUrl = CommandBuilder.settingsUrl(masterDev);
        requester.send(settingsUrl, callback);
    }
    
    /**
     * Request debug info from device
     */
    public static void requestDebugInfo(DeviceItem masterDev, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String logUrl = CommandBuilder.debugLogUrl(masterDev);
        // Sent with RequestOptions.defaults(), like getDeviceProperty and logDebugInfo, rather
        // than through the two-argument send.
        requester.send(RequestOptions.defaults(), logUrl, callback);
    }
    
    /**
     * Request with value parameter
     */
    public static void requestWithValue(DeviceItem masterDev, String value, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String valueUrl = CommandBuilder.valueUrl(masterDev, value);
        requester.send(valueUrl, callback);
    }
    
    /**
     * Request status information from device
     */
    public static void requestStatusInfo(DeviceItem masterDev, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String statusInfoUrl = CommandBuilder.statusInfoUrl(masterDev);
        requester.send(statusInfoUrl, callback);
    }
    
    /**
     * Request with option parameter
     */
    public static void requestWithOption(DeviceItem masterDev, String option, RequestCallback callback) {
        DeviceRequester requester = DeviceRequester.forDevice(masterDev);
        String optionUrl = CommandBuilder.optionUrl(masterDev, option);
        requester.send(optionUrl, callback);
    }


    /**
     * Requests the battery status from the device and stores its battery level.
     */
    public static void queryBatteryLevel(String addr) {
        // The device is looked up by its router address; if none matches, nothing is sent.
        final DeviceItem dev = DeviceManager.getInstance().findDeviceByRouter(addr);
        if (dev == null)
            return;

        DeviceRequester requester = DeviceRequester.forDevice(dev);
        String batteryUrl = CommandBuilder.batteryUrl(dev);
        requester.send(batteryUrl, new RequestCallback() {
            @Override
            public void onSuccess(Object param) {
                super.onSuccess(param);
                // instanceof already rejects null, so only HttpResponse replies are parsed and any
                // other object is ignored.
                if (param != null && param instanceof HttpResponse) {
                    HttpResponse res = (HttpResponse) param;
                    String strAll = res.content;
                    // Everything from the first "capacity:" onward is kept; a reply without that
                    // marker leaves the stored level unchanged.
                    int indexStart = strAll.indexOf("capacity:");
                    if (indexStart < 0)
                        return;
                    String strBattery = strAll.substring(indexStart);
                    // Example: a tail of "capacity: 85%" loses the label and every "%", and
                    // trimming leaves "85". Any further trailing text makes Integer.valueOf throw,
                    // and the swallowed exception leaves the level unchanged.
                    strBattery = strBattery.replace("capacity:", "");
                    strBattery = strBattery.replace("%", "");
                    strBattery = strBattery.trim();

                    try {
                        Integer batteryLevel = Integer.valueOf(strBattery);
                        // The level is stored only when the device already has a devInfoExt; none
                        // is created here.
                        if (dev.devInfoExt != null)
                            dev.devInfoExt.setBatteryPercent(batteryLevel);

                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Failures are not reported anywhere, since this method takes no callback.
                super.onFailure(e);

            }
        });
    }
}
