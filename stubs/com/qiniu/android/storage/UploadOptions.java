// Stand-in for the Qiniu storage SDK's com.qiniu.android.storage.UploadOptions: the app passes none, and
// the stand-in UploadManager takes no options.
package com.qiniu.android.storage;

public final class UploadOptions {
}
