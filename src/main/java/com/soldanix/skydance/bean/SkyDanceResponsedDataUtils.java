/*
 * Each whole reply frame from SkyDanceController.onReceive is decoded with the controller's
 * cmdBuilder and then dispatched on its command byte. The zone list reply rebuilds subDevices,
 * other replies update one zone, and timer and scene replies become EventBus posts. After the
 * switch, every decoded reply notifies the controller and the matching zone and is posted,
 * including commands with no case of their own. A frame that cmdBuilder cannot decode is dropped
 * with no event at all.
 */
package com.soldanix.skydance.bean;

import com.soldanix.bean.DeviceConstant;
import com.soldanix.bean.EventMsg;
import com.soldanix.bean.EventMsgDis;
import com.soldanix.bean.TimerMsg;
import com.soldanix.bean.base.Device;
import com.soldanix.entity.TimerEntity;
import com.soldanix.relay.task.CmdTask;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a reply frame (see SkyDanceCmdContants) into the controller and its zones, then tells
 * the controller's listeners and the addressed zone's listeners the command type, and posts it
 * as an EventMsg (type and data) and an EventMsgDis (minus the type: a reply came).
 */
public class SkyDanceResponsedDataUtils {
    /** ip of the controller that answered last */
    public static String ip;

    public static void onResponse(SkyDanceController controller, byte[] bytes) {
        // fromByteArray returns null for a frame it cannot read, and nothing is notified in that
        // case.
        SkyDanceCmd cmd = (SkyDanceCmd) controller.cmdBuilder.fromByteArray(bytes);
        if (cmd == null) {
            return;
        }
        ip = controller.getIp();
        byte type = cmd.cmdType;
        // Missing data becomes an empty array, so the length checks below and the posted EventMsg
        // never see null.
        byte[] d = cmd.cmdData != null ? cmd.cmdData : new byte[0];
        // The zone is looked up before the switch; it is null when no zone of this controller has
        // that id, and then only the controller is notified.
        SkyDanceController zone = controller.getZone(cmd.zome);
        switch (type) {
            case SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_QUERY:
                // A reply shorter than the three type bytes plus the count leaves the old zone
                // list in place.
                if (d.length < 4) {
                    break;
                }
                controller.getDeviceInfo().deviceType = Arrays.copyOf(d, 3);
                List<Device> zones = new ArrayList<>();
                // Each entry is 15 bytes, a zone id followed by a 14-byte name, starting at offset
                // 4. The loop stops at the count in d[3] or when the bytes run out. For example, a
                // count of 2 with 34 bytes reads entries at p=4 and p=19.
                for (int p = 4; zones.size() < (d[3] & 0xff) && p + 15 <= d.length; p += 15) {
                    int zoneId = d[p] & 0xff;
                    // zones already known are kept, so listeners and lights holding them stay valid
                    SkyDanceController z = controller.getZone(zoneId);
                    if (z == null) {
                        SkyDanceDeviceInfo info = new SkyDanceDeviceInfo();
                        info.ip = controller.getIp();
                        info.zoneId = zoneId;
                        info.zoneControllerId = new byte[2];
                        z = new SkyDanceController(info);
                        // New zones are linked to the controller and its builder, so their sends
                        // go through its connection.
                        z.ParentDevice = controller;
                        z.cmdBuilder.ParentCmdBuilder = controller.cmdBuilder;
                    }
                    // The name is refreshed for every listed zone, whether it was already known or
                    // is new.
                    z.getDeviceInfo().lampName = text(d, p + 1, p + 15);
                    zones.add(z);
                }
                // The list is replaced outright, so zones that the controller no longer reports
                // are dropped.
                controller.subDevices = zones;
                controller.controllerNumberAndNameQueryIsSuccess = true;
                break;
            case SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY:
                if (zone != null && d.length >= 3) {
                    zone.getDeviceInfo().deviceType = Arrays.copyOf(d, 3);
                    // The type is also recorded in the shared deviceTypeMap, keyed by zone number.
                    DeviceConstant.deviceTypeMap.put(cmd.zome, Arrays.copyOf(d, 3));
                }
                break;
            case SkyDanceCmdContants.CMD_MATH:
                if (zone != null) {
                    zone.controllerTypeAndZomeSettingIsSuccess = d.length > 0 && d[0] == 1;
                }
                break;
            case SkyDanceCmdContants.CMD_SCENE_NAME_QUERY:
                if (d.length > 0) {
                    SkyDanceDeviceInfo info = new SkyDanceDeviceInfo();
                    // The first byte is the scene number (1..8), and the name follows it.
                    info.sceneIndex = d[0];
                    String name = text(d, 1, d.length);
                    // An all-zero name field gives an empty string, which is stored as null to
                    // mean no name.
                    info.sceneName = name.length() > 0 ? name : null;
                    EventBus.getDefault().post(info);
                }
                break;
            case SkyDanceCmdContants.CMD_TIMER_QUERY:
                List<TimerEntity> timers = new ArrayList<>();
                // The count is in d[0], and each timer takes 7 bytes from offset 1; a short reply
                // yields fewer timers.
                for (int p = 1; d.length > 0 && timers.size() < (d[0] & 0xff) && p + 7 <= d.length; p += 7) {
                    TimerEntity t = new TimerEntity();
                    t.setCount(d[p]);
                    t.setOnOff(d[p + 1] != 0);
                    t.setHour(d[p + 2]);
                    t.setMinute(d[p + 3]);
                    // Only the seven day bits are kept, bit 0 Monday through bit 6 Sunday.
                    t.setWeek(d[p + 4] & 0x7f);
                    t.setAction(d[p + 5]);
                    t.setScene(d[p + 6]);
                    timers.add(t);
                }
                // This is posted even when the list is empty, so a controller with no timers still
                // clears the screen.
                EventBus.getDefault().post(new TimerMsg(4, timers));
                break;
            case SkyDanceCmdContants.CMD_TIMER_SETTING:
            case SkyDanceCmdContants.CMD_TIMER_DEL:
                // the list is read again so every screen shows the controller's timers
                CmdTask.getInstance().queryPattermTimer(controller, 1);
                break;
        }
        // Every decoded reply reaches these notifications, including commands with no case above.
        controller.notifyDeviceInfoChanged(type);
        if (zone != null) {
            zone.notifyDeviceInfoChanged(type);
        }
        EventBus.getDefault().post(new EventMsg(type, d));
        // The command type is negated, so a brightness (09) reply posts -9.
        EventBus.getDefault().post(new EventMsgDis(-type, null));
    }

    /**
     * A zero-padded UTF-8 name in d[from..to).
     */
    private static String text(byte[] d, int from, int to) {
        // The name stops at the first zero byte or at to; for example, "Hall" followed by zeros
        // gives "Hall".
        int end = from;
        while (end < to && d[end] != 0) {
            end++;
        }
        return new String(d, from, end - from, StandardCharsets.UTF_8);
    }
}
