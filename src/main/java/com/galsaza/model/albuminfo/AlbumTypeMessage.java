/*
 * Holds one MessageAlbumType, set at construction and never changed; getAlbumType and getType both
 * return it, and a null type passes through unchecked.
 */
package com.galsaza.model.albuminfo;

/**
 * Tells observers that album information changed.
 */
public class AlbumTypeMessage {

    private final MessageAlbumType type;

    public AlbumTypeMessage(MessageAlbumType type) {
        this.type = type;
    }

    public MessageAlbumType getType() {
        return type;
    }

    public MessageAlbumType getAlbumType() {
        return getType();
    }
}
