/*
 * Gives the base welcome screen its two targets: the guide pages for the splash path and the
 * shared login screen otherwise.
 */
package com.zenvotra.eschool.ui;

import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.app.activity.ESWelcomeActivity;

public class WelcomeActivity extends ESWelcomeActivity {
    @Override
    protected void skipToSplash() {
        skipToActivity(WelcomePageActivity.class);
    }

    @Override
    protected void skipToLogin() {
        skipToActivity(ESLoginActivity.class);
    }
}
