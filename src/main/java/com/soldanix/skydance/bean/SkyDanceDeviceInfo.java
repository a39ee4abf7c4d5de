package com.soldanix.skydance.bean;

import java.io.Serializable;

/**
 * What is known of a controller (ip, mac, ssid, type) or of one of its zones (zoneId, lampName,
 * type). Posted on the EventBus with sceneIndex and sceneName for a scene name reply.
 */
public class SkyDanceDeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ip;
    public String mac;
    public String ssid;
    public String lampName;
    public int zoneId;
    public byte[] zoneControllerId;
    public byte[] desAddress;
    public byte[] deviceType;
    public int sceneIndex;
    public String sceneName;
}
