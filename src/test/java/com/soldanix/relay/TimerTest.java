package com.soldanix.relay;

import static com.soldanix.relay.StandIn.waitFor;
import static com.soldanix.relay.StandIn.waitForState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.dialog.CustomProgressDialog;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The controller's timers, from the scenes tab's timer button against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    @After
    public void stop() throws Exception {
        StandIn.stop();
    }

    @Test
    public void timers() throws Exception {
        // no controller yet: the add button opens nothing
        ActivityController<SceneTimerActivity> none = Robolectric.buildActivity(SceneTimerActivity.class).setup();
        none.get().findViewById(R.id.scene_timer_btn_add).performClick();
        assertNull(shadowOf(none.get()).getNextStartedActivity());
        none.destroy();
        StandIn.start("--zones", "dimmer");
        HomeActivity home = StandIn.startApp(1).get();
        StandIn.click(home.findViewById(android.R.id.content), R.id.activity_home_tab_scene);
        // Runs the looper for 300 ms with a never-true condition so the tab switch settles.
        waitFor(() -> false, 300);
        View timerButton = home.findViewById(R.id.scene_img_timer);
        assertEquals("the controller has timers", View.VISIBLE, timerButton.getVisibility());
        timerButton.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SceneTimerActivity.class.getName(), intent.getComponent().getClassName());
        // Counts the dialogs shown so far, so the next check can tell that building the timers
        // screen showed exactly one more.
        int shown = ShadowDialog.getShownDialogs().size();
        SceneTimerActivity timers = Robolectric.buildActivity(SceneTimerActivity.class, intent).setup().get();
        // the screen showed its loading dialog, and the controller's timers closed it
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof CustomProgressDialog && ShadowDialog.getShownDialogs().size() == shown + 1);
        assertTrue(waitFor(() -> !loading.isShowing(), 10000));
        RecyclerView list = timers.findViewById(R.id.scene_timer_recycler);
        // The add button is itself a list item, so the item count is the number of timers plus
        // one.
        assertEquals("only the add button", 1, list.getAdapter().getItemCount());

        // add: 07:30, Monday and Friday, scene 2
        View add = timers.findViewById(R.id.scene_timer_btn_add);
        add.performClick();
        intent = shadowOf(timers).getNextStartedActivity();
        // The extra carries the number the new timer will take; with no timers it is 1.
        assertEquals(1, intent.getIntExtra("ACTIVITY_CODE_KEY_TIMER", 0));
        EditTimerActivity edit = Robolectric.buildActivity(EditTimerActivity.class, intent).setup().get();
        TimePicker time = edit.findViewById(R.id.edit_timer_time);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        edit.findViewById(R.id.edit_timer_repeat).performClick();
        Intent repeatIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        RepeatActivity repeat = Robolectric.buildActivity(RepeatActivity.class, repeatIntent).setup().get();
        ViewGroup days = repeat.findViewById(R.id.repeat_recycler);
        // Day rows toggle on each click. Rows 0 and 4 are clicked once, and row 2 twice so it ends
        // unselected, leaving Monday and Friday.
        days.getChildAt(0).performClick();
        days.getChildAt(4).performClick();
        days.getChildAt(2).performClick();
        days.getChildAt(2).performClick();
        repeat.onBackPressed();
        // Results between activities built separately are not delivered on their own, so the
        // repeat screen's result is handed to the edit screen here.
        shadowOf(edit).receiveResult(repeatIntent, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        assertEquals("Repeat: Mon Fri", text(edit, R.id.edit_timer_repeat));
        ((Spinner) edit.findViewById(R.id.edit_timer_action)).setSelection(1);
        edit.findViewById(R.id.view_title_right_tv).performClick();
        assertTrue(edit.isFinishing());
        assertTrue(waitForState(s -> s.getJSONArray("timers").length() == 1));
        JSONObject t = StandIn.state().getJSONArray("timers").getJSONObject(0);
        // days 17 is the sum of the selected rows' bits: 1 for row 0 plus 16 for row 4. Spinner
        // position 1 was stored as action 0 with scene 2.
        assertEquals("{\"number\":1,\"on\":true,\"hour\":7,\"minute\":30,\"days\":17,\"action\":0,\"scene\":2}", t.toString());
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        // The new timer's row comes first, ahead of the add item.
        View row = list.getChildAt(0);
        assertEquals("07:30 Mon Fri Scene 2 ON", text(row, R.id.recycler_timer_time) + " " + text(row, R.id.recycler_timer_days)
                + " " + text(row, R.id.recycler_timer_action) + " " + text(row, R.id.recycler_timer_onoff));

        // the lights tab marks a zone while a timer is on
        StandIn.click(home.findViewById(android.R.id.content), R.id.activity_home_tab_lights);
        waitFor(() -> false, 300);
        ViewGroup lights = home.findViewById(R.id.fragment_lights_recycler);
        // The single dimmer zone's row shows the timer marker while its timer is on.
        assertEquals(View.VISIBLE, lights.getChildAt(0).findViewById(R.id.recycler_lights_timer).getVisibility());

        // the row opens the timer with its own values; edited to switch all off
        row.performClick();
        edit = Robolectric.buildActivity(EditTimerActivity.class, shadowOf(timers).getNextStartedActivity()).setup().get();
        time = edit.findViewById(R.id.edit_timer_time);
        Spinner action = edit.findViewById(R.id.edit_timer_action);
        // Hour and minute come back as plain ints, hence 7:30 without zero padding, and the
        // spinner is back at position 1.
        assertEquals("7:30 Repeat: Mon Fri 1", time.getCurrentHour() + ":" + time.getCurrentMinute() + " "
                + text(edit, R.id.edit_timer_repeat) + " " + action.getSelectedItemPosition());
        action.setSelection(9);
        edit.findViewById(R.id.view_title_right_tv).performClick();
        assertTrue(waitForState(s -> s.getJSONArray("timers").getJSONObject(0).getInt("action") == 2));
        assertTrue(waitFor(() -> "All off".equals(text(list.getChildAt(0), R.id.recycler_timer_action)), 5000));

        // switched off, then deleted
        list.getChildAt(0).findViewById(R.id.recycler_timer_onoff).performClick();
        assertTrue(waitForState(s -> !s.getJSONArray("timers").getJSONObject(0).getBoolean("on")));
        waitFor(() -> false, 500);
        assertEquals("OFF", text(list.getChildAt(0), R.id.recycler_timer_onoff));
        // With the only timer switched off, the zone's marker is hidden again.
        assertEquals(View.GONE, lights.getChildAt(0).findViewById(R.id.recycler_lights_timer).getVisibility());
        list.getChildAt(0).findViewById(R.id.recycler_timer_del).performClick();
        assertTrue(waitForState(s -> s.getJSONArray("timers").length() == 0));
        waitFor(() -> false, 500);
        assertEquals(1, list.getAdapter().getItemCount());

        // each add takes the lowest free number; at 10 timers the add button hides
        for (int n = 1; n <= 10; n++) {
            add.performClick();
            intent = shadowOf(timers).getNextStartedActivity();
            assertEquals(n, intent.getIntExtra("ACTIVITY_CODE_KEY_TIMER", 0));
            // Saves at once without changing any field; only the timer count matters here.
            Robolectric.buildActivity(EditTimerActivity.class, intent).setup().get().findViewById(R.id.view_title_right_tv).performClick();
            int count = n;
            assertTrue(waitFor(() -> list.getAdapter().getItemCount() == count + 1, 5000));
        }
        assertEquals(View.GONE, add.getVisibility());
        // Rows follow timer numbers, so row 2 holds timer 3. Deleting it frees 3, which is the
        // lowest free number asserted below.
        list.getChildAt(2).findViewById(R.id.recycler_timer_del).performClick();
        assertTrue(waitFor(() -> add.getVisibility() == View.VISIBLE, 5000));
        add.performClick();
        assertEquals(3, shadowOf(timers).getNextStartedActivity().getIntExtra("ACTIVITY_CODE_KEY_TIMER", 0));

        // refresh asks the controller again behind the loading dialog
        timers.findViewById(R.id.view_title_right_img2).performClick();
        // The refresh reuses the loading dialog instance captured earlier, which shows again until
        // the controller answers.
        assertTrue(loading.isShowing());
        assertTrue(waitFor(() -> !loading.isShowing(), 10000));
    }

    /**
     * Reads the text of the TextView with the given id in an activity; the View overload does the
     * same within a row.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
