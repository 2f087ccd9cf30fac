/*
 * Stand-in for the UPnP stack's play-queue extension (see SourceItemBase): tests on what the
 * speaker plays.
 */
package org.teleal.cling.support.playqueue.callback.util;

public class PlaySourceUtils {

    /** True for a TuneIn radio source. */
    public static boolean isTuneIn(String trackSource) {
        return trackSource != null && trackSource.toLowerCase().contains("tunein");
    }

    /** True for a medium that plays from the speaker's song list (SONGLIST-LOCAL, SONGLIST-NETWORK, ...), in any letter case. */
    public static boolean isSongListMedium(String playMedium) {
        return playMedium != null && playMedium.toUpperCase().startsWith("SONGLIST-");
    }
}
