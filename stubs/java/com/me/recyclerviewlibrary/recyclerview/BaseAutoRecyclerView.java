// Small replacement for the outside library com.me.recyclerviewlibrary.recyclerview.
package com.me.recyclerviewlibrary.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list with header/footer rows (through BaseAutoRecyclerViewAdapter), scrolling to a
 * position, and a swipe menu: a row's direct children lying past its right edge are its menu; a
 * left swipe on the row shows them, any other swipe or closeOpenMenu() hides them.
 */
public class BaseAutoRecyclerView extends VerticalRecyclerView {
    private View mOpenRow; // row whose menu is open
    private float mDownX, mDownY;
    private boolean mSwiping;
    private int mSlop;

    public BaseAutoRecyclerView(Context context) {
        this(context, null);
    }

    public BaseAutoRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAutoRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A recycled row goes back to its closed state.
        addRecyclerListener(h -> { if (h.itemView == mOpenRow) closeOpenMenu(); });
    }

    public void setHeaderView(View headerView) {
        if (getAdapter() instanceof BaseAutoRecyclerViewAdapter)
            ((BaseAutoRecyclerViewAdapter) getAdapter()).setHeaderView(headerView);
    }

    public void setFooterView(View footerView) {
        if (getAdapter() instanceof BaseAutoRecyclerViewAdapter)
            ((BaseAutoRecyclerViewAdapter) getAdapter()).setFooterView(footerView);
    }

    /** Scrolls so the row at position (kept within the rows) is at the top. */
    public void moveToPosition(int position) {
        moveToPosition(position, 0);
    }

    /** Scrolls so the row at position starts offset px below the top, as far as the list allows. */
    public void moveToPosition(int position, int offset) {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count == 0) return;
        position = Math.max(0, Math.min(position, count - 1));
        if (getLayoutManager() instanceof LinearLayoutManager)
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
        else scrollToPosition(position);
    }

    public boolean isMenuOpen() {
        return mOpenRow != null;
    }

    public void closeOpenMenu() {
        swipeTo(0);
    }

    /** Shifts the open row left by dx px; 0 closes its menu. */
    void swipeTo(int dx) {
        if (mOpenRow == null) return;
        mOpenRow.scrollTo(dx, 0);
        if (dx == 0) mOpenRow = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
            mSwiping = false;
        } else if (isSwipe(e)) {
            return mSwiping = true; // the touched child gets a cancel, not a click
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mSwiping && !isSwipe(e)) return super.onTouchEvent(e);
        mSwiping = true;
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            View row = findChildViewUnder(mDownX, mDownY);
            closeOpenMenu();
            if (row instanceof ViewGroup && e.getX() < mDownX) {
                ViewGroup g = (ViewGroup) row;
                int right = 0;
                for (int i = 0; i < g.getChildCount(); i++) right = Math.max(right, g.getChildAt(i).getRight());
                int menuWidth = right - g.getWidth() + g.getPaddingRight();
                if (menuWidth > 0) {
                    mOpenRow = row;
                    swipeTo(menuWidth);
                }
            }
        }
        return true;
    }

    /** A sideways move, mostly horizontal, while the list is not scrolling. */
    private boolean isSwipe(MotionEvent e) {
        float dx = Math.abs(e.getX() - mDownX), dy = Math.abs(e.getY() - mDownY);
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && getScrollState() == SCROLL_STATE_IDLE
                && dx > mSlop && dx > 2 * dy;
    }
}
