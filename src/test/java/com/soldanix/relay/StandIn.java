package com.soldanix.relay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test rig: runs the device stand-in (stubs/device) in its own network namespace, points the
 * app's discovery at it, starts the app as the phone would and reads back the stand-in's state.
 */
public class StandIn {
    public static final String ADDRESS = System.getenv().getOrDefault("RELAY_NET", "198.51.100") + ".2";
    private static Process process;
    private static File state;

    /** Starts the stand-in with the given controller.py arguments, e.g. "--zones", "dimmer,rgb". */
    public static void start(String... args) throws Exception {
        if (new ProcessBuilder("bash", "stubs/device/netns.sh", "up").inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("netns.sh up failed");
        }
        state = new File(System.getProperty("java.io.tmpdir"), "standin-" + ProcessHandle.current().pid() + ".json");
        state.delete();
        List<String> cmd = new ArrayList<>(Arrays.asList("bash", "stubs/device/netns.sh", "run", "--state", state.getPath()));
        cmd.addAll(Arrays.asList(args));
        process = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(System.getProperty("java.io.tmpdir"), "standin.log"))).start();
        for (int i = 0; i < 100 && !state.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        System.setProperty("relay.discovery.address", ADDRESS);
    }

    public static void stop() throws Exception {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    public static JSONObject state() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(state.toPath()), "UTF-8"));
    }

    /** The stand-in's state of zone n (1-based). */
    public static JSONObject zone(int n) throws Exception {
        return state().getJSONArray("zones").getJSONObject(n - 1);
    }

    /** The phone's Wi-Fi, as ApplicationUtil and NetUtil read it. */
    public static void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
    }

    /** Runs the main looper in step with real time until the condition holds; false on timeout. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits until the stand-in's state satisfies the check. */
    public static boolean waitForState(Check check) throws Exception {
        return waitFor(() -> {
            try {
                return check.test(state());
            } catch (Exception e) {
                return false;
            }
        }, 10000);
    }

    public interface Check {
        boolean test(JSONObject state) throws Exception;
    }

    /** Starts the app from its launcher activity on a fresh install, agrees to the first-use dialog and waits for the zones. */
    public static ActivityController<HomeActivity> startApp(int zones) throws Exception {
        wifi(true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.getWindow().findViewById(R.id.tv_agree).performClick();
        if (!waitFor(() -> ApplicationUtil.mLight.size() == zones && ConnectionManager.getInstance().isConnected(), 30000)) {
            throw new AssertionError("no connection to the stand-in, lights: " + ApplicationUtil.mLight.size());
        }
        waitFor(() -> false, 500);
        return controller;
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
