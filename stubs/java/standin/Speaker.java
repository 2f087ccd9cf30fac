/*
 * Stand-in for the speaker, a device that is not rebuilt here. A small HTTP server on loopback
 * that holds one speaker's state and answers the app's requests from it:
 *   GET  /description.xml        its UPnP device description (name and UDN), read by discovery;
 *   GET  /cmd/<name>[:arg[:arg]] a command; getStatusEx reports the state as JSON, the others
 *                                change or report it;
 *   POST /upnp/<Action>          a control action with its argument as the body; PassThrough
 *                                takes the MCU strings "MCU+PAS+<B|T|V|M><2 chars>&" (set bass,
 *                                treble, virtual surround, midnight) and "MCU+PAS+GET&", and
 *                                reports all four as "MCU+PAS+EQ:<name>:<value>&...";
 *   GET  /upnp/events?since=N    its events after the Nth, as {"next": N', "events": [...]}, waiting
 *                                up to 5 s for one (since=-1: none, only the count); it raises
 *                                "QueueName", "QueueIndex" and "Track" when its queue's name, its
 *                                playing row or the track there changes, whoever changed it, and
 *                                passes on the Prime events pushed with primeEvent.
 * Once set up it also answers EasyLink over UDP (sendEasyLinkReply); SpeakerBle plays it in BLE
 * setup mode.
 * A command it does not know is answered 404. While it reboots after a firmware upgrade it
 * answers nothing. Run main to start one on its own.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class Speaker {

    /** The state that getStatusEx reports, under the names the app reads. */
    public final Map<String, Object> status = new LinkedHashMap<String, Object>();

    /** The state it started with, which a factory reset brings back. */
    private final Map<String, Object> factory = new LinkedHashMap<String, Object>();
    /** Bass and treble (-5..5), virtual surround (0..3), midnight mode (0/1); set by their initials. */
    public final Map<String, Integer> sound = new LinkedHashMap<String, Integer>();

    private HttpServer server;

    // Play queue, now playing, service log-ins and device upkeep.
    /** The queue the speaker plays from: its name and tracks (keys: the AlbumInfo field names). */
    public String queueName = "";
    public final List<Map<String, String>> tracks = new ArrayList<Map<String, String>>();
    /** The playing row of the queue, from 0. */
    public int index = 0;
    public boolean playing = false;
    /** The sources the speaker plays from, by name (keys: the SourceItemBase field names). */
    public final Map<String, Map<String, Object>> sources = new LinkedHashMap<String, Map<String, Object>>();
    /** The user signed in to each music service. */
    public final Map<String, String> logins = new LinkedHashMap<String, String>();
    public int battery = 87;
    public String updateServer = "http://fwupdate.old-server.example:8020/upgrade/";

    /**
     * Firmware upgrade: the length of each stage, and the failure an upgrade started from now on
     * reports (2 download, 5 write; 0 none). The run's start, its failure and whether it installed.
     */
    public long otaStageMs = 1000;
    public int otaFailure = 0;
    private long otaStart = -1;
    private int otaFailing;
    private boolean otaInstalled;

    // Amazon Music; its account string is logins' "Prime".
    /** Explicit songs blocked (1) or let play (0). */
    public int musicExplicit = 0;
    /** Whether it tells the app that the account plays on another device. */
    public boolean deviceEvents = true;
    /** How it plays its queue: 0 in order, 2 shuffled. */
    public int playMode = 0;

    /** The events raised so far, and the queue name, playing row and track the last ones told of. */
    private final List<String> events = new ArrayList<String>();
    private String toldName;
    private int toldIndex;
    private String toldTrack;

    public Speaker() {
        String uuid = UUID.randomUUID().toString().toUpperCase();
        status.put("uuid", uuid);
        status.put("DeviceName", "Living Room");
        status.put("ssid", "SoundBox_" + uuid.substring(0, 4));
        status.put("essid", "HomeNet");
        status.put("rssi", "-52");
        status.put("hideSSID", "0");
        status.put("SSIDStrategy", "0");
        status.put("securemode", "0");
        status.put("psk", "");
        status.put("firmware", "4.2.8020");
        status.put("release", "20261101");
        status.put("mcu_ver", "12");
        status.put("mcu_ver_new", "0");
        status.put("NewVer", "0");
        status.put("mac", "02:00:00:" + uuid.substring(0, 2) + ":" + uuid.substring(2, 4) + ":" + uuid.substring(4, 6));
        status.put("project", "SPEAKER");
        status.put("internet", 1);
        status.put("build_backup", 0);
        // Speaker info page: the prompt language and the ones it speaks (bit n is 1 << n: 1 Chinese,
        // 2 English, 3 German), the automatic-upgrade window ("" when off) and the firmware checks made.
        status.put("language", "en_us");
        status.put("languages", (1 << 1) | (1 << 2) | (1 << 3));
        status.put("silenceUpgradeTime", "");
        status.put("update_check_count", 0);
        // What it plays from ("HDMI", a song list...); empty while idle.
        status.put("PlayMedium", "");
        sound.put("bass", 0);
        sound.put("treble", 0);
        sound.put("vs", 0);
        sound.put("midnight", 0);
    }

    /** Starts serving on loopback; port 0 takes a free port. Returns "127.0.0.1:port". */
    public String start(int port) throws IOException {
        factory.putAll(status);
        raiseEvents();
        events.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return host();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String reply;
        synchronized (this) {
            int[] ota = ota();
            if (ota[0] == 6 && ota[1] >= 50) {
                // Rebooting: the connection is dropped unanswered.
                exchange.close();
                return;
            }
            if (path.equals("/description.xml")) {
                reply = "<root><device><friendlyName>" + status.get("DeviceName") + "</friendlyName><UDN>uuid:"
                        + status.get("uuid") + "</UDN></device></root>";
            } else if (path.startsWith("/cmd/")) {
                String[] parts = path.substring(5).split(":", -1);
                for (int i = 0; i < parts.length; i++) {
                    parts[i] = URLDecoder.decode(parts[i], "UTF-8");
                }
                reply = command(parts);
            } else if (path.equals("/upnp/events")) {
                reply = events(Integer.parseInt(exchange.getRequestURI().getQuery().replace("since=", "")));
            } else if (path.startsWith("/upnp/")) {
                reply = action(path.substring(6), read(exchange.getRequestBody()));
            } else {
                reply = null;
            }
        }
        byte[] body = (reply == null ? "unknown command" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs a command (name, then its arguments); null when the speaker does not know it. */
    private String command(String[] parts) {
        switch (parts[0]) {
            case "getStatusEx":
                return new Gson().toJson(status);
            case "setDeviceName":
                status.put("DeviceName", parts[1]);
                return "OK";
            // Speaker info page (AboutDeviceActivity).
            case "setHotspot":
                // "0" shows the hotspot SSID; "1" (hide-SSID flag) and "2" (hotspot strategy) hide it.
                status.put("hideSSID", parts[1].equals("0") ? "0" : "1");
                if (!"".equals(status.getOrDefault("SSIDStrategy", ""))) {
                    status.put("SSIDStrategy", parts[1].equals("0") ? "0" : "2");
                }
                return "OK";
            case "setPassword":
                // Flag 1 with the hotspot password protects the hotspot, flag 0 opens it.
                status.put("securemode", parts[1]);
                status.put("psk", parts[1].equals("1") ? parts[2] : "");
                return "OK";
            case "setLanguage":
                status.put("language", parts[1]);
                return "OK";
            case "setSsid":
                status.put("ssid", parts[1]);
                return "OK";
            case "restoreToDefault":
                status.putAll(factory);
                return "OK";
            case "checkNewFirmware":
                // It has no update server to ask: the check is counted and NewVer stays as it is.
                status.put("update_check_count", ((Number) status.getOrDefault("update_check_count", 0)).intValue() + 1);
                return "OK";
            case "getUpgradeSettings": {
                Map<String, Object> settings = new LinkedHashMap<String, Object>();
                String window = String.valueOf(status.getOrDefault("silenceUpgradeTime", ""));
                settings.put("enable", window.isEmpty() ? 0 : 1);
                settings.put("window", window);
                return new Gson().toJson(settings);
            }
            case "setAutoUpgrade":
                // 0 turns automatic upgrade off, 1 turns it on within the window that follows.
                status.put("silenceUpgradeTime", parts[1].equals("1") ? parts[2] : "");
                return "OK";
            // Device upkeep (DeviceCommands).
            case "getWifiApList": {
                Map<String, Object> ap = new LinkedHashMap<String, Object>();
                ap.put("ssid", status.get("essid"));
                ap.put("bssid", "02:00:00:00:00:01");
                ap.put("rssi", Integer.parseInt(String.valueOf(status.get("rssi"))));
                ap.put("channel", 6);
                ap.put("auth", "WPA2PSK");
                ap.put("encry", "AES");
                ap.put("extch", 0);
                return new Gson().toJson(Collections.singletonMap("aplist", Collections.singletonList(ap)));
            }
            case "setTimeZone":
                status.put("timeZone", parts[3]);
                status.put("timeOffset", parts[1]);
                return "OK";
            case "setTimeOffset":
                status.put("timeOffset", parts[1]);
                return "OK";
            case "getBattery":
                return "capacity: " + battery + "%";
            case "getUpdateServer":
                return updateServer;
            case "setUpdateServer":
                updateServer = parts[1];
                return "OK";
            case "getDebugInfo": {
                StringBuilder info = new StringBuilder();
                for (Map.Entry<String, Object> e : status.entrySet()) {
                    info.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
                return info.toString();
            }
            // Firmware upgrade (FirmwareUpgradeFragment).
            case "getMvRemoteUpdateStart":
                otaStart = System.currentTimeMillis();
                otaFailing = otaFailure;
                otaInstalled = false;
                return "OK";
            case "getMvRomDownloadV2Status": {
                int[] ota = ota();
                return "{\"status\":" + ota[0] + ",\"progress\":" + ota[1] + "}";
            }

            // Amazon Music.
            case "setPrimeToken":
                // "username=..:token=..:refreshToken=..:expires_in=..", itself split at ':'.
                logins.put("Prime", String.join(":", Arrays.asList(parts).subList(1, parts.length)));
                return "OK";
            case "setMusicExplicit":
                musicExplicit = Integer.parseInt(parts[1]);
                return "OK";
            case "noSendMoreDeviceEvent":
                deviceEvents = !parts[1].equals("1");
                return "OK";
            default:
                return null;
        }
    }

    /**
     * The upgrade's status and progress now: 0 idle, then one stage each of download (1), write
     * (3) and reboot (6), then 8 done with the new versions installed once. A failure stops it
     * halfway through download or write.
     */
    private int[] ota() {
        if (otaStart < 0) {
            return new int[] {0, 0};
        }
        long elapsed = System.currentTimeMillis() - otaStart;
        int stage = (int) Math.min(elapsed / otaStageMs, 3);
        int progress = (int) (elapsed % otaStageMs * 100 / otaStageMs);
        int failingStage = otaFailing == 2 ? 0 : otaFailing == 5 ? 1 : 9;
        if (stage > failingStage || stage == failingStage && progress >= 50) {
            return new int[] {otaFailing, 0};
        }
        if (stage < 3) {
            return new int[] {new int[] {1, 3, 6}[stage], progress};
        }
        for (String[] version : new String[][] {{"firmware", "NewVer"}, {"mcu_ver", "mcu_ver_new"}}) {
            if (!otaInstalled && !"0".equals(status.get(version[1]))) {
                status.put(version[0], status.get(version[1]));
                status.put(version[1], "0");
            }
        }
        otaInstalled = true;
        return new int[] {8, 100};
    }

    /** Runs a control action; null when the speaker does not know it. */
    private String action(String name, String argument) {
        switch (name) {
            // Device centre: bass, treble, virtual surround and midnight mode.
            case "PassThrough":
                Matcher set = Pattern.compile("MCU\\+PAS\\+([BTVM])(-\\d|\\d\\d)&").matcher(argument);
                if (set.matches()) {
                    for (String setting : sound.keySet()) {
                        if (setting.substring(0, 1).equalsIgnoreCase(set.group(1))) {
                            sound.put(setting, Integer.parseInt(set.group(2)));
                        }
                    }
                } else if (!argument.equals("MCU+PAS+GET&")) {
                    return null;
                }
                StringBuilder report = new StringBuilder();
                for (Map.Entry<String, Integer> setting : sound.entrySet()) {
                    report.append("MCU+PAS+EQ:").append(setting.getKey()).append(':').append(setting.getValue()).append('&');
                }
                return report.toString();
            // Play queue, transport and service log-ins; a refused call is answered null (404) as well.
            case "BrowseQueue": {
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (Map<String, String> track : tracks) {
                    Map<String, String> row = new LinkedHashMap<String, String>(track);
                    row.put("sourceType", queueName);
                    list.add(row);
                }
                Map<String, Object> queue = new LinkedHashMap<String, Object>();
                queue.put("Name", queueName);
                queue.put("LastPlayIndex", String.valueOf(index));
                queue.put("tracksList", list);
                return new Gson().toJson(queue);
            }
            case "PlayQueueWithIndex": {
                String[] parts = argument.split(":", 2);
                int row = Integer.parseInt(parts[0]);
                if (!parts[1].equals(queueName) || row < 0 || row >= tracks.size()) {
                    return null;
                }
                index = row;
                playing = true;
                return "OK";
            }
            case "PlayQueueWithSource": {
                String[] parts = argument.split(":", 2);
                Map<String, Object> source = new Gson().fromJson(parts[1], Map.class);
                sources.put(String.valueOf(source.get("Name")), source);
                queueName = String.valueOf(source.get("Name"));
                tracks.clear();
                index = Integer.parseInt(parts[0]) - 1;
                playing = true;
                status.put("PlayMedium", "SONGLIST-NETWORK");
                return "OK";
            }
            case "GetNowPlaying": {
                Map<String, String> now = new LinkedHashMap<String, String>();
                if (index >= 0 && index < tracks.size()) {
                    now.putAll(tracks.get(index));
                    now.put("sourceType", queueName);
                }
                now.put("PlayMedium", String.valueOf(status.getOrDefault("PlayMedium", "")));
                return new Gson().toJson(now);
            }
            case "PlayPause":
                playing = !playing;
                return "OK";
            case "Next":
            case "Previous":
                if (!tracks.isEmpty()) {
                    index = (index + (name.equals("Next") ? 1 : tracks.size() - 1)) % tracks.size();
                    playing = true;
                }
                return "OK";
            case "CreateQueue": {
                Map<String, Object> source = new LinkedHashMap<String, Object>();
                String list = element(argument, "ListName");
                String user = element(argument, "Login_username");
                source.put("Name", list);
                source.put("Source", list);
                source.put("SearchUrl", element(argument, "SearchUrl"));
                source.put("userID", user);
                source.put("MarkSearch", user.isEmpty() ? "0" : "1");
                sources.put(list, source);
                logins.put(list, user);
                return "OK";
            }
            case "BrowseTotalQueue":
                return new Gson().toJson(sources.values());
            case "LoginTidal":
                logins.put("Tidal", argument);
                return tidalUser();
            case "LoginTidalWithCredentials":
                logins.put("Tidal", String.valueOf(new Gson().fromJson(argument, Map.class).get("username")));
                return tidalUser();
            case "GetTidalUserInfo": {
                if (!logins.containsKey("Tidal")) {
                    return "{\"msg\":\"not login\"}";
                }
                Map<String, Object> info = new Gson().fromJson(tidalUser(), Map.class);
                info.put("id", info.remove("userId"));
                info.put("username", logins.get("Tidal"));
                return new Gson().toJson(info);
            }
            // Amazon Music.
            case "GetUserInfo": {
                // The service's account "k=v:k=v..." as JSON; "not login" without one.
                Map<String, String> account = new LinkedHashMap<String, String>();
                for (String field : logins.getOrDefault(argument, "").split(":")) {
                    if (field.contains("=")) {
                        account.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                    }
                }
                return account.isEmpty() ? "{\"msg\":\"not login\"}" : new Gson().toJson(account);
            }
            case "Login":
                // A log-in with the service's name only starts it with no account.
                logins.remove(argument);
                return "OK";
            case "SetPlayMode":
                playMode = Integer.parseInt(argument);
                return "OK";
            default:
                return null;
        }
    }

    /** The events after the since-th, once there is one or 5 s have passed; none for since -1. */
    private String events(int since) {
        long end = System.currentTimeMillis() + 5000;
        while (since >= 0 && events.size() <= since && System.currentTimeMillis() < end) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                break;
            }
            raiseEvents();
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("next", events.size());
        reply.put("events", since < 0 ? Collections.emptyList() : events.subList(Math.min(since, events.size()), events.size()));
        return new Gson().toJson(reply);
    }

    /** Raises an event for each of its queue's name, playing row and track there that changed since told. */
    private synchronized void raiseEvents() {
        String track = index >= 0 && index < tracks.size() ? String.valueOf(tracks.get(index)) : "";
        if (!queueName.equals(toldName)) {
            events.add("QueueName");
        }
        if (index != toldIndex) {
            events.add("QueueIndex");
        }
        if (!track.equals(toldTrack)) {
            events.add("Track");
        }
        toldName = queueName;
        toldIndex = index;
        toldTrack = track;
    }

    /**
     * Pushes an Amazon Music event, "PRIMEMUSIC" and its JSON, as the speaker does when the account
     * must be bought ("BuyAccount") or plays on another device ("otherDevice", not once told to stop).
     */
    public synchronized void primeEvent(String json) {
        if (deviceEvents || !json.contains("otherDevice")) {
            events.add("PRIMEMUSIC" + json);
            notifyAll();
        }
    }

    /** The signed-in TIDAL user's session: the id stands for the user name. */
    private String tidalUser() {
        String user = logins.get("Tidal");
        Map<String, String> session = new LinkedHashMap<String, String>();
        session.put("userId", String.valueOf(Math.abs(user.hashCode())));
        session.put("sessionId", UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString());
        session.put("countryCode", "US");
        return new Gson().toJson(session);
    }

    /** The text of the XML element name, unescaped; "" when there is none. */
    private static String element(String xml, String name) {
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName(name);
            return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
        } catch (Exception e) {
            return "";
        }
    }

    // Add-speaker flow: the EasyLink reply.

    /** Sends its EasyLink reply (EASYLINK, LOCATION, USN and SERVER lines) by UDP to the phone at phone. */
    public void sendEasyLinkReply(InetSocketAddress phone) throws IOException {
        byte[] reply = ("EASYLINK: 1\r\nLOCATION: http://" + host() + "/description.xml\r\nUSN: uuid:" + status.get("uuid")
                + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\nSERVER: Linux UPnP/1.0 Speaker/1.0 http\r\n")
                .getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(reply, reply.length, phone));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        System.out.println("speaker at " + new Speaker().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
