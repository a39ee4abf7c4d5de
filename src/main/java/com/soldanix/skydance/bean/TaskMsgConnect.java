package com.soldanix.skydance.bean;

/**
 * Posted when a controller's connection opens (true) or fails (false).
 */
public class TaskMsgConnect {
    private boolean connect;

    public TaskMsgConnect(boolean connect) {
        this.connect = connect;
    }

    public boolean isConnect() {
        return connect;
    }
}
