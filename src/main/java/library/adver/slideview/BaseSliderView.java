package library.adver.slideview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import library.adver.R;

/**
 * One page of an InfiniteIndicatorLayout. A subclass inflates its view in getView() and calls
 * bindEventAndShow(view, imageView), which loads the image URL into the image view and reports a
 * tap on the view to the OnSliderClickListener. getBundle() carries the caller's own data.
 */
public abstract class BaseSliderView {

    protected Context mContext;
    private Bundle mBundle;
    private String mUrl;
    private int mEmptyPlaceHolderRes;
    private int mErrorPlaceHolderRes;
    private boolean mErrorDisappear;
    private ScaleType mScaleType = ScaleType.Fit;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Bundle getBundle() {
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        return mBundle;
    }

    /**
     * Shown while the image loads, and in place of an empty URL.
     */
    public BaseSliderView showImageResForEmpty(int resId) {
        mEmptyPlaceHolderRes = resId;
        return this;
    }

    /**
     * Shown when the image cannot be loaded.
     */
    public BaseSliderView showImageResForError(int resId) {
        mErrorPlaceHolderRes = resId;
        return this;
    }

    /**
     * true: a failed image leaves the error picture in view; false: the image view is hidden.
     */
    public BaseSliderView isShowErrorView(boolean show) {
        mErrorDisappear = !show;
        return this;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        mScaleType = type;
        return this;
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener l) {
        mOnSliderClickListener = l;
        return this;
    }

    /**
     * Makes v report taps and loads the image into targetImageView. A view with id loading_bar
     * inside v is shown until the image has loaded.
     */
    protected void bindEventAndShow(final View v, final ImageView targetImageView) {
        final BaseSliderView me = this;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(me);
                }
            }
        });
        if (targetImageView == null) {
            return;
        }
        final View loadingBar = v.findViewById(R.id.loading_bar);
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        Picasso picasso = Picasso.with(mContext);
        RequestCreator rq;
        if (!TextUtils.isEmpty(mUrl)) {
            rq = picasso.load(mUrl);
        } else if (mEmptyPlaceHolderRes != 0) {
            rq = picasso.load(mEmptyPlaceHolderRes);
        } else {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.INVISIBLE);
            }
            return;
        }
        if (mEmptyPlaceHolderRes != 0) {
            rq.placeholder(mEmptyPlaceHolderRes);
        }
        if (mErrorPlaceHolderRes != 0) {
            rq.error(mErrorPlaceHolderRes);
        }
        switch (mScaleType) {
            case Fit:
                rq.fit();
                break;
            case CenterCrop:
                rq.fit().centerCrop();
                break;
            case CenterInside:
                rq.fit().centerInside();
                break;
            default:
                break;
        }
        rq.into(targetImageView, new Callback() {
            @Override
            public void onSuccess() {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError() {
                if (mErrorDisappear) {
                    targetImageView.setVisibility(View.INVISIBLE);
                }
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The page's view; a new one on each call.
     */
    public abstract View getView();

    public enum ScaleType {
        CenterCrop, CenterInside, Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }
}
