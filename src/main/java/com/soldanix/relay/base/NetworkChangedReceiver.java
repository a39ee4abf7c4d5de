package com.soldanix.relay.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldanix.relay.ConnectionManager;

/**
 * Connectivity broadcasts, registered by HomeActivity while it is resumed.
 */
public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionManager.getInstance().onNetChange();
    }
}
