/*
 * Checks the song list dialog when the media store answers late, and the WaveSideBar letter index.
 * The test fills songs and sets the scan latch before the page opens, so Store.query blocks. The
 * dialog must stay empty until the latch is counted down and then fill. Touches on the side bar
 * then scroll the rows to a letter.
 */
package com.soldanix.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.MotionEvent;

import com.soldanix.sidebarlibrary.WaveSideBar;
import com.soldanix.wifirelay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.soldanix.relay.MusicTest.*;

/** The song list (helpers in MusicTest). */
@RunWith(RobolectricTestRunner.class)
public class MusicListTest {
    @Before
    public void setUp() throws Exception {
        begin();
    }

    @After
    public void tearDown() throws Exception {
        end();
    }

    /** A list opened before the scan ends fills when the scan posts its list; the side bar jumps to a letter. */
    @Test
    public void listBeforeScanAndSideBar() throws Exception {
        // 1 + 10 + 10 + 1 gives 22 songs, more rows than the dialog lays out at once, so jumping
        // by letter changes what shows.
        List<String[]> many = new ArrayList<>();
        many.add(new String[]{"1999", "/m/1999.mp3"});
        for (int i = 0; i < 10; i++) {
            many.add(new String[]{"Sun " + i, "/m/s" + i + ".mp3"});
            many.add(new String[]{"Air " + i, "/m/a" + i + ".mp3"});
        }
        many.add(new String[]{"月亮", "/m/y.mp3"});
        songs = many.toArray(new String[0][]);
        // Store.query now waits on this latch, for up to 20 s, before it answers.
        scan = new CountDownLatch(1);
        MusicActivity m = open().get();
        DialogFragment d = list(m);
        // The condition is never true, so this only lets 300 ms pass for the page to ask the
        // store.
        StandIn.waitFor(() -> false, 300);
        assertEquals("", shown(d));
        scan.countDown();
        // Once the store answers, "Air" titles lead the rows, ahead of "Sun".
        assertTrue(shown(d), shows(d, "Air 0,Air 1,"));

        WaveSideBar bar = d.getDialog().findViewById(R.id.dialog_fragment_music_list_sidebar);
        // The bar's height is split into 27 equal slots; 18.5 slots is the middle of slot 18
        // counted from 0, which is S when A is slot 0.
        float y = bar.getHeight() / 27f * 18.5f; // "S"
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertTrue(shown(d), shows(d, "Sun 0,Sun 1,"));
        y = bar.getHeight() / 27f * 24.5f; // "Y"
        // A MOVE without a new DOWN continues the same drag, to slot 24, Y. No title starts with
        // Y, and the rows then end with 月亮 and 1999.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y, 0));
        assertTrue(shown(d), StandIn.waitFor(() -> shown(d).endsWith("月亮,1999,"), 3000));
        // The second-to-last laid-out row is 月亮; ticking only it makes the playlist "1/1".
        rows(d).getChildAt(rows(d).getChildCount() - 2).performClick();
        close(d);
        assertTrue(StandIn.waitFor(() -> text(m, R.id.activity_music_size).equals("1/1")
                && text(m, R.id.activity_music_tv_music_name).equals("月亮"), 3000));
    }
}
