// Stand-in for the Easemob chat SDK's EMCallBack: result of an asynchronous call of the local chat service.
package com.easemob.chat;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
