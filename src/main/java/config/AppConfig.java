package config;

import android.os.Environment;

/**
 * Build-time feature switches of this product. A switch is on where the code it enables is part
 * of the app; the Add-speaker flow starts at the BLE WPS step.
 */
public class AppConfig {

    // Add-speaker entry: BLE WPS (classic screen) only.
    public static boolean bleEnabled = true;
    /**
     * These switches are static and not final, so code can change them at run time, and every
     * reader then sees the new value.
     */
    public static boolean bleWpsV2Enabled = false;
    public static boolean baiduLoginEnabled = false;
    public static boolean directEnabled = false;
    public static boolean directDeviceListEnabled = false;
    public static boolean newDirectSelectUi = false;
    public static boolean wpsEnabled = false;
    public static boolean speakerCompatible = false;
    public static boolean is2p4g = false;
    public static boolean newUiEnabled = false;
    public static boolean needsSdkCheck = false;
    public static boolean showSetupNextPage = false;

    // BLE set-up records for the statistics library.
    public static boolean bleLogEnabled = true;
    /**
     * Together with bleLogEnabled, this keeps the set-up records for the statistics library.
     */
    public static boolean enableStatistics = true;

    // Alexa pages are shells here: off.
    public static boolean supportAlexa = false;
    /**
     * Stays off together with supportAlexa.
     */
    public static boolean supportAlexaSplash = false;

    // Speaker info page.
    public static boolean supportsSilenceUpgrade = true;
    public static boolean supportsSilenceTime = true;
    public static boolean supportsSsidEdit = true;
    public static boolean languageListMode = true;
    public static boolean hideLanguageItem = false;
    public static boolean hideWifiItems = false;
    public static boolean useNewHeaderLayout = true;

    public static boolean enableNotification = true;
    public static boolean hideMoreButton = false;
    public static boolean useColorBackground = true;
    public static boolean useCustomFont = false;

    /** The app's folder on shared storage, created on the first run. */
    public static String firstRunDir = Environment.getExternalStorageDirectory().getPath() + "/SackIt/";
}
