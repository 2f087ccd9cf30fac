package com.zentalia.amazonmusic_library.utils;

import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The searches made while the app runs, newest first, each words and kind once.
 */
public class SearchHistoryDao {

    /**
     * Static, so every SearchHistoryDao shares one history; it lives in memory only and is gone
     * when the process ends.
     */
    private static final List<PrimeMusicSearchHistoryItem> items = new ArrayList<>();

    public boolean hasHistory(PrimeMusicSearchHistoryItem item) {
        return items.stream().anyMatch(saved -> same(saved, item));
    }

    /** Moves the saved search to the top with the item's date. */
    public void updateHistory(PrimeMusicSearchHistoryItem item) {
        // Removing first keeps one entry per words and kind before the item goes back in at the
        // front.
        items.removeIf(saved -> same(saved, item));
        saveHistory(item);
    }

    public void saveHistory(PrimeMusicSearchHistoryItem item) {
        // Adds at the front with no duplicate check; callers check hasHistory first or call
        // updateHistory.
        items.add(0, item);
    }

    public void deleteHistory(String type) {
        // type must not be null.
        items.removeIf(saved -> type.equals(saved.searchType));
    }

    /** A new list of the searches of this kind. */
    public List<PrimeMusicSearchHistoryItem> getHistory(String type) {
        List<PrimeMusicSearchHistoryItem> history = new ArrayList<>();
        for (PrimeMusicSearchHistoryItem saved : items) {
            if (type.equals(saved.searchType)) {
                history.add(saved);
            }
        }
        return history;
    }

    /**
     * Matching is case-sensitive; a saved item with a null searchKey or searchType makes this
     * throw.
     */
    private static boolean same(PrimeMusicSearchHistoryItem a, PrimeMusicSearchHistoryItem b) {
        return a.searchKey.equals(b.searchKey) && a.searchType.equals(b.searchType);
    }
}
