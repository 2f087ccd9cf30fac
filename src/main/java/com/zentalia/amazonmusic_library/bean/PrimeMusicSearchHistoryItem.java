package com.zentalia.amazonmusic_library.bean;

/**
 * One saved search: its words, when it ran (ms) and the kind of search it belongs to.
 */
public class PrimeMusicSearchHistoryItem {

    /**
     * Milliseconds, unlike the seconds in PrimeMusicCacheItem.
     */
    public long searchDate;
    public String searchKey;
    /**
     * Constants.appName for this library's searches.
     */
    public String searchType;
}
