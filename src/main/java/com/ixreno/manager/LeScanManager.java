package com.ixreno.manager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.ixreno.manager.config.Config;
import com.ixreno.manager.config.DeviceFilter;
import com.ixreno.manager.model.DeviceInfo;
import com.ixreno.manager.time.JsonMessages;
import com.ixreno.manager.util.AppLog;
import com.ixreno.manager.util.ByteUtils;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LeScanManager {

    private static final LeScanManager INSTANCE = new LeScanManager();

    private boolean scanning;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCallback scanCallback;

    private BleResponseCallback scanListener;
    private Config scanConfig;
    private DeviceFilter deviceFilter;

    private LeScanManager() {
        scanConfig = new Config.Builder().build();
        deviceFilter = new DeviceFilter() {
            @Override
            public boolean test(DeviceInfo deviceInfo) {
                return deviceInfo != null;
            }
        };
    }

    public static LeScanManager getInstance() {
        if (BleManager.getInstance().getContext() == null) {
            throw new RuntimeException("not call LPBLEManager.getInstance().init()");
        }

        return INSTANCE;
    }

    public void startScan(BleResponseCallback listener) {

        if (BleManager.getInstance().getBleState() > 0) {
            return;
        }

        scanListener = listener;

        if (scanning) {
            return;
        }

        AppLog.info("LPBLEServiceManager", BleManager.threadTag() + "start BLE Scan");
        scanning = true;

        BleManager.getInstance().log("startSearch", "INFO",
                JsonMessages.timestampJson(System.currentTimeMillis()));

        if(scanConfig.isFastBleScan()){
            // 使用兼容fastblelib库扫描
            BleScanRuleConfig.Builder scanRuleConfig = new BleScanRuleConfig.Builder();
            scanRuleConfig.setScanTimeOut(Integer.MAX_VALUE);  // 扫描超时设为最大值

            if(!TextUtils.isEmpty(scanConfig.getServiceUuid())){
                scanRuleConfig.setServiceUuids(new UUID[]{UUID.fromString(scanConfig.getServiceUuid())});
            }

            com.clj.fastble.BleManager.getInstance().initScanRule(scanRuleConfig.build());

            com.clj.fastble.BleManager.getInstance().scan(createFastBleCallback());

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            startLollipopScan();

        }else {

            startLegacyScan();

        }
    }

    private void startLollipopScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) BleManager.getInstance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager == null){
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + "bluetoothManager null");
            return;
        }

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if(bluetoothAdapter == null){
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + "bluetoothAdapter null");
            return;
        }

        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if(bluetoothLeScanner == null){
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + "bluetoothLeScanner null");
            return;
        }

        if(scanCallback == null){
            scanCallback = createScanCallback();
        }
        AppLog.info("LPBLEServiceManager", BleManager.threadTag() + "BleScanConfig.SCAN_MODE " +scanConfig.getScanMode());
        bluetoothLeScanner.startScan(buildScanFilters(), buildScanSettings(), scanCallback);

    }

    private ScanCallback createScanCallback(){
        return new ScanCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                AppLog.info("LPBLEServiceManager", BleManager.threadTag() + "onBatchScanResults");
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onScanResult(int callbackType, ScanResult result) {

                handleScanResult("onScanResult", result.getDevice(), result.getRssi(),
                        result.getScanRecord().getBytes());
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                AppLog.error("LPBLEServiceManager", BleManager.threadTag() +"onScanFailed:" +errorCode);
            }
        };
    }

    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        // 如果定义了UUID
        if(!TextUtils.isEmpty(scanConfig.getServiceUuid())){
            ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setServiceUuid(
                    new ParcelUuid(UUID.fromString(scanConfig.getServiceUuid())));
            ScanFilter scanFilter = builder.build();
            scanFilters.add(scanFilter);
        }
        return scanFilters;
    }

    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(scanConfig.getScanMode());
        return builder.build();
    }

    private void startLegacyScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) BleManager.getInstance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager == null){
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + "bluetoothManager null");
            return;
        }

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if(bluetoothAdapter == null){
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + "bluetoothAdapter null");
            return;
        }

        if(leScanCallback == null){
            leScanCallback = createLeScanCallback();
        }

        UUID[] serviceUuids = null;
        if(!TextUtils.isEmpty(scanConfig.getServiceUuid())){
            serviceUuids = new UUID[]
                    {UUID.fromString(scanConfig.getServiceUuid())};
        }

        bluetoothAdapter.startLeScan(serviceUuids, leScanCallback);
    }

    private BluetoothAdapter.LeScanCallback createLeScanCallback(){
        return new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                handleScanResult("onLeScan", device, rssi, scanRecord);
            }
        };
    }

    private BleScanCallback createFastBleCallback(){
        return  new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success) {
                AppLog.info("LPBLEServiceManager", BleManager.threadTag() + "onScanStarted: " + success);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                handleScanResult("onScanning", bleDevice.getDevice(), bleDevice.getRssi(),
                        bleDevice.getScanRecord());
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                scanning = false;
                AppLog.info("LPBLEServiceManager", BleManager.threadTag() + "onScanFinished");
                if(scanListener != null){
                    scanListener.onFinish();
                }
            }
        };
    }

    private void handleScanResult(String label, BluetoothDevice device, int rssi, byte[] scanRecord) {

        AppLog.info("LPBLEServiceManager", device.getName() + "  scanResult:" +
                ByteUtils.toHex(scanRecord));

        byte[] manufacturerData = ByteUtils.parseManufacturerData(scanRecord);

        DeviceInfo deviceInfo = new DeviceInfo.Builder()
                .setDevice(device)
                .setIdentification(device.getAddress())
                .setPayload(manufacturerData)
                .build();

        if(deviceInfo.isValid() && deviceFilter.test(deviceInfo)){
            AppLog.info("LPBLEServiceManager", BleManager.threadTag() + label +
                    "  BLE protocol 2.0 " +device.getName() + deviceInfo.getMac() + "  rssi:" + rssi);
            if(scanListener != null){
                scanListener.onResponse(deviceInfo);
            }
        } else {
            String name = ByteUtils.parseDeviceName(scanRecord);
            if( !TextUtils.isEmpty(device.getName()) &&
                    (name.contains("linkp") || name.contains("e\u0006inkp"))){
                deviceInfo = new DeviceInfo.Builder()
                        .setDevice(device)
                        .setIdentification(device.getAddress())
                        .build();
                AppLog.info("LPBLEServiceManager", BleManager.threadTag() + label +
                        "  BLE protocol 1.0 " +device.getName() + device.getAddress() + "  rssi:" + rssi);
                if(scanListener != null){
                    scanListener.onResponse(deviceInfo);
                }
            } else {
                String deviceCode = ByteUtils.toHex(manufacturerData);
                if(!TextUtils.isEmpty(deviceCode)
                        && deviceCode.toLowerCase().startsWith("0f6da118")){
                    deviceInfo = new DeviceInfo.Builder()
                            .setDevice(device)
                            .setIdentification(deviceCode)
                            .build();
                    AppLog.info("LPBLEServiceManager", BleManager.threadTag() + label +
                            "  BLE protocol 1.0 " +device.getName() + deviceCode + "  rssi:" + rssi);
                    if(scanListener != null){
                        scanListener.onResponse(deviceInfo);
                    }
                }
            }
        }
    }

    public void stopScan() {
        if (!scanning) return;

        AppLog.info("LPBLEServiceManager", BleManager.threadTag() + "stop BLE Scan");

        scanning = false;

        if(scanConfig.isFastBleScan()){
            com.clj.fastble.BleManager.getInstance().cancelScan();
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            stopLollipopScan();
        }else {
            stopLegacyScan();
        }
    }

    private void stopLollipopScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) BleManager.getInstance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager == null){
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + "bluetoothManager null");
            return;
        }

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if(bluetoothAdapter == null){
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + "bluetoothAdapter null");
            return;
        }

        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if(bluetoothLeScanner == null){
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + "bluetoothLeScanner null");
            return;
        }

        if (scanCallback != null) {
            bluetoothLeScanner.stopScan(scanCallback);
            scanCallback = null;
            if(scanListener != null){
                scanListener.onFinish();
            }
        }
    }

    private void stopLegacyScan() {
        BluetoothManager bluetoothManager = (BluetoothManager) BleManager.getInstance().getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if(bluetoothManager == null){
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + "bluetoothManager null");
            return;
        }

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if(bluetoothAdapter == null){
            AppLog.error("LPBLEServiceManager", BleManager.threadTag() + "bluetoothAdapter null");
            return;
        }

        if (leScanCallback != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            leScanCallback = null;
            if(scanListener != null){
                scanListener.onFinish();
            }
        }
    }
}
