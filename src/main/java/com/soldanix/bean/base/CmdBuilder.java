package com.soldanix.bean.base;

import java.io.Serializable;

/**
 * Builds commands and parses replies. A zone's builder takes its frame numbers from its
 * controller's builder (ParentCmdBuilder), so one connection numbers its frames in one sequence.
 */
public abstract class CmdBuilder<T extends Cmd> implements Serializable {
    private static final long serialVersionUID = 1L;
    public CmdBuilder ParentCmdBuilder;
    private int frameNumber = 0;

    public abstract void reset();

    public abstract Cmd fromByteArray(byte[] bytes);

    /**
     * Frame numbers run 0..255 and wrap.
     */
    public synchronized int getNextFrameNumber() {
        if (ParentCmdBuilder != null) {
            return ParentCmdBuilder.getNextFrameNumber();
        }
        frameNumber = (frameNumber + 1) & 0xFF;
        return frameNumber;
    }
}
