/*
 * Stand-in for the speaker, a device that is not rebuilt here. A small HTTP server on loopback
 * that holds one speaker's state and answers the app's requests from it:
 *   GET  /description.xml        its UPnP device description (name and UDN), read by discovery;
 *   GET  /cmd/<name>[:arg[:arg]] a command; getStatusEx reports the state as JSON, the others
 *                                change or report it;
 *   POST /upnp/<Action>          a control action with its argument as the body.
 * Once set up it also answers EasyLink over UDP (sendEasyLinkReply); SpeakerBle plays it in BLE
 * setup mode.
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
import java.net.DatagramPacket;
import java.net.DatagramSocket;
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
	}

	/** Starts serving on loopback; port 0 takes a free port. Returns "127.0.0.1:port". */
	public String start(int port) throws IOException {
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
			default:
				return null;
		}
	}

	/** Runs a control action; null when the speaker does not know it. */
	private String action(String name, String argument) {
		switch (name) {
			default:
				return null;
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
