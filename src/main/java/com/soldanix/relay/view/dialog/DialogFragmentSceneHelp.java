/*
 * Shows the scene help layout in a title-less dialog with no callbacks; onResume makes it 90% of
 * the portrait width, for example 1080/10*9 = 972 px on a 1080x1920 screen, with the height
 * following the content.
 */
package com.soldanix.relay.view.dialog;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

public class DialogFragmentSceneHelp extends DialogFragment {
    private final String TAG = "DialogFragmentLeftRight";
    /**
     * An int the caller sets and reads back unchanged through setPosition and getPosition.
     */
    private int mPosition;

    public DialogFragmentSceneHelp() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Called before the content is attached, as window features require, so the dialog has no
        // platform title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_scene_help, container);
        TextView tvHelp = (TextView) v.findViewById(R.id.dialog_help_text);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width, height;
        // Swapping in landscape keeps the width based on the portrait width.
        if (!isScreenChange()) {
            width = getResources().getDisplayMetrics().widthPixels;
            height = getResources().getDisplayMetrics().heightPixels;
        } else {
            width = getResources().getDisplayMetrics().heightPixels;
            height = getResources().getDisplayMetrics().widthPixels;
        }

        getDialog().getWindow().setLayout(width / 10 * 9, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setPosition(int pos) {
        mPosition = pos;
    }

    public int getPosition() {
        return mPosition;
    }
}
