package com.galsaza.model;

/**
 * Tells observers that a speaker's play queue changed, and how.
 */
public class PlayQueueMessage {

    /** What changed in the queue. */
    public enum PlayQueueMessageType {
        /**
         * CurrentIndex: the playing position moved. CurretPlayListName: the queue's name changed.
         */
        CurrentIndex,
        CurretPlayListName
    }

    private final String uuid;
    private final PlayQueueMessageType messageType;

    public PlayQueueMessage(String uuid, PlayQueueMessageType messageType) {
        // A null uuid is kept as empty, so getUuid never returns null.
        this.uuid = uuid == null ? "" : uuid;
        this.messageType = messageType;
    }

    public String getUuid() {
        return uuid;
    }

    public PlayQueueMessageType getMessageType() {
        return messageType;
    }
}
