/*
 * Stand-in for the speaker, a device that is not rebuilt here. A small HTTP server on loopback
 * that holds one speaker's state and answers the app's requests from it:
 *   GET  /description.xml        its UPnP device description (name and UDN), read by discovery;
 *   GET  /cmd/<name>[:arg[:arg]] a command; getStatusEx reports the state as JSON, the others
 *                                change or report it;
 *   POST /upnp/<Action>          a control action with its argument as the body.
 * A command it does not know is answered 404. While it reboots after a firmware upgrade it
 * answers nothing. Run main to start one on its own.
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

public class Speaker {

	/** The state that getStatusEx reports, under the names the app reads. */
	public final Map<String, Object> status = new LinkedHashMap<String, Object>();

	/** The state it started with, which a factory reset brings back. */
	private final Map<String, Object> factory = new LinkedHashMap<String, Object>();

	private HttpServer server;

	/**
	 * Firmware upgrade: the length of each stage, and the failure an upgrade started from now on
	 * reports (2 download, 5 write; 0 none). The run's start, its failure and whether it installed.
	 */
	public long otaStageMs = 1000;
	public int otaFailure = 0;
	private long otaStart = -1;
	private int otaFailing;
	private boolean otaInstalled;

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
