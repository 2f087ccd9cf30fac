/*
 * Stand-in for the speaker, a device that is not rebuilt here. A small HTTP server on loopback
 * that holds one speaker's state and answers the app's requests from it:
 *   GET  /description.xml        its UPnP device description (name and UDN), read by discovery;
 *   GET  /cmd/<name>[:arg[:arg]] a command; getStatusEx reports the state as JSON, the others
 *                                change or report it;
 *   POST /upnp/<Action>          a control action with its argument as the body; PassThrough
 *                                takes the MCU strings "MCU+PAS+<B|T|V|M><2 chars>&" (set bass,
 *                                treble, virtual surround, midnight) and "MCU+PAS+GET&", and
 *                                reports all four as "MCU+PAS+EQ:<name>:<value>&...".
 * A command it does not know is answered 404. Run main to start one on its own.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Speaker {

	/** The state that getStatusEx reports, under the names the app reads. */
	public final Map<String, Object> status = new LinkedHashMap<String, Object>();

	/** The state it started with, which a factory reset brings back. */
	private final Map<String, Object> factory = new LinkedHashMap<String, Object>();
	/** Bass and treble (-5..5), virtual surround (0..3), midnight mode (0/1); set by their initials. */
	public final Map<String, Integer> sound = new LinkedHashMap<String, Integer>();

	private HttpServer server;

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
		status.put("playMedium", "");
		sound.put("bass", 0);
		sound.put("treble", 0);
		sound.put("vs", 0);
		sound.put("midnight", 0);
	}

	/** Starts serving on loopback; port 0 takes a free port. Returns "127.0.0.1:port". */
	public String start(int port) throws IOException {
		factory.putAll(status);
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
			if (path.equals("/description.xml")) {
				reply = "<root><device><friendlyName>" + status.get("DeviceName") + "</friendlyName><UDN>uuid:"
						+ status.get("uuid") + "</UDN></device></root>";
			} else if (path.startsWith("/cmd/")) {
				String[] parts = path.substring(5).split(":", -1);
				for (int i = 0; i < parts.length; i++) {
					parts[i] = URLDecoder.decode(parts[i], "UTF-8");
				}
				reply = command(parts);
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
	private String command(String[] c) {
		switch (c[0]) {
			case "getStatusEx":
				return new Gson().toJson(status);
			case "setDeviceName":
				status.put("DeviceName", c[1]);
				return "OK";
			// Speaker info page (AboutDeviceActivity).
			case "setHotspot":
				// "0" shows the hotspot SSID; "1" (hide-SSID flag) and "2" (hotspot strategy) hide it.
				status.put("hideSSID", c[1].equals("0") ? "0" : "1");
				if (!"".equals(status.getOrDefault("SSIDStrategy", ""))) {
					status.put("SSIDStrategy", c[1].equals("0") ? "0" : "2");
				}
				return "OK";
			case "setPassword":
				// Flag 1 with the hotspot password protects the hotspot, flag 0 opens it.
				status.put("securemode", c[1]);
				status.put("psk", c[1].equals("1") ? c[2] : "");
				return "OK";
			case "setLanguage":
				status.put("language", c[1]);
				return "OK";
			case "setSsid":
				status.put("ssid", c[1]);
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
				status.put("silenceUpgradeTime", c[1].equals("1") ? c[2] : "");
				return "OK";
			default:
				return null;
		}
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
			default:
				return null;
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
