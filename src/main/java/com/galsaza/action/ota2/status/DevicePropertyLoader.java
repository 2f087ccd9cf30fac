/*
 * Fetches a device's status over HTTP and reports it to a listener. loadProperty builds the
 * getStatusEx URL from the device's IP and security setting and sends it through DeviceRequester.
 * It decodes the response body as UTF-8 JSON into a DeviceProperty, stores that on the device
 * item, and then calls onLoaded. Any failure along the way reaches onError instead.
 */
package com.galsaza.action.ota2.status;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.http.DeviceRequester;
import com.galsaza.utils.http.HttpResponse;

/**
 * 读取设备信息
 * 调用{@link #loadProperty(DeviceItem, LoadListener)}
 * 方法进行设备信息的读取,查询获取的信息将通过
 * {@link LoadListener#onLoaded(DeviceProperty)}回调
 */
public class DevicePropertyLoader {

    private static DevicePropertyLoader instance;

    public static DevicePropertyLoader getInstance() {
        if (instance == null) {
            synchronized (DevicePropertyLoader.class) {
                if (instance == null)
                    instance = new DevicePropertyLoader();
            }
        }
        return instance;
    }

    private DevicePropertyLoader() {

    }

    /**
     * 构建设备读取指令的参数
     */
    private DeviceInfoParam buildInfoParam(DeviceItem item) {
        // Reads item.devStatus, so both item and its current devStatus must be non-null before
        // loadProperty is called.
        DeviceInfoParam param = new DeviceInfoParam();
        param.IP = item.IP;
        param.security = item.devStatus.security;
        return param;
    }

    /**
     * 读取设备信息
     *
     * @param item     设备
     * @param listener 监听器
     */
    public void loadProperty(DeviceItem item, final LoadListener listener) {
        String url = OtaCommands.getStatusUrl(buildInfoParam(item));
        DeviceRequester.forDevice(item).request(url, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                if (response == null) {
                    // A null response is treated as a failure, so the listener hears onError
                    // rather than nothing.
                    onFailure(new Exception("err"));
                } else {
                    try {
                        DeviceProperty property = DeviceProperty.withJsonConvert(new String(response.body, "UTF-8"));
                        // The new property replaces item.devStatus before the listener runs, so
                        // the listener already sees the updated item.
                        if (item != null)
                            item.devStatus = property;
                        if (listener != null)
                            listener.onLoaded(property);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception from decoding, from parsing, or from listener.onLoaded
                        // itself is routed to onError.
                        onFailure(e);
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                if (listener != null)
                    listener.onError(error);
            }
        });
    }

    public interface LoadListener {
        void onLoaded(DeviceProperty property);

        void onError(Throwable throwable);
    }
}
