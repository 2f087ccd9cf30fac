/*
 * Stand-in for the speaker in BLE setup mode (the speaker is a device, not rebuilt here): the GATT
 * peer of the BLE library stand-in com.clj.fastble.BleManager, in-process, found by its address.
 * It advertises its setup-mode data and takes the app's writes: a raw text that opens the session,
 * then frames 'P','L', type LE16, length LE16, body. Each frame is answered with notification
 * frames: LE16 0x4C50, LE16 0x8000, LE16 0, LE16 reply type, LE16 reply type, LE16 body length,
 * the JSON body; a frame goes out in pieces of the MTU's payload (MTU - 3 bytes).
 *   4097 device info -> {"commonInfo":{"protocolVersion":...}}
 *   4103 AP list     -> {"aplist":[{ssid,bssid,auth,encry,channel,extch,rssi}],"res":0}
 *   4098 ssid/pass   -> {"res":0}, then 4102 {"code":0,"uuid":...,"ip":...} once it joined the
 *                       network (the speaker's state takes the network name), else {"code":1}.
 * Above protocol 1.0.2 SSIDs and passwords travel as the upper-case hex of their UTF-8 bytes.
 */
package standin;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpeakerBle {

    public static final String SERVICE = "01000100-4C69-6E6B-506C-617947415454";
    public static final String CHARACTERISTIC = "02000100-4C69-6E6B-506C-617943484152";

    private static final Map<String, SpeakerBle> IN_RANGE = new ConcurrentHashMap<String, SpeakerBle>();

    public final String address;
    private final Speaker speaker;
    /** The protocol version it reports. */
    public String protocolVersion = "1.0.3";
    /** The Wi-Fi networks it can see, each with its password ("" for an open one). */
    public final Map<String, String> networks = new LinkedHashMap<String, String>();
    /** The largest MTU it agrees to. */
    public int maxMtu = 23;
    private int mtu = 23;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /** Puts the speaker into setup mode, in range under this Bluetooth address. */
    public SpeakerBle(Speaker speaker, String address) {
        this.speaker = speaker;
        this.address = address;
        IN_RANGE.put(address, this);
    }

    public static SpeakerBle at(String address) {
        return IN_RANGE.get(address);
    }

    public static Collection<SpeakerBle> inRange() {
        return IN_RANGE.values();
    }

    /** Leaves setup mode: it is out of range from now on. */
    public void close() {
        IN_RANGE.remove(address);
    }

    /**
     * Its advertising data: flags, manufacturer data (tag 0x4C50, platform, version, product id,
     * all big-endian, then the 6-byte address) and its name, the speaker's hotspot SSID.
     */
    public byte[] advert() {
        byte[] name = String.valueOf(speaker.status.get("ssid")).getBytes(StandardCharsets.UTF_8);
        byte[] ad = new byte[3 + 16 + 2 + name.length];
        byte[] head = { 2, 0x01, 0x06, 15, (byte) 0xFF, 0x4C, 0x50, 0, 1, 1, 3, 0, 1 };
        System.arraycopy(head, 0, ad, 0, head.length);
        String[] mac = address.split(":");
        for (int i = 0; i < 6; i++) {
            ad[head.length + i] = (byte) Integer.parseInt(mac[i], 16);
        }
        ad[19] = (byte) (name.length + 1);
        ad[20] = 0x09;
        System.arraycopy(name, 0, ad, 21, name.length);
        return ad;
    }

    /** Agrees on an MTU of at most maxMtu; returns it. */
    public synchronized int requestMtu(int wanted) {
        mtu = Math.min(wanted, maxMtu);
        return mtu;
    }

    /** Takes one written piece; returns the notifications it answers with (none until a frame is whole). */
    public synchronized List<byte[]> write(byte[] piece) {
        pending.write(piece, 0, piece.length);
        byte[] b = pending.toByteArray();
        if (b.length >= 2 && b[0] == 'P' && b[1] == 'L') {
            if (b.length < 6 || b.length < 6 + le16(b, 4)) {
                return Collections.emptyList();
            }
            pending.reset();
            return answer(le16(b, 2), new String(b, 6, le16(b, 4), StandardCharsets.UTF_8));
        }
        // Raw text opens the setup session; it has no answer.
        pending.reset();
        return Collections.emptyList();
    }

    private List<byte[]> answer(int type, String body) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        boolean hex = Integer.parseInt(protocolVersion.replace(".", "")) > 102;
        if (type == 4097) {
            reply.put("commonInfo", Collections.singletonMap("protocolVersion", protocolVersion));
        } else if (type == 4103) {
            List<Map<String, Object>> aps = new ArrayList<Map<String, Object>>();
            for (Map.Entry<String, String> network : networks.entrySet()) {
                boolean open = network.getValue().isEmpty();
                Map<String, Object> ap = new LinkedHashMap<String, Object>();
                ap.put("ssid", hex ? hex(network.getKey()) : network.getKey());
                ap.put("bssid", String.format("02:00:00:00:00:%02x", aps.size() + 1));
                ap.put("auth", open ? "OPEN" : "WPA2PSK");
                ap.put("encry", open ? "NONE" : "AES");
                ap.put("channel", 6);
                ap.put("extch", 0);
                ap.put("rssi", -48 - 6 * aps.size());
                aps.add(ap);
            }
            reply.put("aplist", aps);
            reply.put("res", 0);
        } else if (type == 4098) {
            Map<?, ?> wifi = new Gson().fromJson(body, Map.class);
            String ssid = hex ? unhex((String) wifi.get("ssid")) : (String) wifi.get("ssid");
            String pass = hex ? unhex((String) wifi.get("pass")) : (String) wifi.get("pass");
            reply.put("res", 0);
            List<byte[]> out = frames(4098, reply);
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            if (pass.equals(networks.get(ssid))) {
                synchronized (speaker) {
                    speaker.status.put("essid", ssid);
                }
                result.put("code", 0);
                result.put("uuid", speaker.status.get("uuid"));
                result.put("ip", speaker.host());
            } else {
                result.put("code", 1);
            }
            out.addAll(frames(4102, result));
            return out;
        } else {
            return Collections.emptyList();
        }
        return frames(type, reply);
    }

    private List<byte[]> frames(int type, Map<String, Object> body) {
        byte[] json = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[12 + json.length];
        int[] head = { 0x4C50, 0x8000, 0, type, type, json.length };
        for (int i = 0; i < head.length; i++) {
            frame[2 * i] = (byte) head[i];
            frame[2 * i + 1] = (byte) (head[i] >> 8);
        }
        System.arraycopy(json, 0, frame, 12, json.length);
        List<byte[]> pieces = new ArrayList<byte[]>();
        for (int i = 0; i < frame.length; i += mtu - 3) {
            pieces.add(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + mtu - 3)));
        }
        return pieces;
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static String hex(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }

    private static String unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
