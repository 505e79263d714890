/*
 * Lets the user choose how the Umeng update agent offers new versions, using the picture-selection
 * layout with its take-photo and pick-photo buttons relabelled as "WiFi only" and "never". Choices
 * take effect on the agent at once.
 */
package com.zenvotra.common.app.activity.myself;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zenvotra.common.R;
import com.umeng.update.UmengUpdateAgent;

/**
 * 类描述：设置版本更新策略的activity
 */
public class SetAutoUpDateActivity extends Activity {

    private Button btnWifi;
    private Button btnNever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout's buttons are reused under new labels.
        setContentView(R.layout.activity_select_picture);
        btnWifi = (Button) findViewById(R.id.btn_take_photo);
        btnNever = (Button) findViewById(R.id.btn_pick_photo);
        initWidget();
    }

    private void initWidget() {

        btnWifi.setText("仅从WiFi网络");
        btnWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only changes the update agent's settings, and the screen stays open until cancel,
                // back or a touch.
                UmengUpdateAgent.setUpdateAutoPopup(true);
                // The WiFi choice turns the automatic popup on and limits update checks to WiFi.
                UmengUpdateAgent.setUpdateOnlyWifi(true);
            }
        });
        btnNever.setText("从不");
        btnNever.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The never choice only turns off the automatic popup and leaves the WiFi setting
                // as it was.
                UmengUpdateAgent.setUpdateAutoPopup(false);
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity, rather than a button, closes the screen.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // Back closes the screen and consumes the key.
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
