/*
 * Shows an eight-slot scene grid for the selected lighting controller and turns taps into
 * controller commands. onCreateView loads the stored scene list, seeding eight default scenes when
 * none are stored. It then picks the controller from ApplicationUtil's shared list by the shared
 * index, wires the views in initView and fills names and pictures through updateData. A tap
 * recalls a scene on the controller or sends all-off, and a long press on a picture asks to save
 * the controller's current state into that slot. A long press on a label opens the scene editor
 * instead. The scene list is shared through ApplicationUtil.mLightScenes and persisted with
 * saveScene, and a device-info listener stays attached only from a save request until a recall or
 * onDestroy.
 */
package com.soldanix.relay.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldanix.bean.base.Device;
import com.soldanix.relay.EditSceneActivity;
import com.soldanix.relay.EditSceneNameActivity;
import com.soldanix.relay.SceneTimerActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight2;
import com.soldanix.relay.view.dialog.DialogFragmentOK;
import com.soldanix.relay.view.dialog.DialogFragmentSceneHelp;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click and long-click listener for every slot's views and tells them apart by
 * comparing view ids; the first matching branch wins, so each slot's views need ids of their own
 * in the layout.
 */
public class SceneFragment extends BaseFragment implements View.OnLongClickListener, View.OnClickListener {
	private static final String TAG = "SceneFragment";
	private Context mContext;
	/**
	 * Request code for the scene-name editor; onActivityResult refreshes the grid only for this
	 * code, while onStart refreshes on any return.
	 */
	private static final int REQUESTCODE_EDIT = 2001;

	/**
	 * Per-slot tap targets, the frames that are made square in setSceneBtnWH, the pictures that
	 * updateData loads, and a second tap target per slot; index n in each group belongs to slot n.
	 */
	private ImageView sceneImg1, sceneImg2, sceneImg3, sceneImg4, sceneImg5, sceneImg6, sceneImg7, sceneImg8;
	private View sceneF1, sceneF2, sceneF3, sceneF4, sceneF5, sceneF6, sceneF7, sceneF8;
	private ImageView img1, img2, img3, img4, img5, img6, img7, img8;
	private ImageView img1_, img2_, img3_, img4_, img5_, img6_, img7_, img8_, imgTimer;

	/**
	 * Slot labels, which take long presses only; each shows its scene's name from updateData.
	 */
	private TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8;
	private View llalloff;
	private View mTranslucentView;
	private ImageView allOff, help;

	/**
	 * Scenes by slot: index 0 is slot 1. updateData reads indexes 0 to 7, so the list must hold at
	 * least eight entries.
	 */
	private List<LightScene> mLightScenes;
	/**
	 * Created in onCreateView on the thread that builds the view, so the save toast is posted back
	 * to that thread rather than shown on the callback's thread.
	 */
	private Handler handler;
	/**
	 * Null while ApplicationUtil lists no controllers; onClick then returns without sending, and
	 * saveConfirmListener sends nothing.
	 */
	private SkyDanceController mController;

	private TextView tvEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// A save's reply must not reach a fragment that is gone.
		if (mController != null) {
			mController.removeOnDeviceInfoChangedListener(onDeviceInfoChangedListener);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the name editor's code triggers a refresh here; results for any other code fall
		// through with no action.
		switch (requestCode) {
			case REQUESTCODE_EDIT: {
				updateData();
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires a non-null container, since the context is taken from it.
		mContext = container.getContext();
		handler = new Handler();
		mLightScenes = ApplicationUtil.readScenes();
		if (mLightScenes == null || mLightScenes.size() == 0) {
			mLightScenes = new ArrayList<LightScene>();
			// Seeds one scene per slot, for example i = 0 gives id 0 and the name "Scene 1", and i
			// = 7 gives id 7 and "Scene 8".
			for (int i = 0; i < 8; i++) {
				LightScene scene = new LightScene();
				scene.setId(i);
				scene.setName("Scene " + (i + 1));
				mLightScenes.add(scene);
			}
			// Published and saved straight away so that updateData's readScenes call finds the
			// eight seeded scenes instead of an empty store.
			ApplicationUtil.mLightScenes = mLightScenes;
			ApplicationUtil.saveScene();
		}
		// controllersIndex must be a valid position in controllersList, since get throws for any
		// index outside it.
		if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0)
			mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
		// The controller's names are read again: those read on connecting found no scenes to go
		// into when the tab had not been opened yet.
		if (mController != null)
			CmdTask.getInstance().querySceneNameAll(mController);
		// Inflated with no parent, so the full-size layout params are set by hand on the next
		// line.
		View mView = inflater.inflate(R.layout.fragment_scene, null);
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// initView has to run before updateData and updateOn, because both write to the views it
		// looks up.
		initView(mView);
		updateData();
		updateOn();
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The timer icon follows the shared ApplicationUtil.mIsTimer flag each time the fragment
		// starts.
		if (ApplicationUtil.mIsTimer) {
			imgTimer.setVisibility(View.VISIBLE);
		} else {
			imgTimer.setVisibility(View.GONE);
		}
		if (mLightScenes != null)
			updateData();
	}

	@Override
	public void updateOn() {
		// The translucent overlay covers the grid while ApplicationUtil.mIsOn is false; the null
		// check lets this run before the view exists.
		if (mTranslucentView != null) {
			if (ApplicationUtil.mIsOn) {
				mTranslucentView.setVisibility(View.GONE);
			} else {
				mTranslucentView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void update() {
		// Re-selects the controller after the shared selection changes; with an empty list the
		// previous controller is kept.
		if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0)
			mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
		if (mLightScenes != null)
			updateData();
	}

	private void updateUI() {
	}

	/**
	 * Ui控件初始化
	 */
	private void initView(View view) {
		mTranslucentView = view.findViewById(R.id.fragment_scene_translucent);
		llalloff = view.findViewById(R.id.fragment_scene_img_ll_all_off);
		textView1 = (TextView) view.findViewById(R.id.fragment_scene_text_1);
		textView2 = (TextView) view.findViewById(R.id.fragment_scene_text_2);
		textView3 = (TextView) view.findViewById(R.id.fragment_scene_text_3);
		textView4 = (TextView) view.findViewById(R.id.fragment_scene_text_4);
		textView5 = (TextView) view.findViewById(R.id.fragment_scene_text_5);
		textView6 = (TextView) view.findViewById(R.id.fragment_scene_text_6);
		textView7 = (TextView) view.findViewById(R.id.fragment_scene_text_7);
		textView8 = (TextView) view.findViewById(R.id.fragment_scene_text_8);
		// Labels get long presses only, which open the editor; a plain tap on a label does
		// nothing.
		for (View t : new View[]{textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8}) t.setOnLongClickListener(this);
		sceneF1 = view.findViewById(R.id.scene_f_1);
		sceneF2 = view.findViewById(R.id.scene_f_2);
		sceneF3 = view.findViewById(R.id.scene_f_3);
		sceneF4 = view.findViewById(R.id.scene_f_4);
		sceneF5 = view.findViewById(R.id.scene_f_5);
		sceneF6 = view.findViewById(R.id.scene_f_6);
		sceneF7 = view.findViewById(R.id.scene_f_7);
		sceneF8 = view.findViewById(R.id.scene_f_8);
		sceneImg1 = (ImageView) view.findViewById(R.id.scene_img_1);
		sceneImg2 = (ImageView) view.findViewById(R.id.scene_img_2);
		sceneImg3 = (ImageView) view.findViewById(R.id.scene_img_3);
		sceneImg4 = (ImageView) view.findViewById(R.id.scene_img_4);
		sceneImg5 = (ImageView) view.findViewById(R.id.scene_img_5);
		sceneImg6 = (ImageView) view.findViewById(R.id.scene_img_6);
		sceneImg7 = (ImageView) view.findViewById(R.id.scene_img_7);
		sceneImg8 = (ImageView) view.findViewById(R.id.scene_img_8);

		// sceneF8's first layout sizes all eight frames to its width, so the grid cells come out
		// square and the same size.
		sceneF8.addOnLayoutChangeListener(setSceneBtnWH);

		img1 = (ImageView) view.findViewById(R.id.fragment_scene_img_1);
		img2 = (ImageView) view.findViewById(R.id.fragment_scene_img_2);
		img3 = (ImageView) view.findViewById(R.id.fragment_scene_img_3);
		img4 = (ImageView) view.findViewById(R.id.fragment_scene_img_4);
		img5 = (ImageView) view.findViewById(R.id.fragment_scene_img_5);
		img6 = (ImageView) view.findViewById(R.id.fragment_scene_img_6);
		img7 = (ImageView) view.findViewById(R.id.fragment_scene_img_7);
		img8 = (ImageView) view.findViewById(R.id.fragment_scene_img_8);
		img1_ = (ImageView) view.findViewById(R.id.fragment_scene_img_1_);
		img2_ = (ImageView) view.findViewById(R.id.fragment_scene_img_2_);
		img3_ = (ImageView) view.findViewById(R.id.fragment_scene_img_3_);
		img4_ = (ImageView) view.findViewById(R.id.fragment_scene_img_4_);
		img5_ = (ImageView) view.findViewById(R.id.fragment_scene_img_5_);
		img6_ = (ImageView) view.findViewById(R.id.fragment_scene_img_6_);
		img7_ = (ImageView) view.findViewById(R.id.fragment_scene_img_7_);
		img8_ = (ImageView) view.findViewById(R.id.fragment_scene_img_8_);

		sceneImg1.setOnLongClickListener(this);
		sceneImg2.setOnLongClickListener(this);
		sceneImg3.setOnLongClickListener(this);
		sceneImg4.setOnLongClickListener(this);
		sceneImg5.setOnLongClickListener(this);
		sceneImg6.setOnLongClickListener(this);
		sceneImg7.setOnLongClickListener(this);
		sceneImg8.setOnLongClickListener(this);

		img1_.setOnLongClickListener(this);
		img2_.setOnLongClickListener(this);
		img3_.setOnLongClickListener(this);
		img4_.setOnLongClickListener(this);
		img5_.setOnLongClickListener(this);
		img6_.setOnLongClickListener(this);
		img7_.setOnLongClickListener(this);
		img8_.setOnLongClickListener(this);

		sceneImg1.setOnClickListener(this);
		sceneImg2.setOnClickListener(this);
		sceneImg3.setOnClickListener(this);
		sceneImg4.setOnClickListener(this);
		sceneImg5.setOnClickListener(this);
		sceneImg6.setOnClickListener(this);
		sceneImg7.setOnClickListener(this);
		sceneImg8.setOnClickListener(this);
		img1_.setOnClickListener(this);
		img2_.setOnClickListener(this);
		img3_.setOnClickListener(this);
		img4_.setOnClickListener(this);
		img5_.setOnClickListener(this);
		img6_.setOnClickListener(this);
		img7_.setOnClickListener(this);
		img8_.setOnClickListener(this);
		allOff = (ImageView) view.findViewById(R.id.fragment_scene_all_off);
		allOff.setOnClickListener(this);
		help = (ImageView) view.findViewById(R.id.fragment_scene_help);
		help.setOnClickListener(helpListener);

		// Press feedback on all-off and help; the listener returns false, so their click listeners
		// still fire.
		allOff.setOnTouchListener(onTouchListener);
		help.setOnTouchListener(onTouchListener);
		// Returns false without acting, so the second tap targets keep their normal click and
		// long-click handling.
		img1_.setOnTouchListener(noOpTouchListener);
		img2_.setOnTouchListener(noOpTouchListener);
		img3_.setOnTouchListener(noOpTouchListener);
		img4_.setOnTouchListener(noOpTouchListener);
		img5_.setOnTouchListener(noOpTouchListener);
		img6_.setOnTouchListener(noOpTouchListener);
		img7_.setOnTouchListener(noOpTouchListener);
		img8_.setOnTouchListener(noOpTouchListener);
		// textView8's first layout sets the picture and all-off heights; see
		// onLayoutChangeListener.
		textView8.addOnLayoutChangeListener(onLayoutChangeListener);
		imgTimer = (ImageView) view.findViewById(R.id.scene_img_timer);
		imgTimer.setOnClickListener(onTimerClickListener);

		tvEdit = (TextView) view.findViewById(R.id.scene_text_edit);
		tvEdit.setOnClickListener(onEditClickListener);
	}

	/**
	 * Makes v a square of side wh; v must already carry layout params, which holds after it has
	 * been laid out.
	 */
	private void setViewWH(View v, int wh) {
		if (v != null) {
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.width = wh;
			params.height = wh;
			v.setLayoutParams(params);
		}
	}

	/**
	 * 点击场景：调用控制器中保存的场景；点击全关按钮：发送全关命令
	 */
	@Override
	public void onClick(View v) {
		// Without Wi-Fi only a notice is shown and nothing is sent.
		if (!ApplicationUtil.isWifiConnected()) {
			new DialogFragmentOK().show(((HomeActivity) mContext).getFragmentManager(),
					"SceneFragment", wifiNotConOkListener, getResources().getString(R.string.wifi_not_con));
			return;
		}
		if (mController == null)
			return;
		int flag = 0;
		int id = v.getId();
		if (id == allOff.getId()) {
			// All-off leaves flag at 0 because its id matches no scene branch, so no scene is
			// recalled after it. Every light's on flag is cleared first: setMultiSwitchState sends
			// those flags.
			for (Light light : ApplicationUtil.mLight)
				light.setOn(false);
			// Sends the cleared flags of every light in one multi-switch command.
			CmdTask.getInstance().setMultiSwitchState();
		}
		// Maps either tap target of a slot to a 1-based scene number: tapping img3_ or sceneImg3
		// gives flag 3, and that number is sent as is to recallScenePatterm.
		if (id == img1_.getId() || id == sceneImg1.getId()) {
			flag = 1;
		} else if (id == img2_.getId() || id == sceneImg2.getId()) {
			flag = 2;
		} else if (id == img3_.getId() || id == sceneImg3.getId()) {
			flag = 3;
		} else if (id == img4_.getId() || id == sceneImg4.getId()) {
			flag = 4;
		} else if (id == img5_.getId() || id == sceneImg5.getId()) {
			flag = 5;
		} else if (id == img6_.getId() || id == sceneImg6.getId()) {
			flag = 6;
		} else if (id == img7_.getId() || id == sceneImg7.getId()) {
			flag = 7;
		} else if (id == img8_.getId() || id == sceneImg8.getId()) {
			flag = 8;
		} else {
			flag = 0;
		}

		// The save listener is detached before a recall, so later CMD_SCENE_PATTERM reports stop
		// showing the save-success toast.
		if (flag > 0) {
			if (mController != null) {
				mController.removeOnDeviceInfoChangedListener(onDeviceInfoChangedListener);
				CmdTask.getInstance().recallScenePatterm(mController, flag);
			}
		}
	}

	// 长按：图片保存场景到控制器，文字编辑场景
	@Override
	public boolean onLongClick(View v) {
		LightScene scene = null;
		int flag = 0; // 1代表保存到控制器 0 代表 不保存
		// Position is only read when flag is 1; the label branches leave it at its default.
		int position = 1;
		if (v.getId() == textView1.getId() || v.getId() == img1_.getId() || v.getId() == sceneImg1.getId()) {
			scene = mLightScenes.get(0);
			if (v.getId() == img1_.getId() || v.getId() == sceneImg1.getId()) {
				flag = 1;
				position = 1;
			}
		} else if (v.getId() == textView2.getId() || v.getId() == img2_.getId() || v.getId() == sceneImg2.getId()) {
			scene = mLightScenes.get(1);
			if (v.getId() == img2_.getId() || v.getId() == sceneImg2.getId()) {
				flag = 1;
				position = 2;
			}

		} else if (v.getId() == textView3.getId() || v.getId() == img3_.getId() || v.getId() == sceneImg3.getId()) {
			scene = mLightScenes.get(2);
			if (v.getId() == img3_.getId() || v.getId() == sceneImg3.getId()) {
				flag = 1;
				position = 3;
			}
		} else if (v.getId() == textView4.getId() || v.getId() == img4_.getId() || v.getId() == sceneImg4.getId()) {
			scene = mLightScenes.get(3);
			if (v.getId() == img4_.getId() || v.getId() == sceneImg4.getId()) {
				flag = 1;
				position = 4;
			}
		} else if (v.getId() == textView5.getId() || v.getId() == img5_.getId() || v.getId() == sceneImg5.getId()) {
			scene = mLightScenes.get(4);
			if (v.getId() == img5_.getId() || v.getId() == sceneImg5.getId()) {
				flag = 1;
				position = 5;
			}
		} else if (v.getId() == textView6.getId() || v.getId() == img6_.getId() || v.getId() == sceneImg6.getId()) {
			scene = mLightScenes.get(5);
			if (v.getId() == img6_.getId() || v.getId() == sceneImg6.getId()) {
				flag = 1;
				position = 6;
			}
		} else if (v.getId() == textView7.getId() || v.getId() == img7_.getId() || v.getId() == sceneImg7.getId()) {
			scene = mLightScenes.get(6);
			if (v.getId() == img7_.getId() || v.getId() == sceneImg7.getId()) {
				flag = 1;
				position = 7;
			}
		} else if (v.getId() == textView8.getId() || v.getId() == img8_.getId() || v.getId() == sceneImg8.getId()) {
			scene = mLightScenes.get(7);
			if (v.getId() == img8_.getId() || v.getId() == sceneImg8.getId()) {
				flag = 1;
				position = 8;
			}
		}

		// Always returns true, which consumes the long press so no click, and no recall, follows
		// it; a view that matches no slot leaves scene null and does nothing.
		if (scene != null) {
			if (flag != 0) {
				DialogFragmentLeftRight2 dialog = new DialogFragmentLeftRight2();
				// The slot number travels with the dialog and is read back in saveConfirmListener,
				// so one shared listener serves all eight slots.
				dialog.setPosition(position);
				dialog.show(((HomeActivity) mContext).getFragmentManager(),
						"SceneFragment", saveConfirmListener, getResources().getString(R.string.sace_scene_hint));
			} else {
				Intent intent = new Intent(mContext, EditSceneActivity.class);
				// The scene goes to the editor as an extra, with the same code used both as an
				// extra and as the request code.
				intent.putExtra(Constant.sceneKey, scene);
				intent.putExtra(Constant.sceneCodeKeyName, Constant.sceneCode);
				startActivityForResult(intent, Constant.sceneCode);
			}
		}
		return true;
	}

	/**
	 * 更新界面
	 */
	private void updateData() {
		// Replaces mLightScenes with the stored list; a null entry is skipped, and a null name or
		// URL leaves that label's text or picture as it was.
		mLightScenes = ApplicationUtil.readScenes();
		LightScene scene = mLightScenes.get(0);
		if (scene != null) {
			if (scene.getName() != null)
				textView1.setText(scene.getName());
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img1);
			}
		}
		scene = mLightScenes.get(1);
		if (scene != null) {
			if (scene.getName() != null)
				textView2.setText(scene.getName());
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img2);
			}
		}
		scene = mLightScenes.get(2);
		if (scene != null) {
			if (scene.getName() != null)
				textView3.setText(scene.getName());
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img3);
			}
		}
		scene = mLightScenes.get(3);
		if (scene != null) {
			if (scene.getName() != null)
				textView4.setText(scene.getName());
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img4);
			}
		}
		scene = mLightScenes.get(4);
		if (scene != null) {
			if (scene.getName() != null)
				textView5.setText(scene.getName());
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img5);
			}
		}
		scene = mLightScenes.get(5);
		if (scene != null) {
			if (scene.getName() != null)
				textView6.setText(scene.getName());
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img6);
			}
		}
		scene = mLightScenes.get(6);
		if (scene != null) {
			if (scene.getName() != null)
				textView7.setText(scene.getName());
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img7);
			}
		}
		scene = mLightScenes.get(7);
		if (scene != null) {
			if (scene.getName() != null)
				textView8.setText(scene.getName());
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img8);
			}
		}
		// Writes the list just read back to the shared field and storage, so both match what is
		// shown.
		ApplicationUtil.mLightScenes = mLightScenes;
		ApplicationUtil.saveScene();
	}

	/**
	 * Replaces the stored scene whose id matches and renames that slot on the controller; only the
	 * first match is changed, and a null scene or name does nothing.
	 */
	public void updateLightScene(LightScene lightScene) {
		if (lightScene == null)
			return;
		for (int i = 0; i < mLightScenes.size(); i++) {
			LightScene scene = mLightScenes.get(i);
			if (scene == null) {
				continue;
			}
			if (scene.getId() == lightScene.getId() && lightScene.getName() != null) {
				String name = lightScene.getName();
				// Round-trips the name through ByteUtil2's byte conversion so that the stored name
				// matches the string the byte form gives back.
				byte[] bytesName = ByteUtil2.getStringBytes14(name);
				String nameNew = ByteUtil2.getBytesString(bytesName);
				lightScene.setName(nameNew);
				mLightScenes.set(i, lightScene);
				// The controller's slot is 1-based, so a match at index 2 renames slot 3.
				CmdTask.getInstance().setSceneName(mController, (i + 1), lightScene.getName());
				// Stored first: updateData re-reads the stored scenes, which replaces mLightScenes.
				ApplicationUtil.mLightScenes = mLightScenes;
				ApplicationUtil.saveScene();
				updateData();
				return;
			}
		}
	}

	private View.OnClickListener onTimerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, SceneTimerActivity.class));
		}
	};
	private View.OnClickListener onEditClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When the editor returns, onActivityResult matches this code and reloads the names.
			startActivityForResult(new Intent(mContext, EditSceneNameActivity.class), REQUESTCODE_EDIT);
		}
	};
	private View.OnLayoutChangeListener setSceneBtnWH = new View.OnLayoutChangeListener() {

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Removed first so that the sizing runs once; the setLayoutParams calls below start
			// another layout pass.
			v.removeOnLayoutChangeListener(this);
			int width = v.getWidth();
			// A zero width before the first real layout leaves the frames as the layout defines
			// them.
			if (width > 0) {
				setViewWH(sceneF1, width);
				setViewWH(sceneF2, width);
				setViewWH(sceneF3, width);
				setViewWH(sceneF4, width);
				setViewWH(sceneF5, width);
				setViewWH(sceneF6, width);
				setViewWH(sceneF7, width);
				setViewWH(sceneF8, width);
			}
		}
	};

	private View.OnTouchListener noOpTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Casts to ImageView, which holds for both views it is attached to; it falls back to
			// the background when no image is set.
			Drawable drawable = ((ImageView) v).getDrawable();
			if (drawable == null)
				drawable = v.getBackground();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (drawable != null)
					drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (drawable != null)
					drawable.clearColorFilter();
			}
			return false;
		}
	};

	private View.OnClickListener helpListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogFragmentSceneHelp dialog = new DialogFragmentSceneHelp();
			// Uses the host activity's fragment manager and so needs the fragment to be attached.
			dialog.show(getActivity().getFragmentManager(), "SceneFragment");
		}
	};

	private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Every scene picture and the all-off button get a height equal to textView8's width,
			// which matches a label's width to its column.
			int width = v.getWidth();
			ViewGroup.LayoutParams params = img1.getLayoutParams();
			params.height = width;
			img1.setLayoutParams(params);
			params = img2.getLayoutParams();
			params.height = width;
			img2.setLayoutParams(params);
			params = img3.getLayoutParams();
			params.height = width;
			img3.setLayoutParams(params);
			params = img4.getLayoutParams();
			params.height = width;
			img4.setLayoutParams(params);
			params = img5.getLayoutParams();
			params.height = width;
			img5.setLayoutParams(params);
			params = img6.getLayoutParams();
			params.height = width;
			img6.setLayoutParams(params);
			params = img7.getLayoutParams();
			params.height = width;
			img7.setLayoutParams(params);
			params = img8.getLayoutParams();
			params.height = width;
			img8.setLayoutParams(params);
			params = allOff.getLayoutParams();
			params.height = width;
			allOff.setLayoutParams(params);
			// Removed after the first pass, so the heights set here are not recomputed on later
			// layouts.
			v.removeOnLayoutChangeListener(this);
		}
	};
	// 网络连接受限提示框
	private DialogFragmentOK.DialogFragmentLeftRightListener wifiNotConOkListener = new DialogFragmentOK.DialogFragmentLeftRightListener() {
		@Override
		public void onClickLeft(DialogFragment dialog) {
			// The notice only closes; no command is retried.
			dialog.dismiss();
		}
	};

	private DialogFragmentLeftRight2.DialogFragmentLeftRightListener saveConfirmListener = new DialogFragmentLeftRight2.DialogFragmentLeftRightListener() {

		@Override
		public void onClickLeft(DialogFragment dialog) {
			// The dialog holds the 1-based slot, and the controller is sent position - 1, so slot
			// 1 saves to index 0 and slot 8 to index 7.
			int position = ((DialogFragmentLeftRight2) dialog).getPosition();
			if (mController != null && position > 0) {
				// Attached before the save command is sent, so a reply that comes back quickly is
				// not missed.
				mController.addOnDeviceInfoChangedListener(onDeviceInfoChangedListener);
				CmdTask.getInstance().rememberScenePatterm(mController, (position - 1));
			}
			dialog.dismiss();
		}

		@Override
		public void onClickRight(DialogFragment dialog) {
			// Cancelling sends nothing and adds no listener.
			dialog.dismiss();
		}

	};
	private Device.OnDeviceInfoChangedListener onDeviceInfoChangedListener = new Device.OnDeviceInfoChangedListener() {

		@Override
		public void onDeviceInfoChanged(Device device, byte cmd) {
			// Only a CMD_SCENE_PATTERM report counts as a completed save; every other command is
			// ignored.
			if (SkyDanceCmdContants.CMD_SCENE_PATTERM == (cmd)) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Needs the fragment to be attached when it runs, because getResources
						// reads from the host.
						Toast.makeText(mContext, getResources().getString(R.string.scene_save_successful), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		// Nothing happens when the batch of commands finishes; only the scene report gives
		// feedback.
		@Override
		public void onAllCmdSendFinished() {
		}
	};
}
