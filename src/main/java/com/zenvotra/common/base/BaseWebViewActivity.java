/*
 * Title-bar screen whose center is a single WebView, driven by abstract hooks for the URL, the
 * settings, the script interface and the post-load script. onCenterViewCreated captures the
 * WebView during BaseActivity's onCreate. initParams applies the settings and the interface,
 * setListener installs the clients, and setData loads the URL; each uses mWebView, so it must have
 * been found first. Back navigation, from the key or from leftClick, steps through the WebView's
 * history before closing the screen.
 */
package com.zenvotra.common.base;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvotra.common.R;
import com.zenvotra.common.js.IJavaScriptInterface;

/**
 * 网页页面父类：标题栏加一个WebView
 * <p>
 * Links open inside the same WebView, and back goes back in its history before closing the
 * screen. The page title is passed to setWebViewTitle; after each page loads, the script from
 * loadJavaScript (if any) is run in it. A JavaScript interface is exposed to pages as "android".
 */
public abstract class BaseWebViewActivity extends BaseTitleActivity {

    private static final String JS_INTERFACE_NAME = "android";

    protected WebView mWebView;

    /**
     * 要打开的网址
     */
    protected abstract String initWebUrl();

    /**
     * 网页标题
     */
    protected abstract void setWebViewTitle(String title);

    /**
     * 是否使用默认设置（启用JavaScript、DOM存储、按屏幕宽度缩放）
     */
    protected abstract boolean useDefaultWebSettings();

    /**
     * 自定义设置，在默认设置之后调用
     */
    protected abstract void setWebSettings(WebSettings mSettings);

    /**
     * 提供给网页调用的对象，null表示不提供
     */
    protected abstract IJavaScriptInterface addJavascriptInterface();

    /**
     * 页面加载完成后执行的脚本，null或空表示不执行
     */
    protected abstract String loadJavaScript();

    @Override
    public int centerLayoutId() {
        return R.layout.layout_base_webview;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mWebView = (WebView) rootView.findViewById(R.id.base_webview);
    }

    @Override
    public void initParams() {
        WebSettings mSettings = mWebView.getSettings();
        // When useDefaultWebSettings returns false, nothing is set here, but setWebSettings below
        // still runs.
        if (useDefaultWebSettings()) {
            mSettings.setJavaScriptEnabled(true);
            mSettings.setDomStorageEnabled(true);
            mSettings.setUseWideViewPort(true);
            mSettings.setLoadWithOverviewMode(true);
        }
        setWebSettings(mSettings);
        IJavaScriptInterface mInterface = addJavascriptInterface();
        if (mInterface != null) {
            mWebView.addJavascriptInterface(mInterface, JS_INTERFACE_NAME);
        }
    }

    @Override
    public void setListener() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link itself and returns true to tell the WebView the URL was handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Asked after every finished page, including ones reached by links; the
                // javascript: URL runs the script in the current page.
                String script = loadJavaScript();
                if (!TextUtils.isEmpty(script)) {
                    view.loadUrl("javascript:" + script);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Called whenever a page reports its title, so the title can change as the user
                // navigates.
                setWebViewTitle(title);
            }
        });
    }

    @Override
    public void setData() {
        String url = initWebUrl();
        // A null or empty URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void leftClick(View v) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public void onOtherClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is history; otherwise the key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is released before the base class closes the dialog and clears the
            // handler.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
