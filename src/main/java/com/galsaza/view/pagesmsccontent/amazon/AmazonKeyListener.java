package com.galsaza.view.pagesmsccontent.amazon;

import android.view.KeyEvent;

/**
 * A page that handles the keys itself.
 */
public interface AmazonKeyListener {

    /**
     * Each key comes with its code and its whole event.
     */
    void handleKeyEvent(int keyCode, KeyEvent event);
}
