package com.soldanix.relay;

import android.os.Bundle;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.relay.view.EditSceneNameRecyclerView;
import com.soldanix.wifirelay.R;

/**
 * Edits the eight scene names. EditSceneNameRecyclerView sends and saves a name when its field
 * loses focus; the scenes tab reads them again when this screen returns.
 */
public class EditSceneNameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene_name);
        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
        TitleView titleView = (TitleView) findViewById(R.id.edit_scene_name_titleview);
        titleView.setOnLeftImageClickListener(v -> onBackPressed());
        EditSceneNameRecyclerView view = (EditSceneNameRecyclerView) findViewById(R.id.edit_scene_name_recycler);
        // readScenes sets ApplicationUtil.mLightScenes, the list that the view edits and saveScene
        // stores.
        view.setData(ApplicationUtil.readScenes());
    }

    @Override
    public void onBackPressed() {
        // Taking the focus to the root ends the edit in progress, so that name is sent and saved too.
        findViewById(R.id.edit_scene_name_root).requestFocus();
        super.onBackPressed();
    }
}
