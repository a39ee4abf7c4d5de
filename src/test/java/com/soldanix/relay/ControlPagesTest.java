package com.soldanix.relay;

import static com.soldanix.relay.StandIn.waitFor;
import static com.soldanix.relay.StandIn.waitForState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The control page of each zone type, driven by touch against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // a phone's screen: the RGB+CCT page leaves its wheel no room at the default 470dp
public class ControlPagesTest {
    private HomeActivity home;
    private RecyclerView list;

    @After
    public void stop() throws Exception {
        StandIn.stop();
    }

    @Test
    public void controlPages() throws Exception {
        StandIn.start("--zones", "dimmer,cct,rgb,rgbw,rgbcct");
        home = StandIn.startApp(5).get();
        list = home.findViewById(R.id.fragment_lights_recycler);

        // Dimmer: a drag to the middle of the picture leaves the level near half; the back arrow returns
        open(0);
        touch(view(R.id.fragment_dimmer_img), 0.1f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f);
        assertTrue(waitForState(s -> Math.abs(zone(s, 1).getInt("brightness") - 127) <= 5));
        assertEquals("50%", ((TextView) view(R.id.fragment_dimmer_text)).getText().toString());
        view(R.id.fragment_dimmer_titleview).findViewById(R.id.view_title_left_img).performClick();
        assertTrue(waitFor(() -> home.findViewById(R.id.fragment_dimmer_img) == null && list.isShown(), 2000));

        // CCT: the plate's left is warm, its right neutral; the strip and the bar set the brightness
        open(1);
        touch(view(R.id.fragment_cct_lamp_img), 0.1f, 0.5f, 0.1f, 0.5f);
        assertTrue(waitForState(s -> zone(s, 2).getInt("ww") == 255 && zone(s, 2).getInt("nw") == 0));
        touch(view(R.id.fragment_cct_lamp_img), 0.9f, 0.5f, 0.9f, 0.5f);
        assertTrue(waitForState(s -> zone(s, 2).getInt("nw") > 200 && zone(s, 2).getInt("ww") < 55));
        touch(view(R.id.fragment_cct_lamp_img2), 0.1f, 0.5f, 0.1f, 0.5f);
        assertTrue(waitForState(s -> zone(s, 2).getInt("brightness") < 30));
        ((SeekBar) view(R.id.fragment_cct_lamp_seek)).setProgress(80);
        assertTrue(waitForState(s -> zone(s, 2).getInt("brightness") == 204));
        home.onBackPressed();

        // RGB: the wheel gives the colour under the finger; the Set RGB dialog's bars; mode and speed
        open(2);
        ImageView wheel = (ImageView) view(R.id.fragment_rbg_img);
        touch(wheel, 0.8f, 0.3f, 0.8f, 0.3f);
        Bitmap plate = ((BitmapDrawable) wheel.getDrawable()).getBitmap();
        int c = plate.getPixel((int) (plate.getWidth() * 0.8f), (int) (plate.getHeight() * 0.3f));
        assertTrue(waitForState(s -> rgb(zone(s, 3)) == (c & 0xffffff)));
        view(R.id.fragment_rgb_color).performClick();
        waitFor(() -> false, 300);
        DialogFragment setRgb = (DialogFragment) home.getFragmentManager().findFragmentByTag("RGBFragment");
        touch(setRgb.getDialog().findViewById(R.id.dialog_rgb_seek_r), 0f, 0.5f, 0f, 0.5f);
        touch(setRgb.getDialog().findViewById(R.id.dialog_rgb_seek_g), 1f, 0.5f, 1f, 0.5f);
        touch(setRgb.getDialog().findViewById(R.id.dialog_rgb_seek_b), 0.2f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f);
        assertTrue(waitForState(s -> rgb(zone(s, 3)) == 0x00ff7f));
        setRgb.dismiss();
        view(R.id.fragment_rgb_mode_next).performClick(); // the first step starts the modes: mode 1, speed 7
        view(R.id.fragment_rgb_mode_next).performClick();
        view(R.id.fragment_rgb_speed_next).performClick();
        assertTrue(waitForState(s -> zone(s, 3).getInt("mode") == 2 && zone(s, 3).getInt("speed") == 8));
        view(R.id.fragment_rgb_mode_next).performLongClick();
        view(R.id.fragment_rgb_speed_pre).performLongClick();
        assertTrue(waitForState(s -> zone(s, 3).getInt("mode") == 7 && zone(s, 3).getInt("speed") == 1));
        view(R.id.fragment_rgb_mode_pre).performLongClick();
        view(R.id.fragment_rgb_speed_next).performLongClick();
        assertTrue(waitForState(s -> zone(s, 3).getInt("mode") == 2 && zone(s, 3).getInt("speed") == 10));
        // the power button
        view(R.id.fragment_rbg_titleview).findViewById(R.id.view_title_right_img).performClick();
        assertTrue(waitForState(s -> !zone(s, 3).getBoolean("on")));
        assertTrue(view(R.id.fragment_rgb_translucent).isShown());
        home.onBackPressed();
        assertTrue(waitFor(() -> home.findViewById(R.id.fragment_rbg_img) == null && list.isShown(), 2000));

        // RGBW: the wheel and the white strip
        open(3);
        touch(view(R.id.fragment_rbg_img), 0.2f, 0.8f, 0.2f, 0.8f);
        assertTrue(waitForState(s -> zone(s, 4).getInt("b") > 200 && zone(s, 4).getInt("r") < 100));
        touch(view(R.id.fragment_rbg_img_ww), 0.9f, 0.5f, 0.9f, 0.5f);
        assertTrue(waitForState(s -> zone(s, 4).getInt("w") > 200));
        home.onBackPressed();

        // RGB+CCT: the wheel, the colour temperature strip and its bar
        open(4);
        touch(view(R.id.fragment_rbg_img), 0.9f, 0.9f, 0.9f, 0.9f);
        assertTrue(waitForState(s -> zone(s, 5).getInt("g") > 200 && zone(s, 5).getInt("r") < 100));
        touch(view(R.id.fragment_rbg_img_w2), 0.05f, 0.5f, 0.05f, 0.5f);
        assertTrue(waitForState(s -> zone(s, 5).getInt("ww") == 255 && zone(s, 5).getInt("nw") == 0));
        ((SeekBar) view(R.id.fragment_rgb_cct_seek)).setProgress(40);
        assertTrue(waitForState(s -> zone(s, 5).getInt("brightness") == 102));
        home.onBackPressed();

        // back twice within two seconds on a tab leaves the app
        assertTrue(waitFor(() -> home.findViewById(R.id.fragment_rbg_img) == null && list.isShown(), 2000));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Opens the control page of the zone at list position i by its picture. */
    private void open(int i) throws Exception {
        list.scrollToPosition(i);
        waitFor(() -> false, 100);
        list.getLayoutManager().findViewByPosition(i).findViewById(R.id.recycler_lights_img).performClick();
        waitFor(() -> false, 300);
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    /** x, y pairs as fractions of the view's size: the first goes down, the last up, any between move. */
    private static void touch(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i] * v.getWidth(), xy[i + 1] * v.getHeight(), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static int rgb(JSONObject z) throws Exception {
        return Color.rgb(z.getInt("r"), z.getInt("g"), z.getInt("b")) & 0xffffff;
    }

    private static JSONObject zone(JSONObject s, int n) throws Exception {
        return s.getJSONArray("zones").getJSONObject(n - 1);
    }
}
