/*
 * Base activity for a bottom tab bar. A subclass lays out the screen in setContentView and then
 * calls the four-argument initData with parallel arrays of icons, pressed icons, titles and
 * fragments; those calls are not made here, so the subclass is responsible for them. initData
 * stores the arrays and builds one tab per fragment. Each tab title is also its tab id, which
 * onTabChanged maps back to an index before refreshing the icons. Tab 0's icon is set only by
 * switchOn, so switchOn must not be called before the arrays are supplied.
 */
package com.soldanix.bottomnavigationlibrary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class BottomNavigationActivity extends AppCompatActivity implements TabHost.OnTabChangeListener {

    private MyFragmentTabHost mTabHost;

    protected int[] mTabRes = new int[0];
    protected int[] mTabResPressed = new int[0];
    /**
     * Defaults used until initData replaces them; two titles repeat, so an id lookup on them finds
     * the first match.
     */
    protected String[] mTabTitle = new String[]{"首页", "我的", "我的", "我的"};
    protected Fragment[] mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initData so the subclass has already supplied the tab host and container
        // views that initView looks up.
        setContentView();

        initData();

    }


    /**
     * 初始化界面
     */
    public abstract void setContentView();


    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 配置TabHost
     *
     * @param mTabRes       底部图标
     * @param mTabResPressed 底部图标选中状态
     * @param mTabTitle     底部标签的标识
     * @param mFragments    底部图标切换对应的fragment
     */
    public void initData(int[] mTabRes, int[] mTabResPressed, String[] mTabTitle, Fragment[] mFragments) {
        this.mTabRes = mTabRes;
        this.mTabResPressed = mTabResPressed;
        this.mTabTitle = mTabTitle;
        this.mFragments = mFragments;
        // The arrays are indexed in parallel, so mTabRes, mTabResPressed and mTabTitle must be at
        // least as long as mFragments.
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.home_container);
        mTabHost.setOnTabChangedListener(this);

        for (int i = 0; i < mFragments.length; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabTitle[i]).setIndicator(getTabView(this, i));
            Bundle b = new Bundle();
            b.putString("from", "FragmentTabHost Tab");
            // Only each fragment's class is handed over, together with bundle b.
            mTabHost.addTab(tabSpec, mFragments[i].getClass(), b);
        }

        mTabHost.setCurrentTab(1);
    }

    /**
     * 监听底部图标切换事件
     *
     * @param tabId id
     */
    @Override
    public void onTabChanged(String tabId) {
        // Example: with titles {"首页","我的","我的","我的"}, tabId "我的" matches index 1 first and the
        // loop stops.
        for (int i = 0; i < this.mTabTitle.length; i++) {
            if (this.mTabTitle[i].equals(tabId)) {
                mTabHost.setCurrentTab(i);
                break;
            }
        }
        //选中状态切换
        updateTabState();
    }

    /**
     * 底部图标的选中状态
     */
    private void updateTabState() {
        TabWidget tabWidget = mTabHost.getTabWidget();
        // Index 0 is left out here; its icon is changed only through switchOn.
        for (int i = 1; i < tabWidget.getTabCount(); i++) {
            View view = tabWidget.getChildTabViewAt(i);
            ImageView iv = (ImageView) view.findViewById(R.id.tab_content_image);
            if (i == mTabHost.getCurrentTab()) {
                iv.setImageResource(mTabResPressed[i]);
            } else {
                iv.setImageResource(mTabRes[i]);
            }
        }
    }

    /**
     * 开关点亮
     */
    public boolean switchOn(boolean isOn) {
        TabWidget tabWidget = mTabHost.getTabWidget();
        View view = tabWidget.getChildTabViewAt(0);
        ImageView iv = (ImageView) view.findViewById(R.id.tab_content_image);
        if (isOn) {
            iv.setImageResource(mTabResPressed[0]);
        } else {
            iv.setImageResource(mTabRes[0]);
        }
        // Returns the argument unchanged.
        return isOn;
    }


    /**
     * 配置底部图标样式
     *
     * @param context 上下文
     * @param index   索引
     * @return view
     */
    private View getTabView(Context context, int index) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_tab_content, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_content_image);
        imageView.setImageResource(mTabRes[index]);
        return view;
    }
}
