/*
 * Lets the user set a light's red, green and blue channels with three seek bars, passing each
 * change straight to CmdTask. show(manager, tag, light) must supply the Light before the view is
 * created: onCreateView then sets the bars and labels from the light's current values, and init
 * wires the bar listeners only when a light is present. Each progress event converts the bar
 * position to 0-255, updates the label and the Light, and calls CmdTask.setStaticColor_1_5 with
 * the light's controller. On dismissal ApplicationUtil.saveLight runs before the base handling.
 */
package com.soldanix.relay.view.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.wifirelay.R;

public class DialogFragmentSetRGB extends DialogFragment {
    private final String TAG = "DialogFragmentSetRGB";
    private DialogFragment mThis;
    private MySeekBarView seekR, seekG, seekB;
    private TextView tvR, tvG, tvB;
    /**
     * The channel setters edit this object in place, so the caller's Light reference sees every
     * change.
     */
    private Light mLight;
    private DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;

    public interface DialogFragmentLeftRightListener {
        public void onClickLeft(DialogFragment dialog);

        public void onClickRight(DialogFragment dialog);
    }

    public DialogFragmentSetRGB() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_rgb, container);
        mThis = this;
        init(v);

        // Without a light the bars and labels keep the layout's values. Example: red 200 gives
        // progress 200*100/255 = 78 and the label 200.
        if (mLight != null) {
            seekR.setProgress(getP(mLight.getRed(), 0));
            seekG.setProgress(getP(mLight.getGreen(), 0));
            seekB.setProgress(getP(mLight.getBlue(), 0));
            tvR.setText("" + mLight.getRed());
            tvG.setText("" + mLight.getGreen());
            tvB.setText("" + mLight.getBlue());
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width, height;
        // Metrics are swapped in landscape; the width is 1080/10*8 = 864 on a 1080x1920 screen,
        // and the height follows the content.
        if (!isScreenChange()) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().heightPixels;
            height = getResources().getDisplayMetrics().widthPixels;
        }

        getDialog().getWindow().setLayout(width / 10 * 8, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void init(View v) {
        seekR = (MySeekBarView) v.findViewById(R.id.dialog_rgb_seek_r);
        seekG = (MySeekBarView) v.findViewById(R.id.dialog_rgb_seek_g);
        seekB = (MySeekBarView) v.findViewById(R.id.dialog_rgb_seek_b);
        tvR = (TextView) v.findViewById(R.id.dialog_rgb_text_r);
        tvG = (TextView) v.findViewById(R.id.dialog_rgb_text_g);
        tvB = (TextView) v.findViewById(R.id.dialog_rgb_text_b);

        // Without a light the bars are not wired, as the channel setters write to it.
        if (mLight != null) {
            seekR.setOnMySeekBarViewListener(rReekBarListener);
            seekG.setOnMySeekBarViewListener(gReekBarListener);
            seekB.setOnMySeekBarViewListener(bReekBarListener);
        }
    }

    /**
     * The boolean argument is ignored, so every progress event is converted and passed on.
     */
    private MySeekBarView.OnMySeekBarViewListener rReekBarListener = new MySeekBarView.OnMySeekBarViewListener() {

        @Override
        public void onProgress(int p, boolean b) {
            setR(p);
        }
    };
    private MySeekBarView.OnMySeekBarViewListener gReekBarListener = new MySeekBarView.OnMySeekBarViewListener() {

        @Override
        public void onProgress(int p, boolean b) {
            setG(p);
        }
    };
    private MySeekBarView.OnMySeekBarViewListener bReekBarListener = new MySeekBarView.OnMySeekBarViewListener() {

        @Override
        public void onProgress(int p, boolean b) {
            setB(p);
        }
    };


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs whether the dialog is dismissed or cancelled, before the base handling.
        ApplicationUtil.saveLight();
        super.onDismiss(dialog);
    }

    /**
     * Each progress event leads to one setStaticColor_1_5 call passing the whole Light, with the
     * other two channels as they stand; the label and the light take the converted value, not the
     * raw step.
     */
    private void setR(int step) {
        int r = getV(step, 0);
        tvR.setText("" + r);
        mLight.setRed(r);
        CmdTask.getInstance().setStaticColor_1_5(mLight.getController(), mLight);
    }

    /**
     * Follows the same path as setR for green; the light is updated before the label here, which
     * makes no difference to the result.
     */
    private void setG(int step) {
        int g = getV(step, 0);
        mLight.setGreen(g);
        tvG.setText("" + g);
        CmdTask.getInstance().setStaticColor_1_5(mLight.getController(), mLight);
    }

    private void setB(int step) {
        int b = getV(step, 0);
        mLight.setBlue(b);
        tvB.setText("" + b);
        CmdTask.getInstance().setStaticColor_1_5(mLight.getController(), mLight);
    }

    /**
     * Maps progress to a channel value between min and 255 with integer division; with min 0, p 50
     * gives 255*50/100 = 127 and p 100 gives 255.
     */
    private int getV(int p, int min) {
        return ((255 - min) * p) / 100 + min;
    }

    /**
     * Inverse of getV, used to place the bars, rounding down: v 127 gives 127*100/255 = 49, not
     * 50, so a value does not always return to the step it came from.
     */
    private int getP(int v, int min) {
        return (v - min) * 100 / (255 - min);
    }

    /**
     * The light must be set here, before the view is created, for the bars to be initialised and
     * wired.
     */
    public void show(FragmentManager manager, String tag, Light light) {
        this.mLight = light;
        show(manager, tag);
    }

    /**
     * Sets only the listener before showing; with no light, init leaves the bars unwired.
     */
    public void show(FragmentManager manager, String tag,
            DialogFragmentLeftRightListener listener, String ssid) {
        mDialogFragmentLeftRightListener = listener;

        show(manager, tag);
    }

    /**
     * True only in landscape, which makes onResume swap the width and height.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setDialogFragmentLeftRightListener(DialogFragmentLeftRightListener listener) {
        this.mDialogFragmentLeftRightListener = listener;
    }
}
