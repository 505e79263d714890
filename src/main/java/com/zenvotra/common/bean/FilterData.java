/*
 * Gives list items a searchable text and an index letter taken from its first character.
 * Subclasses supply headerString, and setInitialLetter must be called before getLetter returns
 * anything but "#".
 */
package com.zenvotra.common.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

/**
 * 可按首字母分组、排序和搜索的数据。headerString为分组和搜索所用的文字（如姓名），
 * setInitialLetter按它算出首字母：英文字母取其大写，汉字取拼音首字母，其他为"#"。
 */
public abstract class FilterData implements Serializable {

    /**
     * 首字母，由setInitialLetter设置
     */
    private String letter;

    /**
     * 用于分组、排序和搜索的文字
     */
    protected abstract String headerString();

    public String getHeaderString() {
        // A null header becomes an empty string, so the trim and the letter lookup never see null.
        String header = headerString();
        return header == null ? "" : header;
    }

    /**
     * 首字母；setInitialLetter之前为"#"（解析出的对象不经过构造方法，所以不用字段初值）
     */
    public String getLetter() {
        return letter == null ? "#" : letter;
    }

    /**
     * 根据headerString设置首字母
     */
    public void setInitialLetter() {
        letter = getInitialLetter(getHeaderString().trim());
    }

    /**
     * 每个拼音首字母下排序最靠前的汉字（GB2312拼音序）；I、U、V没有汉字拼音
     */
    private static final String[] LETTER_BOUNDARIES = {"阿", "芭", "擦", "搭", "蛾", "发", "噶", "哈", "击",
            "喀", "垃", "妈", "拿", "哦", "啪", "期", "然", "撒", "塌", "挖", "昔", "压", "匝"};
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /**
     * Empty text gives "#". A Latin letter is upper-cased, so "b" gives "B". Any other character
     * outside the common CJK ideograph range also gives "#". For an ideograph, the boundaries are
     * checked from the last down. The first boundary the character sorts at or after, under
     * Chinese collation, picks the letter at the same index. For example, a character sorting
     * between "击" (index 8) and "喀" gives LETTERS index 8, "J". A character sorting before "阿"
     * gives "#".
     */
    private static String getInitialLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return "#";
        }
        char first = text.charAt(0);
        if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
            return String.valueOf(first).toUpperCase(Locale.ENGLISH);
        }
        if (first < 0x4E00 || first > 0x9FA5) {
            return "#";
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        String hanzi = String.valueOf(first);
        for (int i = LETTER_BOUNDARIES.length - 1; i >= 0; i--) {
            if (collator.compare(hanzi, LETTER_BOUNDARIES[i]) >= 0) {
                return String.valueOf(LETTERS.charAt(i));
            }
        }
        return "#";
    }
}
