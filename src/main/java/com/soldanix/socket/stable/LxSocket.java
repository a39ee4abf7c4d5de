/*
 * Abstract base for a socket that reports its events through three optional listeners. Subclasses
 * implement connect, send, close and isConnected, and report events by calling the protected
 * notify methods. Each notify method does nothing when its listener is unset.
 */
package com.soldanix.socket.stable;

public abstract class LxSocket {
    public enum SendFailReason {SOCKET_CLOSED, SOCKET_NOT_CONNECTED, UNKNOW_ERROR}

    public enum DisconnectReason {DISCONNECT_BY_PEER, DISCONNECT_PY_USER, UNKNOW_ERROR}

    public interface OnSocketSendFailEventListener {
        void onSendFail(SendFailReason sendFailreason, byte[] msgData);
    }

    public interface OnSocketConnectEventListener {
        void onConnect(boolean success);

        void onDisconnect(DisconnectReason disconnectReason);
    }

    public interface OnSocketReceiveEventListener {
        int onReceive(byte[] data, int length, String fromIp, int fromPort);
    }

    public abstract void close();

    public abstract void connect(String serverAddr, int port);

    public abstract void send(byte[] data);

    public abstract void send(byte[] data, String netAddr, int port);

    public abstract boolean isConnected();

    protected OnSocketConnectEventListener onSocketConnectEventListener;
    protected OnSocketReceiveEventListener onSocketReceiveEventListener;
    protected OnSocketSendFailEventListener onSocketSendFailEventListener;
    /**
     * 10240 bytes, visible to subclasses.
     */
    protected static final int BUFFER_SIZE = 1024 * 10;

    /**
     * Each setter replaces any earlier listener, so each event kind has at most one. Passing null
     * silences that kind of event.
     */
    public void setOnSocketConnectEventListener(OnSocketConnectEventListener onSocketConnectEventListener) {
        this.onSocketConnectEventListener = onSocketConnectEventListener;
    }

    public void setOnSocketSendFailEventListener(OnSocketSendFailEventListener onSocketSendFailEventListener) {
        this.onSocketSendFailEventListener = onSocketSendFailEventListener;
    }

    public void setOnSocketReceiveEventListener(OnSocketReceiveEventListener onSocketReceiveEventListener) {
        this.onSocketReceiveEventListener = onSocketReceiveEventListener;
    }

    /**
     * The null check lets listeners be attached after construction or not at all.
     */
    protected void notifyUserOnConnect(boolean success) {
        if (onSocketConnectEventListener != null) {
            onSocketConnectEventListener.onConnect(success);
        }
    }

    protected void notifyUserOnDisconect(DisconnectReason disconnectReason) {
        if (onSocketConnectEventListener != null) {
            onSocketConnectEventListener.onDisconnect(disconnectReason);
        }
    }

    protected void notifyUserOnSendFail(SendFailReason sendFailreason, byte[] msgData) {
        if (onSocketSendFailEventListener != null) {
            onSocketSendFailEventListener.onSendFail(sendFailreason, msgData);
        }
    }

    /**
     * With no receive listener, the given length is returned unchanged, the same result as a
     * listener that returns length.
     */
    protected int notifyUserOnreceive(byte[] data, int length, String fromIp, int fromPort) {
        if (onSocketReceiveEventListener != null) {
            return onSocketReceiveEventListener.onReceive(data, length, fromIp, fromPort);
        }
        return length;
    }


}
