/*
 * Asks for an SSID and a password and hands both to a listener when the left button is pressed;
 * the right button reports with no input. show stores the listener and an initial SSID, which init
 * writes into the SSID field once onCreateView has inflated the layout. The left button's
 * visibility and the right button's text change through a Handler, so setLeftVisibility and
 * setRightText queue messages that are applied later. onResume fixes the width from portrait
 * dimensions and lets the height follow the content.
 */
package com.soldanix.relay.view.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

public class DialogFragmentPassword extends DialogFragment {
    private final String TAG = "DialogFragmentLeftRight";
    private DialogFragment mThis;
    private Button mBtnLeft, mBtnRight;
    private TextView mTvTitle;
    private EditText mSSID, mPassword;
    private String mStrSSID;
    /**
     * While null, clicks on either button are ignored.
     */
    private DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;

    /**
     * onClickLeft receives the field contents as typed, which may be empty strings; onClickRight
     * receives only the fragment.
     */
    public interface DialogFragmentLeftRightListener {
        public void onClickLeft(DialogFragment dialog, String ssid, String password);

        public void onClickRight(DialogFragment dialog);
    }

    public DialogFragmentPassword() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Requested before the content is attached, as window features require; removes the
        // platform title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_password, container);
        mThis = this;
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width, height;
        // Metrics are swapped in landscape. On 1080x1920 the width is 1080/10*8 = 864 in either
        // orientation, and WRAP_CONTENT lets the height grow with the fields and buttons instead
        // of taking a screen fraction.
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

    private OnClickListener onClickListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_left_right_left:
                    if (mDialogFragmentLeftRightListener != null) {
                        // The SSID and the password are read from the fields at click time.
                        String pwd = mPassword.getText().toString();
                        mDialogFragmentLeftRightListener.onClickLeft(mThis, mSSID.getText().toString(), pwd);
                    }
                    break;
                case R.id.dialog_left_right_right:
                    if (mDialogFragmentLeftRightListener != null) {
                        mDialogFragmentLeftRightListener.onClickRight(mThis);
                    }
                    break;
            }
        }
    };

    private void init(View v) {
        mBtnLeft = (Button) v.findViewById(R.id.dialog_left_right_left);
        mBtnLeft.setOnClickListener(onClickListener);
        mBtnRight = (Button) v.findViewById(R.id.dialog_left_right_right);
        mBtnRight.setOnClickListener(onClickListener);
        mSSID = (EditText) v.findViewById(R.id.dialog_edit_wifi_ssid);
        mPassword = (EditText) v.findViewById(R.id.dialog_edit_wifi_password);

        // Prefills the SSID given to show; a null leaves the field as the layout defines it. The
        // password field is never prefilled.
        setSSID(mStrSSID);
    }

    /**
     * Listener and SSID must be stored before show, because init reads mStrSSID when the view is
     * created.
     */
    public void show(FragmentManager manager, String tag, DialogFragmentLeftRightListener listener,
                     String ssid) {
        mDialogFragmentLeftRightListener = listener;
        mStrSSID = ssid;

        show(manager, tag);
    }

    /**
     * Code 1 shows the left button and 0 hides it with GONE; the change is applied when the
     * handler runs, which needs mBtnLeft to exist by then.
     */
    public void setLeftVisibility(boolean b) {
        if (b) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Null is ignored; otherwise the text travels in msg.obj under code 2.
     */
    public void setRightText(String text) {
        if (text != null) {
            Message msg = Message.obtain();
            msg.obj = text;
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * Private and storing nothing, so it has an effect only once mSSID exists.
     */
    private void setSSID(String ssid) {
        if (mSSID != null && ssid != null) {
            mSSID.setText(ssid);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Codes 0 and 1 act on mBtnLeft and code 2 on mBtnRight; other codes do nothing. A Handler
     * built with no arguments uses the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mBtnLeft.setVisibility(View.GONE);
                    break;
                case 1:
                    mBtnLeft.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mBtnRight.setText(msg.obj.toString());
                    break;
            }
        }

        ;
    };
    /**
     * An int the caller sets and reads back through setPosition and getPosition.
     */
    private int mPosition;

    /**
     * True only in landscape, which makes onResume swap the width and height.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setPosition(int pos) {
        mPosition = pos;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setDialogFragmentLeftRightListener(DialogFragmentLeftRightListener listener) {
        this.mDialogFragmentLeftRightListener = listener;
    }
}
