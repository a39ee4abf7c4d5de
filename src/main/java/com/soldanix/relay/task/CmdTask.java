package com.soldanix.relay.task;

import android.os.Handler;
import android.os.Looper;

import com.soldanix.bean.EventMsgDis;
import com.soldanix.bean.base.Device;
import com.soldanix.entity.TimerEntity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.Light;
import com.soldanix.skydance.bean.APSettingMgr;
import com.soldanix.skydance.bean.AddDeviceToWifiListener;
import com.soldanix.skydance.bean.OnControllerChangedListener;
import com.soldanix.skydance.bean.SkyDanceCmd;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceNetManager;
import com.soldanix.skydance.bean.WifiInfo;
import com.soldanix.socket.stable.ByteUtil2;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * Every command the app sends, built as in SkyDanceCmdContants and sent through the controller,
 * or through a zone, which sends on its controller's connection. Replies come back through
 * SkyDanceResponsedDataUtils.
 */
public class CmdTask {
    private static CmdTask instance;
    private static final int SCENE_RECALL = 1;
    private static final int SCENE_SAVE = 2;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized CmdTask getInstance() {
        if (instance == null) {
            instance = new CmdTask();
        }
        return instance;
    }

    /**
     * Builds and sends one frame; zone 0 addresses the controller. Each command sent is posted as
     * an EventMsgDis with its type, which starts the lost-controller watch.
     */
    private synchronized boolean send(SkyDanceController c, byte type, int zone, byte[] data) {
        if (c == null) {
            return false;
        }
        SkyDanceCmd cmd = c.cmdBuilder.setCmdType(type).setCmdData(data).build(zone);
        if (!c.send(cmd)) {
            return false;
        }
        EventBus.getDefault().post(new EventMsgDis(type, null));
        return true;
    }

    private boolean sendZone(SkyDanceController zone, byte type, byte[] data) {
        return zone != null && send(zone, type, zone.getDeviceInfo().zoneId, data);
    }

    private boolean sendZone(Light light, byte type, int value) {
        return light != null && sendZone(light.getController(), type, new byte[]{(byte) value});
    }

    private SkyDanceController current() {
        if (ApplicationUtil.controllersList.size() > ApplicationUtil.controllersIndex) {
            return ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
        }
        return null;
    }

    /** index, then the name in 14 bytes, zero padded */
    private byte[] named(int index, String name) {
        byte[] data = new byte[15];
        data[0] = (byte) index;
        byte[] bytes = ByteUtil2.getStringBytes14(name);
        System.arraycopy(bytes, 0, data, 1, bytes.length);
        return data;
    }

    /**
     * Scans for controllers (on the main thread, which the scan's handler needs); with isConn each
     * one found is connected at once.
     */
    public void scanController(final OnControllerChangedListener listener, final boolean isConn) {
        Runnable scan = new Runnable() {
            @Override
            public void run() {
                SkyDanceNetManager netManager = SkyDanceNetManager.instance(ApplicationUtil.getContext());
                netManager.setisNotConn(!isConn);
                netManager.startScan(listener);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            scan.run();
        } else {
            mainHandler.post(scan);
        }
    }

    public void queryControllerNumberAndName(SkyDanceController c) {
        send(c, SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_QUERY, 0, null);
    }

    public void queryControllerTypeAndZone(SkyDanceController zone) {
        sendZone(zone, SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY, null);
    }

    public void queryMutilSwitchState() {
        send(current(), SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY, 0, null);
    }

    /**
     * Sends every light's on flag and the master power (ApplicationUtil.mIsOn).
     */
    public void setMultiSwitchState() {
        int bits = 0;
        for (Light light : ApplicationUtil.mLight) {
            if (light.isOn() && light.getZoneId() >= 1 && light.getZoneId() <= 16) {
                bits |= 1 << (light.getZoneId() - 1);
            }
        }
        send(current(), SkyDanceCmdContants.CMD_MUTIL_SWITCH_SETTING, 0,
                new byte[]{(byte) bits, (byte) (bits >> 8), (byte) (ApplicationUtil.mIsOn ? 1 : 0)});
    }

    public void setSingleSwitchStatus(SkyDanceController zone, boolean on) {
        sendZone(zone, SkyDanceCmdContants.CMD_SWITCH, new byte[]{(byte) (on ? 1 : 0)});
    }

    /** level 0..255 */
    public void setBrightness(Light light, int level) {
        sendZone(light, SkyDanceCmdContants.CMD_BRIGHTNESS, level);
    }

    /** nw 0..255, ww being 255 - nw; true when sent */
    public boolean setColorTemperature(Light light, int nw) {
        return sendZone(light, SkyDanceCmdContants.CMD_COLOR_TEMPERATURE, nw);
    }

    /** the white channel, 0..255 */
    public void setColorSwitch(Light light, int level) {
        sendZone(light, SkyDanceCmdContants.CMD_COLOR_SWITCH, level);
    }

    public void setStaticColor_1_5(SkyDanceController zone, Light light) {
        setStaticColor_1_5(zone, light, true);
    }

    /**
     * The light's five channels r g b ww nw. isState (true from every caller) marks the colour as
     * the light's static state, which the controller keeps either way.
     */
    public void setStaticColor_1_5(SkyDanceController zone, Light light, boolean isState) {
        sendZone(zone, SkyDanceCmdContants.CMD_STATIC_COLOR, new byte[]{(byte) light.getRed(),
                (byte) light.getGreen(), (byte) light.getBlue(), (byte) light.getWw(), (byte) light.getNw()});
    }

    /**
     * Colour temperature sent as a static colour, for a controller that does not answer the colour
     * temperature command.
     */
    public void setStaticColor_1_5_nw(SkyDanceController zone, Light light) {
        sendZone(zone, SkyDanceCmdContants.CMD_STATIC_COLOR,
                new byte[]{0, 0, 0, (byte) light.getWw(), (byte) light.getNw()});
    }

    public void initModeAndSpeed(SkyDanceController zone, Light light) {
        sendZone(zone, SkyDanceCmdContants.CMD_MODE_SPEED, new byte[]{0});
    }

    public void modeAdd(Light light) {
        sendZone(light, SkyDanceCmdContants.CMD_MODE_SPEED, 1);
    }

    public void modeSub(Light light) {
        sendZone(light, SkyDanceCmdContants.CMD_MODE_SPEED, 2);
    }

    public void speedAdd(Light light) {
        sendZone(light, SkyDanceCmdContants.CMD_MODE_SPEED, 3);
    }

    public void speedSub(Light light) {
        sendZone(light, SkyDanceCmdContants.CMD_MODE_SPEED, 4);
    }

    public void modeAddLongClick(Light light) {
        sendZone(light, SkyDanceCmdContants.CMD_MODE_SPEED, 5);
    }

    public void modeSubLongClick(Light light) {
        sendZone(light, SkyDanceCmdContants.CMD_MODE_SPEED, 6);
    }

    public void speedAddLong(Light light) {
        sendZone(light, SkyDanceCmdContants.CMD_MODE_SPEED, 7);
    }

    public void speedSubLong(Light light) {
        sendZone(light, SkyDanceCmdContants.CMD_MODE_SPEED, 8);
    }

    /** level 0..255 from the music or the microphone */
    public void setMusic(Light light, int level) {
        sendZone(light, SkyDanceCmdContants.CMD_MUSIC, level);
    }

    /** scene 1..8 */
    public void recallScenePatterm(SkyDanceController c, int scene) {
        send(c, SkyDanceCmdContants.CMD_SCENE_PATTERM, 0, new byte[]{SCENE_RECALL, (byte) scene});
    }

    /** index 0..7, the same controller scene that recallScenePatterm calls index + 1 */
    public void rememberScenePatterm(SkyDanceController c, int index) {
        send(c, SkyDanceCmdContants.CMD_SCENE_PATTERM, 0, new byte[]{SCENE_SAVE, (byte) (index + 1)});
    }

    /** scene 1..8 */
    public void querySceneName(SkyDanceController c, int scene) {
        send(c, SkyDanceCmdContants.CMD_SCENE_NAME_QUERY, 0, new byte[]{(byte) scene});
    }

    public void querySceneNameAll(SkyDanceController c) {
        for (int scene = 1; scene <= 8; scene++) {
            querySceneName(c, scene);
        }
    }

    /** scene 1..8 */
    public void setSceneName(SkyDanceController c, int scene, String name) {
        send(c, SkyDanceCmdContants.CMD_SCENE_NAME_SETTING, 0, named(scene, name));
    }

    /** The reply is posted as a TimerMsg of type 4. */
    public void queryPattermTimer(SkyDanceController c, int first) {
        send(c, SkyDanceCmdContants.CMD_TIMER_QUERY, 0, new byte[]{(byte) first});
    }

    /**
     * Adds timer t.getCount() or replaces it, with its on/off flag; the reply brings a fresh
     * timer list (TimerMsg type 4). False when it could not be sent.
     */
    public boolean setTimer(SkyDanceController c, TimerEntity t) {
        return send(c, SkyDanceCmdContants.CMD_TIMER_SETTING, 0, new byte[]{(byte) t.getCount(),
                (byte) (t.isOnOff() ? 1 : 0), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getWeek(),
                (byte) t.getAction(), (byte) t.getScene()});
    }

    /** Deletes a timer; the reply brings a fresh timer list (TimerMsg type 4). */
    public boolean delTimer(SkyDanceController c, int timerNumber) {
        return send(c, SkyDanceCmdContants.CMD_TIMER_DEL, 0, new byte[]{(byte) timerNumber});
    }

    /** Sets the controller's clock to the phone's. */
    public void setConrectClock(SkyDanceController c) {
        Calendar now = Calendar.getInstance();
        send(c, SkyDanceCmdContants.CMD_CLOCK_SETTING, 0, new byte[]{
                (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND),
                (byte) ((now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)});
    }

    /** Sends the light's type and name to its zone. */
    public void setControllerNumberAndName(Light light) {
        SkyDanceController zone = light.getController();
        if (zone != null) {
            zone.getDeviceInfo().lampName = light.getName();
            sendZone(zone, SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_SETTING,
                    named(IndexDataUtil.getDeviceType(light.getType())[1], light.getName()));
        }
    }

    /**
     * Adds zone index + 1 (index 0..15) with the zone's type and name; the controller's reply is
     * posted as an EventMsg of CMD_CONTROLLER_NUMBER_AND_NAME_SETTING. False when not sent.
     */
    public boolean setControllerZoneAdd(SkyDanceController zone, int index) {
        if (zone == null) {
            return false;
        }
        zone.getDeviceInfo().zoneId = index + 1;
        byte[] type = zone.getDeviceInfo().deviceType;
        return sendZone(zone, SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_SETTING,
                named(type != null ? type[1] : 0x11, zone.getDeviceInfo().lampName));
    }

    /**
     * Deletes the zone of the light just taken out of ApplicationUtil.mLight at index: the one
     * zone of the controller that no light has any more.
     */
    public void setControllerZoneDel(int index) {
        SkyDanceController c = current();
        if (c == null) {
            return;
        }
        for (Device device : c.subDevices) {
            SkyDanceController zone = (SkyDanceController) device;
            if (ApplicationUtil.getLightByZoneId(zone.getDeviceInfo().zoneId) == null) {
                c.subDevices.remove(zone);
                ApplicationUtil.saveLight();
                sendZone(zone, SkyDanceCmdContants.CMD_CONTROLLER_ZONE_DEL, null);
                return;
            }
        }
    }

    /** Matches the zone; the reply sets zone.controllerTypeAndZomeSettingIsSuccess. */
    public void math(SkyDanceController zone) {
        sendZone(zone, SkyDanceCmdContants.CMD_MATH, null);
    }

    /** Sends the network and password to the controller over UDP, off the main thread. */
    public void addDeviceToWifi(final WifiInfo wifi, final String password, final AddDeviceToWifiListener listener) {
        final APSettingMgr apSettingMgr = ApplicationUtil.apSettingMgr;
        if (apSettingMgr == null || wifi == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                apSettingMgr.setStation(wifi.SSID, wifi.Security, password);
                if (listener != null) {
                    listener.onAddDeviceToWifiCallback();
                }
            }
        }).start();
    }

    /**
     * The lowest 0-based zone index no light uses (zone id index + 1), for adding a zone.
     */
    public int getZoneIndex(boolean isAdd) {
        int index = 0;
        while (index < ApplicationUtil.maxLight && ApplicationUtil.getLightByZoneId(index + 1) != null) {
            index++;
        }
        return index;
    }
}
