/*
 * Holds one zone's display state: its zone number, name, lamp type, on flag, and the last levels
 * and channel values the user set. CmdTask reads these fields to build frames and sends them
 * through the zone's controller. The list of lights is saved by serialization, so the controller
 * field comes back null until it is set again.
 */
package com.soldanix.relay.model;

import com.soldanix.skydance.bean.SkyDanceController;

import java.io.Serializable;

/**
 * One zone as the app shows it. The list is saved by serialization, so the controller, which
 * holds the connection, is left out and set again on each connect.
 */
public class Light implements Serializable {
    /**
     * A fixed id keeps saved lists readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * This is the zone number on the controller. CmdTask.setMultiSwitchState sets bit zoneId - 1
     * for zones 1..16, so zone 3 gives bit 2 (value 4). Other numbers are left out of the mask.
     */
    private int zoneId;
    private String name;
    /**
     * When the zone is renamed, CmdTask sends this type's device code along with the name.
     */
    private LightEnum type = LightEnum.Dimmer;
    /**
     * New lights start switched on, at full level, with red at 255.
     */
    private boolean on = true;
    private boolean edit;
    private byte[] desAddress;
    /**
     * This is null after loading, and while it is null CmdTask's commands that take a Light return
     * without sending.
     */
    private transient SkyDanceController controller;
    // levels in percent (1..100)
    private int progress = 100;
    private int progressRGB = 100;
    private int progressCCT = 100;
    private int progressW = 100;
    // channel values 0..255
    private int red = 255;
    private int green;
    private int blue;
    private int ww = 100;
    private int nw;
    private int cw;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LightEnum getType() {
        return type;
    }

    public void setType(LightEnum type) {
        this.type = type;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public void setDesAddress(byte[] desAddress) {
        this.desAddress = desAddress;
    }

    public SkyDanceController getController() {
        return controller;
    }

    public void setController(SkyDanceController controller) {
        this.controller = controller;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgressRGB() {
        return progressRGB;
    }

    public void setProgressRGB(int progressRGB) {
        this.progressRGB = progressRGB;
    }

    public int getProgressCCT() {
        return progressCCT;
    }

    public void setProgressCCT(int progressCCT) {
        this.progressCCT = progressCCT;
    }

    public int getProgressW() {
        return progressW;
    }

    public void setProgressW(int progressW) {
        this.progressW = progressW;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getWw() {
        return ww;
    }

    public void setWw(int ww) {
        this.ww = ww;
    }

    public int getNw() {
        return nw;
    }

    public void setNw(int nw) {
        this.nw = nw;
    }

    public int getCw() {
        return cw;
    }
}
