/*
 * Keeps several TCP connections open at once, one per ip, and routes each connection's events to
 * the listener given when it was connected. connect builds a TcpSocket and wraps the caller's
 * listener in a MySocketEventListener. It records the socket in two maps: ip to socket, and socket
 * to wrapper. send finds the socket by the message's toIp. Once monitoring is started, wifi and
 * mobile network changes go to every wrapper in socketEventMap, and so to every caller's listener.
 * close closes each socket without removing entries from either map.
 */
package com.soldanix.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.soldanix.socket.stable.LxSocket;
import com.soldanix.socket.stable.NetStateReceiver;
import com.soldanix.socket.stable.NetUtil;
import com.soldanix.socket.stable.SocketEventListener;
import com.soldanix.socket.stable.TcpSocket;

import java.util.HashMap;

/**
 * Socket连接管理，同一时刻支持按ip维护多个连接
 * 支持发送信息发现连接失败的错误（如WIFI断开）
 */
@SuppressWarnings("unused")
public class LxMutilSocketCenter {
    protected Context context;

    /**
     * Keyed by ip alone, so a second connect to the same ip, even on another port, closes and
     * replaces the earlier entry here.
     */
    protected HashMap<String, LxSocket> socketIpMap = new HashMap<>();
    /**
     * Holds the wrapper for each live socket. Its values are the targets when a network state
     * change is fanned out. connect removes an entry when it replaces the socket for the same ip.
     */
    protected HashMap<LxSocket, MySocketEventListener> socketEventMap = new HashMap<>();

    public LxMutilSocketCenter(Context context) {
        this.context = context;
    }

    /**
     * Does not stop network monitoring; stopMonitorNetState has to be called separately.
     */
    public void close() {
        for (LxSocket socket : socketIpMap.values()) {
            socket.close();
        }
    }

    /**
     * The old socket for this ip is closed and dropped from socketEventMap before the new one is
     * mapped. Otherwise the old wrapper would still get network state callbacks.
     */
    public void connect(String ip, int port, SocketEventListener eventListener) {
        LxSocket old = socketIpMap.get(ip);
        if (old != null) {
            old.close();
            socketEventMap.remove(old);
        }
        MySocketEventListener mEventListener = new MySocketEventListener(ip, port, eventListener);
        LxSocket socket = initSocket(new TcpSocket(), mEventListener);
        socketIpMap.put(ip, socket);
        socketEventMap.put(socket, mEventListener);
        // connect runs last, after initSocket has attached the listeners and both maps hold the
        // new socket. A connect result reported from here therefore reaches the wrapper, and send
        // can already find the socket.
        socket.connect(ip, port);
    }

    /**
     * A null message is ignored. A message whose toIp has no entry is dropped without notice.
     * toPort plays no part in the lookup.
     */
    public void send(SocketMessage sendPojo) {
        if (sendPojo != null) {
            LxSocket socket = socketIpMap.get(sendPojo.toIp);
            if (socket != null)
                socket.send(sendPojo.data);
        }
    }

    /**
     * One listener object serves all three roles, connect, send-fail and receive. The socket is
     * returned so the caller can use it inline.
     */
    protected LxSocket initSocket(LxSocket socket, SocketEventListener listener) {
        socket.setOnSocketConnectEventListener(listener);
        socket.setOnSocketSendFailEventListener(listener);
        socket.setOnSocketReceiveEventListener(listener);
        return socket;
    }

    public static boolean isWifiConnected(Context context) {
        return NetUtil.isWifiConnected(context);
    }

    /**
     * 用作发送接受消息对象
     */
    @SuppressWarnings("unused")
    public static class SocketMessage {
        public String toIp;
        public int toPort;
        public byte[] data;
    }

    /**
     * Forwards each callback unchanged to the caller's listener, and onReceive returns whatever
     * that listener returns. The toIp and toPort arguments are not stored. A null caller listener
     * causes a NullPointerException on the first event.
     */
    private class MySocketEventListener implements SocketEventListener {
        SocketEventListener socketEventListener;

        public MySocketEventListener(String toIp, int toPort, SocketEventListener socketEventListener) {
            this.socketEventListener = socketEventListener;
        }

        @Override
        public int onReceive(byte[] data, int length, String fromIp, int fromPort) {
            return socketEventListener.onReceive(data, length, fromIp, fromPort);
        }

        @Override
        public void onSendFail(LxSocket.SendFailReason failReason, byte[] data) {
            socketEventListener.onSendFail(failReason, data);
        }

        @Override
        public void onConnect(boolean success) {
            socketEventListener.onConnect(success);
        }

        @Override
        public void onDisconnect(LxSocket.DisconnectReason disconnectReason) {
            socketEventListener.onDisconnect(disconnectReason);
        }

        @Override
        public void onWifiStateChanged(boolean isOpen) {
            socketEventListener.onWifiStateChanged(isOpen);
        }

        @Override
        public void onMobileNetStateChanged(boolean enabled) {
            socketEventListener.onMobileNetStateChanged(enabled);
        }
    }

    private BroadcastReceiver netStateReceiver;

    /**
     * Returns true without registering again if a receiver is already in place.
     */
    protected boolean startMonitorNetState() {
        if (netStateReceiver != null) {
            return true;
        }
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        netStateReceiver = new NetStateReceiver(context, new NetStateReceiver.OnNetStateChangedListener() {
            @Override
            public void onWifiStateChanged(boolean isOpen) {
                // Reads socketEventMap at delivery time, so sockets connected after monitoring
                // began are notified too.
                for (MySocketEventListener socketEventListener : socketEventMap.values()) {
                    socketEventListener.onWifiStateChanged(isOpen);
                }
            }

            @Override
            public void onMobileNetStateChanged(boolean enabled) {
                for (MySocketEventListener socketEventListener : socketEventMap.values()) {
                    socketEventListener.onMobileNetStateChanged(enabled);
                }
            }
        });
        final Intent intent = context.registerReceiver(netStateReceiver, filter);
        // registerReceiver returns the current sticky connectivity broadcast; null is taken as
        // failure: the receiver is unregistered and the field cleared so a later call can try again.
        if (intent == null) {
            context.unregisterReceiver(netStateReceiver);
            netStateReceiver = null;
            return false;
        }
        return true;
    }

    protected void stopMonitorNetState() {
        if (netStateReceiver != null) {
            context.unregisterReceiver(netStateReceiver);
            netStateReceiver = null;
        }
    }
}
