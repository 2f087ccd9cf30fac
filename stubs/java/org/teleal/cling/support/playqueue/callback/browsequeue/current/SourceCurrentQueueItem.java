/*
 * Stand-in for the UPnP stack's play-queue extension (see SourceItemBase): the speaker's current
 * queue, its tracks and the row it plays.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.galsaza.model.AlbumInfo;

import java.util.List;

public class SourceCurrentQueueItem {

    public List<AlbumInfo> tracksList;
    /** The playing row, from 0, as text. */
    public String LastPlayIndex;
}
