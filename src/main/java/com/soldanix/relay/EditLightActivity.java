package com.soldanix.relay;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.task.IndexDataUtil;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.relay.view.EditLightRecyclerView;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceDeviceInfo;
import com.soldanix.skydance.bean.SkyDanceResponsedDataUtils;
import com.soldanix.wifirelay.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Edits the current lights (ApplicationUtil.mLight). Names, types and the match are handled by
 * EditLightRecyclerView itself; this screen adds zones, stores a zone's picture from the gallery
 * or the camera, and saves the lights on back.
 */
public class EditLightActivity extends BaseActivity {
    /**
     * Index of the row to show first, in the lights tab's sorted order (the same list object).
     */
    public static final String PUT_EXTRA_KEY_LIGHT = "PUT_EXTRA_KEY_LIGHT";
    private static final int REQUEST_CODE_PHOTO = 201;
    private static final int REQUEST_CODE_CAMERA = 202;
    private EditLightRecyclerView mView;
    /**
     * Row whose picture is being chosen.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_light);
        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
        TitleView titleView = (TitleView) findViewById(R.id.edit_light_titleview);
        titleView.setOnLeftImageClickListener(v -> onBackPressed());
        titleView.setOnRightTextClickListener(v -> addLight());
        mView = (EditLightRecyclerView) findViewById(R.id.edit_light_recycler);
        mView.setOnClickItemListener(onClickItemListener);
        mView.setData(ApplicationUtil.mLight);
        mView.moveToPosition(getIntent().getIntExtra(PUT_EXTRA_KEY_LIGHT, 0));
    }

    /**
     * 0: gallery, 1: camera. The storage check follows MusicActivity: from API 28 the picker needs
     * no permission.
     */
    private EditLightRecyclerView.OnClickItemListener onClickItemListener = new EditLightRecyclerView.OnClickItemListener() {
        @Override
        public void onClickItem(int position, int type) {
            mPosition = position;
            if (type == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PHOTO);
                }
            } else if (checkAppPermission(Manifest.permission.CAMERA)) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode != REQUEST_CODE_PHOTO && requestCode != REQUEST_CODE_CAMERA)
                || resultCode != RESULT_OK || data == null || mPosition >= ApplicationUtil.mLight.size()) {
            return;
        }
        // The gallery (or a camera that wrote a file) hands back a Uri; the camera's own result is
        // a small Bitmap under "data".
        Bitmap bitmap = data.getData() == null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
        if (data.getData() == null && bitmap == null) {
            return;
        }
        File file = new File(Constant.DOCUMENT_IMAGE + ApplicationUtil.mLight.get(mPosition).getZoneId()
                + ApplicationUtil.getImgMacName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                // Copied as it is: Glide reads the picture by its content, not by its name.
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // A new signature makes Glide load the picture at the same path again.
        Constant.signature++;
        mView.updatePosition(mPosition);
    }

    /**
     * Adds a zone as the lights tab does, but shows it at once, as the list's own add does.
     */
    private void addLight() {
        List<Light> lights = ApplicationUtil.mLight;
        if (lights.size() >= ApplicationUtil.maxLight) {
            return;
        }
        Light light = new Light();
        light.setProgress(100);
        light.setProgressRGB(100);
        light.setProgressCCT(100);
        light.setProgressW(100);
        light.setWw(100);
        light.setRed(255);
        light.setGreen(0);
        light.setBlue(0);
        int zoneId = CmdTask.getInstance().getZoneIndex(true) + 1;
        SkyDanceDeviceInfo deviceInfo = new SkyDanceDeviceInfo();
        deviceInfo.lampName = "Zone " + zoneId;
        deviceInfo.zoneControllerId = new byte[]{0, 0};
        deviceInfo.ip = SkyDanceResponsedDataUtils.ip;
        deviceInfo.deviceType = IndexDataUtil.getDeviceType(LightEnum.Dimmer);
        deviceInfo.zoneId = zoneId;
        SkyDanceController controller = new SkyDanceController(deviceInfo);
        if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
            SkyDanceController parent = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
            controller.ParentDevice = parent;
            controller.cmdBuilder.ParentCmdBuilder = parent.cmdBuilder;
            parent.subDevices.add(controller);
        }
        light.setZoneId(zoneId);
        light.setController(controller);
        light.setName(deviceInfo.lampName);
        light.setType(LightEnum.Dimmer);
        // The zone-add command takes the 0-based index.
        if (CmdTask.getInstance().setControllerZoneAdd(controller, zoneId - 1)) {
            lights.add(light);
            mView.setData(lights);
            mView.moveToPosition(lights.size() - 1);
        }
    }

    /**
     * Saves the edited lights; the lights tab shows them again in HomeActivity.onStart.
     */
    @Override
    public void onBackPressed() {
        ApplicationUtil.saveLight();
        finish();
    }
}
