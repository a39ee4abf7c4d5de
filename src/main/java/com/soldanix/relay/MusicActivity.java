/*
 * Runs a music and microphone screen that plays a chosen track list through a bound MediaService
 * and sends levels to ApplicationUtil.musicLight through CmdTask. onCreate binds the service,
 * starts a polling loop and queues a library scan on scanThreadPool. The scan sorts tracks by
 * pinyin, posts the full list over EventBus into mAllMusic, then restores the saved chosen tracks
 * into mMusics and hands them to the service paused. Once connected, mRunnable refreshes times,
 * seek bar, play button and title every second. In microphone mode, UtilRecord volume callbacks
 * are turned into a level, a value sent to the light, and a mic icon. isOver ends the polling loop
 * and guards against finishing twice.
 */
package com.soldanix.relay;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.base.BaseActivity;
import com.soldanix.relay.customview.TitleView;
import com.soldanix.relay.fragment.MusicListDialogFragment;
import com.soldanix.relay.model.Music;
import com.soldanix.relay.model.PinyinComparator;
import com.soldanix.relay.music.MediaService;
import com.soldanix.relay.music.UtilRecord;
import com.soldanix.relay.task.CmdTask;
import com.soldanix.relay.util.MusicUtils;
import com.soldanix.relay.util.UtilStatusView;
import com.soldanix.util.PinyinUtils;
import com.soldanix.wifirelay.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐、麦克风
 */
public class MusicActivity extends BaseActivity
{
    /**
     * Used both as the log tag and as the fragment tag of the music list dialog.
     */
    private static final String TAG = "MusicActivity";
    //音乐、话筒 切换部分    
    private View mVTypeMusic, mVTypeMic, mRecord;
    private ImageView mPlay, mMicV, mNext, mPre;
    private View mTypePlay, mViewTap;
    private TitleView mTitleView;
    /**
     * In microphone mode onBackPressed switches back to this music mode instead of leaving the
     * screen.
     */
    private boolean mIsMusic = true;//音乐:true 话筒:false
    //音乐部分音乐列表部分 音乐名字,当前音乐
    private TextView mTvSize;
    private TextView mTvName;
    private ImageView mCD;

    /**
     * Carries only mRunnable's one-second refresh, which onDestroy removes from it.
     */
    private Handler mHandler = new Handler();

    private TextView mCusTime, mTotalTime;//当前播放时间 总时长
    private SeekBar mSeekBar;

    /**
     * One degree per polling tick of about 100 ms, so the CD turns once in roughly 36 seconds.
     */
    private static final int mRotationSpeed = 1;
    private int mRotation = 0;

    /**
     * pollingThreadPool runs only the polling loop started in onCreate, and shutdownNow in
     * onDestroy interrupts its sleep.
     */
    private ExecutorService pollingThreadPool = Executors.newFixedThreadPool(20);
    /**
     * scanThreadPool runs musicsRunnable on one background thread, so library scans never
     * overlap.
     */
    final ExecutorService scanThreadPool = Executors.newSingleThreadExecutor();

    /**
     * 将CD视图的宽度设为与高度相同
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any message squares the CD, whatever its what value; the current height becomes both
            // sides, so a 300 px high view becomes 300 by 300.
            int height = mCD.getHeight();

            ViewGroup.LayoutParams param = mCD.getLayoutParams();
            param.height = height;
            param.width = height;

            mCD.setLayoutParams(param);

        }
    };

    private View.OnLayoutChangeListener cdOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removing itself means only the first layout change queues a resize; the polling loop
            // asks for another one later if the view is still not square.
            mCD.removeOnLayoutChangeListener(this);
            handler.sendEmptyMessageDelayed(0, 100);
        }
    };


    //list列表的全部数据
    private List<Music> mAllMusic;
    //拼音比较器
    private PinyinComparator mComparator;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(List<Music> musics) {
        // musicsRunnable has already set this field on the scan thread; this puts the same list in
        // place again on the main thread, where the list dialog reads it.
        mAllMusic = musics;
    }

    private final Runnable musicsRunnable = new Runnable() {
        @Override
        public void run() {
            // Scan steps run in order: load, assign index letters, sort by pinyin, publish, then
            // restore the saved choice, which needs the sorted full list.
            mAllMusic = MusicUtils.getMusicData(mContext);
            mAllMusic=filledData(mAllMusic);
            if (mAllMusic != null && mAllMusic.size() > 0) {
                if (mComparator == null)
                    mComparator = new PinyinComparator();
                Collections.sort(mAllMusic, mComparator);
            }

            // The post happens on the scan thread; the subscriber is marked MAIN, so it receives
            // the list on the main thread.
            EventBus.getDefault().post(mAllMusic);


            // Returns the list stored by MusicUtils.saveMusic in palyIndex.
            List<Music> list = MusicUtils.readMusic();

            if (list != null && list.size() > 0 && mAllMusic != null && mAllMusic.size() > 0) {
                final List<Music> restored = new ArrayList<>();
                // Restored order follows the saved order, and saved tracks whose path is no longer
                // in the library are dropped: saved [b, x] against library [a, b] restores [b].
                for (Music m : list) {
                    for (Music music : mAllMusic) {
                        if (m.getPath() != null && m.getPath().equals(music.getPath())) {
                            // Each matched track is also marked chosen in the full list, so the
                            // dialog shows it selected.
                            music.setChoose(true);
                            restored.add(music);
                        }
                    }
                }
                // mMusics is read on the main thread, so the restored list replaces it there, and
                // updateMusic touches views. The restored list is handed to the service paused.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMusics = restored;
                        updateMusic();
                        if (mMyBinder != null) {
                            mMyBinder.pauseMusic();
                        }
                    }
                });
            }
        }
    };

    private List<Music> filledData(List<Music> musics) {
        // Null in gives null out, and the sort and restore in musicsRunnable are then skipped.
        if (musics == null)
            return null;
        // The returned list holds the same Music objects as the input, each with its index letter
        // set.
        List<Music> mSortList = new ArrayList<>();
        for (int i = 0; i < musics.size(); i++) {
            Music sortModel = musics.get(i);
            //汉字转换成拼音
            String pinyin = PinyinUtils.getPingYin(sortModel.getName());
            // Only the first pinyin character counts, upper-cased: pinyin starting with "q" gives
            // "Q", and one starting with a digit falls to "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setLetters(sortString.toUpperCase());
            } else {
                sortModel.setLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    private TitleView.OnLeftImageClickListener onBackListener =
            new TitleView.OnLeftImageClickListener() {
                @Override
                public void onLeftImageClick(View v) {
                    onBackPressed();
                }
            };

    private View.OnClickListener onMusicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mIsMusic = true;
            updateTab();
        }
    };
    private View.OnClickListener onMicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The switch happens only when checkAppPermission reports RECORD_AUDIO as granted;
            // otherwise the screen stays in music mode.
            if (checkAppPermission(Manifest.permission.RECORD_AUDIO)) {
                mIsMusic = false;
                updateTab();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // From microphone mode, back returns to music mode and stops recording through updateTab.
        if (!mIsMusic) {
            mIsMusic = !mIsMusic;
            updateTab();
            return;
        }
        if (isOver)
            return;
        // Setting isOver before finish stops the polling loop right away and makes a second back
        // press do nothing.
        isOver = true;
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        UtilStatusView.setColor(this, getResources().getColor(R.color.status_color));

        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered before the scan is queued, so the list posted by musicsRunnable finds this
        // subscriber.
        EventBus.getDefault().register(this);

        mTitleView = (TitleView) findViewById(R.id.activity_music_titleview);
        mTitleView.setOnLeftImageClickListener(onBackListener);

        mViewTap = findViewById(R.id.activity_music_tap);

        mVTypeMusic = findViewById(R.id.activity_music_type_music);
        mVTypeMusic.setOnClickListener(onMusicClickListener);
        mVTypeMic = findViewById(R.id.activity_music_type_mic);
        mVTypeMic.setOnClickListener(onMicClickListener);

        //音乐播放
        mTypePlay = findViewById(R.id.activity_music_type_play);
        mTvSize = findViewById(R.id.activity_music_size);
        mSeekBar = findViewById(R.id.activity_music_seek);


        mPlay = findViewById(R.id.activity_music_btn_play);


        mCusTime = findViewById(R.id.activity_music_tv_cus_time);
        mTotalTime = findViewById(R.id.activity_music_tv_total_time);


        mPlay.setOnClickListener(playListener);
        mNext = findViewById(R.id.activity_music_btn_next);
        mNext.setOnClickListener(nextListener);
        mPre = findViewById(R.id.activity_music_btn_pre);
        mPre.setOnClickListener(preListener);
        mTvName = findViewById(R.id.activity_music_tv_music_name);

        mRecord = findViewById(R.id.activity_music_type_record);
        mMicV = findViewById(R.id.activity_music_mic_v);

        mCD = findViewById(R.id.activity_music_cd);
        mCD.addOnLayoutChangeListener(cdOnLayoutChangeListener);


        MediaServiceIntent = new Intent(this, MediaService.class);
        // bindService is called here and again from a handler post with zero delay, both with the
        // same connection; BIND_AUTO_CREATE starts the service if it is not running.
        bindService(MediaServiceIntent, mServiceConnection, BIND_AUTO_CREATE);


        new Handler().postDelayed(new Runnable() {
            public void run() {
                bindService(MediaServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            }
        }, 0);


        //声音读取
        record = new UtilRecord();
        // Only the volume callback does work; it feeds setVolume. Recording starts only through
        // updateTab or onStart in microphone mode.
        record.setOnRecordListener(onRecordListener);


        pollingThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread until isOver; shutdownNow in onDestroy interrupts the
                // sleep, the interrupt is printed, and the check below ends the loop.
                while (!isOver) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Re-checked after the sleep so no command is sent once the screen has been
                    // torn down.
                    if(isOver)
                        return;


                    // Both the light command and the CD rotation happen only while the service
                    // reports playing and ApplicationUtil.musicLight is set.
                    if (mMyBinder != null && mMyBinder.isPlaying()) {

                        if (ApplicationUtil.musicLight != null) {
                            int music = mMyBinder.getMusic();
                            // The binder's music value is sent every tick, about ten times a
                            // second.
                            CmdTask.getInstance().setMusic(ApplicationUtil.musicLight, music);

                            //CD旋转
                            mRotation += mRotationSpeed;

                            // Keeps the angle between 0 and 360: at 360 the next tick gives 361,
                            // which resets to 0.
                            if (mRotation > 360) {
                                mRotation = 0;
                            } else if (mRotation < 0) {
                                mRotation = 0;
                            }
                            // If the CD is not yet square, rotation is skipped for this tick and a
                            // resize is requested on the main thread. The view is turned on the
                            // main thread too, which owns it.
                            if (mCD.getWidth() != mCD.getHeight()) {
                                Log.e(TAG, mCD.getWidth() + " " + mCD.getHeight());
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                        // Pivoting on the centre makes the CD turn in place rather
                                        // than around its corner.
                                        mCD.setPivotX(mCD.getWidth() / 2);
                                        mCD.setPivotY(mCD.getHeight() / 2);
                                        mCD.setRotation(mRotation);

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        }
                    }

                }
            }
        });


        // The chosen list starts empty; musicsRunnable replaces it with the restored one.
        mMusics = new ArrayList<>();

        // Queued last, after mMusics exists, so a list dialog opened before the scan ends is given
        // a non-null chosen list.
        scanThreadPool.execute(musicsRunnable);

    }

    /**
     * Music mode shows the playback views and stops recording; microphone mode hides them, pauses
     * the service and starts recording.
     */
    private void updateTab() {
        if (mIsMusic) {
            mVTypeMusic.setBackgroundColor(getResources().getColor(R.color.graydd));
            mViewTap.setVisibility(View.VISIBLE);
            mVTypeMic.setVisibility(View.VISIBLE);
            mTypePlay.setVisibility(View.VISIBLE);

            mRecord.setVisibility(View.GONE);


            mTitleView.setTitle(getResources().getString(R.string.music));
            stopRecord();
        } else {
            mVTypeMic.setVisibility(View.GONE);
            mVTypeMusic.setBackground(null);
            mTypePlay.setVisibility(View.GONE);
            mViewTap.setVisibility(View.GONE);
            mRecord.setVisibility(View.VISIBLE);


            mTitleView.setTitle(getResources().getString(R.string.microphone));
            if (mMyBinder != null) {
                mMyBinder.pauseMusic();
            }

            startRecord();
        }
    }

    @Override
    protected void onStart() {//activity开始到前台
        // Pairs with onStop, which stops recording, so returning to the foreground in microphone
        // mode starts it again.
        super.onStart();
        //读取麦克风
        if (!mIsMusic) {
            startRecord();
        }

    }


    public void onMusicList(View view) {
        //没有获取到读取手机内容,点击时再次申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            MusicListDialogFragment dialogFragment = new MusicListDialogFragment();
            dialogFragment.setOnDialogListener(onDialogListener);
            if (mMyBinder != null) {
                mMyBinder.pauseMusic();
            }

            // mAllMusic is still null if the scan has not finished; mMusics is the current chosen
            // list.
            dialogFragment.show(getFragmentManager(), TAG, mAllMusic, mMusics);
        }
    }

    private MusicListDialogFragment.OnDialogListener onDialogListener = new MusicListDialogFragment.OnDialogListener() {
        @Override
        public void onDismiss(List<Music> musics) {
            // Closing the dialog saves the chosen list and puts the first track in place, paused.
            palyIndex(musics, 0);
            if (mMyBinder != null) {
                mMyBinder.pauseMusic();
            }
        }
    };

    /**
     * Starts no playback itself: it stores the list, saves it for the next launch, sets the index
     * and passes the paths to the service through updateMusic.
     */
    private void palyIndex(List<Music> musics, int index) {
        mMusics = musics;

        MusicUtils.saveMusic(mMusics);

        mIndex = index;
        updateMusic();
    }

    private void updateMusic() {
        if (mMusics != null && mMusics.size() > 0) {
            // The counter is 1-based: index 0 of 3 tracks shows "1/3".
            mTvSize.setText((mIndex + 1) + "/" + mMusics.size());

            // The service receives only the file paths, in list order, so mIndex refers to the
            // same position in both.
            String str[] = new String[mMusics.size()];
            for (int i = 0; i < mMusics.size(); i++) {
                str[i] = mMusics.get(i).getPath();
            }
            if (mMyBinder != null) {
                mMyBinder.setMusics(str);
            } else {
                // Without a binder the paths are not passed; only another bind attempt is queued
                // one second later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        bindService(MediaServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
                    }
                }, 1000);
            }
        } else {

            // An empty or null list shows "0/0" and clears the service's list.
            mTvSize.setText("0/0");

            if (mMyBinder != null) {
                mMyBinder.setMusics(new String[0]);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //activity不可见

        if (mMyBinder != null)
            mMyBinder.pauseMusic();
        // Playback is paused and recording stopped whenever the screen is no longer visible.
        stopRecord();

    }


    private void stopRecord() {

        record.stopRecord();


    }

    private void startRecord() {
        record.startRecord();
    }

    /**
     * volatile because the polling thread reads it while the main thread sets it.
     */
    private volatile boolean isOver;
    /**
     * The first play press while stopped re-sends the list and index through palyIndex instead of
     * calling playMusic; later presses call playMusic.
     */
    private boolean isFirthTime = true;

    @Override
    protected void onDestroy() {
        // isOver goes first so the polling loop stops before the service and binder are released.
        isOver = true;
        // Removed before unbinding so no refresh runs afterwards against the released binder.
        mHandler.removeCallbacks(mRunnable);
        // The service is closed only when a connection was made; it is unbound either way, since
        // onCreate bound it.
        if (mMyBinder != null) {
            mMyBinder.closeMedia();
        }
        unbindService(mServiceConnection);//解绑服务

        pollingThreadPool.shutdownNow();
        // shutdown, unlike shutdownNow, lets a scan already queued run to its end.
        scanThreadPool.shutdown();

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }


    Intent MediaServiceIntent;
    private List<Music> mMusics;
    /**
     * Zero-based position in mMusics; mRunnable copies it from the service every second.
     */
    private int mIndex;


    private View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Play, previous and next do nothing until the service is connected.
            if (mMyBinder == null)
                return;
            if (mMyBinder.isPlaying()) {//当前状态为播放状态
                mMyBinder.pauseMusic();
            } else {//当前状态为停止状态
                if (isFirthTime) {
                    isFirthTime = false;
                    palyIndex(mMusics, mIndex);
                } else {
                    mMyBinder.playMusic();
                }

            }
        }
    };
    private View.OnClickListener preListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMyBinder == null)
                return;
            mMyBinder.previousMusic();
        }
    };
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mMyBinder == null)
                return;
            mMyBinder.nextMusic();
        }
    };


    /**
     * Posted only from onServiceConnected, so mMyBinder is set when it runs. It reposts itself
     * every second even in microphone mode, where it skips the refresh.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            if (mIsMusic) {
                int totalTime = mMyBinder.getDuration();
                // The seek bar is scaled to the service's duration, so progress and seeks use the
                // same units as getPlayPosition and seekToPosition.
                mSeekBar.setMax(totalTime);
                if (totalTime > 0) {
                    mTotalTime.setText(MusicUtils.formatTime(totalTime));
                } else {
                    mTotalTime.setText("0:00");
                }

                int curTime = mMyBinder.getPlayPosition();
                if (curTime > 0) {
                    mCusTime.setText(MusicUtils.formatTime(curTime));
                    mSeekBar.setProgress(curTime);
                } else {
                    mCusTime.setText("0:00");
                }


                if (mMyBinder.isPlaying()) {
                    mPlay.setBackground(mContext.getDrawable(R.mipmap.music_button_stop));
                } else {
                    mPlay.setBackground(mContext.getDrawable(R.mipmap.music_button_play));
                }


                if (mMusics != null) {
                    // Taken from the service each tick, so the counter and title follow track
                    // changes made by next and previous.
                    mIndex = mMyBinder.getIndex();
                    mTvSize.setText((mIndex + 1) + "/" + mMusics.size());
                    if (mMusics.size() == 0) {
                        mTvSize.setText("0/0");
                    }

                    // An index past the end of the list shows an empty title instead of failing.
                    if (mIndex < mMusics.size()) {
                        mTvName.setText(mMusics.get(mIndex).getName());
                    } else {
                        mTvName.setText("");
                    }
                }
            }
            mHandler.postDelayed(mRunnable, 1000);
        }
    };


    private MediaService.MyBinder mMyBinder;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            //成功建立连接
            mMyBinder = (MediaService.MyBinder) service;
            // The seek listener is set only once the binder exists, so dragging before connection
            // does not seek.
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek; the setProgress calls in mRunnable also fire
                    // this callback and must not seek back.
                    if (fromUser) {
                        int seek = seekBar.getProgress();
                        mMyBinder.seekToPosition(seek);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            //开始每秒刷新播放进度
            mHandler.post(mRunnable);
            Log.d(TAG, "Service与Activity已连接");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private Random random = new Random();
    private UtilRecord record;
    private UtilRecord.OnRecordListener onRecordListener = new UtilRecord.OnRecordListener() {
        @Override
        public void sound(short[] buffer, int r) {

        }

        @Override
        public void volume(int v) {
            setVolume(v);
        }

        @Override
        public void error(String s) {

        }

    };

    public void setVolume(int v) {
        // getLevel is expected to return 0–9, matching the icon switch. It must not be negative,
        // since nextInt needs a positive bound.
        int level = record.getLevel(v);

        // Each level has its own band of 0–255: level 3 gives max 102 and min 76, nextInt gives
        // 0–101, modulo 27 gives 0–26, so volume lands in 76–102. Level 9 gives 229–255.
        int max = (level + 1) * 255 / 10;
        int min = level * 255 / 10;
        int volume = random.nextInt(max) % (max - min + 1) + min;

        Log.e(TAG, "volume:" + volume);
        if (level == 0) {
            // Level 0 always sends 0.
            volume = 0;
        }
        CmdTask.getInstance().setMusic(ApplicationUtil.musicLight, volume);


        // Levels outside 0–9 send a value but leave the mic icon as it was.
        switch (level) {
            case 0:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_0);
                break;
            case 1:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_1);
                break;
            case 2:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_2);
                break;
            case 3:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_3);
                break;
            case 4:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_4);
                break;
            case 5:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_5);
                break;
            case 6:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_6);
                break;
            case 7:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_7);
                break;
            case 8:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_8);
                break;
            case 9:
                mMicV.setBackgroundResource(R.mipmap.icon_mic_9);
                break;
        }
    }
}
