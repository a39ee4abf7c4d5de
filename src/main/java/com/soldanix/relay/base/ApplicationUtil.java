/*
 * Application subclass that holds process-wide state in static fields: the controllers and the
 * selected index, lights, scenes, Wi-Fi entries and flags read by screens. onCreate stores the
 * instance and context, configures the image loader, loads saved lights, reflectively initializes
 * listed module classes and points Constant's paths at the app files directory. Lights, scenes and
 * a MAC string are persisted through UtilObjectToSharedPreferences under fixed keys. The static
 * helpers read mContext, so they work only after onCreate has run.
 */
package com.soldanix.relay.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.soldanix.base.IComponentApplication;
import com.soldanix.relay.model.Light;
import com.soldanix.relay.model.LightScene;
import com.soldanix.relay.util.UtilObjectToSharedPreferences;
import com.soldanix.skydance.bean.APSettingMgr;
import com.soldanix.skydance.bean.SkyDanceController;
import com.soldanix.skydance.bean.WifiInfo;
import com.soldanix.wifirelay.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationUtil extends Application {

    private static final String TAG = "ApplicationUtil";
    private static ApplicationUtil mThis;
    private static Context mContext;
    /**
     * Cleared by SceneTimerActivity when it is created and on every start.
     */
    public static boolean editTimerSave = false;

    public static List<SkyDanceController> controllersList = new ArrayList<>();
    /**
     * Callers read controllersList.get(controllersIndex) directly, so the index has to stay within
     * the list; getImgMacName and isShowTimer catch the exception when it does not.
     */
    public static int controllersIndex = 0;

    public static APSettingMgr apSettingMgr;
    public static byte[] zoneIds;
    public static byte[] deviceType;
    public static List<Light> mLight = new ArrayList<>();
    public static boolean mIsOn = true;
    public static boolean mIsDirectDevice = false;
    public static boolean mIsTimer = false;
    public static boolean mIsSendingNw = true;
    public static Light musicLight;
    public static Map<Integer, List<Light>> mLightMap = new HashMap<>();
    public static List<WifiInfo> wifiInfosList = new ArrayList<>();
    public static List<LightScene> mLightScenes = new ArrayList<>();
    public static int maxLight = 16;
    private static final String SP_KEY_LIGHT = "SP_KEY_LIGHT";
    private static final String SP_KEY_SCENEN = "SP_KEY_SCENEN";
    private static final String SP_KEY_MAC = "MAC";

    public static final String WIFIRELAYDIM = "0101";
    public static final String WIFIRELAYDIM2 = "0102";
    public static final String WIFIRELAYDIM3 = "0103";
    public static final String WIFIRELAYDIM4 = "0104";
    public static final String WIFIRELAYDIM5 = "0105";
    public static final String WIFIRELAYDIM8 = "0108";
    public static final String WIFIRELAYDIM12 = "010B";
    public static final String WIFIRELAYDIM16 = "010C";
    public static final String WIFIRELAYDIM24 = "010D";
    public static final String WIFIRELAYRGB = "0113";
    public static final String WIFIRELAYRGBW = "0114";
    public static final String WIFIRELAYRGBWWNW = "0115";
    public static final String WIFIRELAYWWNW = "0112";
    public static final String WIFIRELAYRGBmSPI = "0231";
    public static final String WIFIRELAYWWNWCW = "0123";
    public static final String WIFIRELAYRGBmDMX = "0431";

    /**
     * Uses the application context, so it fails if called before onCreate has set mContext.
     */
    public static String getRString(int id) {
        return getContext().getResources().getString(id);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mThis = this;
        // mContext must be set before the calls below, since readLight and the image loader setup
        // both read it.
        mContext = getApplicationContext();
        initImageLoader(mContext);
        readLight();
        modulesApplicationInit();
        // getDimension returns pixels for the current screen; the value is capped at 48, so a
        // resource that resolves to 72 pixels leaves pickerWH at 48.
        Constant.pickerWH = (int) (mContext.getResources().getDimension(R.dimen.picker_wh));
        if(Constant.pickerWH>48){
            Constant.pickerWH = 48;
        }
        
        // Replaces Constant's defaults with paths under the app's private files directory;
        // DOCUMENT_IMAGE is the root plus a slash and the corp image sits inside it.
        // BaseActivity.checkAppPermission creates these directories.
        Constant.DOCUMENT_ROOT = getFilesDir().getAbsolutePath();
        Constant.DOCUMENT_ERROR = getFilesDir().getAbsolutePath() + "/Android";
        Constant.DOCUMENT_IMAGE = Constant.DOCUMENT_ROOT + "/";
        Constant.DOCUMENT_CORP_NAME =Constant.DOCUMENT_IMAGE + "corp.png";
    }

    /**
     * Class names loaded by reflection in modulesApplicationInit; a name that is not on the
     * classpath only prints a stack trace.
     */
    private static final String[] MODULESLIST = {"com.soldanix.socketservice.ApplicationU"};

    /**
     * Creates each listed class through its no-argument constructor and passes this application to
     * init only when the object implements IComponentApplication. Not-found, access and
     * instantiation failures are printed and the loop goes on to the next name.
     */
    private void modulesApplicationInit() {
        IComponentApplication iComponentApplication;
        Object object;
        for (String cls : MODULESLIST) {
            try {
                object = Class.forName(cls).newInstance();
                if (object instanceof IComponentApplication) {
                    iComponentApplication = (IComponentApplication) object;
                    iComponentApplication.init(mThis);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    public static Context getContext() {
        return mContext;
    }

    public static ApplicationUtil getThis() {
        return mThis;
    }

    /**
     * Default display options given to the loader in initImageLoader: memory cache only, exact
     * stretch scaling, RGB_565 bitmaps and a rounding radius of 0.
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)
            .delayBeforeLoading(100)
            // 加载图片时把图片存到缓存
            .cacheInMemory(true)
            .cacheOnDisk(false)
            // 不考虑Exif 旋转的角度
            .considerExifParams(false)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(0)).handler(new Handler())
            .build();

    /**
     * LIFO ordering loads the most recently requested images first, worker threads run below
     * normal priority and disk cache file names are MD5 hashes.
     */
    private void initImageLoader(Context context) {

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        config.defaultDisplayImageOptions(options);
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /*
     * 判断App是否处于前台
     */
    public static boolean isAppForground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取版本号名称()
     */
    public static String getVersionName() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo;
        String versionName = "";
        try {
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(),
                    0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * True when the installed app has FLAG_DEBUGGABLE set; any exception, such as a null context
     * before onCreate, gives false.
     */
    public static boolean isApkInDebug() {
        try {
            ApplicationInfo info = getContext().getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 返回Context对应的Activity
     */
    public static Activity contextToActivity(Context context) {

        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return contextToActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    /**
     * True only when Wi-Fi network info exists and reports connected.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // null when the phone has no Wi-Fi network at all
        if (info != null && info.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 关闭除主页外的所有activity
     */
    public static void finishActivity() {
        ActivityContainer.getInstance().removeAllActivityNotHome();
    }

    /**
     * 保存设备
     */
    public static void saveLight() {
        Log.e(TAG, "保存设备");
        UtilObjectToSharedPreferences.saveObject(mContext, SP_KEY_LIGHT,
                mLight);

    }

    /**
     * 保存设备
     */
    public static void saveLight(Light light) {
        if (mLight != null) {
            for (int i = 0; i < mLight.size(); i++) {
                Light l = mLight.get(i);
                if (l.getZoneId() == light.getZoneId()) {
                    mLight.set(i, light);
                }
            }

            saveLight();
        }

    }

    /**
     * 读取设备
     */
    public static List<Light> readLight() {
        Object obj =
                UtilObjectToSharedPreferences.readObject(mContext, SP_KEY_LIGHT);
        if (obj != null) {
            mLight = (List<Light>) obj;
        } else {
            mLight = new ArrayList<Light>();
        }
        return mLight;
    }


    /**
     * 从设备列表中获取指定组的设备
     */
    public static Light getLightByZoneId(int zoneId) {
        if (mLight != null) {
            for (Light light : mLight) {
                if (light.getZoneId() == zoneId) {
                    return light;
                }
            }
        }
        return null;
    }

    /**
     * 保存场景
     */
    public static void saveScene() {
        UtilObjectToSharedPreferences.saveObject(mContext, SP_KEY_SCENEN,
                mLightScenes);
    }

    /**
     * 读取场景
     */
    public static List<LightScene> readScenes() {
        Object obj =
                UtilObjectToSharedPreferences.readObject(mContext, SP_KEY_SCENEN);
        if (obj != null) {
            mLightScenes = (List<LightScene>) obj;
        } else {
            mLightScenes = new ArrayList<LightScene>();
        }
        return mLightScenes;
    }

    /**
     * 保存mac地址
     */
    public static void saveMac(String mac) {
        UtilObjectToSharedPreferences.saveObject(mContext, SP_KEY_MAC, mac);
    }

    /**
     * 读取mac地址
     */
    public static String readMac() {
        Object obj =
                UtilObjectToSharedPreferences.readObject(mContext, SP_KEY_MAC);
        if (obj != null) {
            return (String) obj;
        }
        return null;
    }

    /**
     * Wraps a MAC in parentheses, so a MAC m gives "(m)". It takes the selected controller's MAC
     * when controllers exist, otherwise the saved one; any exception, such as a bad index, also
     * falls back to the saved MAC. Null when neither source gives one.
     */
    public static String getImgMacName() {
        String imgMacName = null;
        try {
            if (controllersList != null && controllersList.size() > 0) {
                    imgMacName = "(" + ApplicationUtil.controllersList.get(controllersIndex).getMac() + ")";
            }else{
                String mac = ApplicationUtil.readMac();
                if (mac != null) {
                    imgMacName = "(" + mac + ")";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String mac = ApplicationUtil.readMac();
            if (mac != null) {
                imgMacName = "(" + mac + ")";
            }
        }
        return imgMacName;
    }

    /**
     * False whenever mIsTimer is off. Otherwise true as soon as one timer of the selected
     * controller has isOnOff set; an empty timer list or an exception such as a bad index gives
     * false.
     */
    public static boolean isShowTimer() {
        if (!ApplicationUtil.mIsTimer) {
            return false;
        }
        boolean isOn = false;
        try {
            SkyDanceController skyDanceController = ApplicationUtil.controllersList.get(controllersIndex);
            if (skyDanceController != null) {
                for (int i = 0; i < skyDanceController.timerData.size(); i++) {
                    if (skyDanceController.timerData.get(i).isOnOff()) {
                        isOn = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOn;
    }
}
