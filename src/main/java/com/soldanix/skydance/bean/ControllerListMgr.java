/*
 * Discovers controllers on the local network over UDP and reports them through
 * OnServerFoundListener. start() posts a message to the handler, which runs wifiRunnable on a new
 * worker thread to send the query commands through the shared UdpManager. Replies arrive in
 * receiveListener, which sorts them by regex into found-server or SSID callbacks. After a
 * one-second wait the worker reports the search as finished. One instance is kept in mInstance
 * until releaseOldSocket() clears it, so the next instance() call builds a new manager and socket.
 */
package com.soldanix.skydance.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.soldanix.wifi.ap.DatagramSocketConnector;
import com.soldanix.wifi.ap.UdpManager;

import java.net.SocketException;
import java.util.regex.Pattern;

public class ControllerListMgr {

    Context context;
    private final int REFRESH_WIF_OUT_TIME = 3 * 1000; // 3秒
    private OnServerFoundListener onServerFoundListener;
    private final int H_START_RECEIVE = 1000;
    private final int H_SEARCHWIFI_RECEIVE = 1001;
    public static ControllerListMgr mInstance = null;
    UdpManager udpManager;
    /**
     * 匹配IP的正则表达
     */
    private final String ipAtFront = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}(.+?)";
    /**
     * 匹配SSID 的正则表达
     */
    private final String ssidRegex = "((\\+ok=11)(BG||B||G||BGN||N)){1}(.+?),(.+?),(.+?)";

    /**
     * Created without an explicit Looper, so it handles messages on the thread that constructs
     * this object. Each start request interrupts any worker left from the previous start() before
     * launching a new one.
     */
    private Handler handler = new Handler() {
        private Thread wifiRunableThread = null;

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case H_START_RECEIVE:

                    if (wifiRunableThread != null) {
                        wifiRunableThread.interrupt();
                        wifiRunableThread = null;
                    }
                    wifiRunableThread = new Thread(wifiRunnable);
                    wifiRunableThread.start();

                case H_SEARCHWIFI_RECEIVE: {
                    break;
                }

            }

        }
    };

    public interface OnServerFoundListener {
        void onServerFound(String ip, String mac);

        void onSsidGetted(String ip, String ssid);

        void onServerFindFinished();

    }

    public void setOnServerFoundListener(OnServerFoundListener onServerFoundListener) {
        this.onServerFoundListener = onServerFoundListener;
    }

    private ControllerListMgr(Context context) {
        initUDPManager();
    }

    /**
     * If getInstance throws, udpManager stays null, so the listener calls below throw as well; the
     * second catch only logs that.
     */
    private void initUDPManager() {

        try {
            udpManager = UdpManager.getInstance(context, 48899);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        try {
            udpManager.setUdpReceiveListener(receiveListener);
            udpManager.startUdpReceive();
        } catch (Exception e) {
            Log.e("TAG", "error");
            e.printStackTrace();
        }

    }



    DatagramSocketConnector.ReceiveListener receiveListener = new DatagramSocketConnector.ReceiveListener() {
        @Override

        public void afterReceive(String ip, String message) throws InterruptedException {
            Log.e("NetManager:afterReceive", "Receive from:" + ip + ":" + message);
            // A reply that begins with a dotted IPv4 address is split on commas into address and
            // MAC for onServerFound. A reply matching the SSID pattern is passed on only when the
            // sender's IP is non-blank, and its second comma field is used as the SSID.
            if (Pattern.matches(ipAtFront, message)) {
                String[] s = message.split(",");
                onServerFoundListener.onServerFound(s[0], s[1]);
                Log.e("NetManager:afterReceive", "001");
            } else if (Pattern.matches(ssidRegex, message.trim()) && !(ip == null || "".equals(ip.trim()))) {
                String[] s = message.split(",");
                onServerFoundListener.onSsidGetted(ip, s[1]);

                Log.e("NetManager:afterReceive", "002");
            }
        }

    };


    /**
     * Creates the shared instance on first use; the context field is overwritten on every call, so
     * it holds the latest caller's context.
     */
    public static ControllerListMgr instance(Context context) {
        if (mInstance == null) {
            mInstance = new ControllerListMgr(context);
        }
        mInstance.context = context;
        return mInstance;

    }

    public void start() {

        try {
            udpManager.setUdpReceiveListener(receiveListener);
            handler.sendEmptyMessage(H_START_RECEIVE);
        } catch (Exception e) {
            Log.e("TAG", "error");
            e.printStackTrace();
        }
    }


    public void searchWifiTab() {
        handler.sendEmptyMessage(H_SEARCHWIFI_RECEIVE);
    }

    public void reconnectWiFi() {
        udpManager.QuitAt();
    }

    /**
     * Runs on the handler's worker thread, so onServerFindFinished is called on that thread. The
     * one-second sleep gives replies time to reach receiveListener before the search is reported
     * done; an interrupt during the sleep is printed and the finish callback still fires.
     */
    private Runnable wifiRunnable = new Runnable() {
        public void run() {
            udpManager.QuitAt();

            udpManager.connectWiFi();
            udpManager.cmdForWifi();
            udpManager.queryAP();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            onServerFoundListener.onServerFindFinished();

        }
    };


    private String getImgName(String s) {
        return "mnt/sdcard/LxCache/device-" + s + ".png";

    }

    /**
     * Clearing mInstance makes the next instance() call construct a new manager with its own
     * UdpManager.
     */
    public void releaseOldSocket() {
        if (null != udpManager) {
            udpManager.stop();
        }
        mInstance = null;
    }
}
