/*
 * Shows a bottom sheet with a list of options and a cancel button, and reports the user's choice
 * to one DialogClickListener as an integer code. Code 0 means cancel: it comes from the cancel
 * button, the back key, or a touch that reaches the window's decor view. Tapping the option at
 * list position p reports p + 1. setButtonText fills the list and attaches the item listener, so
 * it must be called before options can be chosen. setPos and getPos only store an int for the
 * caller.
 */
package com.soldanix.relay.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.soldanix.wifirelay.R;

import java.util.List;

public class DialogBottom extends Dialog implements View.OnClickListener {
    private Button mBtnCancel;
    private DialogClickListener mDialogClickListener;
    private int mPos;
    private DialogBottomRecyclerView mView;

    public interface DialogClickListener {
        void onClick(int buttonId);
    }

    /**
     * The chained constructor already wires the touch handler, which checks the listener for null,
     * so the listener being assigned afterwards is fine.
     */
    public DialogBottom(Context context, DialogClickListener listener) {
        this(context, R.style.quick_option_dialog);
        mDialogClickListener = listener;
    }

    private DialogBottom(Context context, int themeResId) {
        super(context, themeResId);
        View view = getLayoutInflater().inflate(R.layout.dialog_bottom, null);
        initView(view);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches that no child view consumes land here: they report 0, dismiss the dialog, and
        // return true to consume the event.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mDialogClickListener != null) {
                    mDialogClickListener.onClick(0);
                }
                dismiss();
                return true;
            }
        });
        super.setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places the window at the bottom and stretches it to the full display width.
        getWindow().setGravity(Gravity.BOTTOM);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for any id other than cancel, and in that case the listener is skipped but the
        // dialog is still dismissed.
        int btn = -1;
        if (v.getId() == R.id.dialog_bottom_cancel) {
            btn = 0;
        }
        if (btn >= 0 && mDialogClickListener != null) {
            // 0：cancel
            mDialogClickListener.onClick(btn);
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // The super call cancels the dialog, and then the listener gets the same 0 that the cancel
        // button sends.
        super.onBackPressed();
        if (mDialogClickListener != null) {
            mDialogClickListener.onClick(0);
        }
    }

    /**
     * Re-attaches the item listener and replaces the rows on every call.
     */
    public void setButtonText(List<String> list) {
        mView.setOnItemClickListener(onItemClickListener);
        mView.setData(list);
    }

    private DialogBottomRecyclerView.OnItemClickListener onItemClickListener = new DialogBottomRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(int pos) {
            if (mDialogClickListener != null) {
                // Shifted by one so that 0 stays reserved for cancel, e.g. position 2 reports 3;
                // the dialog is not dismissed here.
                mDialogClickListener.onClick(pos + 1);
            }
        }
    };

    public void setPos(int pos) {
        mPos = pos;
    }

    public int getPos() {
        return mPos;
    }

    private void initView(View view) {
        mView = (DialogBottomRecyclerView) view.findViewById(R.id.dialog_bottom_recycler);
        mBtnCancel = (Button) view.findViewById(R.id.dialog_bottom_cancel);
        mBtnCancel.setOnClickListener(this);
    }
}
