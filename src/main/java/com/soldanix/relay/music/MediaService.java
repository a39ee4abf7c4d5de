package com.soldanix.relay.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * 音乐播放服务. MusicActivity binds it and drives the player through MyBinder. The Visualizer on
 * the player's audio session gives the level the light follows.
 */
public class MediaService extends Service {
    private static final String TAG = "MediaService";
    private static final int CAPTURE_SIZE = 512;
    // waveform RMS (0..128) that already gives the full level 255
    private static final int FULL_RMS = 64;

    private MyBinder mBinder = new MyBinder();
    private MediaPlayer mMediaPlayer;
    private Visualizer mVisualizer;
    private String[] mMusics = new String[0];
    private int mIndex;
    private volatile boolean mPrepared;

    @Override
    public void onCreate() {
        super.onCreate();
        mMediaPlayer = new MediaPlayer();
        // A song that ends goes on to the next one, after the last back to the first.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mBinder.nextMusic();
            }
        });
        initVisualizer();
    }

    /**
     * The Visualizer needs RECORD_AUDIO; without it mVisualizer stays null and the level is 0.
     */
    private void initVisualizer() {
        try {
            mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
            mVisualizer.setCaptureSize(CAPTURE_SIZE);
            mVisualizer.setEnabled(true);
        } catch (RuntimeException e) {
            Log.e(TAG, "Visualizer: " + e);
            mVisualizer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        mMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Starts the song at index from its beginning. An index past the list, or a file that cannot
     * be opened, leaves the player stopped.
     */
    private void play(int index) {
        mIndex = index;
        mPrepared = false;
        mMediaPlayer.reset();
        if (index >= mMusics.length) {
            return;
        }
        if (mVisualizer == null) {
            initVisualizer();
        }
        try {
            mMediaPlayer.setDataSource(mMusics[index]);
            mMediaPlayer.prepare();
            mPrepared = true;
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "play " + mMusics[index] + ": " + e);
        }
    }

    public class MyBinder extends Binder {

        /**
         * Takes the paths of the chosen songs and plays the first.
         */
        public void setMusics(String[] musics) {
            mMusics = musics;
            play(0);
        }

        public void playMusic() {
            if (mPrepared) {
                mMediaPlayer.start();
            } else {
                play(mIndex);
            }
        }

        public void pauseMusic() {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }

        public void nextMusic() {
            if (mMusics.length > 0) {
                play((mIndex + 1) % mMusics.length);
            }
        }

        public void previousMusic() {
            if (mMusics.length > 0) {
                play((mIndex - 1 + mMusics.length) % mMusics.length);
            }
        }

        /**
         * Stops playing; the player itself is released when the service ends.
         */
        public void closeMedia() {
            mPrepared = false;
            mMediaPlayer.reset();
        }

        public boolean isPlaying() {
            return mMediaPlayer.isPlaying();
        }

        public int getDuration() {
            return mPrepared ? mMediaPlayer.getDuration() : 0;
        }

        public int getPlayPosition() {
            return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
        }

        public void seekToPosition(int msec) {
            if (mPrepared) {
                mMediaPlayer.seekTo(msec);
            }
        }

        public int getIndex() {
            return mIndex;
        }

        /**
         * The level of the sound being played, 0..255: the RMS of the Visualizer's waveform
         * (unsigned 8-bit samples around 128), where FULL_RMS and above give 255.
         */
        public int getMusic() {
            Visualizer visualizer = mVisualizer;
            if (visualizer == null) {
                return 0;
            }
            byte[] wave = new byte[visualizer.getCaptureSize()];
            if (visualizer.getWaveForm(wave) != Visualizer.SUCCESS) {
                return 0;
            }
            long sum = 0;
            for (byte b : wave) {
                int sample = (b & 0xFF) - 128;
                sum += sample * sample;
            }
            double rms = Math.sqrt((double) sum / wave.length);
            return (int) Math.min(255, rms * 255 / FULL_RMS);
        }
    }
}
