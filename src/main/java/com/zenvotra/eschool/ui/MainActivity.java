package com.zenvotra.eschool.ui;

import android.view.View;

import com.zenvotra.common.app.activity.ESMainActivity;
import com.zenvotra.eschool.ui.fragment.MainHomeNewFragment;
import com.zenvotra.eschool.ui.fragment.MainMessageFragment;
import com.zenvotra.eschool.ui.fragment.MainMyFragment;
import com.zenvotra.eschool.ui.fragment.MainOnlineFragment;
import com.zenvotra.veducloud.activity.NewVeduCloudActivity;

/**
 * The staff client's main screen: home, messages, zone and my tabs, and the middle button to the video courses.
 */
public class MainActivity extends ESMainActivity {

    @Override
    protected Class<?>[] getFragmentClass() {
        return new Class<?>[] { MainHomeNewFragment.class, MainMessageFragment.class,
                MainOnlineFragment.class, MainMyFragment.class };
    }

    @Override
    public void onOtherClick(View v) {
        if (v == mBottomTabVedu) {
            skipToActivity(NewVeduCloudActivity.class);
        }
    }
}
