package com.soldanix.relay;

import static com.soldanix.relay.StandIn.waitFor;
import static com.soldanix.relay.StandIn.waitForState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The settings tab (the way to the Wi-Fi page, the controller's own network, the version)
 * and the Wi-Fi page, from the program's start against the stand-in. One test: the app keeps
 * static state, so it starts once a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private HomeActivity home;

    @After
    public void tearDown() throws Exception {
        StandIn.stop();
    }

    private static JSONObject wifi() throws Exception {
        return StandIn.state().getJSONObject("wifi");
    }

    private void click(int id) {
        StandIn.click(home.findViewById(android.R.id.content), id);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Fills the latest dialog's fields (ssid null: left as shown) and presses its left button. */
    private static void fill(String ssid, String pwd) throws Exception {
        waitFor(() -> false, 300);
        Dialog d = ShadowDialog.getLatestDialog();
        if (ssid != null) {
            ((EditText) d.findViewById(R.id.dialog_edit_wifi_ssid)).setText(ssid);
        }
        ((EditText) d.findViewById(R.id.dialog_edit_wifi_password)).setText(pwd);
        d.findViewById(R.id.dialog_left_right_left).performClick();
    }

    /** Opens the Wi-Fi page from the settings tab and waits for its rows. */
    private ViewGroup openWifi(int rows) throws Exception {
        click(R.id.setting_wifi);
        assertTrue("wifi rows", waitFor(() -> {
            ViewGroup l = home.findViewById(R.id.wifi_recycler);
            return l != null && l.getChildCount() == rows;
        }, 8000));
        return home.findViewById(R.id.wifi_recycler);
    }

    private static View row(ViewGroup list, String ssid) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (ssid.equals(((TextView) r.findViewById(R.id.recycler_wifi_text)).getText().toString())) {
                return r;
            }
        }
        throw new AssertionError("no row " + ssid);
    }

    /** The row's security text, with "+lock" when the lock shows. */
    private static String mark(View row) {
        return ((TextView) row.findViewById(R.id.recycler_wifi_cap)).getText()
                + (row.findViewById(R.id.recycler_wifi_lock).getVisibility() == View.VISIBLE ? "+lock" : "");
    }

    @Test
    public void settingsTabAndWifiPage() throws Exception {
        StandIn.start("--zones", "dimmer", "--networks", "HomeNet:WPAPSKWPA2PSK/TKIPAES,CafeFree:OPEN,OldNet:WPAPSK/TKIP");
        home = StandIn.startApp(1).get();
        click(R.id.activity_home_tab_setting);
        waitFor(() -> home.findViewById(R.id.setting_version) != null, 3000);
        Matcher m = Pattern.compile("versionName=\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8"));
        assertTrue(m.find());
        assertTrue(text(R.id.setting_version).endsWith(" " + m.group(1)));

        // the controller's own network, renamed with a new password
        assertTrue(text(R.id.setting_ap).endsWith("WiFiRelay_0001"));
        click(R.id.setting_ap);
        fill("LivingRoom", "secret123");
        assertTrue(waitForState(s -> s.getJSONObject("wifi").getString("ap_ssid").equals("LivingRoom")
                && s.getJSONObject("wifi").getString("ap_key").equals("secret123")));
        assertEquals("WPA2PSK", wifi().getString("ap_auth"));
        assertTrue(text(R.id.setting_ap).endsWith("LivingRoom"));

        // the networks the controller sees, then one chosen with its password
        ViewGroup list = openWifi(3);
        assertEquals("WPA2-PSK+lock", mark(row(list, "HomeNet")));
        assertEquals("", mark(row(list, "CafeFree")));
        assertEquals("WPA-PSK+lock", mark(row(list, "OldNet")));
        row(list, "HomeNet").performClick();
        fill(null, "homepass");
        assertTrue(waitForState(s -> s.getJSONObject("wifi").getInt("restarts") == 1));
        JSONObject w = wifi();
        assertEquals("HomeNet homepass WPA2PSK STA", w.getString("sta_ssid") + " " + w.getString("sta_key")
                + " " + w.getString("sta_auth") + " " + w.getString("mode"));
        waitFor(() -> false, 1500);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.set_ssid_and_password), ShadowToast.getTextOfLatestToast());

        // back on the page's title returns to the settings tab
        home.findViewById(R.id.wifi_titleview).findViewById(R.id.view_title_left_img).performClick();
        waitFor(() -> false, 300);
        assertTrue(home.findViewById(R.id.setting_version).isShown());
        assertNull(home.findViewById(R.id.wifi_recycler));

        // empty passwords: the controller's own network becomes open, a network is sent with an empty key
        click(R.id.setting_ap);
        fill("OpenRelay", "");
        assertTrue(waitForState(s -> s.getJSONObject("wifi").getString("ap_ssid").equals("OpenRelay")
                && s.getJSONObject("wifi").getString("ap_auth").equals("OPEN")));
        assertEquals("", wifi().getString("ap_key"));
        row(openWifi(3), "CafeFree").performClick();
        fill(null, "");
        assertTrue(waitForState(s -> s.getJSONObject("wifi").getInt("restarts") == 2));
        assertEquals("CafeFree  OPEN", wifi().getString("sta_ssid") + " " + wifi().getString("sta_key")
                + " " + wifi().getString("sta_auth"));

        // every AT packet went to the controller (none to 255.255.255.255), and the handshakes'
        // replies did not reach discovery, which took them for a new controller and lost the connection
        assertFalse(ShadowLog.getLogsForTag("NetManager").stream()
                .anyMatch(l -> l.msg.startsWith("send to ") && !l.msg.startsWith("send to " + StandIn.ADDRESS + ":48899:")));
        waitFor(() -> false, 8000);
        assertTrue(ConnectionManager.getInstance().isConnected());
    }
}
