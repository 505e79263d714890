/*
 * Web detail screen that adds a share button. It reads the intent again into its own fields and
 * keeps the latest page title as the share title. The right button opens a share panel for four
 * platforms with that title, the page URL and an image from KEY_IMG_URL.
 */
package com.zenvotra.common.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.zenvotra.common.R;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.js.IJavaScriptInterface;
import com.zenvotra.common.util.AppUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

/**
 * 链接详情webview 带分享
 */
public class DetailWebShareActivity extends DetailWebActivity {


    /**
     * Platforms offered in the share panel, in this order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.SINA
    };
    /**
     * The parent's fields of the same names are private, so these are filled again from the same
     * extras.
     */
    private String mTitle;
    private String mUrl;
    private String shareTitle;

    @Override
    public void initParams() {
        super.initParams();
        Intent mIntent = getIntent();
        mTitle = mIntent.getStringExtra("KEY_TITLE");
        mUrl = mIntent.getStringExtra("KEY_URL");
        setMiddleTxt(mTitle);
        showRightImg();
        // Student clients get the student share icon; others get the default one.
        setRightImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.share_student : R.drawable.share_img);
    }

    @Override
    protected String initWebUrl() {
        return mUrl;
    }

    @Override
    protected void setWebViewTitle(String title) {
        // Stored before the title-bar check, so shareTitle follows the page even when the bar
        // keeps its fixed title; it stays null until the page reports one.
        shareTitle = title;
        if (!mTitle.equals("通知公告") && !mTitle.equals("新闻资讯")) {
            setMiddleTxt(TextUtils.isEmpty(title) ? mTitle : title);
        }
    }

    @Override
    protected boolean useDefaultWebSettings() {
        return true;
    }

    @Override
    protected void setWebSettings(WebSettings mSettings) {
    }

    @Override
    protected IJavaScriptInterface addJavascriptInterface() {
        return null;
    }

    @Override
    protected String loadJavaScript() {
        return null;
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        UMImage image = new UMImage(getContext(), getIntent().getStringExtra("KEY_IMG_URL"));
        // Text and title are both the page title; the same listener is passed twice to
        // setListenerList.
        new ShareAction(this).setDisplayList(displaylist)
                .withText(shareTitle)
                .withMedia(image)
                .withTitle(shareTitle)
                .withTargetUrl(mUrl)
                .setListenerList(umShareListener, umShareListener)
                .open();
    }

    /**
     * Only logs results and errors; a cancel is ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
}
