package com.soldanix.socket.stable;

/**
 * All socket events in one listener, plus the network state changes.
 */
public interface SocketEventListener extends LxSocket.OnSocketConnectEventListener,
        LxSocket.OnSocketSendFailEventListener, LxSocket.OnSocketReceiveEventListener {
    void onWifiStateChanged(boolean isOpen);

    void onMobileNetStateChanged(boolean enabled);
}
