package com.zenvotra.common.zone.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads web images into ImageViews, scaled down to at most imageSize px on each side, showing
 * the loading image until the picture is there. setExitTasksEarly(true) pauses this fetcher's
 * loads (e.g. while its screen is in the background), false resumes them.
 */
public class ImageFetcher {

    private final Context mContext;
    private final int mImageSize;
    private int mLoadingImage;

    public ImageFetcher(Context context, int imageSize) {
        this.mContext = context.getApplicationContext();
        this.mImageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        this.mLoadingImage = resId;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        if (exitTasksEarly) {
            Picasso.with(mContext).pauseTag(this);
        } else {
            Picasso.with(mContext).resumeTag(this);
        }
    }

    public void loadImage(String url, ImageView imageView) {
        // Picasso refuses an empty path; null just shows the placeholder
        RequestCreator request = Picasso.with(mContext).load(TextUtils.isEmpty(url) ? null : url).tag(this);
        if (mLoadingImage != 0) {
            request.placeholder(mLoadingImage).error(mLoadingImage);
        }
        request.resize(mImageSize, mImageSize).centerInside().onlyScaleDown().into(imageView);
    }
}
