/*
 * Inflates the on/off layout to fill its container, and leaves its view setup and its update hooks
 * from BaseFragment empty.
 */
package com.soldanix.relay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.wifirelay.R;

public class OnoffFragment extends BaseFragment {
    private static final String TAG = OnoffFragment.class.getSimpleName();

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mContext = container.getContext();
        // The layout is inflated with no parent, so the next line sets match-parent layout
        // parameters itself.
        View v = inflater.inflate(R.layout.fragment_onoff, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView(v);
        return v;
    }

    private void initView(View view) {

    }

    private void updateUI(){

    }

    /**
     * Both BaseFragment update hooks do nothing here.
     */
    @Override
    public void update() {

    }

    @Override
    public void updateOn() {

    }


}
