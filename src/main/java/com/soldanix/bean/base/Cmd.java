package com.soldanix.bean.base;

import java.io.Serializable;

/**
 * A command frame: its type byte, frame number and resend count.
 */
public abstract class Cmd implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte cmdType;
    public int frameNumber;
    public int resendCount;

    public abstract byte[] toByteArray();
}
