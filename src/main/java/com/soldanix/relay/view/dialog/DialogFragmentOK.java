/*
 * Shows a title with a single button and tells a caller-supplied listener when that button is
 * pressed. show stores the listener and title, and init writes the title into the view when
 * onCreateView runs. The button's visibility and text change through a Handler, so
 * setLeftVisibility and setRightText only queue a message and the change happens when the handler
 * runs. onResume sizes the window from portrait dimensions, with extra height for Portuguese.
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
import android.widget.Button;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

import java.util.Locale;

public class DialogFragmentOK extends DialogFragment {
    private final String TAG = "DialogFragmentOK";
    private DialogFragment mThis;
    private Button mBtnLeft;
    private TextView mTvTitle;
    private String mStrTitle;
    /**
     * While null, button presses are ignored.
     */
    private DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;

    /**
     * Single callback, fired by the view with id dialog_left_right_left and given this fragment.
     */
    public interface DialogFragmentLeftRightListener {
        public void onClickLeft(DialogFragment dialog);
    }

    public DialogFragmentOK() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Must come before the content is attached; removes the platform title bar so only the
        // layout's title shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_ok, container);
        mThis = this;
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width, height;
        // Landscape swaps the metrics so the size is computed from portrait dimensions.
        if (!isScreenChange()) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().heightPixels;
            height = getResources().getDisplayMetrics().widthPixels;
        }
        // Adds 100 px of height when the default locale's language is pt. Example on 1080x1920:
        // width 1080/10*8 = 864, height 1920/22*5 = 87*5 = 435, or 535 for pt.
        int h = 0;
        if ("pt".equals(Locale.getDefault().getLanguage())) {
            h = 100;
        }
        getDialog().getWindow().setLayout(width / 10 * 8, height / 22 * 5 + h);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_left_right_left:
                    if (mDialogFragmentLeftRightListener != null) {
                        mDialogFragmentLeftRightListener.onClickLeft(mThis);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void init(View v) {
        mBtnLeft = (Button) v.findViewById(R.id.dialog_left_right_left);
        mBtnLeft.setOnClickListener(onClickListener);
        mTvTitle = (TextView) v.findViewById(R.id.dialog_left_right_title);

        // Applies a title given before the view existed; a null keeps the layout's text.
        setTitle(mStrTitle);
    }

    public void show(FragmentManager manager, String tag, DialogFragmentLeftRightListener listener,
                     String title) {
        mDialogFragmentLeftRightListener = listener;
        mStrTitle = title;
        show(manager, tag);
    }

    /**
     * Wraps setCancelable; with false, back presses and outside taps do not dismiss the dialog.
     */
    public void setCancelableEnable(boolean b) {
        setCancelable(b);
    }

    /**
     * Queues code 1 to show or 0 to hide with GONE, which takes the button out of the layout; the
     * handler dereferences mBtnLeft, so the view must exist by the time the message is handled.
     */
    public void setLeftVisibility(boolean b) {
        if (b) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Null is ignored; otherwise the text travels in msg.obj under code 2 and is applied to
     * mBtnLeft when handled.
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
     * Private and storing nothing, so after creation the title comes only through show and init.
     */
    private void setTitle(String title) {
        if (mTvTitle != null && title != null) {
            mTvTitle.setText(title);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Message codes: 0 hides the left button, 1 shows it, and 2 sets its text (the dialog's only
     * button) from msg.obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // super.handleMessage does nothing for a plain Handler; codes other than 0, 1 and 2
            // fall through with no effect.
            switch (msg.what) {
                case 0:
                    mBtnLeft.setVisibility(View.GONE);
                    break;
                case 1:
                    mBtnLeft.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mBtnLeft.setText(msg.obj.toString());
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
