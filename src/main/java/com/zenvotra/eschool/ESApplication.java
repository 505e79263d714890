/*
 * Prepares process-wide settings when the app process starts: a non-empty serverHost property
 * overrides AppConfig.SERVER_HOST, the client type is stored once, REST calls get a User-Agent
 * built from app version, Android release and device model, and then the image loader and crash
 * reporter are set up.
 */
package com.zenvotra.eschool;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenvotra.common.config.AppConfig;
import com.zenvotra.common.crash.reporter.CrashHttpReporter;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.PropertiesUtils;
import com.zenvotra.common.util.SharedUtil;

/**
 * The app's start: the client type of this build, the server host and the User-Agent every REST call sends,
 * the image loader and the crash reporter.
 */
public class ESApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String host = PropertiesUtils.findPropertiesByKey(this, "serverHost");
        if (!TextUtils.isEmpty(host)) {
            AppConfig.SERVER_HOST = host;
        }
        // The client type is written only while the stored value is 0, the same default given for
        // a missing key, so an earlier saved value wins; an empty property falls back to TEACHER,
        // and non-numeric text makes parseInt throw.
        if (SharedUtil.getInt(this, "PRE_CLIENT_TYPE", 0) == 0) {
            String clientType = PropertiesUtils.findPropertiesByKey(this, "clientType");
            SharedUtil.putInt(this, "PRE_CLIENT_TYPE", TextUtils.isEmpty(clientType)
                    ? ClientType.TEACHER.value() : Integer.parseInt(clientType.trim()));
        }
        RESTUtil.setmDeviceInfo(String.format("eschool-android/%s (Android %s; %s)",
                AppUtil.getCurrentVersion(this), Build.VERSION.RELEASE, Build.MODEL));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        new CrashHttpReporter(this);
    }
}
