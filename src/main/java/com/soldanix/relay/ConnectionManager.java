/*
 * Keeps the app's connection to one controller over Wi-Fi: it scans, chooses a controller, queries
 * its sub-devices and watches for unanswered commands. scanController reports through
 * controllerChangedListener, which keeps one controller and calls queryControllerNumberAndName.
 * singleDeviceInfoChangedListener handles the replies, queries each sub-device's type and zone and
 * builds the lights, and onMessageEvent completes the connection when the switch state arrives.
 * timeRunnable counts down while a connection is pending and either retries or gives up;
 * disTimeRunnable disconnects and rescans when a sent command gets no reply. State is shared
 * through ApplicationUtil statics, and mIsConnectionSuccessful tells the countdown and late
 * callbacks to stop.
 */
package com.soldanix.relay;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.soldanix.bean.DeviceConstant;
import com.soldanix.bean.EventMsg;
import com.soldanix.bean.EventMsgDis;
import com.soldanix.bean.base.Device;
import com.soldanix.dialog.CustomProgressDialog;
import com.soldanix.relay.base.ActivityContainer;
import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseTaskSwitch;
import com.soldanix.relay.model.ConMsg;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightEnum;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.task.IndexDataUtil;
import com.soldanix.relay.view.dialog.DialogFragmentOK;
import com.soldanix.skydance.bean.APSettingMgr;
import com.soldanix.skydance.bean.OnControllerChangedListener;
import com.soldanix.skydance.bean.SkyDanceCmd;
import com.soldanix.skydance.bean.SkyDanceCmdContants;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.SkyDanceDeviceInfo;
import com.soldanix.socket.stable.ByteUtil2;
import com.soldanix.wifirelay.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    /**
     * Extra countdown periods allowed before giving up. A fresh scan and a user-chosen connection
     * reset mReConnectionCount to this value, and once the count reaches 0 the next expiry
     * releases the controllers and calls connectionTimeOut.
     */
    private static final int TIME_OUT_CONNECTION_COUNT = 1;
    //超时计数，计时线程每500毫秒减一
    private static final long TIME_OUT = 6;
    private static ConnectionManager mInstance;
    private static Context mContext;
    /**
     * Ticks left in the connection countdown. Scan callbacks, sub-device replies and command
     * replies set it back to TIME_OUT, which extends the wait while progress is being made.
     */
    private long mTimeIng = 0;
    private int mReConnectionCount = TIME_OUT_CONNECTION_COUNT;
    /**
     * Position in ApplicationUtil.controllersList of the controller being connected. It is also
     * the key into ApplicationUtil.mLightMap, and it returns to 0 once the list is cut down to the
     * chosen controller.
     */
    private int mCIndex = 0;
    /**
     * Set on a completed connection and also on a timeout. While it is true, timeRunnable exits at
     * its next tick and late scan results and switch-state replies are ignored; each new scan or
     * query clears it.
     */
    private boolean mIsConnectionSuccessful;
    private boolean first = true;
    /**
     * True when queryControllerNumberAndName(true, ...) started the connection, so an expiry only
     * counts down instead of rescanning. A scan result sets it back to false.
     */
    private boolean mIsUser;
    /**
     * Type-and-zone replies still awaited; each reply except the last lowers it.
     */
    private int mSubDevicesSendCount;
    /**
     * Foreground check state: 0 is idle, 1 is waiting for the controller's reply, 2 is timed out.
     * A reply arriving in state 2 is dropped.
     */
    private int mCheckNetting = 0;
    /**
     * Copied into SkyDanceCmd.mIsConnected by setConnected; once it is true, the type-and-zone
     * handler stops rebuilding the lights.
     */
    private boolean mIsConnected = false;
    private BaseTaskSwitch.OnTaskSwitchListener onTaskSwitchListener = new BaseTaskSwitch.OnTaskSwitchListener() {

        @Override
        public void onTaskSwitchToForeground() {
            Log.e(TAG, "切换到前台");
            // The first foreground callback only clears the flag; each later one runs the network
            // check.
            if (!first) {
                checkNetting();
            }
            first = false;
        }

        @Override
        public void onTaskSwitchToBackground() {
            Log.e(TAG, "切换到后台");
        }
    };

    public ConnectionManager() {
        // mContext is read here, so getInstance(Context) must be given a non-null context before
        // the first instance is built. The field initializers, including both Handlers and
        // mIsWifi, have already run on this thread at this point.
        mConnectingDialog = CustomProgressDialog.show(mContext, false, mContext.getResources().getString(R.string.connecting));
        mDialogFragmentTimeOut = new DialogFragmentOK();
        mDialogFragmentTimeOut.setCancelableEnable(false);
        //注册任务切换监听
        BaseTaskSwitch.init(ApplicationUtil.getThis()).setOnTaskSwitchListener(onTaskSwitchListener);

    }

    public static ConnectionManager getInstance() {
        // Reuses the last stored context; calling this before any getInstance(Context) builds the
        // instance with a null context.
        return getInstance(mContext);
    }

    public static ConnectionManager getInstance(Context context) {
        // The static context is replaced on every call, even when the instance already exists, so
        // later dialogs use the latest caller's context. connectionTimeOut casts that context to
        // Activity.
        mContext = context;
        if (mInstance == null) {
            mInstance = new ConnectionManager();
        }

        return mInstance;
    }

    /**
     * 是否已连接
     */
    public boolean isConnected() {

        // A disconnected state starts a scan as a side effect, and the flag is read right after
        // scanController returns.
        if (!mIsConnected) {

            scanController();
        }


        return mIsConnected;
    }

    /***
     * 设置连接情况
     */
    public void setConnected(boolean isConnected) {
        mIsConnected = isConnected;
        if (isConnected) {
            Log.e(TAG, "连接成功");
        }
        // The command layer keeps its own static copy of the flag, so both copies are updated
        // together.
        SkyDanceCmd.mIsConnected = isConnected;
        if (isConnected) {
            // Requires a controller at ApplicationUtil.controllersIndex. An exact match with a
            // fixed IP address sets the direct-device flag.
            int index = ApplicationUtil.controllersIndex;
            SkyDanceController dankeController = ApplicationUtil.controllersList.get(index);
            if ("10.10.100.254".equals(dankeController.getIp())) {
                ApplicationUtil.mIsDirectDevice = true;
            } else {
                ApplicationUtil.mIsDirectDevice = false;
            }
            Log.e(TAG, "是否为直连设备" + ApplicationUtil.mIsDirectDevice);
            Log.e(TAG, "查询到定时器setConnected" + isConnected + " 001");
            CmdTask.getInstance().queryPattermTimer(dankeController, 1);
            CmdTask.getInstance().querySceneNameAll(dankeController);
            //设置时钟
            CmdTask.getInstance().setConrectClock(dankeController);
            ApplicationUtil.mIsSendingNw = true;
        }
    }


    /**
     * 重连
     *
     * @param sc
     */
    public void reConnect(SkyDanceController sc) {
        sc.reConnect(sc.getIp());
    }


    /**
     * 检查网络连接
     */
    private void checkNetting() {


        Log.e(TAG, "前台:检查网络");
        // The check runs only when Wi-Fi is up and the current index lies inside the list.
        // Otherwise a reconnection starts at once.
        if (ApplicationUtil.isWifiConnected() && ApplicationUtil.controllersList != null && ApplicationUtil.controllersList.size() > ApplicationUtil.controllersIndex) {
            SkyDanceController sc = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
            // Arms the 6 s check. The number-and-name reply handler sets mCheckNetting back to 0,
            // so the delayed block then does nothing. Without a reply the state moves to 2 and a
            // reconnection starts, and any later reply is dropped.
            mCheckNetting = 1;

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCheckNetting == 1) {
                        mCheckNetting = 2;
                        Log.e(TAG, "前台:超时");
                        switchToForegroundReConnection();
                    }
                }
            }, 6 * 1000);
            CmdTask.getInstance().queryControllerNumberAndName(sc);
        } else {
            switchToForegroundReConnection();
            Log.e(TAG, "前台:控制器为空");
        }


    }

    public void switchToForegroundReConnection() {
        ConMsg msg = new ConMsg();
        msg.setType(3);
        EventBus.getDefault().post(msg);
        scanController();
        Log.e(TAG, "前台:重连");
    }


    /*****WIFI 变化*****/
    //标记之前是否为wifi
    private boolean mIsWifi = ApplicationUtil.isWifiConnected();

    /**
     * 网络变化处理
     */
    public void onNetChange() {
        boolean isWifi = ApplicationUtil.isWifiConnected();

        // Only a change between Wi-Fi and non-Wi-Fi is acted on, and repeated callbacks with the
        // same state return here. mIsWifi was first read when the manager was built.
        if (isWifi != mIsWifi) {
            mIsWifi = isWifi;
        } else {

            return;
        }

        if (isWifi) {
            Log.e(TAG, "连接wifi");
            scanController();
        } else {
            Log.e(TAG, "断开wifi");
            connectionTimeOut();
        }
    }


    /**
     * 搜索连接控制器
     */
    private void scanController(boolean isUser) {
        // A scan is not restarted while the connecting dialog is still showing, except by the
        // timer's retry (isUser true), which runs while it shows.
        if (!isUser && mConnectingDialog != null && mConnectingDialog.isShowing()) {
            Log.e(TAG, "正在连接");
            return;
        }
        // mIsWifi is the last state seen by onNetChange, not a fresh reading.
        if (!mIsWifi) {
            connectionTimeOut();
            return;
        }
        Log.e(TAG, "准备连接");

        // The settings manager is rebuilt for the chosen controller when onMessageEvent handles
        // the switch state.
        ApplicationUtil.apSettingMgr = null;
        if (!isUser) {
            // A fresh scan restores the retry budget, while a retry from the timer keeps the count
            // it already lowered.
            mReConnectionCount = TIME_OUT_CONNECTION_COUNT;
        }

        // Clearing the flag keeps timeRunnable counting and lets scan results and replies be
        // handled again.
        mIsConnectionSuccessful = false;
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog work is posted to uiHandler so that it runs on the thread that built
                // the manager.
                ActivityContainer.getInstance().removeAllActivityNotHome();
                if (mConnectingDialog != null && !mConnectingDialog.isShowing()) {
                    mConnectingDialog.show();
                }
                if (mDialogFragmentTimeOut.isVisible()) {
                    mDialogFragmentTimeOut.dismiss();
                }
            }
        });
        // onMessageEvent shuts this pool down after a success, so a later scan needs a new
        // executor. The single thread runs one countdown at a time; a second execute that arrives
        // while one is looping waits in the queue until that loop returns.
        if (timeThreadPool.isShutdown()) {
            timeThreadPool = Executors.newSingleThreadExecutor();
        }

        mTimeIng = TIME_OUT;
        timeThreadPool.execute(timeRunnable);
        // The scan results arrive in controllerChangedListener.
        CmdTask.getInstance().scanController(controllerChangedListener, true);
    }

    /**
     * 搜索连接控制器
     */
    public void scanController() {
        scanController(false);
    }


    /**
     * 连接超时
     */
    private void connectionTimeOut() {
        // Setting the success flag here stops timeRunnable and makes late results be ignored. It
        // does not mark a real success.
        mIsConnectionSuccessful = true;
        controllerRelease();

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConnectingDialog.isShowing()) {
                        mConnectingDialog.dismiss();
                    }
                    if (mDialogFragmentTimeOut != null) {
                        // dismiss throws for a dialog never shown (no fragment manager yet)
                        if (mDialogFragmentTimeOut.isAdded()) mDialogFragmentTimeOut.dismiss();
                        mDialogFragmentTimeOut = new DialogFragmentOK();
                        // mContext must be an Activity here. Any exception, including a failed
                        // cast, is caught and printed, and the timeout dialog is then not shown.
                        mDialogFragmentTimeOut.show(((Activity) mContext).getFragmentManager(), TAG, connectConnectListener, mContext.getResources().getString(R.string.check_network));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 断开连接
     */
    public void controllerRelease() {

        if (ApplicationUtil.controllersList != null) {
            for (SkyDanceController dankeController : ApplicationUtil.controllersList) {
                dankeController.release();
            }
        }
        Log.e(TAG, "手动释放");
        // This also clears both connected flags and skips the follow-up queries in setConnected.
        setConnected(false);
    }

    public void queryControllerNumberAndName(boolean isUser, int index) {
        mIsConnectionSuccessful = false;
        // A user-chosen controller gets its own retry budget and a fresh countdown. The dialog is
        // shown directly here, so a call with isUser true must come from the UI thread.
        if (isUser) {
            mReConnectionCount = TIME_OUT_CONNECTION_COUNT;
            mIsUser = true;
            mCIndex = index;

            mConnectingDialog.show();
            if (mDialogFragmentTimeOut.isVisible()) {
                mDialogFragmentTimeOut.dismiss();
            }
            if (timeThreadPool.isShutdown()) {
                timeThreadPool.shutdownNow();
                timeThreadPool = Executors.newSingleThreadExecutor();
            }

            mTimeIng = TIME_OUT;
            timeThreadPool.execute(timeRunnable);
        }

        if (ApplicationUtil.controllersList.size() > 0) {
            // An index past the end steps back once: with 3 controllers, index 3 picks index 2.
            if (mCIndex >= ApplicationUtil.controllersList.size()) {
                if (mCIndex == 0) {
                    //异常情况
                    return;
                }
                mCIndex -= 1;
            }

            SkyDanceController sc = ApplicationUtil.controllersList.get(mCIndex);

            try {
                Log.e(TAG, mIsUser + "连接:" + mCIndex + " " + sc.getDeviceInfo().ssid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removing the listener before adding it keeps it registered only once, even when this
            // controller was queried before.
            sc.removeOnDeviceInfoChangedListener(singleDeviceInfoChangedListener);
            sc.addOnDeviceInfoChangedListener(singleDeviceInfoChangedListener);
            // Resetting the check state makes the number-and-name reply take the connection path
            // instead of the foreground-check path.
            mCheckNetting = 0;
            //去除其他
            for (int i = ApplicationUtil.controllersList.size() - 1; i >= 0; i--) {
                SkyDanceController skyDanceController = ApplicationUtil.controllersList.get(i);
                if (!skyDanceController.equals(sc)) {
                    skyDanceController.release();
                    Log.e(TAG, "清除:" + skyDanceController.getClass());
                    ApplicationUtil.controllersList.remove(skyDanceController);

                }
            }
            mCIndex = ApplicationUtil.controllersIndex = 0;
            Log.e(TAG, "列表大小:" + ApplicationUtil.controllersList.size());
            // The CMD_CONTROLLER_NUMBER_AND_NAME_QUERY branch of the listener registered above
            // handles this reply type.
            CmdTask.getInstance().queryControllerNumberAndName(sc);
        } else {
            Log.e(TAG, "列表为空");
        }
    }

    public void onMessageEvent(EventMsg event) {

        int type = event.getType();
        if (type == SkyDanceCmdContants.CMD_MUTIL_SWITCH_QUERY) {
            // Replies that arrive after a success or a timeout are ignored, so only the first
            // reply completes a connection.
            if (mIsConnectionSuccessful) {
                Log.e(TAG, "mIsConnectionSuccessful");
                return;
            }
            byte[] bytes = event.getBytes();
            // The first two bytes cover zones 1 to 8 and 9 to 16, so the payload needs at least
            // two bytes.
            byte[] zoneLow = ByteUtil2.getBooleanArray(bytes[0]);
            byte[] zoneHigh = ByteUtil2.getBooleanArray(bytes[1]);

            //电源状态
            ApplicationUtil.mIsOn = true;
            // Power counts as on unless a third byte is present and is zero.
            if (bytes.length >= 3) {
                if (bytes[2] == 0) {
                    ApplicationUtil.mIsOn = false;
                }
            }

            // This is the list the type-and-zone handler stored under the same index. It may be
            // null and is then stored as it is.
            List<Light> lights = ApplicationUtil.mLightMap.get(mCIndex);
            if (lights != null) {
                for (Light light : lights) {
                    int zoneId = light.getZoneId();
                    // Zone z from 1 to 8 reads zoneLow[8 - z], and a zone above 8 reads
                    // zoneHigh[16 - z]. For example, zone 3 reads zoneLow[5] and zone 10 reads
                    // zoneHigh[6].
                    if (zoneId <= 8) {
                        light.setOn(zoneLow[7 - (zoneId - 1)] == 1);
                    } else {
                        light.setOn(zoneHigh[7 - (zoneId - 8 - 1)] == 1);
                    }
                }
            }

            mIsConnectionSuccessful = true;
            ApplicationUtil.mLight = lights;
            ApplicationUtil.controllersIndex = mCIndex;
            ApplicationUtil.saveLight();
            updateList();

            // shutdown doesn't interrupt the running countdown; the countdown exits on its next
            // tick because the success flag is set, and the next scan creates a new pool.
            timeThreadPool.shutdown();
            mConnectingDialog.dismiss();
            //断开连接计时
            // The chain of an earlier connection is stopped first: shutdownNow interrupts its sleep.
            disTimeThreadPool.shutdownNow();
            disTimeThreadPool = Executors.newSingleThreadExecutor();
            // The reply watch starts idle; disConnectionOnMessageEvent arms it when a command is
            // sent.
            mSending = false;
            disTimeThreadPool.execute(disTimeRunnable);
            // The saved MAC makes controllerChangedListener prefer this controller on the next
            // scan.
            ApplicationUtil.saveMac(ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).getDeviceInfo().mac);

            // The settings manager is rebuilt for the connected controller's IP on port 48899
            // every time.
            ApplicationUtil.apSettingMgr = null;
            if (ApplicationUtil.apSettingMgr == null) {
                String ip = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex).getDeviceInfo().ip;
                ApplicationUtil.apSettingMgr = new APSettingMgr(ip, 48899, mContext);
            }

            // setConnected(true) runs after the lights are stored, and its flag then stops the
            // type-and-zone handler from rebuilding them.
            setConnected(true);
            ConMsg conMsg = new ConMsg();
            conMsg.setType(2);
            EventBus.getDefault().post(conMsg);
        }

    }


    private void updateList() {

        ConMsg conMsg = new ConMsg();
        // Type 1 is posted whenever the light list has changed.
        conMsg.setType(1);
        EventBus.getDefault().post(conMsg);
    }

    /**
     * Runs a 500 ms countdown on timeThreadPool and exits only once mIsConnectionSuccessful is
     * true. With TIME_OUT of 6, the counter reaches 0 after 6 ticks (3000 ms), and the retry block
     * is posted on the 7th tick; the counter restarts at once, so a slow main thread gets one retry.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    // An interrupt only cuts this sleep short; the loop carries on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mIsConnectionSuccessful) {
                    return;
                }
                if (mTimeIng > 0) {
                    mTimeIng -= 1;
                    Log.e(TAG, "time:" + mTimeIng);
                    continue;
                }
                mTimeIng = TIME_OUT;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTimeIng = TIME_OUT;
                        Log.e(TAG, "重新连接" + mReConnectionCount);
                        // With no retries left, the controllers are released before giving up.
                        if (mReConnectionCount == 0) {
                            controllerRelease();
                        }
                        // A user-chosen connection is never rescanned; its extra period only waits
                        // longer for the pending query.
                        if (mIsUser) {
                            if (mReConnectionCount > 0) {
                                --mReConnectionCount;
                            } else {
                                connectionTimeOut();
                            }
                        } else {
                            // With TIME_OUT_CONNECTION_COUNT at 1, the first expiry lowers the
                            // count to 0 and rescans. The second expiry releases the controllers
                            // and times out.
                            if (mReConnectionCount > 0) {
                                --mReConnectionCount;

                                scanController(true);
                            } else {
                                connectionTimeOut();
                            }
                        }

                    }
                });

            }

        }
    };


    DialogFragmentOK.DialogFragmentLeftRightListener connectConnectListener = new DialogFragmentOK.DialogFragmentLeftRightListener() {
        @Override
        public void onClickLeft(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }

    };


    public OnControllerChangedListener controllerChangedListener = new OnControllerChangedListener() {

        @Override
        public void onControllerListChanged(List<SkyDanceController> inControllersList) {

            Log.e(TAG, "mIsConnectionSuccessful：" + mIsConnectionSuccessful);

            // Every scan callback restarts the countdown, even one that is ignored below.
            mTimeIng = TIME_OUT;

            if (mIsConnectionSuccessful) {
                return;
            }

            if (inControllersList != null) {
                Log.e(TAG, "连接扫描到::size:" + inControllersList.size());
            }

            if (inControllersList != null && inControllersList.size() > 0) {
                // The previous controllers are released and replaced by the scanned ones.
                controllerRelease();
                ApplicationUtil.controllersList.clear();
                for (SkyDanceController dankeController : inControllersList) {

                    if (dankeController.getDeviceInfo().ssid == null) {
                        Log.e(TAG, "扫描到 ssid null");
                    } else {
                        Log.e(TAG, "扫描到 ssid :" + dankeController.getDeviceInfo().ssid);
                    }
                    ApplicationUtil.controllersList.add(dankeController);
                }
                ApplicationUtil.mIsDirectDevice = false;
                int size = ApplicationUtil.controllersList.size();
                if (size > 0) {
                    // Only a lone scanned controller at the fixed address counts as a direct
                    // device.
                    if (size == 1 && "10.10.100.254".equals(inControllersList.get(0).getIp())) {
                        ApplicationUtil.mIsDirectDevice = true;
                    }

                    // The connection is now scan-chosen, so the timer will rescan on expiry.
                    mIsUser = false;
                    //优先
                    String mac = ApplicationUtil.readMac();
                    Log.e(TAG, "旧设备:" + mac);
                    List<SkyDanceController> skyDanceControllerList = new ArrayList<SkyDanceController>();
                    // Walks from the end. A controller with the saved MAC wins at once; otherwise
                    // the candidates collect in reverse and the last scanned controller is kept.
                    // For [A, B, C] with B's MAC saved, C is removed and B is chosen; with no
                    // match, C is chosen.
                    for (int i = size - 1; i >= 0; i--) {
                        SkyDanceController skyDanceController = ApplicationUtil.controllersList.get(i);
                        if (mac != null && mac.equals(skyDanceController.getDeviceInfo().mac)) {
                            skyDanceControllerList.clear();
                            skyDanceControllerList.add(skyDanceController);
                            break;
                        } else {
                            skyDanceControllerList.add(skyDanceController);
                            ApplicationUtil.controllersList.remove(skyDanceController);
                        }
                    }
                    ApplicationUtil.controllersList.clear();
                    ApplicationUtil.controllersList.add(skyDanceControllerList.get(0));
                    mCIndex = ApplicationUtil.controllersIndex = 0;
                    SkyDanceController sc = ApplicationUtil.controllersList.get(ApplicationUtil.controllersIndex);
                    if (sc != null) {

                        long baseTime = Calendar.getInstance().getTimeInMillis();
                        // Blocks this thread and retries every 100 ms for about 5 s, resetting the
                        // countdown so the timer doesn't fire in the meantime. The query below is
                        // sent whether or not the controller connected.
                        while (!sc.isConnected()) {
                            Log.e(TAG, "连接中 reConnect");
                            mTimeIng = TIME_OUT;
                            sc.reConnect(sc.getIp());
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            long curTime = Calendar.getInstance().getTimeInMillis();
                            if (curTime - baseTime > 5000) {
                                break;
                            }
                        }
                        Log.e(TAG, "连接完成 reConnect");
                        mTimeIng = TIME_OUT;
                        queryControllerNumberAndName(false, mCIndex);
                    }
                }

            } else {
                Log.e(TAG, "testtesttesttest");
                // An empty result leaves no retries, so the next expiry releases the controllers
                // and reports a timeout instead of scanning again.
                mReConnectionCount = 0;
            }
        }
    };


    public Device.OnDeviceInfoChangedListener singleDeviceInfoChangedListener = new Device.OnDeviceInfoChangedListener() {
        @Override
        public void onDeviceInfoChanged(Device device, byte b) {

            SkyDanceController dankeController = (SkyDanceController) device;
            Log.e(TAG, "typetypetypetype:" + b);
            // b selects which reply is handled.
            if (b == SkyDanceCmdContants.CMD_MUTIL_SWITCH_SETTING) {
                //一键开关回复
                ApplicationUtil.saveLight();
                //更新数据
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateList();
                    }
                });


            } else if (b == SkyDanceCmdContants.CMD_CONTROLLER_TYPE_AND_ZOME_QUERY) {
                List<Device> subDevices = dankeController.subDevices;

                //查询设备类型，分区
                if (mSubDevicesSendCount > 1) {
                    --mSubDevicesSendCount;
                    mTimeIng = TIME_OUT;
                    Log.e(TAG, "mSubDevicesSendCount:" + mSubDevicesSendCount);
                    return;
                }
                List<Light> lights = new ArrayList<Light>();

                int size = subDevices.size();
                // Waits, extending the countdown, until the type map has an entry for each
                // sub-device. The map was cleared when these queries were sent.
                if (DeviceConstant.deviceTypeMap.size() < size) {
                    mTimeIng = TIME_OUT;
                    Log.e(TAG, "mTimeIng:" + mTimeIng);
                    return;
                }
                if (mIsConnected) {
                    Log.e(TAG, "已连接");
                    return;
                }

                Log.e(TAG, "sizesize:" + size);
                if (size > 0) {

                    // The switch-state query is sent before the lights are built.
                    CmdTask.getInstance().queryMutilSwitchState();
                    for (int i = 0; i < size; i++) {
                        SkyDanceController sc = (SkyDanceController) subDevices.get(i);
                        SkyDanceDeviceInfo deviceInfo = sc.getDeviceInfo();
                        byte[] zoneControllerId = deviceInfo.zoneControllerId;
                        deviceInfo.desAddress = deviceInfo.zoneControllerId;
                        //类型
                        Light light = ApplicationUtil.getLightByZoneId(deviceInfo.zoneId);
                        if (light == null) {
                            light = new Light();
                        }
                        light.setId(i);
                        light.setZoneId(deviceInfo.zoneId);
                        light.setDesAddress(zoneControllerId);
                        byte[] deviceType = deviceInfo.deviceType;
                        //设备类型为空
                        if (deviceType[1] == 0) {
                            deviceType = DeviceConstant.deviceTypeMap.get(light.getZoneId());
                            Log.e(TAG, deviceInfo.zoneId + "  " + light.getZoneId() + "类型为空,设置" + deviceType[1]);
                        }
                        ApplicationUtil.deviceType = deviceType;
                        LightEnum deviceTypeBase = IndexDataUtil.getDeviceType(deviceType);
                        // An unknown type falls back to Dimmer with byte 0x11. The array is
                        // written in place, so the change also reaches whichever array was picked
                        // above.
                        if (deviceTypeBase == null) {

                            Log.e(TAG, light.getZoneId() + "类型为空" + deviceType[1]);
                            deviceType[1] = (byte) 0x11;
                            deviceTypeBase = LightEnum.Dimmer;
                        }

                        light.setType(deviceTypeBase);

                        // The on state is the inverse of the controller's reported switch status.
                        boolean isOn = !sc.controllerCurrentPatternStatus.swichtStatus;

                        light.setName(deviceInfo.lampName);
                        deviceInfo.deviceType = deviceType;
                        sc.setDeviceInfo(deviceInfo);
                        light.setController(sc);
                        light.setOn(isOn);
                        lights.add(light);
                    }


                }

                // Stored under mCIndex even when empty; onMessageEvent reads the list from there.
                ApplicationUtil.mLightMap.put(mCIndex, lights);
                ApplicationUtil.saveLight();


            } else if (b == SkyDanceCmdContants.CMD_CONTROLLER_NUMBER_AND_NAME_QUERY) {
                //查询主控回复
                if (mCheckNetting > 0) {
                    if (mCheckNetting == 2) {
                        Log.e(TAG, "前台:已超时");
                        return;
                    }
                    // Clearing the state disarms the delayed timeout in checkNetting.
                    mCheckNetting = 0;
                    List<Device> subDevices = dankeController.subDevices;
                    int size = subDevices.size();
                    // Sub-devices and lights are compared by position, and any count or zone
                    // mismatch starts a reconnection.
                    if (size == ApplicationUtil.mLight.size()) {
                        for (int i = 0; i < size; i++) {
                            Light light = ApplicationUtil.mLight.get(i);
                            SkyDanceController sc = (SkyDanceController) subDevices.get(i);
                            int zoneId = light.getZoneId();
                            int zoneLight = sc.getDeviceInfo().zoneId;
                            if (zoneId != zoneLight) {
                                Log.e(TAG, "前台:分区不一致");
                                switchToForegroundReConnection();
                                return;
                            }
                        }
                        Log.e(TAG, "前台:网络正常");
                    } else {
                        Log.e(TAG, "前台:总分区不一致");
                        switchToForegroundReConnection();
                    }
                    return;

                }


                if (dankeController.controllerNumberAndNameQueryIsSuccess) {

                    // A third type byte of 0x80 sets the timer flag.
                    if (dankeController.getDeviceInfo().deviceType[2] == (byte) 0x80) {
                        ApplicationUtil.mIsTimer = true;
                    } else {
                        ApplicationUtil.mIsTimer = false;
                    }

                    List<Device> subDevices = dankeController.subDevices;
                    int size = subDevices.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            SkyDanceController sc = (SkyDanceController) subDevices.get(i);
                            // Each sub-device is linked to this controller and its command
                            // builder, and is addressed by its zone controller id.
                            sc.ParentDevice = dankeController;
                            sc.cmdBuilder.ParentCmdBuilder = dankeController.cmdBuilder;
                            SkyDanceDeviceInfo deviceInfo = sc.getDeviceInfo();
                            deviceInfo.desAddress = deviceInfo.zoneControllerId;
                        }
                    } else {
                        // With no sub-devices the connection ends here on the UI thread: the
                        // lights are cleared, the success flag stops the countdown and the dialog
                        // closes. setConnected(true) is not called on this path.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ApplicationUtil.mLight.clear();
                                updateList();
                                mIsConnectionSuccessful = true;
                                if (mConnectingDialog != null) {

                                    mConnectingDialog.dismiss();
                                }
                            }
                        });


                    }

                    //查询设备类型，分区
                    if (subDevices != null) {
                        // The count and the emptied type map gate the type-and-zone branch above.
                        mSubDevicesSendCount = subDevices.size();
                        DeviceConstant.deviceTypeMap.clear();
                        for (Device device1 : subDevices) {
                            SkyDanceController sc = (SkyDanceController) device1;

                            CmdTask.getInstance().queryControllerTypeAndZone(sc);
                        }
                    }


                }

            }

        }

        @Override
        public void onAllCmdSendFinished() {
            Log.e(TAG, "onAllCmdSendFinished");
        }
    };


    //dis
    private long disCount = 0;
    /**
     * Bound, like uiHandler, to the thread that built the manager; disConnection uses it to run
     * the rescan there.
     */
    private Handler disHander = new Handler();
    /**
     * True while a sent command is waiting for its reply; disTimeRunnable counts down only while
     * it is set.
     */
    private boolean mSending;
    /**
     * Reschedules itself on disTimeThreadPool every 800 ms. While mSending is set, disCount counts
     * down, and once it is below zero the controller is disconnected. Starting from 5 this takes 7
     * ticks, about 5600 ms. The return stops the chain, as does an interrupt when a new connection
     * shuts its pool down.
     */
    private Runnable disTimeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }  //计时
            if (mSending) {
                if (disCount >= 0) {
                    --disCount;
                } else {
                    if (mSending) {
                        mSending = false;
                        //断开
                        disConnection();
                        return;
                    }
                }
                Log.i(TAG, "dis:" + disCount);
            }

            // Rescheduling on the same single-thread pool keeps only one tick running at a time.
            disTimeThreadPool.execute(disTimeRunnable);
        }
    };
    private DialogFragmentOK mDialogFragmentTimeOut;
    /**
     * Created with the constructing thread's looper, so posted blocks run on that thread; the
     * countdown thread uses it to get back there.
     */
    private Handler uiHandler = new Handler();
    /**
     * Runs timeRunnable, and is replaced when found shut down.
     */
    private ExecutorService timeThreadPool = Executors.newSingleThreadExecutor();
    private ExecutorService disTimeThreadPool = Executors.newSingleThreadExecutor();
    private CustomProgressDialog mConnectingDialog;

    public void disConnectionOnMessageEvent(EventMsgDis eventMsg) {

        // An explicit disconnect request is handled before the type is read.
        if (eventMsg.getDis() != null && eventMsg.getDis()) {
            disConnection();
            return;
        }
        int type = eventMsg.getType();
        // CMD_MATH events neither arm nor disarm the watch.
        if (type == SkyDanceCmdContants.CMD_MATH) {
            return;
        }
        // A positive type marks a command sent and arms the watch at 5, which allows about 5.6 s
        // without a reply. A negative type marks a reply, disarms the watch and also extends the
        // connection countdown. Zero changes nothing.
        if (type > 0) {
            disCount = 5;
            mSending = true;
        } else if (type < 0) {
            Log.d(TAG, "收到回复");
            mTimeIng = TIME_OUT;
            disCount = TIME_OUT;
            mSending = false;
        }


    }

    /**
     * 断开连接
     */
    private void disConnection() {
        Log.e(TAG, "dis:已断开");
        // The controllers are released first, and the scan is posted so that it runs on
        // disHander's thread, not the caller's.
        controllerRelease();
        disHander.post(new Runnable() {
            @Override
            public void run() {
                scanController();
            }
        });
    }


}
