package com.soldanix.relay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.view.WiFiRecyclerView;
import com.soldanix.skydance.bean.APSettingMgr;
import com.soldanix.skydance.bean.WifiInfo;
import com.soldanix.wifirelay.R;

import java.util.List;

/**
 * Lists the Wi-Fi networks the controller sees; WiFiRecyclerView sends the chosen one with its
 * password. Back returns to the settings tab through HomeActivity.onBackPressed.
 */
public class WiFiFragment extends BaseFragment {
    private WiFiRecyclerView mView;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler = new Handler();
        View view = inflater.inflate(R.layout.fragment_wifi, container, false);
        TitleView titleView = (TitleView) view.findViewById(R.id.wifi_titleview);
        titleView.setOnLeftImageClickListener(v -> getActivity().onBackPressed());
        titleView.setOnRightImageClickListener2(v -> update());
        mView = (WiFiRecyclerView) view.findViewById(R.id.wifi_recycler);
        mView.setData(ApplicationUtil.wifiInfosList);
        update();
        return view;
    }

    /**
     * Asks the controller for the networks it sees; the scan blocks, so it runs off the main
     * thread and the list is shown on it.
     */
    @Override
    public void update() {
        final APSettingMgr apSettingMgr = ApplicationUtil.apSettingMgr;
        if (apSettingMgr == null) {
            return;
        }
        new Thread(() -> {
            final List<WifiInfo> list = apSettingMgr.searchWifi();
            handler.post(() -> {
                ApplicationUtil.wifiInfosList = list;
                if (mView != null) {
                    mView.setData(list);
                }
            });
        }).start();
    }

    @Override
    public void updateOn() {
    }
}
