// Stand-in for the Qiniu storage SDK's com.qiniu.android.http.ResponseInfo (the real SDK uploads to the
// maker's fixed public hosts). Describes the reply of the stand-in UploadManager's upload.
package com.qiniu.android.http;

public final class ResponseInfo {

    /** HTTP status, or -1 when no reply came (network error), -4 when the upload could not start. */
    public final int statusCode;
    /** Null when the server answered 200 with a JSON body; else what went wrong. */
    public final String error;
    public final String host;
    public final double duration;

    public ResponseInfo(int statusCode, String error, String host, double duration) {
        this.statusCode = statusCode;
        this.error = error;
        this.host = host;
        this.duration = duration;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + ", host=" + host
                + ", duration=" + duration + "s}";
    }
}
