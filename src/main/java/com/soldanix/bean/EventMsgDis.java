package com.soldanix.bean;

/**
 * Feeds the lost-controller watch: a positive type is a command sent, a negative one a reply
 * received, and dis true means the controller closed the connection.
 */
public class EventMsgDis {
    private int type;
    private Boolean dis;

    public EventMsgDis(int type, Boolean dis) {
        this.type = type;
        this.dis = dis;
    }

    public int getType() {
        return type;
    }

    public Boolean getDis() {
        return dis;
    }
}
