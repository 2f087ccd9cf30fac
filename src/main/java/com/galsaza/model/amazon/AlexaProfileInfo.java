package com.galsaza.model.amazon;

import java.io.Serializable;

/**
 * An Alexa account profile carried between screens.
 */
public class AlexaProfileInfo implements Serializable {

    /**
     * Kept fixed so that a serialized profile can still be read after the class changes.
     */
    private static final long serialVersionUID = 1L;
}
