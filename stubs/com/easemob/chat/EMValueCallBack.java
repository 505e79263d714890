// Stand-in for the Easemob chat SDK's EMValueCallBack: an asynchronous result with a value.
package com.easemob.chat;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String message);
}
