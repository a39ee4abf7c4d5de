package com.soldanix.relay.music;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 麦克风音量读取. A background thread reads 16-bit PCM from the microphone about ten times a
 * second and reports the loudness in dB.
 */
public class UtilRecord {
    private static final String TAG = "UtilRecord";
    private static final int SAMPLE_RATE_IN_HZ = 8000;
    // dB of the quietest level above 0, and the dB that each further level adds
    private static final int MIN_DB = 40;
    private static final int DB_PER_LEVEL = 5;

    // the recorder of the running thread; null when stopped
    private volatile AudioRecord mAudioRecord;
    private final Object mLock = new Object();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRecordListener mOnRecordListener;

    public interface OnRecordListener {
        /** On the reading thread: the samples just read and their count. */
        void sound(short[] buffer, int r);

        /** On the main thread: the loudness in dB, 10 * log10 of the mean square sample. */
        void volume(int v);

        /** On the main thread: the microphone could not be opened. */
        void error(String s);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }

    /**
     * Level 0..9 of a loudness in dB: below MIN_DB + DB_PER_LEVEL is 0, then one level for each
     * DB_PER_LEVEL, e.g. 62 dB gives 4, 85 dB and more give 9.
     */
    public int getLevel(int v) {
        return Math.max(0, Math.min(9, (v - MIN_DB) / DB_PER_LEVEL));
    }

    public void startRecord() {
        if (mAudioRecord != null) {
            return;
        }
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            post(record, "microphone not available", 0);
            return;
        }
        mAudioRecord = record;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record.startRecording();
                short[] buffer = new short[bufferSize / 2];
                while (mAudioRecord == record) {
                    int r = record.read(buffer, 0, buffer.length);
                    if (r > 0) {
                        if (mOnRecordListener != null) {
                            mOnRecordListener.sound(buffer, r);
                        }
                        long sum = 0;
                        for (int i = 0; i < r; i++) {
                            sum += buffer[i] * buffer[i];
                        }
                        double mean = sum / (double) r;
                        post(record, null, mean > 1 ? (int) (10 * Math.log10(mean)) : 0);
                    }
                    synchronized (mLock) {
                        try {
                            mLock.wait(100);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                record.stop();
                record.release();
            }
        }).start();
    }

    /**
     * Hands a volume, or an error when error is set, to the listener on the main thread; dropped
     * once the recorder that measured it is stopped.
     */
    private void post(final AudioRecord record, final String error, final int v) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnRecordListener == null) {
                    return;
                }
                if (error != null) {
                    Log.e(TAG, error);
                    mOnRecordListener.error(error);
                } else if (mAudioRecord == record) {
                    mOnRecordListener.volume(v);
                }
            }
        });
    }

    public void stopRecord() {
        mAudioRecord = null;
    }
}
