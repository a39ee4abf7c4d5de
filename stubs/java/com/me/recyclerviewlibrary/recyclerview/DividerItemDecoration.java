// Small replacement for the outside library com.me.recyclerviewlibrary.recyclerview.
package com.me.recyclerviewlibrary.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws a drawable after each row (orientation 1, vertical) or each column (0, horizontal). */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final boolean mVertical;
    private final int mSize;

    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        mDivider = context.getDrawable(drawableId);
        mVertical = orientation == RecyclerView.VERTICAL;
        mSize = Math.max(1, mVertical ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, mVertical ? 0 : mSize, mVertical ? mSize : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (mVertical) mDivider.setBounds(v.getLeft(), v.getBottom(), v.getRight(), v.getBottom() + mSize);
            else mDivider.setBounds(v.getRight(), v.getTop(), v.getRight() + mSize, v.getBottom());
            mDivider.draw(c);
        }
    }
}
