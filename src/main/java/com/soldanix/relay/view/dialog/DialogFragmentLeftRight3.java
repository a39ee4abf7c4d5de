/*
 * Shows a dialog with no title bar, holding one line of text and two buttons whose labels can be
 * changed, and passes each press to a listener the caller supplies. The caller's four-argument
 * show stores the listener and text first; the view is inflated later, and init copies the stored
 * text in. onResume sets the window size from the display each time the dialog comes to the front.
 * Setters for button visibility and text post messages to a Handler instead of changing the views
 * directly, so they can be called from other threads, and the change happens later.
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
import android.widget.TextView;

import com.soldanix.wifirelay.R;

public class DialogFragmentLeftRight3 extends DialogFragment{
    private final String TAG = "DialogFragmentLeftRight";
    private Button mBtnLeft;
    private Button mBtnRight;
    private TextView mTvTitle;
    private com.soldanix.relay.view.dialog.DialogFragmentLeftRight3.DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;
    private DialogFragment mThis;
    /**
     * Kept only for the caller; getPosition returns it, and nothing else in this class reads it.
     */
    private int mPosition;
    /**
     * Holds the text until init puts it into the view; it is applied only once, when the view is
     * built.
     */
    private String mStrTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_left_right3, container);
        // This reference is handed to both callbacks, so the listener can tell which dialog was
        // pressed and dismiss it.
        mThis = this;
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width;
        int height;
        // Swaps the display sides in landscape, so width is the shorter side and height the longer
        // one in both orientations.
        if (!isScreenChange()) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().heightPixels;
            height = getResources().getDisplayMetrics().widthPixels;
        }
        // Each size is divided before multiplying, which truncates. For example, a 1080x1920
        // screen gives 1080/10*8 = 864 by 1920/22*5 = 87*5 = 435 pixels, turned or not.
        getDialog().getWindow().setLayout(width / 10 * 8, height / 22 * 5);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void init(View view) {
        mBtnLeft = (Button) view.findViewById(R.id.dialog_left_right_left);
        mBtnLeft.setOnClickListener(onClickListener);
        mBtnRight = (Button) view.findViewById(R.id.dialog_left_right_right);
        mBtnRight.setOnClickListener(onClickListener);
        mTvTitle = (TextView) view.findViewById(R.id.dialog_left_right_title);
        setTitle(mStrTitle);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // With no listener set, the press does nothing; neither case dismisses the dialog,
                // so the listener has to do it.
                case R.id.dialog_left_right_left: {
                    if (mDialogFragmentLeftRightListener != null) {
                        mDialogFragmentLeftRightListener.onClickLeft(mThis);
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
     * The listener and text are stored before DialogFragment.show, because the view and init come
     * only after the fragment transaction runs.
     */
    public void show(final FragmentManager manager, final String tag, final com.soldanix.relay.view.dialog.DialogFragmentLeftRight3.DialogFragmentLeftRightListener l, String title) {
        mDialogFragmentLeftRightListener = l;
        mStrTitle = title;
        show(manager, tag);
    }

    public interface DialogFragmentLeftRightListener {
        void onClickRight(final DialogFragment dialogFragment);
        void onClickLeft(final DialogFragment dialogFragment);
    }

    /**
     * The change is posted rather than applied; the handler uses mBtnLeft, so the view must be
     * created before the message is handled.
     */
    public void setLeftVisibility(boolean isVisibility) {
        if (isVisibility) {
            handler.sendEmptyMessage(MSG_SHOW_BTN_LEFT);
        } else {
            handler.sendEmptyMessage(MSG_GONE_BTN_LEFT);
        }
    }

    /**
     * A null text is ignored; any other text travels in msg.obj to the handler, which sets it on
     * the right button.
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
     * Sends its own code so the handler changes the left button; null is ignored, and the view
     * must already exist when the message is handled.
     */
    public void setLeftText(final String text) {
        if (null != text) {
            Message msg = Message.obtain();
            msg.obj = text;
            msg.what = MSG_SET_BTN_LEFT;
            handler.sendMessage(msg);
        }
    }

    /**
     * Does nothing when the TextView is not yet inflated or the title is null, so the layout's own
     * text remains.
     */
    private void setTitle(final String title) {
        if (null != mTvTitle && null != title) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Codes the Handler switches on, one for each change; any other code is ignored.
     */
    private static final int MSG_GONE_BTN_LEFT = 0;
    private static final int MSG_SHOW_BTN_LEFT = 1;
    private static final int MSG_SET_BTN_RIGHT = 2;
    private static final int MSG_SET_BTN_LEFT = 3;
    /**
     * Built with no Looper argument, so it is tied to the thread that creates the fragment,
     * normally the main thread, where views may be changed.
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
                case MSG_SET_BTN_LEFT: {
                    mBtnLeft.setText(msg.obj.toString());
                } break;
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * True only in landscape; every other orientation makes onResume take the sides as reported.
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
     * Replaces the listener given to show; null makes both buttons do nothing.
     */
    public void setDialogFragmentLeftRightListener(com.soldanix.relay.view.dialog.DialogFragmentLeftRight3.DialogFragmentLeftRightListener l) {
        mDialogFragmentLeftRightListener = l;
    }
}
