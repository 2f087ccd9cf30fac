package com.zentalia.amazonmusic_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.custom.LoadingDialog;
import com.zentalia.amazonmusic_library.view.account.AmazonLoginFragment;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The library's stored account (tokens, user, e-mail, explicit-songs setting), its loading dialog
 * and its helpers.
 */
public class AmazonUtils {

    /**
     * Runs the timed hide on the main thread.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * At most one dialog exists; toggleLoading dismisses the old one before it shows another.
     */
    private static LoadingDialog loading;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("amazon_music", Context.MODE_PRIVATE);
    }

    /** Stores the tokens; null forgets them. */
    public static void saveToken(Context context, AMTokenBean token) {
        // Putting null removes the key, so getToken returns null afterwards.
        prefs(context).edit().putString("token", token == null ? null : new Gson().toJson(token)).apply();
    }

    /** The stored tokens, or null. */
    public static AMTokenBean getToken(Context context) {
        String token = prefs(context).getString("token", null);
        return token == null ? null : new Gson().fromJson(token, AMTokenBean.class);
    }

    /** 0 lets explicit songs play; any other value blocks them. */
    public static int getExplicit(Context context) {
        // 0 when never saved, so explicit songs play until they are blocked.
        return prefs(context).getInt("explicit", 0);
    }

    public static void saveExplicit(Context context, int explicit) {
        prefs(context).edit().putInt("explicit", explicit).apply();
    }

    public static String getLoginName(Context context) {
        // Empty, not null, when never saved.
        return prefs(context).getString("name", "");
    }

    public static void saveLoginName(Context context, String name) {
        prefs(context).edit().putString("name", name).apply();
    }

    public static String getLoginEmail(Context context) {
        return prefs(context).getString("email", "");
    }

    public static void saveLoginEmail(Context context, String email) {
        prefs(context).edit().putString("email", email).apply();
    }

    /** Forgets the music API's kept replies. */
    public static void clearAppCache() {
        // Clears only the kept replies; the stored tokens and settings stay.
        CacheDao.items.clear();
    }

    /**
     * AES (CBC, zero IV) of the text padded with zeros to whole blocks, in Base64 on one line, as
     * the speaker reads it; key is 16 characters.
     */
    public static String encryptAes(String plain, String key) {
        byte[] text = plain.getBytes(StandardCharsets.UTF_8);
        // Always adds at least one byte: 5 bytes become 16, and 16 bytes become 32 with a full
        // block of zeros.
        byte[] padded = new byte[text.length + 16 - text.length % 16];
        System.arraycopy(text, 0, padded, 0, text.length);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long, or init throws; that exception is
            // rethrown unchecked.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
            return Base64.encodeToString(cipher.doFinal(padded), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves the library's pages for the sign-in page, in the container the pages were shown in. */
    public static void showLoginFragment(FragmentActivity activity) {
        // Clears the whole back stack first, so back from the sign-in page does not return to
        // library pages.
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        AmazonLoginFragment login = new AmazonLoginFragment();
        login.setAccountId(Constants.accountId);
        login.setContainerId(Constants.containerId);
        // Not put on the back stack, so it replaces whatever the container shows.
        FragmentUtils.replaceFragment(activity, Constants.containerId, login, false);
    }

    /** Shows the loading dialog with the message (none when null) and hides it after ms. */
    public static void showTimedLoading(final Activity activity, long ms, String msg) {
        toggleLoading(activity, true, msg);
        // The timed hide closes only this dialog. If another call has shown a newer one since,
        // that one stays open.
        final LoadingDialog shown = loading;
        main.postDelayed(() -> {
            if (loading == shown) {
                toggleLoading(activity, false, null);
            }
        }, ms);
    }

    /** Shows or hides the loading dialog over the activity. */
    public static void toggleLoading(Activity activity, boolean show, String msg) {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
        // Never shows over a finishing activity; any old dialog is dismissed either way.
        if (show && activity != null && !activity.isFinishing()) {
            loading = new LoadingDialog(activity).setMessage(msg);
            loading.show();
        }
    }

    /** The upsell page's headline font; the library ships no font file, so the platform's bold sans-serif. */
    public static Typeface loadFont(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    /** The text before the first '#'; "" for null. */
    public static String stripHashSuffix(String text) {
        // The limit -1 keeps empty parts. Without it, "#" or "##" would split into an empty array
        // and [0] would throw; with it "#" gives "" and "a#b" gives "a".
        return text == null ? "" : text.split("#", -1)[0];
    }
}
