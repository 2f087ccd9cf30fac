// Stand-in for the BLE library com.clj.fastble (not served): its manager. Its GATT peers are
// stand-in speakers in setup mode (standin.SpeakerBle), reached in-process by address. Callbacks
// arrive on the main thread, as the library delivers them.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteFinishCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.SpeakerBle;

/**
 * Connects to BLE devices, switches their notifications on, sets the MTU, writes in pieces and
 * scans.
 */
public class BleManager {

    private static final BleManager INSTANCE = new BleManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Connected devices by address, with their notification callback once switched on. */
    private final Map<String, BleNotifyCallback[]> links = new ConcurrentHashMap<String, BleNotifyCallback[]>();
    private volatile int splitWriteNum = 20;
    private Application context;
    private BleScanRuleConfig rule = new BleScanRuleConfig.Builder().build();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    public BleDevice convertBleDevice(BluetoothDevice device) {
        return device == null ? null : new BleDevice(device, 0, null);
    }

    public void connect(final BleDevice device, final BleGattCallback callback) {
        callback.onStartConnect();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (SpeakerBle.at(device.getMac()) == null) {
                    callback.onConnectFail(device, new OtherException("no device in range"));
                    return;
                }
                links.put(device.getMac(), new BleNotifyCallback[1]);
                callback.onConnectSuccess(device, gatt(device.getDevice()), 0);
            }
        });
    }

    /**
     * The host here is Robolectric: a GATT handle is its BluetoothGatt, whose shadow (reached by
     * reflection, since stubs build without Robolectric) is given the peer's service to discover.
     */
    private static BluetoothGatt gatt(BluetoothDevice device) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SpeakerBle.SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SpeakerBle.CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        try {
            Class<?> shadowClass = Class.forName("org.robolectric.shadows.ShadowBluetoothGatt");
            BluetoothGatt gatt = (BluetoothGatt) shadowClass.getMethod("newInstance", BluetoothDevice.class).invoke(null, device);
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, gatt);
            shadowClass.getMethod("addDiscoverableService", BluetoothGattService.class).invoke(shadow, service);
            gatt.discoverServices();
            return gatt;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no BLE host", e);
        }
    }

    public boolean isConnected(BleDevice device) {
        return links.containsKey(device.getMac());
    }

    public void disconnect(BleDevice device) {
        links.remove(device.getMac());
    }

    public void notify(BleDevice device, String service, String characteristic, final BleNotifyCallback callback) {
        BleNotifyCallback[] link = links.get(device.getMac());
        if (link != null) {
            link[0] = callback;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected(device)) {
                    callback.onNotifySuccess();
                } else {
                    callback.onNotifyFailure(new OtherException("not connected"));
                }
            }
        });
    }

    public void stopNotify(BleDevice device, String service, String characteristic) {
        BleNotifyCallback[] link = links.get(device.getMac());
        if (link != null) {
            link[0] = null;
        }
    }

    public void setMtu(BleDevice device, final int mtu, final BleMtuChangedCallback callback) {
        final SpeakerBle peer = SpeakerBle.at(device.getMac());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (peer == null) {
                    callback.onSetMTUFailure(new OtherException("no device in range"));
                } else {
                    callback.onMtuChanged(peer.requestMtu(mtu));
                }
            }
        });
    }

    /** The size of the pieces a split write sends. */
    public void setSplitWriteNum(int size) {
        splitWriteNum = size;
    }

    /**
     * Writes data to the device, in pieces of the split size when split is set; reports each piece
     * and then the end, and passes on the notifications the device answers with.
     */
    public void write(final BleDevice device, String service, String characteristic, byte[] data, boolean split,
            boolean sendNextWhenLastSuccess, long maxPackageSize, final BleWriteFinishCallback callback) {
        // This stub ignores sendNextWhenLastSuccess and maxPackageSize and sends every piece at
        // once, whereas FastBle, when sendNextWhenLastSuccess is set, sends each piece only after
        // the last one's write succeeded.
        final SpeakerBle peer = SpeakerBle.at(device.getMac());
        final BleNotifyCallback[] link = links.get(device.getMac());
        if (peer == null || link == null) {
            post(callback, new OtherException("not connected"));
            return;
        }
        int size = split ? splitWriteNum : data.length;
        final int total = (data.length + size - 1) / size;
        for (int n = 0; n < total; n++) {
            final byte[] piece = Arrays.copyOfRange(data, n * size, Math.min(data.length, (n + 1) * size));
            final List<byte[]> answers = peer.write(piece);
            final int current = n + 1;
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onWriteSuccess(current, total, piece);
                    for (byte[] answer : answers) {
                        if (link[0] != null) {
                            link[0].onCharacteristicChanged(answer);
                        }
                    }
                }
            });
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onWriteFinished(0);
            }
        });
    }

    private void post(final BleWriteFinishCallback callback, final OtherException e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onWriteFailure(e);
            }
        });
    }

    public void initScanRule(BleScanRuleConfig rule) {
        this.rule = rule;
    }

    /** Scans: reports each device in range that offers a service of the rule, then the end. */
    public void scan(BleScanCallback callback) {
        // In this stub the whole scan runs inside the call, so onScanFinished comes before it
        // returns; FastBle scans asynchronously until its scan timeout.
        callback.onScanStarted(true);
        List<BleDevice> found = new ArrayList<BleDevice>();
        for (SpeakerBle peer : SpeakerBle.inRange()) {
            if (rule.serviceUuids == null || Arrays.asList(rule.serviceUuids).contains(UUID.fromString(SpeakerBle.SERVICE))) {
                BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BleDevice device = new BleDevice(manager.getAdapter().getRemoteDevice(peer.address), -50, peer.advert());
                callback.onScanning(device);
                found.add(device);
            }
        }
        callback.onScanFinished(found);
    }

    /** Ends a scan; a scan here reports at once, so none is running. */
    public void cancelScan() {
    }
}
