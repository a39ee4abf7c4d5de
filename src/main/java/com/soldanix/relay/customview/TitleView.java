/*
 * Compound title bar that inflates view_title into itself and exposes a left text, a left image,
 * two right images, a right text and a centred title. The constructor first wires the child views,
 * then reads TitleView XML attributes for images, texts, visibility, title color and background,
 * applying each one only when it was given. All six children share one click listener that routes
 * by view id to whichever callback was registered, so a tap does nothing until the matching
 * setOn…Listener call. The two text views also get a touch listener that tints them while pressed.
 * Public setters change text, images, sizes, visibility and enabled state after construction.
 */
package com.soldanix.relay.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.wifirelay.R;

/**
 * 类描述: 页面标题
 */
public class TitleView extends FrameLayout {
    private final String TAG = "TitleView";
    private ImageView leftImageView;
    private ImageView rightImageView;
    private ImageView rightImageView2;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView titleTextView;

    /**
     * Raw attribute values, used only while the constructor runs; later setters act on the child
     * views directly.
     */
    private Drawable leftButtonDrawable;
    private Drawable rightButtonDrawable;
    private Drawable rightButtonDrawable2;
    private String leftStr;
    private String rightStr;
    private String titleStr;
    private Drawable backgroundDrawble;

    /**
     * Each listener stays null until its setter is called, and a click on that control is then
     * ignored.
     */
    private OnLeftImageClickListener onLeftImageClickListener;
    private OnLeftTextClickListener onLeftTextClickListener;
    private OnRightImageClickListener onRightImageClickListener;
    private OnRightImageClickListener onRightImageClickListener2;
    private OnRightTextClickListener onRightTextClickListener;
    private OnTitleClickListener onTitleClickListener;

    private Context mContext;

    private int viewType = 1;
    private View viewTitleFrameLayout;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, passing null attributes or a zero default
     * style.
     */
    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Must run before the attributes are read, because the visibility setters and the
        // setText/setBackground calls below dereference the child views it assigns.
        initView();

        // 属性下标按 R.styleable.TitleView 中的顺序
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TitleView);
        leftButtonDrawable = typedArray
                .getDrawable(R.styleable.TitleView_tvLeftImage);
        rightButtonDrawable = typedArray
                .getDrawable(R.styleable.TitleView_tvRightImage);
        rightButtonDrawable2 = typedArray.getDrawable(R.styleable.TitleView_tvRightIcon2);

        leftStr = typedArray.getString(R.styleable.TitleView_tvLeftText);
        rightStr = typedArray
                .getString(R.styleable.TitleView_tvRightText);

        titleStr = typedArray.getString(R.styleable.TitleView_tvTitleText);

        // Every visibility flag defaults to false, so each side control is GONE unless its
        // attribute is explicitly true; the title text is not affected.
        boolean isLeftTextVisibility = typedArray.getBoolean(
                R.styleable.TitleView_tvLeftTextVisible, false);
        boolean isLeftImgVisibility = typedArray.getBoolean(
                R.styleable.TitleView_tvLeftButtonVisible, false);

        boolean isRightTextVisibility = typedArray.getBoolean(
                R.styleable.TitleView_tvRightTextVisible, false);
        boolean isRightImgVisibility = typedArray.getBoolean(
                R.styleable.TitleView_tvRightButtonVisible, false);
        boolean isRight2ImgVisibility = typedArray.getBoolean(
                R.styleable.TitleView_tvRightButton2Visible, false);

        setLeftTextVisibility(isLeftTextVisibility);
        setLeftImageVisibility(isLeftImgVisibility);
        setRightTextVisibility(isRightTextVisibility);
        setRightImageVisibility(isRightImgVisibility);
        setRightImageVisibility2(isRight2ImgVisibility);

        backgroundDrawble = typedArray.getDrawable(R.styleable.TitleView_tvBackground);

        // -1 is the "not set" sentinel, and as an ARGB int it equals opaque white (0xFFFFFFFF), so
        // an explicit white title color is skipped too and the layout's own color remains.
        int textColor = typedArray.getColor(R.styleable.TitleView_tvTitleTextColor, -1);
        if (textColor != -1) {
            titleTextView.setTextColor(textColor);
        }

        // Images are applied as backgrounds, not as image sources, so they stretch to the
        // ImageView bounds.
        if (leftButtonDrawable != null) {
            leftImageView.setBackground(leftButtonDrawable);
        }
        if (leftStr != null) {
            leftTextView.setText(leftStr);
        }
        if (rightStr != null) {
            rightTextView.setText(rightStr);
        }
        if (rightButtonDrawable != null) {
            rightImageView.setBackground(rightButtonDrawable);
        }
        if (rightButtonDrawable2 != null) {
            rightImageView2.setBackground(rightButtonDrawable2);
        }

        if (titleStr != null) {
            titleTextView.setText(titleStr);
        }

        if (backgroundDrawble != null) {
            viewTitleFrameLayout.setBackground(backgroundDrawble);
        }
        // Recycled only after the last attribute read; reading from the TypedArray after this
        // point is not allowed.
        typedArray.recycle();
    }

    /**
     * Makes the first right image square, using title_img_w as both sides; getDimension returns
     * pixels as a float and the cast truncates, for example 40.5 becomes 40.
     */
    public void setRightImgW() {
        if (rightImageView == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = rightImageView.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(R.dimen.title_img_w);
        layoutParams.width = layoutParams.height;

        rightImageView.setLayoutParams(layoutParams);
    }

    /**
     * Like setRightImgW but for the second right image, with the side length given by the caller
     * in pixels and used for both width and height.
     */
    public void setRightImgW2(int size) {
        if (rightImageView2 == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = rightImageView2.getLayoutParams();
        layoutParams.height = size;
        layoutParams.width = layoutParams.height;

        rightImageView2.setLayoutParams(layoutParams);
    }

    /**
     * GONE removes the image from layout so the neighbouring views can take its space; INVISIBLE
     * is never used here.
     */
    public void setRightImgShow(boolean show) {
        if (rightImageView == null) {
            return;
        }
        if (show) {
            rightImageView.setVisibility(View.VISIBLE);
        } else {
            rightImageView.setVisibility(View.GONE);
        }
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Passing this as the root attaches the inflated layout to this FrameLayout and returns
        // this, so the lookups below search only inside this title bar.
        View titleView = View.inflate(mContext, R.layout.view_title, this);
        viewTitleFrameLayout = titleView.findViewById(R.id.view_title_frame_layout);

        leftTextView = (TextView) titleView
                .findViewById(R.id.view_title_left_tv);
        leftImageView = (ImageView) titleView
                .findViewById(R.id.view_title_left_img);
        rightTextView = (TextView) titleView
                .findViewById(R.id.view_title_right_tv);
        rightImageView = (ImageView) titleView
                .findViewById(R.id.view_title_right_img);
        rightImageView2 = (ImageView)titleView.findViewById(R.id.view_title_right_img2);

        titleTextView = (TextView) titleView.findViewById(R.id.title_view_title_tv);
        // One listener serves all six children and tells them apart by id in onClick.
        leftTextView.setOnClickListener(onClickListener);
        leftImageView.setOnClickListener(onClickListener);
        rightTextView.setOnClickListener(onClickListener);
        rightImageView.setOnClickListener(onClickListener);
        rightImageView2.setOnClickListener(onClickListener);
        titleTextView.setOnClickListener(onClickListener);

        // Only the two text views get press feedback; the image views do not.
        leftTextView.setOnTouchListener(onTouchListener);
        rightTextView.setOnTouchListener(onTouchListener);
    }

    /**
     * 设置标题
     */
    public void setTitle(String titleStr) {
        titleTextView.setText(titleStr);
    }

    /**
     * 获得标题控件
     */
    public TextView getTitleTextView() {
        return titleTextView;
    }

    // 触摸监听
    private OnTouchListener onTouchListener = new OnTouchListener() {
        // Turns the text gray4c on press and back to white on release, whatever color it had
        // before. Returning false leaves the event unconsumed so the normal click handling still
        // runs.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((TextView) v).setTextColor(mContext.getResources().getColor(
                        R.color.gray4c));
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ((TextView) v).setTextColor(mContext.getResources().getColor(
                        R.color.white));
            }
            return false;
        }
    };

    // 点击监听
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case forwards the tapped view to its own callback only when one is registered.
            switch (v.getId()) {
                case R.id.view_title_left_tv:
                    if (onLeftTextClickListener != null) {
                        onLeftTextClickListener.onLeftTextClick(v);
                    }
                    break;
                case R.id.view_title_left_img:
                    if (onLeftImageClickListener != null) {
                        onLeftImageClickListener.onLeftImageClick(v);
                    }
                    break;
                case R.id.view_title_right_tv:
                    if (onRightTextClickListener != null) {
                        onRightTextClickListener.onRightTextClick(v);
                    }
                    break;
                case R.id.view_title_right_img:
                    if (onRightImageClickListener != null) {
                        onRightImageClickListener.onRightImageClick(v);
                    }
                    break;
                // The second right image reuses the OnRightImageClickListener type but has a
                // separate field, so the two right images can have different handlers.
                case R.id.view_title_right_img2:
                    if (onRightImageClickListener2 != null) {
                        onRightImageClickListener2.onRightImageClick(v);
                    }
                    break;
                case R.id.title_view_title_tv:
                    if (onTitleClickListener != null) {
                        onTitleClickListener.onTitleClick(v);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * 设置左面的文字
     */
    public void setLeftText(String text) {
        leftTextView.setText(text);
    }

    /**
     * 设置右面的文字
     */
    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    /**
     * 设置左边背景
     */
    public void setLeftBackGround(Drawable drawable) {
        leftImageView.setBackground(drawable);
    }

    /**
     * 设置右边背景
     */
    public void setRightBackGround(int res) {
        // Unlike setLeftBackGround, this takes a drawable resource id rather than a Drawable.
        rightImageView.setBackgroundResource(res);
    }

    /**
     * 设置左面的文字是否显示
     *
     * @param isVisibility 是否显示
     */
    public void setLeftTextVisibility(boolean isVisibility) {
        // The same GONE/VISIBLE rule as the constructor flags, so these setters can override what
        // the XML attributes chose.
        if (isVisibility) {
            leftTextView.setVisibility(View.VISIBLE);
        } else {
            leftTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左面的图片是否显示
     */
    public void setLeftImageVisibility(boolean isVisibility) {
        if (isVisibility) {
            leftImageView.setVisibility(View.VISIBLE);
        } else {
            leftImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右面的文字是否显示
     */
    public void setRightTextVisibility(boolean isVisibility) {
        if (isVisibility) {
            rightTextView.setVisibility(View.VISIBLE);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右面的图片是否显示
     */
    public void setRightImageVisibility(boolean isVisibility) {
        if (isVisibility) {
            rightImageView.setVisibility(View.VISIBLE);
        } else {
            rightImageView.setVisibility(View.GONE);
        }
    }

    public void setRightImageVisibility2(boolean isVisibility) {
        if (isVisibility) {
            rightImageView2.setVisibility(View.VISIBLE);
        } else {
            rightImageView2.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右面的按钮是否有效
     */
    public void setRightTextEnabled(boolean isEnable) {
        // A disabled view does not deliver clicks, so the right-text callback stops firing until
        // this is called with true; gray9d marks the disabled look. The white used for the enabled
        // state overrides any other color that was set before.
        if (rightTextView != null) {
            int color = 0;
            if (isEnable) {
                color = getResources().getColor(R.color.white);
            } else {
                color = getResources().getColor(R.color.gray9d);
            }
            rightTextView.setTextColor(color);
            rightTextView.setEnabled(isEnable);
        }
    }

    /**
     * 左边监听
     */
    public void setOnLeftTextClickListener(
            OnLeftTextClickListener onLeftTextClickListener) {
        this.onLeftTextClickListener = onLeftTextClickListener;
    }

    public void setOnLeftImageClickListener(
            OnLeftImageClickListener onLeftImageClickListener) {
        this.onLeftImageClickListener = onLeftImageClickListener;
    }

    /**
     * 右边监听
     */
    public void setOnRightTextClickListener(
            OnRightTextClickListener onRightTextClickListener) {
        this.onRightTextClickListener = onRightTextClickListener;
    }

    public void setOnRightImageClickListener(
            OnRightImageClickListener onRightImageClickListener) {
        this.onRightImageClickListener = onRightImageClickListener;
    }

    /**
     * The handler is stored in the second-image field, not the one that
     * setOnRightImageClickListener sets.
     */
    public void setOnRightImageClickListener2(OnRightImageClickListener onRightImageClickListener) {
        this.onRightImageClickListener2 = onRightImageClickListener;
    }

    public void setOnTitleClickListener(
            OnTitleClickListener onTitleClickListener) {
        this.onTitleClickListener = onTitleClickListener;
    }

    /**
     * Each callback receives the child view that was clicked, not the TitleView itself.
     */
    public interface OnLeftTextClickListener {
        public void onLeftTextClick(View v);

    }

    public interface OnLeftImageClickListener {
        public void onLeftImageClick(View v);
    }

    public interface OnRightTextClickListener {
        public void onRightTextClick(View v);

    }

    public interface OnRightImageClickListener {
        public void onRightImageClick(View v);
    }

    public interface OnTitleClickListener {
        public void onTitleClick(View v);
    }

}
