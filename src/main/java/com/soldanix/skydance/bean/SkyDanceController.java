/*
 * Stands for a controller reached over TCP port 8899, or for one of its zones, which
 * SkyDanceResponsedDataUtils creates from the zone list reply. connect opens the link through an
 * LxMutilSocketCenter with this object as its listener, and the socket callbacks keep the volatile
 * connected flag that send checks before it queues a frame. Frames are built on the caller's
 * thread and written by the shared single-thread sender. onReceive cuts the incoming bytes into
 * whole reply frames and hands each one to SkyDanceResponsedDataUtils, which fills subDevices for
 * getZone to search.
 */
package com.soldanix.skydance.bean;

import com.soldanix.bean.EventMsgDis;
import com.soldanix.bean.base.Device;
import com.soldanix.entity.TimerEntity;
import com.soldanix.socket.LxMutilSocketCenter;
import com.soldanix.socket.stable.LxSocket;
import com.soldanix.socket.stable.SocketEventListener;
import com.soldanix.socketservice.ApplicationU;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A controller found by the scan, connected over TCP 8899, or one of its zones (subDevices). A
 * zone has no connection of its own: it sends through its ParentDevice.
 */
public class SkyDanceController extends Device implements SocketEventListener {
    private static final int PORT = 8899;
    /** Writes leave the caller's thread, in order, since the UI thread may not use the network. */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private SkyDanceDeviceInfo deviceInfo;
    public SkyDanceCmdBuilder cmdBuilder;
    /**
     * Set to true by SkyDanceResponsedDataUtils once a zone list (01) reply has been read into
     * subDevices.
     */
    public boolean controllerNumberAndNameQueryIsSuccess;
    /**
     * Set on a zone from a match (05) reply: true only when the reply's first data byte is 1.
     */
    public boolean controllerTypeAndZomeSettingIsSuccess;
    public PatternStatus controllerCurrentPatternStatus = new PatternStatus();
    public List<TimerEntity> timerData = new ArrayList<>();
    private LxMutilSocketCenter socketCenter;
    /**
     * Volatile, so a value written in a socket callback is seen by send on whatever thread calls
     * it.
     */
    private volatile boolean connected;

    public static class PatternStatus {
        /** true while the zone is off */
        public boolean swichtStatus;
    }

    public SkyDanceController() {
        this(new SkyDanceDeviceInfo());
    }

    /**
     * cmdBuilder is made from this info, and setDeviceInfo does not build it again.
     */
    public SkyDanceController(SkyDanceDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        cmdBuilder = new SkyDanceCmdBuilder(deviceInfo);
    }

    public SkyDanceDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(SkyDanceDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getIp() {
        return deviceInfo.ip;
    }

    public void setIp(String ip) {
        deviceInfo.ip = ip;
    }

    public String getMac() {
        return deviceInfo.mac;
    }

    public void setMac(String mac) {
        deviceInfo.mac = mac;
    }

    public void setSsid(String ssid) {
        deviceInfo.ssid = ssid;
    }

    /**
     * Blocks until the connection opens or fails; onConnect reports which.
     */
    public void connect(String ip, int port) {
        // The ip is stored before connecting, so send addresses the same host and getIp reports
        // it.
        deviceInfo.ip = ip;
        // The center is created on the first connect and reused afterwards; reConnect closes it
        // before connecting again.
        if (socketCenter == null) {
            socketCenter = new LxMutilSocketCenter(ApplicationU.getApplication());
        }
        socketCenter.connect(ip, port, this);
    }

    public void reConnect(String ip) {
        if (socketCenter != null) {
            socketCenter.close();
        }
        connect(ip, PORT);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * connected is cleared before close, so send returns false at once, without waiting for a
     * disconnect callback.
     */
    public void release() {
        connected = false;
        if (socketCenter != null) {
            socketCenter.close();
        }
    }

    /**
     * The zone with this id, or null.
     */
    public SkyDanceController getZone(int zoneId) {
        // Every entry is cast, so subDevices must hold only SkyDanceController objects, as the
        // zone list reply fills it.
        for (Device device : subDevices) {
            SkyDanceController zone = (SkyDanceController) device;
            if (zone.deviceInfo.zoneId == zoneId) {
                return zone;
            }
        }
        return null;
    }

    /**
     * Queues the frame on the controller's connection; false when it is not connected.
     */
    public boolean send(SkyDanceCmd cmd) {
        // A zone hands the frame up the chain; the recursion ends at the controller whose
        // ParentDevice is null.
        if (ParentDevice != null) {
            return ((SkyDanceController) ParentDevice).send(cmd);
        }
        if (!connected) {
            return false;
        }
        final LxMutilSocketCenter.SocketMessage message = new LxMutilSocketCenter.SocketMessage();
        message.toIp = deviceInfo.ip;
        message.toPort = PORT;
        message.data = cmd.toByteArray();
        final LxMutilSocketCenter center = socketCenter;
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                center.send(message);
            }
        });
        // true only means the frame was queued; a failed write reaches onSendFail, which ignores
        // it.
        return true;
    }

    /**
     * Hands each whole reply frame in data[0..length) to SkyDanceResponsedDataUtils and moves an
     * unfinished one to the front; its length is the next read's offset.
     */
    @Override
    public int onReceive(byte[] data, int length, String fromIp, int fromPort) {
        int start = 0;
        byte[] head = SkyDanceCmd.HEAD;
        // Fewer than 19 bytes cannot yet show both the head and the length bytes at offsets 16 and
        // 17, so they are kept for the next read.
        while (length - start >= 19) {
            int i = 0;
            while (i < head.length && data[start + i] == head[i]) {
                i++;
            }
            // The length is little-endian; for example, len lo 03 and len hi 00 give a 23-byte
            // frame.
            int total = 20 + ((data[start + 16] & 0xff) | (data[start + 17] & 0xff) << 8);
            // With no head here, or a length the buffer could never hold, the parser moves one
            // byte on to resynchronise rather than wait forever.
            if (i < head.length || total > data.length) {
                start++;
                continue;
            }
            // The frame is not complete yet, so it stays from start on and is finished by a later
            // read.
            if (length - start < total) {
                break;
            }
            // The frame is copied because data is reused by the next read.
            SkyDanceResponsedDataUtils.onResponse(this, Arrays.copyOfRange(data, start, start + total));
            start += total;
        }
        // For example, with length 30 and one 23-byte frame, the 7 bytes left over move to index 0
        // and 7 is returned.
        System.arraycopy(data, start, data, 0, length - start);
        return length - start;
    }

    @Override
    public void onConnect(boolean success) {
        connected = success;
        EventBus.getDefault().post(new TaskMsgConnect(success));
    }

    @Override
    public void onDisconnect(LxSocket.DisconnectReason disconnectReason) {
        connected = false;
        // Only a disconnect by the peer posts EventMsgDis; any other reason just clears the flag.
        if (disconnectReason == LxSocket.DisconnectReason.DISCONNECT_BY_PEER) {
            EventBus.getDefault().post(new EventMsgDis(0, true));
        }
    }

    @Override
    public void onSendFail(LxSocket.SendFailReason sendFailreason, byte[] msgData) {
    }

    @Override
    public void onWifiStateChanged(boolean isOpen) {
    }

    @Override
    public void onMobileNetStateChanged(boolean enabled) {
    }
}
