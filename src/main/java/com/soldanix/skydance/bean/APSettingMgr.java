package com.soldanix.skydance.bean;

import android.content.Context;

import com.soldanix.wifi.ap.DatagramSocketConnector;
import com.soldanix.wifi.ap.UdpManager;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * AT settings of the connected controller's Wi-Fi module, sent over UDP to its ip. Each call
 * blocks (every command waits 100 ms), so callers run it off the main thread; calls take turns,
 * as they share the one UDP socket and its listener.
 */
public class APSettingMgr {
    private final String ip;
    private final int port;
    private final Context context;

    public APSettingMgr(String ip, int port, Context context) {
        this.ip = ip;
        this.port = port;
        this.context = context;
    }

    /**
     * The module with its default target set to the controller, after the handshake that opens
     * its AT commands; null if the UDP socket cannot be had. Replies go to listener (null: none)
     * until close, so that discovery does not take the handshake's "ip,mac,module" reply for a
     * newly found controller and connect again.
     */
    private UdpManager open(DatagramSocketConnector.ReceiveListener listener) {
        try {
            UdpManager udpManager = UdpManager.getInstance(context, port);
            udpManager.setUdpReceiveListener(listener);
            udpManager.setDefaultAddress(ip, port);
            udpManager.connectWiFi();
            udpManager.cmdForWifi();
            return udpManager;
        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Gives the replies back to discovery. */
    private void close(UdpManager udpManager) {
        if (ControllerListMgr.mInstance != null) {
            udpManager.setUdpReceiveListener(ControllerListMgr.mInstance.receiveListener);
        }
    }

    /**
     * Sets the controller's own network name and password.
     */
    public synchronized void setAP(String ssid, String key) {
        UdpManager udpManager = open(null);
        if (udpManager != null) {
            udpManager.setAP(ssid, key);
            close(udpManager);
        }
    }

    /**
     * Has the controller join the network ssid with key and restart in station mode. security is
     * as the module lists it, e.g. "WPAPSKWPA2PSK/TKIPAES".
     */
    public synchronized void setStation(String ssid, String security, String key) {
        UdpManager udpManager = open(null);
        if (udpManager != null) {
            udpManager.setSsidWifi(ssid);
            udpManager.setSkeyWifi(security != null ? security : "", key);
            udpManager.setModeSTA();
            udpManager.restartDevice();
            close(udpManager);
        }
    }

    /**
     * The networks the controller sees (AT+WSCAN), read from its reply lines
     * "Ch,SSID,BSSID,Security,Indicator" for 2 s.
     */
    public synchronized List<WifiInfo> searchWifi() {
        final List<WifiInfo> list = new ArrayList<>();
        UdpManager udpManager = open(new DatagramSocketConnector.ReceiveListener() {
            @Override
            public void afterReceive(String address, String receiveResult) {
                if (!ip.equals(address)) {
                    return;
                }
                for (String line : receiveResult.split("\r?\n")) {
                    String[] f = line.split(",");
                    if (f.length >= 4 && !"Ch".equals(f[0])) {
                        WifiInfo wifiInfo = new WifiInfo();
                        wifiInfo.SSID = f[1];
                        wifiInfo.Security = f[3];
                        synchronized (list) {
                            list.add(wifiInfo);
                        }
                    }
                }
            }
        });
        if (udpManager == null) {
            return list;
        }
        udpManager.searchTabWifi(ip, port);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        close(udpManager);
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }
}
