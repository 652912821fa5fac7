package com.caltevan.probuyticket.zh.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Pinyin spellings of a Chinese text, for the station lists' letter index and search.
 */
public class PinYin4j {

    /** Stop multiplying readings once this many spellings exist (long names full of polyphones). */
    private static final int MAX_SPELLINGS = 512;

    /**
     * Polyphones whose place-name reading the library does not list first (重庆, 长沙, 成都,
     * 厦门, 什邡, ...). That reading is moved to the front, so the first spelling suits a station.
     */
    private static final HashMap<Character, String> PLACE_READING = new HashMap<Character, String>();
    static {
        PLACE_READING.put('重', "chong");
        PLACE_READING.put('长', "chang");
        PLACE_READING.put('都', "du");
        PLACE_READING.put('厦', "xia");
        PLACE_READING.put('什', "shi");
        PLACE_READING.put('柏', "bai");
        PLACE_READING.put('蚌', "beng");
        PLACE_READING.put('曾', "zeng");
    }

    private final HanyuPinyinOutputFormat format;

    public PinYin4j() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Every spelling of text, one per combination of its characters' readings, in lower case and
     * without tones (ü as "v"); characters that are not Chinese are kept as they are. "重庆" gives
     * {"chongqing", "zhongqing"}. The first spelling uses each character's first reading (its
     * place-name reading where PLACE_READING has one). Never empty: a null or empty text gives
     * {""}.
     */
    public Set<String> getPinyin(String text) {
        List<String> spellings = new ArrayList<String>();
        spellings.add("");
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                List<String> readings = readings(text.charAt(i));
                if (spellings.size() * readings.size() > MAX_SPELLINGS) {
                    // Too many combinations: keep only the first reading of this character.
                    readings = readings.subList(0, 1);
                }
                List<String> next = new ArrayList<String>(spellings.size() * readings.size());
                for (String prefix : spellings) {
                    for (String reading : readings) {
                        next.add(prefix + reading);
                    }
                }
                spellings = next;
            }
        }
        return new LinkedHashSet<String>(spellings);
    }

    /** The distinct toneless readings of c, or c itself when it is not a Chinese character. */
    private List<String> readings(char c) {
        List<String> list = new ArrayList<String>();
        String[] arr = null;
        try {
            arr = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (Exception e) {
            arr = null;
        }
        if (arr != null) {
            for (String s : arr) {
                if (s != null && s.length() > 0 && !list.contains(s)) {
                    list.add(s);
                }
            }
        }
        if (list.isEmpty()) {
            list.add(String.valueOf(c));
        }
        String preferred = PLACE_READING.get(c);
        if (preferred != null && list.remove(preferred)) {
            list.add(0, preferred);
        }
        return list;
    }
}
