package com.soldanix.relay.model;

import java.util.Comparator;

/**
 * Orders songs by the first letter of their pinyin, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<Music> {
    @Override
    public int compare(Music m1, Music m2) {
        boolean other1 = "#".equals(m1.getLetters());
        boolean other2 = "#".equals(m2.getLetters());
        if (other1 || other2) {
            return Boolean.compare(other1, other2);
        }
        return m1.getLetters().compareTo(m2.getLetters());
    }
}
