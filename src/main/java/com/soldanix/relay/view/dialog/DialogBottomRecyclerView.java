/*
 * Shows a vertical list of strings in which each row reports its layout position to a single
 * registered OnItemClickListener when tapped. setData replaces the backing list and refreshes
 * every row. Each row is drawn in blue_select, or in red when its text equals the ssid of the
 * controller at ApplicationUtil.controllersIndex in ApplicationUtil.controllersList. The inherited
 * mContext is reassigned when rows are created and is used to resolve the colors.
 */
package com.soldanix.relay.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.DividerItemDecoration;
import com.me.recyclerviewlibrary.recyclerview.VerticalRecyclerView;

import java.util.List;

public class DialogBottomRecyclerView extends VerticalRecyclerView {
    private static final String TAG = "DialogBottomRecyclerView";
    private OptionAdapter mAdapter;
    private List<String> mList;
    private OnItemClickListener mOnItemClickListener;


    public DialogBottomRecyclerView(Context context) {
        this(context, null);
    }

    public DialogBottomRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogBottomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext,
                VERTICAL,R.drawable.recycler_decoration_line);
        addItemDecoration(dividerItemDecoration);
        mAdapter = new OptionAdapter();
        setAdapter(mAdapter);
    }

    /**
     * Keeps the given list reference and redraws everything; null leaves the list empty because
     * getItemCount returns 0.
     */
    public void setData(List<String> data) {
        mList = data;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    class OptionAdapter extends RecyclerView.Adapter<DialogBottomRecyclerView.ViewHolder> {

        @Override
        public DialogBottomRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_dialog_bottom, parent, false);
            // Replaces the inherited mContext with the parent's context, which onBindViewHolder
            // uses for color lookups.
            mContext = parent.getContext();
            return new DialogBottomRecyclerView.ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(DialogBottomRecyclerView.ViewHolder holder, int position) {
            String item = mList.get(position);
            // A null entry is shown as an empty row, and it can only turn red if the current ssid
            // equals "".
            if (item == null) {
                item = "";
            }
            // The default color is set on every bind, because a recycled holder that was red would
            // otherwise stay red.
            holder.textView.setTextColor(mContext.getResources().getColor(R.color.blue_select));

            // Any exception in this lookup, such as an index outside controllersList or a null
            // along the chain, is caught and printed, and the row keeps the default color.
            try {

                if (item.equals(ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).getDeviceInfo().ssid)){
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.red));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            holder.textView.setText(item);
        }


        @Override
        public int getItemCount() {
            return (mList != null) ? mList.size() : 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.recycler_dialog_bottom_text);
            //给ItemView注册点击事件
            itemView.setOnClickListener(this);
        }

        public void onClick(View v) {
            // The position reported is the row's current layout position, which the owner maps
            // back into its own list.
            int position = getLayoutPosition();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops reporting.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
