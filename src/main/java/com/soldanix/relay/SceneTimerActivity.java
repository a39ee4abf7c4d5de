/*
 * Shows the timer list of the controller selected in ApplicationUtil and lets the user add a
 * timer. onCreate wires the title buttons and a footer add button, then binds the list already
 * cached on the controller. The first onStart sends a timer query through CmdTask, and the reply
 * arrives as an EventBus TimerMsg of type 4. That message replaces the controller's timerData,
 * redraws the list and closes the loading dialog. The add button is hidden at ten or more timers,
 * which matches the ten numbers addTimer searches, and addTimer opens EditTimerActivity with the
 * first free number.
 */
package com.soldanix.relay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldanix.bean.TimerMsg;
import com.soldanix.dialog.CustomProgressDialog;
import com.soldanix.entity.TimerEntity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.relay.view.TimerRecyclerView;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneTimerActivity extends BaseActivity {
    private TimerRecyclerView mView;
    private View btnAdd;
    private TimerRecyclerView.TimerRecyclerViewListener timerRecyclerViewListener = new TimerRecyclerView.TimerRecyclerViewListener() {
        @Override
        public void onClickDelete() {
        }
    };
    /**
     * Set in onCreate from the selected entry; its timerData list is what the view shows and what
     * addTimer scans for used numbers.
     */
    private SkyDanceController mController;

    private CustomProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_timer);
        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
        // The loading dialog opens at creation and closes when a type 4 TimerMsg arrives in
        // onMessageEvent; with no controller none is asked for, so it closes at once.
        mLoadingDialog = CustomProgressDialog.show(mContext, true, mContext.getResources().getString(R.string.loading));
        // mContext is this activity, set by BaseActivity.onCreate in the super call above.
        // Registering here, before onStart sends the first query, lets the type 4 reply be
        // received; onDestroy unregisters it.
        EventBus.getDefault().register(mContext);
        titleView = (TitleView) findViewById(R.id.scene_timer_titleview);

        titleView.setOnLeftImageClickListener(backClickListener);
            titleView.setOnRightImageClickListener(addClickListener);
            titleView.setOnRightImageClickListener2(refreshOnClickListener);
            titleView.setRightImgW();
            titleView.setRightImgW2((int) getResources().getDimension(R.dimen.title_img_w2));
            titleView.setRightImgShow(false);
        mView = (TimerRecyclerView) findViewById(R.id.scene_timer_recycler);
        mView.setTimerRecyclerViewListener(timerRecyclerViewListener);
        // Passing null makes createAddView inflate a new footer each time.
        View addView = createAddView(null);
        btnAdd = addView.findViewById(R.id.scene_timer_btn_add);
        btnAdd.setOnClickListener(addOnClickListener);
        mView.setFooterView(addView);
        // With no controllers, mController stays null, so onStart, queryTimer and addTimer do
        // nothing. controllersIndex picks the entry.
        if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
            mController = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
            mView.setData(mController.timerData);
            // Ten is the same limit as maxNum in addTimer, so the footer add button is hidden
            // exactly when no more numbers can be free.
            if (mController.timerData.size() >= 10) {
                if(btnAdd!=null){
                    btnAdd.setVisibility(View.GONE);
                }
            } else {
                if(btnAdd!=null) {
                    btnAdd.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mLoadingDialog.dismiss();
        }
        // Makes only the first onStart query the device; later starts, such as returning from
        // EditTimerActivity, redraw from the cached timerData.
        isFirstStart=true;
        ApplicationUtil.editTimerSave=false;
    }

    /**
     * Inflating with a null parent gives the view no layout params, so full width and wrap-content
     * height are set by hand; a non-null view is returned unchanged.
     */
    private View createAddView(View addView) {
        if (addView == null) {
            addView = getLayoutInflater().inflate(R.layout.view_timer_addview, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView.setLayoutParams(params);
        }
        return addView;
    }

    /**
     * True from onCreate until the first onStart has sent its query.
     */
    private boolean isFirstStart;

    private TitleView.OnRightImageClickListener refreshOnClickListener = new TitleView.OnRightImageClickListener() {
        @Override
        public void onRightImageClick(View view) {
            queryTimer();
        }
    };
    private TitleView.OnLeftImageClickListener backClickListener = new TitleView.OnLeftImageClickListener() {
        @Override
        public void onLeftImageClick(View view) {
            finish();
        }
    };
    private TitleView titleView;
    private TitleView.OnRightImageClickListener addClickListener = new TitleView.OnRightImageClickListener() {
        @Override
        public void onRightImageClick(View view) {
            addTimer();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Rebinding on every start shows any change made to the controller's timerData while
        // another screen was on top.
        if (mController != null) {
            mView.setData(mController.timerData);
        }
        if (isFirstStart) {
            isFirstStart = false;
            queryTimer();
        }
        ApplicationUtil.editTimerSave=false;
    }

    /**
     * Asks the device for the controller's timers with argument 1 and shows the loading dialog if
     * it is hidden. The answer comes back later through onMessageEvent, not as a return value.
     */
    private void queryTimer() {
        if (mController != null) {
            CmdTask.getInstance().queryPattermTimer(mController, 1);
            if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    /**
     * Delivered on the main thread, so the list and button can be updated directly; only type 4 is
     * handled and other types fall through.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimerMsg msg) {
        switch (msg.getType()) {
            case 4:
                // Stores the received list on the controller itself, so onStart and addTimer see
                // the new timers.
                mController.timerData = msg.getTimerData();
                mView.setData(mController.timerData);
                             if (mController.timerData.size() >= 10) {
                if(btnAdd!=null){
                    btnAdd.setVisibility(View.GONE);
                }
            } else {
                if(btnAdd!=null) {
                    btnAdd.setVisibility(View.VISIBLE);
                }
            }
                Log.e("查询定时器结束", mController.timerData.size() + "个");
                mLoadingDialog.dismiss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further TimerMsg events from reaching a destroyed activity;
        // the dialog is dismissed so it is not left showing over a finishing window.
        EventBus.getDefault().unregister(mContext);
        mLoadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Picks the lowest timer number from 1 to 10 that no existing timer uses. For counts {1, 2, 4}
     * it picks 3. Duplicate counts collapse in the map. When 1 to 10 are all taken, selectNum
     * stays 0 and nothing opens. With no controller nothing opens either.
     */
    private void addTimer() {
        if (mController == null)
            return;
        int maxNum = 10;
        int selectNum = 0;
        // Used as a set of the counts already taken; only the keys are checked.
        Map<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < mController.timerData.size(); i++) {
            TimerEntity timerEntity = mController.timerData.get(i);
            int number = timerEntity.getCount();
            map.put(number, number);
        }
        for (int i = 1; i <= maxNum; i++) {
            if (map.get(i) == null) {
                selectNum = i;
                break;
            }
        }

        if (selectNum > 0) {
            Intent intent = new Intent(mContext, EditTimerActivity.class);
            // The chosen free number and an add flag of 1 are passed to EditTimerActivity under
            // these keys.
            intent.putExtra("ACTIVITY_CODE_KEY_TIMER", selectNum);
            intent.putExtra("ACTIVITY_CODE_KEY_ADD", 1);
            mContext.startActivity(intent);
        }
    }

    private View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addTimer();
        }
    };
}
