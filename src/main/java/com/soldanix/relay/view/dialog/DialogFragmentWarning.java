/*
 * Shows a message with left and right buttons in the dialog_left_right layout. show() stores the
 * listener and the title, then shows the fragment. onCreateView wires both buttons to one click
 * listener and puts the title in place, and onResume sizes the window. A click only reports which
 * side was pressed, together with this fragment.
 */
package com.soldanix.relay.view.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

/**
 * Warning with a message and two buttons, laid out as DialogFragmentLeftRight. Clicks only notify
 * the listener, which dismisses the dialog itself.
 */
public class DialogFragmentWarning extends DialogFragment {
    private DialogFragmentLeftRightListener mDialogFragmentLeftRightListener;
    private String mStrTitle;

    public interface DialogFragmentLeftRightListener {
        void onClickRight(final DialogFragment dialogFragment);
        void onClickLeft(final DialogFragment dialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No title bar, so the layout fills the whole dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_left_right, container);
        view.findViewById(R.id.dialog_left_right_left).setOnClickListener(onClickListener);
        view.findViewById(R.id.dialog_left_right_right).setOnClickListener(onClickListener);
        // With no title given, the layout's own text stays.
        if (mStrTitle != null) {
            ((TextView) view.findViewById(R.id.dialog_left_right_title)).setText(mStrTitle);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sized from the portrait metrics, as DialogFragmentLeftRight does.
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // Integer division runs before the multiplication. For example, 1080x1920 gives a width of
        // 1080/10*8 = 864 and a height of 1920/22*5 = 87*5 = 435. Min and max keep the size the
        // same in either orientation.
        getDialog().getWindow().setLayout(Math.min(w, h) / 10 * 8, Math.max(w, h) / 22 * 5);
        // The window's default background is cleared, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener, clicks do nothing and the dialog stays open.
            if (mDialogFragmentLeftRightListener == null) {
                return;
            }
            if (v.getId() == R.id.dialog_left_right_left) {
                mDialogFragmentLeftRightListener.onClickLeft(DialogFragmentWarning.this);
            } else {
                mDialogFragmentLeftRightListener.onClickRight(DialogFragmentWarning.this);
            }
        }
    };

    /**
     * The listener and title are kept until the view is built.
     */
    public void show(FragmentManager manager, String tag, DialogFragmentLeftRightListener l, String title) {
        mDialogFragmentLeftRightListener = l;
        mStrTitle = title;
        show(manager, tag);
    }
}
