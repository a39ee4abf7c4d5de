package com.soldanix.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The edit lights screen, driven from the program's start against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EditLightTest {
    /**
     * Set by open and used by back to bring the home activity to the front again.
     */
    static ActivityController<HomeActivity> app;
    /**
     * Set by open and used by types, choose and back.
     */
    static ActivityController<EditLightActivity> edit;

    @After
    public void tearDown() throws Exception {
        StandIn.stop();
    }

    /** Starts the app with the zones and opens the edit screen with the lights tab's edit button. */
    static EditLightActivity open(String zones) throws Exception {
        StandIn.start("--zones", zones);
        // The zone count is the number of comma-separated types, so "dimmer,cct" gives 2.
        app = StandIn.startApp(zones.split(",").length);
        View title = app.get().findViewById(R.id.fragment_lights_titleview);
        title.findViewById(R.id.view_title_right_img).performClick();
        // Robolectric does not launch the activity itself; the shadow only records the intent,
        // which is then launched by hand below.
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(EditLightActivity.class.getName(), intent.getComponent().getClassName());
        // Home is paused and stopped before the edit screen is built, the lifecycle order a real
        // launch would give.
        app.pause().stop();
        edit = Robolectric.buildActivity(EditLightActivity.class, intent).setup();
        // Waits up to 2000 ms for the first rows; the result is not asserted.
        StandIn.waitFor(() -> ((RecyclerView) edit.get().findViewById(R.id.edit_light_recycler)).getChildCount() > 0, 2000);
        return edit.get();
    }

    /** Back on the edit screen's title; the lights tab comes to the foreground again. */
    static HomeActivity back() throws Exception {
        edit.get().findViewById(R.id.edit_light_titleview).findViewById(R.id.view_title_left_img).performClick();
        assertTrue(edit.get().isFinishing());
        // The finish is only recorded, so the edit activity's lifecycle is driven down by hand.
        edit.pause().stop().destroy();
        app.restart().resume();
        // A condition that never holds just lets the 300 ms pass before the tab is read.
        StandIn.waitFor(() -> false, 300);
        return app.get();
    }

    static View row(Activity a, int id, int pos) {
        RecyclerView list = a.findViewById(id);
        list.scrollToPosition(pos);
        // Idling the main looper runs the layout after the scroll, so a view holder exists at pos
        // before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(Activity a, int list, int pos, int id) {
        return ((TextView) row(a, list, pos).findViewById(id)).getText().toString();
    }

    static boolean zone(int n, String key, String value) throws Exception {
        // n counts from 1; optString yields an empty string for a missing key, so the wait keeps
        // polling instead of throwing.
        return StandIn.waitForState(s -> value.equals(s.getJSONArray("zones").getJSONObject(n - 1).optString(key)));
    }

    /** Opens the type dialog of a row. */
    static Dialog types(int pos) {
        row(edit.get(), R.id.edit_light_recycler, pos).findViewById(R.id.recycler_edit_light_type_ll).performClick();
        // The latest dialog is the one the tap just opened; it must be showing.
        Dialog types = ShadowDialog.getLatestDialog();
        assertTrue(types.isShowing());
        return types;
    }

    /** Picks a type in the dialog; the warning's left button keeps it, the right one rolls it back. */
    static void choose(Dialog types, int typeId, boolean keep) throws Exception {
        types.findViewById(typeId).performClick();
        // Waits 100 ms for the warning fragment to be added before looking it up by tag.
        StandIn.waitFor(() -> false, 100);
        DialogFragment warning = (DialogFragment) edit.get().getFragmentManager().findFragmentByTag("DialogBottomType");
        warning.getDialog().findViewById(keep ? R.id.dialog_left_right_left : R.id.dialog_left_right_right).performClick();
        StandIn.waitFor(() -> false, 100);
    }

    /** Rename a zone (cut at the 14 characters the controller keeps), choose another's type (the warning's right button rolls a choice back), OK; back to the lights tab. */
    @Test
    public void renameAndTypeWithOk() throws Exception {
        EditLightActivity a = open("dimmer,cct");
        EditText name = row(a, R.id.edit_light_recycler, 0).findViewById(R.id.recycler_edit_light_name);
        // Sixteen characters; the controller keeps the first fourteen, "Kitchen island".
        name.setText("Kitchen island 2");
        assertTrue(zone(1, "name", "Kitchen island"));
        Dialog types = types(1);
        choose(types, R.id.bottom_type_rgb, true);
        // ON/OFF is chosen and then rolled back with the right button, so RGB remains the choice
        // that OK sends.
        choose(types, R.id.bottom_type_on_of, false);
        types.findViewById(R.id.bottom_type_ok).performClick();
        assertTrue(zone(2, "type", "rgb"));
        assertEquals("Zone 2", StandIn.zone(2).getString("name"));
        // Cancel, pressed after OK, closes the dialog.
        types.findViewById(R.id.bottom_type_cancel).performClick();
        assertFalse(types.isShowing());
        HomeActivity home = back();
        assertEquals("Kitchen island", text(home, R.id.fragment_lights_recycler, 0, R.id.recycler_lights_text));
        assertEquals("RGB", text(home, R.id.fragment_lights_recycler, 1, R.id.recycler_lights_type_text));
        // The new name is in the lights stored by ApplicationUtil as well as on the tab.
        assertEquals("Kitchen island", ApplicationUtil.readLight().get(0).getName());
        // Zone 1's type is left as dimmer by the rename.
        assertEquals("dimmer", StandIn.zone(1).getString("type"));
    }

}
