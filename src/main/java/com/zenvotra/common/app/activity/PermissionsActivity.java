/*
 * Asks the user for the permissions passed in the intent, reports the outcome to the caller
 * through the result code, then closes. startActivityForResult packs the permissions as a string
 * array extra, and onResume reads them back. If any is missing, onResume opens the system request;
 * otherwise it returns granted at once. The system's answer arrives in onRequestPermissionsResult,
 * which returns granted only when every result is granted.
 */
package com.zenvotra.common.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseActivity;
import com.zenvotra.common.zone.utils.PermissionsChecker;

/**
 * 权限获取页面：请求传入的权限，结果通过setResult返回
 * <p>
 * Result code 0 (PERMISSIONS_GRANTED) when every permission is held, 1 (PERMISSIONS_DENIED)
 * when any is refused.
 */
public class PermissionsActivity extends BaseActivity {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    /**
     * Request code of the system permission dialog, checked in onRequestPermissionsResult; it is
     * unrelated to the caller's requestCode.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.zenvotra.common.permission.extra_permission";

    private PermissionsChecker mChecker;
    /**
     * Cleared while the system dialog is up, so the onResume that follows it does not ask again.
     */
    private boolean isRequireCheck = true;

    /**
     * 启动当前权限页面的公开接口
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    public int topLayoutId() {
        return 0;
    }

    @Override
    public int topCenterLayoutId() {
        return 0;
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_permissions;
    }

    @Override
    public void onTopViewCreated(View rootView) {
    }

    @Override
    public void onTopCenterViewCreated(View rootView) {
    }

    @Override
    public void onCenterViewCreated(View rootView) {
    }

    @Override
    public void onActivityCreated() {
        // Turns off the fade that BaseActivity adds in finish, so this screen closes without it.
        setOpenCloseAnimation(false);
        mChecker = new PermissionsChecker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            if (mChecker.lacksPermissions(permissions)) {
                isRequireCheck = false;
                // The answer comes back in onRequestPermissionsResult, which finishes the screen
                // in every branch.
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            } else {
                allPermissionsGranted();
            }
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code also takes the denied branch.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else {
            setResult(PERMISSIONS_DENIED);
            finish();
        }
    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        // An empty array, as when the request is interrupted, counts as not granted: the loop
        // passes, but length 0 returns false.
        return grantResults.length > 0;
    }
}
