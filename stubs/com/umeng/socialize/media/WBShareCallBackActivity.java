// Stand-in for the Umeng share SDK's com.umeng.socialize.media.WBShareCallBackActivity (not served by any
// registry): the screen the Weibo app returns to after a share. The stand-in shares through the platform
// chooser, so nothing comes back here: the screen closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
