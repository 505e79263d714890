/*
 * About page that shows the app icon and version for the current client type. It also opens a
 * share panel from the title bar's right button and links to the QR code page, two help web pages
 * and a manual update check. The update check reads the latest version and download URL cached in
 * shared preferences and builds an apk name from the client type. It compares versions through
 * splitVersion and compareVersion before showing the update popup.
 */
package com.zenvotra.common.app.activity.myself;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.common.R;
import com.zenvotra.common.app.activity.AboutDetailWebActivity;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.PropertiesUtils;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.util.update.UpdateVersionUtil;
import com.zenvotra.common.util.update.VersionInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于软件 Activity
 */
public class MyAboutActivity extends BaseTitleActivity {

    private TextView mVersionNumberView;
    private Button mVersionUpdate, appBtn, functionBtn, helpBtn;
    private DialogUtil mDialogUtil;
    /**
     * Set in UpdataApp from the client type and the cached latest version, then used as the
     * version name in the update popup.
     */
    private String apkName;

    /**
     * Platforms offered in the share panel, in display order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
            {
                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA
            };

    @Override
    public int centerLayoutId() {
        return R.layout.activity_person_about;
    }

    @Override
    public void onCenterViewCreated(View view) {
        // Student clients and all other clients get different share icon and app icon drawables.
        setRightImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.share_student : R.drawable.share_img);
        mVersionNumberView = (TextView) findViewById(R.id.version_number);
        mVersionUpdate = (Button) findViewById(R.id.version_update_btn);
        appBtn = (Button) findViewById(R.id.btn_app_qrcode);
        functionBtn = (Button) findViewById(R.id.btn_app_function);
        helpBtn = (Button) findViewById(R.id.btn_app_helper);
        ImageView versionImg = (ImageView) findViewById(R.id.version_image);
        versionImg.setImageResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.appicon_student : R.drawable.appicon);
    }

    @Override
    public void setData() {
        // Shows V, then the app version, then the "version" property, which is the same
        // concatenation UpdataApp compares against, so the shown and compared numbers match.
        mVersionNumberView.setText(String.format("V%s%s", AppUtil.getCurrentVersion(getContext()), PropertiesUtils.findPropertiesByKey(getContext(), "version")));
    }

    @Override
    public void setListener() {
        mVersionUpdate.setOnClickListener(this);
        appBtn.setOnClickListener(this);
        functionBtn.setOnClickListener(this);
        helpBtn.setOnClickListener(this);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        String text = "e校通为职业院校教师和学生提供移动化管理、教学、学习、生活等服务";
        // Opens the share panel with a fixed title, text and download link, and the same listener
        // object fills both entries of the listener list.
        new ShareAction(this)
                .setDisplayList(displaylist)
                .withText(text)
                .withTitle("e校通客户端")
                .withTargetUrl("http://www.vendor-site.example/appxz1.html")
                .setListenerList(umShareListener, umShareListener)
                .open();
    }

    /**
     * Collects ACTION_SEND text targets whose label matches one of two fixed names, makes the
     * first match the chooser's base intent, and passes the rest as initial intents.
     */
    private void initShareIntent() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        List<ResolveInfo> resInfo = this.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent(Intent.ACTION_SEND);
                targeted.setType("text/plain");
                ActivityInfo activityInfo = info.activityInfo;
                String tmp_appName = activityInfo.loadLabel(getContext().getPackageManager()).toString();
                if (tmp_appName.equals("微信") || tmp_appName.equals("QQ")) {
                    targeted.putExtra(Intent.EXTRA_TEXT, "分享内容");
                    targeted.setPackage(activityInfo.packageName);
                    targetedShareIntents.add(targeted);
                }
            }
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "分享到");
            if (chooserIntent == null) {
                return;
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
            try {
                // If no activity can handle the chooser, a short toast is shown instead.
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "Can't find sharecomponent to share", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The share callbacks only log the platform or the error message; cancelling does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    public void onOtherClick(View v) {
        // Routes clicks by comparing against the ids of the buttons found in onCenterViewCreated.
        int id = v.getId();
        if (id == mVersionUpdate.getId()) {
            UpdataApp();
        } else if (id == appBtn.getId()) {
            skipToActivity(AppDownloadQRCodeAcitvity.class);
        } else if (id == functionBtn.getId()) {
            String url;
            // The two help URLs differ only in query values: clientTypeEnum is 1 on the student
            // branch and 2 otherwise, and type is 1 here and 2 in the help branch below.
            if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
                url = "http://s.vendor-site.example/h5/eschool/index.html#modules_helpCenter_list?clientTypeEnum=1&type=1";
            } else {
                url = "http://s.vendor-site.example/h5/eschool/index.html#modules_helpCenter_list?clientTypeEnum=2&type=1";
            }
            // Title and URL are passed as parallel key and value arrays.
            skipToActivity(AboutDetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{"功能介绍", url});
        } else if (id ==  helpBtn.getId()) {
            String url;
            if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
                url = "http://s.vendor-site.example/h5/eschool/index.html#modules_helpCenter_list?clientTypeEnum=1&type=2";
            } else {
                url = "http://s.vendor-site.example/h5/eschool/index.html#modules_helpCenter_list?clientTypeEnum=2&type=2";
            }
            skipToActivity(AboutDetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{"使用帮助", url});
        }
    }


    private void UpdataApp() {
        // Both values are read from shared preferences with empty defaults, and an empty cached
        // version or URL means no update is offered.
        String latestVersion = SharedUtil.getString(getContext(), "version", "");
        String url = SharedUtil.getString(getContext(), "updateUrl", "");
        // Teacher and student clients get different apk names; for example, a cached latest
        // version 2.3.0 on a teacher client gives Eschool_Teacher_V2.3.0.apk.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            apkName = "Eschool_Teacher_V" + latestVersion + ".apk";
        } else if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            apkName = "Eschool_Student_V" + latestVersion + ".apk";
        }
        // The current version is built like the displayed label without the V prefix, so the two
        // stay comparable.
        String version = String.format("%s%s", AppUtil.getCurrentVersion(getContext()), PropertiesUtils.findPropertiesByKey(getContext(), "version"));
        if (!TextUtils.isEmpty(latestVersion)) {
            // Only a strictly newer latest version with a non-empty URL opens the popup, while
            // equal or older versions show the up-to-date toast.
            if (compareVersion(latestVersion, version) == 1 && !TextUtils.isEmpty(url)) {
                VersionInfo mVersionInfo = new VersionInfo();
                mVersionInfo.setDownloadUrl(url);
                mVersionInfo.setVersionDesc("检测到最新版本，是否马上更新");
                mVersionInfo.setVersionName(apkName);
                UpdateVersionUtil.showPopupWindows(getContext(), mVersionInfo, false);
            } else {
                ToastManager.getInstance(getContext()).show("已经是最新版本了!");
            }
        } else {
            ToastManager.getInstance(getContext()).show("已经是最新版本了!");
        }
    }

    /**
     * 分割版本号
     */
    private List<Integer> splitVersion(String version) {
        // split takes a regex, so the dot sits in a character class to match a literal dot.
        String[] ver = version.split("[.]");
        if (ver.length != 3) {
            ver = (TextUtils.join(".", ver) + ".0.0").split("[.]");
        }
        List<Integer> verList = new ArrayList<>(3);
        // Integer.parseInt throws NumberFormatException for any part that is not a plain integer.
        verList.add(0, Integer.parseInt(ver[0]));
        verList.add(1, Integer.parseInt(ver[1]));
        verList.add(2, Integer.parseInt(ver[2]));
        return verList;
    }

    /**
     * 比较2个版本号
     *
     * @return v1>v2=1；  v1==v2=0;  v1<v2=-1;
     */
    private int compareVersion(String v1, String v2) {
        // Both lists hold exactly three numbers, so the loop compares major, minor and patch in
        // order and returns at the first difference. For example, 2.10.0 against 2.9.5 returns 1
        // at the second part, because the parts are compared as numbers rather than strings.
        List<Integer> v1List = splitVersion(v1);
        List<Integer> v2List = splitVersion(v2);

        for (int index = 0; index < v1List.size(); index++) {
            if (v1List.get(index) > v2List.get(index)) {
                return 1;
            }
            if (v1List.get(index) < v2List.get(index)) {
                return -1;
            }
        }
        return 0;
    }
}
