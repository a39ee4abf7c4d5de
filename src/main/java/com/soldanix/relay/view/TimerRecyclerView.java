/*
 * Shows the current controller's timers, followed by a footer row from the base adapter. Each item
 * row shows the time, the repeat days and the action. Tapping ON/OFF flips the timer's flag and
 * sends it with CmdTask.setTimer. Delete sends delTimer and then drops the row. Tapping anywhere
 * else opens EditTimerActivity for that timer. The controller is looked up on each tap from
 * ApplicationUtil's shared list and index.
 */
package com.soldanix.relay.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldanix.entity.TimerEntity;
import com.soldanix.relay.EditTimerActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.R;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerView;
import com.me.recyclerviewlibrary.recyclerview.BaseAutoRecyclerViewAdapter;

import java.util.List;

/**
 * The controller's timers, with the add button as footer. A row shows the time, the repeat days and
 * what the timer does; it switches the timer on or off, opens it for editing and deletes it, each
 * sent to the controller at once.
 */
public class TimerRecyclerView extends BaseAutoRecyclerView {
    private TimerAdapter mAdapter;
    /**
     * Item positions index this list directly, because the footer row comes after all the items.
     */
    private List<TimerEntity> mList;
    private TimerRecyclerViewListener mListener;

    public TimerRecyclerView(Context context) {
        this(context, null);
    }

    public TimerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAdapter = new TimerAdapter();
        setAdapter(mAdapter);
    }

    /**
     * Keeps the controller's own list, so a switch or a delete is seen by everything reading it.
     */
    public void setData(List<TimerEntity> list) {
        mList = list;
        mAdapter.notifyDataSetChanged();
    }

    public void setTimerRecyclerViewListener(TimerRecyclerViewListener l) {
        mListener = l;
    }

    public interface TimerRecyclerViewListener {
        /**
         * Called after a timer's delete was sent to the controller.
         */
        void onClickDelete();
    }

    /**
     * Short day names, Monday first, e.g. "Mon Wed"; no day is "Once", all seven "Every day".
     */
    public static String getDaysText(boolean[] days) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                sb.append(sb.length() > 0 ? " " : "").append(RepeatRecyclerView.DAY_NAMES[i].substring(0, 3));
                n++;
            }
        }
        // Counts the days that are set. For example, {true, false, true, false, false, false,
        // false} gives n = 2 and "Mon Wed". None set gives "Once", and seven set gives "Every
        // day".
        return n == 0 ? "Once" : n == 7 ? "Every day" : sb.toString();
    }

    private SkyDanceController getController() {
        if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
            // Uses the controller currently selected in ApplicationUtil; with no controllers this
            // returns null, and the taps below then send nothing.
            return ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
        }
        return null;
    }

    class ViewHolder extends BaseAutoRecyclerViewAdapter.BaseAutoViewHolder implements View.OnClickListener {
        private TextView time, days, action, onOff, del;

        public ViewHolder(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.recycler_timer_time);
            days = (TextView) v.findViewById(R.id.recycler_timer_days);
            action = (TextView) v.findViewById(R.id.recycler_timer_action);
            onOff = (TextView) v.findViewById(R.id.recycler_timer_onoff);
            del = (TextView) v.findViewById(R.id.recycler_timer_del);
            v.setOnClickListener(this);
            onOff.setOnClickListener(this);
            del.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            // Only item rows get this holder, so the layout position is a valid index into mList.
            TimerEntity timer = mList.get(position);
            SkyDanceController controller = getController();
            if (v == onOff) {
                // Sent with the flag switched; it is put back when the command could not be sent.
                timer.setOnOff(!timer.isOnOff());
                // With no controller the send is skipped, and the flag is put back just as when
                // setTimer reports failure.
                if (controller == null || !CmdTask.getInstance().setTimer(controller, timer)) {
                    timer.setOnOff(!timer.isOnOff());
                }
                mAdapter.notifyItemChanged(position);
            } else if (v == del) {
                // The row is removed only once the delete was sent. The whole set is refreshed
                // because every later position shifts down by one.
                if (controller != null && CmdTask.getInstance().delTimer(controller, timer.getCount())) {
                    mList.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
                // The listener is told of every delete tap, whether or not a command went out.
                if (mListener != null) {
                    mListener.onClickDelete();
                }
            } else {
                Intent intent = new Intent(mContext, EditTimerActivity.class);
                // The timer is found again by its count. The add extra is set to 0 here.
                intent.putExtra("ACTIVITY_CODE_KEY_TIMER", timer.getCount());
                intent.putExtra("ACTIVITY_CODE_KEY_ADD", 0);
                mContext.startActivity(intent);
            }
        }
    }

    class TimerAdapter extends BaseAutoRecyclerViewAdapter {
        @Override
        public BaseAutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The base adapter creates the footer holder and returns null for other view types, so
            // null means an item row is needed.
            BaseAutoViewHolder holder = super.onCreateViewHolder(parent, viewType);
            if (holder == null) {
                holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_timer, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseAutoViewHolder holder, int position) {
            // The footer row skips item binding but still goes to the base class's bind below.
            if (getItemViewType(position) == TYPE_ITEM) {
                ViewHolder h = (ViewHolder) holder;
                TimerEntity timer = mList.get(position);
                // Two-digit hour and minute, for example 7 and 5 give "07:05".
                h.time.setText(String.format("%02d:%02d", timer.getHour(), timer.getMinute()));
                h.days.setText(getDaysText(timer.getDays()));
                if (timer.getAction() == TimerEntity.ACTION_ALL_ON) {
                    h.action.setText("All on");
                } else if (timer.getAction() == TimerEntity.ACTION_ALL_OFF) {
                    h.action.setText("All off");
                } else {
                    // Any action other than all-on or all-off is shown as its scene number.
                    h.action.setText("Scene " + timer.getScene());
                }
                h.onOff.setText(timer.isOnOff() ? "ON" : "OFF");
                h.onOff.setBackgroundColor(getResources().getColor(timer.isOnOff() ? R.color.blue_select : R.color.gray9d));
            }
            super.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // One extra row for the footer, when one is set.
            return (mList != null ? mList.size() : 0) + (mFooterView != null ? 1 : 0);
        }
    }
}
