/*
 * Fills a form from the current controller's stored timer with the given number, or from defaults,
 * and on save builds a new TimerEntity from the form and hands it to CmdTask.setTimer. The repeat
 * days go to RepeatActivity as a boolean array and come back the same way. Spinner positions map
 * to actions in both directions: 0 to 7 are scenes 1 to 8, 8 is all on and 9 all off.
 */
package com.soldanix.relay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soldanix.entity.TimerEntity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.relay.view.TimerRecyclerView;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.R;

import java.util.Calendar;

/**
 * Adds or edits the controller timer whose number comes under ACTIVITY_CODE_KEY_TIMER
 * (ACTIVITY_CODE_KEY_ADD is 1 for a new one): time, repeat days, what it does and whether it is on.
 * Save sends it to the controller; the timer list shows it once the controller answers.
 */
public class EditTimerActivity extends BaseActivity {
    /**
     * Request code for RepeatActivity, which also returns it as its result code.
     */
    public static final int ACTIVITY_CODE_EDITTIMERACTIVITY = 301;
    /**
     * Controller at controllersIndex in ApplicationUtil.controllersList; null when the list is
     * null or empty, and then save sends nothing.
     */
    private SkyDanceController mController;
    private int mNumber;
    /**
     * Repeat days, index 0 Monday to 6 Sunday; replaced whole by the array RepeatActivity returns.
     */
    private boolean[] mDays = new boolean[7];
    private TimePicker mTimePicker;
    private TextView mRepeat;
    private Spinner mAction;
    private CheckBox mOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_timer);
        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
        TitleView titleView = (TitleView) findViewById(R.id.edit_timer_titleview);
        titleView.setOnLeftImageClickListener(v -> finish());
        titleView.setOnRightTextClickListener(v -> save());
        mTimePicker = (TimePicker) findViewById(R.id.edit_timer_time);
        mTimePicker.setIs24HourView(true);
        mRepeat = (TextView) findViewById(R.id.edit_timer_repeat);
        mRepeat.setOnClickListener(repeatClickListener);
        mAction = (Spinner) findViewById(R.id.edit_timer_action);
        // Positions 0 to 7 are scenes 1 to 8, then all on and all off.
        String[] actions = new String[10];
        for (int i = 0; i < 8; i++) {
            actions[i] = "Scene " + (i + 1);
        }
        actions[8] = "All on";
        actions[9] = "All off";
        mAction.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, actions));
        mOn = (CheckBox) findViewById(R.id.edit_timer_on);

        // Defaults to timer 1 when the extra is missing.
        mNumber = getIntent().getIntExtra("ACTIVITY_CODE_KEY_TIMER", 1);
        if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
            mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
        }
        // A new timer starts on, now, once, with scene 1; an existing one shows its own values.
        TimerEntity timer = null;
        if (mController != null && getIntent().getIntExtra("ACTIVITY_CODE_KEY_ADD", 0) != 1) {
            // If several stored timers share the number, the last one is shown.
            for (TimerEntity t : mController.timerData) {
                if (t.getCount() == mNumber) {
                    timer = t;
                }
            }
        }
        if (timer == null) {
            Calendar calendar = Calendar.getInstance();
            timer = new TimerEntity();
            timer.setOnOff(true);
            timer.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timer.setMinute(calendar.get(Calendar.MINUTE));
        }
        mTimePicker.setCurrentHour(timer.getHour());
        mTimePicker.setCurrentMinute(timer.getMinute());
        mDays = timer.getDays();
        mRepeat.setText("Repeat: " + TimerRecyclerView.getDaysText(mDays));
        // Reverses save's mapping: scene 3 gives position 2, ACTION_ALL_ON (1) gives 8 and
        // ACTION_ALL_OFF (2) gives 9.
        mAction.setSelection(timer.getAction() == TimerEntity.ACTION_SCENE ? timer.getScene() - 1 : timer.getAction() + 7);
        mOn.setChecked(timer.isOnOff());
    }

    private View.OnClickListener repeatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, RepeatActivity.class);
            intent.putExtra(RepeatActivity.DAYS, mDays);
            startActivityForResult(intent, ACTIVITY_CODE_EDITTIMERACTIVITY);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked by result code rather than request code, because RepeatActivity returns
        // ACTIVITY_CODE_EDITTIMERACTIVITY as its result; a missing days array keeps the current
        // days.
        if (resultCode == ACTIVITY_CODE_EDITTIMERACTIVITY && data != null && data.getBooleanArrayExtra(RepeatActivity.DAYS) != null) {
            mDays = data.getBooleanArrayExtra(RepeatActivity.DAYS);
            mRepeat.setText("Repeat: " + TimerRecyclerView.getDaysText(mDays));
        }
    }

    private void save() {
        // A fresh entity is built, so the entry in mController.timerData is not changed here.
        TimerEntity timer = new TimerEntity();
        timer.setCount(mNumber);
        timer.setOnOff(mOn.isChecked());
        timer.setHour(mTimePicker.getCurrentHour());
        timer.setMinute(mTimePicker.getCurrentMinute());
        timer.setDays(mDays);
        int action = mAction.getSelectedItemPosition();
        // Position 5 becomes ACTION_SCENE with scene 6; position 9 becomes ACTION_ALL_OFF.
        if (action < 8) {
            timer.setAction(TimerEntity.ACTION_SCENE);
            timer.setScene(action + 1);
        } else {
            timer.setAction(action == 8 ? TimerEntity.ACTION_ALL_ON : TimerEntity.ACTION_ALL_OFF);
        }
        if (mController != null) {
            CmdTask.getInstance().setTimer(mController, timer);
        }
        // editTimerSave is set whether or not a controller was there to send to.
        ApplicationUtil.editTimerSave = true;
        finish();
    }
}
