/*
 * Lists the seven repeat days with a selected or unselected icon per row. setData hands over the
 * caller's boolean array. A tap on a row flips that entry in the same array and rebinds just that
 * row, so the caller reads the result from its own array without any callback.
 */
package com.soldanix.relay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.DividerItemDecoration;
import com.me.recyclerviewlibrary.recyclerview.VerticalRecyclerView;

/**
 * The seven repeat days, Monday first; tapping a row toggles that day in the caller's array.
 */
public class RepeatRecyclerView extends VerticalRecyclerView {
    /**
     * TimerRecyclerView also builds its three-letter day names from this array, so its order must
     * match the order of the days arrays.
     */
    public static final String[] DAY_NAMES = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private RepeatAdapter mAdapter;
    /**
     * Index 0 is Monday. Null until setData runs, which leaves the list empty. The array must be
     * no longer than DAY_NAMES, or binding a row runs past the names.
     */
    private boolean[] mDays;

    public RepeatRecyclerView(Context context) {
        this(context, null);
    }

    public RepeatRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addItemDecoration(new DividerItemDecoration(mContext, VERTICAL, R.drawable.recycler_decoration_line));
        mAdapter = new RepeatAdapter();
        setAdapter(mAdapter);
    }

    /**
     * The array is kept by reference, so the toggles reach the caller, which returns it as it is.
     */
    public void setData(boolean[] days) {
        mDays = days;
        mAdapter.notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView text;
        private ImageView img;

        public ViewHolder(View v) {
            super(v);
            text = (TextView) v.findViewById(R.id.recycler_repeat_text);
            img = (ImageView) v.findViewById(R.id.recycler_repeat_img);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            // The flip is written into the caller's array itself, not into a copy.
            mDays[position] = !mDays[position];
            mAdapter.notifyItemChanged(position);
        }
    }

    class RepeatAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_repeat, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.text.setText(DAY_NAMES[position]);
            // The row shows the selected icon when that day's entry is true.
            holder.img.setImageResource(mDays[position] ? R.mipmap.icon_selected : R.mipmap.icon_unselected);
        }

        @Override
        public int getItemCount() {
            // Zero rows before setData, so onBindViewHolder never reads a null array.
            return mDays != null ? mDays.length : 0;
        }
    }
}
