/*
 * Shows a dialog with no title bar where the user edits a Wi-Fi SSID and password, and passes the
 * button presses to a listener the caller supplies. The caller usually calls the four-argument
 * show. It stores the listener and the starting SSID before the view exists; onCreateView then
 * inflates the layout, and init copies that SSID into its field. onResume sets the window size
 * each time the dialog comes to the front. Button text and left-button visibility change through a
 * Handler, so those setters can be called from any thread, but the change happens later on the
 * Handler's thread.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

public class DialogFragmentEditWiFi extends DialogFragment{
    private final String TAG = "DialogFragmentLeftRight";
    private Button mBtnLeft;
    private Button mBtnRight;
    private TextView mTvTitle;
    private DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;
    private DialogFragment mThis;
    /**
     * Kept only for the caller and returned by getPosition; nothing else in this class reads it.
     */
    private int mPosition;
    private View mSSIDLL;
    private EditText mSSID;
    private EditText mPassword;
    /**
     * Holds the starting SSID from show until init runs. Changing it after the view is built has
     * no effect, because setSSID is called only from init.
     */
    private String mStrSSID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_edit_wifi, container);
        // Kept so the click listener can pass this fragment to the callbacks, which lets the
        // listener dismiss it.
        mThis = this;
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width;
        int height;
        // Chooses the shorter screen side in either orientation, because in landscape the height
        // is the portrait width. For example, a 1080x1920 screen gives a width of 1080 whether it
        // is upright or turned.
        if (!isScreenChange()) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().heightPixels;
            height = getResources().getDisplayMetrics().widthPixels;
        }
        // The division runs before the multiplication, so the remainder is dropped: 1080/10*8 =
        // 864, and 1085 also gives 864. The height wraps the content, so both fields and the
        // buttons fit.
        getDialog().getWindow().setLayout(width / 10 * 8, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void init(View view) {
        mBtnLeft = (Button) view.findViewById(R.id.dialog_left_right_left);
        mBtnLeft.setOnClickListener(onClickListener);
        mBtnRight = (Button) view.findViewById(R.id.dialog_left_right_right);
        mBtnRight.setOnClickListener(onClickListener);
        mSSIDLL = view.findViewById(R.id.dialog_edit_wifi_ssid_ll);
        mSSID = (EditText) view.findViewById(R.id.dialog_edit_wifi_ssid);
        mPassword = (EditText) view.findViewById(R.id.dialog_edit_wifi_password);
        setSSID(mStrSSID);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_left_right_left: {
                    if (mDialogFragmentLeftRightListener != null) {
                        // The fields are read when the button is pressed, so the listener gets
                        // what is typed at that moment; an empty field gives an empty string.
                        // Neither button dismisses the dialog itself, and with no listener set a
                        // press does nothing.
                        String ssid = mSSID.getText().toString();
                        String pwd = mPassword.getText().toString();
                        mDialogFragmentLeftRightListener.onClickLeft(mThis, ssid, pwd);
                    }
                } break;
                case R.id.dialog_left_right_right: {
                    if (mDialogFragmentLeftRightListener != null) {
                        mDialogFragmentLeftRightListener.onClickRight(mThis);
                    }
                } break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the listener and SSID before DialogFragment.show, because the view, and with it init,
     * is built only later, when the fragment transaction runs.
     */
    public void show(final FragmentManager manager, final String tag, final DialogFragmentLeftRightListener l, String ssid) {
        mDialogFragmentLeftRightListener = l;
        mStrSSID = ssid;
        show(manager, tag);
    }

    public interface DialogFragmentLeftRightListener {
        void onClickRight(final DialogFragment dialogFragment);
        void onClickLeft(final DialogFragment dialogFragment, String ssid, String pwd);
    }

    /**
     * Skips the update when the field is not yet inflated or ssid is null; otherwise it puts the
     * cursor after the last character so typing adds to the end.
     */
    private void setSSID(final String ssid) {
        if (null != mSSID && null != ssid) {
            mSSID.setText(ssid);
            mSSID.setSelection(ssid.length());
        }
    }

    /**
     * Posts a message instead of touching the button directly. The view must exist by the time the
     * message is handled, because the handler uses mBtnLeft.
     */
    public void setLeftVisibility(boolean isVisibility) {
        if (isVisibility) {
            handler.sendEmptyMessage(MSG_SHOW_BTN_LEFT);
        } else {
            handler.sendEmptyMessage(MSG_GONE_BTN_LEFT);
        }
    }

    /**
     * A null text is ignored and no message is sent; any other text is carried in msg.obj.
     */
    public void setRightText(final String text) {
        if (null != text) {
            Message msg = Message.obtain();
            msg.obj = text;
            msg.what = MSG_SET_BTN_RIGHT;
            handler.sendMessage(msg);
        }
    }

    /**
     * Codes for the Handler's switch; any other code is ignored there.
     */
    private static final int MSG_GONE_BTN_LEFT = 0;
    private static final int MSG_SHOW_BTN_LEFT = 1;
    private static final int MSG_SET_BTN_RIGHT = 2;
    /**
     * Built with no Looper argument, so it is tied to the Looper of the thread that creates the
     * fragment, normally the main thread, where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GONE_BTN_LEFT: {
                    mBtnLeft.setVisibility(View.GONE);
                } break;
                case MSG_SHOW_BTN_LEFT: {
                    mBtnLeft.setVisibility(View.VISIBLE);
                } break;
                case MSG_SET_BTN_RIGHT: {
                    mBtnRight.setText(msg.obj.toString());
                } break;
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only landscape counts; portrait and undefined orientations return false, so onResume uses
     * widthPixels unchanged.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setPosition(int pos) {
        mPosition = pos;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Replaces any listener set by show; passing null makes both buttons do nothing.
     */
    public void setDialogFragmentLeftRightListener(DialogFragmentLeftRightListener l) {
        mDialogFragmentLeftRightListener = l;
    }
}
