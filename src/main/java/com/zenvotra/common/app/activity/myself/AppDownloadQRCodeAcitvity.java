/*
 * Static page that shows the app download QR code from its layout, with the title bar's right item
 * hidden and the left item closing the page.
 */
package com.zenvotra.common.app.activity.myself;

import android.view.View;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;

/**
 * 关于软件二维码下载页面
 */
public class AppDownloadQRCodeAcitvity extends BaseTitleActivity {
    @Override
    public void leftClick(View v) {
        // The back action only closes this page.
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_about_qrcode;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

    }
}
