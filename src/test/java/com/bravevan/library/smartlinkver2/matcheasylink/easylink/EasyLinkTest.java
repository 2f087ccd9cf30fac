/*
 * Checks how the app handles EasyLink replies. Two tests start the app's listener on loopback,
 * send it a reply over UDP and read what it stored in EasyLinkResultStore and SecurityModeStore. A
 * third test calls EasyLinkParser directly on header text. The received helper makes a new
 * controller on each call and stops it afterwards.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravevan.library.smartlinkver2.ProductSettings;
import com.bravevan.library.smartlinkver2.link.result.EasyLinkResultStore;
import com.galsaza.SpeakerTest;
import com.galsaza.action.security.SecurityModeStore;
import com.galsaza.app.WAApplication;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class EasyLinkTest extends SpeakerTest {

    @Test
    public void speakersReplyIsParsedAndStored() throws Exception {
        Map<String, Object> result = received(speaker::sendEasyLinkReply);
        assertEquals("127.0.0.1", result.get("IP"));
        assertEquals(speaker.status.get("uuid"), result.get("UUID"));
        assertEquals("http", SecurityModeStore.getSecurityMode("127.0.0.1"));
    }

    @Test
    public void replyWithoutServerLineIsStoredWithNoSecurityMode() throws Exception {
        byte[] reply = "EASYLINK: 1\r\nLOCATION: http://127.0.0.2:49152/description.xml\r\n".getBytes(StandardCharsets.UTF_8);
        Map<String, Object> result = received(listener -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(reply, reply.length, listener));
            }
        });
        assertEquals("127.0.0.2", result.get("IP"));
        assertNull(SecurityModeStore.getSecurityMode("127.0.0.2"));
    }

    /** Sends a reply to the app's EasyLink listener. */
    private interface Reply {
        void to(InetSocketAddress listener) throws Exception;
    }

    /** Starts the app's listener, lets the reply reach it and returns what the app stored. */
    private Map<String, Object> received(Reply reply) throws Exception {
        // Cleared first, or the wait below could end at once on the previous test's result.
        EasyLinkResultStore.getInstance().setResult(null);
        EasyLinkController controller = new EasyLinkController(WAApplication.instance);
        controller.start(InetAddress.getLoopbackAddress());
        try {
            reply.to(new InetSocketAddress(InetAddress.getLoopbackAddress(), controller.getSender().getLocalPort()));
            waitFor(() -> EasyLinkResultStore.getInstance().getResult() != null);
        } finally {
            // Stops the sender even when the wait times out, so no listener outlives the call.
            controller.stopSender();
        }
        return EasyLinkResultStore.getInstance().getResult();
    }

    @Test
    public void headerRules() {
        String reply = "HTTP/1.1 200 OK\r\nEASYLINK: 1\r\nLOCATION: http://10.1.2.3:49152/description.xml\r\n"
                + "USN: uuid:FF31F09E-1A5B::urn:schemas-upnp-org:device:MediaRenderer:1\r\nSERVER: Linux HTTPS 2.0\r\n";
        Map<String, Object> parsed = EasyLinkParser.parseResponse(reply);
        assertEquals("10.1.2.3", parsed.get("IP"));
        // The UUID is the USN text between "uuid:" and "::".
        assertEquals("FF31F09E-1A5B", parsed.get("UUID"));
        // A SERVER line with an https token gives that token lower-cased with what follows it
        // ("HTTPS 2.0" becomes "https 2.0"); a line without https gives "http".
        assertEquals("https 2.0", parsed.get("SECURITY_MODE"));
        assertEquals("https 3.0", EasyLinkParser.parseResponse(reply.replace("HTTPS 2.0", "https 3.0")).get("SECURITY_MODE"));
        assertEquals("https", EasyLinkParser.parseResponse(reply.replace("HTTPS 2.0", "https")).get("SECURITY_MODE"));
        assertEquals("http", EasyLinkParser.parseResponse(reply.replace("HTTPS 2.0", "UPnP/1.0")).get("SECURITY_MODE"));
        // A reply is rejected (null) when EASYLINK is 0 or when the LOCATION header is missing.
        assertNull(EasyLinkParser.parseResponse(reply.replace("EASYLINK: 1", "EASYLINK: 0")));
        assertNull(EasyLinkParser.parseResponse(reply.replace("LOCATION", "PLACE")));

        // Under this product type a reply also needs a MES header, whose value is kept; the
        // finally block restores the default type for the other tests.
        ProductSettings.productType = ProductType.ALIBABA;
        try {
            assertNull(EasyLinkParser.parseResponse(reply));
            assertEquals("k=v", EasyLinkParser.parseResponse(reply + "MES: k=v\r\n").get("MES"));
        } finally {
            ProductSettings.productType = ProductType.MAINMUZO;
        }
    }
}
