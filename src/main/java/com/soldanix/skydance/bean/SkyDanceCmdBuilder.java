/*
 * Fills a SkyDanceCmd step by step and hands it out from build(), and parses received frames back
 * into SkyDanceCmd objects in fromByteArray. Device type and destination address come from the
 * SkyDanceDeviceInfo given at construction and are applied at build time, over anything set
 * earlier.
 */
package com.soldanix.skydance.bean;

import android.util.Log;

import com.soldanix.bean.base.Cmd;
import com.soldanix.bean.base.CmdBuilder;
import com.soldanix.socket.stable.ByteUtil2;

import java.io.Serializable;

public class SkyDanceCmdBuilder extends CmdBuilder<SkyDanceCmd> implements Serializable {

    private static final long serialVersionUID = -7024111154154537084L;

    private SkyDanceCmd cmd = new SkyDanceCmd();
    private SkyDanceDeviceInfo deviceInfo;

    public SkyDanceCmdBuilder(SkyDanceDeviceInfo info) {
        this.deviceInfo = info;
    }

    @Override
    public void reset() {
        cmd = new SkyDanceCmd();
    }

    public SkyDanceCmdBuilder setCmdType(byte cmdType) {
        cmd.cmdType = cmdType;
        return this;
    }

    /**
     * Keeps cmdLength equal to the payload length; null means no payload and a length of 0.
     */
    public SkyDanceCmdBuilder setCmdData(byte[] cmdData) {
        cmd.cmdData = cmdData;
        if (cmdData != null) {
            cmd.cmdLength = cmdData.length;
        } else {
            cmd.cmdLength = 0;
        }
        return this;
    }

    /**
     * Writes the static field that all commands share, not just the one being built.
     */
    public SkyDanceCmdBuilder setDesAddress(byte[] desAddress) {
        SkyDanceCmd.desAddress = desAddress;
        return this;
    }

    /**
     * The zone is also stored in deviceInfo.zoneId, but only when the device type is known;
     * build(int) later overwrites cmd.zome with its own argument.
     */
    public SkyDanceCmdBuilder setZome(int zome) {
        if (deviceInfo.deviceType != null) {
            deviceInfo.zoneId = zome;
        }
        cmd.zome = zome;
        return this;
    }

    public SkyDanceCmdBuilder setResentCount(int count) {
        cmd.resendCount = count;
        return this;
    }

    /**
     * Returning the filled command and then calling reset() makes each build start from a new
     * SkyDanceCmd, so later setter calls do not change the returned object.
     */
    public SkyDanceCmd build(int zome) {
        cmd.frameNumber = getNextFrameNumber();
        if (cmd.frameNumber < 0)
            Log.d("Net debug", "wrong framenumber!");
        if (deviceInfo.desAddress != null) {
            SkyDanceCmd.desAddress = deviceInfo.desAddress;
        }
        if (deviceInfo.deviceType != null) {
            cmd.deviceType = deviceInfo.deviceType;
        }
        cmd.zome = zome;

        SkyDanceCmd result = cmd;
        reset();
        return result;
    }

    @Override
    public Cmd fromByteArray(byte[] bytes) {
        // A frame needs 18 header bytes plus the CRC byte, hence the minimum of 19.
        if (bytes == null || bytes.length < 19) {
            return null;
        }
        SkyDanceCmd mcmd = new SkyDanceCmd();
        mcmd.frameNumber = ByteUtil2.byteToInt(bytes[5]);
        System.arraycopy(bytes, 6, mcmd.deviceType, 0, 3);
        // the reply's destination is read into its own bytes, not into the outgoing address
        byte[] desAddress = new byte[2];
        System.arraycopy(bytes, 11, desAddress, 0, 2);
        byte[] zoneMask = new byte[2];
        System.arraycopy(bytes, 13, zoneMask, 0, 2);
        // the zone is the position of the single set bit in the zone mask
        for (int i = 0; i < 16; i++) {
            byte[] b = ByteUtil2.intToByteArray2((int) Math.pow(2, i));
            if (zoneMask[0] == b[0] && zoneMask[1] == b[1]) {
                mcmd.zome = i + 1;
                break;
            }
        }
        mcmd.cmdType = bytes[15];
        byte[] lengthBytes = new byte[2];
        System.arraycopy(bytes, 16, lengthBytes, 0, 2);
        mcmd.cmdLength = ByteUtil2.byte2Toint(lengthBytes);
        // Rejecting lengths beyond bytes.length - 19 keeps the CRC index 18 + cmdLength inside the
        // array; a 19-byte frame with length 0 reads its CRC from index 18.
        if (mcmd.cmdLength < 0 || mcmd.cmdLength > bytes.length - 19) {
            return null;
        }
        if (mcmd.cmdLength > 0) {
            mcmd.cmdData = new byte[mcmd.cmdLength];
            System.arraycopy(bytes, 18, mcmd.cmdData, 0, mcmd.cmdLength);
        }
        mcmd.crcValue = bytes[18 + mcmd.cmdLength];
        return mcmd;
    }
}
