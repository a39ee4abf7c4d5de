package com.soldanix.relay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        String zones = System.getProperty("zones", "dimmer,cct,rgb,rgbw,rgbcct,onoff");
        StandIn.start("--zones", zones);
        try {
            HomeActivity home = StandIn.startApp(zones.split(",").length).get();
            ViewGroup list = home.findViewById(R.id.fragment_lights_recycler);
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                System.out.println("zone row: " + row.toString().trim());
            }
            View screen = home.getWindow().getDecorView();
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
