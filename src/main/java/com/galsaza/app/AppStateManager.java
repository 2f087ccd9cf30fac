package com.galsaza.app;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the app's live activities, and the way out of pages that have no back step of
 * their own.
 */
public class AppStateManager {

    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final AppStateManager INSTANCE = new AppStateManager();

    private final List<Activity> activities = new ArrayList<>();

    public static AppStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        // The contains check keeps each activity in the list at most once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Safe to call twice, or for an activity that never registered. */
    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** Closes the firmware-upgrade page: the fragment is the whole content of its host. */
    public void clearFragment(FragmentActivity host) {
        // A null or finishing host is left alone, so a second call does nothing.
        if (host == null || host.isFinishing()) {
            return;
        }
        // Dropped from the registry before finish, so the registry never lists a host that is
        // closing.
        unregister(host);
        host.finish();
    }
}
