/*
 * Builds module commands as text lines and sends each as one UDP datagram through the
 * DatagramSocketConnector singleton, either to a given host and port or to the stored default
 * target. The manager is itself a singleton whose local port comes from the first getInstance
 * call; stop closes the connector and clears both singletons so the next getInstance binds again.
 * Replies reach the listener set with setUdpReceiveListener once startUdpReceive has run. Every
 * send blocks the caller about 100 ms, and methods that splice caller text into a command log and
 * send nothing when that text holds a carriage return or line feed.
 */
package com.soldanix.wifi.ap;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;

public class UdpManager {
	/**
	 * Shared with every other caller of DatagramSocketConnector.instance.
	 */
	private DatagramSocketConnector socketConnector;
	private static UdpManager manager;
	private int defPort;
	private String defAddress;

	/**
	 * @param ctx
	 * @param localPort
	 *            本地发起通讯的端口，接收模组的回应包端口
	 * @throws SocketException
	 */
	public static UdpManager getInstance(Context ctx, int localPort) throws SocketException {
		// ctx is never used, and localPort counts only when the manager is created.
		if (manager == null) {
			manager = new UdpManager(ctx, localPort);
		}
		// Every call resets the default target to broadcast, discarding any earlier
		// setDefaultAddress. The relay.discovery.address property can point it elsewhere.
		manager.setDefaultAddress(System.getProperty("relay.discovery.address", "255.255.255.255"), 48899);
		return manager;
	}

	/**
	 * @param ctx
	 * @param port
	 *            本地发起通讯的端口，接收模组的回应包端口
	 * @throws SocketException
	 */
	private UdpManager(Context ctx, int port) throws SocketException {
		// If the port cannot be bound, this throws and manager stays null, so the next getInstance
		// tries again.
		socketConnector = DatagramSocketConnector.instance(port);
		setDefaultAddress(System.getProperty("relay.discovery.address", "255.255.255.255"), 48899);
	}

	/**
	 * @param address
	 *            默认目标地址
	 * @param port
	 *            默认目标端口
	 */
	public void setDefaultAddress(String address, int port) {
		defAddress = address;
		defPort = port;
	}

	public void QuitAT(String destinationAddress, int destinationPort) {
		Log.e("AT", "address:" + destinationAddress + " port:" + destinationPort);
		socketConnector.send(getBytes("AT+Q\n"), destinationAddress, destinationPort);
	}

	public void QuitAt() {
		QuitAT(defAddress, defPort);
	}

	/**
	 * Unlike the AT commands, this payload has no trailing newline.
	 */
	public void connectWiFi(String destinationAddress, int destinationPort) {
		socketConnector.send(
				getBytes("HF-A11ASSISTHREAD"),
				destinationAddress, destinationPort);
	}
	public void connectWiFi() {
		connectWiFi(defAddress, defPort);
	}

	
	/**
	 * Also sent without a trailing newline.
	 */
	public void cmdForWifi(String destinationAddress, int destinationPort) {
		socketConnector.send(
				getBytes("+ok"), destinationAddress, destinationPort);
	}

	public void cmdForWifi() {
		cmdForWifi(defAddress, defPort);
	}




	
	public void setUdpReceiveListener(DatagramSocketConnector.ReceiveListener listener) {
		socketConnector.setReceiveListener(listener);
	}

	/**
	 * Does nothing while the connector's receive thread is running.
	 */
	public void startUdpReceive() {
		socketConnector.startReceive();
	}

	public void stop() {
		if (socketConnector != null) {
			socketConnector.close();
		}
		// Cleared so the next getInstance builds a new manager on a new connector.
		manager=null;
	}

	public void searchTabWifi(String address, int port) {
		socketConnector.send(
				getBytes("AT+WSCAN\n"), address, port);
	}
	public void searchTabWifi() {
		searchTabWifi(defAddress, defPort);
	}

	public void modeWifi(String address, int port) {
		socketConnector.send(
				getBytes("AT+WMODE\n"), address, port);
	}

	public void querySsidWifi(String address, int port) {
		socketConnector.send(getBytes("AT+WSSSID\n"), address, port);
	}

	public void querySsidWifi() {
		socketConnector.send(getBytes("AT+WSSSID\n"),defAddress,defPort);
	}

	public void setSsidWifi(String ssid, String address, int port) {
		// A null ssid passes this check and is sent as "AT+WSSSID=null\n".
		if (hasLineBreak(ssid)) {
			Log.w("AT", "ssid contains a line break, command not sent");
			return;
		}
		String atCmd = "AT+WSSSID=" + ssid + "\n";
		socketConnector.send(getBytes(atCmd), address, port);
	}

	/**
	 * Null counts as having no line break.
	 */
	private static boolean hasLineBreak(String value) {
		return value != null && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0);
	}

	/**
	 * Every Java platform must support UTF-8, so the null result is not expected in practice.
	 */
	private byte[] getBytes(String str){
		byte[] bytes = null;
		try {
			bytes = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = null;
			e.printStackTrace();
		}
		return bytes;
	}
	public void setSsidWifi(String ssid) {
		setSsidWifi(ssid,defAddress,defPort);
	}

	public void querySkeyWifi(String address, int port) {
		socketConnector.send(getBytes("AT+WSKEY\n"), address, port);
	}

	public void setSkeyWifi(String authmode, String encryption, String key,
			String address, int port) {
		String atCmd;
		if (hasLineBreak(authmode) || hasLineBreak(encryption) || hasLineBreak(key)) {
			Log.w("AT", "parameter contains a line break, command not sent");
			return;
		}
		// Example: ("WPA2PSK", "TKIPAES", "k") is sent as "AT+WSKEY=WPA2PSK,TKIP,k\n".
		if ("TKIPAES".equals(encryption)) {
			encryption = "TKIP";
		}
		atCmd = "AT+WSKEY=" + authmode + "," + encryption + "," + key + "\n";
		socketConnector.send(getBytes(atCmd), address, port);
	}

	public void setAPSkeyWifi(String key, String address, int port) {
		String atCmd;
		if (hasLineBreak(key)) {
			Log.w("AT", "key contains a line break, command not sent");
			return;
		}
		// A null, empty or all-space key selects the second form, with no key.
		if (key != null && !key.trim().equals("")) {
			atCmd = "AT+WAKEY=WPA2PSK,AES,WPA2PSK,TKIPAES," + key + "\n";
		} else {
			atCmd = "AT+WAKEY=WPA2PSK,AES,OPEN,NONE\n";
		}
		socketConnector.send(getBytes(atCmd), address, port);
	}

	public void setAPSkeyWifi(String key) {
		setAPSkeyWifi(key, defAddress, defPort);
	}

	public void setSkeyWifi(String auth, String key) {
		// Example: "WPAPSKWPA2PSK/AES" becomes authmode WPA2PSK and encryption AES; text without a
		// "/" sends OPEN,NONE together with the key.
		String[] authmode = auth.split("/");
		if (authmode.length >= 2) {
			if (authmode[0].equals("WPAPSKWPA2PSK")) {
				authmode[0] = "WPA2PSK";
			} else if (authmode[0].equals("WPAWPA2")) {
				authmode[0] = "WPA2";
			}
			setSkeyWifi(authmode[0], authmode[1], key, defAddress, defPort);
		} else {
			setSkeyWifi("OPEN", "NONE", key, defAddress, defPort);
		}
	}

	public void setSkeyWifi(String key, String address, int port) {
		String atCmd;
		if (hasLineBreak(key)) {
			Log.w("AT", "key contains a line break, command not sent");
			return;
		}
		if (key != null && !key.trim().equals("")) {
			atCmd = "AT+WSKEY=WPA2PSK,TKIPAES," + key + "\n";
		} else {
			atCmd = "AT+WSKEY=OPEN,NONE\n";
		}
		// Unlike the other commands, this one is encoded with the platform default charset rather
		// than getBytes.
		socketConnector.send(atCmd.getBytes(), address, port);
	}

	public void setSkeyWifi(String key) {
		setSkeyWifi(key, defAddress, defPort);
	}

	public void queryLink(String address, int port) {
		socketConnector.send(getBytes("AT+WSLK\n"), address, port);
	}

	public void resetWifi(String address, int port) {
		socketConnector.send(getBytes("AT+RELD\n"), address, port);
	}

	public void resetWifi() {
		resetWifi(defAddress, defPort);
	}

	public void restartDevice(String address, int port) {
		socketConnector.send(getBytes("AT+Z\n"), address, port);
	}

	public void restartDevice() {
		restartDevice(defAddress, defPort);
	}

	public void queryAP(String address, int port) {
		socketConnector.send(getBytes("AT+WAP\n"), address, port);
	}

	public void queryAP() {
		queryAP(defAddress, defPort);
	}

	public void setAP(String ssid, String key) {
		// Both values are checked before the first datagram, so a bad key also stops the AT+WAP
		// line from being sent.
		if (hasLineBreak(ssid) || hasLineBreak(key)) {
			Log.w("AT", "parameter contains a line break, command not sent");
			return;
		}
		String atCmd = "AT+WAP=11BGN," + ssid + ",AUTO\n";
		// The first of two datagrams; the pause inside send keeps them at least 100 ms apart.
		socketConnector.send(getBytes(atCmd),defAddress,defPort);
		// A null, empty or all-space key sends the OPEN,NONE form.
		if (key != null && !key.trim().equals("")) {
			atCmd = "AT+WAKEY=WPA2PSK,AES," + key + "\n";
		} else {
			atCmd = "AT+WAKEY=OPEN,NONE\n";
		}
		socketConnector.send(getBytes(atCmd), defAddress, defPort);
	}

	public void setAP(String mode, String ssid, String password, String address, int port) {
		if (hasLineBreak(mode) || hasLineBreak(ssid) || hasLineBreak(password)) {
			Log.w("AT", "parameter contains a line break, command not sent");
			return;
		}
		// The password goes into the third field just as given.
		String atCmd = "AT+WAP=" + mode + "," + ssid + "," + password + "\n";
		socketConnector.send(getBytes(atCmd), address, port);
	}

	public void queryWAN(String address, int port) {
		socketConnector.send(getBytes("AT+WANN\n"), address, port);
	}

	public void queryWAN() {
		queryWAN(defAddress, defPort);
	}

	public void setModeAP() {
		setModeAP(defAddress, defPort);
	}

	public void setModeAP(String address, int port) {
		socketConnector.send(getBytes("AT+WMODE=AP\n"), address, port);
	}

	public void setModeSTA() {
		setModeSTA(defAddress, defPort);
	}

	public void setModeSTA(String address, int port) {
		socketConnector.send(getBytes("AT+WMODE=STA\n"), address, port);
	}

	public void setFAPSTA(String address, int port) {
		socketConnector.send(getBytes("AT+FAPSTA=on\n"), address, port);
	}

	public void searchPasswd(String address, int port) {
		socketConnector.send(getBytes("AT+WAKEY\n"), address, port);
	}

	public void searchPasswd() {
		searchPasswd(defAddress, defPort);
	}

}
