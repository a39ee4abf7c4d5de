package com.soldanix.skydance.bean;

/*
 * Command frames over TCP 8899 (see SkyDanceCmd.toByteArray and SkyDanceCmdBuilder.fromByteArray).
 *
 * Request: 55 AA 5A A5 7E | frame | type[3] | src[2] | dst[2] | zone[2] | cmd | len | packet(0) | data[len] | crc(0) | 7E
 * Reply:   55 AA 5A A5 7E | frame | type[3] | src[2] | dst[2] | zone[2] | cmd | len lo | len hi | data[len] | crc | 7E
 * Both are 20 + len bytes. zone is a bit mask, low byte first: bit n-1 is zone n (1..16);
 * 00 00 addresses the controller itself, FF FF all zones. A reply carries the request's cmd byte
 * and, for a zone command, the zone's single bit (anything else reads as zone 1).
 * The controller answers every request with one reply; with no reply within about 5 s the app
 * drops the connection and scans again. Names are UTF-8, at most 14 bytes, zero padded to 14.
 * Zone type bytes t0 t1 t2: 01 11 00 Dimmer, 01 12 00 CCT, 01 13 00 RGB, 01 14 00 RGBW,
 * 01 15 00 RGB+CCT, 01 16 00 ON/OFF (IndexDataUtil).
 *
 * cmd  name                      zone   request data                     reply data
 * 01   NUMBER_AND_NAME_QUERY     0000   -                                t0 t1 t2 N, then N x (zoneId, name[14]);
 *                                                                        t2 = 80 when the controller has timers
 * 02   NUMBER_AND_NAME_SETTING   zone   type(t1), name[14]               same (adds the zone if new; the app
 *                                                                        takes this reply as "zone added")
 * 03   TYPE_AND_ZOME_QUERY       zone   -                                t0 t1 t2 of that zone
 * 04   CONTROLLER_ZONE_DEL       zone   -                                - (zone removed)
 * 05   MATH (match)              zone   -                                1 = matched, 0 = not
 * 06   MUTIL_SWITCH_QUERY        FFFF   -                                bits zones 1-8, bits zones 9-16, power 0/1
 * 07   MUTIL_SWITCH_SETTING      FFFF   bits 1-8, bits 9-16, power 0/1   the new state, same 3 bytes
 *                                       (power 0: all dark, zone bits kept)
 * 08   SWITCH                    zone   on 0/1                           same
 * 09   BRIGHTNESS                zone   level 0..255                     same
 * 0A   COLOR_TEMPERATURE         zone   nw 0..255 (ww = 255 - nw)        same
 * 0B   STATIC_COLOR              zone   r g b ww nw                      same
 * 0C   COLOR_SWITCH              zone   white level 0..255               same
 * 0D   MODE_SPEED                zone   op: 0 init (mode 1, speed 7), 1 mode+1, 2 mode-1, 3 speed+1,
 *                                       4 speed-1, 5 mode+5, 6 mode-5, 7 speed 10, 8 speed 1   same
 *                                       (modes 1..20 wrap, speed 1..10 clamps)
 * 0E   MUSIC                     zone   level 0..255                     same
 * 0F   SCENE_PATTERM             FFFF   op (1 recall, 2 save), scene 1..8  same (save stores every zone's
 *                                                                        state, recall restores it)
 * 10   SCENE_NAME_QUERY          0000   scene 1..8                       scene, name[14] (zeros: no name)
 * 11   SCENE_NAME_SETTING        0000   scene 1..8, name[14]             same
 * 12   TIMER_QUERY               0000   first number (1)                 count, then count x timer
 * 13   TIMER_SETTING             0000   timer (adds or replaces number)  same
 * 14   TIMER_DEL                 0000   number                           same
 * 15   CLOCK_SETTING             0000   year-2000, month, day, hour, minute, second, weekday (1 Mon..7 Sun)   same
 * Discovery, UDP 48899 (UdpManager, ControllerListMgr): the app sends "AT+Q\n", "HF-A11ASSISTHREAD",
 * "+ok", "AT+WAP\n"; the controller answers "HF-A11ASSISTHREAD" with "ip,mac,name" and "AT+WAP\n"
 * with "+ok=11BGN,ssid,AUTO". The app then connects to ip:8899 and sends 01.
 *
 * timer = number 1..10, on 0/1, hour, minute, days (bit0 Mon .. bit6 Sun), action (0 scene,
 *         1 all on, 2 all off), scene 1..8
 */
public class SkyDanceCmdContants {
    public static final byte CMD_CONTROLLER_NUMBER_AND_NAME_QUERY = 0x01;
    public static final byte CMD_CONTROLLER_NUMBER_AND_NAME_SETTING = 0x02;
    public static final byte CMD_CONTROLLER_TYPE_AND_ZOME_QUERY = 0x03;
    public static final byte CMD_CONTROLLER_ZONE_DEL = 0x04;
    public static final byte CMD_MATH = 0x05;
    public static final byte CMD_MUTIL_SWITCH_QUERY = 0x06;
    public static final byte CMD_MUTIL_SWITCH_SETTING = 0x07;
    public static final byte CMD_SWITCH = 0x08;
    public static final byte CMD_BRIGHTNESS = 0x09;
    public static final byte CMD_COLOR_TEMPERATURE = 0x0A;
    public static final byte CMD_STATIC_COLOR = 0x0B;
    public static final byte CMD_COLOR_SWITCH = 0x0C;
    public static final byte CMD_MODE_SPEED = 0x0D;
    public static final byte CMD_MUSIC = 0x0E;
    public static final byte CMD_SCENE_PATTERM = 0x0F;
    public static final byte CMD_SCENE_NAME_QUERY = 0x10;
    public static final byte CMD_SCENE_NAME_SETTING = 0x11;
    public static final byte CMD_TIMER_QUERY = 0x12;
    public static final byte CMD_TIMER_SETTING = 0x13;
    public static final byte CMD_TIMER_DEL = 0x14;
    public static final byte CMD_CLOCK_SETTING = 0x15;
}
