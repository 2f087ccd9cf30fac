package com.galsaza.model.easylink;

/**
 * The set-up mode chosen for the speaker being added.
 */
public class SpeakerSelectModeItem {
}
