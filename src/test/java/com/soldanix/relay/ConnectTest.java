package com.soldanix.relay;

import static com.soldanix.relay.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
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
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "h1000dp")
public class ConnectTest {
    private final List<HomeActivity> homes = new ArrayList<>();

    /** HomeActivity is never destroyed here (its onDestroy ends the JVM): let go of the EventBus as onDestroy does. */
    @After
    public void stop() throws Exception {
        for (HomeActivity home : homes) EventBus.getDefault().unregister(home);
        StandIn.stop();
    }

    private HomeActivity launch() {
        homes.add(Robolectric.buildActivity(HomeActivity.class).setup().get());
        return homes.get(homes.size() - 1);
    }

    @Test
    public void connect() throws Exception {
        if (System.getenv("CON_LOG") != null) ShadowLog.stream = System.out;
        StandIn.start("--zones", "dimmer,cct,rgb", "--names", "Kitchen,,Hall");
        // another phone switched zone 2 off (cmd 08, zone mask 0002, data 00)
        try (Socket s = new Socket(StandIn.ADDRESS, 8899)) {
            OutputStream out = s.getOutputStream();
            out.write(hex("55AA5AA57E 00 011100 0000 0000 0200 08 01 00 00 00 7E"));
            s.getInputStream().read(new byte[64]);
        }
        assertFalse(StandIn.zone(2).getBoolean("on"));
        long t0 = System.currentTimeMillis();
        StandIn.wifi(true);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        System.out.println("setup after " + (System.currentTimeMillis() - t0));
        HomeActivity home = c.get();
        homes.add(home);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_agree).performClick();
        assertTrue("connecting dialog", waitFor(() -> connecting() != null, 2000));
        assertTrue(waitFor(() -> SkyDanceCmd.mIsConnected && ApplicationUtil.mLight.size() == 3, 30000));
        System.out.println("connected after " + (System.currentTimeMillis() - t0));
        waitFor(() -> false, 500);
        assertEquals("Kitchen | Dimmer | ON | Zone 2 | CCT | OFF | Hall | RGB | ON", rows(home));
        assertTrue(connecting() == null);

        // the controller goes away: the app notices, scans again and, with no answer, asks to check the network
        t0 = System.currentTimeMillis();
        StandIn.stop();
        assertTrue("lost", waitFor(() -> !SkyDanceCmd.mIsConnected && connecting() != null, 10000));
        System.out.println("lost after " + (System.currentTimeMillis() - t0));
        assertTrue("check network", waitFor(() -> checkNetwork(home) != null, 20000));
        System.out.println("check after " + (System.currentTimeMillis() - t0));
        assertTrue(connecting() == null);

        // back to the foreground with the controller on again: the re-check finds it gone and reconnects
        c.pause().stop();
        StandIn.start("--zones", "dimmer,cct,rgb", "--names", "Kitchen,,Hall");
        t0 = System.currentTimeMillis();
        c.start().resume();
        assertTrue("reconnect", waitFor(() -> SkyDanceCmd.mIsConnected && connecting() == null, 30000));
        System.out.println("reconnect after " + (System.currentTimeMillis() - t0));
        waitFor(() -> false, 500);
        assertEquals("Kitchen | Dimmer | ON | Zone 2 | CCT | ON | Hall | RGB | ON", rows(home));

        // Wi-Fi off: disconnect and the check network dialog; on again: reconnect
        StandIn.wifi(false);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("wifi off", waitFor(() -> !SkyDanceCmd.mIsConnected && checkNetwork(home) != null, 5000));
        StandIn.wifi(true);
        t0 = System.currentTimeMillis();
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("wifi on", waitFor(() -> SkyDanceCmd.mIsConnected && connecting() == null && checkNetwork(home) == null, 30000));
        System.out.println("wifi reconnect after " + (System.currentTimeMillis() - t0));
        waitFor(() -> false, 1000);
    }

    @Test
    public void firstStart() throws Exception {
        StandIn.start("--zones", "dimmer");
        StandIn.wifi(true);
        HomeActivity home = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView content = consent.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // the two links: service agreement and privacy policy, each opening its page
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
        // decline: the app closes, nothing is scanned and the dialog comes back on the next start
        consent.findViewById(R.id.tv_cancel).performClick();
        waitFor(() -> false, 1000);
        assertTrue(home.isFinishing());
        assertFalse(consent.isShowing());
        assertTrue(connecting() == null);
        assertTrue(home.getSharedPreferences("isFirstUse", 0).getBoolean("isFirstUse", true));
        home = launch();
        consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // agree: the flag is cleared and the scan finds the controller
        consent.findViewById(R.id.tv_agree).performClick();
        assertFalse(home.getSharedPreferences("isFirstUse", 0).getBoolean("isFirstUse", true));
        assertTrue(waitFor(() -> SkyDanceCmd.mIsConnected && ApplicationUtil.mLight.size() == 1, 30000));
    }

    private static String checkNetwork(HomeActivity home) {
        android.app.DialogFragment f = (android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("ConnectionManager");
        return f != null && f.getDialog() != null && f.getDialog().isShowing()
                ? ((TextView) f.getDialog().findViewById(R.id.dialog_left_right_title)).getText().toString() : null;
    }

    private static CustomProgressDialog connecting() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomProgressDialog && d.isShowing()) return (CustomProgressDialog) d;
        }
        return null;
    }

    private static String rows(HomeActivity home) {
        ViewGroup list = home.findViewById(R.id.fragment_lights_recycler);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) texts(list.getChildAt(i), sb);
        return sb.toString().replaceAll("( \\| )?Edit( \\| )?", " | ").replaceAll("( \\| )+$", "");
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
