package com.soldanix.relay.model;

/**
 * Lamp type of a zone. toString gives the name shown in the lists.
 */
public enum LightEnum {
    Dimmer("Dimmer"),
    CCT_Lamp("CCT"),
    RGB_Lamp("RGB"),
    RGBW_Lamp("RGBW"),
    RGB_CCT_Lamp("RGB+CCT"),
    ON_OFF("ON/OFF");

    private final String text;

    LightEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
