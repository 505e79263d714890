// Stand-in for the Umeng share SDK's com.umeng.socialize.ShareAction (not served by any registry; the real
// one talks to each platform's SDK and the maker's hosts). Here open() shows the display list as a share
// panel; the picked platform gets the platform's own share chooser (Intent.ACTION_SEND, text/plain) with
// the text, the link and the image URL, and the listener hears onResult when the chooser was started or
// onError when nothing on the device can share. Nothing leaves the machine by this class itself.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private UMShareListener[] mListeners = new UMShareListener[0];
    private String mText;
    private String mTitle;
    private String mTargetUrl;
    private UMImage mImage;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list != null ? list : new SHARE_MEDIA[0];
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    /** Listener i answers for platform i of the display list; platforms past the end use the last one. */
    public ShareAction setListenerList(UMShareListener... listeners) {
        mListeners = listeners != null ? listeners : new UMShareListener[0];
        return this;
    }

    public void open() {
        if (mDisplayList.length == 0) {
            share(null, -1);
            return;
        }
        String[] names = new String[mDisplayList.length];
        for (int i = 0; i < mDisplayList.length; i++) {
            names[i] = mDisplayList[i].getShowWord();
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        share(mDisplayList[which], which);
                    }
                })
                .show();
    }

    private void share(SHARE_MEDIA platform, int index) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{mText, mTargetUrl, mImage != null ? mImage.getImageUrl() : null}) {
            if (!TextUtils.isEmpty(part)) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                body.append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (!TextUtils.isEmpty(mTitle)) {
            send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        }
        UMShareListener listener = listenerFor(index);
        try {
            mActivity.startActivity(Intent.createChooser(send, platform != null ? platform.getShowWord() : mTitle));
            if (listener != null) {
                listener.onResult(platform);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }

    private UMShareListener listenerFor(int index) {
        if (mListeners.length == 0) {
            return null;
        }
        return mListeners[index >= 0 && index < mListeners.length ? index : mListeners.length - 1];
    }
}
