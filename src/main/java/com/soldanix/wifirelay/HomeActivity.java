/*
 * Runs the main screen: a bottom bar with a power toggle and three tabs that swap between a lights
 * list, a scene list and a settings fragment, plus per-lamp detail fragments opened from the list.
 * On first launch a consent dialog must be accepted before controller scanning starts, and the
 * acceptance is stored in shared preferences so later launches scan at once. EventBus messages
 * delivered on the main thread refresh the visible fragment, write timer, zone and scene data into
 * ApplicationUtil's static fields, or are handed to ConnectionManager. The global flag
 * ApplicationUtil.mIsOn gates tab clicks and a translucent overlay, while updateTab,
 * switchFragment and mCurrentFragment together decide which fragment is on screen.
 */
package com.soldanix.wifirelay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soldanix.bean.EventMsg;
import com.soldanix.bean.EventMsgDis;
import com.soldanix.bean.TimerMsg;
import com.soldanix.relay.ConnectionManager;
import com.soldanix.relay.PrivacyActivity;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.base.Constant;
import com.soldanix.relay.base.NetworkChangedReceiver;
import com.soldanix.relay.basefragment.BaseFragment;
import com.soldanix.relay.fragment.CCTFragment;
import com.soldanix.relay.fragment.DimmerFragment;
import com.soldanix.relay.fragment.LightsFragment;
import com.soldanix.relay.fragment.OnClickFragmentInterface;
import com.soldanix.relay.fragment.RGBFragment;
import com.soldanix.relay.fragment.SceneFragment;
import com.soldanix.relay.fragment.SettingFragment;
import com.soldanix.relay.fragment.WiFiFragment;
import com.soldanix.relay.model.ConMsg;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.task.IndexDataUtil;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceDeviceInfo;
import com.soldanix.skydance.bean.TaskMsgConnect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the bar views and as the callback the lights list uses to
 * report a tapped lamp, through the onClick(Light) overload.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, OnClickFragmentInterface {
    private static final String TAG = "HomeActivity";

    private Context mContext;
    /**
     * Epoch milliseconds of the last back press that showed the exit hint; it stays zero until the
     * first such press.
     */
    private long mLastBackPressedTime;

    private View mOnOff;
    private View mLights;
    private View mScene;
    private View mSetting;
    private View mTranslucent;
    private View mLine;

    /**
     * Selected home tab, counted from 1: 1 is lights, 2 scenes, 3 settings, so mFragments[mTab -
     * 1] is its fragment.
     */
    private int mTab = 1;

    /**
     * Created once in onCreate and reused; switchFragment hides these instead of removing them, so
     * they keep their state between tab changes.
     */
    private BaseFragment[] mFragments;
    private Fragment mCurrentFragment;

    private  List<LightScene> mLightScenes;

    /**
     * Keys put here are LightEnum values even though the map is declared with Object keys.
     */
    private Map<Object, Light> map = new HashMap<>();
    //是否第一次使用，默认是
    private final String isFirstUseKey = "isFirstUse";
    /**
     * isFirstUseKey is used both as the preferences file name and as the boolean key inside it.
     */
    private SharedPreferences mPreferences;

    /**
     * Created lazily on the first resume and reused afterwards; onResume registers it and onPause
     * unregisters it, so the two calls stay paired.
     */
    private NetworkChangedReceiver netWorkStateReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        mFragments = new BaseFragment[3];
        mFragments[0] = new LightsFragment();
        mFragments[1] = new SceneFragment();
        mFragments[2] = new SettingFragment();
        initView();
        // The @Subscribe handlers below receive nothing until this registration, which onDestroy
        // undoes.
        EventBus.getDefault().register(mContext);
        mPreferences = getSharedPreferences(isFirstUseKey, MODE_PRIVATE);
        boolean isFirst = mPreferences.getBoolean(isFirstUseKey, true);
        if (isFirst) {
            // On first use the manager is only created here, and scanning waits until the user
            // accepts the dialog.
            ConnectionManager.getInstance(mContext);
            startDialog();
        } else {
            //非第一次使用这时候扫描
            ConnectionManager.getInstance(mContext).scanController();
        }

    }

    private void startDialog() {
        // show() runs before the window content is replaced, so the custom layout is set on a
        // dialog that is already visible.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_initmate);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(this.getDrawable(R.drawable.dialog_left_right_title_normal2));
            //找到对应控件
            TextView textView = (TextView) window.findViewById(R.id.tv_content);
            TextView btnNegative = (TextView) window.findViewById(R.id.tv_cancel);
            TextView btnPositive = (TextView) window.findViewById(R.id.tv_agree);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append("    请你务必审慎阅读、充分理解“服务协议“和“隐私政策”各条款，包括但不限于:为了更好的向你提供服务，我们需要收集你的设备标识、操作日志等信息用于分析、优化应用性能。\n    你可阅读《服务协议》和《隐私政策》了解详细信息。如果你同意，请点击下面按钮开始接受我们的服务。");
            ClickableSpan pact1 = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, PrivacyActivity.class);
                    intent.putExtra("type","服务协议");
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false);
                }
            };
            ClickableSpan pact2 = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(mContext, PrivacyActivity.class);
                    intent.putExtra("type","隐私政策");
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false);
                }
            };
            // These spans use fixed character offsets into the text appended above, so any change
            // to that wording shifts which characters become clickable.
            sb.setSpan(pact1, 94, 100, 0);
            sb.setSpan(pact2, 101, 107, 0);
            // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
            // taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(sb, TextView.BufferType.SPANNABLE);
            //对控件设置监听
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the dialog and the activity without saving the flag, so the
                    // dialog appears again on the next launch.
                    dialog.cancel();
                    finish();
                }
            });
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting saves the flag with apply() before starting the scan that the
                    // first-use path deferred.
                    SharedPreferences.Editor editor = mPreferences.edit();
//将登录标志位设置为false，下次登录时不在显示首次登录界面
                    editor.putBoolean(isFirstUseKey, false);
                    editor.apply();
                    dialog.cancel();
                    ConnectionManager.getInstance(mContext).scanController();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the lights list on every return to the foreground, but only when it is the
        // visible fragment.
        if (mCurrentFragment instanceof LightsFragment) {
            ((LightsFragment) mCurrentFragment).update();
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(mContext);
        Log.e("onDestroy","手动释放资源");
        // Takes the singleton without a context, relying on the instance created in onCreate; the
        // process is then ended after super.onDestroy.
        ConnectionManager.getInstance().controllerRelease();
        super.onDestroy();
        System.exit(0);
    }

    private void initView() {
        findViewById(R.id.activity_home_frame);
        mOnOff = findViewById(R.id.activity_home_tab_on);
        mOnOff.setOnClickListener(this);
        mLights = findViewById(R.id.activity_home_tab_lights);
        mLights.setOnClickListener(this);
        mScene = findViewById(R.id.activity_home_tab_scene);
        mScene.setOnClickListener(this);
        mSetting = findViewById(R.id.activity_home_tab_setting);
        mSetting.setOnClickListener(this);
        mTranslucent = findViewById(R.id.activity_translucent);
        mLine = findViewById(R.id.activity_home_line);
        // Selects the initial tab and attaches its fragment, which is why the fragments must exist
        // before initView runs.
        updateTab();
    }

    /**
     * Changes the shared flag first, then redraws the bar so updateTab reads the new value.
     */
    private void setAppOn(boolean isOn){
        ApplicationUtil.mIsOn = isOn;
        if (ApplicationUtil.mIsOn) {
            mOnOff.setBackground(getDrawable(R.drawable.tab_onoff_selector));
            mLine.setVisibility(View.VISIBLE);
        } else {
            mOnOff.setBackground(getDrawable(R.drawable.tab_onoff_selector_highlight));
            mLine.setVisibility(View.GONE);
        }
        updateTab();
    }

    @Override
    public void onClick(View v) {
        // While the app is off, every view except the power toggle is ignored.
        if (v.getId() != mOnOff.getId() && !ApplicationUtil.mIsOn) {
            return;
        }
        if (v.getId() == mOnOff.getId()) {
            setAppOn(!ApplicationUtil.mIsOn);
            // The toggle sends a switch command and updates only the visible fragment; other
            // fragments are not told here.
            CmdTask.getInstance().setMultiSwitchState();
            // 只单独更新当前Fragment的开关状态
            ((BaseFragment) mCurrentFragment).updateOn();
            return;
        } else if (v.getId() == mLights.getId()) {
            mTab = 1;
        } else if (v.getId() == mScene.getId()) {
            mTab = 2;
        } else if (v.getId() == mSetting.getId()) {
            mTab = 3;
        }
        updateTab();

    }

    public void updateTab() {
        mLights.setBackground(this.getDrawable(R.drawable.tab_lights_selector));
        mScene.setBackground(this.getDrawable(R.drawable.tab_scene_selector));
        mSetting.setBackground(this.getDrawable(R.drawable.tab_setting_selector));
        if (ApplicationUtil.mIsOn) {
            // Each tab's normal background is reset above, so at most one tab shows the highlight;
            // when off, none is highlighted and the overlay covers the bar.
            switch (mTab) {
                case 1:
                    mLights.setBackground(getDrawable(R.mipmap.bar_button_2_highlight));
                    break;
                case 2:
                    mScene.setBackground(getDrawable(R.mipmap.bar_button_3_highlight));
                    break;
                case 3:
                    mSetting.setBackground(getDrawable(R.mipmap.bar_button_4_highlight));
                    break;
            }
            mTranslucent.setVisibility(View.GONE);
        } else {
            mTranslucent.setVisibility(View.VISIBLE);
        }
        // Reattaches the tab's fragment even when the tab did not change; for example mTab 2 shows
        // mFragments[1], the scene list.
        switchFragment(mFragments[mTab - 1]);

    }

    /**
     * 切换fragment
     *
     * @param targetFragment 要切换的Fragment
     */
    private void switchFragment(Fragment targetFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // New fragments are added to the frame and already added ones are shown; in both branches
        // the outgoing home fragment is hidden and a detail fragment is removed.
        if (!targetFragment.isAdded()) {
            // 如果当前Fragment不为null且是主页Fragment，则隐藏掉
            if (mCurrentFragment != null) {
                if (isHomeFragment(mCurrentFragment)) {
                    transaction.hide(mCurrentFragment);
                } else {
                    transaction.remove(mCurrentFragment);
                }
            }
            // 添加Fragment
            transaction.add(R.id.activity_home_frame, targetFragment).commit();
        } else {
            // 如果当前Fragment不为null且是主页Fragment，则隐藏掉
            if (mCurrentFragment != null) {
                if (isHomeFragment(mCurrentFragment)) {
                    transaction.hide(mCurrentFragment);
                } else {
                    transaction.remove(mCurrentFragment);
                }
            }
            // 显示Fragment
            transaction.show(targetFragment).commit();
        }
        // Set after commit is called, so later checks against mCurrentFragment see the target
        // fragment.
        mCurrentFragment = targetFragment;
        if (mCurrentFragment instanceof LightsFragment) {
            ((LightsFragment) mCurrentFragment).update();
        } else if (mCurrentFragment instanceof SceneFragment) {
            ((SceneFragment) mCurrentFragment).update();
        }
    }

    private boolean isHomeFragment(Fragment fragment) {
        if (mFragments != null) {
            for (BaseFragment homeFragment : mFragments) {
                // Compares against the three stored home instances, so any detail or WiFi fragment
                // counts as not home.
                if (homeFragment.equals(fragment)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 点击item进入详情界面
     *
     * @param data 被点击的灯
     */
    @Override
    public void onClick(Light data) {
        if (data == null) {
            return;
        }
        LightEnum type = data.getType();
        BaseFragment fragment = null;
        // RGB, RGBW and RGB+CCT lamps share one fragment; the lamp type passed in the arguments
        // lets it tell them apart.
        switch (type) {
            case Dimmer:
                fragment = new DimmerFragment();
                break;
            case CCT_Lamp:
                fragment = new CCTFragment();
                break;
            case RGB_Lamp:
                fragment = new RGBFragment();
                break;
            case RGBW_Lamp:
                fragment = new RGBFragment();
                break;
            case RGB_CCT_Lamp:
                fragment = new RGBFragment();
                break;
            default:
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Constant.actToFraKey, type.name());
        fragment.setArguments(bundle);
        // Writes the device type derived from the lamp type into the controller's device info
        // before the detail fragment opens; nothing changes when the controller or its info is
        // null.
        byte[] deviceType = IndexDataUtil.getDeviceType(data.getType());
        SkyDanceController controller = data.getController();
        if (controller != null) {
            SkyDanceDeviceInfo deviceInfo = controller.getDeviceInfo();
            if (deviceInfo != null) {
                deviceInfo.deviceType = deviceType;
                controller.setDeviceInfo(deviceInfo);
                data.setController(controller);
            }
        }
        // Keyed by LightEnum, so only one Light per lamp type is kept and a later click on the
        // same type replaces it. getLight reads it back.
        map.put(type, data);
        switchFragment(fragment);

    }

    @Override
    public void onBackPressed() {
        // From a detail fragment, back returns to the current tab instead of leaving the activity.
        if (!isHomeFragment(mCurrentFragment)) {
            updateTab();
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Two presses within 2000 ms leave the app: a press at 10000 shows the hint, and one
            // at 11500 differs by 1500, so it reaches super.onBackPressed.
            if (currentTimeMillis - mLastBackPressedTime > 2000) {
                mLastBackPressedTime = currentTimeMillis;
                Toast.makeText(mContext, getResources().getString(R.string.exit_app_hint), Toast.LENGTH_SHORT).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    public Light getLight(LightEnum type) {
        if (type == null) {
            return null;
        } else {
            return map.get(type);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Constant.sceneCode) {
            // Only results carrying Constant.sceneCode are read as a scene; other result codes are
            // ignored.
            LightScene lightScene = (LightScene) data.getSerializableExtra(Constant.sceneKey);
            if (lightScene != null) {
                updateScene(lightScene);
            }
        }
    }

    /**
     * Updates the stored scene fragment directly, whether or not it is the one on screen.
     */
    private void updateScene(LightScene lightScene) {
        if (lightScene != null) {
            ((SceneFragment) mFragments[1]).updateLightScene(lightScene);
        }
    }

    /**
     * The WiFi fragment is not a home fragment, so switching away later removes it rather than
     * hiding it.
     */
    public void setWiFi() {
        switchFragment(new WiFiFragment());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConMsg event) {
        // Type 1 refreshes the lights list, type 2 redraws the bar from the current on/off flag,
        // and type 3 reattaches the current tab; other types do nothing.
        switch (event.getType()) {
            case 1:
                //当前界面不一定是LightsFragment 需要做instanceof判断
                if (mCurrentFragment instanceof LightsFragment) {
                    ((LightsFragment) mCurrentFragment).update();
                }
                break;
            case 2:
                setAppOn(ApplicationUtil.mIsOn);
                break;
            case 3:
                try {
                    // Wrapped in try so a failing fragment transaction does not crash the event
                    // dispatch.
                    switchFragment(mFragments[mTab - 1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    //连接上之后 就会第一次查询控制器数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskMsgConnect event) {
        if (event.isConnect()) {
            ConnectionManager.getInstance().queryControllerNumberAndName(true, ApplicationUtil.controllersIndex);
        }
    }

    //更新灯控器定时数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimerMsg event) {
        if (event.getType() == 4) {
            try {
                // Stores the timers on the controller at controllersIndex; a bad index or missing
                // list is caught and only logged.
                ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).timerData = event.getTimerData();
                if (mCurrentFragment instanceof LightsFragment) {
                    ((LightsFragment) mCurrentFragment).update();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SkyDanceDeviceInfo info) {
        if (info != null) {
            int sceneIndex = info.sceneIndex;
            String sceneName = info.sceneName;
            // With no name from the device, the label is built from the scene string, a space and
            // the index.
            if (sceneName == null) {
                sceneName = getResources().getString(R.string.scene) + " " + sceneIndex;
            }
            // Scene indexes count from 1, so index 3 needs at least three stored scenes and
            // updates the one at list position 2; index 0 or below is ignored.
            if (sceneIndex > 0) {
                mLightScenes = ApplicationUtil.readScenes();
                if (mLightScenes != null && mLightScenes.size() >= sceneIndex) {
                    LightScene lightScene = mLightScenes.get(sceneIndex - 1);
                    // Saving is skipped when the name already matches, avoiding a write for every
                    // identical report.
                    if (!sceneName.equals(lightScene.getName())) {
                        lightScene.setName(sceneName);
                        if (mCurrentFragment instanceof SceneFragment) {
                            ((SceneFragment) mCurrentFragment).updateLightScene(lightScene);
                        }
                        // The edited list replaces the shared copy before saveScene persists it.
                        ApplicationUtil.mLightScenes = mLightScenes;
                        ApplicationUtil.saveScene();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMsgDis eventMsg) {
        ConnectionManager.getInstance().disConnectionOnMessageEvent(eventMsg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(byte[] zoneIds) {
        // Replaces the shared zone id array with the reference from the event.
        ApplicationUtil.zoneIds = zoneIds;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMsg eventMsg) {
        // Controller name replies tell the lights list that adding succeeded, colour temperature
        // replies clear the sending flag, and every other type goes to ConnectionManager.
        if (eventMsg.getType() == SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_SETTING) {
            if (mCurrentFragment instanceof LightsFragment) {
                ((LightsFragment) mCurrentFragment).addSuccess();
            }
        } else if (eventMsg.getType() == SkyDanceCmdContants.CMD_COLOR_TEMPERATURE) {
            ApplicationUtil.mIsSendingNw = false;
        } else {
            ConnectionManager.getInstance().onMessageEvent(eventMsg);
        }
    }

    //手动触发扫描
    public void onRefresh() {
        ConnectionManager.getInstance().scanController();
    }

    @Override
    protected void onResume() {
        // Reusing one receiver instance lets onPause unregister exactly the object registered
        // here.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetworkChangedReceiver();
        }
        IntentFilter filter = new IntentFilter();
        //添加接收网络变化的Action
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册广播接收
        registerReceiver(netWorkStateReceiver, filter);
        Log.e(TAG,"注册网络广播");
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Must balance the registration in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(netWorkStateReceiver);
        Log.e(TAG,"注销网络广播");
        super.onPause();
    }
}
