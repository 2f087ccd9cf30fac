/*
 * Loads the OTA timing configuration once from the ota_configuration.json asset and keeps it as a
 * process-wide singleton. createConfiguration uses the application context to read the asset text
 * through getConfigJson, passes that text to JsonParser to build an instance of this class, and
 * caches the result in a static field. Later calls return the same object without rereading the
 * asset. The long fields hold per-stage times for firmware and MCU updates.
 */
package com.galsaza.action.ota2.model;

import android.content.Context;

import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.util.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * 配置文件对应的configuration对象
 */

public class LPOTAConfiguration implements Serializable {
    public static final String CONFIGURATION_FILE_NAME = "ota_configuration.json";
    /**
     * Volatile so that a thread passing the unlocked null check in createConfiguration sees a
     * fully published instance.
     */
    private static volatile LPOTAConfiguration sConfiguration;
    public String firmwareType = "";
    public String mcuType = "";
    //ota 升级的各个项时间
    public long firmWareDownloadTime = 0L;
    public long firmWareWriteTime = 0L;
    public long firmWareRebootTime = 0L;
    public long mcuDownloadTime = 0L;
    public long mcuWriteTime = 0L;
    public long mcuRebootTime = 0L;

    /**
     * 获取配置文档内容
     *
     * @param context  上下文
     * @param fileName configuration json 文件名
     * @return 返回文件对应内容的string
     */
    public static String getConfigJson(Context context, String fileName) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            BufferedInputStream bis = new BufferedInputStream(is);
            // Copies the asset in 1024-byte chunks; read returns -1 at end of stream, and only the
            // len bytes actually read are written.
            byte[] temp = new byte[1024];
            int len;
            while ((len = bis.read(temp)) != -1) {
                bos.write(temp, 0, len);
            }

        } catch (IOException e) {
            // On a read failure the method still returns normally, with whatever bytes were read
            // so far, or an empty string if open itself failed.
            e.printStackTrace();
        } finally {
            try {
                bos.close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Decodes the collected bytes with the platform default charset.
        return bos.toString();
    }

    public static LPOTAConfiguration createConfiguration() {
        if (sConfiguration == null) {
            synchronized (LPOTAConfiguration.class) {
                // The second check inside the lock stops two threads that both saw null from
                // parsing the asset twice.
                if (sConfiguration == null) {
                    sConfiguration = JsonParser.fromJson(
                            getConfigJson(WAApplication.instance, CONFIGURATION_FILE_NAME)
                            , LPOTAConfiguration.class);
                }
            }
        }
        return sConfiguration;
    }

    @Override
    public String toString() {
        return "LPOTAConfiguration{" +
                "firmWareDownloadTime=" + firmWareDownloadTime +
                ", firmWareWriteTime=" + firmWareWriteTime +
                ", firmWareRebootTime=" + firmWareRebootTime +
                ", mcuDownloadTime=" + mcuDownloadTime +
                ", mcuWriteTime=" + mcuWriteTime +
                ", mcuRebootTime=" + mcuRebootTime +
                '}';
    }
}
