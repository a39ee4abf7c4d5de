package com.soldanix.relay;

import static com.soldanix.relay.StandIn.waitFor;
import static com.soldanix.relay.StandIn.waitForState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.soldanix.entity.TimerEntity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The master switch and the lights tab, driven as a user would against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LightsTest {
    private HomeActivity home;
    private RecyclerView list;

    @After
    public void stop() throws Exception {
        StandIn.stop();
    }

    @Test
    public void masterSwitchAndLightsTab() throws Exception {
        StandIn.start("--zones", "onoff,dimmer,cct" + ",dimmer".repeat(13), "--names", "Porch");
        // zone 2's picture, as the edit screen saves it
        File picture = new File(Constant.DOCUMENT_IMAGE + "2(ACCF23000001).png");
        Bitmap green = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        home = StandIn.startApp(16).get();
        list = home.findViewById(R.id.fragment_lights_recycler);
        assertEquals("Porch|ON/OFF|ON", row(0));
        assertEquals("Zone 2|Dimmer|ON", row(1));
        // zone 2 shows its picture file (60x40, scaled up), zone 1 the bundled one (240x160, scaled down)
        assertTrue(waitFor(() -> picture(1).contains("scale=2.5") && picture(0).contains("scale=0.625"), 3000));
        // the row's Edit menu lies past its right edge until a left swipe shows it; it opens that zone's edit screen
        View menu = rowView(3).findViewById(R.id.recycler_lights_menu);
        assertFalse(menu.getGlobalVisibleRect(new Rect()));
        float y = rowView(3).getY() + 20;
        long t = SystemClock.uptimeMillis();
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, a, a == MotionEvent.ACTION_DOWN ? 250 : 120, y, 0));
        }
        assertTrue(menu.getGlobalVisibleRect(new Rect()));
        menu.performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditLightActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("PUT_EXTRA_KEY_LIGHT", -1));
        assertFalse(menu.getGlobalVisibleRect(new Rect()));
        // the edit screen opens with that row at the top, and keeps it there through later layouts
        RecyclerView edits = Robolectric.buildActivity(EditLightActivity.class, edit).setup().get().findViewById(R.id.edit_light_recycler);
        for (int i = 0; i < 3; i++) {
            edits.requestLayout();
            waitFor(() -> false, 50);
        }
        RecyclerView.LayoutManager rows = edits.getLayoutManager();
        assertEquals(0, rows.getDecoratedTop(rows.findViewByPosition(3)));
        assertFalse("16 zones: + hidden", footer(R.id.fragment_lights_add_ll).isShown());

        // master switch off: the controller goes dark, the cover shows and only the on/off tab answers
        click(R.id.activity_home_tab_on);
        assertTrue(waitForState(s -> !s.getBoolean("power")));
        assertTrue(home.findViewById(R.id.activity_translucent).isShown() && home.findViewById(R.id.fragment_lights_translucent).isShown());
        click(R.id.activity_home_tab_scene);
        waitFor(() -> false, 300);
        assertNull(home.findViewById(R.id.fragment_scene_help));
        click(R.id.activity_home_tab_on);
        assertTrue(waitForState(s -> s.getBoolean("power") && zone(s, 16).getBoolean("on")));
        assertFalse(home.findViewById(R.id.activity_translucent).isShown() || home.findViewById(R.id.fragment_lights_translucent).isShown());

        // the ON/OFF control toggles its zone; an ON_OFF zone toggles by its picture (other types open
        // their control page: ControlPagesTest)
        rowView(1).findViewById(R.id.recycler_lights_on).performClick();
        assertTrue(waitForState(s -> !zone(s, 2).getBoolean("on")));
        assertEquals("Zone 2|Dimmer|OFF", row(1));
        rowView(0).findViewById(R.id.recycler_lights_img).performClick();
        assertTrue(waitForState(s -> !zone(s, 1).getBoolean("on")));
        assertEquals("Porch|ON/OFF|OFF", row(0));

        // a timer switched on at the controller brings the timer mark
        TimerEntity timer = new TimerEntity();
        timer.setCount(1);
        timer.setOnOff(true);
        CmdTask.getInstance().setTimer(ApplicationUtil.controllersList.get(0), timer);
        assertTrue(waitFor(ApplicationUtil::isShowTimer, 5000));
        assertTrue(rowView(0).findViewById(R.id.recycler_lights_timer).isShown());

        // delete mode; zone 2 asks, then goes from the controller together with its picture
        footer(R.id.fragment_lights_sub).performClick();
        assertTrue(rowView(1).findViewById(R.id.recycler_lights_del).isShown());
        rowView(1).findViewById(R.id.recycler_lights_del).performClick();
        waitFor(() -> false, 200);
        DialogFragment ask = (DialogFragment) home.getFragmentManager().findFragmentByTag("LightsRecyclerView");
        ask.getDialog().findViewById(R.id.dialog_left_right_left).performClick();
        assertTrue(waitForState(s -> s.getJSONArray("zones").length() == 15 && zone(s, 2).getInt("zone") == 3));
        assertEquals("Zone 3|CCT|ON", row(1));
        assertFalse(picture.exists());
        assertTrue("room again: + shown", footer(R.id.fragment_lights_add_ll).isShown());

        // + adds zone 2 at the controller; the list takes it on the controller's reply, + hides at 16
        footer(R.id.fragment_lights_add).performClick();
        assertEquals(15, ApplicationUtil.mLight.size());
        assertTrue(waitForState(s -> s.getJSONArray("zones").length() == 16 && "Zone 2".equals(zone(s, 2).getString("name"))));
        assertTrue(waitFor(() -> ApplicationUtil.mLight.size() == 16, 5000));
        assertFalse(footer(R.id.fragment_lights_add_ll).isShown());
        assertEquals("Zone 2|Dimmer|ON", row(1));
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    private View rowView(int i) throws Exception {
        list.scrollToPosition(i);
        waitFor(() -> false, 100);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /** name|type|ON or OFF of the row at position i */
    private String row(int i) throws Exception {
        View r = rowView(i);
        return text(r, R.id.recycler_lights_text) + "|" + text(r, R.id.recycler_lights_type_text) + "|" + text(r, R.id.recycler_lights_on_text);
    }

    /** how the shown picture of row i was made (Robolectric's bitmap description) */
    private String picture(int i) {
        Drawable d = ((ImageView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.recycler_lights_img)).getDrawable();
        return d instanceof GlideBitmapDrawable ? shadowOf(((GlideBitmapDrawable) d).getBitmap()).getDescription() : "";
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private View footer(int id) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> false, 200);
        return home.findViewById(id);
    }

    private static JSONObject zone(JSONObject s, int n) throws Exception {
        return s.getJSONArray("zones").getJSONObject(n - 1);
    }
}
