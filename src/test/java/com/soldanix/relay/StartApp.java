package com.soldanix.relay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The program's start, as its host runs it (README): the stand-in with a zone of each type, the
 * Application and launcher activity under Robolectric, the first-use dialog agreed, the zones that
 * the lights tab shows printed and the screen saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The zone list can be overridden with -Dzones; its entry count is how many lights
        // startApp waits for, six by default.
        String zones = System.getProperty("zones", "dimmer,cct,rgb,rgbw,rgbcct,onoff");
        StandIn.start("--zones", zones);
        try {
            HomeActivity home = StandIn.startApp(zones.split(",").length).get();
            RecyclerView list = home.findViewById(R.id.fragment_lights_recycler);
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                final int position = i;
                list.scrollToPosition(position);
                // A RecyclerView binds only rows near the viewport, so each row is scrolled to and
                // the looper run until its holder exists.
                StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
                StringBuilder row = new StringBuilder();
                texts(list.findViewHolderForAdapterPosition(position).itemView, row);
                System.out.println("zone row: " + row.toString().trim());
            }
            list.scrollToPosition(0);
            // Runs the looper for half a second with a condition that never holds, so the scroll
            // back to the top settles before drawing.
            StandIn.waitFor(() -> false, 500);
            View screen = home.getWindow().getDecorView();
            // Native graphics mode makes the draw produce real pixels; the bitmap takes the decor
            // view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved: target/screen.png");
        } finally {
            StandIn.stop();
        }
    }

    /**
     * Collects the text of every shown TextView under v, depth first, each followed by " | ".
     * Views hidden themselves or through a parent are skipped.
     */
    private static void texts(View v, StringBuilder row) {
        if (v instanceof TextView && v.isShown()) {
            row.append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), row);
            }
        }
    }
}
