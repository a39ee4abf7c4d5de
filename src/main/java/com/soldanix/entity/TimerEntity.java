/*
 * Holds one timer as plain fields, with the repeat days kept as a 7-bit mask that is converted to
 * and from a boolean array for the screens.
 */
package com.soldanix.entity;

import java.io.Serializable;

/**
 * One controller timer: number (count) 1..10, on/off, time, repeat days and what it does.
 */
public class TimerEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Values of action; EditTimerActivity maps spinner positions 8 and 9 to ACTION_ALL_ON and
     * ACTION_ALL_OFF, and positions 0 to 7 to ACTION_SCENE.
     */
    public static final int ACTION_SCENE = 0;
    public static final int ACTION_ALL_ON = 1;
    public static final int ACTION_ALL_OFF = 2;

    private int count;
    private boolean onOff;
    private int hour;
    private int minute;
    /** bit 0 Monday .. bit 6 Sunday */
    private int week;
    private int action;
    /** 1..8, used with ACTION_SCENE */
    private int scene = 1;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    /** days[0] Monday .. days[6] Sunday, as RepeatActivity shows them */
    public boolean[] getDays() {
        boolean[] days = new boolean[7];
        for (int i = 0; i < 7; i++) {
            // Bit i gives day i: a week of 5 (binary 101) yields days[0] and days[2] true, that is
            // Monday and Wednesday.
            days[i] = (week & (1 << i)) != 0;
        }
        return days;
    }

    public void setDays(boolean[] days) {
        // The mask is rebuilt from zero; entries past the seventh are ignored, and a shorter array
        // leaves the missing days off.
        week = 0;
        for (int i = 0; i < 7 && i < days.length; i++) {
            if (days[i]) {
                week |= 1 << i;
            }
        }
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }
}
