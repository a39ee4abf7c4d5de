package com.soldanix.relay.util;

import com.soldanix.relay.model.Music;
import com.soldanix.util.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 */
public class UtilSearch {

    /**
     * Returns the songs whose name or its pinyin contains the text, ignoring case, in list order.
     * The same Music objects are returned, so ticks made on the result reach the full list.
     */
    public static List<Music> searchMusicDataList(String text, List<Music> musics) {
        List<Music> result = new ArrayList<>();
        if (musics == null) {
            return result;
        }
        String key = text.toLowerCase();
        for (Music music : musics) {
            String name = music.getName() == null ? "" : music.getName().toLowerCase();
            if (name.contains(key) || PinyinUtils.getPingYin(name).contains(key)) {
                result.add(music);
            }
        }
        return result;
    }
}
