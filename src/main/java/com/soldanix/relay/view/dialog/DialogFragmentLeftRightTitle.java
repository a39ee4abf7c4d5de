/*
 * Shows a two-button dialog with a title and a scrollable body, and reports which button was
 * pressed to a caller-supplied listener. Callers give the listener, title and body to the
 * five-argument show, or set texts and the listener through the setters. Values set before the
 * view exists are kept in fields and applied by init when onCreateView runs; later calls update
 * the text views directly. onResume then sizes the window from portrait dimensions, and each
 * callback receives the fragment so the listener can dismiss it or read its position.
 */
package com.soldanix.relay.view.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

public class DialogFragmentLeftRightTitle extends DialogFragment {
    private final String TAG = "DialogFragmentLeftRight";
    /**
     * Set in onCreateView so the anonymous click listener, where this means the listener, can hand
     * the fragment to the callbacks.
     */
    private DialogFragment mThis;
    private TextView mTvLeft, mTvRight, mTvTitle, mTvContent;
    private String mStrTitle, mStrContent;
    private String mStrLeft, mStrRight;
    private DialogFragmentLeftRightTitleListener mDialogFragmentLeftRightTitleListener;

    /**
     * Callbacks for the two buttons, each given this fragment; while no listener is set, clicks do
     * nothing.
     */
    public interface DialogFragmentLeftRightTitleListener {
        public void onClickRight(DialogFragment dialog);

        public void onClickLeft(DialogFragment dialog);
    }

    public DialogFragmentLeftRightTitle() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requested before the layout is attached, because window features must be requested
        // before a dialog's content is set; it removes the platform title bar so only the layout's
        // own title shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_left_right_title, container);
        mThis = this;
        init(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width, height;
        // In landscape the metrics are swapped, so the size is computed from the portrait
        // dimensions. Example on a 1080x1920 screen: 1080/10*7 = 756 wide and 1920/22*10 = 87*10 =
        // 870 high in either orientation, with the integer division done before the
        // multiplication.
        if (!isScreenChange()) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().heightPixels;
            height = getResources().getDisplayMetrics().widthPixels;
        }

        getDialog().getWindow().setLayout(width / 10 * 7, height / 22 * 10);
        // A transparent window background leaves only the layout's own drawing visible inside the
        // sized window.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_left_right_left:
                    if (mDialogFragmentLeftRightTitleListener != null) {
                        mDialogFragmentLeftRightTitleListener.onClickLeft(mThis);
                    }
                    break;
                case R.id.dialog_left_right_right:
                    if (mDialogFragmentLeftRightTitleListener != null) {
                        mDialogFragmentLeftRightTitleListener.onClickRight(mThis);
                    }
                    break;
            }
        }
    };

    private void init(View v) {
        mTvLeft = (TextView) v.findViewById(R.id.dialog_left_right_left);
        mTvLeft.setOnClickListener(onClickListener);
        mTvRight = (TextView) v.findViewById(R.id.dialog_left_right_right);
        mTvRight.setOnClickListener(onClickListener);
        mTvTitle = (TextView) v.findViewById(R.id.dialog_left_right_title);
        mTvContent = (TextView) v.findViewById(R.id.dialog_left_right_content);
        // Scrolling movement lets long body text scroll inside the fixed-height window instead of
        // being cut off.
        mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Applies texts given before the view existed; a null value leaves the text defined in the
        // layout.
        setTitle(mStrTitle);
        setContent(mStrContent);
        setLeftText(mStrLeft);
        setRightText(mStrRight);
    }

    /**
     * Listener, title and body are stored before show so init finds them when the view is created;
     * button texts come only from setLeftText, setRightText or the layout.
     */
    public void show(FragmentManager manager, String tag, DialogFragmentLeftRightTitleListener listener, String title, String content) {
        mDialogFragmentLeftRightTitleListener = listener;
        mStrTitle = title;
        mStrContent = content;
        show(manager, tag);
    }

    /**
     * Each setter records the value even when the view is absent, so it survives until init; a
     * null only clears the stored value and never the displayed text.
     */
    public void setTitle(String title) {
        mStrTitle = title;

        if (mTvTitle != null && title != null) {
            mTvTitle.setText(title);
        }
    }

    public void setContent(String text) {
        mStrContent = text;

        if (mTvContent != null && text != null) {
            mTvContent.setText(text);
        }
    }

    public void setLeftText(String text) {
        mStrLeft = text;

        if (mTvLeft != null && text != null) {
            mTvLeft.setText(text);
        }
    }

    public void setRightText(String text) {
        mStrRight = text;

        if (mTvRight != null && text != null) {
            mTvRight.setText(text);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * An int the caller attaches with setPosition and reads back with getPosition, for example
     * from a callback that receives the fragment.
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

    public void setDialogFragmentLeftRightTitleListener(DialogFragmentLeftRightTitleListener listener) {
        this.mDialogFragmentLeftRightTitleListener = listener;
    }
}
