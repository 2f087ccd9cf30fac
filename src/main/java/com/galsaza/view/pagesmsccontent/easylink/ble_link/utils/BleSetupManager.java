/*
 * Provisions Wi-Fi on one device over Bluetooth LE and reports either an IP address and UUID or an
 * integer failure code. startSetup stores the credentials and connects. On connection a packet
 * listener is registered and a start command is written; half a second later the device is either
 * asked for its info (code 4097) or, when its device info is not valid, sent the credentials
 * directly. On the info path, the reply decides whether the SSID and password are encoded, an AP
 * list request follows, and the matching AP's auth and encry go out with the credentials as code
 * 4098. The result comes as a JSON packet of type 4102 or a text packet of type 0, and both
 * success and failure detach the listener and disconnect before the callback runs.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.utils;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixreno.manager.BleConnectCallback;
import com.ixreno.manager.BleConnector;
import com.ixreno.manager.PacketListener;
import com.ixreno.manager.model.DeviceInfo;
import com.ixreno.manager.time.JsonMessages;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.galsaza.action.log.LogUtil.AppLogger;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.iotaccountcontrol.util.JsonParser;

import config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class BleSetupManager {
    /**
     * Main-thread handler used only for the delayed device-info request, which release clears.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private DeviceInfo bleDevice;
    private BleConnector bleClient;
    private PacketListener sendListener;
    private BLEAPInfo selectedAp;
    private String ssid;
    private String password;
    /**
     * Set from the protocol version in the device-info reply. It is false before that and on the
     * direct path, so the credentials go out unencoded there.
     */
    private boolean ssidEncoded;
    private ResultCallback resultCallback;

    public BleSetupManager(DeviceInfo bleDevice) {
        this.bleDevice = bleDevice;
        this.bleClient = new BleConnector(bleDevice);
    }

    /**
     * 开始进行蓝牙绑定
     */
    public void startSetup(String ssid, String ps, ResultCallback resultCallback) {
        // The callback is stored before connecting so that connection failures can reach it.
        this.resultCallback = resultCallback;
        this.ssid = ssid;
        this.password = ps;
        if (AppConfig.enableStatistics) {
            BLEConnectModel ble = new BLEConnectModel();
            ble.setModule("startConnectWiFi");
            ble.setLevel("INFO");
            ble.setPayload(JsonMessages.timestampJson(System.currentTimeMillis()));
            StatisticManager.getInstance().AddModule(ble);
        }
        bleClient.connect(bleCallback);
    }

    private BleConnectCallback bleCallback = new BleConnectCallback() {
        @Override
        public void onStartConnect() {

        }

        @Override
        public void onConnectFailure(Exception exception) {
            exception.printStackTrace();
            // Connection failures and connector errors both report code 2.
            reportFailure(2);
            if (AppConfig.enableStatistics) {
                BLEConnectModel ble = new BLEConnectModel();
                ble.setModule("sendConnectFail");
                ble.setLevel("ERROR");
                ble.setPayload(JsonMessages.timestampJson(System.currentTimeMillis()));
                StatisticManager.getInstance().AddModule(ble);
            }
        }

        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status) {
            // The listener is registered before any command is written, so replies to the commands
            // below reach it.
            registerPacketListener();
            bleClient.writeCommand(BleProtocol.startCommand(), null);
            // 如果是v2.0设备，需要请求设备信息
            mainHandler.postDelayed(() -> requestDeviceInfo(), 500L);
        }

        @Override
        public void onDisconnect(boolean isActive, BluetoothGatt gatt, int status) {
        }

        @Override
        public void onError(int errorCode, String msg) {
            reportFailure(2);
        }
    };

    private void requestDeviceInfo() {
        // A valid device info selects the newer exchange, which starts with a device-info request.
        // Otherwise the SSID and password go out in one command and the reply comes later as a
        // type 0 text packet.
        if (bleDevice.isValid()) {
            //获取协议版本号
            AppLogger.log("LPBLEServiceManager", "ble2.0设备");
            bleClient.writeCodeCommand(4097, "", null);
        } else {
            AppLogger.log("LPBLEServiceManager", "ble1.0设备");
            bleClient.writeCommand(BleProtocol.wifiCommand(ssid, password), null);
        }
    }

    private void registerPacketListener() {
        // Dispatches on packet type: 4097 and 4103 move the exchange forward, 4102 and 0 end it,
        // and 4098 and 4101 are only logged.
        sendListener = new PacketListener() {
            @Override
            public void onPacketReceived(int type, String data) {
                if (type == 4098) {
                    AppLogger.log("LPBLEServiceManager", "LP_SEND_SSID_PASSWORD:" + data);
                } else if (type == 4101) {
                    AppLogger.log("LPBLEServiceManager", "LP_BLESETUP_START:" + data);
                } else if (type == 4102) {
                    // 接收配网结果，无论是否成功，都要中断连接
                    AppLogger.log("LPBLEServiceManager", "LP_BLESETUP_RESULT:" + data);
                    // The listener removes itself before the result is handled, so no further
                    // packets reach it.
                    bleClient.removeListener(this);
                    handleSetupResult(data);
                } else if (type == 4103) {
                    // 收到AP列表，回复SSID、密码及对应AP的加密方式
                    AppLogger.log("LPBLEServiceManager", "LP_GET_AP_LIST_CMD:" + data);
                    selectedAp = parseApList(data);
                    JSONObject subJson = new JSONObject();
                    try {
                        subJson.put("ssid", ssidEncoded ? StringUtils.encode(ssid) : ssid);
                        subJson.put("pass", ssidEncoded ? StringUtils.encode(password) : password);
                        // When no AP matched, selectedAp is null and auth and encry are sent as
                        // empty strings.
                        subJson.put("auth", selectedAp == null ? "" : selectedAp.getAuth());
                        subJson.put("encry", selectedAp == null ? "" : selectedAp.getEncry());
                        subJson.put("identify", "");
                        bleClient.writeCodeCommand(4098, subJson.toString(), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type == 4097) {
                    // 接收设备信息，协议版本大于1.0.2时SSID和密码需要编码
                    AppLogger.log("LPBLEServiceManager", "LP_GET_DEVICEINFO:" + data);
                    // Reset first so that a failed parse below falls back to unencoded
                    // credentials. The AP list request after the try block is sent either way.
                    ssidEncoded = false;
                    try {
                        JSONObject deviceInfo = new JSONObject(data);
                        JSONObject commonInfo = deviceInfo.getJSONObject("commonInfo");
                        String protocolVersion = commonInfo.getString("protocolVersion");
                        AppLogger.log("LPBLEServiceManager", "protocolVersion:" + protocolVersion);
                        // The dots are stripped and the digits read as one number: 1.0.3 gives 103
                        // and turns encoding on, while 1.0.2 gives 102 and leaves it off.
                        ssidEncoded = Integer.parseInt(protocolVersion.replaceAll("\\.", "")) > 102;
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.log("LPBLEServiceManager", "protocolVersion:" + e.getMessage());
                    }
                    // 请求Ap列表
                    bleClient.writeCodeCommand(4103, "", null);
                } else if (type == 0) {
                    // 接收IP和UUID或错误码
                    handleIpReply(data);
                }
            }
        };
        bleClient.addListener(sendListener);
    }

    /**
     * Returns the first AP whose SSID equals the target, compared in the same encoded or plain
     * form the credentials use. Empty data, no match, or a parse error (including a missing
     * aplist, which throws in the loop) gives null.
     */
    private BLEAPInfo parseApList(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            BLEApInfoList apInfoList = JsonParser.fromJson(data, BLEApInfoList.class);
            List<BLEAPInfo> apInfos = apInfoList.getAplist();
            for (BLEAPInfo apInfo : apInfos) {
                String ssidContrast = ssidEncoded ? StringUtils.encode(ssid) : ssid;
                if (TextUtils.equals(ssidContrast, apInfo.getSsid())) {
                    return apInfo;
                }
            }
        } catch (Exception e) {
            AppLogger.log("LPBLEServiceManager", "BLEAPInfo parse error" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析 "IP:...:UUID:..." 格式的结果或错误码
     */
    private void handleIpReply(String data) {
        if (data.contains("IP:") && data.contains(":UUID:")) {
            int start = data.indexOf("IP:");
            int end = data.indexOf(":UUID:");
            String ip = data.substring(start, end).replace("IP:", "");
            String uuid = data.substring(end).replace(":UUID:", "");
            reportSuccess(ip, uuid);
        } else if (data.startsWith("LP0.1:NETRES:ERR:CODE:")) {
            reportFailure(BleProtocol.parseErrorCode(data));
        }
    }

    /**
     * Missing or unparseable JSON leaves code at -1, which is reported as a failure, and only an
     * explicit code of 0 counts as success. The upper-case UUID and IP keys are read after the
     * lower-case ones, so they win when both are present.
     */
    private void handleSetupResult(String data) {
        int code = -1;
        String ip = "";
        String uuid = "";
        try {
            JSONObject setupJson = new JSONObject(data);
            if (setupJson.has("code")) {
                code = setupJson.getInt("code");
            }
            if (setupJson.has("uuid")) {
                uuid = setupJson.getString("uuid");
            }
            if (setupJson.has("UUID")) {
                uuid = setupJson.getString("UUID");
            }
            if (setupJson.has("ip")) {
                ip = setupJson.getString("ip");
            }
            if (setupJson.has("IP")) {
                ip = setupJson.getString("IP");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (code != 0) {
            reportFailure(code);
        } else {
            reportSuccess(ip, uuid);
        }
    }

    /**
     * Records a statistics entry when enabled, then detaches the listener and disconnects before
     * notifying the callback.
     */
    private void reportFailure(int code) {
        if (AppConfig.enableStatistics) {
            BLEConnectModel ble = new BLEConnectModel();
            ble.setModule("connectWiFiFail");
            ble.setLevel("ERROR");
            ble.setPayload(JsonMessages.errorJson(System.currentTimeMillis(), code));
            StatisticManager.getInstance().AddModule(ble);
        }
        bleClient.removeListener(sendListener);
        bleClient.disconnect();
        if (this.resultCallback != null) {
            this.resultCallback.onFailure(code);
        }
    }

    /**
     * Same teardown as reportFailure, but without a statistics entry.
     */
    private void reportSuccess(String ipAddress, String uuid) {
        bleClient.removeListener(sendListener);
        bleClient.disconnect();
        if (this.resultCallback != null) {
            this.resultCallback.onSuccess(ipAddress, uuid);
        }
    }

    public void release() {
        // The device-info request still pending after a connect would write on the released client.
        mainHandler.removeCallbacksAndMessages(null);
        // Disconnects and detaches the listener without calling the result callback.
        if (this.bleClient != null) {
            this.bleClient.disconnect();
            this.bleClient.removeListener(sendListener);
        }
    }

    /**
     * onFailure receives 2 for connection problems, the device's code from the result JSON, -1
     * when that code is missing, or the value parsed from a text error reply.
     */
    public interface ResultCallback {

        /**
         * 蓝牙绑定成功，返回设备ip和uuid
         */
        void onSuccess(String ipAddr, String uuid);

        /**
         * 蓝牙绑定失败，直接返回状态码
         */
        void onFailure(int code);
    }

}
