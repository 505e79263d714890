/*
 * Shows a QR code for a group. onCenterViewCreated builds the text "group" followed by the
 * "groupId" intent extra, encodes it with EncodeHandler at size 600 and puts the bitmap into
 * iv_qrcode. The other lifecycle hooks are empty, and the left title button closes the screen.
 */
package com.zenvotra.common.ease.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;

import library.zxing.encode.EncodeHandler;

/**
 * Description：群组二维码
 *
 */
public class GroupQRCodeActivity extends BaseTitleActivity {

    private ImageView iv_qrcode;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void onCenterViewCreated(View view) {
        hideRight();
        setMiddleTxt("群二维码");
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        Intent intent = getIntent();
        String content = "group" + intent.getStringExtra("groupId");
        if (content != null && !"".equals(content)) {
            try {
                // If encoding throws, the stack trace is printed and the image view stays empty.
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
