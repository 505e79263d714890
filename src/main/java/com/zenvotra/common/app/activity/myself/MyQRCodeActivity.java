/*
 * Shows a QR code for the current user, encoding the text "users" followed by the current username
 * from DemoHelper into a bitmap when the view is created.
 */
package com.zenvotra.common.app.activity.myself;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.ease.DemoHelper;

import library.zxing.encode.EncodeHandler;

public class MyQRCodeActivity extends BaseTitleActivity {

    private ImageView iv_qrcode;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void onCenterViewCreated(View view) {
        // Hides the right title item and sets the page title.
        hideRight();
        setMiddleTxt("我的二维码");
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        String content = "users" + DemoHelper.getInstance().getCurrentUsernName();
        if (null != content && !"".equals(content)) {
            try {
                // Encoding is requested with size 600, and any exception is printed, leaving the
                // image view without a bitmap.
                Bitmap qrcodeBitmap = EncodeHandler.createQRCode(content, 600);
                iv_qrcode.setImageBitmap(qrcodeBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }
}
