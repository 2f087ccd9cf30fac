package com.galsaza.view.pagesdevcenter.equalizersettings.event;

/**
 * One value a speaker reported, posted on EventBus: its key ("MCU+PAS+EQ:bass:" or
 * "MCU+PAS+EQ:treble:") and the EQ bar position 0..10 for the speaker's -5..5.
 */
public class EqStatusEvent {

    private final String uuid;
    private final String key;
    private final int value;

    public EqStatusEvent(String uuid, String key, int speakerValue) {
        this.uuid = uuid;
        this.key = key;
        // Turns the speaker's -5..5 into bar positions, the reverse of EqCommands: -5 gives 0, 0
        // gives 5, 5 gives 10.
        this.value = speakerValue + 5;
    }

    public String getUuid() {
        return uuid;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
