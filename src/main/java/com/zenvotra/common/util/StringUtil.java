/*
 * Static string helpers that check for digit-only input, pick an initial character from a name,
 * measure a length where Chinese characters weigh double, and mask part of a string with a
 * replacement character.
 */
package com.zenvotra.common.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static String getClassName(Class<?> clzz) {
        // A null class gives an empty string instead of throwing.
        return clzz != null ? clzz.getName() : "";
    }

    public static boolean checkIsMobile(String no) {
        boolean flag = false;
        // Only the length of 11 and the digits 0 to 9 are checked; no prefix or range is tested.
        if (no != null && !TextUtils.isEmpty(no) && no.length() == 11) {
            flag = false;
            Pattern p = Pattern.compile("[0-9]*");
            Matcher m = p.matcher(no);
            if (m.matches()) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean checkIsNumber(String str) {
        boolean flag = false;
        // The pattern also matches the empty string, so an empty string returns true; a null
        // argument throws from matcher.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        if (m.matches()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 取中文名字的首字
     */
    public static String getFirstChinese(String str) {
        // Null or whitespace-only input returns a fixed placeholder string.
        if (str == null || str.trim().length() <= 0) {
            return "空";
        } else {
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher result = p.matcher(str);
            // Finds the first Chinese character anywhere, not only at the start, so "Ann李" gives
            // 李; otherwise the untrimmed first character is used, so " ab" gives a space.
            return result.find() ? result.group(0) : str.subSequence(0, 1).toString();
        }

    }

    /**
     * 取中文名字的首字，无中文时取前两个字符
     */
    public static String getTwoChinese(String str) {
        if (str == null || str.trim().length() <= 0) {
            return "空";
        } else {
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher result = p.matcher(str);
            // Without a Chinese character, "Tom" gives "To", and a one-character string is
            // returned whole.
            return result.find() ? result.group(0) : str.subSequence(0, Math.min(2, str.length())).toString();
        }
    }

    /**
     * 取字符串长度：中文字符计1，其他字符计0.5
     */
    public static double getLength(String s) {
        double valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        // Example: "李a" measures 1.5. Each UTF-16 unit is checked separately, so a surrogate pair
        // counts as 1.
        for (int i = 0; i < s.length(); i++) {
            String temp = s.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 1;
            } else {
                valueLength += 0.5;
            }
        }
        return valueLength;
    }

    /**
     * 字符串数据隐藏显示（隐藏中间部分）
     *
     * @param hiddenSize 需要隐藏的大小
     * @param replace    代替的字符
     */
    public static String hidden(String s, int hiddenSize, char replace) {
        // Null input or a size below 1 returns s unchanged.
        if (s == null || hiddenSize < 1) {
            return s;
        }
        char[] chs = s.toCharArray();
        int offset = 0;
        // Example: "13812345678" with hiddenSize 4 gives offset (11-4)/2 = 3, so indices 3 to 6
        // are replaced: 138****5678. When hiddenSize is at least the length, offset stays 0 and
        // the whole string is masked.
        if (chs.length - hiddenSize > 0) {
            offset = (chs.length - hiddenSize) / 2;
        }
        int end = Math.min(offset + hiddenSize, chs.length);
        while (offset < end) {
            chs[offset++] = replace;
        }
        return new String(chs);
    }

    /**
     * 隐藏字符串末尾的字符，用于证件号
     *
     * @param hiddenSize 需要隐藏的大小
     * @param replace    代替的字符
     */
    public static String hiddenCardId(String s, int hiddenSize, char replace) {
        if (s == null || hiddenSize < 1) {
            return s;
        }
        char[] chs = s.toCharArray();
        int offset = 0;
        if (chs.length - hiddenSize > 0) {
            // Masks the last hiddenSize characters, so "ABC123" with 3 gives "ABC***"; a size not
            // smaller than the length masks everything.
            offset = chs.length - hiddenSize;
        }
        int end = Math.min(offset + hiddenSize, chs.length);
        while (offset < end) {
            chs[offset++] = replace;
        }
        return new String(chs);
    }
}
