/*
 * Models a controller and its zones as a tree: each zone sits in its controller's subDevices and
 * points back through ParentDevice. A listener is registered at most once, and
 * notifyDeviceInfoChanged calls every registered listener with this device and the reply's command
 * type byte.
 */
package com.soldanix.bean.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller or one of its zones (subDevices, whose ParentDevice is the controller). Listeners
 * hear of each reply by its command type byte.
 */
public abstract class Device {
    public List<Device> subDevices = new ArrayList<>();
    public Device ParentDevice;
    private final List<OnDeviceInfoChangedListener> listeners = new ArrayList<>();

    public interface OnDeviceInfoChangedListener {
        void onDeviceInfoChanged(Device device, byte b);

        void onAllCmdSendFinished();
    }

    public void addOnDeviceInfoChangedListener(OnDeviceInfoChangedListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeOnDeviceInfoChangedListener(OnDeviceInfoChangedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void notifyDeviceInfoChanged(byte b) {
        // Listeners are called on a snapshot taken under the lock, so a listener that adds or
        // removes listeners during its call does not disturb the loop.
        List<OnDeviceInfoChangedListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (OnDeviceInfoChangedListener listener : copy) {
            listener.onDeviceInfoChanged(this, b);
        }
    }
}
