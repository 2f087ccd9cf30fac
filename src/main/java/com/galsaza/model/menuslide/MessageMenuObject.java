package com.galsaza.model.menuslide;

/**
 * A menu event and its payload; a TYPE_PLAYQUEUE_CHANGED event carries a PlayQueueMessage.
 */
public class MessageMenuObject {

    private final MessageMenuType type;
    private final Object message;

    public MessageMenuObject(MessageMenuType type, Object message) {
        this.type = type;
        this.message = message;
    }

    public MessageMenuType getType() {
        return type;
    }

    /**
     * The caller casts the payload according to its type; nothing here checks that the two match.
     */
    public Object getMessage() {
        return message;
    }
}
