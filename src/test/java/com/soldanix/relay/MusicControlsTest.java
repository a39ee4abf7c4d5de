package com.soldanix.relay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.soldanix.wifirelay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.soldanix.relay.MusicTest.*;

/** The player controls (helpers in MusicTest). */
@RunWith(RobolectricTestRunner.class)
public class MusicControlsTest {
    @Before
    public void setUp() throws Exception {
        begin();
    }

    @After
    public void tearDown() throws Exception {
        end();
    }

    /** Pause stops the light following, play resumes it; previous wraps to the last song; the bar seeks; silence is 0; leaving pauses. */
    @Test
    public void controls() throws Exception {
        // play, next and previous before the player service is connected do nothing
        ActivityController<MusicActivity> early = Robolectric.buildActivity(MusicActivity.class).create();
        // Only create() runs, so the activity never starts or resumes; the test passes here as
        // long as none of the three clicks throws.
        for (int id : new int[]{R.id.activity_music_btn_play, R.id.activity_music_btn_next, R.id.activity_music_btn_pre}) click(early.get(), id);
        early.destroy();
        MusicActivity m = open().get();
        DialogFragment d = list(m);
        // Blue comes first although SONGS holds it last, so the dialog orders its rows rather than
        // keeping the store's order.
        assertTrue(shows(d, "Blue,夜曲,2046,"));
        // Ticks the first two rows, Blue and 夜曲, so the playlist holds two songs.
        rows(d).getChildAt(0).performClick();
        rows(d).getChildAt(1).performClick();
        close(d);
        click(m, R.id.activity_music_btn_play);
        wave = 100;
        assertTrue(level(l -> l == 255));
        click(m, R.id.activity_music_btn_play);
        // The player is paused now, so a quieter wave must not move the level off 255 within 1500
        // ms.
        wave = 16;
        assertFalse(level(l -> l != 255, 1500));
        click(m, R.id.activity_music_btn_play);
        assertTrue(level(l -> l == 63));

        // Previous from the first of two songs wraps to the second, which shows as "2/2" and 夜曲.
        click(m, R.id.activity_music_btn_pre);
        assertTrue(StandIn.waitFor(() -> text(m, R.id.activity_music_size).equals("2/2")
                && text(m, R.id.activity_music_tv_music_name).equals("夜曲"), 3000));
        SeekBar seek = m.findViewById(R.id.activity_music_seek);
        // A tap at 75% of the bar on a 180000 ms track points at 135 s, or 2:15; the check accepts
        // any 2:xx.
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, seek.getWidth() * 0.75f, seek.getHeight() / 2f, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, seek.getWidth() * 0.75f, seek.getHeight() / 2f, 0));
        assertTrue(text(m, R.id.activity_music_tv_cus_time),
                StandIn.waitFor(() -> text(m, R.id.activity_music_tv_cus_time).matches("2:\\d\\d"), 3000));
        // With wave 0 every byte is 128, a flat line, which must bring the level to 0.
        wave = 0;
        assertTrue(level(l -> l == 0));

        // The page only pauses and stops here; a loud wave must then leave the level at 0, so
        // leaving the page pauses playback.
        page.pause().stop();
        wave = 100;
        assertFalse(level(l -> l != 0, 1500));
    }
}
