package com.soldanix.bean;

/**
 * A reply from the controller: its command type and data bytes.
 */
public class EventMsg {
    private int type;
    private byte[] bytes;

    public EventMsg(int type, byte[] bytes) {
        this.type = type;
        this.bytes = bytes;
    }

    public int getType() {
        return type;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
