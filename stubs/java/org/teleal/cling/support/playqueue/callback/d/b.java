/*
 * Stand-in for the UPnP stack's play-queue extension (see SourceItemBase): tests on what the
 * speaker plays. Members keep the names the app's code calls.
 */
package org.teleal.cling.support.playqueue.callback.d;

public class b {

    /** True for a TuneIn radio source. */
    public static boolean c(String trackSource) {
        return trackSource != null && trackSource.toLowerCase().contains("tunein");
    }

    /** True for a medium that plays from the speaker's song list (SONGLIST-LOCAL, SONGLIST-NETWORK, ...), in any letter case. */
    public static boolean l(String PlayMedium) {
        return PlayMedium != null && PlayMedium.toUpperCase().startsWith("SONGLIST-");
    }
}
