/*
 * Drives the Amazon Music pages end to end, starting from the launcher's entry, against the
 * speaker from SpeakerTest and an AmazonCloud server. The server's URL is put in two system
 * properties before any test runs. Before each test the app cache, the cloud's request log and the
 * search history are cleared. Most tests then call signIn, which opens the entry, hands the login
 * WebView's client a redirect carrying a code and waits for the home's rows. The helpers find
 * views by their text on the top fragment of the content frame, scrolling its RecyclerView until
 * the text appears, and click the nearest clickable ancestor. Assertions read what the cloud
 * recorded (requests, tokens, ratings, events) and what the speaker recorded (logins, queue,
 * sources, index, play mode).
 */
package com.zentalia.amazonmusic_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.SpeakerTest;
import com.galsaza.action.prime.PrimeService;
import com.galsaza.action.prime.bean.StationsTrackDefintion;
import com.galsaza.view.dlg.NoticeDialog;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.zentalia.amazonmusic_library.custom.LoadingDialog;
import com.zentalia.amazonmusic_library.utils.AmazonUtils;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.SearchHistoryDao;
import com.zentalia.amazonmusic_library.utils.glide.blur.RenderScriptBlur;
import com.zentalia.amazonmusic_library.view.account.AMVipBuy;
import com.zentalia.amazonmusic_library.view.account.AmazonLoginFragment;
import com.zentalia.amazonmusic_library.view.fragments.LastNodeFragment;
import com.zentalia.amazonmusic_library.view.fragments.NodeFragment;
import com.zentalia.amazonmusic_library.view.fragments.PrimeIndexFragment;
import com.zentalia.amazonmusic_library.view.fragments.SettingsFragment;
import com.zentalia.amazonmusic_library.view.fragments.SongListFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.AmazonCloud;

/**
 * Amazon Music from the launcher's entry, against the stand-in speaker and the stand-in cloud.
 */
public class AmazonMusicTest extends SpeakerTest {

    /**
     * One server is shared by every test in the class: it is started in startCloud and stopped in
     * stopCloud. Only its request log is reset per test, so tokens, ratings and events from
     * earlier tests stay in it.
     */
    private static AmazonCloud cloud;
    private static String cloudUrl;
    /**
     * Set anew by openAmazonMusic. page, shown, tap and list all read it, so openAmazonMusic (or
     * signIn) must run first in each test.
     */
    private MusicContentPagersActivity launcher;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new AmazonCloud();
        cloudUrl = cloud.start();
        // Both properties get the same URL, and they are set before any test builds an activity.
        System.setProperty("amazon.api.url", cloudUrl);
        System.setProperty("amazon.music.url", cloudUrl);
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    /** Each test starts the app anew, with nothing kept from an earlier one. */
    @Before
    public void startAnew() {
        // The tests rely on this reset for the first openAmazonMusic of a test to land on
        // AmazonLoginFragment rather than on the home, as it does in the sign-in test.
        AmazonUtils.clearAppCache();
        cloud.requests.clear();
        new SearchHistoryDao().deleteHistory(Constants.appName);
    }

    /** Starts the launcher once the speaker is found and taps "Amazon Music". */
    private void openAmazonMusic() {
        launcher = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
        currentDevice();
        tapEntry(launcher, "Amazon Music");
    }

    /** Signs in on the sign-in page as the page would: its redirect carries a code. */
    private void signIn() {
        openAmazonMusic();
        WebView web = page().getView().findViewById(R.id.amazon_music_login_wv);
        // The client's shouldOverrideUrlLoading is called directly with the redirect, as the
        // WebView would call it on navigation; no page is actually loaded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://auth.example/alexa.php?code=AB12&scope=amazon_music%3Aaccess");
        // The sign-in page opens the home, and so does the speaker's acceptance of the account.
        waitFor(() -> launcher.getSupportFragmentManager().getFragments().size() == 3);
        // Waiting for a row's text, not just the fragment, means the home's reply has arrived and
        // been bound before the test goes on.
        shown("Rock");
    }

    /** The page on top of the launcher's content frame. */
    private Fragment page() {
        // Each call first idles the main looper for 50 ms, so polling page() inside waitFor also
        // lets posted work advance. A null result means the content frame has no fragment yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return launcher.getSupportFragmentManager().findFragmentById(com.galsaza.sackit.R.id.vcontent);
    }

    private <T extends View> T view(int id) {
        return page().getView().findViewById(id);
    }

    /** The view on the top page that shows the text, once there is one; its list is scrolled to it as a user would. */
    private View shown(String text) {
        // A one-slot array carries the match out of the lambda, since a local captured by a lambda
        // must be effectively final.
        View[] found = new View[1];
        waitFor(() -> {
            if (page() == null || page().getView() == null) {
                return false;
            }
            found[0] = find(page().getView(), text);
            RecyclerView list = find(page().getView());
            if (found[0] == null && list != null) {
                // Each failed try scrolls down by half the list's height. At the bottom it jumps
                // back to position 0, so a row that is bound only once scrolled into view is
                // reached on a later try, wherever the list started.
                if (list.canScrollVertically(1)) {
                    list.scrollBy(0, list.getHeight() / 2);
                } else {
                    list.scrollToPosition(0);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View find(View view, String text) {
        // EditText is skipped so that the search field does not match. In the search test, "album"
        // is both the typed text and a history row, and the row must be the one found.
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The search is depth-first, in child order, so the first match in layout order wins. The
        // loop's instanceof test ends the recursion at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row or button that shows the text, and lets the page it opens start. */
    private void tap(String text) {
        View view = shown(text);
        // The climb stops at the first ancestor with a click listener, so tapping a label inside a
        // row clicks the row itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The transaction the click queued is run right away, so the next page() call sees the
        // page it opened.
        launcher.getSupportFragmentManager().executePendingTransactions();
    }

    /** The notice shown last. */
    private static Dialog notice() {
        // reduce keeps the last NoticeDialog in show order. If no notice was shown, get throws
        // NoSuchElementException.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NoticeDialog).reduce((a, b) -> b).get();
    }

    /** Taps a button of the notice shown last (R.id.dlg_confirm is the labelled one). */
    private static void answer(int button) {
        notice().findViewById(button).performClick();
    }

    private static String dialogText(int id) {
        return ((TextView) notice().findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return find(page().getView());
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // The same depth-first order as the text search applies; a RecyclerView is returned before
        // its children are visited, so an outer list is found before a nested one.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Drags the list up by a finger, as to see its end. */
    private static void dragUp(RecyclerView list) {
        long now = SystemClock.uptimeMillis();
        // All three events share one down time. The finger goes down at y=300, moves to y=100 and
        // lifts there, at mid-width, for an upward drag of 200 px. The paging tests use this drag
        // to make the next page load.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], list.getWidth() / 2f, step[1], 0));
        }
    }

    private static long count(String request) {
        // Only exact matches of the cloud's record string are counted, so both the method and the
        // path with its trailing slash must match, as in "GET albums/one/".
        return cloud.requests.stream().filter(request::equals).count();
    }

    /** The source the speaker plays, once it plays the one named. */
    private static Map<String, Object> playing(String name) {
        // Both the queue name and the playing flag are waited for before reading, because
        // speaker.sources is keyed by queue name and is read right after.
        waitFor(() -> speaker.queueName.equals(name) && speaker.playing);
        return speaker.sources.get(name);
    }

    /**
     * Drags the list to its end page by page, and once more, then plays the last row: each page
     * was asked for once, no row is shown twice, and the speaker gets the row's page.
     */
    private void followToTheEnd(String queue, String path, String... lastRows) {
        // Each last row of a page is waited for and then the list is dragged, three times in all;
        // the last drag is made at the real end. The assertions below then expect five rows, three
        // page requests, and the tapped row at queue index 4.
        for (String row : lastRows) {
            shown(row);
            dragUp(list());
        }
        tap(lastRows[2]);
        Map<String, Object> source = playing(queue);
        assertEquals(5, list().getAdapter().getItemCount());
        // Each later path is the one before plus "page=N/", so the prefix filter catches all three
        // requests in the order they were sent. Any repeated page fetch would make the list longer
        // than three.
        assertEquals(Arrays.asList(path, path + "page=2/", path + "page=2/page=3/"),
                cloud.requests.stream().filter(r -> r.startsWith(path)).collect(Collectors.toList()));
        // The source map holds these numbers as Doubles, so 3.0 and 2.0 are compared rather than
        // ints.
        assertEquals(3.0, source.get("TotalPages"));
        assertEquals(2.0, source.get("CurrentPage"));
        assertEquals(4, speaker.index);
    }

    /** A token of the speaker's account, decrypted with the key the speaker holds (its uuid's start). */
    private static String decrypt(String token) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        byte[] key = currentDevice().devStatus.uuid.substring(0, 16).getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        // The cipher uses no padding, so the plaintext comes back with the NUL fill to whole
        // blocks. Those NULs are removed before the token is compared.
        return new String(cipher.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8).replace("\0", "");
    }

    @Test
    public void signingInHandsTheAccountToTheSpeakerAndOpensTheHome() throws Exception {
        openAmazonMusic();
        assertTrue(page() instanceof AmazonLoginFragment);
        assertEquals("Amazon Login", ((TextView) launcher.findViewById(R.id.view_head)).getText().toString());
        String authUrl = shadowOf((WebView) view(R.id.amazon_music_login_wv)).getLastLoadedUrl();
        // Only the start and the end of the authorization URL are checked, so the client id
        // between them can be any value.
        assertTrue(authUrl, authUrl.startsWith("https://www.amazon.com/ap/oa?client_id="));
        assertTrue(authUrl, authUrl.endsWith("&response_type=code&redirect_uri=https://auth.example/alexa.php"));

        signIn();
        // The speaker's Prime login is a colon-separated record of username, token, refreshToken
        // and expires_in. Both tokens are stored encrypted and must decrypt to ones the cloud
        // issued.
        String[] account = speaker.logins.get("Prime").split(":");
        assertEquals("username=amzn1.account.ANN", account[0]);
        assertTrue(cloud.accessTokens.contains(decrypt(account[1].substring("token=".length()))));
        assertTrue(cloud.refreshTokens.contains(decrypt(account[2].substring("refreshToken=".length()))));
        assertEquals("expires_in=3600", account[3]);
        assertEquals("ann@example.com", AmazonUtils.getLoginEmail(launcher));
        assertTrue(page() instanceof PrimeIndexFragment);
    }

    @Test
    public void theHomeLeadsToPagedNodesSongListsAndTheLastNodePage() {
        signIn();
        // Taking this count first lets the test prove that reopening the entry adds exactly one
        // refresh.
        long refreshes = count("POST auth/o2/token/");
        // A token is stored: the entry opens the home, which refreshes the token first.
        openAmazonMusic();
        assertTrue(page() instanceof PrimeIndexFragment);
        shown("Stations");
        assertEquals(refreshes + 1, count("POST auth/o2/token/"));

        tap("Rock");
        shown("Loud Night");
        // The subtitle is looked up in the title's parent, that is, the same row.
        assertEquals("The Band", ((TextView) ((View) shown("Thunder Road").getParent()).findViewById(R.id.item_node_subtitle)).getText().toString());
        // The first page of Rock holds two rows. The drag loads a third row, which is how the list
        // grows from 2 to 3.
        assertEquals(2, list().getAdapter().getItemCount());
        dragUp(list());
        shown("Last Song");
        assertEquals(3, list().getAdapter().getItemCount());
        view(R.id.head_back_btn).performClick();

        tap("Albums");
        tap("Album Two");
        shown("Only");
        assertTrue(page() instanceof SongListFragment);
        // Album Two's page hides its play bar. Album One's page, opened next, offers Play all and
        // Shuffle.
        assertEquals(View.GONE, view(R.id.songlist_play_ll).getVisibility());
        view(R.id.songlist_back_btn).performClick();
        tap("Album One");
        shown("Third");
        assertEquals("Album One", ((TextView) view(R.id.songlist_title)).getText().toString());
        tap("Play all");
        // Play all starts the album's queue at index 0 with playMode 0. Shuffle then changes
        // playMode to 2, and tapping "Second" moves to index 1 while playMode stays 2.
        waitFor(() -> speaker.queueName.equals("Album One") && speaker.index == 0 && speaker.playMode == 0);
        tap("Shuffle");
        waitFor(() -> speaker.playMode == 2);
        tap("Second");
        waitFor(() -> speaker.index == 1);
        assertEquals(2, speaker.playMode);

        view(R.id.songlist_back_btn).performClick();
        view(R.id.head_back_btn).performClick();
        tap("Coming soon");
        shown("Nothing here yet");
        assertTrue(page() instanceof LastNodeFragment);
        assertEquals("Coming soon", ((TextView) view(R.id.lastnode_title)).getText().toString());
    }

    @Test
    public void playingARowHandsItsSourceToTheSpeakersQueue() {
        signIn();
        tap("Stations");
        tap("Blues Radio");
        Map<String, Object> source = playing("Stations");
        waitFor(() -> speaker.playMode == 0);
        // The speaker is given the row's URL, the source name, the account's username and login
        // state, and the total pages. isLogin and TotalPages are stored as Doubles.
        assertEquals("https://music-api.amazon.com/stations/blues/", source.get("SearchUrl"));
        assertEquals("Prime", source.get("Source"));
        assertEquals("amzn1.account.ANN", source.get("userID"));
        assertEquals("1.0", source.get("sourceVersion"));
        assertEquals(1.0, source.get("isLogin"));
        assertEquals(1.0, source.get("TotalPages"));
        assertEquals(1, speaker.index);
    }

    @Test
    public void searchKeepsItsHistoryUntilItIsCleared() {
        signIn();
        view(R.id.index_search_btn).performClick();
        EditText input = view(R.id.frag_search_ed);
        input.setText("album");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shown("An album");
        // After the search, Constants.searchQuery holds the query string that was sent. The
        // history panel stays hidden while results are shown.
        assertEquals("?keywords=album", Constants.searchQuery);
        assertEquals(View.GONE, view(R.id.search_history_ll).getVisibility());
        view(R.id.search_back_btn).performClick();

        view(R.id.index_search_btn).performClick();
        assertEquals(View.VISIBLE, view(R.id.search_history_ll).getVisibility());
        shown("Clear recent searches");
        tap("album");
        tap("Album Two");
        shown("Only");
        // Tapping the history entry sends the same search request again, so the cloud logs it
        // twice.
        assertEquals(2, count("GET search/?keywords=album"));
        view(R.id.songlist_back_btn).performClick();
        view(R.id.search_back_btn).performClick();

        view(R.id.index_search_btn).performClick();
        tap("Clear recent searches");
        assertEquals(View.GONE, view(R.id.search_history_ll).getVisibility());
        assertTrue(new SearchHistoryDao().getHistory(Constants.appName).isEmpty());
    }

    @Test
    public void settingsBlockExplicitSongsShowTheEmailAndSignOut() {
        signIn();
        tap("Rock");
        // The row's colour before blocking is kept for comparison with the colours after the
        // setting changes.
        int plain = ((TextView) shown("Loud Night")).getCurrentTextColor();
        view(R.id.prime_logout_btn).performClick();
        assertTrue(page() instanceof SettingsFragment);
        assertEquals("ann@example.com", ((TextView) view(R.id.prime_email_tv)).getText().toString());

        CheckBox block = view(R.id.prime_explicit_cb);
        // Clicking the box first asks through a notice. Only the confirm button sets the value, on
        // the speaker and in the app's stored setting alike.
        block.performClick();
        assertEquals("Block Explicit Songs", dialogText(R.id.dlg_title));
        answer(R.id.dlg_confirm);
        waitFor(() -> speaker.musicExplicit == 1 && AmazonUtils.getExplicit(launcher) == 1);
        assertTrue(block.isChecked());
        view(R.id.set_back_btn).performClick();
        TextView explicit = (TextView) shown("Loud Night");
        // Only explicit rows take the explicit colour; a plain row keeps the colour it had before
        // blocking.
        assertEquals(launcher.getColor(R.color.prime_explicit_txt), explicit.getCurrentTextColor());
        assertEquals(plain, ((TextView) shown("Thunder Road")).getCurrentTextColor());
        String queue = speaker.queueName;
        tap("Loud Night");
        // A blocked song is not played: a notice explains why, and the speaker's queue stays
        // unchanged.
        assertEquals("Songs with explicit language are blocked on this device.", dialogText(R.id.dlg_message));
        assertEquals(queue, speaker.queueName);

        view(R.id.prime_logout_btn).performClick();
        block = view(R.id.prime_explicit_cb);
        block.performClick();
        // Cancel leaves the box checked, and a second click with confirm unblocks explicit songs.
        answer(R.id.dlg_cancel);
        assertTrue(block.isChecked());
        block.performClick();
        answer(R.id.dlg_confirm);
        waitFor(() -> speaker.musicExplicit == 0 && AmazonUtils.getExplicit(launcher) == 0);

        tap("Log out");
        answer(R.id.dlg_confirm);
        // Logging out removes the Prime login from the speaker and returns to the sign-in page.
        // The stored token becomes null, and the stored email becomes empty.
        waitFor(() -> !speaker.logins.containsKey("Prime") && page() instanceof AmazonLoginFragment);
        assertNull(AmazonUtils.getToken(launcher));
        assertEquals("", AmazonUtils.getLoginEmail(launcher));
    }

    @Test
    public void anUpsellReplyOpensTheOfferAndAnErrorReplyItsReport() {
        signIn();
        tap("Unlimited");
        waitFor(() -> page() instanceof PrimeIndexFragment);
        // The upsell reply keeps the home on top and starts AMVipBuy. That activity opens the
        // offer link with ACTION_VIEW on its buy button and finishes on its "no thanks" button.
        Intent offer = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AMVipBuy.class.getName(), offer.getComponent().getClassName());
        AMVipBuy buy = Robolectric.buildActivity(AMVipBuy.class, offer).setup().get();
        buy.findViewById(R.id.prime_buy_btn).performClick();
        Intent browse = shadowOf(buy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://music.example/unlimited", browse.getDataString());
        buy.findViewById(R.id.prime_no_thanks_btn).performClick();
        assertTrue(buy.isFinishing());

        tap("Retired");
        // An error reply replaces the page with a LastNodeFragment that shows the message. A
        // notice also appears, whose labelled button opens the report's link.
        shown("This page was retired.");
        assertTrue(page() instanceof LastNodeFragment);
        assertEquals("Unavailable", dialogText(R.id.dlg_title));
        assertEquals("This page was retired.", dialogText(R.id.dlg_message));
        assertEquals("Learn more", dialogText(R.id.dlg_confirm));
        answer(R.id.dlg_confirm);
        assertEquals("https://music.example/retired", shadowOf(launcher).getNextStartedActivity().getDataString());

        // An empty report replaces a node page and a song list page too, with no explanation.
        view(R.id.lastnode_back_btn).performClick();
        tap("Mixed");
        for (String row : new String[] {"A withdrawn list", "A withdrawn album"}) {
            tap(row);
            waitFor(() -> page() instanceof LastNodeFragment);
            assertEquals(row, ((TextView) view(R.id.lastnode_title)).getText().toString());
            assertEquals("", ((TextView) view(R.id.lastnode_msg)).getText().toString());
            view(R.id.lastnode_back_btn).performClick();
        }
    }

    @Test
    public void speakerEventsThumbRatingsAndTheSpeakersAccount() {
        signIn();
        // The first option's uri from a BuyAccount event is passed as the buyUrl extra of the
        // activity it starts.
        speaker.primeEvent("{\"event\":\"BuyAccount\",\"result\":{\"error_report_0\":{\"options\":["
                + "{\"label\":\"Buy\",\"uri\":\"https://music.example/buy\"},{\"label\":\"Later\",\"uri\":\"\"}]}}}");
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals("https://music.example/buy", shadowOf(launcher).getNextStartedActivity().getStringExtra("buyUrl"));

        speaker.primeEvent("{\"event\":\"otherDevice\",\"requestURL\":\"" + cloudUrl + "\",\"result\":"
                + "{\"generalErrorReports\":{\"generalErrorReports\":{\"brief\":\"Playing elsewhere\",\"explanation\":\"Your music plays on another device.\","
                + "\"options\":[{\"label\":\"Play here\",\"uri\":\"events/start\"},{\"label\":\"Not now\",\"uri\":\"\"}]}}}}");
        // The notice takes its cancel label from the second option. Confirming the first option
        // ends the speaker's device events, and the cloud records an event whose reason is
        // userSelectTrack.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof NoticeDialog));
        assertEquals("Not now", dialogText(R.id.dlg_cancel));
        answer(R.id.dlg_confirm);
        waitFor(() -> !speaker.deviceEvents);
        assertTrue(cloud.events.get(0).contains("\"reason\": \"userSelectTrack\""));
        // A one-button notice shown without a callback closes on its button.
        PrimeService.showDialog(launcher, "Note", "Nothing to do.", null, "OK", null);
        answer(R.id.dlg_confirm);
        // Without a callback, the button still dismisses the notice.
        assertFalse(notice().isShowing());

        AtomicReference<Object> reply = new AtomicReference<>();
        PrimeService.setThumbRating(launcher, "UP", cloudUrl + "rating/t1", "2", new PrimeService.ThumbRatingCallback() {
            @Override
            public void onSuccess() {
                reply.set("rated");
            }

            @Override
            public void onFailure(Exception e) {
                reply.set(e);
            }
        });
        waitFor(() -> reply.get() != null);
        assertEquals("UP", cloud.ratings.get("rating/t1"));
        // The reply is reset before each call, so each waitFor waits for that call's own answer
        // rather than the last one.
        reply.set(null);
        PrimeService.getThumbStatus(launcher, cloudUrl + "rating/t1", new PrimeService.ThumbStatusCallback() {
            @Override
            public void onSuccess(StationsTrackDefintion track) {
                reply.set(track);
            }

            @Override
            public void onFailure(Exception e) {
                reply.set(e);
            }
        });
        waitFor(() -> reply.get() != null);
        assertEquals("UP", ((StationsTrackDefintion) reply.get()).thumbRating);

        reply.set(null);
        PrimeService.UserInfoCallback account = new PrimeService.UserInfoCallback() {
            @Override
            public void onSuccess(Object token) {
                reply.set(token);
            }

            @Override
            public void onNoToken() {
                reply.set("no token");
            }

            @Override
            public void onError(int code, Exception e) {
                reply.set(code);
            }
        };
        PrimeService.getUserInfo(currentDevice(), "Prime", account);
        waitFor(() -> reply.get() != null);
        assertEquals("amzn1.account.ANN", ((DeviceTokenBean) reply.get()).username);
        // The bean's token appears verbatim in the speaker's login record, so it holds the same
        // encrypted form that decrypt above had to open.
        assertTrue(speaker.logins.get("Prime").contains(":token=" + ((DeviceTokenBean) reply.get()).token + ":"));
        reply.set(null);
        // The speaker has no login for this source, so onNoToken is called rather than onError.
        PrimeService.getUserInfo(currentDevice(), "Tidal", account);
        waitFor(() -> reply.get() != null);
        assertEquals("no token", reply.get());
    }

    /** A host without a RenderScript runtime, where creating one fails. */
    @Implements(RenderScript.class)
    public static class ShadowRenderScriptMissing {
        /**
         * With this shadow, RenderScript.create always throws RSRuntimeException, so
         * RenderScriptBlur.blur has to produce its result while RenderScript creation fails.
         */
        @Implementation
        protected static RenderScript create(Context context) {
            throw new RSRuntimeException("no RenderScript runtime");
        }
    }

    @Test
    @Config(shadows = ShadowRenderScriptMissing.class)
    public void aPageLoadsUnderTheLoadingDialogAndBitmapsBlurWithoutRenderScript() {
        signIn();
        tap("Rock");
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is the latest one right after the tap. Its animation runs and its
        // title is hidden, and the dialog closes once the rows are shown.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertTrue(((AnimationDrawable) loading.findViewById(R.id.vimg).getBackground()).isRunning());
        assertEquals(View.GONE, loading.findViewById(R.id.vtitle).getVisibility());
        shown("Loud Night");
        assertFalse(loading.isShowing());

        // Nine black pixels with one white pixel at x=4 are blurred with radius 2. Both x=4 and
        // x=6 come out as 51 (255/5), because their 5-wide windows, 2..6 and 4..8, include the
        // white pixel. At x=7 the window 5..9 leaves it out, so the pixel stays black. This
        // matches a horizontal box average.
        Bitmap bitmap = Bitmap.createBitmap(9, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        bitmap.setPixel(4, 0, Color.WHITE);
        Bitmap blurred = RenderScriptBlur.blur(launcher, bitmap, 2);
        assertEquals(Color.rgb(51, 51, 51), blurred.getPixel(4, 0));
        assertEquals(Color.rgb(51, 51, 51), blurred.getPixel(6, 0));
        assertEquals(Color.BLACK, blurred.getPixel(7, 0));
    }

    @Test
    public void pagesFollowTheNextPageTokenUntilTheLastPage() {
        signIn();
        tap("Albums");
        tap("Singles");
        // Singles pages end with South, West and Centre. Box Set, after going back, repeats the
        // same checks on its own path.
        followToTheEnd("Singles", "GET albums/singles/", "South", "West", "Centre");
        view(R.id.head_back_btn).performClick();
        tap("Box Set");
        followToTheEnd("Box Set", "GET albums/box/", "Side B", "Side D", "Side E");
    }

    @Test
    public void repliesAreKeptForTheirMaxAge() {
        signIn();
        tap("Albums");
        for (int i = 0; i < 2; i++) {
            tap("Album One");
            shown("First");
            view(R.id.songlist_back_btn).performClick();
            tap("Album Two");
            shown("Only");
            view(R.id.songlist_back_btn).performClick();
        }
        // Over two visits each, Album One's reply is reused (one request) while Album Two's is
        // fetched each time (two requests), so each reply is kept according to its own max age.
        assertEquals(1, count("GET albums/one/"));
        assertEquals(2, count("GET albums/two/"));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndARefusedRefreshSignsOut() {
        signIn();
        long refreshes = count("POST auth/o2/token/");
        // Clearing the cloud's access tokens invalidates the stored one. The page still loads,
        // after exactly one refresh.
        cloud.accessTokens.clear();
        tap("Rock");
        shown("Thunder Road");
        assertEquals(refreshes + 1, count("POST auth/o2/token/"));

        // A page refused with a fresh token too is asked for once more, after one refresh.
        view(R.id.head_back_btn).performClick();
        tap("Members only");
        shown("Unexpected error");
        // "Members only" is refused even with the fresh token. It is asked for twice with one
        // refresh between them, and only then is the error shown.
        assertEquals(2, count("GET members/"));
        assertEquals(refreshes + 2, count("POST auth/o2/token/"));

        cloud.accessTokens.clear();
        // With both token lists cleared, the refresh is refused too, which signs the user out: the
        // sign-in page returns and the stored token is removed.
        cloud.refreshTokens.clear();
        view(R.id.head_back_btn).performClick();
        tap("Albums");
        waitFor(() -> page() instanceof AmazonLoginFragment);
        assertNull(AmazonUtils.getToken(launcher));
    }

    @Test
    public void rowsAreRoutedByTheirNodeType() {
        signIn();
        tap("Mixed");
        tap("A song");
        // A song row plays the "Mixed" queue from index 0 with the list's own URL. A radio row
        // then moves to index 1, with its own URL stored for the same queue.
        assertEquals("https://music-api.amazon.com/mix/", playing("Mixed").get("SearchUrl"));
        assertEquals(0, speaker.index);
        tap("A radio");
        waitFor(() -> speaker.index == 1);
        assertEquals("https://music-api.amazon.com/mix/radio/", speaker.sources.get("Mixed").get("SearchUrl"));
        tap("Gone");
        // An unavailable song shows a notice and leaves the speaker at index 1.
        assertEquals("This song is no longer available.", dialogText(R.id.dlg_message));
        assertEquals(1, speaker.index);

        // An album row opens a SongListFragment, and a list row opens a NodeFragment.
        tap("An album");
        shown("Third");
        assertTrue(page() instanceof SongListFragment);
        view(R.id.songlist_back_btn).performClick();
        tap("A list");
        shown("Album Two");
        assertTrue(page() instanceof NodeFragment);
        view(R.id.head_back_btn).performClick();
        tap("See more");
        shown("Thunder Road");
        // "See more" opens the Rock node page, and its page is requested only once.
        assertEquals(1, count("GET mix/rock/"));
    }
}
