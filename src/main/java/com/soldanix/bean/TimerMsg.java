/*
 * Carries a timer notice as an int type and, for type 4, the list of timers read back from the
 * controller.
 */
package com.soldanix.bean;

import com.soldanix.entity.TimerEntity;

import java.util.List;

/**
 * Timer notice; type 4 carries the controller's timer list.
 */
public class TimerMsg {
    private int type;
    private List<TimerEntity> timerData;

    public TimerMsg(int type, List<TimerEntity> timerData) {
        this.type = type;
        this.timerData = timerData;
    }

    public int getType() {
        return type;
    }

    public List<TimerEntity> getTimerData() {
        return timerData;
    }
}
