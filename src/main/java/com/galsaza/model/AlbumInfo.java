package com.galsaza.model;

/**
 * Track and album metadata of one queue entry or of what a speaker plays now.
 */
public class AlbumInfo {

    /**
     * The defaults are empty strings and 0, so a new entry reads as no track.
     */
    public String title = "";
    public String artist = "";
    public String album = "";
    public String albumArtURI = "";
    public String playUri = "";
    public String source = "";
    public String sourceType = "";
    public long song_id = 0;
    public long album_id = 0;
    public long Singer_ID = 0;
}
