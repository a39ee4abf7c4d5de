package com.soldanix.skydance.bean;

/**
 * A network the controller sees: its name and security, e.g. "WPAPSKWPA2PSK/TKIPAES".
 */
public class WifiInfo {
    public String SSID;
    public String Security;
}
