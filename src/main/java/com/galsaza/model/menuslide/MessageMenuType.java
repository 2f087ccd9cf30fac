package com.galsaza.model.menuslide;

/**
 * Kinds of menu messages.
 */
public enum MessageMenuType {
    TYPE_PLAYQUEUE_CHANGED,
    TYPE_FRAGMENT_HIDE
}
