package com.soldanix.relay;

import static com.soldanix.relay.StandIn.waitFor;
import static com.soldanix.relay.StandIn.waitForState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.view.dialog.DialogFragmentOK;
import com.soldanix.relay.view.dialog.DialogFragmentSceneHelp;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The scenes tab, as a new user drives it against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    private HomeActivity home;

    @After
    public void stop() throws Exception {
        StandIn.stop();
    }

    @Test
    public void scenes() throws Exception {
        // the controller holds a name for scene 5 (set through the app before a reinstall, or by another
        // phone): a start with nothing stored must show it, the hard case of "after the app starts again"
        StandIn.start("--zones", "dimmer,onoff", "--scene-names", ",,,,Evening");
        home = StandIn.startApp(2).get();
        // by hand on the lights tab: zone 1 off, zone 2 stays on
        ViewGroup lights = home.findViewById(R.id.fragment_lights_recycler);
        lights.getChildAt(0).findViewById(R.id.recycler_lights_on).performClick();
        assertTrue(waitForState(s -> !on(s, 1) && on(s, 2)));

        StandIn.click(home.findViewById(android.R.id.content), R.id.activity_home_tab_scene);
        assertTrue("scene name read from the controller", waitFor(() -> "Evening".equals(text(R.id.fragment_scene_text_5)), 5000));
        assertEquals("Scene 3", text(R.id.fragment_scene_text_3));

        view(R.id.fragment_scene_help).performClick();
        waitFor(() -> false, 200);
        assertTrue(dialog() instanceof DialogFragmentSceneHelp);
        dialog().dismiss();

        // SceneFragment2 (which nothing opens) stores scene 1; once it is gone, later saves' replies do not reach it
        ActivityController<ScreensTest.Tabs> tabs = Robolectric.buildActivity(ScreensTest.Tabs.class).setup();
        waitFor(() -> false, 200);
        tabs.get().findViewById(R.id.fragment_scene_img_1_).performLongClick();
        assertTrue(waitFor(() -> "Scene saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        tabs.pause().stop().destroy();

        // long press on scene 3's picture: confirm, the controller stores the zones, its reply brings the toast
        ShadowToast.reset();
        view(R.id.scene_img_3).performLongClick();
        waitFor(() -> false, 200);
        button(dialog(), R.id.dialog_left_right_left);
        assertTrue(waitForState(s -> scene(s, 3).getJSONArray("zones").length() == 2));
        assertTrue(waitFor(() -> "Scene saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String saved = StandIn.state().getJSONArray("zones").toString();

        // all off: every zone goes off
        view(R.id.fragment_scene_all_off).performClick();
        assertTrue("all off", waitForState(s -> !on(s, 1) && !on(s, 2)));

        // no Wi-Fi: the dialog shows and nothing is sent
        StandIn.wifi(false);
        view(R.id.scene_img_3).performClick();
        waitFor(() -> false, 500);
        assertTrue(dialog() instanceof DialogFragmentOK);
        assertFalse(on(StandIn.state(), 2));
        button(dialog(), R.id.dialog_left_right_left);
        StandIn.wifi(true);

        // a tap on scene 3 brings back what was saved, without the "saved" toast
        ShadowToast.reset();
        view(R.id.scene_img_3).performClick();
        assertTrue("scene 3 recalled", waitForState(s -> saved.equals(s.getJSONArray("zones").toString())));
        waitFor(() -> false, 300);
        assertNull(ShadowToast.getTextOfLatestToast());

        // the name editor: scene 2 renamed (cut at the 14 characters the controller keeps), sent to the controller, shown on the tab on return
        view(R.id.scene_text_edit).performClick();
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EditSceneNameActivity.class.getName(), edit.getComponent().getClassName());
        Activity names = Robolectric.buildActivity(EditSceneNameActivity.class, edit).setup().get();
        RecyclerView grid = names.findViewById(R.id.edit_scene_name_recycler);
        assertEquals(8, grid.getAdapter().getItemCount());
        EditText name2 = grid.getChildAt(1).findViewById(R.id.recycler_edit_name);
        name2.requestFocus();
        name2.setText("Candlelight Time");
        names.onBackPressed();
        assertTrue(waitForState(s -> "Candlelight Ti".equals(scene(s, 2).getString("name"))));
        // what a next start reads first: the stored scenes (the controller's names follow on connecting)
        assertEquals("Candlelight Ti", ApplicationUtil.readScenes().get(1).getName());
        shadowOf(home).receiveResult(edit, Activity.RESULT_CANCELED, null);
        waitFor(() -> false, 200);
        assertEquals("Candlelight Ti", text(R.id.fragment_scene_text_2));

        // a long press on scene 4's name: its name and picture edited, returned through HomeActivity
        view(R.id.fragment_scene_text_4).performLongClick();
        Intent one = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EditSceneActivity.class.getName(), one.getComponent().getClassName());
        EditSceneActivity editor = Robolectric.buildActivity(EditSceneActivity.class, one).setup().get();
        editor.findViewById(R.id.edit_scene_btn_img).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ((EditText) editor.findViewById(R.id.edit_scene_name)).setText("Party");
        editor.findViewById(R.id.view_title_right_tv).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(home).receiveResult(one, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(waitForState(s -> "Party".equals(scene(s, 4).getString("name"))));
        assertEquals("Party", text(R.id.fragment_scene_text_4));
        assertEquals("content://media/external/images/media/7", ApplicationUtil.readScenes().get(3).getUrl());
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private DialogFragment dialog() {
        return (DialogFragment) home.getFragmentManager().findFragmentByTag("SceneFragment");
    }

    private static void button(DialogFragment dialog, int id) throws Exception {
        dialog.getDialog().findViewById(id).performClick();
        waitFor(() -> false, 200);
    }

    private static boolean on(JSONObject state, int zone) throws Exception {
        return state.getJSONArray("zones").getJSONObject(zone - 1).getBoolean("on") && state.getBoolean("power");
    }

    private static JSONObject scene(JSONObject state, int n) throws Exception {
        return state.getJSONArray("scenes").getJSONObject(n - 1);
    }
}
