/*
 * Lets the user pick an LED light type from six tiles, with codes 1 to 6, next to OK (7), match
 * (8) and cancel (9) buttons. Tapping a tile stores its code in mCheckIndex, highlights only that
 * tile, and opens a warning DialogFragment. The warning's right button rolls the choice back to
 * mCheckIndexPre, and its left button keeps it. Codes 7 to 9 go to the DialogClickListener, and
 * the back key sends 0. The caller reads the chosen type with getCheckIndex and can preselect one
 * with setCheckIndex. The context must be an Activity because the warning uses its fragment
 * manager.
 */
package com.soldanix.relay.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldanix.wifirelay.R;

public class DialogBottomType extends Dialog implements View.OnClickListener {
    private static final String TAG = "DialogBottomType";
    /**
     * Set to this in onCreate and used only there to reach the window.
     */
    private Dialog dialog;
    private int mCheckIndex;
    private int mPos;
    private View mDimmer, mRGB, mCCT, mRGBW, mOnOff, mRGBCCT, mOK, mBtnCancel, mMatch;
    private DialogClickListener mDialogClickListener;
    /**
     * Held so it can be cast to Activity when showing the warning fragment.
     */
    private Context mContext;

    public interface DialogClickListener {
        void onClick(int buttonId);
    }

    public DialogBottomType(Context context, DialogClickListener listener) {
        this(context, R.style.quick_option_dialog);

        mContext = context;

        mDialogClickListener = listener;
    }

    private DialogBottomType(Context context, int themeResId) {
        super(context, themeResId);

        mContext = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_bottom_type,null);
        initView(view);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Consumes every touch on the decor view without acting, so a touch off the buttons never
        // reaches the dialog's own outside-touch handling and neither dismisses nor reports.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        super.setContentView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog=this;
        if (dialog.getWindow() != null) {
            // Anchors the window to the top of the screen.
            dialog.getWindow().setGravity(Gravity.TOP);
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        // Sizes the attributes to the display height minus 66 pixels and the full width; a
        // 1920-pixel-tall display gives 1854.
        lp.height=dm.heightPixels - 66;
        lp.width=dm.widthPixels;
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked view to its code, and an unknown id stays -1 and falls through both
        // branches.
        int btn = -1;
        int id = v.getId();
        if (id == R.id.bottom_type_dimmer) {
            btn = 1;
        } else if (id == R.id.bottom_type_rgb) {
            btn = 2;
        } else if (id == R.id.bottom_type_cct) {
            btn = 3;
        } else if (id == R.id.bottom_type_rgbw) {
            btn = 4;
        } else if (id == R.id.bottom_type_on_of) {
            btn = 5;
        } else if (id == R.id.bottom_type_rgb_cct) {
            btn = 6;
        } else if (id == R.id.bottom_type_ok) {
            btn = 7;
        } else if (id == R.id.bottom_type_match) {
            btn = 8;
        } else if (id == R.id.bottom_type_cancel) {
            btn = 9;
        }

        // OK (7), match (8) and cancel (9) go straight to the listener. reSetBG ignores them, so
        // the type highlight stays as it was.
        if (btn >= 7) {
            reSetBG(btn);
            if (mDialogClickListener != null) {
                // 7：OK 8：match 9：cancel
                mDialogClickListener.onClick(btn);
            }
        }else if (btn > 0){

            // Saves the previous type before overwriting it, so the warning's right button can
            // restore it.
            mCheckIndexPre = mCheckIndex;
            mCheckIndex = btn;


            // Codes 1 to 6 land in this branch and are not passed to the listener. The choice
            // lives only in mCheckIndex for getCheckIndex, and the warning is shown each time.
            new DialogFragmentWarning().show(((Activity) mContext).getFragmentManager(),
                    TAG, dialogFragmentWarningListener,mContext.getResources().getString(R.string.choose_your_led_light_type_hint));

            reSetBG(btn);
        }
    }

    /**
     * The type that was selected before the latest tile tap, and the only undo step the warning
     * offers.
     */
    int mCheckIndexPre;
    /**
     * Whitens all six tiles and then paints the selected one blue_btn; codes outside 1 to 6 leave
     * every tile as it was, e.g. setCheckIndex(0) keeps the old highlight.
     */
    private void reSetBG(int btn) {
        if (btn >= 1 && btn <= 6) {
            setViewColor(mDimmer, R.color.white);
            setViewColor(mRGB, R.color.white);
            setViewColor(mCCT, R.color.white);
            setViewColor(mRGBW, R.color.white);
            setViewColor(mOnOff, R.color.white);
            setViewColor(mRGBCCT, R.color.white);
            switch (btn) {
                case 1:
                    setViewColor(mDimmer, R.color.blue_btn);
                    break;
                case 2:
                    setViewColor(mRGB, R.color.blue_btn);
                    break;
                case 3:
                    setViewColor(mCCT, R.color.blue_btn);
                    break;
                case 4:
                    setViewColor(mRGBW, R.color.blue_btn);
                    break;
                case 5:
                    setViewColor(mOnOff, R.color.blue_btn);
                    break;
                case 6:
                    setViewColor(mRGBCCT, R.color.blue_btn);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置方块的颜色
     *
     * @param view
     * @param color
     */
    private void setViewColor(View view, int color) {
        // getDrawable also accepts a color resource, and that drawable fills the tile's
        // background.
        view.setBackground(getContext().getResources().getDrawable(color, null));
    }

    @Override
    public void onBackPressed() {
        // The super call cancels the dialog before the listener gets 0, so 0 here and 9 from the
        // cancel button stay distinct codes.
        super.onBackPressed();
        if (mDialogClickListener != null) {
            // 0：cancel
            mDialogClickListener.onClick(0);
        }
    }

    /**
     * Presets the choice and its highlight without touching mCheckIndexPre, so a following
     * rollback returns to whatever that field last held.
     */
    public void setCheckIndex(int mCheckIndex) {
        this.mCheckIndex = mCheckIndex;
        reSetBG(mCheckIndex);
    }

    public int getCheckIndex() {
        return mCheckIndex;
    }

    public void setPos(int pos) {
        mPos = pos;
    }

    public int getPos() {
        return mPos;
    }

    private void initView(View view) {
        mDimmer = view.findViewById(R.id.bottom_type_dimmer);
        mRGB = view.findViewById(R.id.bottom_type_rgb);
        mCCT = view.findViewById(R.id.bottom_type_cct);
        mRGBW = view.findViewById(R.id.bottom_type_rgbw);
        mOnOff = view.findViewById(R.id.bottom_type_on_of);
        mRGBCCT = view.findViewById(R.id.bottom_type_rgb_cct);
        mOK = view.findViewById(R.id.bottom_type_ok);
        mBtnCancel = view.findViewById(R.id.bottom_type_cancel);
        mMatch = view.findViewById(R.id.bottom_type_match);

        mDimmer.setOnClickListener(this);
        mRGB.setOnClickListener(this);
        mCCT.setOnClickListener(this);
        mRGBW.setOnClickListener(this);
        mOnOff.setOnClickListener(this);
        mRGBCCT.setOnClickListener(this);
        mOK.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mMatch.setOnClickListener(this);
    }

    /**
     * Replaces the listener passed to the constructor.
     */
    public void setDialogClickListener(DialogClickListener dialogClickListener) {
        this.mDialogClickListener = dialogClickListener;
    }

    /**
     * Removes itself on its first layout callback, so it runs at most once per registration.
     */
    View.OnLayoutChangeListener okList = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
            view.removeOnLayoutChangeListener(this);
        }
    };

    private DialogFragmentWarning.DialogFragmentLeftRightListener dialogFragmentWarningListener =

            new DialogFragmentWarning.DialogFragmentLeftRightListener() {


                @Override
                public void onClickLeft(DialogFragment dialog) {

                    dialog.dismiss();
                }

                @Override
                public void onClickRight(DialogFragment dialog) {
                    // Rolls back one step: with type 2 selected, tapping tile 4 stores 2 in
                    // mCheckIndexPre, and the right button restores 2 and re-highlights that tile.
                    mCheckIndex = mCheckIndexPre;
                    reSetBG(mCheckIndex);
                    dialog.dismiss();
                }
            };
}
