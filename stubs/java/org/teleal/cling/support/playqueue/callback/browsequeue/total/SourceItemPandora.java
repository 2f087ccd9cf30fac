/*
 * Stand-in for the UPnP stack's play-queue extension (see SourceItemBase): a Pandora source.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public class SourceItemPandora extends SourceItemBase {

    public String PicUrl = "";
    /** "0" or blank until the speaker has signed in to Pandora. */
    public String MarkSearch = "";
}
