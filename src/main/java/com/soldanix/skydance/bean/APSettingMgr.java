package com.soldanix.skydance.bean;

import android.content.Context;

import com.soldanix.wifi.ap.DatagramSocketConnector;
import com.soldanix.wifi.ap.UdpManager;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * AT settings of the connected controller's Wi-Fi module, sent over UDP to its ip. Each call
 * blocks (every command waits 100 ms), so callers run it off the main thread.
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
     * its AT commands; null if the UDP socket cannot be had.
     */
    private UdpManager open() {
        try {
            UdpManager udpManager = UdpManager.getInstance(context, port);
            udpManager.setDefaultAddress(ip, port);
            udpManager.connectWiFi();
            udpManager.cmdForWifi();
            return udpManager;
        } catch (SocketException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the controller's own network name and password.
     */
    public void setAP(String ssid, String key) {
        UdpManager udpManager = open();
        if (udpManager != null) {
            udpManager.setAP(ssid, key);
        }
    }

    /**
     * Has the controller join the network ssid with key and restart in station mode. security is
     * as the module lists it, e.g. "WPAPSKWPA2PSK/TKIPAES".
     */
    public void setStation(String ssid, String security, String key) {
        UdpManager udpManager = open();
        if (udpManager != null) {
            udpManager.setSsidWifi(ssid);
            udpManager.setSkeyWifi(security != null ? security : "", key);
            udpManager.setModeSTA();
            udpManager.restartDevice();
        }
    }

    /**
     * The networks the controller sees (AT+WSCAN), read from its reply lines
     * "Ch,SSID,BSSID,Security,Indicator" for 2 s. The scan's own listener is put back afterwards.
     */
    public List<WifiInfo> searchWifi() {
        final List<WifiInfo> list = new ArrayList<>();
        UdpManager udpManager = open();
        if (udpManager == null) {
            return list;
        }
        udpManager.setUdpReceiveListener(new DatagramSocketConnector.ReceiveListener() {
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
        udpManager.searchTabWifi(ip, port);
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (ControllerListMgr.netDao != null) {
            udpManager.setUdpReceiveListener(ControllerListMgr.netDao.receiveListener);
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }
}
