/*
 * Stand-in for the UPnP stack's play-queue extension (see SourceItemBase): reads a track's
 * DIDL-Lite metadata.
 */
package org.teleal.cling.support.playqueue.callback.util;

import com.galsaza.model.AlbumInfo;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class DidlLiteParser {

    /** The track that the metadata describes; fields the metadata lacks stay empty, as does all of a malformed text. */
    public static AlbumInfo parseAlbumInfo(String xml) {
        AlbumInfo info = new AlbumInfo();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            info.title = text(doc, "dc:title");
            info.artist = text(doc, "upnp:artist");
            info.album = text(doc, "upnp:album");
            info.albumArtURI = text(doc, "upnp:albumArtURI");
            info.playUri = text(doc, "res");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
