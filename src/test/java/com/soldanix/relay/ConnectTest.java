package com.soldanix.relay;

import static com.soldanix.relay.StandIn.waitFor;
import static com.soldanix.skydance.bean.FrameTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldanix.dialog.CustomProgressDialog;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.skydance.bean.SkyDanceCmd;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** The first start's consent dialog, and finding, connecting to and keeping the controller. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // connect first: it needs the app's static state fresh
@Config(qualifiers = "h1000dp") // room for four zone rows
public class ConnectTest {
    private static final String[] ZONES = {"--zones", "dimmer,cct,rgb", "--names", "Kitchen,,Hall"};
    private final List<HomeActivity> homes = new ArrayList<>();

    /** HomeActivity is never destroyed here (its onDestroy ends the JVM): let go of the EventBus as onDestroy does. */
    @After
    public void stop() throws Exception {
        for (HomeActivity home : homes) EventBus.getDefault().unregister(home);
        StandIn.stop();
    }

    @Test
    public void connect() throws Exception {
        StandIn.start(ZONES);
        // another phone switched zone 2 off
        send("55AA5AA57E 00 011100 0000 0000 0200 08 01 00 00 00 7E");
        StandIn.wifi(true);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        homes.add(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        assertTrue("connecting dialog", waitFor(() -> connecting() != null, 2000));
        assertTrue(waitFor(() -> connected(3), 30000));
        assertEquals("Kitchen | Dimmer | ON | Zone 2 | CCT | OFF | Hall | RGB | ON", rows(home));

        // in the background another phone adds zone 4: back in front, the re-check sees it and connects again
        c.pause().stop();
        send("55AA5AA57E 00 011100 0000 0000 0800 02 0F 00 16 506F726368000000000000000000 00 7E");
        c.restart().resume();
        assertTrue("zone added", waitFor(() -> connected(4), 20000));
        assertTrue(rows(home).endsWith("Hall | RGB | ON | Porch | ON/OFF | ON"));

        // the controller goes away: noticed at once, scanned for again, then the check network dialog
        StandIn.stop();
        assertTrue("lost", waitFor(() -> !SkyDanceCmd.mIsConnected && connecting() != null, 5000));
        assertTrue("check network", waitFor(() -> home.getString(R.string.check_network).equals(checkNetwork(home)), 20000));
        assertNull(connecting());

        // back in front with the controller on again: the re-check gets no answer, scans and reconnects
        c.pause().stop();
        StandIn.start(ZONES);
        c.restart().resume();
        assertTrue("reconnect", waitFor(() -> connected(3) && checkNetwork(home) == null, 30000));
        // read afresh from the restarted controller: three zones, all on
        assertEquals("Kitchen | Dimmer | ON | Zone 2 | CCT | ON | Hall | RGB | ON", rows(home));

        // Wi-Fi off: released and the check network dialog; on again: scanned and reconnected
        StandIn.wifi(false);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("wifi off", waitFor(() -> !SkyDanceCmd.mIsConnected && checkNetwork(home) != null, 5000));
        StandIn.wifi(true);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("wifi on", waitFor(() -> connected(3) && checkNetwork(home) == null, 30000));
        waitFor(() -> false, 1000); // the last replies come in before the stand-in stops
    }

    @Test
    public void firstStart() throws Exception {
        StandIn.start("--zones", "dimmer");
        StandIn.wifi(true);
        HomeActivity home = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView content = consent.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // the two links open PrivacyActivity on the service agreement and the privacy policy
        String[][] links = {{"《服务协议》", "服务协议", "service_agreement.html"}, {"《隐私政策》", "隐私政策", "privacy.html"}};
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(links[i][0], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            spans[i].onClick(content);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(links[i][1], intent.getStringExtra("type"));
            PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            WebView web = page.findViewById(R.id.privacy_webview);
            assertEquals("file:///android_asset/" + links[i][2], shadowOf(web).getLastLoadedUrl());
            page.getAssets().open(links[i][2]).close();
        }
        // decline: the app closes without scanning, and the dialog comes back on the next start
        consent.findViewById(R.id.tv_cancel).performClick();
        waitFor(() -> false, 1000);
        assertTrue(home.isFinishing());
        assertFalse(consent.isShowing());
        assertNull(connecting());
        assertTrue(home.getSharedPreferences("isFirstUse", 0).getBoolean("isFirstUse", true));
        home = launch();
        consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // agree: the flag is cleared and the scan finds the controller
        consent.findViewById(R.id.tv_agree).performClick();
        assertFalse(home.getSharedPreferences("isFirstUse", 0).getBoolean("isFirstUse", true));
        assertTrue(waitFor(() -> connected(1), 30000));
        assertEquals("Zone 1 | Dimmer | ON", rows(home));
    }

    private HomeActivity launch() {
        homes.add(Robolectric.buildActivity(HomeActivity.class).setup().get());
        return homes.get(homes.size() - 1);
    }

    private static boolean connected(int zones) {
        return SkyDanceCmd.mIsConnected && ApplicationUtil.mLight.size() == zones && connecting() == null;
    }

    /** Sends one frame to the stand-in as another phone would, and waits for the reply. */
    private static void send(String frame) throws Exception {
        try (Socket s = new Socket(StandIn.ADDRESS, 8899)) {
            s.setSoTimeout(3000);
            s.getOutputStream().write(hex(frame));
            s.getInputStream().read(new byte[256]);
        }
    }

    private static Dialog connecting() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomProgressDialog && d.isShowing()).findAny().orElse(null);
    }

    private static String checkNetwork(HomeActivity home) {
        DialogFragment f = (DialogFragment) home.getFragmentManager().findFragmentByTag("ConnectionManager");
        return f != null && f.getDialog() != null && f.getDialog().isShowing()
                ? ((TextView) f.getDialog().findViewById(R.id.dialog_left_right_title)).getText().toString() : null;
    }

    /** The texts of the zone rows on the lights tab. */
    private static String rows(HomeActivity home) throws Exception {
        waitFor(() -> false, 300);
        ViewGroup list = home.findViewById(R.id.fragment_lights_recycler);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.recycler_lights_on) != null) texts(list.getChildAt(i), sb);
        }
        return sb.toString().replace(" | Edit", "");
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
