package com.zentalia.amazonmusic_library.utils;

/**
 * Why a list loads: again from its first page, or its next page.
 */
public enum LoadType {
    /**
     * Only two kinds, so a switch over LoadType needs no other case.
     */
    Refresh, LoadMore
}
