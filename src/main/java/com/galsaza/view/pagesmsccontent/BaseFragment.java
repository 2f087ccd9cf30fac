package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base of the content pages. busy holds while a page builds its views, so work started on other
 * threads can wait before it touches the screen.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Static, so it is shared by every page: one page's onStart clears it while another may still
     * be building.
     */
    public static volatile boolean busy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busy = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        busy = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here too, so a page destroyed before onStart does not leave waiters held.
        busy = false;
    }
}
