// Stand-in for the Qiniu storage SDK's com.qiniu.android.storage.UpCompletionHandler: told once per upload,
// on the main thread.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
