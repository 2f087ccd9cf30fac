package com.bravevan.library.smartlinkver2.matcheasylink.easylink;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

/**
 * The EasyLink sender's receiving side: a UDP socket on the phone's address that hands each
 * datagram a speaker sends to it (its reply once set up) to the controller, until stopped.
 */
public class EasyLinkSender implements Runnable {

    private DatagramSocket socket;
    private EasyLinkController controller;

    /** Opens the socket on local, on a free port. */
    public void start(InetAddress local, EasyLinkController controller) throws SocketException {
        this.controller = controller;
        // Port 0 lets the system pick a free port, which getLocalPort reports. Call start before
        // getLocalPort or run, because the socket is null until then.
        socket = new DatagramSocket(new InetSocketAddress(local, 0));
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[2048];
        // Calling stop closes the socket, which makes the blocked receive throw, and that ends the
        // loop.
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                // Any receive failure ends the thread for good; there is no retry.
                return;
            }
            // The controller reads the datagram on another thread, so it gets a copy the next receive
            // cannot overwrite.
            controller.onPacket(new DatagramPacket(Arrays.copyOf(buffer, packet.getLength()), packet.getLength(),
                    packet.getSocketAddress()));
        }
    }

    public void stop() {
        socket.close();
    }
}
