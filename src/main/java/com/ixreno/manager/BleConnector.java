/*
 * Manages one BLE link to the device described by a DeviceInfo. connect starts the library
 * connection on the main thread. The gatt callback then retries failures, finds the service and
 * characteristic from Uuids, and on a worker thread raises the MTU, turns on notifications and
 * reports success. Incoming notifications are rebuilt into frames by handleData, or passed on as
 * text, and fanned out to PacketListeners; outgoing commands go through a RequestManager built for
 * the found uuids. The discovered uuids, the pending frame and the caller's callback are shared
 * across those threads, and disconnect tears all of it down, including the worker thread.
 */
package com.ixreno.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.ixreno.manager.config.Uuids;
import com.ixreno.manager.model.DeviceInfo;
import com.ixreno.manager.model.FrameBuffer;
import com.ixreno.manager.model.PacketEncoder;
import com.ixreno.manager.time.JsonMessages;
import com.ixreno.manager.util.AppLog;
import com.ixreno.manager.util.ByteUtils;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 蓝牙服务
 * <p>
 * 1.连接Ble2.蓝牙进行读，写操作
 */
public class BleConnector {

    //设备信息
    private DeviceInfo deviceInfo;

    /**
     * 蓝牙操作回调
     */
    private BleConnectCallback callback;

    //操作发给的service uuid
    private String serviceUuid = "";
    //操作发给的Characteristic uuid
    private String characteristicUuid = "";

    /**
     * 设备的连接状态
     */
    private boolean connected = false;
    //MTU
    private int mtu = 20;
    /**
     * Every access synchronizes on the list itself, and delivery runs over a copy taken by
     * copyListeners.
     */
    private ArrayList<PacketListener> listeners = new ArrayList<>();
    /**
     * Posts to the main looper; it is used only to start the connection.
     */
    private Handler mainHandler;
    /**
     * Backed by handlerThread. It runs the delayed retry, MTU, notify and success-report tasks,
     * all of which cancelPending drops.
     */
    private Handler workHandler;
    private HandlerThread handlerThread;
    private BleDevice bleDevice;
    /**
     * Built after each successful discovery for the found uuids. Both write methods do nothing
     * while it is null.
     */
    private RequestManager gattManager;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Rejects a null info, then starts a dedicated HandlerThread whose looper backs workHandler;
     * that thread keeps running until disconnect quits it.
     */
    public BleConnector(DeviceInfo info) {
        if (info == null) throw new IllegalArgumentException("device must not be null");
        this.deviceInfo = info;
        this.mainHandler = new Handler(Looper.getMainLooper());
        handlerThread = new HandlerThread("LPBLEConnector");
        handlerThread.start();
        this.workHandler = new Handler(handlerThread.getLooper());
    }


    /**
     * Does nothing before the first successful connection has created a RequestManager.
     */
    private void releaseGattManager() {
        if (null != gattManager) {
            gattManager.release();
        }
    }

    private void clearCallback() {
        callback = null;
    }

    /**
     * Pending worker tasks are dropped before the thread quits. The callback is cleared before the
     * library disconnect, so any later onDisConnected finds no callback and the caller gets no
     * onDisconnect for it. bleDevice is nulled last, after which isConnected reports false.
     */
    public void disconnect() {
        releaseGattManager();
        cancelPending();
        // The worker thread ends with the connector; a new connection takes a new connector.
        handlerThread.quit();
        clearCallback();

        if (null != bleDevice) {
            disableNotify(bleDevice);
            AppLog.info("LPBLEServiceManager", BleManager.threadTag() + "disConnect");
            com.ixreno.manager.BleManager.getInstance().disconnect(bleDevice);
            bleDevice = null;
        }

    }

    /**
     * Asks the library about the link instead of reading the connected field, and returns false
     * before connect and after disconnect.
     */
    public boolean isConnected() {
        if (null != bleDevice && deviceInfo != null) {
            return com.ixreno.manager.BleManager.getInstance().isConnected(bleDevice);
        }
        return false;
    }

    /**
     * Prefix such as "[name] " for log lines; it is empty only when deviceInfo is null, which the
     * constructor rules out.
     */
    private String getDeviceTag() {
        if (this.deviceInfo == null) return "";
        return "[" + this.deviceInfo.getDevice().getName() + "] ";
    }

    /**
     * 连接设备BLE
     *
     * @param callback
     */
    public void connect(final BleConnectCallback callback) {
        // Only BleManager.init2 sets the context, so calling BleManager.init alone still fails
        // this check.
        if (BleManager.getInstance().getContext() == null) {
            throw new RuntimeException("not call LPBLEManager.getInstance().init()");
        }
        if (getDeviceInfo() == null) {
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "mBluetoothDevice null");
            return;
        }
        //获取到蓝牙信息,将系统的BLE转化为项目里面的BLE
        BleDevice convertBleDevice = com.ixreno.manager.BleManager.getInstance().convertBleDevice(getDeviceInfo().getDevice());
        // Reports error 4103 through onError without storing the callback, so no later events
        // reach it.
        if (convertBleDevice == null) {
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "convertBleDevice is null, return.");
            if (callback != null) {
                callback.onError(4103, "convertBleDevice null, return.");
            }
            return;
        }
        // Both fields are set before the post so that doConnect, which runs later on the main
        // thread, sees them.
        this.bleDevice = convertBleDevice;
        this.callback = callback;
        // The library connect call runs on the main looper, not on the caller's thread.
        postToMain(new Runnable() {
            @Override
            public void run() {
                doConnect();
            }
        });
    }

    /**
     * Returns quietly when disconnect ran between connect and this posted task, because disconnect
     * nulls bleDevice.
     */
    private void doConnect() {
        if (null == bleDevice) {
            return;
        }
        BleManager.getInstance().log("startConnectBLE", "INFO", JsonMessages.timestampJson(System.currentTimeMillis()));
        com.ixreno.manager.BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            // This callback object is reused for every retry, so the count runs across all
            // attempts of one doConnect call.
            AtomicInteger failureCount = new AtomicInteger(0);

            @Override
            public void onStartConnect() {
                AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "onStartConnect");
                connected = false;
                if (callback != null) {
                    callback.onStartConnect();
                }
            }

            @Override
            public void onConnectFail(final BleDevice bleDevice, BleException exception) {
                AppLog.error("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "onConnectFail:" + exception.getDescription());
                connected = false;
                // Failures 1 to 3 each schedule a retry 500 ms later on the worker thread, and the
                // 4th reports onConnectFailure. A device that never answers therefore gets four
                // attempts in all.
                int count = failureCount.addAndGet(1);
                if (count <= 3) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "onConnectFail recononect to remote device");
                            // listener() hands back this same callback object; a plain this here
                            // would be the Runnable.
                            com.ixreno.manager.BleManager.getInstance().connect(bleDevice, listener());
                        }
                    }, 500L);
                } else {
                    AppLog.error("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "BLE connection failed");
                    if (callback != null) {
                        callback.onConnectFailure(new Exception(exception.getDescription()));
                    }
                }
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, final BluetoothGatt gatt, final int status) {
                AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "onConnectSuccess:" + status);
                connected = true;
                // On failure discoverUuids has already reported onError, and no RequestManager,
                // MTU request, notify or success report follows.
                if (!discoverUuids(gatt)) {
                    return;
                }
                // A RequestManager left from an earlier connection is released before it is
                // replaced.
                if (gattManager != null) {
                    gattManager.release();
                }
                gattManager = new RequestManager(bleDevice, serviceUuid, characteristicUuid);

                // The steps are spaced on the worker thread: MTU request at 500 ms, notify at 1000
                // ms, success report at 1500 ms. The spacing is by time only, so nothing waits for
                // the MTU answer before the next step runs.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setMtu(bleDevice);
                    }
                }, 500);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableNotify(bleDevice);
                    }
                }, 1000);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The caller's onConnectSuccess arrives on the worker thread, not on the
                        // main thread.
                        if (callback != null) {
                            callback.onConnectSuccess(gatt, status);
                        }
                    }
                }, 1500);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, final BleDevice bleDevice, final BluetoothGatt gatt, final int status) {
                AppLog.error("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "onDisConnected isActiveDisConnected:" + isActiveDisConnected + "  status:" + status);
                connected = false;
                // The callback is captured before clearCallback so that this disconnect can still
                // be reported to it.
                BleConnectCallback cb = callback;
                releaseGattManager();
                cancelPending();
                clearCallback();
                // Uses the uuids from the last discovery, and does nothing unless that discovery
                // set both of them.
                disableNotify(bleDevice);

                if (cb != null) {
                    cb.onDisconnect(isActiveDisConnected, gatt, status);
                }
            }

            // Lets the retry Runnable above reach this callback instance.
            private BleGattCallback listener() {
                return this;
            }
        });
    }


    /**
     * Clears both uuids first, so a failed discovery leaves them empty; enableNotify,
     * disableNotify and both write methods then refuse to act. Reports 4099 when no listed service
     * exists and 4100 when the service has no listed characteristic. In the 4100 case serviceUuid
     * stays set while characteristicUuid stays empty.
     */
    private boolean discoverUuids(BluetoothGatt gatt) {
        serviceUuid = "";
        characteristicUuid = "";
        BluetoothGattService service = findService(gatt);
        if (service == null) {
            String services = describeServices(gatt);
            AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + services);
            AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "service == null, return;");
            if (callback != null) {
                callback.onError(4099, "service == null");
            }
            BleManager.getInstance().log("noBLEService", "ERROR", JsonMessages.timestampJson(System.currentTimeMillis()));
            return false;
        }
        serviceUuid = service.getUuid().toString();
        BluetoothGattCharacteristic characteristic = findCharacteristic(service);
        if (characteristic == null) {
            String characteristics = describeCharacteristics(service);
            AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + characteristics);
            AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "characteristic == null, return;");
            if (callback != null) {
                callback.onError(4100, "characteristic == null");
            }
            BleManager.getInstance().log("noBLECharacteristics", "ERROR", JsonMessages.timestampJson(System.currentTimeMillis()));
            return false;
        }
        characteristicUuid = characteristic.getUuid().toString();

        return true;
    }

    /**
     * Tries Uuids.serviceUuids in order and returns the first service the gatt has, so list order
     * sets the priority when a device offers several. A malformed entry makes UUID.fromString
     * throw IllegalArgumentException.
     */
    private BluetoothGattService findService(BluetoothGatt gatt) {
        if (gatt == null) {
            return null;
        }

        for (String uuid : Uuids.serviceUuids) {
            BluetoothGattService service = gatt.getService(UUID.fromString(uuid));
            if (service != null) {
                return service;
            }
        }

        return null;
    }

    /**
     * Uses the same first-match rule over Uuids.characteristicUuids, looking only inside the
     * chosen service.
     */
    private BluetoothGattCharacteristic findCharacteristic(BluetoothGattService service) {
        if (service == null) {
            return null;
        }

        for (String uuid : Uuids.characteristicUuids) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(uuid));
            if (characteristic != null) {
                return characteristic;
            }
        }

        return null;
    }

    /**
     * Builds a log line of all service uuids; for example, two services give "[uuidA  uuidB  ]".
     * It is used only for the not-found log.
     */
    private String describeServices(BluetoothGatt gatt) {
        if (gatt == null) return null;


        List<BluetoothGattService> services = gatt.getServices();
        StringBuffer buffer = new StringBuffer("[");
        if (services != null && services.size() > 0) {
            for (BluetoothGattService service : services) {
                buffer.append(service.getUuid() + "  ");
            }
            buffer.append("]");
        } else {
            buffer.append("service is empty");
        }
        return buffer.toString();
    }

    /**
     * Same format as describeServices, applied to the characteristics of one service.
     */
    private String describeCharacteristics(BluetoothGattService service) {
        if (service == null) return null;

        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        StringBuffer buffer = new StringBuffer("[");
        if (characteristics != null && characteristics.size() > 0) {
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                buffer.append(characteristic.getUuid() + "  ");
            }
            buffer.append("]");
        } else {
            buffer.append("characteristic is empty");
        }
        return buffer.toString();
    }


    /**
     * 为设备打开Notify通道
     *
     * @param bleDevice
     */
    private void enableNotify(BleDevice bleDevice) {
        // Needs both uuids from discovery; without them it returns without subscribing.
        if (bleDevice == null) {
            return;
        }
        if (TextUtils.isEmpty(serviceUuid) || TextUtils.isEmpty(characteristicUuid)) {
            return;
        }
        com.ixreno.manager.BleManager.getInstance().notify(
                bleDevice,
                serviceUuid,
                characteristicUuid,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "onNotifyFailure:" + exception.getDescription());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "onCharacteristicChanged:" + ByteUtils.toHex(data));
                        // With a valid deviceInfo the bytes are treated as framed packets.
                        // Otherwise the whole packet is decoded as text in the platform default
                        // charset and delivered with code 0.
                        if (deviceInfo.isValid()) {
                            BleConnector.this.handleData(data);
                        } else {
                            notifyListeners(0, new String(data));
                        }
                    }
                });
    }

    /**
     * Mirrors enableNotify: same guards, then asks the library to stop notifications.
     */
    private void disableNotify(BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        if (TextUtils.isEmpty(serviceUuid) || TextUtils.isEmpty(characteristicUuid)) {
            return;
        }
        com.ixreno.manager.BleManager.getInstance().stopNotify(
                bleDevice,
                serviceUuid,
                characteristicUuid);
    }

    /**
     * 设置MTU
     */
    private void setMtu(BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        // Asks for 512; the value the device accepts comes back in onMtuChanged.
        com.ixreno.manager.BleManager.getInstance().setMtu(bleDevice, 512, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "onSetMTUFailure:" + exception.getDescription());
            }

            @Override
            public void onMtuChanged(int mtu) {
                AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "onMtuChanged:" + mtu);
                // Subtracts the 3-byte ATT header to get the payload per packet: 512 gives 509,
                // and the default 23 gives 20. Results below 20 are raised to 20, and the library
                // then splits writes into chunks of this size.
                int realMtu = mtu - 3;
                BleConnector.this.mtu = realMtu > 20 ? realMtu : 20;
                com.ixreno.manager.BleManager.getInstance().setSplitWriteNum(BleConnector.this.mtu);
            }
        });
    }

    /**
     * The frame being assembled across notifications, or null when none is pending. Only
     * handleData writes it.
     */
    private FrameBuffer response;

    /**
     * A packet whose first two fields read 19536 and 32768 starts a frame. Its 12-byte header
     * gives the sequence at offset 6, the command at 8 and the length at 10, and the bytes from
     * offset 12 on are the first body part. Any other packet is appended to the pending frame.
     */
    private void handleData(byte[] buffer) {
        byte[] flagBuffer = ByteUtils.subBytes(buffer, 0, 2);
        byte[] serialBuffer = ByteUtils.subBytes(buffer, 2, 2);
        int flagShot = ByteUtils.readLittleEndian(flagBuffer);
        int serialShort = ByteUtils.readLittleEndian(serialBuffer);
        if (flagShot == 19536 && serialShort == 32768) {
            if (buffer.length < 12) {
                AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "response command format error! return.");
                return;
            }
            // Bytes 4 to 5 are read, but the value is not kept.
            ByteUtils.readLittleEndian(ByteUtils.subBytes(buffer, 4, 2));
            int sequenceShort = ByteUtils.readLittleEndian(ByteUtils.subBytes(buffer, 6, 2));
            int commandShort = ByteUtils.readLittleEndian(ByteUtils.subBytes(buffer, 8, 2));
            int lengthShort = ByteUtils.readLittleEndian(ByteUtils.subBytes(buffer, 10, 2));
            // For example, a 20-byte header packet leaves an 8-byte first body part.
            byte[] bodyBuffer = ByteUtils.subBytes(buffer, 12, buffer.length - 12);

            // A new header replaces any frame still pending, which drops that frame's partial
            // data.
            response = new FrameBuffer.Builder(commandShort, sequenceShort, lengthShort).build();
            response.append(bodyBuffer);
            // A non-null toText marks the frame as complete here. While it is null, the frame
            // stays pending for the next packet.
            if (response != null && response.toText() != null) {
                notifyListeners(response.getSequence(), response.toText());
                response = null;
                return;
            }
        } else {
            // A continuation packet that arrives with no frame pending is logged and dropped.
            if (response == null) {
                AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "dataReceived mBleResponse is null");
                return;
            } else {
                response.append(buffer);
                if (response != null && response.toText() != null) {
                    notifyListeners(response.getSequence(), response.toText());
                    response = null;
                    return;
                }
            }
        }
    }

    /**
     * %4x pads with spaces to four hex digits and replace turns those spaces into zeros, e.g. 26
     * gives "0x  1a" and then "0x001a". Values above 0xffff print all their digits.
     */
    private String formatCode(int responsedCode) {
        return String.format("0x%4x", responsedCode).replace(" ", "0");
    }

    /**
     * 蓝牙数据回调监听器，每收到一条数据无论成功失败都会调用
     *
     * @param responsedCode
     * @param result
     */
    private void notifyListeners(int responsedCode, String result) {
        AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "onCharacteristicChanged responsedCode:" + formatCode(responsedCode) + "     result:" + result);

        // Listeners run on the thread that delivered the notification, over a copy taken under the
        // lock, so a listener may add or remove listeners without disturbing this loop.
        Object[] listenerArray = copyListeners();
        if (listenerArray != null) {
            for (int i = 0; i < listenerArray.length; i++) {
                ((PacketListener) listenerArray[i]).onPacketReceived(responsedCode, result);
            }
        }
    }


    //-----------------------listener------------------------------

    public void addListener(PacketListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void removeListener(PacketListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Returns null instead of an empty array when nobody is registered, and notifyListeners checks
     * for that.
     */
    private Object[] copyListeners() {
        synchronized (listeners) {
            if (listeners.size() > 0) {
                return listeners.toArray();
            } else {
                return null;
            }
        }
    }

    /**
     * 发送字符串命令
     *
     * @param cmd
     */
    public void writeCommand(String cmd, BleWriteCallback callback) {
        // Needs a device, a live link and both uuids. Otherwise it logs and returns without
        // calling the supplied callback.
        if (null == bleDevice || !isConnected() || TextUtils.isEmpty(serviceUuid) || TextUtils.isEmpty(characteristicUuid)) {
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "writeCommand return");
            return;
        }

        // Takes the string's bytes in the platform default charset and sends them without framing.
        byte[] data = cmd.getBytes();
        AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "  cmd:" + cmd);
        if (gattManager != null) {
            gattManager.write(data, callback);
        }
    }

    /**
     * 按命令码和参数编码后发送命令
     *
     * @param code
     * @param param
     */
    public void writeCodeCommand(int code, String param, BleWriteCallback callback) {
        if (null == bleDevice || !isConnected() || TextUtils.isEmpty(serviceUuid) || TextUtils.isEmpty(characteristicUuid)) {
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "writeCommand return");
            return;
        }

        // PacketEncoder builds the bytes from code and param. A null result means nothing is sent
        // and the callback is not called.
        byte[] data = PacketEncoder.encode(code, param);
        if (data == null) {
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "cmd error: " + code + "  " + param);
            return;
        }

        AppLog.info("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "writeCmd code: " + formatCode(code) + "  command to hex: " + ByteUtils.toHex(data));
        if (gattManager != null) {
            gattManager.write(data, callback);
        }
    }


    //******************************worker**************************************

    private void cancelPending() {
        // Removes every task queued on the worker handler: scheduled retries, MTU requests, notify
        // calls and success reports. The doConnect post on the main looper is not affected.
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Posts at once on the main looper, with no delay.
     */
    private void postToMain(Runnable r) {
        if (r == null) return;
        if (mainHandler == null) {
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "mainHandler is null, return.");
            return;
        }
        mainHandler.post(r);
    }

    /**
     * Queues on the worker thread after delayMillis. Tasks posted after disconnect has quit that
     * thread are not run.
     */
    private void postDelayed(Runnable r, long delayMillis) {
        if (r == null) return;
        if (workHandler == null) {
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + getDeviceTag() + "handler is null, return.");
            return;
        }
        workHandler.postDelayed(r, delayMillis);
    }
}
