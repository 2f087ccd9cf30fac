package com.galsaza.model.rightfrag_obervable;

import java.util.Observable;

/**
 * Tells the observers of the speaker list that it changed and is to be shown again.
 */
public class RightFragmentObservable extends Observable {

    private static final RightFragmentObservable INSTANCE = new RightFragmentObservable();

    public static RightFragmentObservable getInstance() {
        return INSTANCE;
    }

    public void notifyRefresh() {
        // setChanged comes first, or else notifyObservers skips the observers; the observers run
        // on this thread.
        setChanged();
        notifyObservers();
    }
}
