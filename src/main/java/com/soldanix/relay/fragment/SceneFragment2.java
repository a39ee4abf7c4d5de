/*
 * Shows eight light scene slots with names and pictures, plus an all-off button and a help button,
 * and turns presses into controller commands through CmdTask. onCreateView loads the scene list
 * from ApplicationUtil, seeding eight defaults when it is empty, and picks the current controller.
 * It then inflates the layout, wires listeners in initView and fills names and pictures in
 * updateData, which also writes the list back. Tapping a slot's second image recalls that scene,
 * long-pressing it stores the current lights into the slot and waits for the device reply to show
 * a toast, and long-pressing a name opens EditSceneActivity. updateLightScene takes an edited
 * scene back, sends its name to the controller and redraws.
 */
package com.soldanix.relay.fragment;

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
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldanix.bean.base.Device;
import com.soldanix.relay.EditSceneActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.view.dialog.DialogFragmentSceneHelp;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.wifirelay.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SceneFragment2 extends BaseFragment implements
        OnLongClickListener, OnClickListener {

	/**
	 * Target of every scene command; stays null until ApplicationUtil.controllersList has an
	 * entry, and while it is null onClick ignores all taps.
	 */
	private SkyDanceController mController;

	private static final String TAG = "SceneFragment";

	private ImageView allOff;

	private ImageView help;

	private TextView textView1;
	private TextView textView2;
	private TextView textView3;

	private TextView textView4;
	private TextView textView5;
	private TextView textView6;

	private TextView textView7;
	private TextView textView8;

	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;
	private ImageView img7;
	private ImageView img8;

	/**
	 * Second image row: these are the tap and long-press targets for recall and store, while
	 * img1..img8 only display each scene's picture.
	 */
	private ImageView img1_;
	private ImageView img2_;
	private ImageView img3_;
	private ImageView img4_;
	private ImageView img5_;
	private ImageView img6_;
	private ImageView img7_;
	private ImageView img8_;
	private View llalloff;
	private Context mContext;
	/**
	 * 不做任何处理的OnTouch监听
	 */
	private OnTouchListener noOpTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the view's own click and long-click handling run, so this
			// listener adds no pressed tint and blocks nothing.
			return false;
		}
	};
	/**
	 * Gives allOff and help a pressed look: a gray multiply filter on touch down, cleared on up or
	 * cancel, and it returns false so their click listeners still fire.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			ImageView iv=(ImageView)arg0;
			Drawable drawable=iv.getDrawable();
			// Images set only as a background have no src drawable, so the background is tinted
			// instead.
			if(drawable==null)
				drawable=arg0.getBackground();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (drawable != null) {
					// 灰色
					drawable.setColorFilter(Color.GRAY,
							PorterDuff.Mode.MULTIPLY);
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (drawable != null) {
					drawable.clearColorFilter();
				}
			}
			return false;
		}
	};
	/**
	 * Index n holds slot n + 1 and is shared with ApplicationUtil.mLightScenes; updateData and
	 * onLongClick read indices 0 to 7, so the list is expected to hold at least eight entries.
	 */
	private List<LightScene> mLightScenes;

	/**
	 * 场景记忆成功后提示
	 */
	private Device.OnDeviceInfoChangedListener onDeviceInfoChangedListener = new Device.OnDeviceInfoChangedListener() {
		@Override
		public void onDeviceInfoChanged(Device device, byte cmd) {
			// Only the scene-store reply raises the toast; it is posted through handler, which is
			// created in onCreateView, so the Toast runs on that thread.
			if (cmd == SkyDanceCmdContants.CMD_SCENE_PATTERM) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext,
								getResources().getString(R.string.scene_save_successful),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		@Override
		public void onAllCmdSendFinished() {
		}
	};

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

	/**
	 * Created in onCreateView and null before it.
	 */
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=container.getContext();
		handler = new Handler();
		mLightScenes = ApplicationUtil.readScenes();
		// Defaults get ids 0 to 7 and names "Scene 1" to "Scene 8", and are saved at once so the
		// next read finds them.
		if (mLightScenes == null || mLightScenes.size() == 0) {
			mLightScenes = new ArrayList<LightScene>();
			LightScene scene = null;
			for (int i = 0; i < 8; i++) {
				scene = new LightScene();
				scene.setId(i);
				scene.setName("Scene " + (i + 1));
				mLightScenes.add(scene);
			}
			// The shared list is set before saveScene is called, the same order updateData uses.
			ApplicationUtil.mLightScenes = mLightScenes;
			ApplicationUtil.saveScene();
		}
		// controllersIndex selects the current controller; with an empty list mController stays
		// null until update() looks again.
		if (ApplicationUtil.controllersList != null&&ApplicationUtil.controllersList.size()>0) {
			mController = ApplicationUtil.controllersList
					.get(ApplicationUtil.controllersIndex);
		}
		View view = inflater.inflate(R.layout.fragment_scene2, null);// 实例化SceneFragment对应的Fragment布局
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		initView(view);
		updateData();
		return view;
	}

	@Override
	public void update() {
		// Fills in a controller that was missing when the view was created, then asks for the
		// names of slots 1 to 8, which are 1-based unlike the list indices.
		if (mController == null) {
			if (ApplicationUtil.controllersList != null&&ApplicationUtil.controllersList.size()>0) {
				mController = ApplicationUtil.controllersList
						.get(ApplicationUtil.controllersIndex);
			}
		}
		if (mController != null) {
			for (int i = 1; i <= 8; i++) {
				CmdTask.getInstance().querySceneName(mController, i);
			}
		}
	}

	private OnLayoutChangeListener onLayoutChangeListener = new OnLayoutChangeListener() {

		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Sets each scene picture and the all-off button as tall as textView8 is wide, so a
			// label 200 px wide makes every image 200 px high.
			int h = textView8.getWidth();
			LayoutParams params = img1.getLayoutParams();
			params.height = h;
			img1.setLayoutParams(params);

			params = img2.getLayoutParams();
			params.height = h;
			img2.setLayoutParams(params);

			params = img3.getLayoutParams();
			params.height = h;
			img3.setLayoutParams(params);

			params = img4.getLayoutParams();
			params.height = h;
			img4.setLayoutParams(params);

			params = img5.getLayoutParams();
			params.height = h;
			img5.setLayoutParams(params);

			params = img6.getLayoutParams();
			params.height = h;
			img6.setLayoutParams(params);

			params = img7.getLayoutParams();
			params.height = h;
			img7.setLayoutParams(params);

			params = img8.getLayoutParams();
			params.height = h;
			img8.setLayoutParams(params);

			params = allOff.getLayoutParams();
			params.height = h;
			allOff.setLayoutParams(params);

			// 移除监听，不然每次都调用
			v.removeOnLayoutChangeListener(this);
		}
	};

	/**
	 * 初始化ui
	 * 
	 * @param v
	 */
	private void initView(View v) {
		llalloff = v.findViewById(R.id.fragment_scene_img_ll_all_off);
		textView1 = (TextView) v.findViewById(R.id.fragment_scene_text_1);
		textView2 = (TextView) v.findViewById(R.id.fragment_scene_text_2);
		textView3 = (TextView) v.findViewById(R.id.fragment_scene_text_3);
		textView4 = (TextView) v.findViewById(R.id.fragment_scene_text_4);
		textView5 = (TextView) v.findViewById(R.id.fragment_scene_text_5);
		textView6 = (TextView) v.findViewById(R.id.fragment_scene_text_6);
		textView7 = (TextView) v.findViewById(R.id.fragment_scene_text_7);
		textView8 = (TextView) v.findViewById(R.id.fragment_scene_text_8);

		// Both name views and second-row images take long presses, but only the second-row images
		// and allOff take taps.
		textView1.setOnLongClickListener(this);
		textView2.setOnLongClickListener(this);
		textView3.setOnLongClickListener(this);
		textView4.setOnLongClickListener(this);
		textView5.setOnLongClickListener(this);
		textView6.setOnLongClickListener(this);
		textView7.setOnLongClickListener(this);
		textView8.setOnLongClickListener(this);

		img1 = (ImageView) v.findViewById(R.id.fragment_scene_img_1);
		img2 = (ImageView) v.findViewById(R.id.fragment_scene_img_2);
		img3 = (ImageView) v.findViewById(R.id.fragment_scene_img_3);
		img4 = (ImageView) v.findViewById(R.id.fragment_scene_img_4);
		img5 = (ImageView) v.findViewById(R.id.fragment_scene_img_5);
		img6 = (ImageView) v.findViewById(R.id.fragment_scene_img_6);
		img7 = (ImageView) v.findViewById(R.id.fragment_scene_img_7);
		img8 = (ImageView) v.findViewById(R.id.fragment_scene_img_8);
		img1_ = (ImageView) v.findViewById(R.id.fragment_scene_img_1_);

		img2_ = (ImageView) v.findViewById(R.id.fragment_scene_img_2_);

		img3_ = (ImageView) v.findViewById(R.id.fragment_scene_img_3_);

		img4_ = (ImageView) v.findViewById(R.id.fragment_scene_img_4_);

		img5_ = (ImageView) v.findViewById(R.id.fragment_scene_img_5_);

		img6_ = (ImageView) v.findViewById(R.id.fragment_scene_img_6_);

		img7_ = (ImageView) v.findViewById(R.id.fragment_scene_img_7_);

		img8_ = (ImageView) v.findViewById(R.id.fragment_scene_img_8_);

		img1_.setOnLongClickListener(this);
		img2_.setOnLongClickListener(this);
		img3_.setOnLongClickListener(this);
		img4_.setOnLongClickListener(this);
		img5_.setOnLongClickListener(this);
		img6_.setOnLongClickListener(this);
		img7_.setOnLongClickListener(this);
		img8_.setOnLongClickListener(this);

		img1_.setOnClickListener(this);
		img2_.setOnClickListener(this);
		img3_.setOnClickListener(this);
		img4_.setOnClickListener(this);
		img5_.setOnClickListener(this);
		img6_.setOnClickListener(this);
		img7_.setOnClickListener(this);
		img8_.setOnClickListener(this);

		allOff = (ImageView) v.findViewById(R.id.fragment_scene_all_off);
		allOff.setOnClickListener(this);

		help = (ImageView) v.findViewById(R.id.fragment_scene_help);
		help.setOnClickListener(helpListener);

		allOff.setOnTouchListener(onTouchListener);
		help.setOnTouchListener(onTouchListener);

		// The second row gets the no-op listener, so unlike allOff and help it shows no gray tint
		// when pressed.
		img1_.setOnTouchListener(noOpTouchListener);
		img2_.setOnTouchListener(noOpTouchListener);
		img3_.setOnTouchListener(noOpTouchListener);
		img4_.setOnTouchListener(noOpTouchListener);
		img5_.setOnTouchListener(noOpTouchListener);
		img6_.setOnTouchListener(noOpTouchListener);
		img7_.setOnTouchListener(noOpTouchListener);
		img8_.setOnTouchListener(noOpTouchListener);

		// Hung on textView8 because its width drives the heights, which are only known once layout
		// has run.
		textView8.addOnLayoutChangeListener(onLayoutChangeListener);
	}

	private OnClickListener helpListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Shows the scene help dialog through the hosting activity's fragment manager, tagged
			// with TAG.
			new DialogFragmentSceneHelp().show(getActivity().getFragmentManager(), TAG);
		}
	};

	@Override
	public void onClick(View v) {
		// Without a controller every tap is dropped, all-off included.
		if (mController == null) {
			return;
		}
		int sceneId = v.getId();
		// All-off sends setMultiSwitchState without a controller argument; its id matches no slot
		// below, so i stays 0 and no recall follows.
		if (sceneId == allOff.getId()) {
			CmdTask.getInstance().setMultiSwitchState();
		}

		// Maps the tapped second-row image to its 1-based slot, so img3_ gives 3; any other view
		// leaves i at 0.
		int i = 0;
		if (sceneId == img1_.getId()) {
			i = 1;
		} else if (sceneId == img2_.getId()) {
			i = 2;
		} else if (sceneId == img3_.getId()) {
			i = 3;
		} else if (sceneId == img4_.getId()) {
			i = 4;
		} else if (sceneId == img5_.getId()) {
			i = 5;
		} else if (sceneId == img6_.getId()) {
			i = 6;
		} else if (sceneId == img7_.getId()) {
			i = 7;
		} else if (sceneId == img8_.getId()) {
			i = 8;
		}
		if (i > 0) {
			if (mController != null) {
				// Detaches the save-reply listener that onLongClick attached, so the toast can
				// only follow a store and not a later recall, then recalls slot i.
				mController.removeOnDeviceInfoChangedListener(onDeviceInfoChangedListener);
				CmdTask.getInstance().recallScenePatterm(mController, i);
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		int sceneId = 0;
		LightScene scene = null;
		sceneId = view.getId();
		int i = 0;

		boolean setPatermButton = false;

		// Each name view and its second-row image both map to list index n - 1 and slot n, and
		// only the image sets setPatermButton, which picks store instead of edit.
		if (sceneId == textView1.getId() || sceneId == img1_.getId()) {
			scene = mLightScenes.get(0);
			i = 1;
			if (sceneId == img1_.getId()) {
				setPatermButton = true;
			}
		} else if (sceneId == textView2.getId() || sceneId == img2_.getId()) {
			scene = mLightScenes.get(1);
			i = 2;
			if (sceneId == img2_.getId()) {
				setPatermButton = true;
			}
		} else if (sceneId == textView3.getId() || sceneId == img3_.getId()) {
			scene = mLightScenes.get(2);
			i = 3;
			if (sceneId == img3_.getId()) {
				setPatermButton = true;
			}
		} else if (sceneId == textView4.getId() || sceneId == img4_.getId()) {
			scene = mLightScenes.get(3);
			i = 4;
			if (sceneId == img4_.getId()) {
				setPatermButton = true;
			}
		} else if (sceneId == textView5.getId() || sceneId == img5_.getId()) {
			scene = mLightScenes.get(4);
			i = 5;
			if (sceneId == img5_.getId()) {
				setPatermButton = true;
			}
		} else if (sceneId == textView6.getId() || sceneId == img6_.getId()) {
			scene = mLightScenes.get(5);
			i = 6;
			if (sceneId == img6_.getId()) {
				setPatermButton = true;
			}
		} else if (sceneId == textView7.getId() || sceneId == img7_.getId()) {
			scene = mLightScenes.get(6);
			i = 7;
			if (sceneId == img7_.getId()) {
				setPatermButton = true;
			}
		} else if (sceneId == textView8.getId() || sceneId == img8_.getId()) {
			scene = mLightScenes.get(7);
			i = 8;
			if (sceneId == img8_.getId()) {
				setPatermButton = true;
			}
		} else if (sceneId == llalloff.getId()) {
			// 长按所有关灯,没有多大意义
		}

		// scene stays null for any view not matched above, so such a long press does nothing
		// beyond being consumed.
		if (scene != null) {
			if (setPatermButton) {// 遥控记忆
				if (mController != null && i > 0) {
					// Added before the command so the CMD_SCENE_PATTERM reply can raise the toast.
					// It stays attached until the next recall in onClick or onDestroy removes it.
					mController.addOnDeviceInfoChangedListener(onDeviceInfoChangedListener);
					// The store command takes the 0-based i - 1, so long-pressing slot 3 sends 2,
					// while recall and the name queries use the 1-based number.
					CmdTask.getInstance().rememberScenePatterm(mController, i - 1);
				}
			} else {
				// A name long press hands the scene to the editor under Constant.sceneKey and
				// waits for a result under request code Constant.sceneCode.
				Intent intent = new Intent(mContext, EditSceneActivity.class);
				intent.putExtra(Constant.sceneKey, scene);
				intent.putExtra(Constant.sceneCodeKeyName, Constant.sceneCode);
				startActivityForResult(intent, Constant.sceneCode);
			}
		}
		return true;
	}

	private void updateData() {
		// For each of the eight slots, a null name or URL leaves the view's current text or
		// picture as it is; the list is saved back after the loop.
		LightScene scene = mLightScenes.get(0);
		if (scene != null) {
			if (scene.getName() != null) {
				textView1.setText(scene.getName());
			}
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img1);
			}
		}

		scene = mLightScenes.get(1);
		if (scene != null) {
			if (scene.getName() != null) {
				textView2.setText(scene.getName());
			}
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img2);
			}
		}
		scene = mLightScenes.get(2);
		if (scene != null) {
			if (scene.getName() != null) {
				textView3.setText(scene.getName());
			}
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img3);
			}
		}
		scene = mLightScenes.get(3);
		if (scene != null) {
			if (scene.getName() != null) {
				textView4.setText(scene.getName());
			}
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img4);
			}
		}
		scene = mLightScenes.get(4);
		if (scene != null) {
			if (scene.getName() != null) {
				textView5.setText(scene.getName());
			}
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img5);
			}
		}
		scene = mLightScenes.get(5);
		if (scene != null) {
			if (scene.getName() != null) {
				textView6.setText(scene.getName());
			}
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img6);
			}
		}
		scene = mLightScenes.get(6);
		if (scene != null) {
			if (scene.getName() != null) {
				textView7.setText(scene.getName());
			}
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img7);
			}
		}
		scene = mLightScenes.get(7);
		if (scene != null) {
			if (scene.getName() != null) {
				textView8.setText(scene.getName());
			}
			if (scene.getUrl() != null) {
				ImageLoader.getInstance().displayImage(scene.getUrl(), img8);
			}
		}
		ApplicationUtil.mLightScenes = mLightScenes;
		ApplicationUtil.saveScene();
	}

	/**
	 * 更新界面
	 * 设置名字在这里发送命令
	 * @param scene
	 */
	public void updateLightScene(LightScene scene) {
		// Matches the edited scene by id rather than by position, and a scene with a null name
		// matches nothing, so no command is sent.
		if (scene != null) {
			for (int i = 0; i < mLightScenes.size(); i++) {
				LightScene mScene = mLightScenes.get(i);
				if (mScene != null && mScene.getId() == scene.getId() && scene.getName() != null) {
					// The name goes through ByteUtil2's 14-byte conversion and back to a String,
					// and that result is both stored in the list and sent to the controller.
					byte[] bytes = ByteUtil2.getStringBytes14(scene
							.getName());
					String name = ByteUtil2.getBytesString(bytes);
					scene.setName(name);
					mLightScenes.set(i, scene);
					// The passed scene object replaces the list entry, and its slot number is the
					// 1-based position i + 1.
					CmdTask.getInstance().setSceneName(mController, i + 1, scene.getName());
					updateData();
					// Stops at the first entry with a matching id, so duplicate ids after it are
					// left unchanged.
					break;
				}
			}
		}
	}

	private void updateUI() {
	}

	/**
	 * Ignores index and leaves mLightScenes unchanged.
	 */
	public void removeSceneListIndex(int index) {

	}

	/**
	 * Empty override; the screen refreshes only through onCreateView, update and updateLightScene.
	 */
	@Override
	public void updateOn() {
	}
}
