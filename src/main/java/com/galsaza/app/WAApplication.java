package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.galsaza.action.prime.PrimePlayHelper;
import com.galsaza.action.skin.SkinColorSessions;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.skin.SkinLoader;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceConnection;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.PingService;
import com.ixreno.manager.BleManager;
import com.skin.SkinManager;
import com.zentalia.amazonmusic_library.utils.AppSetup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide holder of the app's shared state; set up once when the process starts. It holds
 * the device the screens work on, and shows the app's messages and its loading indicator.
 */
public class WAApplication extends Application {

    /**
     * Set in onCreate; null until the process has created the application.
     */
    public static WAApplication instance = null;
    public static Resources appResources = null;

    public static volatile boolean isSearchingDevices = false;
    public static volatile boolean isRefreshingDevices = false;
    /**
     * Concurrent maps may be read and written from any thread; neither takes null keys or values.
     */
    public static final Map<String, String> reachableDeviceMap = new ConcurrentHashMap<String, String>();
    public static final Map<String, Object> upgradeCache = new ConcurrentHashMap<String, Object>();
    public static boolean upgradeInProgress = false;

    /** The device the screens work on; currentDevice and selectedDevice are set together. */
    public DeviceItem currentDevice = null;
    public DeviceItem selectedDevice = null;
    public boolean exitRequested = false;
    /**
     * Width of the display in pixels, read once in onCreate; nothing here updates it later.
     */
    public int screenWidth = 0;
    /** Re-queries a speaker's status on request. */
    public DeviceManager pollService = null;
    /** Owns the UPnP stack. */
    public DeviceManager upnpConnection = null;
    public SkinManager skinManager = SkinManager.getInstance();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog loadingDialog = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appResources = getResources();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Both fields hold the same DeviceManager instance.
        pollService = DeviceManager.getInstance();
        upnpConnection = DeviceManager.getInstance();
        AppSetup.navigator = new PrimePlayHelper();
        DeviceManager.getInstance().startDiscovery();
        startService(new Intent(this, PingService.class));
        BleManager.getInstance().init2(this);
        // The skin saved on the skin page, if any, takes effect from the start.
        SkinLoader.load(this, SkinColorSessions.getSkinResourcePath(), new SkinLoader.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(String resourcePath, Resources res, String packName) {
                // The loaded resources and package name go to the skin manager before the
                // installer applies the skin.
                skinManager.setResources(res);
                skinManager.setPackName(packName);
                SkinInstaller.getInstance().apply();
            }

            // A failed load changes nothing here.
            @Override
            public void onFailed() {
            }
        });
    }

    /** Called when a screen comes back to the front; discovery keeps running, so nothing is due. */
    public void onActivityResumed() {
    }

    /** The control channel of the current device, or null without one. */
    public DeviceConnection getDlnaService() {
        // Looked up by uuid on every call, so the result follows any change of currentDevice.
        return currentDevice == null ? null : DeviceServiceManager.getInstance().getConnection(currentDevice.uuid);
    }

    /**
     * Same as getDlnaService.
     */
    public DeviceConnection getDlnaConnection() {
        return getDlnaService();
    }

    public boolean isNetworkConnected() {
        // getActiveNetworkInfo gives null when no network is up, which counts as not connected.
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows or hides the loading indicator over the activity; callable from any thread. */
    public void setLoading(final Activity activity, final boolean show, final String msg) {
        // All dialog work runs on the main thread, so loadingDialog is touched only there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any shown dialog is dismissed first, so at most one exists; a hide call consists
                // of this step alone.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // A null or finishing activity gets no dialog.
                if (show && activity != null && !activity.isFinishing()) {
                    loadingDialog = new ProgressDialog(activity);
                    loadingDialog.setMessage(msg);
                    loadingDialog.show();
                }
            }
        });
    }

    public void showProgressDialog(Activity activity, boolean show, String msg) {
        setLoading(activity, show, msg);
    }

    /** Shows the loading indicator and hides it after timeoutMs. */
    public void startLoading(final Activity activity, int timeoutMs, String msg) {
        // The delayed hide is never cancelled, so it also hides a dialog that a later call showed
        // within timeoutMs.
        setLoading(activity, true, msg);
        // Example: timeoutMs 5000 hides the indicator five seconds after this call, unless it was
        // hidden earlier.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLoading(activity, false, null);
            }
        }, timeoutMs);
    }

    /**
     * Passes -1, so the toast keeps its default position.
     */
    public void showToast(Context context, boolean show, String msg) {
        showMessage(context, show, msg, -1);
    }

    public void showMessage(Activity activity, boolean show, String msg) {
        showMessage(activity, show, msg, -1);
    }

    /** Shows msg as a toast, placed by gravity unless it is -1; callable from any thread. */
    public void showMessage(final Context context, final boolean show, final String msg, final int gravity) {
        // When show is false nothing is shown, and no toast is hidden.
        if (!show) {
            return;
        }
        // The toast is made on the main thread, so callers on any thread can use this.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                // -1 keeps the system position; any other value is used as a Gravity value with
                // zero offsets.
                if (gravity != -1) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }
}
