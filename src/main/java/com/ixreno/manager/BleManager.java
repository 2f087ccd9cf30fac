/*
 * Process-wide entry point that holds the Application context and an optional logger. It forwards
 * BLE calls to the com.clj.fastble library's manager and reports whether the phone can do BLE.
 * BleConnector uses the context as its check that setup ran and routes every library call through
 * here, so init2 must run before any connect.
 */
package com.ixreno.manager;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;

/**
 * 对外的Api
 */
public class BleManager {

    /**
     * Created eagerly with the class, so getInstance always returns this one object.
     */
    private static final BleManager instance = new BleManager();
    /**
     * 默认的数据包大小
     */
    private int packetSize = 200;

    private Context context;

    /**
     * Optional sink for log(); while it is null, records are dropped.
     */
    private com.ixreno.manager.time.Callback logger;

    /**
     * Thread id prefix for log lines, e.g. "[Thread ID:1] ".
     */
    static String threadTag() {
        return "[Thread ID:" + Thread.currentThread().getId() + "] ";
    }

    public Context getContext() {
        return this.context;
    }

    public static BleManager getInstance() {
        return instance;
    }


    /**
     * Sets the context and initializes the library only on the first call; later calls do nothing,
     * even with another Application. A null application throws before that check.
     */
    public void init2(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("init application null");
        }
        if (this.context == null) {
            this.context = application;
            // Calls init on this same singleton, which passes the Application to the library.
            com.ixreno.manager.BleManager.getInstance().init(application);
        }
    }

    public int getPacketSize() {
        return packetSize;
    }

    // The BLE library's manager calls; the library does the work.

    public void init(Application application) {
        // Initializes the library only. The context stays unset, so BleConnector.connect and
        // getBleState still throw unless init2 has run.
        com.clj.fastble.BleManager.getInstance().init(application);
    }

    public BleDevice convertBleDevice(BluetoothDevice device) {
        return com.clj.fastble.BleManager.getInstance().convertBleDevice(device);
    }

    public void connect(BleDevice device, BleGattCallback callback) {
        com.clj.fastble.BleManager.getInstance().connect(device, callback);
    }

    public boolean isConnected(BleDevice device) {
        return com.clj.fastble.BleManager.getInstance().isConnected(device);
    }

    public void disconnect(BleDevice device) {
        com.clj.fastble.BleManager.getInstance().disconnect(device);
    }

    public void notify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        com.clj.fastble.BleManager.getInstance().notify(device, service, characteristic, callback);
    }

    public void stopNotify(BleDevice device, String service, String characteristic) {
        com.clj.fastble.BleManager.getInstance().stopNotify(device, service, characteristic);
    }

    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        com.clj.fastble.BleManager.getInstance().setMtu(device, mtu, callback);
    }

    public void setSplitWriteNum(int size) {
        com.clj.fastble.BleManager.getInstance().setSplitWriteNum(size);
    }



    /**
     * 判断手机对蓝牙的支持情况
     *
     * @return 0:ok
     * 1:不支持BLE蓝牙
     * 2:不支持蓝牙
     * 3:系统蓝牙没有打开
     * 4:系统版本过低
     */
    int getBleState() {
        // This check comes first, so even on an old system version an uninitialized manager throws
        // instead of returning 4.
        if (getContext() == null) {
            throw new RuntimeException("not call LPBLEManager.getInstance().init()");
        }
        int result;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 4;
        }
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            result = 1;
        } else {
            final BluetoothManager mBluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                result = 2;
            } else {
                BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
                // A missing adapter and a switched-off adapter both give 3.
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    result = 3;
                } else {
                    result = 0;
                }
            }
        }

        return result;
    }

    public void setLogger(com.ixreno.manager.time.Callback l) {
        logger = l;
    }

    /**
     * Forwards tag, level and payload unchanged.
     */
    public void log(String tag, String level, String payload) {
        if (logger != null) {
            logger.onResult(tag, level, payload);
        }
    }

}
