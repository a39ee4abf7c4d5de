/*
 * Keeps the list of controllers found by a scan and connects to them. startScan() releases any
 * previous ControllerListMgr, obtains one through instance() and registers onServerFoundListener.
 * Found-server callbacks add or move controllers in controllerList, SSID callbacks label them by
 * IP, and the finished callback passes the list to the OnControllerChangedListener. Callers of
 * getControllerList() share the same list object, which is cleared at the start of each scan.
 */
package com.soldanix.skydance.bean;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用来管理扫描发现的全部控制器设备
 */

public class SkyDanceNetManager {
    private static final String tag = "SkyDanceNetManager";
    private ControllerListMgr controllerListMgr;
    private List<SkyDanceController> controllerList = new ArrayList<>();
    private Context context;
    private static SkyDanceNetManager instance;

    private boolean mIsNotConn = false;


    private SkyDanceNetManager(Context context) {
        this.context = context;
    }

    /**
     * Created on first use; the context from that first call is the one kept for all later calls.
     */
    public static SkyDanceNetManager instance(Context context) {
        if (instance == null) {
            instance = new SkyDanceNetManager(context);
        }
        return instance;
    }

    public void startScan(OnControllerChangedListener onControllerChangedListener) {

        this.onControllerChangedListener = onControllerChangedListener;
        controllerList.clear();

        // releaseOldSocket() clears the ControllerListMgr singleton, so the instance() call below
        // builds a new manager with a new socket.
        if (controllerListMgr != null) {
            controllerListMgr.releaseOldSocket();
        }
        controllerListMgr = ControllerListMgr.instance(context);
        controllerListMgr.setOnServerFoundListener(onServerFoundListener);
        controllerListMgr.start();
        Log.d("NetManager", "on start time:" + System.currentTimeMillis());
        Log.d("NetManager", "on start time:" + new Date(System.currentTimeMillis()));
    }

    public List<SkyDanceController> getControllerList() {
        return controllerList;
    }

    protected OnControllerChangedListener onControllerChangedListener;

    /**
     * Controllers are released only after a scan has set controllerListMgr; the list itself is
     * kept.
     */
    public void release() {
        if (controllerListMgr != null) {
            for (SkyDanceController controller : controllerList) {
                controller.release();
            }
        }
    }

    private ControllerListMgr.OnServerFoundListener onServerFoundListener = new ControllerListMgr.OnServerFoundListener() {
        @Override
        public void onServerFound(String ip, String mac) {
            addController2List(mac, ip);
            Log.e("NetManager", "on server found time:" + System.currentTimeMillis());
            Log.e("NetManager", "on server found time:" + new Date(System.currentTimeMillis()));
        }

        @Override
        public void onSsidGetted(String ip, String ssid) {
            Log.e("NetManager", ip + " ssid is: " + ssid);
            Log.e("NetManager", "on ssid getted time:" + System.currentTimeMillis());
            Log.e("NetManager", "on ssid getted time:" + new Date(System.currentTimeMillis()));

            if (controllerList != null) Log.e("NetManager:size", "controllerList:" + controllerList.size());

            // Only the first controller with a matching IP gets the SSID; replies for IPs not in
            // the list are dropped.
            for (SkyDanceController controller : controllerList) {
                if (ip.equals(controller.getIp())) {
                    controller.setSsid(ssid);
                    break;
                }
            }
        }

        @Override
        public void onServerFindFinished() {
            Log.e("NetManager", "onServerFindFinished");

            refreshUI();
        }
    };

    /**
     * A controller already listed under the same MAC is reused with its existing state, given the
     * new IP and moved to the front; otherwise the new object goes first. Unless
     * setisNotConn(true) was called, each add triggers connect().
     */
    public void addController2List(String mac, String ip) {
        SkyDanceController controller = new SkyDanceController();
        controller.setIp(ip);
        controller.setMac(mac);

        // 这里对同一个mac地址可能出现不同ip的情况做了处理
        for (int i = 0; i < controllerList.size(); i++) {
            SkyDanceController c = controllerList.get(i);
            if (c.getMac().equals(mac)) {
                controllerList.remove(c);
                c.setIp(controller.getIp());
                controller = c;
            }
        }
        controllerList.add(0, controller);
        if (!mIsNotConn) {
            Log.e("dd", "扫描连接");
            connect(controller);
        } else {
            Log.e("dd", "扫描不连接");
        }
    }

    public void setisNotConn(boolean isNotConn) {
        mIsNotConn = isNotConn;
    }


    private void refreshUI() {
        if (onControllerChangedListener != null) {
            onControllerChangedListener.onControllerListChanged(controllerList);
        }
    }

    /**
     * Connects on fixed port 8899 at the controller's current IP.
     */
    public void connect(SkyDanceController controller) {
        controller.connect(controller.getIp(), 8899);
    }
}
