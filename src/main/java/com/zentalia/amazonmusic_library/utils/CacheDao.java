/*
 * Keeps replies in one static map keyed by each item's load URL, shared by every CacheDao and
 * emptied by AmazonUtils.clearAppCache; saving another item for the same URL replaces the first.
 */
package com.zentalia.amazonmusic_library.utils;

import com.zentalia.amazonmusic_library.bean.PrimeMusicCacheItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The music API's replies kept by URL while the app runs.
 */
public class CacheDao {

    static final Map<String, PrimeMusicCacheItem> items = new ConcurrentHashMap<>();

    public boolean hasCache(String url) {
        return items.containsKey(url);
    }

    public PrimeMusicCacheItem getCache(String url) {
        return items.get(url);
    }

    public void saveCache(PrimeMusicCacheItem item) {
        items.put(item.getLoadurl(), item);
    }
}
