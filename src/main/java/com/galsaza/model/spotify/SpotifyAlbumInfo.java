package com.galsaza.model.spotify;

import com.galsaza.model.AlbumInfo;

/**
 * A Spotify track with the number of skips Spotify still allows.
 */
public class SpotifyAlbumInfo extends AlbumInfo {

    public int skiplimit = 0;

    /** Takes the track's fields from info. */
    public void parse(AlbumInfo info) {
        // Copies every AlbumInfo field but leaves skiplimit as it is; info must not be null.
        title = info.title;
        artist = info.artist;
        album = info.album;
        albumArtURI = info.albumArtURI;
        playUri = info.playUri;
        source = info.source;
        sourceType = info.sourceType;
        song_id = info.song_id;
        album_id = info.album_id;
        Singer_ID = info.Singer_ID;
    }
}
