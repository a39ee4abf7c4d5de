package com.soldanix.relay.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 手机歌曲的读取、选中歌曲的保存
 */
public class MusicUtils {
    private static final String SP_KEY_MUSIC = "SP_KEY_MUSIC";

    /**
     * Reads the songs of the phone's media store (title and file path), in the store's order.
     * Gives an empty list when the store cannot be read.
     */
    public static List<Music> getMusicData(Context context) {
        List<Music> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + "!=0", null, null);
        if (cursor == null) {
            return list;
        }
        try {
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setName(cursor.getString(nameColumn));
                music.setPath(cursor.getString(pathColumn));
                list.add(music);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 保存选中的歌曲
     */
    public static void saveMusic(List<Music> musics) {
        UtilObjectToSharedPreferences.saveObject(ApplicationUtil.getContext(), SP_KEY_MUSIC, musics);
    }

    /**
     * 读取选中的歌曲, null when nothing was saved
     */
    public static List<Music> readMusic() {
        return (List<Music>) UtilObjectToSharedPreferences.readObject(ApplicationUtil.getContext(), SP_KEY_MUSIC);
    }

    /**
     * Milliseconds as minutes and seconds, e.g. 65000 gives "1:05".
     */
    public static String formatTime(int time) {
        int seconds = time / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
