/*
 * Checks every layout inflates, and opens screens nothing in the app opens. The first test maps
 * each file in src/main/res/layout to its R.layout field through reflection and inflates it with
 * the app theme, gathering failures rather than stopping at the first. The second runs Tabs, a
 * subclass of BottomNavigationActivity, with OnoffFragment and SceneFragment2 as its tabs, then
 * shows two dialogs and counts their button taps. Idling the main looper runs the pending fragment
 * transactions and dialog shows before each check.
 */
package com.soldanix.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldanix.bottomnavigationlibrary.BottomNavigationActivity;
import com.soldanix.relay.fragment.OnoffFragment;
import com.soldanix.relay.fragment.SceneFragment2;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight3;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRightTitle;
import com.soldanix.wifirelay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Every layout inflates; the pieces nothing in the app opens open with their layouts. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Each layout in src/main/res/layout inflates with the app's theme and Application. */
    @Test
    public void everyLayoutInflates() throws Exception {
        // The theme wrapper lets the layouts' theme attributes resolve as they would in the app.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory; File.list returns null when it is absent,
        // and the test then fails at the loop.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            // A file without a matching R.layout field throws NoSuchFieldException, which is
            // caught and listed like an inflation failure.
            String name = file.replace(".xml", "");
            try {
                // The FrameLayout supplies layout parameters to the root without attaching the
                // view.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(inflater.getContext()), false);
            } catch (Exception e) {
                failed.add(name + ": " + e);
            }
        }
        // Guards against a wrong or near-empty directory passing with no failures.
        assertTrue(files.length > 40);
        // Comparing the list's text puts every failure in the assertion message.
        assertEquals("[]", failed.toString());
    }

    /** The abstract tab activity as a subclass would use it, with the two unused fragments as its tabs. */
    public static class Tabs extends BottomNavigationActivity {
        @Override
        public void setContentView() {
            setContentView(R.layout.activity_bottom_navigation);
        }

        @Override
        public void initData() {
            // The tags "onoff" and "scene" are the keys findFragmentByTag uses below; the two icon
            // arrays and the fragments line up by index with them.
            initData(new int[]{R.mipmap.power_icon_off, R.mipmap.bar_button_3_highlight},
                    new int[]{R.mipmap.power_icon_on, R.mipmap.bar_button_3_highlight},
                    new String[]{"onoff", "scene"}, new Fragment[]{new OnoffFragment(), new SceneFragment2()});
        }
    }

    /** BottomNavigationActivity, OnoffFragment, SceneFragment2 and the two dialogs open with their layouts. */
    @Test
    public void unusedScreensOpen() {
        Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
        TabHost host = tabs.findViewById(android.R.id.tabhost);
        // Opens on the second tab: SceneFragment2 in the container, with the eight default names.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment scene = tabs.getSupportFragmentManager().findFragmentByTag("scene");
        assertTrue(scene instanceof SceneFragment2 && scene.isResumed());
        assertEquals("Scene 8", ((TextView) tabs.findViewById(R.id.fragment_scene_text_8)).getText().toString());
        assertNotNull(tabs.findViewById(R.id.home_container).findViewById(R.id.fragment_scene_all_off));
        // Switching to tab 0 shows OnoffFragment and detaches SceneFragment2 rather than removing
        // it.
        host.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment onoff = tabs.getSupportFragmentManager().findFragmentByTag("onoff");
        assertTrue(onoff instanceof OnoffFragment && onoff.isResumed() && onoff.getView().isShown());
        assertTrue(scene.isDetached());

        // A left tap adds 1 and a right tap adds 10, so the 11 checked later means one left tap on
        // d3 and one right tap on dt.
        int[] clicks = new int[1];
        DialogFragmentLeftRight3 d3 = new DialogFragmentLeftRight3();
        d3.show(tabs.getFragmentManager(), "d3", new DialogFragmentLeftRight3.DialogFragmentLeftRightListener() {
            public void onClickRight(DialogFragment d) { clicks[0] += 10; }
            public void onClickLeft(DialogFragment d) { clicks[0]++; }
        }, "Delete?");
        // The show is committed only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d3.getDialog().isShowing());
        assertEquals("Delete?", ((TextView) d3.getDialog().findViewById(R.id.dialog_left_right_title)).getText().toString());
        d3.getDialog().findViewById(R.id.dialog_left_right_left).performClick();
        d3.dismiss();

        DialogFragmentLeftRightTitle dt = new DialogFragmentLeftRightTitle();
        dt.show(tabs.getFragmentManager(), "dt", new DialogFragmentLeftRightTitle.DialogFragmentLeftRightTitleListener() {
            public void onClickRight(DialogFragment d) { clicks[0] += 10; }
            public void onClickLeft(DialogFragment d) { clicks[0]++; }
        }, "Title", "Content");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dt.getDialog().isShowing());
        assertEquals("Content", ((TextView) dt.getDialog().findViewById(R.id.dialog_left_right_content)).getText().toString());
        dt.getDialog().findViewById(R.id.dialog_left_right_right).performClick();
        assertEquals(11, clicks[0]);
        // without a listener (as after a rotation) a tap does nothing
        dt.setDialogFragmentLeftRightTitleListener(null);
        // The test passes as long as this tap does not throw.
        dt.getDialog().findViewById(R.id.dialog_left_right_left).performClick();
    }
}
