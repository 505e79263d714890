/*
 * Loads images into ImageViews with Picasso and shows a placeholder drawable when the source is
 * missing. The first getter call creates one process-wide instance with that call's context. Every
 * getter call then sets the shared isAuthentication flag, so the mode of the latest call applies
 * to all later loads through the instance. In token mode, picasso() reads the cached login's
 * access token and builds, caches and reuses a Picasso whose OkHttp client adds that token as a
 * request header, and it rebuilds that Picasso when the token changes. initCustomerPicasso
 * separately installs a global Picasso singleton whose client sets a Referer header.
 */
package com.zenvotra.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenvotra.common.R;
import com.zenvotra.common.http.model.LoginResp;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

/**
 * 加载图片工具类
 */
public class PicassoUtil {

    /**
     * Single shared instance; it keeps the context passed to whichever getter runs first.
     */
    private static PicassoUtil mPicassoUtil;
    private Context mContext;
    /**
     * Written by every getPicasso or getPicassoToken call and read on each load.
     */
    private boolean isAuthentication;
    /**
     * Token-mode Picasso and the token it was built with; picasso() compares the current token
     * with mTokenPicassoToken to decide whether to reuse it.
     */
    private Picasso mTokenPicasso;
    private String mTokenPicassoToken;

    private PicassoUtil(Context context) {
        mContext = context;
    }

    public static PicassoUtil getPicasso(Context mContext) {
        // The outer check skips locking once the instance exists; the inner check under the lock
        // stops two threads from both creating one.
        if (mPicassoUtil == null) {
            synchronized (PicassoUtil.class) {
                if (mPicassoUtil == null) {
                    mPicassoUtil = new PicassoUtil(mContext);
                }
            }
        }
        mPicassoUtil.isAuthentication = false;
        return mPicassoUtil;
    }

    public static PicassoUtil getPicassoToken(Context mContext) {
        if (mPicassoUtil == null) {
            synchronized (PicassoUtil.class) {
                if (mPicassoUtil == null) {
                    mPicassoUtil = new PicassoUtil(mContext);
                }
            }
        }
        mPicassoUtil.isAuthentication = true;
        return mPicassoUtil;
    }

    private String getAccessToken() {
        // Gives null when no login response is cached, and picasso() handles that like an empty
        // token.
        LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp == null) {
            return null;
        }
        return mLoginResp.getAccessToken();
    }

    /**
     * When authenticated with a token, one OkHttpClient and Picasso are built per token and reused.
     * The token is read at load time, so a fresh login applies to the next load.
     */
    private Picasso picasso() {
        Picasso picasso;
        if (!isAuthentication) {
            picasso = Picasso.with(mContext);
            return picasso;
        }
        final String token = getAccessToken();
        // Without a token, loads fall back to the default Picasso and carry no token header.
        if (TextUtils.isEmpty(token)) {
            picasso = Picasso.with(mContext);
        } else if (mTokenPicasso != null && token.equals(mTokenPicassoToken)) {
            picasso = mTokenPicasso;
        } else {
            if (mTokenPicasso != null) {
                mTokenPicasso.shutdown();
            }
            //token 验证
            OkHttpClient okHttpClient = new OkHttpClient();
            // A network interceptor runs only for requests that actually go to the network, so a
            // response served from OkHttp's cache passes without it.
            okHttpClient.networkInterceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The token is captured when the client is built, which is why a changed token
                    // needs a new client rather than an update.
                    Request requestWithToken = chain.request().newBuilder().addHeader("accessToken", token).build();
                    return chain.proceed(requestWithToken);
                }
            });
            picasso = new Picasso.Builder(mContext).downloader(new OkHttpDownloader(okHttpClient)).build();
            mTokenPicasso = picasso;
            mTokenPicassoToken = token;
        }

        return picasso;
    }

    public void initCustomerPicasso() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.interceptors().add(new CustomerInterceptor());
        Picasso picasso = new Picasso.Builder(mContext).downloader(new OkHttpDownloader(okHttpClient)).build();
        // setSingletonInstance changes what Picasso.with returns, so plain-mode loads, and token
        // mode without a token, then go through this Referer client; Picasso rejects it if a
        // singleton already exists.
        Picasso.setSingletonInstance(picasso);
    }

    private void loadUrl(String url, int loadImg, ImageView into) {
        if (TextUtils.isEmpty(url)) {
            emptyUrl(loadImg, into);
        } else {
            // fit() scales to the ImageView's measured bounds and centerCrop fills them; the
            // placeholder also serves as the error image.
            picasso().load(url).placeholder(loadImg).error(loadImg).fit().centerCrop().into(into);
        }
    }

    private void loadUrl(File file, int loadImg, ImageView into) {
        if (file == null || !file.exists()) {
            emptyUrl(loadImg, into);
        } else {
            picasso().load(file).placeholder(loadImg).error(loadImg).fit().centerCrop().into(into);
        }
    }

    private void loadUrl(int resourceId, int loadImg, ImageView into) {
        // Zero and negative ids count as missing and show the placeholder instead.
        if (resourceId <= 0) {
            emptyUrl(loadImg, into);
        } else {
            picasso().load(resourceId).placeholder(loadImg).error(loadImg).fit().centerCrop().into(into);
        }
    }

    public void loadUrl(String url, int loadImg, int size, ImageView into) {
        if (TextUtils.isEmpty(url)) {
            emptyUrl(loadImg, into);
        } else {
            // Resizes to a size-by-size pixel square before cropping, instead of fitting the
            // view's bounds.
            picasso().load(url).placeholder(loadImg).error(loadImg).resize(size, size).centerCrop().into(into);
        }
    }

    private void loadUrl(File file, int loadImg, int size, ImageView into) {
        if (file == null || !file.exists()) {
            emptyUrl(loadImg, into);
        } else {
            picasso().load(file).placeholder(loadImg).error(loadImg).resize(size, size).centerCrop().into(into);
        }
    }

    private void loadUrl(int resourceId, int loadImg, int imageSize, ImageView into) {
        if (resourceId <= 0) {
            emptyUrl(loadImg, into);
        } else {
            picasso().load(resourceId).placeholder(loadImg).error(loadImg).resize(imageSize, imageSize).centerCrop().into(into);
        }
    }

    private void emptyUrl(int loadImg, ImageView into) {
        // Loads the placeholder itself through picasso(), so it follows whichever mode is current.
        picasso().load(loadImg).into(into);
    }

    public void loadIconUrl(String url, ImageView into) {
        // The loadIconUrl overloads use app_defaultimg as placeholder and error image; the
        // loadPicUrl overloads below use pic_moren.
        loadUrl(url, R.drawable.app_defaultimg, into);
    }

    public void loadIconUrl(File file, ImageView into) {
        loadUrl(file, R.drawable.app_defaultimg, into);
    }

    public void loadIconUrl(int resourceId, ImageView into) {
        loadUrl(resourceId, R.drawable.app_defaultimg, into);
    }

    public void loadIconUrl(String url, int imageSize, ImageView into) {
        loadUrl(url, R.drawable.app_defaultimg, imageSize, into);
    }

    public void loadIconUrl(File file, int imageSize, ImageView into) {
        loadUrl(file, R.drawable.app_defaultimg, imageSize, into);
    }

    public void loadIconUrl(int resourceId, int imageSize, ImageView into) {
        loadUrl(resourceId, R.drawable.app_defaultimg, imageSize, into);
    }

    public void loadPicUrl(String url, ImageView into) {
        loadUrl(url, R.drawable.pic_moren, into);
    }

    public void loadPicUrl(File file, ImageView into) {
        loadUrl(file, R.drawable.pic_moren, into);
    }

    public void loadPicUrl(int resourceId, ImageView into) {
        loadUrl(resourceId, R.drawable.pic_moren, into);
    }

    public void loadPicUrl(String url, int imageSize, ImageView into) {
        loadUrl(url, R.drawable.pic_moren, imageSize, into);
    }

    public void loadPicUrl(File file, int imageSize, ImageView into) {
        loadUrl(file, R.drawable.pic_moren, imageSize, into);
    }

    public void loadPicUrl(int resourceId, int imageSize, ImageView into) {
        loadUrl(resourceId, R.drawable.pic_moren, imageSize, into);
    }

    private static class CustomerInterceptor implements Interceptor {
        public CustomerInterceptor() {
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            // 请求定制：添加请求头
            Request.Builder requestBuilder = original.newBuilder().header("Referer", "http://video.example")
                    .method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }
}
