/*
 * BroadcastReceiver that turns connectivity broadcasts into callbacks fired only on change. It
 * records mobile and wifi state at construction. On each broadcast it reports only the states that
 * differ from the record, then updates the record. The listener is called without a null check, so
 * it must be non-null.
 */
package com.soldanix.socket.stable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听移动网络及WiFi连接状态变化
 */
public class NetStateReceiver extends BroadcastReceiver {
    public interface OnNetStateChangedListener{
        void onWifiStateChanged(boolean enabled);
        void onMobileNetStateChanged(boolean enabled);
    }
    private OnNetStateChangedListener onNetStateChangedListener;

    public NetStateReceiver(Context context, OnNetStateChangedListener onNetStateChangedListener) {
        this.onNetStateChangedListener=onNetStateChangedListener;
        init(context);
    }

    private boolean isMobileNetConnected;
    private boolean isWiFiConnected;

    /**
     * Setting the baseline here means a broadcast delivered at registration fires no callback
     * unless the state has already changed since construction.
     */
    private void init(Context context) {
        isMobileNetConnected = NetUtil.isMobileNetConnected(context);
        isWiFiConnected = NetUtil.isWifiConnected(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Mobile is checked before wifi, so when one broadcast changes both,
        // onMobileNetStateChanged runs first.
        final boolean isConncted = NetUtil.isMobileNetConnected(context);
        if (isConncted != isMobileNetConnected) {
            isMobileNetConnected = isConncted;
            onNetStateChangedListener.onMobileNetStateChanged(isConncted);
        }
        final boolean isWiFi = NetUtil
                .isWifiConnected(context);

        if (isWiFi != isWiFiConnected) {
            isWiFiConnected = isWiFi;
            onNetStateChangedListener.onWifiStateChanged(isWiFi);
        }
    }
}
