/*
 * Abstract base that owns one LxSocket and acts as its connect, send-fail and receive listener,
 * and also as the listener for network state changes. initSocket stores the socket and registers
 * this object for all three socket events. Concrete subclasses supply connect, send and close and
 * the listener callbacks, and may pass events on to the user listeners kept in the fields.
 * startMonitorNetState registers a NetStateReceiver that reports to this object.
 */
package com.soldanix.socket.stable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.soldanix.socket.stable.LxSocket.OnSocketConnectEventListener;
import com.soldanix.socket.stable.LxSocket.OnSocketReceiveEventListener;
import com.soldanix.socket.stable.LxSocket.OnSocketSendFailEventListener;

/**
 * None of the listener interface methods are implemented here, so a concrete subclass must provide
 * them all.
 */
public abstract class LxSocketCenter implements LxSocket.OnSocketConnectEventListener, LxSocket.OnSocketSendFailEventListener,
        LxSocket.OnSocketReceiveEventListener, NetStateReceiver.OnNetStateChangedListener {

    protected LxSocket socket;
    /**
     * These user listeners are only stored in this class; no method here calls them.
     */
    protected OnSocketConnectEventListener onSocketConnectEventListener;
    protected OnSocketSendFailEventListener onSocketSendFailEventListener;
    protected OnSocketReceiveEventListener onSocketReceiveEventListener;
    protected NetStateReceiver.OnNetStateChangedListener onNetStateChangedListener;
    protected Context context;

    public LxSocketCenter(Context context) {
        this.context = context;
    }

    public void setOnSocketConnectEventListener(OnSocketConnectEventListener onSocketConnectEventListener) {
        this.onSocketConnectEventListener = onSocketConnectEventListener;
    }

    public void setOnSocketSendFailEventListener(OnSocketSendFailEventListener onSocketSendFailEventListener) {
        this.onSocketSendFailEventListener = onSocketSendFailEventListener;
    }

    public void setOnSocketReceiveEventListener(OnSocketReceiveEventListener onSocketReceiveEventListener) {
        this.onSocketReceiveEventListener = onSocketReceiveEventListener;
    }

    public void setOnNetStateChangedListener(NetStateReceiver.OnNetStateChangedListener onNetStateChangedListener) {
        this.onNetStateChangedListener = onNetStateChangedListener;
    }

    //初始化socket
    protected void initSocket(LxSocket socket) {
        // Overwrites the socket field without closing the previous socket. It also replaces any
        // listeners already set on the new socket.
        this.socket = socket;
        this.socket.setOnSocketConnectEventListener(this);
        this.socket.setOnSocketSendFailEventListener(this);
        this.socket.setOnSocketReceiveEventListener(this);
    }

    public static boolean isWifiConnected(Context context) {
        return NetUtil.isWifiConnected(context);
    }

    public abstract void connect(String serverAddr, int port);

    public abstract void send(byte[] data);

    public abstract void close();

    private BroadcastReceiver netStateReceiver;

    /**
     * Returns true at once if a receiver is already registered, so a second call does not register
     * twice.
     */
    protected boolean startMonitorNetState() {
        if (netStateReceiver != null) {
            return true;
        }
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Passing this routes wifi and mobile changes to this object's onWifiStateChanged and
        // onMobileNetStateChanged.
        netStateReceiver = new NetStateReceiver(context, this);
        final Intent intent = context.registerReceiver(netStateReceiver, filter);
        // A null sticky intent is taken as failure; unregistering and clearing the field lets a
        // later call try again.
        if (intent == null) {
            context.unregisterReceiver(netStateReceiver);
            netStateReceiver = null;
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no receiver is registered, so repeated calls never unregister twice.
     */
    protected void stopMonitorNetState() {
        if (netStateReceiver != null) {
            context.unregisterReceiver(netStateReceiver);
            netStateReceiver = null;
        }
    }
}
