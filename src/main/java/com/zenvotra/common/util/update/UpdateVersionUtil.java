/*
 * Offers an app update, either as a dialog or as a popup, and acts when the user confirms. If a
 * file named after the version name already exists in the received-file directory, the install
 * intent is started. Otherwise UpdateVersionService is started with the "downloadUrl" and
 * "appName" extras, and it downloads to that same path. isMustUpdate changes which buttons are
 * shown. collapseStatusBar is called by the service after a successful download.
 */
package com.zenvotra.common.util.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.FunctionShowPopupWindow;

import java.io.File;
import java.lang.reflect.Method;

public class UpdateVersionUtil {
	
	/**
	 * 显示对话框
	 * @param context Context
	 * @param isMustUpdate 是否强制更新
	 */
	public static void showDialog(final Context context, final VersionInfo versionInfo, boolean isMustUpdate) {
		View view = View.inflate(context, R.layout.layout_update_dialog, null);
		final DialogUtil mDialogUtil = DialogUtil.getInstance(context);
		// This is the same path the service builds from the "appName" extra, so the existence
		// check finds a file the service downloaded earlier.
		final File file =  new File(FileUtil.getReceivedFileDir(context), new File(versionInfo.getVersionName()).getName());
		final TextView tv = (TextView) view.findViewById(R.id.dialog_update_content);
		final Button button = (Button) view.findViewById(R.id.dialog_update_cancel);
		final View line = view.findViewById(R.id.view_line);
		tv.setText(versionInfo.getVersionDesc());
		// For a required update, the cancel button and its divider are hidden, so the user can
		// only confirm.
		if(isMustUpdate) {
			button.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			mDialogUtil.showDialogNew(view).setOnClickListener(R.id.dialog_update_cancel, new View.OnClickListener() {
				public void onClick(View v) {
					mDialogUtil.dismissDialog();
				}
			}).setOnClickListener(R.id.dialog_update_ensure, new View.OnClickListener() {
				
				public void onClick(View v) {
					// The name check passes only when the version name has no directory part. For
					// example, "x/app.apk" gives a file named "app.apk", which differs from
					// "x/app.apk", so the file is downloaded again.
					if(file.exists() && file.getName().equals(versionInfo.getVersionName())){
						Intent intent = ApkUtils.getInstallIntent(context, file);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, UpdateVersionService.class);
						intent.putExtra("downloadUrl", versionInfo.getDownloadUrl());
						intent.putExtra("appName", versionInfo.getVersionName());
						context.startService(intent);
					}
					// The dialog is dismissed after confirming, whether the app installs or the
					// download starts.
					mDialogUtil.dismissDialog();
				}
			});
		} else {
			mDialogUtil.showDialog(view).setOnClickListener(R.id.dialog_update_cancel, new View.OnClickListener() {
				public void onClick(View v) {
					mDialogUtil.dismissDialog();
				}
			}).setOnClickListener(R.id.dialog_update_ensure, new View.OnClickListener() {
				
				public void onClick(View v) {
					if(file.exists() && file.getName().equals(versionInfo.getVersionName())){
						Intent intent = ApkUtils.getInstallIntent(context, file);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, UpdateVersionService.class);
						intent.putExtra("downloadUrl", versionInfo.getDownloadUrl());
						intent.putExtra("appName", versionInfo.getVersionName());
						context.startService(intent);
					}
					mDialogUtil.dismissDialog();
				}
			});
		}
	}
	
	/**
	 * 显示pop
	 * @param context
	 * @param versionInfo [面板正文内容 必须 ]
	 * @param isMustUpdate [是否强制更新]
	 */
	public static void showPopupWindows(final Context context, final VersionInfo versionInfo, boolean isMustUpdate) {
		// The file path is built exactly as in showDialog, so both entry points find the same
		// downloaded file.
		final File file =  new File(FileUtil.getReceivedFileDir(context), new File(versionInfo.getVersionName()).getName());
		FunctionShowPopupWindow mPopupWindow = new FunctionShowPopupWindow(context) {
			
			@Override
			public void chooseTwo() {
				super.chooseTwo();
				// chooseTwo is the "现在就去" button set below. It installs or starts the download
				// just as the dialog's confirm button does.
				if(file.exists() && file.getName().equals(versionInfo.getVersionName())){
					Intent intent = ApkUtils.getInstallIntent(context, file);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, UpdateVersionService.class);
					intent.putExtra("downloadUrl", versionInfo.getDownloadUrl());
					intent.putExtra("appName", versionInfo.getVersionName());
					context.startService(intent);
				}
			}
		};
		
		if(isMustUpdate) {
			mPopupWindow.setBtnOneVisible();
		}
		
		mPopupWindow.setTitle("发现新版本");
		mPopupWindow.setContent(versionInfo.getVersionDesc());
		mPopupWindow.setBtn1("稍后再说");
		mPopupWindow.setBtn2("现在就去");
		// context is cast to Activity to get its decor view, so passing any other Context throws
		// ClassCastException.
		mPopupWindow.show(((Activity) context).getWindow().getDecorView());
		
	}
	
	/**
	 * 收起系统状态栏
	 * @param context
	 */
    public static void collapseStatusBar(Context context) {

        try {
            // "statusbar" is not a public service constant, so its collapse method is reached by
            // reflection.
            Object statusBarManager = context.getSystemService("statusbar");// 状态栏管理器  
            Method collapse;
            // Up to JELLY_BEAN the method is named "collapse". On later versions it is named
            // "collapsePanels".
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

}
