// Stand-in for EaseUI's EaseSmileUtils (EaseUI is not served by any registry): turns the emoji text
// codes in a text ("[):]" ... "[(D)]", the same codes the app's emoji panel inserts) into image spans
// of the drawables ee_1 ... ee_35, looked up by name in the app's resources.
package com.easemob.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

public class EaseSmileUtils {

    private static final String[] CODES = {
            "[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]", "[:@]", "[:s]", "[:$]", "[:(]",
            "[:'(]", "[:|]", "[(a)]", "[8o|]", "[8-|]", "[+o(]", "[<o)]", "[|-)]", "[*-)]", "[:-#]",
            "[:-*]", "[^o)]", "[8-)]", "[(|)]", "[(u)]", "[(S)]", "[(*)]", "[(#)]", "[(R)]", "[({)]",
            "[(})]", "[(k)]", "[(F)]", "[(W)]", "[(D)]"};

    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
        String plain = spannable.toString();
        for (int i = 0; i < CODES.length; i++) {
            int resId = context.getResources().getIdentifier("ee_" + (i + 1), "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }
            String code = CODES[i];
            int start = plain.indexOf(code);
            while (start >= 0) {
                int end = start + code.length();
                if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
                    spannable.setSpan(new ImageSpan(context, resId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = plain.indexOf(code, end);
            }
        }
        return spannable;
    }
}
