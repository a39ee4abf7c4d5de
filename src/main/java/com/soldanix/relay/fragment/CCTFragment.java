/*
 * Drives a color-temperature light screen. Touches on the first image set the warm-to-neutral mix,
 * while touches on the second image and the seek bar set brightness, and the title bar's right
 * button toggles power. The Light is looked up from the hosting HomeActivity by the enum name in
 * the arguments. Each control writes into that shared object before a CmdTask call sends it, and
 * ApplicationUtil.saveLight persists the state when a drag or seek ends. Color temperature sends
 * pass through a small state machine in mIsNw: a successful first send schedules a check 500 ms
 * later, which decides how later moves are sent.
 */
package com.soldanix.relay.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldanix.photolibrary.utils.ScreenUtils;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

/*
    色温界面
 */
public class CCTFragment extends BaseFragment {
    private static final String TAG = "CCTFragment";
    private ImageView mImg, mImg2;
    private ImageView mIvPicker, mIvPicker2;
    private View mTranslucentView;//半透明层
    private int mProgress = 50;
    private SeekBar mSeekBar;
    private TextView mTextView;
    private TitleView mTitleView;
    private Light mLight;
    private Bitmap color_plate_bitmap;//色盘
    private Context mContext;
    private SkyDanceController mController;

    /**
     * Warm and neutral channel levels from 0 to 255. The touch handler keeps ww plus nw equal to
     * 255.
     */
    private int ww = 0;
    private int nw = 255;
    private int cw = 0;

    /*
    titleVIew 回调
     */
    private TitleView.OnLeftImageClickListener onLeftImageClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View view) {
            // Returns to the tabs only while the global power flag is on; otherwise the tap does
            // nothing.
            if (ApplicationUtil.mIsOn) {
                ((HomeActivity) mContext).updateTab();
            }
        }
    };
    TitleView.OnRightImageClickListener onClickPowerListener = new TitleView.OnRightImageClickListener() {
        @Override
        public void onRightImageClick(View view) {
            // The stored state is flipped first, so the switch command and the UI refresh both see
            // the new value.
            mLight.setOn(!mLight.isOn());
            CmdTask.getInstance().setSingleSwitchStatus(mLight.getController(), mLight.isOn());
            setOn();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This context is later cast to HomeActivity, so the fragment must be hosted there.
        mContext = container.getContext();
        // The argument must name a LightEnum constant, because valueOf throws
        // IllegalArgumentException for any other string. A null Light leaves the defaults of ww 0,
        // nw 255 and progress 50.
        mLight = ((HomeActivity) getActivity()).getLight(LightEnum.valueOf(getArguments().getString(Constant.actToFraKey)));
        if (mLight != null) {
            ww = mLight.getWw();
            nw = mLight.getNw();
            cw = mLight.getCw();
            mProgress = mLight.getProgress();
            mController = mLight.getController();
        }
        View view = inflater.inflate(R.layout.fragment_cct_lamp, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);
        // Pushes the loaded ww and nw to the controller once the views exist; setProgress can fire
        // the bar listener, which sends the brightness. With no light the progress stays 0 and
        // nothing is sent.
        if (mLight != null) {
            setStaticColor_1_5();
        }
        mSeekBar.setProgress(mProgress);
        return view;
    }


    @Override
    public void update() {
    }

    @Override
    public void updateOn() {
        setOn();
    }


    /*
    控件初始化
    */
    private void initView(View view) {
        mTranslucentView = view.findViewById(R.id.fragment_cct_translucent);
        mTitleView = (TitleView) view.findViewById(R.id.fragment_cct_lamp_titleview);
        mTitleView.setOnLeftImageClickListener(onLeftImageClickListener);
        mTitleView.setOnRightImageClickListener(onClickPowerListener);
        if (mLight != null && mLight.getName() != null) {
            mTitleView.setTitle(mLight.getName());
        }
        mIvPicker = (ImageView) view.findViewById(R.id.fragment_cct_lamp_picker);
        mIvPicker2 = (ImageView) view.findViewById(R.id.fragment_cct_lamp_picker2);
        mImg = (ImageView) view.findViewById(R.id.fragment_cct_lamp_img);
        mImg.setOnTouchListener(onTouchListener);
        mImg2 = (ImageView) view.findViewById(R.id.fragment_cct_lamp_img2);
        mImg2.setOnTouchListener(onTouchListener);
        // The first image's drawable must be a BitmapDrawable, because the touch handler divides
        // by this bitmap's width.
        color_plate_bitmap = ((BitmapDrawable) mImg.getDrawable()).getBitmap();
        mSeekBar = (SeekBar) view.findViewById(R.id.fragment_cct_lamp_seek);
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mTextView = (TextView) view.findViewById(R.id.fragment_cct_lamp_text);
        // Runs once the views exist, since setOn touches the title, the overlay and the picker.
        setOn();
    }

    /*
    开关状态 UI更新
     */
    private void setOn() {
        if (mLight != null) {
            if (mLight.isOn()) {
                mTitleView.setRightBackGround(R.mipmap.power_button2t);
                mTranslucentView.setVisibility(View.GONE);
            } else {
                mTitleView.setRightBackGround(R.drawable.btn_power);
                mTranslucentView.setVisibility(View.VISIBLE);
                mIvPicker.setVisibility(View.GONE);
            }
        }
        // This check runs last, so a globally switched-off system shows the overlay even when this
        // light is on.
        if (!ApplicationUtil.mIsOn) {
            mTranslucentView.setVisibility(View.VISIBLE);
        }
    }

    /*
    ui更新
     */
    private void updateUI() {
    }

    /*
    亮度回调
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every change hides the first picker and sends a brightness command immediately. This
            // includes programmatic changes such as setProgress in onCreateView.
            mIvPicker.setVisibility(View.GONE);
            mProgress = progress;
            setBrightness();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Storage is written once per drag, when the thumb is released.
            ApplicationUtil.saveLight();
        }
    };
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            // Each image has its own case: the first sets the warm/neutral mix and the second sets
            // brightness.
            switch (v.getId()) {
                case R.id.fragment_cct_lamp_img:
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {

                        mIvPicker2.setVisibility(View.GONE);
                        mIvPicker.setVisibility(View.VISIBLE);
                        int y = (int) motionEvent.getY();
                        int x = (int) motionEvent.getX();

                        // Clamps the point to half a picker from each edge so the picker stays
                        // inside the image. After clamping, the bounds check below holds whenever
                        // the image is at least one picker wide.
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

                        //刷新水滴布局
                        if (x >= Constant.pickerWH / 2 && y >= Constant.pickerWH / 2 && x <= mImg.getWidth() - Constant.pickerWH / 2 && y <= mImg.getHeight() - Constant.pickerWH / 2) {
                            int left = x - Constant.pickerWH / 2;
                            int top = y - Constant.pickerWH / 2;
                            int right = x + Constant.pickerWH / 2;
                            int bottom = y + Constant.pickerWH / 2;
                            // Places the picker centered on the clamped point.
                            mIvPicker.layout(left, top, right, bottom);
                            // 手指每次的位置与色盘宽度的比例
                            int percent = (int) ((Double.valueOf(Math.max(left - Constant.pickerWH / 2, 0)) / (color_plate_bitmap.getWidth() - Constant.pickerWH)) * 100);
                            if (percent < 0) {
                                percent = 0;
                            } else if (percent > 100) {
                                percent = 100;
                            }

                            // Continuing the example, nw = 50/100*255 = 127 after truncation and
                            // ww = 128.
                            nw = (int) (Double.valueOf(percent) / 100 * 255);
                            ww = 255 - nw;
                            //0~3 为纯ww，97~100 为纯nw，其余混合
                            if (percent <= 3) {
                                // For instance, percent 2 would give nw 5 by the formula, but is
                                // forced to ww 255 and nw 0.
                                ww = 255;
                                nw = 0;
                            } else if (percent >= 97) {
                                ww = 0;
                                nw = 255;
                            }
                            mLight.setNw(nw);
                            mLight.setWw(ww);
                            setColorTemperature();
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        // Saves once on lift rather than on each move.
                        ApplicationUtil.saveLight();
                    }
                    break;
                case R.id.fragment_cct_lamp_img2:
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                        mIvPicker.setVisibility(View.GONE);
                        mIvPicker2.setVisibility(View.VISIBLE);
                        int y = (int) motionEvent.getY();
                        int x = (int) motionEvent.getX();

                        if (x < Constant.pickerWH / 2) {
                            x = Constant.pickerWH / 2;
                        } else if (x > mImg2.getWidth() - Constant.pickerWH / 2) {
                            x = mImg2.getWidth() - Constant.pickerWH / 2;
                        }
                        if (y < Constant.pickerWH / 2) {
                            y = Constant.pickerWH / 2;
                        } else if (y > mImg2.getHeight() - Constant.pickerWH / 2) {
                            y = mImg2.getHeight() - Constant.pickerWH / 2;
                        }

                        //刷新水滴布局
                        if (x >= Constant.pickerWH / 2 && y >= Constant.pickerWH / 2 && x <= mImg2.getWidth() - Constant.pickerWH / 2 && y <= mImg2.getHeight() - Constant.pickerWH / 2) {
                            int left = x - Constant.pickerWH / 2;
                            int top = y - Constant.pickerWH / 2;
                            int right = x + Constant.pickerWH / 2;
                            int bottom = y + Constant.pickerWH / 2;
                            mIvPicker2.layout(left, top, right, bottom);
                            // 手指每次的位置与屏幕可用宽度的比例
                            int percent = (int) ((Double.valueOf(Math.max(motionEvent.getX() - dipToPx(20), 0.0F)) / (ScreenUtils.getScreenWidth(mContext) - dipToPx(40) - Constant.pickerWH)) * 100);
                            if (percent < 0) {
                                percent = 0;
                            } else if (percent > 100) {
                                percent = 100;
                            }
                            // The seek bar is not moved here, so its thumb can differ from the
                            // brightness just sent.
                            mProgress = percent;
                            setBrightness();
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        ApplicationUtil.saveLight();
                    }
                    break;
            }
            // Consuming every event, including ACTION_DOWN, is what keeps MOVE and UP events
            // coming to this listener.
            return true;
        }
    };

    /*
    亮度设置
     */
    private void setBrightness() {
        int brightness = mProgress;
        // A 0 from the bar or a touch becomes 1, and that value is stored, shown and sent.
        if (brightness < 1) {
            brightness = 1;
        }
        mLight.setProgress(brightness);
        mTextView.setText(brightness + "%");
        // With base 0, getV maps the percent onto 0..255 using integer division. For example, 50
        // gives 12750/100 = 127.
        CmdTask.getInstance().setBrightness(mLight, getV(mLight.getProgress(), 0));
    }


    /*
    色温设置
     */
    void setStaticColor_1_5() {
        // Applies the same clamp to at least 1 as setBrightness. The Light is updated either way,
        // but the combined command is sent only when a controller is present.
        int progress = mProgress;
        if (progress < 1) {
            progress = 1;
        }
        mLight.setProgress(progress);
        mTextView.setText(progress + "%");

        mLight.setWw(ww);
        mLight.setNw(nw);
        mLight.setProgressRGB(progress);
        if (mController != null)
            CmdTask.getInstance().setStaticColor_1_5(mController, mLight);
    }

    //nw发送状态：0 查询发送，1 正常发送，2 补发
    int mIsNw = 0;


    /**
     * Created with the fragment, so the delayed check runs on the looper of the thread that built
     * it.
     */
    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reads the global flag 500 ms after a successful first send. If it is set, the color
            // is sent again with the full command and later moves use that path; otherwise later
            // moves send the plain command.
            if (ApplicationUtil.mIsSendingNw) {
                Log.e(TAG, "色温k:已补发:");
                //gatway查询指令状态后补发色温
                CmdTask.getInstance().setStaticColor_1_5_nw(mController, mLight);
                mIsNw = 2; //补发指令已设置
            } else {
                mIsNw = 1;
                Log.e(TAG, "色温k:不需要补发:");
            }
        }
    };

    /*
    色温
     */
    private void setColorTemperature() {
        Log.e(TAG, "ColorTemperature:nw:" + mLight.getNw());
        // mIsNw leaves 0 only through the delayed check, which is posted only when the send
        // returns true. Each successful send while still in state 0 posts another check.
        switch (mIsNw) {

            //判断指令状态查询
            case 0:
                Log.e(TAG, "色温k:查询发送:");
                //如果发送成功，延时获取指令状态，即后续是否需要补发
                if (CmdTask.getInstance().setColorTemperature(mLight, mLight.getNw())) {
                    handler.postDelayed(runnable, 500);
                }
                break;
            //正常发送
            case 1:
                Log.e(TAG, "色温k:正常发送:");
                CmdTask.getInstance().setColorTemperature(mLight, mLight.getNw());
                break;
            //补发指令
            case 2:
                Log.e(TAG, "色温k:正常补发:");
                //gatway查询指令状态后补发色温
                CmdTask.getInstance().setStaticColor_1_5_nw(mController, mLight);
                break;
            default:

                break;
        }
    }

    /**
     * Scales a progress of 0..100 linearly between baseV and 255, so 100 gives 255 and 0 gives
     * baseV.
     */
    private int getV(int progress, int baseV) {
        return (255 - baseV) * progress / 100 + baseV;
    }

    /**
     * Depends on mContext, which is set only in onCreateView. The density-scaled value is
     * truncated to int.
     */
    private int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mContext.getResources().getDisplayMetrics());
    }
}
