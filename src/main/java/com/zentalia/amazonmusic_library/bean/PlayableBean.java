package com.zentalia.amazonmusic_library.bean;

/**
 * What playing an item plays: its own path, whether it is explicit ("true"/"false") and a "#key"
 * reference to its track definition.
 */
public class PlayableBean {

    private String self;
    private String isExplicit;
    /**
     * Typed Object because Gson keeps whatever the reply holds; per the class note it is a "#key"
     * string.
     */
    private Object trackDefinition;

    public String getSelf() {
        return self;
    }

    public String getIsExplicit() {
        return isExplicit;
    }

    public Object getTrackDefinition() {
        return trackDefinition;
    }
}
