// Stand-in for EaseUI's EaseUserUtils (EaseUI is not served by any registry): loads avatars and pictures
// from a URL into an ImageView with Picasso, showing a default image while loading, on failure and
// for an empty URL.
package com.easemob.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zenvotra.common.R;

public class EaseUserUtils {

    public static void setUserWebAvatar(Context context, String url, ImageView imageView) {
        setWebPictrue(context, url, imageView, R.drawable.ease_default_avatar);
    }

    public static void setWebPictrue(Context context, String url, ImageView imageView, int defaultResId) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultResId);
            return;
        }
        Picasso.with(context).load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
    }
}
