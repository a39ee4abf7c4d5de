/*
 * Drives one dimmable light from a touch strip and sends its brightness out through the command
 * task. The light is looked up on the host activity from an enum name in the arguments, and its
 * controller is cached. Each touch moves a picker image and turns its left edge into a 1–100
 * percentage. setProgress stores that percentage on the light, scales it to 0–255 and sends it
 * only when it differs from the last value sent, with a Handler clearing that memory after 100 ms.
 * A translucent mask covers the controls whenever this light or the global power flag is off.
 */
package com.soldanix.relay.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class DimmerFragment extends BaseFragment{

    private static final String TAG = "DimmerFragment";
    private Light mLight;
    private SkyDanceController mController;
    private Bitmap mBitmap;
    private ImageView mImg;
    private ImageView mIvPicker;
    private TextView mTextView;
    private TitleView mTitleView;

    private View mTranslucentView;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = container.getContext();
        // The argument under Constant.actToFraKey must hold a LightEnum constant name; valueOf
        // throws if it is absent or unknown.
        mLight = ((HomeActivity) getActivity()).getLight(LightEnum.valueOf(getArguments().getString(Constant.actToFraKey)));
        if (mLight != null) {
            mController = mLight.getController();
        }
        // Inflating with a null parent drops the root's layout params, so MATCH_PARENT is applied
        // by hand on the next line.
        View view = inflater.inflate(R.layout.fragment_dimmer,null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);
        return view;
    }

    private void updateUI() {}

    @Override
    public void update() {
    }

    @Override
    public void updateOn() {
        setOn();
    }

    private void initView(View view) {
        mTranslucentView = view.findViewById(R.id.fragment_dimmer_translucent);

        mTitleView = (TitleView) view.findViewById(R.id.fragment_dimmer_titleview);
        if (mLight != null && mLight.getName() != null)
            mTitleView.setTitle(mLight.getName());
        mTitleView.setOnLeftImageClickListener(onLeftImageClickListener);
        mTitleView.setOnRightImageClickListener(onRightImageClickListener);

        mIvPicker = (ImageView) view.findViewById(R.id.fragment_dimmer_picker);
        mImg = (ImageView) view.findViewById(R.id.fragment_dimmer_img);
        mTextView = (TextView) view.findViewById(R.id.fragment_dimmer_text);
        mImg.setOnTouchListener(onTouchListener);
        // Requires the image's drawable to be a BitmapDrawable, or the cast throws.
        mBitmap = ((BitmapDrawable) mImg.getDrawable()).getBitmap();
        if (mLight != null) {
            // Restores the saved percentage, which also sends a brightness command when a
            // controller is present.
            setProgress(mLight.getProgress());
            setOn();
        }
    }

    private TitleView.OnRightImageClickListener onRightImageClickListener = new TitleView.OnRightImageClickListener() {

        @Override
        public void onRightImageClick(View view) {
            // Flips the model state first, so the switch command and setOn both see the new value.
            mLight.setOn(!mLight.isOn());
            CmdTask.getInstance().setSingleSwitchStatus(mLight.getController(),mLight.isOn());
            setOn();
        }
    };

    private TitleView.OnLeftImageClickListener onLeftImageClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View view) {
            // Only acts while the global power flag is on; otherwise the tap is ignored.
            if (ApplicationUtil.mIsOn)
                ((HomeActivity)mContext).updateTab();
        }
    };

    private void setOn() {
        if (mLight != null) {
            if (mLight.isOn()) {
                mTitleView.setRightBackGround(R.mipmap.power_button2t);
                mTranslucentView.setVisibility(View.GONE);
            }else {
                mTitleView.setRightBackGround(R.drawable.btn_power);
                mTranslucentView.setVisibility(View.VISIBLE);
                mIvPicker.setVisibility(View.GONE);
            }
        }
        // The global power flag overrides the per-light state: with it off, the mask shows even
        // for a lit light.
        if (!ApplicationUtil.mIsOn)
            mTranslucentView.setVisibility(View.VISIBLE);

    }

    /**
     * Last brightness byte sent; scaled values run from 2 to 255 and never equal 101, so the first
     * setProgress always sends.
     */
    int lastGray = 101;

    /**
     * Returning true consumes every event, which keeps MOVE and UP events coming to this listener
     * after DOWN.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (v.getId()) {
                case R.id.fragment_dimmer_img:
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            mIvPicker.setVisibility(View.VISIBLE);
                            int y0 = (int) event.getY();
                            int x0 = (int) event.getX();

                            // Clamps the touch point so the picker, pickerWH pixels square, stays
                            // wholly inside the image.
                            if (x0 < Constant.pickerWH / 2) {
                                x0 = Constant.pickerWH / 2;
                            } else if (x0 > mImg.getWidth() - Constant.pickerWH / 2) {
                                x0 = mImg.getWidth() - Constant.pickerWH / 2;
                            }
                            if (y0 < Constant.pickerWH / 2) {
                                y0 = Constant.pickerWH / 2;
                            } else if (y0 > mImg.getHeight() - Constant.pickerWH / 2) {
                                y0 = mImg.getHeight() - Constant.pickerWH / 2;
                            }
                            if (x0 < Constant.pickerWH / 2
                                    || y0 < Constant.pickerWH / 2
                                    || x0 > mImg.getWidth()-(Constant.pickerWH / 2)
                                    || y0 > mImg.getHeight()-(Constant.pickerWH / 2))
                                break;
                            int l = x0 - Constant.pickerWH / 2;
                            int t = y0 - Constant.pickerWH / 2;
                            int r = x0 + Constant.pickerWH / 2;
                            int b = y0 + Constant.pickerWH / 2;

                            mIvPicker.layout(l,t,r,b);

                            // Track length is screen width minus 20 dp of margin on each side
                            // minus the picker size. With a 1080 px screen, density 3 and pickerWH
                            // 100: 1080 - 120 - 100 = 860, so l = 430 gives progress 50.
                            int width = ScreenUtils.getScreenWidth(mContext) - dipToPx(20) * 2 - Constant.pickerWH;
                            int progress = l * 100 / width;

                            setProgress(progress);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Persisting only on release avoids a save for every MOVE event.
                            ApplicationUtil.saveLight();
                            break;
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Converts dp to pixels with the current display metrics, truncating toward zero.
     */
    private int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Runs on the looper of the thread that created the fragment. Setting 256, which no scaled
     * value can reach, makes the next setProgress send even an unchanged value.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lastGray = 256;
        }
    };

    private void setProgress(int progress) {
        // Clamps to 1..100, so a touch at the far left still gives 1% and a track longer than the
        // image cannot pass 100.
        if (progress < 1) {
            progress = 1;
        } else if (progress > 100) {
            progress = 100;
        }

        if (mTextView != null)
            mTextView.setText(progress + "%");
        if (mLight != null)
            mLight.setProgress(progress);
        // Maps percent to a byte with integer division: 1 → 2, 50 → 127, 100 → 255.
        int v = progress * 255 / 100;

        // The text and model are updated even when there is no controller; only the command is
        // skipped.
        if (mController == null) return;
        if (lastGray == v) {
            // A repeated value sends nothing but restarts a 100 ms timer. Removing the pending
            // message first keeps a single reset queued, so the reset fires only after 100 ms
            // without a new duplicate.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 100);
            return;
        }

        lastGray = v;
        Log.e(TAG, "gray:"+v);
        CmdTask.getInstance().setBrightness(mLight, v);
    }

    // y = a * x + b
    private int getV(int x,int b) {
        // Maps x in 0..100 linearly onto b..255, for example b = 55 and x = 50 give 200 * 50 / 100
        // + 55 = 155.
        return (255 - b) * x / 100 + b;
    }
}
