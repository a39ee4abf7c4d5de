package com.soldanix.relay.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.wifirelay.R;

/**
 * Leaves a span_w gap between the cells of a grid with spanCount columns: above every row but the
 * first and left of every column but the first.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;
    private int mSpanCount;

    public DividerGridItemDecoration(Context context, int spanCount) {
        mSpace = (int) context.getResources().getDimension(R.dimen.span_w);
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        outRect.set(position % mSpanCount == 0 ? 0 : mSpace, position < mSpanCount ? 0 : mSpace, 0, 0);
    }
}
