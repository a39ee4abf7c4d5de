/*
 * Exercises the socket layer on the loopback interface. It covers a TCP socket reconnecting, the
 * multi-socket center replacing a connection to the same address, a UDP socket's port and round
 * trip, and the network-state monitor's failure path. Events turns every callback into a line on a
 * queue, so each test asserts events in arrival order and waits at most five seconds for each.
 */
package com.soldanix.socket.stable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.soldanix.socket.LxMutilSocketCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The transports under the controller's connection, on this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
public class SocketTest {
    /** Every socket event as a line; also a socket center, for its network-state receiver. */
    static class Events extends LxSocketCenter implements SocketEventListener {
        final BlockingQueue<String> q = new LinkedBlockingQueue<>();

        Events() {
            super(RuntimeEnvironment.getApplication());
        }

        /**
         * Returns null after five seconds without an event, so a missing callback fails the
         * assertion instead of hanging the test.
         */
        String next() throws InterruptedException {
            return q.poll(5, TimeUnit.SECONDS);
        }

        public void connect(String serverAddr, int port) {}

        public void send(byte[] data) {}

        public void close() {}

        public void onConnect(boolean success) {
            q.add("connect " + success);
        }

        public void onDisconnect(LxSocket.DisconnectReason reason) {
            q.add("disconnect " + reason);
        }

        public void onSendFail(LxSocket.SendFailReason reason, byte[] data) {
            q.add("fail " + reason);
        }

        public int onReceive(byte[] data, int length, String fromIp, int fromPort) {
            // The line is the payload as text plus the sender's port, so tests can check both.
            q.add(new String(data, 0, length) + " " + fromPort);
            return 0;
        }

        public void onWifiStateChanged(boolean isOpen) {}

        public void onMobileNetStateChanged(boolean enabled) {}
    }

    /** A TCP socket connects and reads again after a close; a second connect to an ip closes the first. */
    @Test
    public void tcpReconnect() throws Exception {
        // Port 0 takes a free port, and the server listens only on loopback, with a backlog of 5.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            int port = server.getLocalPort();
            TcpSocket socket = new TcpSocket();
            Events e = new Events();
            socket.setOnSocketConnectEventListener(e);
            socket.setOnSocketReceiveEventListener(e);
            // Two rounds on the same TcpSocket show that it connects and receives again after a
            // close.
            for (String word : new String[]{"one", "two"}) {
                socket.connect("127.0.0.1", port);
                assertEquals("connect true", e.next());
                try (Socket peer = server.accept()) {
                    peer.getOutputStream().write(word.getBytes());
                    assertEquals(word + " " + port, e.next());
                    socket.close();
                    // A close asked for by the caller is reported with the DISCONNECT_PY_USER
                    // reason.
                    assertEquals("disconnect DISCONNECT_PY_USER", e.next());
                }
            }

            LxMutilSocketCenter center = new LxMutilSocketCenter(RuntimeEnvironment.getApplication());
            center.connect("127.0.0.1", port, e);
            try (Socket first = server.accept()) {
                center.connect("127.0.0.1", port, e);
                // The second connection is accepted and closed at once; only the first matters
                // here.
                server.accept().close();
                first.setSoTimeout(5000);
                // A read of -1 means the first connection was closed from the center's side. The 5
                // s timeout turns a connection that stays open into a failure instead of a hang.
                assertEquals(-1, first.getInputStream().read());
            }
        }
    }

    /** A UDP socket binds the port it was given, is open once connected and passes on what arrived. */
    @Test
    public void udp() throws Exception {
        int own;
        // A throwaway socket finds a free port and is closed before UdpSocket binds that port.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            own = probe.getLocalPort();
        }
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(5000);
            UdpSocket socket = new UdpSocket(own);
            Events e = new Events();
            socket.setOnSocketConnectEventListener(e);
            socket.setOnSocketReceiveEventListener(e);
            // Connecting reports success through the listener, and isConnected becomes true.
            socket.connect("127.0.0.1", peer.getLocalPort());
            assertEquals("connect true", e.next());
            assertTrue(socket.isConnected());
            socket.send("ping".getBytes());
            DatagramPacket p = new DatagramPacket(new byte[64], 64);
            peer.receive(p);
            // The datagram's source port is own, which shows the socket bound the port it was
            // given.
            assertEquals(own, p.getPort());
            // The reply goes back to where the ping came from and arrives as "ok" plus the peer's
            // port.
            peer.send(new DatagramPacket("ok".getBytes(), 2, p.getSocketAddress()));
            assertEquals("ok " + peer.getLocalPort(), e.next());
            socket.close();
        }
    }

    /** With no sticky connectivity broadcast the monitor reports failure and leaves no receiver behind. */
    @Test
    public void netStateMonitor() {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Receivers for the connectivity action are counted before and after, so a registration
        // left behind would raise the count.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).size();
        assertFalse(new Events().startMonitorNetState());
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).size());
    }
}
