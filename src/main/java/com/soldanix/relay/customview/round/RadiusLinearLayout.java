/*
 * Rounds the corners of a LinearLayout by clipping all child drawing to a rounded rectangle whose
 * corner radius comes from the rllRadius attribute in dp, with a default of 6.
 */
package com.soldanix.relay.customview.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.soldanix.wifirelay.R;

public class RadiusLinearLayout extends LinearLayout {
    private Context mContext;
    int radius = 6;

    public RadiusLinearLayout(Context context) {
        this(context, null);
    }

    public RadiusLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // load the styled attributes and set their properties
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RadiusLinearLayout);
        // rllRadius is read as a plain integer in dp, not as a dimension.
        radius = attributes.getInteger(R.styleable.RadiusLinearLayout_rllRadius, radius);
        attributes.recycle();
    }

    /**
     * This constructor does not read the styled attributes, so the radius stays 6. It also hides
     * any background by setting its alpha to 0.
     */
    public RadiusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        if (getBackground() != null) {
            getBackground().setAlpha(0);
        }
    }

    /**
     * The clip is applied in dispatchDraw, which the framework calls after the view's own
     * background is drawn, so only the children are rounded. The path is rebuilt on each draw from
     * the measured size.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), dipToPx(radius), dipToPx(radius), Path.Direction.CW);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    /**
     * Scales by the display density and truncates to int. For example, 6 dp at density 1.5 gives 9
     * px.
     */
    private int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, mContext.getResources().getDisplayMetrics());
    }
}
