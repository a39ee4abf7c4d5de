/*
 * Shows one fragment at a time in a container under a tab strip. setup must run before any addTab:
 * it builds the tab strip if the layout lacks one, stores the fragment manager and container id,
 * and makes the host its own tab listener. Each addTab records a TabInfo and an empty tab view.
 * onTabChanged then detaches the previous tab's fragment and adds or reattaches the chosen one in
 * a single transaction, before telling the listener given to setOnTabChangedListener.
 */
package com.soldanix.bottomnavigationlibrary;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * TabHost whose tabs are fragments shown in the container given to setup. A tab's fragment is
 * created on its first selection and only detached when another tab is chosen.
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private final List<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * Tab whose fragment is shown now; null until the first selection, so the first change
     * detaches nothing.
     */
    private TabInfo mLastTab;

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public MyFragmentTabHost(Context context) {
        this(context, null);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // A layout holding only the tab host gets the tab strip and the (empty) tab content
        // TabHost.setup looks for.
        if (findViewById(android.R.id.tabs) == null) {
            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            addView(ll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            FrameLayout content = new FrameLayout(context);
            content.setId(android.R.id.tabcontent);
            ll.addView(content, new LinearLayout.LayoutParams(0, 0));
            if (findViewById(containerId) == null) {
                FrameLayout real = new FrameLayout(context);
                real.setId(containerId);
                ll.addView(real, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            TabWidget tw = new TabWidget(context);
            tw.setId(android.R.id.tabs);
            ll.addView(tw, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // The super call is needed because the override below only stores the caller's listener,
        // which onTabChanged calls after the fragments are switched.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        mOnTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // Each tab's content is an empty View; the fragment, not the tab content, fills the
        // container given to setup.
        tabSpec.setContent(tag -> new View(mContext));
        // Registered before addTab, which selects the first tab at once.
        mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
        addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo tab = null;
        // With duplicate tags the last registered tab wins, since the loop does not stop at the
        // first match.
        for (TabInfo t : mTabs) {
            if (t.tag.equals(tabId)) {
                tab = t;
            }
        }
        // Only a change of tab is followed; a host that reports the shown tab again is ignored.
        if (tab == null || tab == mLastTab) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.detach(mLastTab.fragment);
        }
        if (tab.fragment == null) {
            // Created once, with the tab's args, and added under its tag; later selections
            // reattach this same instance instead of making a new one.
            tab.fragment = Fragment.instantiate(mContext, tab.clss.getName(), tab.args);
            ft.add(mContainerId, tab.fragment, tab.tag);
        } else {
            ft.attach(tab.fragment);
        }
        // commit schedules the transaction, so the fragment change appears after this method
        // returns.
        ft.commit();
        mLastTab = tab;
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }
}
