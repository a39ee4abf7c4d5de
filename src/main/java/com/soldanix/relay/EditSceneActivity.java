/*
 * Loads the scene passed in the intent, shows its name and picture, lets the user pick a new
 * picture from the gallery, and on save writes the scene into the stored list and returns it to
 * the caller.
 */
package com.soldanix.relay;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.wifirelay.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Edits one scene's name and picture (a gallery Uri, shown through ImageLoader as the scenes tab
 * does). Save stores the scene and returns it under Constant.sceneKey with result code
 * Constant.sceneCode; HomeActivity hands it to SceneFragment.updateLightScene, which sends the name.
 */
public class EditSceneActivity extends BaseActivity {
    private static final int REQUEST_CODE_PHOTO = 201;
    private LightScene mScene;
    private EditText mName;
    private ImageView mImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene);
        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
        TitleView titleView = (TitleView) findViewById(R.id.edit_scene_titleview);
        titleView.setOnLeftImageClickListener(v -> finish());
        titleView.setOnRightTextClickListener(v -> save());
        mName = (EditText) findViewById(R.id.edit_scene_name);
        mImg = (ImageView) findViewById(R.id.edit_scene_img);
        findViewById(R.id.edit_scene_btn_img).setOnClickListener(v -> {
            // From API 28 the picker opens with no storage check; below it, checkAppPermission
            // must allow reading storage first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PHOTO);
            }
        });
        mScene = (LightScene) getIntent().getSerializableExtra(Constant.sceneKey);
        // Without a scene there is nothing to edit, so the screen closes before any field is
        // filled.
        if (mScene == null) {
            finish();
            return;
        }
        mName.setText(mScene.getName());
        // A scene with no picture keeps the ImageView's layout default.
        if (mScene.getUrl() != null) {
            ImageLoader.getInstance().displayImage(mScene.getUrl(), mImg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Only the Uri string is stored; the picture itself is not copied.
            mScene.setUrl(data.getData().toString());
            ImageLoader.getInstance().displayImage(mScene.getUrl(), mImg);
        }
    }

    private void save() {
        mScene.setName(mName.getText().toString());
        // Stored first: the scenes tab reads the stored scenes again when it updates.
        List<LightScene> scenes = ApplicationUtil.readScenes();
        for (int i = 0; i < scenes.size(); i++) {
            // Scenes are matched by id in the list readScenes returns, which is the list saveScene
            // stores; null entries are skipped, every entry with the id is replaced, and if none
            // matches the stored list stays as it was while the scene is still returned.
            if (scenes.get(i) != null && scenes.get(i).getId() == mScene.getId()) {
                scenes.set(i, mScene);
            }
        }
        ApplicationUtil.saveScene();
        Intent intent = new Intent();
        intent.putExtra(Constant.sceneKey, mScene);
        // The result code is the caller's sceneCodeKeyName extra when given, else
        // Constant.sceneCode, so the caller decides which code comes back.
        setResult(getIntent().getIntExtra(Constant.sceneCodeKeyName, Constant.sceneCode), intent);
        finish();
    }
}
