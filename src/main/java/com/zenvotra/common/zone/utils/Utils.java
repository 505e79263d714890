package com.zenvotra.common.zone.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Text helpers of the zone screens.
 */
public class Utils {

    /**
     * Makes every web address in the TextView's text a link in the given colour (spans already
     * on the text, e.g. smileys, are kept). scheme is put in front of addresses that neither
     * start with it nor carry a scheme of their own ("" leaves them as they are).
     */
    public static void addLinks(int color, String scheme, TextView textView) {
        CharSequence text = textView.getText();
        List<LinkSpec> links = new ArrayList<LinkSpec>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            LinkSpec spec = new LinkSpec();
            String url = matcher.group();
            spec.url = url.startsWith(scheme) || url.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*://.*") ? url : scheme + url;
            spec.start = matcher.start();
            spec.end = matcher.end();
            links.add(spec);
        }
        if (links.isEmpty()) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        for (LinkSpec link : links) {
            spannable.setSpan(new URLSpan(link.url), link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
