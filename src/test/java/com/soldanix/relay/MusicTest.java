/*
 * Harness for the music tests, and a test of its own. Store fakes the phone's media store, and
 * MediaService is built by Robolectric and bound in place of the real binding. The visualizer and
 * the microphone read the static wave and mic fields, which let tests set the loudness. begin must
 * run before each test and end after it; MusicControlsTest and MusicListTest import these fields
 * and helpers. The test picks songs through search, follows the music and the microphone with the
 * level, and checks that the ticked songs survive a reopened page.
 */
package com.soldanix.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.music.MediaService;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The music and microphone page of an RGB zone, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * The paths also serve as the data sources registered with ShadowMediaPlayer in begin.
     */
    static final String[][] SONGS = {{"夜曲", "/sdcard/Music/yequ.mp3"}, {"2046", "/sdcard/Music/2046.mp3"}, {"Blue", "/sdcard/Music/blue.mp3"}};
    /** What the phone's media store holds: title, path. */
    static String[][] songs;
    /** When set, the media store answers only once it is counted down (a slow scan). */
    static CountDownLatch scan;
    /** Amplitude of the sound being played (around 128) and of what the microphone hears. */
    static volatile int wave, mic;
    static HomeActivity home;
    /**
     * The page opened last; end destroys it unless a test already did.
     */
    static ActivityController<MusicActivity> page;

    /**
     * Registered under MediaStore.AUTHORITY in begin. query ignores its uri, projection, selection
     * and sort order and answers every row of songs.
     */
    public static class Store extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            try {
                // await returns false on timeout, and that result is ignored, so after 20 s the
                // store answers anyway.
                if (scan != null) scan.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Only TITLE and DATA are offered, in that order, which matches each song pair of
            // title then path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA});
            for (String[] song : songs) c.addRow(song);
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        begin();
    }

    @After
    public void tearDown() throws Exception {
        end();
    }

    /** The phone's songs, microphone and player as Robolectric gives them, the stand-in with an RGB zone, the app started. */
    static void begin() throws Exception {
        songs = SONGS;
        scan = null;
        wave = mic = 0;
        Application app = RuntimeEnvironment.getApplication();
        // Without these grants the app's permission checks would fail before it reads songs or
        // records.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        // Any bindService for MediaService now receives this instance's binder, so the page drives
        // the same service whose private fields the test reaches below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), service.onBind(null));
        // Reflection on the private mVisualizer field ties this to that name; a rename in
        // MediaService breaks begin.
        Field f = MediaService.class.getDeclaredField("mVisualizer");
        f.setAccessible(true);
        Shadow.<ShadowVisualizer>extract(f.get(service)).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override public int getWaveForm(byte[] w) {
                // Bytes alternate between 128 + wave and 128 − wave around the 128 midline; wave
                // 100 gives 228 and 28, and wave 0 gives a flat 128.
                for (int i = 0; i < w.length; i++) w[i] = (byte) (128 + (i % 2 == 0 ? wave : -wave));
                return Visualizer.SUCCESS;
            }
        });
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] b, int off, int n, boolean blocking) {
                // Samples alternate between +mic and −mic, so mic sets the amplitude the page
                // measures; the full n is always reported as read.
                for (int i = 0; i < n; i++) b[off + i] = (short) (i % 2 == 0 ? mic : -mic);
                return n;
            }
        });
        for (String[] song : songs) {
            // Each path gets a 180000 ms duration, shown as 3:00, and no preparation delay, so the
            // shadow player can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song[1]), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        // Zone 1 is a dimmer and zone 2 the RGB zone that level reads.
        StandIn.start("--zones", "dimmer,rgb");
        home = StandIn.startApp(2).get();
    }

    static void end() throws Exception {
        // page can be null when no test opened it, or already destroyed by the test.
        if (page != null && !page.get().isDestroyed()) page.pause().stop().destroy();
        StandIn.stop();
    }

    /** The RGB zone's page (as the lights tab opens it), then its music button. */
    static ActivityController<MusicActivity> open() throws Exception {
        // Index 1 is the second light, the RGB zone, whose fragment holds the music button.
        home.onClick(ApplicationUtil.mLight.get(1));
        assertTrue(StandIn.waitFor(() -> home.findViewById(R.id.fragment_rgb_music) != null, 5000));
        click(home, R.id.fragment_rgb_music);
        // setup runs create, start and resume on the intent home just started; the controller is
        // kept in page for end.
        return page = Robolectric.buildActivity(MusicActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Opens the song list and returns its dialog. */
    static DialogFragment list(MusicActivity m) throws Exception {
        click(m, R.id.activity_music_tap);
        // The waitFor result is ignored, so list returns null if the dialog never appears within 2
        // s.
        StandIn.waitFor(() -> m.getFragmentManager().findFragmentByTag("MusicActivity") != null, 2000);
        return (DialogFragment) m.getFragmentManager().findFragmentByTag("MusicActivity");
    }

    static RecyclerView rows(DialogFragment d) {
        return d.getDialog().findViewById(R.id.dialog_fragment_music_list_recycler);
    }

    /** The rows shown: name, "+" when ticked. */
    static String shown(DialogFragment d) {
        // Only laid-out child views are read, so rows the RecyclerView has not bound are missing.
        StringBuilder s = new StringBuilder();
        RecyclerView list = rows(d);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            s.append(((TextView) row.findViewById(R.id.recycler_music_list_name)).getText())
                    .append(res(row.findViewById(R.id.recycler_music_list_selected)) == R.mipmap.icon_selected ? "+" : "").append(',');
        }
        return s.toString();
    }

    static int res(View v) {
        // Gives the resource id the background drawable was created from, which tells the ticked
        // icon from the unticked one.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static boolean shows(DialogFragment d, String rows) throws Exception {
        // A prefix match, retried for up to 5 s while the rows fill.
        return StandIn.waitFor(() -> shown(d).startsWith(rows), 5000);
    }

    static void close(DialogFragment d) throws Exception {
        d.getDialog().findViewById(R.id.view_title_left_img).performClick();
        // The pause lets the dialog's dismissal finish before the page is used.
        StandIn.waitFor(() -> false, 300);
    }

    static void click(Activity a, int id) {
        StandIn.click(a.getWindow().getDecorView(), id);
    }

    static String text(MusicActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /** Waits until the RGB zone's music level on the stand-in satisfies the check. */
    static boolean level(Check c) throws Exception {
        // Waits up to 10 s by default.
        return level(c, 10000);
    }

    static boolean level(Check c, long ms) throws Exception {
        return StandIn.waitFor(() -> {
            try {
                // A missing or unreadable "music" value throws, which counts as not yet rather
                // than failing.
                return c.ok(StandIn.zone(2).getInt("music"));
            } catch (Exception e) {
                return false;
            }
        }, ms);
    }

    interface Check {
        boolean ok(int level);
    }

    @Test
    public void pickPlayFollowMicAndKeep() throws Exception {
        MusicActivity m = open().get();
        DialogFragment d = list(m);
        assertTrue(shown(d), shows(d, "Blue,夜曲,2046,"));
        TextView search = d.getDialog().findViewById(R.id.dialog_fragment_music_list_search);
        // The search text narrows the rows to 夜曲 alone, checked also by the child count of 1.
        search.setText("ye");
        assertTrue(shown(d), shows(d, "夜曲,") && rows(d).getChildCount() == 1);
        rows(d).getChildAt(0).performClick();
        // Clearing the search brings back all rows, with Blue first, which the next click ticks.
        search.setText("");
        rows(d).getChildAt(0).performClick();
        assertTrue(shown(d), shows(d, "Blue+,夜曲+,2046,"));
        close(d);
        // Both ticks give two songs, and the first of them is current.
        assertEquals("1/2", text(m, R.id.activity_music_size));

        click(m, R.id.activity_music_btn_play);
        wave = 100;
        assertTrue(level(l -> l == 255));
        wave = 16;
        assertTrue(level(l -> l == 63));
        assertTrue(StandIn.waitFor(() -> text(m, R.id.activity_music_tv_cus_time).equals("0:01"), 5000));
        // Blue plays first although 夜曲 was ticked first, so the playlist follows the list's order.
        assertEquals("Blue", text(m, R.id.activity_music_tv_music_name));
        assertEquals("1/2", text(m, R.id.activity_music_size));
        // 3:00 comes from the 180000 ms registered in begin.
        assertEquals("3:00", text(m, R.id.activity_music_tv_total_time));
        assertTrue(m.findViewById(R.id.activity_music_cd).getRotation() > 0);
        // the CD is turned on the main thread only: it stays still while the main looper does not run
        float turned = m.findViewById(R.id.activity_music_cd).getRotation();
        Thread.sleep(500);
        assertEquals(turned, m.findViewById(R.id.activity_music_cd).getRotation(), 0);
        click(m, R.id.activity_music_btn_next);
        assertTrue(StandIn.waitFor(() -> text(m, R.id.activity_music_size).equals("2/2")
                && text(m, R.id.activity_music_tv_music_name).equals("夜曲"), 3000));

        click(m, R.id.activity_music_type_mic);
        View micV = m.findViewById(R.id.activity_music_mic_v);
        mic = 10000; // 80 dB: level 8
        // With the level on a 0–255 scale, 204 is 8/10 of 255 and 229 is just under 9/10.
        assertTrue(level(l -> l >= 204 && l <= 229));
        assertEquals(R.mipmap.icon_mic_8, res(micV));
        mic = 0;
        assertTrue(level(l -> l == 0));
        assertEquals(R.mipmap.icon_mic_0, res(micV));
        // The first back only leaves microphone mode for the play view; the second finishes the
        // page.
        m.onBackPressed();
        assertEquals(View.VISIBLE, m.findViewById(R.id.activity_music_type_play).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.activity_music_type_record).getVisibility());
        m.onBackPressed();
        assertTrue(m.isFinishing());
        page.pause().stop().destroy();

        // A new page instance shows "1/2" and both ticks, so the choice is kept outside the
        // activity.
        MusicActivity again = open().get();
        assertTrue(StandIn.waitFor(() -> text(again, R.id.activity_music_size).equals("1/2"), 5000));
        assertTrue(shows(list(again), "Blue+,夜曲+,2046,"));
    }
}
