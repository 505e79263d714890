// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage (not served by any registry): an
// image to share, given by its URL; the stand-in ShareAction sends that URL with the text.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mImageUrl;

    public UMImage(Context context, String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
