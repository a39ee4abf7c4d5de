package com.soldanix.relay.task;

import com.soldanix.relay.model.LightEnum;

/**
 * Lamp type to and from a zone's device type bytes {0x01, code, 0x00}. The code is the second
 * byte of ApplicationUtil's WIFIRELAY* types: 0x11 Dimmer, 0x12 CCT (WW/NW), 0x13 RGB, 0x14 RGBW,
 * 0x15 RGB+CCT, and 0x16 for ON/OFF.
 */
public class IndexDataUtil {
    private static final LightEnum[] TYPES = {LightEnum.Dimmer, LightEnum.CCT_Lamp, LightEnum.RGB_Lamp,
            LightEnum.RGBW_Lamp, LightEnum.RGB_CCT_Lamp, LightEnum.ON_OFF};

    public static byte[] getDeviceType(LightEnum type) {
        int i = 0;
        while (i < TYPES.length - 1 && TYPES[i] != type) {
            i++;
        }
        return new byte[]{0x01, (byte) (0x11 + i), 0x00};
    }

    /**
     * Returns null for a code that names no lamp type.
     */
    public static LightEnum getDeviceType(byte[] deviceType) {
        if (deviceType == null || deviceType.length < 2) {
            return null;
        }
        int i = deviceType[1] - 0x11;
        return i >= 0 && i < TYPES.length ? TYPES[i] : null;
    }
}
