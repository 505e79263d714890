/*
 * Declares a single method that page JavaScript can call on a WebView bridge, passing one string.
 */
package com.zenvotra.common.js;

import android.webkit.JavascriptInterface;

public interface IJavaScriptInterface {
    @JavascriptInterface
    public void test(String hint);
}
