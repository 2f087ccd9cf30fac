/*
 * Turns track, playlist, station and album records into RhapsodyAlbumInfo entries, returned as
 * AlbumInfo, each carrying a title, an artist and an artwork URL, and, for tracks, stations and
 * albums, a reference to the source record. Only the track converter builds a playable entry,
 * deriving a numeric song id, a play URI and a source type from the track.
 */
package com.galsaza.model.rhapsody;

import com.galsaza.model.AlbumInfo;

public class RhapsodyAlbumInfo extends AlbumInfo {

	/**
	 * These id strings start empty rather than null, and none of the converters here assigns them.
	 */
	public String TrackId = "";
	public String ArtistId = "";
	public String AlbumId = "";
	public String StationId = "";
	public RhapsodyTrack RhapsodyTracks;
	public RhapsodyAlbum RhapsodyAlbum;
	public RhapsodyStation RhapsodyStation;

	public static final String PlayUrl="wiimu_search://";
	public static AlbumInfo convert(RhapsodyTrack track, String sType){
		RhapsodyAlbumInfo albumInfo = new RhapsodyAlbumInfo();
		albumInfo.albumArtURI = String.format("https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", track.album.id);
		albumInfo.title=track.name;
		albumInfo.artist=track.artist.name;
		albumInfo.album=track.album.name;

		// the numeric song id follows the first "." of the track id
		int index = track.id.indexOf(".");
		// With no "." in the id, indexOf returns -1 and substring(0) keeps the whole id;
		// Long.parseLong below then throws NumberFormatException unless that text is a plain
		// number.
		String id = track.id.substring(index+1);
		
		albumInfo.Singer_ID=0;
		albumInfo.song_id=Long.parseLong(id);
		albumInfo.album_id=0;
		albumInfo.playUri=PlayUrl+id;
		albumInfo.sourceType=sType;
		albumInfo.albumArtURI = String.format("https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", track.album.id);
		albumInfo.RhapsodyTracks = track;
		return albumInfo;
	}
	
	public static AlbumInfo convert (RhapsodyPlaylist Plist)
	{
		RhapsodyAlbumInfo albumInfo = new RhapsodyAlbumInfo();
		// Playlist artwork comes from the playlist's albums montage path, and the artist is left
		// empty because a playlist has no single artist.
		albumInfo.albumArtURI = String.format("https://api.napster.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", Plist.id);
		albumInfo.title=Plist.name;
		albumInfo.artist="";
		return albumInfo;
	}
	
	public static AlbumInfo convert(RhapsodyStation station){
		RhapsodyAlbumInfo albumInfo = new RhapsodyAlbumInfo();
		// Stations bring their own artwork URL instead of one built from an id.
		albumInfo.albumArtURI = station.artwork.url;
		albumInfo.title=station.name;
		albumInfo.artist=station.artistName;
		albumInfo.RhapsodyStation=station;
		return albumInfo;
	}
	
	public static AlbumInfo convert(RhapsodyAlbum album){
		RhapsodyAlbumInfo albumInfo = new RhapsodyAlbumInfo();
		albumInfo.albumArtURI = String.format("https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", album.id);
		albumInfo.title=album.name;
		albumInfo.artist=album.artistName;
		albumInfo.RhapsodyAlbum=album;
		return albumInfo;
	}
}
