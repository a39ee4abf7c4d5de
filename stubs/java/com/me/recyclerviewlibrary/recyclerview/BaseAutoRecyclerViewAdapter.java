// Small replacement for the outside library com.me.recyclerviewlibrary.recyclerview.
package com.me.recyclerviewlibrary.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter with an optional header row (position 0, type 0) and footer row (last position,
 * type 1); other rows are items (type 2). Subclasses count the header and footer in
 * getItemCount(), create item holders where super.onCreateViewHolder returns null, and call
 * super.onBindViewHolder.
 */
public abstract class BaseAutoRecyclerViewAdapter extends RecyclerView.Adapter<BaseAutoRecyclerViewAdapter.BaseAutoViewHolder> {
    public static final int TYPE_HEADER = 0, TYPE_FOOTER = 1, TYPE_ITEM = 2;
    protected View mHeaderView;
    protected View mFooterView;
    private RecyclerView mRecyclerView;

    public static class BaseAutoViewHolder extends RecyclerView.ViewHolder {
        public BaseAutoViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) return TYPE_HEADER;
        if (mFooterView != null && position == getItemCount() - 1) return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    /** A holder for a header or footer row (filled on bind); null for item rows. */
    @Override
    public BaseAutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) return null;
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseAutoViewHolder(row);
    }

    /** Puts the header or footer view into its row, moving it from an older row if needed. */
    @Override
    public void onBindViewHolder(BaseAutoViewHolder holder, int position) {
        int type = getItemViewType(position);
        View v = type == TYPE_HEADER ? mHeaderView : type == TYPE_FOOTER ? mFooterView : null;
        if (v == null || v.getParent() == holder.itemView) return;
        if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
        ((ViewGroup) holder.itemView).removeAllViews();
        ((ViewGroup) holder.itemView).addView(v);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Header and footer take a whole grid row.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_ITEM ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    /** Shifts the list's open swipe-menu row by dx px; 0 closes the menu. */
    public void onSwiped(int dx) {
        if (mRecyclerView instanceof BaseAutoRecyclerView) ((BaseAutoRecyclerView) mRecyclerView).swipeTo(dx);
    }
}
