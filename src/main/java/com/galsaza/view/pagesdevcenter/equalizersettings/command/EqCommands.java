package com.galsaza.view.pagesdevcenter.equalizersettings.command;

/**
 * The speaker's pass-through strings for the EQ page, whose bars run 0..10 for the speaker's
 * bass and treble of -5..5.
 */
public class EqCommands {

    public static String bassCommand(int position) {
        // Bar position 0 sends "MCU+PAS+B-5&", 5 sends "MCU+PAS+B00&" and 10 sends "MCU+PAS+B05&".
        return String.format("MCU+PAS+B%02d&", position - 5);
    }

    public static String trebleCommand(int position) {
        // Same shift as bass: position 3 sends "MCU+PAS+T-2&".
        return String.format("MCU+PAS+T%02d&", position - 5);
    }

    /** Asks the speaker to report its values. */
    public static String queryCommand() {
        return "MCU+PAS+GET&";
    }
}
