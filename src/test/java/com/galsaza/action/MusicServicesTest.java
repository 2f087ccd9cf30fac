/*
 * Exercises the music-service helpers: Pandora sign-in and browse rows, TIDAL sign-in and user
 * info through the speaker, and offline conversion of Spotify, Rhapsody and vTuner data. Calls
 * that go through the speaker hand their outcome to a callback that fills an AtomicReference, and
 * the test waits until it is set. An error is stored in the same reference, so it surfaces as a
 * cast failure at the assertion rather than as a time-out.
 */
package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.SpeakerTest;
import com.galsaza.action.pandora.PandoraBrowseAdapter;
import com.galsaza.action.pandora.PandoraSessionHelper;
import com.galsaza.action.spotify.SpotifyAlbumParser;
import com.galsaza.action.tidal.TiDalAccountManager;
import com.galsaza.action.vtuner.VTunerConfig;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.spotify.SpotifyAlbumInfo;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;
import com.galsaza.model.vtuner.VTunerGetToken;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.sackit.R;
import com.galsaza.view.iotaccountcontrol.util.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The music-service helpers' public calls.
 */
public class MusicServicesTest extends SpeakerTest {

    @Test
    public void pandoraSignsInOnTheSpeaker() {
        // Waits for the device first, since the sign-in goes to the found speaker.
        currentDevice();
        AtomicReference<Object> reply = new AtomicReference<>();
        // The name holds & and the password holds < and >; the asserts check that the name comes
        // back and reaches the speaker unchanged.
        new PandoraSessionHelper().login("ann&bob", "p<w>", "partner-1", new PandoraSessionHelper.BrowseCallback() {
            @Override
            public void onSuccess(Object obj) {
                reply.set(obj);
            }

            @Override
            public void onError(Throwable e) {
                reply.set(e);
            }
        });
        waitFor(() -> reply.get() != null);
        assertEquals("ann&bob", ((SourceItemPandora) reply.get()).userID);
        assertEquals("ann&bob", speaker.logins.get("Pandora"));
    }

    @Test
    public void thePandoraBrowseListShowsEachStation() {
        List<SourceItemBase> stations = new ArrayList<>();
        for (String name : new String[] {"Jazz", "Rock"}) {
            SourceItemPandora station = new SourceItemPandora();
            station.Name = name;
            stations.add(station);
        }
        // Rows are built without a parent or a recycled view; position 1 is the second station.
        PandoraBrowseAdapter adapter = new PandoraBrowseAdapter(RuntimeEnvironment.getApplication());
        adapter.setItems(stations);
        AtomicInteger tapped = new AtomicInteger(-1);
        adapter.setOnMoreClickListener((position, list) -> tapped.set(position));
        View row = adapter.getView(1, null, null);
        assertEquals("Rock", ((TextView) row.findViewById(R.id.bar_title)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.bar_cover)).getDrawable());
        // Tapping a row's more button reports that row's position to the listener.
        row.findViewById(R.id.vmore).performClick();
        assertEquals(1, tapped.get());
    }

    /** The TIDAL calls' replies, through TiDalAccountManager. */
    private static Object tidal(java.util.function.Consumer<AtomicReference<Object>> call) {
        AtomicReference<Object> reply = new AtomicReference<>();
        call.accept(reply);
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    private static TiDalAccountManager.TiDalLoginCallback loginTo(AtomicReference<Object> reply) {
        return new TiDalAccountManager.TiDalLoginCallback() {
            @Override
            public void onLogin(TiDalLoginBaseItem item) {
                reply.set(item);
            }

            @Override
            public void onError(Throwable throwable) {
                reply.set(throwable);
            }
        };
    }

    private static TiDalGetUserInfoItem userInfo(String uuid) {
        return (TiDalGetUserInfoItem) tidal(reply -> TiDalAccountManager.getInstance().getUserInfo(uuid, "", new TiDalAccountManager.TiDalUserInfoCallback() {
            @Override
            public void onUserInfo(TiDalGetUserInfoItem item) {
                reply.set(item);
            }

            @Override
            public void onError(Throwable throwable) {
                reply.set(throwable);
            }
        }));
    }

    @Test
    public void tidalSignsInByCodeAndByUserNameAndReportsTheUser() {
        DeviceItem device = currentDevice();
        // Dropping the speaker's TIDAL login makes user info answer "not login" with an empty user
        // ID.
        speaker.logins.remove("Tidal");
        TiDalGetUserInfoItem nobody = userInfo(device.uuid);
        assertEquals("not login", nobody.msg);
        assertEquals("", nobody.userId);

        // After signing in with a code, user info reports msg "Auto_Define", the code as the user
        // name, and the same user ID the login returned.
        TiDalLoginItem byCode = (TiDalLoginItem) tidal(reply -> TiDalAccountManager.getInstance().login(device.uuid, "code-7", loginTo(reply)));
        assertTrue(byCode.userId.length() > 0);
        TiDalGetUserInfoItem user = userInfo(device.uuid);
        assertEquals("Auto_Define", user.msg);
        assertEquals("code-7", user.username);
        assertEquals(byCode.userId, user.userId);

        // Signing in by name and password must give country "US" and the session ID that user info
        // later reports; each userInfo call is a new request.
        TiDalLoginItem byName = (TiDalLoginItem) tidal(reply -> TiDalAccountManager.getInstance()
                .loginWithCredentials(device.uuid, "ann", "secret", "client", "client-secret", loginTo(reply)));
        assertEquals("US", byName.countryCode);
        assertEquals(byName.sessionId, userInfo(device.uuid).sessionId);
        assertEquals("ann", userInfo(device.uuid).username);
    }

    @Test
    public void aSpotifyTrackIsReadWithItsSkipLimit() {
        // The DIDL-Lite item's entity &amp; is decoded, and skiplimit is read as the int 6.
        SpotifyAlbumInfo track = SpotifyAlbumParser.parseAlbum("<DIDL-Lite><item><dc:title>Song &amp; Dance</dc:title>"
                + "<upnp:artist>Ann</upnp:artist><upnp:album>First</upnp:album><song:skiplimit>6</song:skiplimit></item></DIDL-Lite>");
        assertEquals("Song & Dance", track.title);
        assertEquals("Ann", track.artist);
        assertEquals("First", track.album);
        assertEquals(6, track.skiplimit);
    }

    @Test
    public void rhapsodyObjectsBecomeAlbumInfos() {
        AlbumInfo track = RhapsodyAlbumInfo.convert(JsonParser.fromJson(
                "{'id':'Tra.123','name':'Tune','album':{'id':'Alb.9','name':'Disc'},'artist':{'name':'Ann'}}", RhapsodyTrack.class), "Rhapsody");
        assertEquals(123, track.song_id);
        assertEquals("wiimu_search://123", track.playUri);
        assertEquals("https://api.napster.com/imageserver/v2/albums/Alb.9/images/500x500.png?montage=1x1", track.albumArtURI);
        assertEquals("Disc", track.album);
        assertEquals("Rhapsody", track.sourceType);

        // A playlist's art URL is built from the playlist's own ID, as a JPEG rather than the
        // track's PNG.
        AlbumInfo playlist = RhapsodyAlbumInfo.convert(JsonParser.fromJson("{'id':'pp.5','name':'Mix'}", RhapsodyPlaylist.class));
        assertEquals("https://api.napster.com/imageserver/v2/playlists/pp.5/albums/images/500x500.jpeg?montage=1x1", playlist.albumArtURI);

        RhapsodyStation station = JsonParser.fromJson("{'name':'Radio','artistName':'Bob','artwork':{'url':'http://art.example/r.png'}}", RhapsodyStation.class);
        // Station and album both convert to RhapsodyAlbumInfo and keep the source object; a
        // station's artwork URL is used as is, and an album's artistName becomes artist.
        RhapsodyAlbumInfo fromStation = (RhapsodyAlbumInfo) RhapsodyAlbumInfo.convert(station);
        assertEquals("http://art.example/r.png", fromStation.albumArtURI);
        assertEquals(station, fromStation.RhapsodyStation);

        RhapsodyAlbum album = JsonParser.fromJson("{'id':'Alb.4','name':'Disc','artistName':'Cid'}", RhapsodyAlbum.class);
        RhapsodyAlbumInfo fromAlbum = (RhapsodyAlbumInfo) RhapsodyAlbumInfo.convert(album);
        assertEquals("Cid", fromAlbum.artist);
        assertEquals(album, fromAlbum.RhapsodyAlbum);
    }

    @Test
    public void theVTunerTokenIsAskedWithThePhonesMacWithoutSeparators() {
        VTunerTokerItem item = VTunerTokerItem.getInstance();
        // The token must match getEncryptedToken fed the vendor settings, the language "eng" and
        // the phone's MAC with colons removed, so "aa:bb:cc:dd:ee:ff" is passed as "aabbccddeeff".
        assertEquals(VTunerGetToken.getEncryptedToken("", VTunerConfig.getVendorId(), VTunerConfig.getVendorKey(),
                item.macAddress.replace(":", ""), VTunerConfig.getModelName(), VTunerConfig.getVersionName(), "eng"), item.vTuner_initialize());
    }
}
