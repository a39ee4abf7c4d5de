/*
 * Lists the lights held in ApplicationUtil.mLight in a recycler view, with a footer that holds add
 * and remove buttons. Adding builds a default dimmer Light with the next zone number and attaches
 * a new controller under the currently selected parent controller. It then sends a zone-add
 * command and keeps the light pending in lightPre behind a connecting dialog. The light joins the
 * list only when addSuccess is called. A translucent mask covers the screen while the global power
 * flag is off, and tapping a lit item hands it to the host activity through
 * OnClickFragmentInterface.
 */
package com.soldanix.relay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldanix.dialog.CustomProgressDialog;
import com.soldanix.photolibrary.utils.ScreenUtils;
import com.soldanix.relay.EditLightActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.task.IndexDataUtil;
import com.soldanix.relay.view.LightsRecyclerView;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceDeviceInfo;
import com.soldanix.skydance.bean.SkyDanceResponsedDataUtils;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

import java.util.ArrayList;
import java.util.List;

public class LightsFragment extends BaseFragment {

    private List<Light> mLights;
    private static final String TAG = "LightsFragment";
    private Context mContext;
    private TitleView mTitleView;
    private SwipeRefreshLayout mSwiperefresh;
    private LightsRecyclerView mView;
    private View mViewAddRoot, mViewAdd, mViewAddLL;
    private View mViewSub;
    private View mTranslucentView;//透明的遮罩view

    private View mViewAddNull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = container.getContext();
        View view = inflater.inflate(R.layout.fragment_lights, container, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(view);
        // Runs after initView so the recycler, footer and mask already exist when data and
        // visibility are applied.
        update();
        return view;
    }

    @Override
    public void update() {
        // Keeps a reference to the shared list rather than a copy, so addSuccess appends to
        // ApplicationUtil.mLight itself when that list is non-null.
        mLights = ApplicationUtil.mLight;
        if (mView != null)
            mView.setData(mLights);
        resetAddView();
        updateOn();
    }

    //add
    private void resetAddView() {
        // Returns early before initView has created the footer views.
        if (mViewAddLL == null) return;
        // Hides the add button and its row once the count reaches maxLight, and shows them again
        // after a delete brings it below.
        if (mLights != null && mLights.size() >= ApplicationUtil.maxLight) {
            mViewAdd.setVisibility(View.GONE);
            mViewAddLL.setVisibility(View.GONE);
        } else {
            mViewAdd.setVisibility(View.VISIBLE);
            mViewAddLL.setVisibility(View.VISIBLE);
        }
        if (mView != null)
            mView.setData(mLights);
    }

    @Override
    public void updateOn() {
        if (mTranslucentView == null) return;
        if (!ApplicationUtil.mIsOn)
            mTranslucentView.setVisibility(View.VISIBLE);
        else mTranslucentView.setVisibility(View.GONE);
    }

    private View createAddView(View view) {
        // Inflates a fresh footer only when given null. With no parent, the layout params must be
        // set here.
        if (view == null) {
            view = getActivity().getLayoutInflater().inflate(R.layout.view_addview, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
        }
        return view;
    }

    private void initView(View view) {

        mTitleView = (TitleView) view.findViewById(R.id.fragment_lights_titleview);
        mTitleView.setOnRightImageClickListener(onEditListener);

        View addView = createAddView(null);
        mViewAddRoot = addView.findViewById(R.id.fragment_lights_add_root);
        mViewAdd = addView.findViewById(R.id.fragment_lights_add);
        mViewSub = addView.findViewById(R.id.fragment_lights_sub);
        mViewAddLL = addView.findViewById(R.id.fragment_lights_add_ll);
        mViewAdd.setOnClickListener(addListener);
        mViewSub.setOnClickListener(subListener);

        mView = view.findViewById(R.id.fragment_lights_recycler);
        mView.setOnClickItemListener(onClickItemListener);
        mView.setFooterView(addView);

        mTranslucentView = view.findViewById(R.id.fragment_lights_translucent);

        mSwiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.fragment_lights_swiperefresh);
        // Refresh is disabled, so the pull gesture is inert. The listener on the next lines only
        // unregisters itself on the first global layout.
        mSwiperefresh.setProgressViewEndTarget(false, 800);
        mSwiperefresh.setEnabled(false);
        mSwiperefresh.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        mViewAddRoot.addOnLayoutChangeListener(addOnLayoutChangeListener);
    }

    private View.OnLayoutChangeListener addOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs once: it unregisters before changing params, so the setLayoutParams below
            // cannot trigger it again.
            mViewAddRoot.removeOnLayoutChangeListener(this);
            ViewGroup.LayoutParams params = mViewAddRoot.getLayoutParams();
            // Half the width left after padding on both sides. With a 1080 px screen and 30 px
            // padding: (1080 - 60) / 2 = 510, so the height becomes 340.
            int width = (int) (ScreenUtils.getScreenWidth(mContext) - getResources().getDimension(R.dimen.recycler_padding) * 2) /2;
            params.height = mAddViewHeight = getH(width);
            mViewAddRoot.setLayoutParams(params);
        }

    };

    private int mAddViewHeight;

    private int getH(int width) {
        // Integer 2:3 ratio computed as width * 2 / 3, so 510 → 340 and 100 → 66.
        return width * 2/3;
    }

    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addLight();
        }
    };

    private View.OnClickListener subListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mView.setDel();
        }
    };

    /**
     * Non-null while an add waits for confirmation. It blocks further adds and is cleared only in
     * addSuccess.
     */
    Light lightPre = null;

    private void addLight() {

        if (lightPre != null) {
            Log.e(TAG, "正在添加,请稍后!");
            return;
        }
        mView.getAdapter();
        if (mLights == null)
            mLights = new ArrayList<>();
        Light light = new Light();

        //light  init
        light.setProgress(100);
        light.setProgressRGB(100);
        light.setProgressCCT(100);
        light.setProgressW(100);
        light.setWw(100);
        light.setRed(255);
        light.setGreen(0);
        light.setBlue(0);

        SkyDanceDeviceInfo deviceInfo = new SkyDanceDeviceInfo();
        // The display number is one more than the index from getZoneIndex. The zone-add command
        // below gets the zero-based value back as zoneId - 1.
        int zoneId = CmdTask.getInstance().getZoneIndex(true) + 1;
        deviceInfo.lampName = "Zone " + zoneId;

        deviceInfo.zoneControllerId = new byte[]{0,0};
        deviceInfo.ip = SkyDanceResponsedDataUtils.ip;
        // getType is read here, before setType(Dimmer) further down, so the device type comes from
        // the Light's initial type.
        deviceInfo.deviceType = IndexDataUtil.getDeviceType(light.getType());
        deviceInfo.zoneId = zoneId;

        SkyDanceController control = new SkyDanceController(deviceInfo);
        if (ApplicationUtil.controllersList != null
                && ApplicationUtil.controllersList.size() > 0){
            // Links the new controller to the parent at controllersIndex and adds it to that
            // parent's subDevices before any command is sent. With no parent controllers, it stays
            // standalone.
            control.ParentDevice = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
            control.cmdBuilder.ParentCmdBuilder = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).cmdBuilder;
            // add sub devices
            ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).subDevices.add(control);
        }

        light.setZoneId(zoneId);
        light.setController(control);
        light.setName(deviceInfo.lampName);//设备名字=zone名字

        light.setType(LightEnum.Dimmer);
        // The light becomes pending and the dialog appears only when the command call returns
        // true; otherwise lightPre stays null and the next tap can retry.
        if (CmdTask.getInstance().setControllerZoneAdd(control, deviceInfo.zoneId-1)) {
            lightPre = light;
            if (mConnectingDialog == null) {
                // The dialog is created once and reused by later adds.
                mConnectingDialog = CustomProgressDialog.show(mContext, true, mContext.getResources().getString(R.string.connecting));
                mConnectingDialog.show();
            } else {
                mConnectingDialog.show();
            }
        }
    }

    private CustomProgressDialog mConnectingDialog;

    /**
     * Called from outside this fragment when the add is confirmed. Without a pending light, it
     * only dismisses the dialog.
     */
    public void addSuccess() {
        if (mConnectingDialog != null) mConnectingDialog.dismiss();

        if (lightPre != null) {
            mLights.add(lightPre);
            mView.setData(mLights);
            // Scrolls using the new list size as the position and the footer height as the offset,
            // then re-checks the maxLight limit.
            mView.moveToPosition(mLights.size(), mAddViewHeight);
            resetAddView();
            lightPre = null;
        }
    }

    private LightsRecyclerView.OnClickItemListener onClickItemListener = new LightsRecyclerView.OnClickItemListener() {
        @Override
        public void onClickItem(int position) {
            Light light = mLights.get(position);
            // Taps on lights that are off are ignored.
            if (light.isOn()) {
                onJump(light);
            }
        }

        @Override
        public void onClickDel(int position) {
            // A deletion may drop the count below maxLight, so the add button's visibility is
            // recomputed.
            resetAddView();
        }
    };

    private void onJump(Light light) {
        // Does nothing when the host activity does not implement the interface.
        if (getActivity() instanceof OnClickFragmentInterface) {
            ((OnClickFragmentInterface) getActivity()).onClick(light);
        }
    }

    private TitleView.OnRightImageClickListener onEditListener = new TitleView.OnRightImageClickListener() {
        @Override
        public void onRightImageClick(View view) {
            if (ApplicationUtil.mIsOn) {
                Intent intent = new Intent(mContext, EditLightActivity.class);
                startActivity(intent);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ((HomeActivity) getActivity()).onRefresh();
            // Stops the spinner at once rather than waiting for the activity's refresh to finish.
            mSwiperefresh.setRefreshing(false);
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mSwiperefresh.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    private void updateUI() {

    }
}
