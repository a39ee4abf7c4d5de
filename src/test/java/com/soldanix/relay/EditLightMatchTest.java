package com.soldanix.relay;

import static com.soldanix.relay.EditLightTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The edit lights screen: Match with the controller, and add a zone. */
@RunWith(RobolectricTestRunner.class)
public class EditLightMatchTest {
    @After
    public void tearDown() throws Exception {
        StandIn.stop();
    }

    @Test
    public void matchThenAdd() throws Exception {
        EditLightActivity a = open("dimmer,rgb");
        // Row position 1 is zone 2, since EditLightTest.zone counts zones from 1.
        Dialog types = types(1);
        choose(types, R.id.bottom_type_cct, true);
        types.findViewById(R.id.bottom_type_match).performClick();
        assertTrue(zone(2, "type", "cct"));
        String success = RuntimeEnvironment.getApplication().getString(R.string.match_success);
        // The expected text comes from the app's own string resource; the toast is polled for up
        // to 5000 ms.
        assertTrue(StandIn.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()), 5000));
        types.findViewById(R.id.bottom_type_cancel).performClick();

        a.findViewById(R.id.edit_light_titleview).findViewById(R.id.view_title_right_tv).performClick();
        assertTrue(StandIn.waitForState(s -> s.getJSONArray("zones").length() == 3));
        assertEquals("Zone 3", StandIn.zone(3).getString("name"));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.edit_light_recycler)).getAdapter().getItemCount());
        HomeActivity home = back();
        assertEquals("Zone 3", text(home, R.id.fragment_lights_recycler, 2, R.id.recycler_lights_text));
        // Position 1 still reads CCT after the round trip through the edit screen.
        assertEquals("CCT", text(home, R.id.fragment_lights_recycler, 1, R.id.recycler_lights_type_text));
    }
}
