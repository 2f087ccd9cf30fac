/*
 * Builds a SpotifyAlbumInfo from album XML through the DIDL-Lite parser, then adds the skip limit
 * from the song:skiplimit element; the method is synchronized on the class, so calls run one at a
 * time.
 */
package com.galsaza.action.spotify;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.spotify.SpotifyAlbumInfo;
import com.galsaza.utils.StringUtils;

import org.teleal.cling.support.playqueue.callback.util.DidlLiteParser;

public class SpotifyAlbumParser {
  public static synchronized SpotifyAlbumInfo parseAlbum(String xml) {
    AlbumInfo albumInfo = DidlLiteParser.parseAlbumInfo(xml);
    SpotifyAlbumInfo spotifyAlbumInfo = new SpotifyAlbumInfo();
    spotifyAlbumInfo.parse(albumInfo);
    String skipLimit = "";
    // Takes the text between the first opening tag and the first closing tag:
    // <song:skiplimit>6</song:skiplimit> gives 6. An empty element leaves the field unset, and
    // non-numeric text makes parseInt throw NumberFormatException.
    if (xml.contains("<song:skiplimit>")) {
      skipLimit = xml
          .substring(xml.indexOf("<song:skiplimit>"), xml.indexOf("</song:skiplimit>"))
          .replace("<song:skiplimit>", "");
    }
    if (!StringUtils.isEmpty(skipLimit)) {
      spotifyAlbumInfo.skiplimit = Integer.parseInt(skipLimit);
    }
    return spotifyAlbumInfo;
  }
}
