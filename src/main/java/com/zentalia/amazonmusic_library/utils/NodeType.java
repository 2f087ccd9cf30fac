package com.zentalia.amazonmusic_library.utils;

/**
 * Kinds of catalogue rows and pages; each kind has its own list, tap and play rules.
 */
public enum NodeType {
    /**
     * Renaming a constant changes what name() and valueOf() give for it.
     */
    SongSet, SongStation, SongList, ListNode, Songs, library_tracks_search, catalog_tracks_search,
    stations_seemore, stations_search, tracks_see_more, see_more, LastNode
}
