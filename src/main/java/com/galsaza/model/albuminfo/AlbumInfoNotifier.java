package com.galsaza.model.albuminfo;

import java.util.Observable;

/**
 * The one channel that tells observers about album, play-queue, menu and skin changes.
 */
public class AlbumInfoNotifier extends Observable {

    private static final AlbumInfoNotifier INSTANCE = new AlbumInfoNotifier();

    public static AlbumInfoNotifier getInstance() {
        return INSTANCE;
    }

    /** Sends a message to every observer. */
    public void publish(Object message) {
        // notifyObservers does nothing unless setChanged was called, so every publish needs both
        // calls.
        setChanged();
        // Observers run on the publishing thread, before this call returns.
        notifyObservers(message);
    }
}
