/*
 * Receives position updates from the platform LocationManager and forwards longitude and latitude
 * to one listener. The constructor requests updates at once, so fixes that arrive before
 * setmGDLocationChangedListener is called are dropped. stopLocation removes the updates.
 * destroyLocation also drops the manager and listener, after which nothing can restart updates,
 * since startLocation is private and runs only from the constructor.
 */
package com.zenvotra.common.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zenvotra.common.logger.LogUtils;

/**
 * 定位：创建即开始持续定位（GPS 与网络，每 2 秒），每次定位结果交给 GDLocationChangedListener。
 * 使用系统 LocationManager，需要 ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION 权限。
 */
public class GDLocationManager implements LocationListener {

    private static final long INTERVAL = 2000;

    private LocationManager mLocationManager;

    private GDLocationChangedListener mGDLocationChangedListener;

    public interface GDLocationChangedListener {
        void GDLocationChanged(double longitude, double latitude);
    }

    public GDLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        startLocation();
    }

    public void setmGDLocationChangedListener(GDLocationChangedListener listener) {
        mGDLocationChangedListener = listener;
    }

    private void startLocation() {
        if (mLocationManager == null) {
            return;
        }
        try {
            // Both GPS and network are registered when present, so the listener can get
            // interleaved fixes from each provider, at most every 2 s per provider.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // getAllProviders lists providers whether or not they are enabled, so a disabled
                // provider is still registered.
                if (mLocationManager.getAllProviders().contains(provider)) {
                    // A minimum distance of 0 limits updates by time only. The main looper makes
                    // onLocationChanged run on the UI thread.
                    mLocationManager.requestLocationUpdates(provider, INTERVAL, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Without the location permission no fix is ever reported.
            LogUtils.e("定位失败：" + e);
        }
    }

    public void stopLocation() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    public void destroyLocation() {
        stopLocation();
        // With the manager null, a later stopLocation does nothing.
        mLocationManager = null;
        mGDLocationChangedListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mGDLocationChangedListener != null && location != null) {
            mGDLocationChangedListener.GDLocationChanged(location.getLongitude(), location.getLatitude());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
