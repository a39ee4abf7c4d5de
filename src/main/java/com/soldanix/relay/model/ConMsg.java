package com.soldanix.relay.model;

/**
 * Connection notice for HomeActivity: 1 refresh the lights, 2 reapply the on/off look, 3 show
 * the current tab again.
 */
public class ConMsg {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
