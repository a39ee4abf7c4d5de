/*
 * Drives the control screen for one lamp. It looks up a Light by the enum name passed in the
 * fragment arguments, shows the controls that suit that lamp's type, and turns touches on a colour
 * wheel, colour-temperature strips, a white strip and several seek bars into commands sent through
 * the CmdTask singleton. The touch and seek-bar handlers write colour, white, temperature or
 * brightness values into the shared Light before sending, and save it through ApplicationUtil when
 * a gesture ends. Mode and speed buttons depend on a flag that colour gestures re-arm, and
 * colour-temperature sends go through a three-state switch that a delayed check decides. A
 * translucent overlay blocks the controls while the light or the global switch is off.
 */
package com.soldanix.relay.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldanix.photolibrary.utils.ScreenUtils;
import com.soldanix.relay.MusicActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.view.dialog.DialogFragmentLeftRight2;
import com.soldanix.relay.view.dialog.DialogFragmentSetRGB;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

/**
 * Acts as the click and long-click listener for the mode and speed buttons and the colour and
 * music buttons; other views get their own listener fields below.
 */
public class RGBFragment extends BaseFragment implements
		android.view.View.OnClickListener, View.OnLongClickListener {

	private final static String TAG = "RGBFragment";
	private TitleView mTitleView;
	private ImageView mImg;
	private ImageView mImgW;
	private ImageView mImgW2;
	private ImageView mImgWW;
	/**
	 * Pixel source for the colour wheel, taken from the wheel ImageView's drawable in initView;
	 * touch positions are scaled into this bitmap's size before sampling.
	 */
	private Bitmap mBitmap;
	private View mBtnColor;
	private View mBtnMusic;
	private View mBtnModePre;
	private View mBtnModeNext;
	private View mBtnSpeedPre;
	private View mBtnSpeedNext;
	private SeekBar mSeekBar;
	// 新色温
	private SeekBar mSeekBarTP;
	private TextView mTextView;
	private ImageView mIvPicker;
	private ImageView mIvPicker2;
	/**
	 * Its height is part of the vertical offset that places the second picker over the mImgW2
	 * strip.
	 */
	private View mllH;
	private Context mContext;

	private boolean mIsModeStatus;// 判断是否可以操作模式档位的参数true可操作模式档位

	/**
	 * Overlay that is made visible to block the controls when the light or the global switch is
	 * off; see setOn.
	 */
	private View mTranslucentView;
	/**
	 * Shared state for every handler here; it is null when the activity has no light for the given
	 * enum, and several handlers guard against that.
	 */
	private Light mLight;

	private TextView mSpeedTv;

	private boolean mIsInitModeOrSpeed = true;// 初始化模式和速度的时间可以操作模式和速度档位

	/**
	 * Kept between 1 and 10 by updateSpeed and reset to 7 by every mode change and by
	 * initModeAndSpeed.
	 */
	private int mSpeed = 0x07;// 速度档位
	private SeekBar mRGBSeek;
	private TextView rgbSeekText;
	private SeekBar mWSeekBar;
	private TextView wSeekText;
	// 色温
	private SeekBar mCCTSeekBar;
	private TextView cctSeekText;

	private SkyDanceController mController;
	/**
	 * Pixel sizes read from dimension resources; for RGBW lamps their sum shifts the wheel picker
	 * and the sampled row vertically.
	 */
	private float rgbColorSub;
	private float rgbColorM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only used as a Context and cast to HomeActivity or Activity elsewhere, so the
		// container's context must be that activity.
		mContext = container.getContext();

		rgbColorSub = getResources().getDimension(R.dimen.rgb_color_sub);
		rgbColorM = getResources().getDimension(R.dimen.rgb_color_m);

		Bundle bundle = this.getArguments();

		// The argument string must match a LightEnum constant name, or valueOf throws.
		mLight = ((HomeActivity) getActivity()).getLight(LightEnum
				.valueOf(bundle.getString(Constant.actToFraKey)));
		if (mLight != null)
			mController = mLight.getController();
		// Publishes the same Light globally so another screen can read it.
		ApplicationUtil.musicLight = mLight;
		View view = inflater.inflate(R.layout.fragment_rgb, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		initView(view);
		// Must run after initView, because it writes the clamped speed into mSpeedTv, which
		// initView looks up.
		updateSpeed();
		// Runs last, after the listeners are attached, so restoring a stored progress can fire
		// them.
		initData();
		return view;
	}

	/**
	 * Restores the saved RGB brightness into the seek bar that the lamp type uses.
	 * SeekBar.setProgress notifies the change listener when the value differs, so this can also
	 * send a brightness command.
	 */
	private void initData() {
		if (mLight != null) {
			switch (mLight.getType()) {
				case RGB_Lamp:
				case RGBW_Lamp:
					if (mSeekBar != null)
						mSeekBar.setProgress(mLight.getProgressRGB());
					break;
				case RGB_CCT_Lamp:
					if (mRGBSeek != null)
						mRGBSeek.setProgress(mLight.getProgressRGB());
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void update() {
	}

	@Override
	public void updateOn() {
		setOn();
	}

	private void updateUI() {

	}

	/**
	 * Returns to the tabs through the activity only while the global switch is on; otherwise the
	 * click does nothing.
	 */
	private TitleView.OnLeftImageClickListener onLeftImageClickListener = new TitleView.OnLeftImageClickListener() {
		@Override
		public void onLeftImageClick(View v) {
			if (ApplicationUtil.mIsOn)
				((HomeActivity) mContext).updateTab();
		}
	};

	/**
	 * Looks up every view, attaches the listeners, picks which control rows are visible by lamp
	 * type and ends with setOn. Because setOn touches the overlay and both pickers, it has to run
	 * after they are found.
	 */
	private void initView(View rootView) {

		mTranslucentView = rootView.findViewById(R.id.fragment_rgb_translucent);

		mTitleView = rootView.findViewById(R.id.fragment_rbg_titleview);
		mTitleView.setOnLeftImageClickListener(onLeftImageClickListener);
		mTitleView.setOnRightImageClickListener(onClickPowerListener);
		if (mLight != null && mLight.getName() != null) {
			mTitleView.setTitle(mLight.getName());
		}

		mIvPicker = (ImageView) rootView.findViewById(R.id.fragment_rbg_picker);
		mIvPicker2 = (ImageView) rootView
				.findViewById(R.id.fragment_rbg_picker2);

		mllH = rootView.findViewById(R.id.fragment_rbg_img_w2_top_h);
		mImg = (ImageView) rootView.findViewById(R.id.fragment_rbg_img);
		mImg.setOnTouchListener(onTouchListener);

		mImgW = (ImageView) rootView.findViewById(R.id.fragment_rbg_img_w);
		mImgW.setOnTouchListener(onTouchListener);

		mImgW2 = (ImageView) rootView.findViewById(R.id.fragment_rbg_img_w2);
		mImgW2.setOnTouchListener(onTouchListener);

		mImgWW = (ImageView) rootView.findViewById(R.id.fragment_rbg_img_ww);
		mImgWW.setOnTouchListener(onTouchListener);

		// The wheel's drawable must be a BitmapDrawable for this cast to work; the bitmap is what
		// getPixel samples later.
		BitmapDrawable db = (BitmapDrawable) mImg.getDrawable();
		mBitmap = db.getBitmap();

		mBtnColor = rootView.findViewById(R.id.fragment_rgb_color);
		mBtnColor.setOnClickListener(this);

		mBtnMusic = rootView.findViewById(R.id.fragment_rgb_music);
		mBtnMusic.setOnClickListener(this);

		mBtnModePre = rootView.findViewById(R.id.fragment_rgb_mode_pre);
		mBtnModePre.setOnClickListener(this);
		mBtnModePre.setOnLongClickListener(this);

		mBtnModeNext = rootView.findViewById(R.id.fragment_rgb_mode_next);
		mBtnModeNext.setOnClickListener(this);
		mBtnModeNext.setOnLongClickListener(this);

		mBtnSpeedPre = rootView.findViewById(R.id.fragment_rgb_speed_pre);
		mBtnSpeedPre.setOnClickListener(this);
		mBtnSpeedPre.setOnLongClickListener(this);

		mBtnSpeedNext = rootView.findViewById(R.id.fragment_rgb_speed_next);
		mBtnSpeedNext.setOnClickListener(this);
		mBtnSpeedNext.setOnLongClickListener(this);

		mSpeedTv = (TextView) rootView.findViewById(R.id.fragment_rgb_speed);

		mSeekBar = (SeekBar) rootView.findViewById(R.id.fragment_rbg_seek);
		mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

		mSeekBarTP = (SeekBar) rootView.findViewById(R.id.fragment_rgb_seek_tp);
		mSeekBarTP.setOnSeekBarChangeListener(onSeekBarTPChangeListener);

		mTextView = (TextView) rootView.findViewById(R.id.fragment_rbg_text);
		View mRGBSeek_ll = rootView.findViewById(R.id.fragment_rgb_rgb_ll);
		mRGBSeek = (SeekBar) rootView.findViewById(R.id.fragment_rgb_rgb_seek);
		mRGBSeek.setOnSeekBarChangeListener(rgbSeekChangListener);

		rgbSeekText = rootView
				.findViewById(R.id.fragment_rgb_rgb_seek_text);
		View mRGBWSeek_ll = rootView.findViewById(R.id.fragment_rgb_rgbw_ll);

		rootView.findViewById(R.id.fragment_rgb_w_ll);

		mWSeekBar = (SeekBar) rootView.findViewById(R.id.fragment_rgb_w_seek);
		mWSeekBar.setOnSeekBarChangeListener(wSeekChangListener);
		wSeekText = (TextView) rootView.findViewById(R.id.fragment_rgb_w_seek_text);

		View mCCT_ll = rootView.findViewById(R.id.fragment_rgb_cct_ll);

		mCCTSeekBar = (SeekBar) rootView.findViewById(R.id.fragment_rgb_cct_seek);
		mCCTSeekBar.setOnSeekBarChangeListener(cctSeekChangListener);
		cctSeekText = (TextView) rootView.findViewById(R.id.fragment_rgb_cct_seek_text);

		// RGB and RGBW lamps show the RGB brightness row and hide the RGBW row, and RGBW also
		// shows the white strip; RGB_CCT lamps show the colour-temperature brightness row. Other
		// types keep the layout's default visibility.
		if (mLight != null) {
			switch (mLight.getType()) {
				case RGB_Lamp:
					mRGBSeek_ll.setVisibility(View.VISIBLE);
					mRGBWSeek_ll.setVisibility(View.GONE);
					break;
				case RGBW_Lamp:
					mRGBSeek_ll.setVisibility(View.VISIBLE);
					mRGBWSeek_ll.setVisibility(View.GONE);
					mImgWW.setVisibility(View.VISIBLE);
					break;
				case RGB_CCT_Lamp:
					mCCT_ll.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
		setOn();
	}

	/**
	 * Flips the light's on flag, sends the new switch state for its controller, then refreshes the
	 * power icon and overlay.
	 */
	TitleView.OnRightImageClickListener onClickPowerListener = new
			TitleView.OnRightImageClickListener() {

				@Override
				public void onRightImageClick(View v) {
					mLight.setOn(!mLight.isOn());
					CmdTask.getInstance().setSingleSwitchStatus(
							mLight.getController(),
							mLight.isOn());
					setOn();
				}
			};

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Any button press hides both pickers, because the marker no longer matches what the lamp
		// is showing.
		if (null != mIvPicker) {
			mIvPicker.setVisibility(View.GONE);
		}
		if (null != mIvPicker2) {
			mIvPicker2.setVisibility(View.GONE);
		}

		// The colour button opens the RGB dialog on the activity's fragment manager and hands it
		// the current Light.
		if (id == mBtnColor.getId()) {
			mIsModeStatus = false;
			DialogFragmentSetRGB fg = new DialogFragmentSetRGB();
			fg.show(getActivity().getFragmentManager(), TAG, mLight);
		} else if (id == mBtnMusic.getId()) {
			HomeActivity activity = (HomeActivity) getActivity();
			Intent intent = new Intent(mContext, MusicActivity.class);
			// Android 13 and later needs READ_MEDIA_AUDIO. Android 10 to 12 checks
			// READ_EXTERNAL_STORAGE and offers a jump to this app's settings page. Older versions
			// need READ_EXTERNAL_STORAGE.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (activity.checkAppPermission(android.Manifest.permission.READ_MEDIA_AUDIO))
					startActivity(intent);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					startActivity(intent);
				} else {
					// Left opens this app's system details page through a package: URI so the user
					// can grant storage access; right just closes the dialog.
					DialogFragmentLeftRight2 dialogFragmentLeftRight2 = new DialogFragmentLeftRight2();
					dialogFragmentLeftRight2.show(
							((Activity) mContext).getFragmentManager(),
							TAG, new DialogFragmentLeftRight2.DialogFragmentLeftRightListener() {
								@Override
								public void onClickLeft(DialogFragment fragment) {
									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									Uri uri = Uri.parse("package:" + mContext.getPackageName());
									intent.setData(uri);
									startActivity(intent);
									fragment.dismissAllowingStateLoss();
								}

								@Override
								public void onClickRight(DialogFragment fragment) {
									fragment.dismissAllowingStateLoss();
								}
							}, getResources().getString(R.string.storage));
				}
			} else {
				if (activity.checkAppPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE))
					startActivity(intent);
			}

		} else if (id == mBtnModePre.getId()) {
			// The first mode or speed press after a colour gesture, or on a new screen, only calls
			// initModeAndSpeed and clears the flag. Later presses step the mode or speed. Touch
			// ACTION_UP and the temperature bar's stop-tracking event set the flag back to true.
			mIsModeStatus = true;
			if (mIsInitModeOrSpeed) {
				initModeAndSpeed();
				mIsInitModeOrSpeed = false;
			} else {
				modeSub();
			}
		} else if (id == mBtnModeNext.getId()) {
			mIsModeStatus = true;
			if (mIsInitModeOrSpeed) {
				initModeAndSpeed();
				mIsInitModeOrSpeed = false;
			} else {
				modeAdd();
			}
		} else if (id == mBtnSpeedPre.getId()) {
			// Speed buttons use the same first-press rule as the mode buttons, but they leave
			// mIsModeStatus unchanged.
			if (mIsInitModeOrSpeed) {
				initModeAndSpeed();
				mIsInitModeOrSpeed = false;
			} else {
				speedSub();
			}
		} else if (id == mBtnSpeedNext.getId()) {
			if (mIsInitModeOrSpeed) {
				initModeAndSpeed();
				mIsInitModeOrSpeed = false;
			} else {
				speedAdd();
			}
		}
	}

	/**
	 * 修改UI
	 */
	private void setOn() {
		// On: power icon shown, overlay hidden. Off: other icon, overlay shown and both pickers
		// hidden so no stale marker stays visible.
		if (mLight != null) {
			if (mLight.isOn()) {
				mTitleView.setRightBackGround(R.mipmap.power_button2t);
				mTranslucentView.setVisibility(View.GONE);
			} else {

				mTitleView.setRightBackGround(R.drawable.btn_power);
				mTranslucentView.setVisibility(View.VISIBLE);
				mIvPicker.setVisibility(View.GONE);
				mIvPicker2.setVisibility(View.GONE);
			}
		}
		// The global switch overrides the light's own state, so the overlay shows whenever it is
		// off, even when mLight is null.
		if (!ApplicationUtil.mIsOn)
			mTranslucentView.setVisibility(View.VISIBLE);
	}

	/** 设置静态颜色 */
	private void setStaticColor() {
		setStaticColor(true);
	}

	/**
	 * Three-state send mode for colour temperature: 0 means undecided, 1 means send with
	 * setColorTemperature, 2 means send with setStaticColor_1_5_nw. Only the runnable below moves
	 * it away from 0.
	 */
	int mIsNw = 0;
	private Handler handler = new Handler();
	/**
	 * Runs 500 ms after an undecided temperature send. If ApplicationUtil.mIsSendingNw is set, it
	 * resends with the nw static-colour command and fixes the mode at 2; otherwise it fixes the
	 * mode at 1. Nothing shown here resets the mode to 0.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (ApplicationUtil.mIsSendingNw) {
				Log.e(TAG, "色温k:已补发:");
				CmdTask.getInstance().setStaticColor_1_5_nw(mController, mLight);
				mIsNw = 2;
			} else {
				mIsNw = 1;
				Log.e(TAG, "色温k:不需要补发:");
			}
		}
	};

	/** 设置色温 */
	private void setColorTemperature() {
		// In mode 0, each send whose setColorTemperature call returns true posts its own delayed
		// check. When the call returns false the mode stays 0, so the next send repeats the same
		// path.
		Log.e(TAG, "ColorTemperature:nw:" + mLight.getNw());
		switch (mIsNw) {
			case 0:
				Log.e(TAG, "色温k:查询发送:");
				if (CmdTask.getInstance().setColorTemperature(mLight, mLight.getNw()))
					handler.postDelayed(runnable, 500);
				break;
			case 1:
				Log.e(TAG, "色温k:正常发送:");
				CmdTask.getInstance().setColorTemperature(mLight, mLight.getNw());
				break;
			case 2:
				Log.e(TAG, "色温k:正常补发:");
				CmdTask.getInstance().setStaticColor_1_5_nw(mController, mLight);
				break;
		}
	}

	/** 设置静态颜色 */
	private void setStaticColor(boolean isState) {
		// The flag is passed straight to setStaticColor_1_5; the no-argument overload always
		// passes true.
		CmdTask.getInstance().setStaticColor_1_5(mController, mLight, isState);
	}

	/** 设置静态颜色的亮度 */
	private void setBrightness() {
		// Scales the RGB percentage to 0..255 with getV. Any exception is caught and printed, so a
		// failed send does not reach the seek-bar callback.
		try {
			CmdTask.getInstance().setBrightness(mLight,
					getV(mLight.getProgressRGB(), 0));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 设置色温的亮度 */
	private void setBrightnessCCT() {
		// Same scaling as setBrightness, but from the CCT percentage and without the exception
		// guard.
		CmdTask.getInstance().setBrightness(mLight,
				getV(mLight.getProgressCCT(), 0));
	}

	private void initModeAndSpeed() {
		// Resets the shown speed to 7 before asking CmdTask to initialise mode and speed for this
		// controller.
		mSpeed = 0x07;
		updateSpeed();
		CmdTask.getInstance().initModeAndSpeed(mController, mLight);
	}

	private void updateSpeed() {
		// Clamps to 1..10. For example, speedAdd at 10 gives 11, which is shown as 10, but the
		// speedAdd command is still sent.
		if (mSpeed > 10)
			mSpeed = 10;
		else if (mSpeed < 1)
			mSpeed = 1;

		mSpeedTv.setText(String.valueOf(mSpeed));
	}

	private void modeAdd() {
		// A mode step also resets the displayed speed to 7.
		mSpeed = 0x07;
		updateSpeed();
		CmdTask.getInstance().modeAdd(mLight);
	}

	private void modeSub() {
		mSpeed = 0x07;
		updateSpeed();
		CmdTask.getInstance().modeSub(mLight);
	}

	private void speedAdd() {
		// Changes the local count first, so the label updates from the clamped value; the command
		// goes out whatever the clamp did.
		mSpeed += 1;
		updateSpeed();
		CmdTask.getInstance().speedAdd(mLight);
	}

	private void speedSub() {
		mSpeed -= 1;
		updateSpeed();
		CmdTask.getInstance().speedSub(mLight);
	}

	/**
	 * @param value    亮度
	 * @param minValue 最小值
	 */
	private int getV(int value, int minValue) {
		int max = 255;

		// Maps a percentage onto minValue..255 with integer arithmetic. Example: value 50 with
		// minValue 0 gives 255*50/100 = 127, and value 100 gives 255.
		return (max - minValue) * value / 100 + minValue;
	}

	/**
	 * One listener serves the wheel and the three strips, switching on the view id. It returns
	 * true for every event, so it keeps the gesture and goes on getting MOVE and UP events.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();
			int id = view.getId();
			switch (id) {
				case R.id.fragment_rbg_img:
					switch (action) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE: {
							mIsModeStatus = false;
							mIvPicker.setVisibility(View.VISIBLE);
							int x = (int) event.getX();
							int y = (int) event.getY();

							Log.e(TAG, "getRawY:" + (int) event.getRawY());

							// Clamps the touch point so the picker square of side pickerWH stays
							// inside the wheel. The check after it still skips the event when the
							// view is narrower or shorter than pickerWH, for example before
							// layout, when width and height are 0.
							if (x < Constant.pickerWH / 2) {
								x = Constant.pickerWH / 2;
							} else if (x > mImg.getWidth() - Constant.pickerWH / 2) {
								x = mImg.getWidth() - Constant.pickerWH / 2;
							}
							if (y < Constant.pickerWH / 2) {
								y = Constant.pickerWH / 2;
							} else if (y > mImg.getHeight() - Constant.pickerWH / 2) {
								y = mImg.getHeight() - Constant.pickerWH / 2;
							}
							Log.e(TAG, "getY:" + y);
							if (x < Constant.pickerWH / 2
									|| y < Constant.pickerWH / 2
									|| x > mImg.getWidth() - Constant.pickerWH / 2
									|| y > mImg.getHeight() - Constant.pickerWH / 2)
								break;

							int l = x - Constant.pickerWH / 2;
							int t = y - Constant.pickerWH / 2;
							int r = x + Constant.pickerWH / 2;
							int b = y + Constant.pickerWH / 2;

							// For RGBW lamps the picker is moved down by both dimension values
							// plus 10 dp, so it sits over the wheel in that layout.
							if (mLight != null
									&& mLight.getType().equals(LightEnum.RGBW_Lamp)) {
								int dipToPx = dipToPx(10);
								t += rgbColorSub + rgbColorM + dipToPx;
								b += rgbColorSub + rgbColorM + dipToPx;
							}

							mIvPicker.layout(l, t, r, b);

							int centerX = (r - l) / 2 + l;
							int centerY = (b - t) / 2 + t;

							// Scales the picker centre from view pixels to bitmap pixels and
							// clamps to a valid index. Example: bitmap width 600, view width 300,
							// centreX 150 gives pixelX 300.
							int pixelX = (int) (mBitmap.getWidth() / (double) mImg.getWidth() * centerX);
							if (pixelX >= mBitmap.getWidth()) {
								pixelX = mBitmap.getWidth() - 1;
							} else if (pixelX < 0) {
								pixelX = 0;
							}
							// The row starts from the picker centre less the RGBW dimension shift,
							// then gets the same view-to-bitmap scaling as the column.
							int pixelY = centerY;
							if (mLight != null
									&& mLight.getType().equals(LightEnum.RGBW_Lamp)) {
								pixelY -= rgbColorSub + rgbColorM;
							}

							pixelY = (int) (mBitmap.getHeight() / (double) mImg.getHeight() * pixelY);
							if (pixelY >= mBitmap.getHeight()) {
								pixelY = mBitmap.getHeight() - 1;
							} else if (pixelY < 0) {
								pixelY = 0;
							}

							int color = mBitmap.getPixel(pixelX, pixelY);

							int red = Color.red(color);
							int green = Color.green(color);
							int blue = Color.blue(color);

							int w = (ScreenUtils.getScreenWidth(mContext) -
									mImg.getWidth()) / 2;

							// hDpToPx adds the RGBW shift to the red and white region tests. The
							// checks below replace the sampled colour with a pure colour when the
							// picker is within 50 px of a corner, or within 50 px of the centre
							// for white. The first region that matches wins.
							int hDpToPx = 0;
							if (mLight != null
									&& mLight.getType().equals(LightEnum.RGBW_Lamp)) {
								hDpToPx += rgbColorSub + rgbColorM;
							}

							// 实际红
							if (l < 50 && t < 50 + hDpToPx) {
								red = 0xFF;
								green = 0x00;
								blue = 0x00;
							}
							// 实际蓝色
							else if (l < 50 && mImg.getHeight() - b < 50) {
								red = 0x00;
								green = 0x00;
								blue = 0xFF;
							}
							// 实际黄色
							else if (y < 50 && mImg.getHeight() - l - w <
									50) {
								red = 0xFF;
								green = 0xFF;
								blue = 0x00;
							}
							// 实际绿色
							else if (mImg.getWidth() - l - w < 50
									&& mImg.getHeight() - b < 50) {
								red = 0x00;
								green = 0xFF;
								blue = 0x00;
							}
							// 实际白色
							else if (centerX > mImg.getWidth() / 2 - 50
									&& centerX < mImg.getWidth() / 2 + 50
									&& centerY > mImg.getHeight() / 2 - 50 +
									hDpToPx
									&& centerY < mImg.getHeight() / 2 + 50 +
									hDpToPx) {
								red = 0xFF;
								green = 0xFF;
								blue = 0xFF;
							}

							Log.e(TAG, "red, green ,blue:" + red + " " + green +
									" "
									+ blue);

							// Stores the colour first. If RGB brightness is 0, moving the RGB bar
							// to 100 fires its listener, which stores 100 and sends brightness, so
							// the static colour that follows is visible.
							mLight.setRed(red);
							mLight.setGreen(green);
							mLight.setBlue(blue);
							if (mLight.getProgressRGB() == 0)
								mRGBSeek.setProgress(100);
							setStaticColor();
							break;
						}
						// When the finger lifts, the light is saved and the mode/speed buttons are
						// armed again to re-initialise on their next press.
						case MotionEvent.ACTION_UP:
							ApplicationUtil.saveLight();
							mIsInitModeOrSpeed = true;
							break;
					}
					break;
				case R.id.fragment_rbg_img_w:
					switch (action) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE: {
							mIsModeStatus = false;
							mIvPicker.setVisibility(View.VISIBLE);
							mIvPicker2.setVisibility(View.GONE);
							// On this strip only y is clamped; a touch too close to the left or
							// right edge is skipped by the check below.
							int y = (int) event.getY();
							int x = (int) event.getX();

							if (y < Constant.pickerWH / 2) {
								y = Constant.pickerWH / 2;
							} else if (y > mImgW.getHeight() - Constant.pickerWH / 2) {
								y = mImgW.getHeight() - Constant.pickerWH / 2;
							}

							if (x < Constant.pickerWH / 2
									|| y < Constant.pickerWH / 2
									|| x > mImgW.getWidth() - Constant.pickerWH / 2
									|| y > mImgW.getHeight() - Constant.pickerWH / 2)
								break;

							int l = x - Constant.pickerWH / 2;
							int t = y - Constant.pickerWH / 2;
							int r = x + Constant.pickerWH / 2;
							int b = y + Constant.pickerWH / 2;

							mIvPicker.layout(l, t, r, b);

							// Turns the picker's left edge into a percentage of the usable strip
							// width. Example: with pickerWH 40, width 440 and x 220, l is 200, and
							// (200-20)/(440-80) gives 50.
							int i = (int) (Double.valueOf(Math.max(l - Constant.pickerWH / 2, 0)) /
									(mImgW.getWidth() - Constant.pickerWH * 2) * 100);
							if (i < 0) {
								i = 0;
							} else if (i > 100) {
								i = 100;
							}


							// Splits 255 between neutral and warm white: 50% gives nw 127 and ww
							// 128. At 5% or below the result snaps to all warm, and at 98% or
							// above to all neutral.
							int nw = (int) (Double.valueOf(i) / 100 * 255);
							int ww = 255 - nw;
							if (i <= 5) {
								nw = 0;
								ww = 255;
							} else if (i >= 98) {
								ww = 0;
								nw = 255;
							}

							// 存储色温的k转换
							mLight.setWw(ww);
							mLight.setNw(nw);

							/**
							 * 先查询，后发送
							 */
							if (mLight.getProgressCCT() == 0)
								mCCTSeekBar.setProgress(100);
							// Goes through the three-state mode chosen by setColorTemperature and
							// the runnable.
							setColorTemperature();
							break;
						}
						case MotionEvent.ACTION_UP:
							ApplicationUtil.saveLight();
							mIsInitModeOrSpeed = true;
							break;
					}
					break;
				case R.id.fragment_rbg_img_w2:
					switch (action) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE: {
							mIsModeStatus = false;
							mIvPicker.setVisibility(View.GONE);
							mIvPicker2.setVisibility(View.VISIBLE);
							int y = (int) event.getY();
							int x = (int) event.getX();
							if (y < Constant.pickerWH / 2) {
								y = Constant.pickerWH / 2;
							} else if (y > mImgW2.getHeight() -
									Constant.pickerWH / 2) {
								y = mImgW2.getHeight() - Constant.pickerWH / 2;
							}
							if (x < Constant.pickerWH / 2
									|| y < Constant.pickerWH / 2
									|| x > mImgW2.getWidth() - Constant.pickerWH / 2
									|| y > mImgW2.getHeight() - Constant.pickerWH / 2)
								break;

							// This strip's picker is shifted right by one pickerWH and down by
							// mllH's height plus twice color_tem_h, so it lands over the strip in
							// the parent's coordinates.
							int l = x - Constant.pickerWH / 2 + Constant.pickerWH;
							int t = y - Constant.pickerWH / 2 + mllH.getHeight() + (int) (getResources().getDimension(R.dimen.color_tem_h) * 2);
							int r = x + Constant.pickerWH / 2 + Constant.pickerWH;
							int b = y + Constant.pickerWH / 2 + mllH.getHeight() + (int) (getResources().getDimension(R.dimen.color_tem_h) * 2);

							mIvPicker2.layout(l, t, r, b);

							// Built from the shifted l and then reduced by 5. Example: with
							// pickerWH 40, width 440 and x 220, l is 240, (240-20)/360 gives 61,
							// and the result is 56, which is nw 142 and ww 113.
							int i = (int) (Double.valueOf(Math.max(l - Constant.pickerWH / 2, 0)) /
									(mImgW2.getWidth() - Constant.pickerWH * 2) * 100) - 5;

							if (i < 0) {
								i = 0;
							} else if (i > 100) {
								i = 100;
							}

							int nw = (int) (Double.valueOf(i) / 100 * 255);
							int ww = 255 - nw;
							// After the clamp, the snaps only apply at exactly 0 (all warm) and
							// 100 (all neutral).
							if (i <= 0) {
								nw = 0;
								ww = 255;
							} else if (i >= 100) {
								ww = 0;
								nw = 255;
							}

							// 存储色温的k转换
							mLight.setWw(ww);
							mLight.setNw(nw);

							/**
							 * 先查询，后发送
							 */
							if (mLight.getProgressCCT() == 0)
								mCCTSeekBar.setProgress(100);
							setColorTemperature();
							break;
						}
						case MotionEvent.ACTION_UP:
							ApplicationUtil.saveLight();
							mIsInitModeOrSpeed = true;
							break;
					}
					break;
				case R.id.fragment_rbg_img_ww:
					switch (action) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE: {
							mIsModeStatus = false;
							mIvPicker.setVisibility(View.VISIBLE);
							int y = (int) event.getY();
							int x = (int) event.getX();

							if (y < Constant.pickerWH / 2) {
								y = Constant.pickerWH / 2;
							} else if (y > mImgWW.getHeight() - Constant.pickerWH / 2) {
								y = mImgWW.getHeight() - Constant.pickerWH / 2;
							}

							if (x < Constant.pickerWH / 2
									|| y < Constant.pickerWH / 2
									|| x > mImgWW.getWidth() - Constant.pickerWH / 2
									|| y > mImgWW.getHeight() - Constant.pickerWH / 2)
								break;

							int l = x - Constant.pickerWH / 2;
							int t = y - Constant.pickerWH / 2;
							int r = x + Constant.pickerWH / 2;
							int b = y + Constant.pickerWH / 2;

							mIvPicker.layout(l, t, r, b);

							// The same edge-to-percentage mapping as the first temperature strip,
							// used here as the white level.
							int i = (int) (Double.valueOf(Math.max(l - Constant.pickerWH / 2, 0)) /
									(mImgWW.getWidth() - Constant.pickerWH * 2) * 100);
							if (i < 0) {
								i = 0;
							} else if (i > 100) {
								i = 100;
							}
							if (mLight != null) {
								mLight.setProgressW(i);

								// Sends white with the percentage scaled by getV; 50% becomes 127.
								CmdTask.getInstance().setColorSwitch(mLight, getV(i, 0));
							}
							break;
						}
						case MotionEvent.ACTION_UP:
							ApplicationUtil.saveLight();
							mIsInitModeOrSpeed = true;
							break;
					}
					break;
			}
			return true;
		}
	};

	@Override
	public boolean onLongClick(View view) {
		int id = view.getId();
		// Long presses send the long-press variants of the mode and speed commands. Returning true
		// consumes the long click, so the normal click does not also fire.
		if (id == mBtnModePre.getId()) {
			CmdTask.getInstance().modeSubLongClick(mLight);
		} else if (id == mBtnModeNext.getId()) {
			CmdTask.getInstance().modeAddLongClick(mLight);
		} else if (id == mBtnSpeedPre.getId()) {
			CmdTask.getInstance().speedSubLong(mLight);
		} else if (id == mBtnSpeedNext.getId()) {
			CmdTask.getInstance().speedAddLong(mLight);
		}
		return true;
	}

	/**
	 * 调节RGB亮度参数
	 */
	SeekBar.OnSeekBarChangeListener rgbSeekChangListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			ApplicationUtil.saveLight();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Stores the RGB brightness and updates its label, hides the pickers, then sends the
			// scaled brightness. Saving waits for the finger to lift.
			if (mLight != null) {
				mLight.setProgressRGB(progress);
				rgbSeekText.setText(progress + "%");
				mIvPicker.setVisibility(View.GONE);
				mIvPicker2.setVisibility(View.GONE);
				setBrightness();
			}
		}
	};

	/**
	 * 调节白色和亮度参数
	 */

	SeekBar.OnSeekBarChangeListener wSeekChangListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			ApplicationUtil.saveLight();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mLight != null) {
				mLight.setProgressW(progress);
				wSeekText.setText(progress + "%");
				mIvPicker.setVisibility(View.GONE);
				mIvPicker2.setVisibility(View.GONE);

				// White level is sent with setColorSwitch after scaling 0..100 to 0..255.
				CmdTask.getInstance().setColorSwitch(mLight, getV(progress, 0));
			}
		}
	};

	/**
	 * 色温亮度参数
	 */
	SeekBar.OnSeekBarChangeListener cctSeekChangListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			ApplicationUtil.saveLight();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mLight != null) {
				mLight.setProgressCCT(progress);
				cctSeekText.setText(progress + "%");
				mIvPicker.setVisibility(View.GONE);
				mIvPicker2.setVisibility(View.GONE);
				// Sends the CCT brightness scaled by getV, for example 100% as 255.
				setBrightnessCCT();
			}
		}
	};

	/**
	 * 调色温度条事件
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarTPChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Lifting off this bar re-arms the mode/speed first-press rule, as the touch strips
			// do.
			mIsInitModeOrSpeed = true;
			ApplicationUtil.saveLight();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (progress < 0) {
				progress = 0;
			} else if (progress > 100) {
				progress = 100;
			}

			double d = Double.valueOf(progress);
			d /= 100;
			d *= 255;

			// Same nw/ww split as the strips, for example 40 gives nw 102 and ww 153. Here the
			// snap points are 5 and 95, and the result is sent as a static colour, not through the
			// temperature mode switch.
			int nw = (int) d;
			int ww = 255 - nw;
			if (progress <= 5) {
				nw = 0;
				ww = 255;
			} else if (progress >= 95) {
				ww = 0;
				nw = 255;
			}

			mLight.setWw(ww);
			mLight.setNw(nw);
			// A CCT brightness of 0 is raised to 100 first, which sends that brightness through
			// the CCT listener.
			if (mLight.getProgressCCT() == 0)
				mCCTSeekBar.setProgress(100);

			setStaticColor();
		}
	};

	/**
	 * 调亮度条事件
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			ApplicationUtil.saveLight();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mLight != null) {
				// RGB lamps never get a brightness below 1%; the label shows the clamped value.
				if (LightEnum.RGB_Lamp.equals(mLight.getType())) {
					if (progress < 1) {
						progress = 1;
					}
				}
				mLight.setProgressRGB(progress);
			}
			mIvPicker.setVisibility(View.GONE);
			mIvPicker2.setVisibility(View.GONE);
			mTextView.setText(progress + "%");
			// Called even when mLight is null; setBrightness catches the exception that follows.
			setBrightness();
		}
	};

	private int dipToPx(int dip) {
		// Converts dp to pixels with the display density; 10 dp at density 3.0 gives 30 px.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, mContext.getResources().getDisplayMetrics());
	}
}
