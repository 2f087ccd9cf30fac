package com.zentalia.amazonmusic_library.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows the library's pages in a container view of the host activity.
 */
public class FragmentUtils {

    /**
     * Shows the fragment in place of the container's. With addToBackStack those are only hidden,
     * so back shows them again as they were (list, page and scroll kept); without, they go.
     */
    public static void replaceFragment(FragmentActivity activity, int containerViewId, Fragment fragment, boolean addToBackStack) {
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (!addToBackStack) {
            // Replace removes every fragment in the container, and with no back stack entry, back
            // cannot bring them back.
            commit(manager.beginTransaction().replace(containerViewId, fragment), false);
            return;
        }
        try {
            // A page popped just before goes first, so that the pages hidden are the ones shown.
            manager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Not while the manager runs its own (a page that shows another as it starts).
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment shown : manager.getFragments()) {
            // Hides only the fragments of this container that still show; hidden ones are left for
            // the back stack to show again.
            if (shown.getId() == containerViewId && !shown.isHidden()) {
                transaction.hide(shown);
            }
        }
        commit(transaction.add(containerViewId, fragment), true);
    }

    /** Shows the fragment over the container's. */
    public static void addFragment(FragmentActivity activity, int containerViewId, Fragment fragment, boolean addToBackStack) {
        if (activity != null) {
            // Adds over the current fragments without hiding them, so both stay laid out.
            commit(activity.getSupportFragmentManager().beginTransaction().add(containerViewId, fragment), addToBackStack);
        }
    }

    private static void commit(FragmentTransaction transaction, boolean addToBackStack) {
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allows state loss, so a change made after the activity saved its state does not throw
        // but is lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
