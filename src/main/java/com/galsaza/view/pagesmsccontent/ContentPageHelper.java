package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.sackit.R;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.utils.FragmentUtils;
import com.zentalia.amazonmusic_library.view.fragments.PrimeIndexFragment;

import java.lang.ref.WeakReference;

/**
 * Opens Amazon Music in the launcher's content frame, and shows the launcher's loading indicator
 * for its pages.
 */
public class ContentPageHelper {

    /** The launcher that shows Amazon Music. */
    private static WeakReference<FragmentActivity> page = new WeakReference<>(null);

    /**
     * The catalogue home when a token is stored, else the sign-in page, for the current speaker
     * (whose uuid is the account id); nothing without a speaker.
     */
    public static void showPrime(FragmentActivity activity) {
        // Kept even when there is no speaker, so setLoading still reaches this launcher; weak, so
        // a destroyed launcher is not held.
        page = new WeakReference<>(activity);
        DeviceItem device = WAApplication.instance.currentDevice;
        // devStatus is needed too, for the uuid used as the account id.
        if (device == null || device.devStatus == null) {
            return;
        }
        PrimeIndexFragment home = new PrimeIndexFragment();
        home.setPosition(R.id.vcontent);
        home.setAccountId(device.devStatus.uuid);
        // Without a stored token the sign-in page is shown.
        if (AmazonUtils.getToken(activity) == null) {
            AmazonUtils.showLoginFragment(activity);
        } else {
            FragmentUtils.replaceFragment(activity, R.id.vcontent, home, true);
        }
    }

    public static void toggleLoading(FragmentActivity activity, boolean show) {
        page = new WeakReference<>(activity);
        setLoading(show);
    }

    public static void setLoading(boolean show) {
        // A cleared reference, or any other activity, does nothing.
        if (page.get() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) page.get()).showLoading(show);
        }
    }
}
