package com.soldanix.skydance.bean;

public interface AddDeviceToWifiListener {
    /**
     * Called once the network name and password have been sent to the controller.
     */
    void onAddDeviceToWifiCallback();
}
