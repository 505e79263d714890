package com.zenvotra.common.base.fragment.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 功能：在工作线程中请求数据
 * <p>
 * onPreExecute and onPostExecute run on the main thread, execute on one worker thread, so the
 * requests of one handler run one after another. A new request with the same "what" replaces one
 * still waiting in the queue.
 */
public class DataRequestThreadHandler {

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface AsyncDataHandler<T> {
        void onPreExecute();

        T execute();

        void onPostExecute(T result);
    }

    public <T> void request(final int what, final AsyncDataHandler<T> handler) {
        if (mWorkHandler == null) {
            mWorkThread = new HandlerThread("DataRequestThreadHandler");
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }
        mWorkHandler.removeMessages(what);
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                final T result = handler.execute();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onPostExecute(result);
                    }
                });
            }
        };
        final Runnable start = new Runnable() {
            @Override
            public void run() {
                handler.onPreExecute();
                if (mWorkHandler != null) {
                    Message msg = Message.obtain(mWorkHandler, task);
                    msg.what = what;
                    mWorkHandler.sendMessage(msg);
                }
            }
        };
        // Called on the main thread, onPreExecute runs before request returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            mMainHandler.post(start);
        }
    }

    /**
     * 释放工作线程；未执行的请求被丢弃
     */
    public void release() {
        mMainHandler.removeCallbacksAndMessages(null);
        if (mWorkThread != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
            mWorkThread.quit();
            mWorkThread = null;
            mWorkHandler = null;
        }
    }
}
