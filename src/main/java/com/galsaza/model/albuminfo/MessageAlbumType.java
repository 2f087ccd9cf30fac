package com.galsaza.model.albuminfo;

/**
 * Kinds of album messages.
 */
public enum MessageAlbumType {
    /**
     * Sent after a speaker's now-playing track has been reloaded.
     */
    TYPE_UPDATE_ALBUMINFO
}
