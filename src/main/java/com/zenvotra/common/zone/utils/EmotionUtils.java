/*
 * Maps bracketed emoticon codes to drawable resource ids and looks them up by emoji type. Only
 * EMOTION_CLASSIC_TYPE has a filled map; for any other type, getImgByName returns -1 and
 * getEmojiMap returns an empty map.
 */
package com.zenvotra.common.zone.utils;

import android.support.v4.util.ArrayMap;

import com.zenvotra.common.R;
import com.zenvotra.common.logger.LogUtils;

public class EmotionUtils {
    /**
     * Returned for unknown types, so callers get an empty map rather than null.
     */
    public static ArrayMap<String, Integer> EMPTY_MAP = new ArrayMap<String, Integer>();


    public static final int EMOTION_CLASSIC_TYPE = 1;
    /**
     * Keys are the full codes including their brackets, such as "[:D]"; values are R.drawable ids.
     */
    public static ArrayMap<String, Integer> EMOTION_CLASSIC_MAP = new ArrayMap<String, Integer>();

    static {

        // Filled once when the class loads, with 35 codes mapped in order to ee_1 through ee_35.
        EMOTION_CLASSIC_MAP.put("[):]", R.drawable.ee_1);
        EMOTION_CLASSIC_MAP.put("[:D]", R.drawable.ee_2);
        EMOTION_CLASSIC_MAP.put("[;)]", R.drawable.ee_3);
        EMOTION_CLASSIC_MAP.put("[:-o]", R.drawable.ee_4);
        EMOTION_CLASSIC_MAP.put("[:p]", R.drawable.ee_5);
        EMOTION_CLASSIC_MAP.put("[(H)]", R.drawable.ee_6);
        EMOTION_CLASSIC_MAP.put("[:@]", R.drawable.ee_7);
        EMOTION_CLASSIC_MAP.put("[:s]", R.drawable.ee_8);
        EMOTION_CLASSIC_MAP.put("[:$]", R.drawable.ee_9);
        EMOTION_CLASSIC_MAP.put("[:(]", R.drawable.ee_10);
        EMOTION_CLASSIC_MAP.put("[:'(]", R.drawable.ee_11);
        EMOTION_CLASSIC_MAP.put("[:|]", R.drawable.ee_12);
        EMOTION_CLASSIC_MAP.put("[(a)]", R.drawable.ee_13);

        EMOTION_CLASSIC_MAP.put("[8o|]", R.drawable.ee_14);
        EMOTION_CLASSIC_MAP.put("[8-|]", R.drawable.ee_15);
        EMOTION_CLASSIC_MAP.put("[+o(]", R.drawable.ee_16);
        EMOTION_CLASSIC_MAP.put("[<o)]", R.drawable.ee_17);
        EMOTION_CLASSIC_MAP.put("[|-)]", R.drawable.ee_18);
        EMOTION_CLASSIC_MAP.put("[*-)]", R.drawable.ee_19);
        EMOTION_CLASSIC_MAP.put("[:-#]", R.drawable.ee_20);
        EMOTION_CLASSIC_MAP.put("[:-*]", R.drawable.ee_21);
        EMOTION_CLASSIC_MAP.put("[^o)]", R.drawable.ee_22);
        EMOTION_CLASSIC_MAP.put("[8-)]", R.drawable.ee_23);
        EMOTION_CLASSIC_MAP.put("[(|)]", R.drawable.ee_24);
        EMOTION_CLASSIC_MAP.put("[(u)]", R.drawable.ee_25);
        EMOTION_CLASSIC_MAP.put("[(S)]", R.drawable.ee_26);
        EMOTION_CLASSIC_MAP.put("[(*)]", R.drawable.ee_27);
        EMOTION_CLASSIC_MAP.put("[(#)]", R.drawable.ee_28);
        EMOTION_CLASSIC_MAP.put("[(R)]", R.drawable.ee_29);
        EMOTION_CLASSIC_MAP.put("[({)]", R.drawable.ee_30);
        EMOTION_CLASSIC_MAP.put("[(})]", R.drawable.ee_31);
        EMOTION_CLASSIC_MAP.put("[(k)]", R.drawable.ee_32);
        EMOTION_CLASSIC_MAP.put("[(F)]", R.drawable.ee_33);
        EMOTION_CLASSIC_MAP.put("[(W)]", R.drawable.ee_34);
        EMOTION_CLASSIC_MAP.put("[(D)]", R.drawable.ee_35);
    }

    /**
     * Returns -1 when the code is missing or the type is unknown: (1, "[:D]") gives
     * R.drawable.ee_2, (1, "[x]") gives -1, and type 2 logs an error and gives -1.
     */
    public static int getImgByName(int emojiType, String imgName) {
        Integer integer = null;
        switch (emojiType) {
            case EMOTION_CLASSIC_TYPE:
                integer = EMOTION_CLASSIC_MAP.get(imgName);
                break;
            default:
                LogUtils.e("the emojiMap is null!! Handle Yourself ");
                break;
        }
        return integer == null ? -1 : integer;
    }

    /**
     * Returns the shared map itself, so a caller that changes it also changes every later lookup.
     */
    public static ArrayMap<String, Integer> getEmojiMap(int emojiType) {
        ArrayMap<String, Integer> emojiMap;
        switch (emojiType) {
            case EMOTION_CLASSIC_TYPE:
                emojiMap = EMOTION_CLASSIC_MAP;
                break;
            default:
                emojiMap = EMPTY_MAP;
                break;
        }
        return emojiMap;
    }


}
