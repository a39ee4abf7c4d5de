/*
 * Settings tab that shows the selected controller's network name from ApplicationUtil and lets the
 * user change it through an edit dialog. On confirm, the new name and password go to the shared
 * APSettingMgr on a new thread. The name is also written into the controller object, so the label
 * shows it at once.
 */
package com.soldanix.relay.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.view.dialog.DialogFragmentEditWiFi;
import com.soldanix.skydance.bean.APSettingMgr;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.wifirelay.HomeActivity;
import com.soldanix.wifirelay.R;

/**
 * Settings tab: the way to the Wi-Fi page, the controller's own network name and password, and the
 * app's version.
 */
public class SettingFragment extends BaseFragment {
    private static final String TAG = "SettingFragment";
    private TextView mAp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // The cast expects the fragment to sit in HomeActivity; under any other activity this
        // click throws ClassCastException.
        view.findViewById(R.id.setting_wifi).setOnClickListener(v -> ((HomeActivity) getActivity()).setWiFi());
        mAp = (TextView) view.findViewById(R.id.setting_ap);
        // The dialog opens filled with the current name, which is null when no controller is
        // known.
        mAp.setOnClickListener(v -> new DialogFragmentEditWiFi().show(getActivity().getFragmentManager(), TAG, editWiFiListener, getSsid()));
        ((TextView) view.findViewById(R.id.setting_version)).setText("Version " + ApplicationUtil.getVersionName());
        update();
        return view;
    }

    /**
     * Hiding and showing the tab does not recreate the view, so the label is read again here to
     * pick up a controller that was found or renamed meanwhile.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            update();
        }
    }

    /**
     * The controller's own network name, as discovery read it; null with no controller.
     */
    private String getSsid() {
        if (ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > 0) {
            // controllersIndex is not checked here, so it must point inside the non-empty list.
            return ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).getDeviceInfo().ssid;
        }
        return null;
    }

    @Override
    public void update() {
        // mAp is null until onCreateView has run, so an earlier call does nothing.
        if (mAp != null) {
            String ssid = getSsid();
            mAp.setText("Controller network: " + (ssid != null ? ssid : ""));
        }
    }

    @Override
    public void updateOn() {
    }

    /**
     * Sends the new name and password through the connected controller's APSettingMgr, off the main
     * thread as the AT commands wait between sends.
     */
    private DialogFragmentEditWiFi.DialogFragmentLeftRightListener editWiFiListener = new DialogFragmentEditWiFi.DialogFragmentLeftRightListener() {
        @Override
        public void onClickLeft(DialogFragment dialog, final String ssid, final String pwd) {
            final APSettingMgr apSettingMgr = ApplicationUtil.apSettingMgr;
            // A blank name such as "  " is not sent, and the dialog still closes below.
            if (apSettingMgr != null && ssid.trim().length() > 0) {
                new Thread(() -> apSettingMgr.setAP(ssid, pwd)).start();
                SkyDanceController controller = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
                // The name is set locally without waiting for the AT commands, so update shows it
                // even if the send later fails.
                controller.setSsid(ssid);
                update();
            }
            dialog.dismiss();
        }

        @Override
        public void onClickRight(DialogFragment dialog) {
            dialog.dismiss();
        }
    };
}
