/*
 * Web screen that loads the URL from the intent and first titles itself from the intent. For most
 * pages it then lets the page's own title replace that text.
 */
package com.zenvotra.common.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.zenvotra.common.base.BaseWebViewActivity;
import com.zenvotra.common.js.IJavaScriptInterface;

public class DetailWebActivity extends BaseWebViewActivity {

    private String mTitle;
    private String mUrl;

    @Override
    public void initParams() {
        super.initParams();
        Intent mIntent = getIntent();
        mTitle = mIntent.getStringExtra("KEY_TITLE");
        mUrl = mIntent.getStringExtra("KEY_URL");
        setMiddleTxt(mTitle);
    }

    @Override
    protected String initWebUrl() {
        return mUrl;
    }

    @Override
    protected void setWebViewTitle(String title) {

        // For the titles 通知公告 and 新闻资讯 the passed title stays. Any other uses the page's title, or
        // the passed one when the page reports an empty title: passed "Guide" with page title ""
        // keeps "Guide".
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
}
