/*
 * Loads resources from an APK file that is not installed. PackageManager reads the archive's
 * package info, its ApplicationInfo is pointed at the file, and getResourcesForApplication then
 * opens the resources. Everything runs on the caller's thread, with onStart first and then exactly
 * one of onLoaded or onFailed.
 */
package com.galsaza.action.skin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;

/**
 * Loads the resources and package name of a skin APK file.
 */
public class SkinLoader {

    /** Reports the load; every method is called on the caller's thread before load returns. */
    public interface Callback {
        void onStart();

        void onLoaded(String resourcePath, Resources res, String packName);

        void onFailed();
    }

    public static void load(Context context, String apkPath, Callback callback) {
        callback.onStart();
        // A null path, a missing path or a directory fails at once, before PackageManager is
        // touched.
        if (apkPath == null || !new File(apkPath).isFile()) {
            callback.onFailed();
            return;
        }
        Resources res = null;
        String packName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info != null && info.applicationInfo != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // Both source directories are set to the file so that getResourcesForApplication
                // reads the resources from this APK.
                appInfo.sourceDir = apkPath;
                appInfo.publicSourceDir = apkPath;
                res = pm.getResourcesForApplication(appInfo);
                packName = info.packageName;
            }
        } catch (Exception e) {
            // Any exception while reading the archive counts as a failure.
            res = null;
        }
        // This also catches an archive that PackageManager could not parse, where info is null and
        // both values stay null.
        if (res == null || packName == null) {
            callback.onFailed();
        } else {
            callback.onLoaded(apkPath, res, packName);
        }
    }
}
