package com.zentalia.amazonmusic_library.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.callback.PresenterCallback;
import com.zentalia.amazonmusic_library.view.adapter.NodeAdapter;

/**
 * What the library asks of the app: the speaker, the app's dialogs and its loading indicator.
 */
public interface Navigator {

    /** Plays the node on the speaker: sourcepage 0 plays in order, 1 shuffles. */
    void playNode(FragmentActivity activity, NodeInfo nodeInfo, boolean isCurrentNode, int sourcepage, int currentpage, String total, int posInScreen, String nodeName);

    /** Hands the signed-in account string to the speaker, then opens the catalogue home in the container. */
    void onLoginSuccess(FragmentActivity activity, int containerId, String account, String accountId);

    /** Asks whether to sign out, and signs out. */
    void logout(FragmentActivity activity, int containerId);

    /**
     * Sets the loading state without an activity; showLoading and dismissLoading are the
     * per-activity pair.
     */
    void setLoading(boolean isLoading);

    /** Tells the speaker whether explicit songs are blocked (1) or not (0). */
    void setExplicitMode(Context context, int explicit);

    /** Tells that a tapped explicit row is blocked. */
    void onExplicitClick(FragmentActivity activity, NodeAdapter adapter);

    /** Leaves Amazon Music. */
    void goBack(FragmentActivity activity);

    /** Asks to block (mode 1) or unblock (mode 0) explicit songs; callback.onStarted when done, onFinished when declined. */
    void showConfirmDialog(FragmentActivity activity, String title, String message, String negative, String positive, int mode, PresenterCallback callback);

    /** Shows a message, or the upsell page for an upsell reply. */
    void showMessage(FragmentActivity activity, String message);

    /**
     * Shows the loading indicator over this activity.
     */
    void showLoading(FragmentActivity activity);

    /**
     * Hides the indicator that showLoading put over this activity.
     */
    void dismissLoading(FragmentActivity activity);

    /** Shows an error report (JSON) of the music service. */
    void showErrorMessage(FragmentActivity activity, String report);
}
