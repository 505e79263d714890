/*
 * Web screen that loads the URL passed in the intent and shows the passed title in the title bar.
 * It uses the default web settings, with no script bridge and no injected script.
 */
package com.zenvotra.common.app.activity;

import android.content.Intent;
import android.webkit.WebSettings;

import com.zenvotra.common.base.BaseWebViewActivity;
import com.zenvotra.common.js.IJavaScriptInterface;

/**
 * Description : about detail web
 */
public class AboutDetailWebActivity extends BaseWebViewActivity {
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

    /**
     * Does nothing with the page's title, so the title taken from the intent is left in place
     * here.
     */
    @Override
    protected void setWebViewTitle(String title) {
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
