/*
 * Draws a gray track with a blue filled part and a blue thumb, all scaled from the view's height.
 * The track is inset by the thumb's radius at both ends, so progress 0 and max put the thumb's
 * center one radius from each edge. Touch positions go through the same mapping in reverse to give
 * a progress value, clamped to 0..max.
 */
package com.soldanix.relay.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldanix.wifirelay.R;

/**
 * Horizontal bar with a round thumb. Progress runs from 0 to max (100). Touching or dragging moves
 * the thumb under the finger and reports the new progress; setProgress reports nothing.
 */
public class MySeekBarView extends View {
    /**
     * Drawing and touch both divide by this value, so it must not be 0.
     */
    private int mMax = 100;
    private int mProgress;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMySeekBarViewListener mOnMySeekBarViewListener;

    public interface OnMySeekBarViewListener {
        /**
         * @param p progress 0..max
         * @param b true when the finger has been lifted
         */
        void onProgress(int p, boolean b);
    }

    public MySeekBarView(Context context) {
        this(context, null);
    }

    public MySeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMySeekBarViewListener(OnMySeekBarViewListener listener) {
        mOnMySeekBarViewListener = listener;
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Half the height; the track runs from r to width - r, so the thumb never crosses an edge.
     */
    private float getRadius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 30dp is the wanted height; resolveSize still gives way to an exact or smaller height
        // from the layout.
        int h = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getRadius();
        float cy = getHeight() / 2f;
        // For a view 300 wide and 30 high, r = 15; progress 50 gives x = 15 + 270 * 50 / 100 =
        // 150, the middle.
        float x = r + (getWidth() - 2 * r) * mProgress / mMax;
        mPaint.setStrokeWidth(r / 3);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(r, cy, getWidth() - r, cy, mPaint);
        mPaint.setColor(getResources().getColor(R.color.blue));
        canvas.drawLine(r, cy, x, cy, mPaint);
        // The thumb is 0.8 of the radius, so it stays inside the view's height.
        canvas.drawCircle(x, cy, r * 0.8f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Keeps a scrolling parent from taking over the drag once the finger is down.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            // Cancel and any other actions are consumed without changing the progress.
            return true;
        }
        float r = getRadius();
        // This is the inverse of the drawing mapping. With the same 300x30 view, x = 150 gives
        // (150 - 15) * 100 / 270 = 50. The max with 1 avoids dividing by zero or a negative width
        // on a very narrow view.
        int p = Math.round((event.getX() - r) * mMax / Math.max(1f, getWidth() - 2 * r));
        p = Math.max(0, Math.min(mMax, p));
        boolean up = action == MotionEvent.ACTION_UP;
        // A move that stays on the same step sends nothing; the lift always reports.
        if (p != mProgress || up) {
            mProgress = p;
            invalidate();
            if (mOnMySeekBarViewListener != null) {
                mOnMySeekBarViewListener.onProgress(p, up);
            }
        }
        // Returning true for the down event is what makes the later move and up events arrive
        // here.
        return true;
    }
}
