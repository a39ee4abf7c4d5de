/*
 * Splits the padded height into 27 equal slots, one per letter, and draws each letter centered in
 * its slot. A touch's y position picks a slot by the same division. Down and move events highlight
 * that letter and tell the listener only when the slot changes. Up or cancel clears the highlight
 * without telling the listener.
 */
package com.soldanix.sidebarlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Column of the letters A-Z and "#". Touching or sliding over a letter highlights it and tells
 * the listener once per letter reached.
 */
public class WaveSideBar extends View {
    /**
     * The order here is both the drawing order from top to bottom and the touch index.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // index of the touched letter, -1 when not touched
    private int mChoose = -1;
    private OnTouchLetterChangeListener mListener;

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    /**
     * Every slot has the same height, so drawing and touch can convert between index and y with
     * one factor.
     */
    private float itemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // Ascent is negative, so this is the distance from the baseline to the middle of the
        // glyphs. Subtracting it puts each letter's visual center on its slot's center.
        float center = (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.BLUE : Color.GRAY);
            mPaint.setFakeBoldText(i == mChoose);
            // Slot i is centered at paddingTop + itemHeight * (i + 0.5).
            canvas.drawText(LETTERS[i], x, getPaddingTop() + itemHeight * (i + 0.5f) - center, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With a height of 540 and no padding, each slot is 20; y = 45 gives index 2, "C".
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                // A finger dragged above or below the bar stays on "A" or "#", so the index never
                // leaves the array.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Staying on the same letter sends nothing, so the listener hears each letter once
                // as it is reached.
                if (index != mChoose) {
                    mChoose = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onLetterChange(LETTERS[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without this reset, the next touch on the same letter would not be reported.
                mChoose = -1;
                invalidate();
                return true;
        }
        // Events other than down, move, up and cancel go to View's default handling.
        return super.onTouchEvent(event);
    }
}
