/*
 * Stand-in for the UPnP stack's play-queue extension, which is not served: one source the speaker
 * plays from (a service's list, a search, a station), as the app hands it to the speaker's queue.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public class SourceItemBase {

    public String Name = "";
    /** The music service, e.g. "Prime" or "Pandora". */
    public String Source = "";
    public String PressType = "";
    /** Where the speaker fetches the source's tracks. */
    public String SearchUrl = "";
    public String SrcParent = "";
    public String sourceVersion = "";
    /** The signed-in user of the service. */
    public String userID = "";
    public boolean isRadio = false;
    public int CurrentPage = 0;
    public int TotalPages = 0;
    public int isLogin = 0;
}
