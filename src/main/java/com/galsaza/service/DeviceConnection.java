package com.galsaza.service;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.prime.PrimeHelper;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.albuminfo.AlbumInfoNotifier;
import com.galsaza.model.albuminfo.AlbumTypeMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.callback.DlnaCallback;
import com.galsaza.utils.http.DeviceRequester;
import com.galsaza.utils.http.HttpResponse;
import com.galsaza.view.iotaccountcontrol.util.JsonParser;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesdevcenter.equalizersettings.event.EqStatusEvent;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentalia.control.command.CommandSender;

import org.greenrobot.eventbus.EventBus;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

import java.util.HashMap;
import java.util.Map;

/**
 * The control channel to one speaker: each action is a POST of its argument to
 * http://&lt;IP&gt;/upnp/&lt;Action&gt;, and the speaker's reply is the action's "Result".
 */
public class DeviceConnection {

    /** Sends pass-through command strings to the speaker and takes in its report. */
    public class Client implements CommandSender {

        /**
         * The reply to every pass-through command is read as an EQ report.
         */
        public void sendCommand(String command) {
            action("PassThrough", command, new DlnaCallback() {
                @Override
                public void onSuccess(Map result) {
                    readReport((String) result.get("Result"));
                }
            });
        }

        @Override
        public void send(String command) {
            sendCommand(command);
        }
    }

    /**
     * Every reply is written into this shared DeviceItem, which the screens read too.
     */
    final DeviceItem device;
    private final Client client = new Client();
    /** Whether it follows the speaker's events. */
    private boolean subscribed = false;

    DeviceConnection(DeviceItem device) {
        this.device = device;
    }

    public Client getClient() {
        return client;
    }

    public CommandSender getCommandSender() {
        return client;
    }

    /**
     * Takes the speaker's pass-through report, "MCU+PAS+EQ:&lt;name&gt;:&lt;value&gt;&amp;" for bass, treble,
     * vs and midnight, into the device, and posts bass and treble for the EQ page.
     */
    private void readReport(String report) {
        // The raw report is kept as it is, before any entry is parsed.
        device.bass_trebleResult = report;
        // Example: "MCU+PAS+EQ:bass:3&MCU+PAS+EQ:treble:-2&" gives bass 3 and treble -2; split
        // drops the trailing empty entry.
        for (String entry : report.split("&")) {
            // The key runs up to and including the last ':', and the rest is the number.
            String key = entry.substring(0, entry.lastIndexOf(':') + 1);
            int value = Integer.parseInt(entry.substring(key.length()));
            // Only bass and treble are posted for the EQ page; vs and midnight are only stored,
            // and other keys are skipped.
            if (key.equals("MCU+PAS+EQ:bass:")) {
                device.bassValue = value;
                EventBus.getDefault().post(new EqStatusEvent(device.uuid, key, value));
            } else if (key.equals("MCU+PAS+EQ:treble:")) {
                device.trebleVlue = value;
                EventBus.getDefault().post(new EqStatusEvent(device.uuid, key, value));
            } else if (key.equals("MCU+PAS+EQ:vs:")) {
                device.vsValue = value;
            } else if (key.equals("MCU+PAS+EQ:midnight:")) {
                device.mValue = value;
            }
        }
    }

    /**
     * Follows the speaker's events while it is the speaker found for its uuid, as a control point
     * does: a long poll of GET /upnp/events?since=N, from the count the speaker first reports.
     */
    public void subscribe() {
        // The flag is set once and never reset, so a second call starts no second poll loop.
        if (!subscribed) {
            subscribed = true;
            // -1 asks from the start; the first reply names the count to continue from.
            pollEvents(-1);
        }
    }

    private void pollEvents(final int since) {
        // The loop stops once the manager finds another object, or none, for this uuid; that is
        // how an old connection ends its polling.
        if (DeviceManager.getInstance().findDevice(device.uuid) != device) {
            return;
        }
        String url = "http://" + device.IP + "/upnp/events?since=" + since;
        DeviceRequester.forDevice(device).listen(url, new DeviceRequester.Callback<HttpResponse>() {
            @Override
            public void onSuccess(HttpResponse response) {
                // Events are handed on in reply order, before the next poll starts.
                JsonObject reply = JsonParser.fromJson(response.content, JsonObject.class);
                for (JsonElement event : reply.getAsJsonArray("events")) {
                    handOn(event.getAsString());
                }
                // Continues from the count that this reply names.
                pollEvents(reply.get("next").getAsInt());
            }

            @Override
            public void onFailure(Exception e) {
                // Retries the same count after one second, without limit, for as long as this
                // device stays current.
                new Handler(Looper.getMainLooper()).postDelayed(() -> pollEvents(since), 1000);
            }
        });
    }

    /**
     * A queue change goes to the observers as a PlayQueueMessage, a track change reloads what the
     * speaker plays, and an Amazon Music event goes to the launcher.
     */
    private void handOn(String event) {
        // Events not listed here are dropped.
        if (event.equals("QueueIndex")) {
            AlbumInfoNotifier.getInstance().publish(new PlayQueueMessage(device.uuid, PlayQueueMessage.PlayQueueMessageType.CurrentIndex));
        } else if (event.equals("QueueName")) {
            AlbumInfoNotifier.getInstance().publish(new PlayQueueMessage(device.uuid, PlayQueueMessage.PlayQueueMessageType.CurretPlayListName));
        } else if (event.equals("Track")) {
            loadNowPlaying();
        } else if (event.startsWith("PRIMEMUSIC") && MusicContentPagersActivity.getShown() != null) {
            // Amazon Music events are dropped unless the music pages are shown.
            PrimeHelper.handlePrimeEvent(MusicContentPagersActivity.getShown(), event);
        }
    }

    /** Runs one action on the speaker; the callback may be null. */
    void action(String name, String argument, final DlnaCallback callback) {
        // IP may carry ":port", which goes into the URL as it is.
        String url = "http://" + device.IP + "/upnp/" + name;
        DeviceRequester.forDevice(device).post(url, new DeviceRequester.ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // The whole response body becomes "Result"; callers parse it themselves.
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("Result", ((HttpResponse) response).content);
                // With a null callback, both the reply and any failure are dropped.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        }, null, argument);
    }

    // Play queue, transport and service log-ins.

    /** The speaker's Pandora source, reported once. */
    public interface BrowseTotalCallback {
        void onSuccess(SourceItemPandora item);

        void onError(Throwable error);
    }

    /** The speaker's current queue; called off the main thread. */
    public interface PlayQueueCallback {
        void onSuccess(SourceCurrentQueueItem queue);

        void onFailure(Throwable error);
    }

    /** Hands the speaker a play list (name, source, log-in) as XML. */
    public void sendXml(String xml, DlnaCallback callback) {
        action("CreateQueue", xml, callback);
    }

    /** Asks the speaker once for its sources and reports the Pandora one. */
    public void addBrowseListener(final BrowseTotalCallback callback) {
        action("BrowseTotalQueue", "", new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                SourceItemPandora[] sources = JsonParser.fromJson((String) result.get("Result"), SourceItemPandora[].class);
                // A null parse, an empty list and a list with no Pandora source all end in
                // onError.
                for (int i = 0; sources != null && i < sources.length; i++) {
                    if ("Pandora".equals(sources[i].Source)) {
                        // Only the first Pandora entry is reported.
                        callback.onSuccess(sources[i]);
                        return;
                    }
                }
                callback.onError(new Exception("no Pandora source"));
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public void loginTidal(String code, DlnaCallback callback) {
        action("LoginTidal", code, callback);
    }

    public void loginTidalWithCredentials(String username, String password, String clientId, String clientSecret, DlnaCallback callback) {
        // The four values go as one JSON object with these keys; Gson leaves out any null value.
        Map<String, String> login = new HashMap<String, String>();
        login.put("username", username);
        login.put("password", password);
        login.put("clientId", clientId);
        login.put("clientSecret", clientSecret);
        action("LoginTidalWithCredentials", new Gson().toJson(login), callback);
    }

    public void getTidalUserInfo(String code, DlnaCallback callback) {
        action("GetTidalUserInfo", code, callback);
    }

    /** Runs a transport action ("PlayPause", "Previous", "Next"), then reloads what the speaker plays. */
    public void transport(String name) {
        // The reload runs only when the action succeeds.
        action(name, "", nowPlayingReload);
    }

    /** Loads on success what the speaker plays. */
    final DlnaCallback nowPlayingReload = new DlnaCallback() {
        @Override
        public void onSuccess(Map result) {
            loadNowPlaying();
        }
    };

    /** Loads the track the speaker plays into the device's devInfoExt and tells the observers. */
    void loadNowPlaying() {
        action("GetNowPlaying", "", new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                String reply = (String) result.get("Result");
                AlbumInfo track = JsonParser.fromJson(reply, AlbumInfo.class);
                // A reply that parses to null keeps the previous track.
                if (track == null) {
                    return;
                }
                // The track is replaced first, then its URI, source and the reply's PlayMedium are
                // copied into devInfoExt.
                device.devInfoExt.albumInfo = track;
                device.devInfoExt.setDlnaTrackURI(track.playUri);
                device.devInfoExt.setDlnaTrackSource(track.source);
                device.devInfoExt.setDlnaPlayMedium(JsonParser.fromJson(reply, JsonObject.class).get("PlayMedium").getAsString());
                // Observers are told only after every field has been set.
                AlbumInfoNotifier.getInstance().publish(new AlbumTypeMessage(MessageAlbumType.TYPE_UPDATE_ALBUMINFO));
            }
        });
    }

    // Amazon Music.

    /** Reads the account the speaker holds for the service ("Prime"): JSON with its token, or no token. */
    public void fetchUserInfo(String service, DlnaCallback callback) {
        action("GetUserInfo", service, callback);
    }

    /** Starts the service's session with no account: the speaker forgets the one it held. */
    public void login(String service, DlnaCallback callback) {
        action("Login", service, callback);
    }

    /** Reloads what the speaker plays. */
    public void refreshList() {
        // Same as loadNowPlaying.
        loadNowPlaying();
    }

    /** Sets how the speaker plays its queue: 0 in order, 2 shuffled. */
    public void setPlayMode(int mode) {
        // No callback is given, so the result is never reported.
        action("SetPlayMode", String.valueOf(mode), null);
    }
}
