/*
 * Checks that a zone's picture can come from a gallery pick or a camera shot on the edit screen.
 * Each result is expected as a PNG under Constant.DOCUMENT_IMAGE, named by zone number followed by
 * the MAC name from ApplicationUtil, and Constant.signature rises by one for each saved picture.
 * Robolectric's shadow records every started intent, and the test answers each one with
 * receiveResult. At the end it reads the Glide request behind each row's image, on the edit screen
 * and again on the lights tab, to confirm the file and the current signature.
 */
package com.soldanix.relay;

import static com.soldanix.relay.EditLightTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.signature.StringSignature;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The edit lights screen: a zone's picture from the gallery or the camera. */
@RunWith(RobolectricTestRunner.class)
public class EditLightPictureTest {
    @After
    public void tearDown() throws Exception {
        StandIn.stop();
    }

    @Test
    public void picturesFromGalleryAndCamera() throws Exception {
        EditLightActivity a = open("dimmer,rgb");
        // Read once so that both expected file paths use the same suffix.
        String mac = ApplicationUtil.getImgMacName();
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // An 8x8 PNG in the cache directory acts as the gallery's file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Baseline for the later sig + 2 checks, taken before any picture is saved.
        int sig = Constant.signature;
        row(a, R.id.edit_light_recycler, 0).findViewById(R.id.recycler_edit_light_photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        File zone1 = new File(Constant.DOCUMENT_IMAGE + "1" + mac + ".png");
        // Zone 1's file is expected to have exactly the source file's length.
        assertEquals(src.length(), zone1.length());

        // the camera asks for its permission first; the user grants it and taps again
        row(a, R.id.edit_light_recycler, 1).findViewById(R.id.recycler_edit_light_camera).performClick();
        // Without the CAMERA permission, the first tap starts a permission request instead of the
        // camera.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        // The grant goes on the application's shadow, so the second tap passes the check and
        // starts the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        row(a, R.id.edit_light_recycler, 1).findViewById(R.id.recycler_edit_light_camera).performClick();
        Intent shot = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera result carries a 4x4 bitmap in the "data" extra; only a non-empty file is
        // checked for it.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        File zone2 = new File(Constant.DOCUMENT_IMAGE + "2" + mac + ".png");
        assertTrue(zone2.length() > 0);
        // Two saved pictures, one per zone, give two steps of the signature.
        assertEquals(sig + 2, Constant.signature);
        // a cancelled pick changes nothing
        row(a, R.id.edit_light_recycler, 1).findViewById(R.id.recycler_edit_light_photo).performClick();
        // A cancelled result with null data must leave the signature where it was, so nothing was
        // saved.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(sig + 2, Constant.signature);

        for (int i = 0; i < 2; i++) {
            View img = row(a, R.id.edit_light_recycler, i).findViewById(R.id.recycler_edit_light_img);
            assertEquals("file://" + (i == 0 ? zone1 : zone2), glideModel(img));
        }
        HomeActivity home = back();
        for (int i = 0; i < 2; i++) {
            View img = row(home, R.id.fragment_lights_recycler, i).findViewById(R.id.recycler_lights_img);
            assertEquals("file://" + (i == 0 ? zone1 : zone2), glideModel(img));
        }
    }

    /** What Glide loaded into the view, checking its signature (Glide 3 keeps its request in the view's tag). */
    static Object glideModel(View img) throws Exception {
        // The request is taken from the view's tag and waited on for up to 5000 ms before its
        // fields are read.
        Request request = (Request) img.getTag();
        assertTrue(StandIn.waitFor(request::isComplete, 5000));
        Field signature = request.getClass().getDeclaredField("signature");
        signature.setAccessible(true);
        // The signature field is private, so it is read by reflection and compared with a
        // StringSignature built from the current Constant.signature as text.
        assertEquals(new StringSignature("" + Constant.signature), signature.get(request));
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
