/*
 * Keeps one process-wide UDP socket bound to a local port, sends datagrams from it and, on a
 * background thread, passes each reply as text with its sender's address to a ReceiveListener.
 * instance creates the singleton on its first call, and close clears it so the next instance call
 * binds a new socket. startReceive needs an instance first; the listener may be set before or
 * after, since the loop reads it again for each datagram.
 */
package com.soldanix.wifi.ap;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class DatagramSocketConnector {

	private static DatagramSocketConnector datagramSocketConnector;
	private DatagramSocket socket;
	/**
	 * Built with the connector and started at most once; close interrupts it, but the loop ends
	 * only when receive throws on the closed socket.
	 */
	private Thread receiveThread = new Thread() {

		@Override
		public void run() {
			receive();
		}
	};

	private ReceiveListener receiveListener;

	private DatagramSocketConnector(int port) throws SocketException {
		if (socket == null || !socket.isConnected()) {
			// Reuse lets a rescan bind the port again while the socket it just closed is still
			// being released by its receive thread.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			// Binds the wildcard address on the given port.
			socket.bind(new InetSocketAddress(port));
		}
	}

	public static DatagramSocketConnector instance(int port)
			throws SocketException {
		// The port matters only on the first call: instance(8000) then instance(9000) returns the
		// socket bound to 8000.
		if (datagramSocketConnector == null) {
			datagramSocketConnector = new DatagramSocketConnector(port);
		}
		return datagramSocketConnector;
	}

	/**
	 * 开始接收
	 */
	public void startReceive() {
		if (!receiveThread.isAlive()) {
			receiveThread.start();
		}
	}

	/**
	 * 发送消息
	 */
	public void send(byte data[], SocketAddress target) {
		try {
			DatagramPacket datagramPacket = new DatagramPacket(data,
					data.length, target);
			// Errors are logged, not rethrown, so callers cannot tell whether a datagram left.
			socket.send(datagramPacket);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param data
	 * @param address
	 * @param port
	 */
	public void send(byte[] data, String address, int port) {
		Log.i("NetManager", "send to " + address + ":" + port + ":" + data);
		SocketAddress socketAddress = new InetSocketAddress(address, port);
		try {
			send(data, socketAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Each send through this overload blocks its caller 100 ms, so a run of sends is
			// spaced at least that far apart.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		if (receiveThread != null) {
			receiveThread.interrupt();
		}
		// Cleared first, so the next instance call creates a new connector.
		datagramSocketConnector = null;
		if (socket != null) {
			try {
				// Closing wakes the blocked receive with an exception, which ends the receive
				// loop.
				socket.close();
			} catch (Exception e) {

			}
		}
		socket = null;
	}

	private void receive() {
		while (true) {
			// Datagrams longer than 8192 bytes are cut to that size.
			byte[] data = new byte[8192];
			DatagramPacket packet = new DatagramPacket(data, data.length);
			try {
				if (socket != null && !socket.isClosed()) {
					socket.receive(packet);
				}
				// Decoded with the platform default charset.
				String result = new String(packet.getData(), 0,
						packet.getLength());
				Log.e("DD____receive", "receiveResult: " + result);
				if (receiveListener != null) {
					receiveListener.afterReceive(packet.getAddress()
							.getHostAddress(), result);
				}
			} catch (Exception e) {
				// Any exception, the listener's InterruptedException included, ends the loop and
				// the thread.
				e.printStackTrace();
				Log.e("DD____receive", "Exception");
				break;
			}
		}
	}

	public void setReceiveListener(ReceiveListener receiveListener) {
		this.receiveListener = receiveListener;
	}

	public interface ReceiveListener {
		void afterReceive(String address, String receiveResult)
				throws InterruptedException;
	}

}
