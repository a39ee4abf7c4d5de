package com.soldanix.relay.model;

import java.util.Comparator;

/**
 * Orders lights by zone id, the order the controller lists its zones in.
 */
public class LightComparator implements Comparator<Light> {
    @Override
    public int compare(Light l1, Light l2) {
        return l1.getZoneId() - l2.getZoneId();
    }
}
