/*
 * Checks the byte frames exchanged with the controller: how requests are laid out, when reading a
 * reply gives null, how zone type codes map to lamp types both ways, and how the controller object
 * turns a stream of replies into zones and listener calls. Frames are written as hex text and
 * turned into bytes by hex. Source and destination addresses are static on the command class, so
 * tests set or reset them first.
 */
package com.soldanix.skydance.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.soldanix.bean.DeviceConstant;
import com.soldanix.bean.base.Device;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.IndexDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The frame and reply rules the connection rests on (see SkyDanceCmdContants). */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    /** Request layout, the zone's bit in the mask, FFFF and type byte 00 for the all-zone commands. */
    @Test
    public void requests() {
        // Every request built afterwards carries this source address, 1234 in each expected frame.
        SkyDanceCmd.sourceAddress = new byte[]{0x12, 0x34};
        SkyDanceDeviceInfo info = new SkyDanceDeviceInfo();
        info.deviceType = new byte[]{1, 0x13, 0};
        SkyDanceCmdBuilder b = new SkyDanceCmdBuilder(info);
        // Each case is command, zone, data and expected body. The body holds frame number, type,
        // source, destination, zone mask, command, then length low byte first and the data. Zone
        // 10 gives mask 0002 and zone 3 gives 0400, so the first mask byte covers zones 1 to 8 and
        // the second covers zones 9 to 16. The frame number rises by one per build.
        Object[][] cases = {
                {SkyDanceCmdContants.CMD_BRIGHTNESS, 10, "80", "01 011300 1234 0000 0002 09 01 00 80"},
                {SkyDanceCmdContants.CMD_SWITCH, 16, "01", "02 011300 1234 0000 0080 08 01 00 01"},
                {SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_QUERY, 0, "", "03 011300 1234 0000 0000 01 00 00"},
                {SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY, 3, "", "04 010000 1234 0000 0400 03 00 00"},
                {SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY, 0, "", "05 010000 1234 0000 FFFF 06 00 00"},
                {SkyDanceCmdContants.CMD_MUTIL_SWITCH_SETTING, 0, "050001", "06 010000 1234 0000 FFFF 07 03 00 050001"},
                {SkyDanceCmdContants.CMD_SCENE_PATTERM, 0, "0103", "07 010000 1234 0000 FFFF 0F 02 00 0103"},
        };
        for (Object[] c : cases) {
            byte[] data = hex((String) c[2]);
            // Empty data is passed as null, which builds length 0000 and no data bytes.
            SkyDanceCmd cmd = b.setCmdType((Byte) c[0]).setCmdData(data.length > 0 ? data : null).build((Integer) c[1]);
            // The full frame is the 55AA5AA57E header, the body, a check byte of 00 here and the
            // end byte 7E.
            assertArrayEquals("cmd " + c[0], hex("55AA5AA57E" + c[3] + "007E"), cmd.toByteArray());
        }
        // a set destination goes out as given; a reply read afterwards leaves it as it was
        info.desAddress = new byte[]{0x56, 0x78};
        SkyDanceCmd cmd = b.setCmdType(SkyDanceCmdContants.CMD_SWITCH).setCmdData(hex("01")).build(1);
        assertArrayEquals(hex("55AA5AA57E 08 011300 1234 5678 0100 08 01 00 01 007E"), cmd.toByteArray());
        b.fromByteArray(hex("55AA5AA57E 08 011300 ABCD 1234 0100 08 0100 01 007E"));
        assertArrayEquals(hex("5678"), info.desAddress);
    }

    /** Reply reading: too short or shorter than its length field gives null; the zone comes from a single-bit mask. */
    @Test
    public void replies() {
        SkyDanceCmdBuilder b = new SkyDanceCmdBuilder(new SkyDanceDeviceInfo());
        SkyDanceCmd.desAddress = null; // no command built yet
        assertNull(b.fromByteArray(null));
        // Gives null because the length field promises one data byte but the frame stops there.
        assertNull(b.fromByteArray(hex("55AA5AA57E 07 011300 1234 0000 0002 09 0100")));
        // Gives null because the length field promises five data bytes, more than the frame holds.
        assertNull(b.fromByteArray(hex("55AA5AA57E 07 011300 1234 0000 0002 09 0500 8081 007E")));
        // Length 0200 read low byte first is 2, matching data 8081; 5A is taken from the check
        // byte position.
        SkyDanceCmd r = (SkyDanceCmd) b.fromByteArray(hex("55AA5AA57E 07 011300 1234 0000 0002 09 0200 8081 5A7E"));
        assertEquals(7, r.frameNumber);
        assertEquals(10, r.zome);
        assertEquals(SkyDanceCmdContants.CMD_BRIGHTNESS, r.cmdType);
        assertArrayEquals(hex("8081"), r.cmdData);
        assertEquals(0x5A, r.crcValue);
        // Pairs of mask and expected zone. A single bit gives its zone, so 0080 gives 16, while
        // FFFF and 0300, with several bits set, give 1.
        String[] masks = {"0080", "16", "FFFF", "1", "0300", "1"};
        for (int i = 0; i < masks.length; i += 2) {
            r = (SkyDanceCmd) b.fromByteArray(hex("55AA5AA57E 01 011300 1234 0000" + masks[i] + "08 0100 01 007E"));
            assertEquals(masks[i], Integer.parseInt(masks[i + 1]), r.zome);
        }
        // a 2-byte length: 0x0100 data bytes
        byte[] big = new byte[20 + 256];
        // Only the 18 header bytes are copied. The 256 data bytes, check byte and end byte stay
        // zero, and the buffer is exactly that long.
        System.arraycopy(hex("55AA5AA57E 01 010080 1234 0000 0000 01 0001"), 0, big, 0, 18);
        assertEquals(256, ((SkyDanceCmd) b.fromByteArray(big)).cmdLength);
    }

    /** Zone type bytes 01 xx 00 both ways; codes outside 11..16 name no lamp type. */
    @Test
    public void typeCodes() {
        for (LightEnum type : LightEnum.values()) {
            byte[] code = IndexDataUtil.getDeviceType(type);
            // Each lamp type's code is 01, then 0x11 plus its position in the enum, then 00.
            assertArrayEquals(type.name(), new byte[]{1, (byte) (0x11 + type.ordinal()), 0}, code);
            assertSame(type, IndexDataUtil.getDeviceType(code));
        }
        assertNull(IndexDataUtil.getDeviceType(new byte[]{1, 0x10, 0}));
        assertNull(IndexDataUtil.getDeviceType(new byte[]{1, 0x17, 0}));
        assertNull(IndexDataUtil.getDeviceType(new byte[]{1}));
    }

    /** Replies split across reads, noise in front: zones from number and name (kept on a repeat), a zone's type, listeners told. */
    @Test
    public void replyStream() {
        SkyDanceCmd.getDesAddress();
        SkyDanceDeviceInfo info = new SkyDanceDeviceInfo();
        info.ip = "198.51.100.2";
        SkyDanceController c = new SkyDanceController(info);
        List<String> heard = new ArrayList<>();
        c.addOnDeviceInfoChangedListener(listener(heard, "c"));
        String number = "55AA5AA57E 01 010080 1234 0000 0000 01 2200 010080 02 01 4B69746368656E00000000000000 03 48616C6C00000000000000000000 00 7E";
        String type = "55AA5AA57E02011300123400000400030300011300007E";
        // The buffer holds two noise bytes, the whole 54-byte number-and-name reply, then the
        // first 10 of the 23-byte type reply, padded to 10240.
        byte[] buf = Arrays.copyOf(hex("7E55" + number + type.substring(0, 20)), 10240);
        // 2 + 54 + 10 = 66 bytes are offered; the return value is how many trailing bytes were
        // kept as an unfinished frame.
        int kept = c.onReceive(buf, 2 + 54 + 10, info.ip, 8899);
        assertEquals(10, kept);
        // The reply's data holds controller type 010080, a zone count of 2, then each zone's id
        // and 14-byte name. Ids 1 and 3 become the two zone objects.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(zone(c, 0).getDeviceInfo().zoneId, zone(c, 1).getDeviceInfo().zoneId));
        assertEquals("Kitchen", zone(c, 0).getDeviceInfo().lampName);
        assertEquals("Hall", zone(c, 1).getDeviceInfo().lampName);
        assertArrayEquals(hex("010080"), info.deviceType);
        SkyDanceController hall = zone(c, 1);
        hall.addOnDeviceInfoChangedListener(listener(heard, "z"));
        // The other 13 bytes go at offset kept, which relies on the controller having left the
        // unfinished 10 bytes at the front of buf.
        System.arraycopy(hex(type.substring(20)), 0, buf, kept, 13);
        assertEquals(0, c.onReceive(buf, kept + 13, info.ip, 8899));
        assertArrayEquals(hex("011300"), hall.getDeviceInfo().deviceType);
        // Mask 0400 points the type reply at zone 3. Both the Hall zone and the shared type map,
        // keyed by zone id, get 011300.
        assertArrayEquals(hex("011300"), DeviceConstant.deviceTypeMap.get(3));
        // the same number and name again keeps the zone objects
        System.arraycopy(hex(number), 0, buf, 0, 54);
        c.onReceive(buf, 54, info.ip, 8899);
        assertSame(hall, zone(c, 1));
        // Each entry is a listener's tag plus the byte it got. The controller is told on the first
        // reply, the controller and the Hall zone on the type reply, and the controller again on
        // the repeat.
        assertEquals(Arrays.asList("c1", "c3", "z3", "c1"), heard);
    }

    private static SkyDanceController zone(SkyDanceController c, int i) {
        return (SkyDanceController) c.subDevices.get(i);
    }

    private static Device.OnDeviceInfoChangedListener listener(List<String> heard, String who) {
        return new Device.OnDeviceInfoChangedListener() {
            @Override
            public void onDeviceInfoChanged(Device device, byte b) {
                heard.add(who + b);
            }

            @Override
            public void onAllCmdSendFinished() {
            }
        };
    }

    /**
     * Turns hex text into bytes two digits at a time after dropping spaces; an odd last digit is
     * left out.
     */
    public static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
