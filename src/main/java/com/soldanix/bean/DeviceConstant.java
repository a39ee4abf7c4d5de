package com.soldanix.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceConstant {
    /**
     * Zone id to the device type bytes from that zone's type-and-zone reply.
     */
    public static Map<Integer, byte[]> deviceTypeMap = new ConcurrentHashMap<>();
}
