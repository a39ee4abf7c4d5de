/*
 * Holds one command frame and serialises it to bytes for sending to a controller. toByteArray
 * writes, in order, the fixed head, one frame-number byte, three device-type bytes, source and
 * destination addresses, a two-byte zone mask, command type, length and packet-number bytes, the
 * payload, a CRC byte and the tail, giving 20 + cmdLength bytes. The addresses are static, so
 * every command in the process shares them.
 */
package com.soldanix.skydance.bean;

import android.util.Log;

import com.soldanix.bean.base.Cmd;
import com.soldanix.socket.stable.ByteUtil2;

import java.io.Serializable;
import java.util.Random;

public class SkyDanceCmd extends Cmd implements Serializable {
    private static final String TAG = "SkyDanceCmd";
    private static final long serialVersionUID = -352553832162989297L;
    public byte[] cmdData;
    public static byte[] HEAD = {(byte) 0x55, (byte) 0xaa, (byte) 0x5a, (byte) 0xa5, (byte) 0x7e};
    public int packetNum = 0;
    public static byte[] sourceAddress = null;
    public static byte[] desAddress = null;
    public byte[] deviceType = new byte[]{(byte) 0x80, 0, 0};
    public int zome = 1;
    public int cmdLength = 0;
    public byte crcValue = 0;
    public static byte TAIL = 0x7e;

    public static boolean mIsConnected = false;

    public SkyDanceCmd() {
    }

    public byte[] toByteArray() {
        byte[] byteArray = new byte[20 + cmdLength];
        int i = 0;
        System.arraycopy(HEAD, 0, byteArray, i, HEAD.length);
        i += HEAD.length;

        byteArray[i] = ByteUtil2.intToByteArray1(frameNumber)[0];
        i++;

        byte[] bytes = new byte[3];
        bytes[0] = deviceType[0];
        bytes[1] = deviceType[1];
        // For these four command types the middle device-type byte is sent as zero instead of
        // deviceType[1].
        if (cmdType == SkyDanceCmdContants.CMD_MUTIL_SWITCH_SETTING
                || cmdType == SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY
                || cmdType == SkyDanceCmdContants.CMD_SCENE_PATTERM
                || cmdType == SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY) {
            bytes[1] = 0X00;
        }
        bytes[2] = deviceType[2];
        System.arraycopy(bytes, 0, byteArray, i, 3);
        i += 3;

        System.arraycopy(getSourceAddress(), 0, byteArray, i, 2);
        i += 2;
        System.arraycopy(getDesAddress(), 0, byteArray, i, 2);
        i += 2;
        if (cmdType == SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY) {
            Log.e(TAG, "查询分区" + "" + zome);
        } else if (cmdType == SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY) {
            Log.e(TAG, "多开关查询" + "" + zome);
        }
        // zone bit mask: bit (zome - 1) set
        byte[] d = ByteUtil2.intToByteArray2((int) Math.pow(2, zome - 1));
        // For example zome 3 gives 2^2 = 4, so only bit 2 is set; zome 0 gives 0.5, which the cast
        // turns into 0, so no bit is set.
        byteArray[i] = d[0];
        i++;

        byteArray[i] = d[1];
        i++;
        // The multi-switch and scene types replace the zone mask with 0xFFFF, which covers every
        // zone; the zone query keeps the single-bit mask.
        if (cmdType == SkyDanceCmdContants.CMD_MUTIL_SWITCH_SETTING
                || cmdType == SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY
                || cmdType == SkyDanceCmdContants.CMD_SCENE_PATTERM
        ) {
            byteArray[i - 2] = (byte) 0xFF;
            byteArray[i - 1] = (byte) 0xFF;
        }
        byteArray[i] = cmdType;
        i++;
        // Length and packet number each get one byte, the first element of what intToByteArray1
        // returns.
        System.arraycopy(ByteUtil2.intToByteArray1(cmdLength), 0, byteArray, i, 1);
        i++;

        System.arraycopy(ByteUtil2.intToByteArray1(packetNum), 0, byteArray, i, 1);
        i++;
        // When cmdData is null the payload bytes stay zero, but i still advances, so the CRC and
        // tail land at the end of the buffer.
        if (cmdLength > 0) {
            if (null == cmdData) {
                Log.e("命令数据为空", "命令数据为空");
            } else
                System.arraycopy(cmdData, 0, byteArray, i, cmdLength);
            i += cmdLength;
        }

        byteArray[i++] = crcValue;
        byteArray[i++] = TAIL;

        return byteArray;
    }


    public byte getCmdType() {
        return cmdType;
    }


    /**
     * Two random bytes are drawn on first use and reused for every command until the static field
     * is replaced.
     */
    public static byte[] getSourceAddress() {
        if (sourceAddress == null) {
            sourceAddress = new byte[2];
            Random random = new Random();
            random.nextBytes(sourceAddress);
        }
        return sourceAddress;
    }

    /**
     * Falls back to a new two-byte array when no destination has been set; SkyDanceCmdBuilder
     * assigns this static field.
     */
    public static byte[] getDesAddress() {
        if (desAddress == null) {
            desAddress = new byte[2];
        }
        return desAddress;
    }

    /**
     * Splits an int into four bytes, least significant first: 0x01020304 becomes {0x04, 0x03,
     * 0x02, 0x01}.
     */
    public static byte[] int2byte(int res) {
        byte[] targets = new byte[4];

        targets[0] = (byte) (res & 0xff);
        targets[1] = (byte) ((res >> 8) & 0xff);
        targets[2] = (byte) ((res >> 16) & 0xff);
        targets[3] = (byte) (res >>> 24);
        return targets;
    }
}
