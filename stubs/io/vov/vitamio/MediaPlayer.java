// Stand-in for the Vitamio player library's io.vov.vitamio.MediaPlayer (a customised Vitamio build with
// native decoders, not served by any registry). This plain player decodes nothing: it opens the source
// (a local file must exist; length and frame size are read with the platform's MediaMetadataRetriever,
// which for an http source sends the given headers), then keeps the play state and a position that runs
// with the clock, and tells its listeners as the native one does: prepared, buffering 100%, info 704
// (this build's "audio and video ready, playback may start"), seek complete, completion at the end, error
// when the source can't be opened.
package io.vov.vitamio;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /** Info code of this customised build: the audio and video outputs are ready. */
    static final int MEDIA_INFO_AUDIO_VIDEO_READY = 704;
    static final int MEDIA_ERROR_UNKNOWN = 1;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, STARTED = 3, PAUSED = 4, COMPLETED = 5,
            ERROR = -1, RELEASED = -2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile int mState = IDLE;
    private String mSource;
    private Map<String, String> mHeaders = new HashMap<String, String>();
    private long mDuration;
    private int mVideoWidth;
    private int mVideoHeight;
    private long mBasePosition;
    private long mStartedAt;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            if (mState != STARTED) {
                return;
            }
            mBasePosition = mDuration;
            mState = COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(MediaPlayer.this);
            }
        }
    };

    public MediaPlayer(Context context) {
    }

    /**
     * headers: either header name to value, or Vitamio's form, key "headers" holding raw
     * "Name:Value\r\n" lines.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        mSource = uri.toString();
        mHeaders = new HashMap<String, String>();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if ("headers".equals(e.getKey()) && e.getValue() != null) {
                    for (String line : e.getValue().split("\r\n")) {
                        int colon = line.indexOf(':');
                        if (colon > 0) {
                            mHeaders.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                        }
                    }
                } else {
                    mHeaders.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    public void setDataSource(String path) {
        mSource = path;
        mHeaders = new HashMap<String, String>();
    }

    public void prepareAsync() {
        mState = PREPARING;
        final String source = mSource;
        final Map<String, String> headers = mHeaders;
        Thread prepare = new Thread(new Runnable() {
            @Override
            public void run() {
                final long[] info = probe(source, headers);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mState != PREPARING || source != mSource) {
                            return;
                        }
                        if (info == null) {
                            mState = ERROR;
                            if (mOnErrorListener != null) {
                                mOnErrorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                            }
                            return;
                        }
                        mDuration = info[0];
                        mVideoWidth = (int) info[1];
                        mVideoHeight = (int) info[2];
                        mBasePosition = 0;
                        mState = PREPARED;
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(MediaPlayer.this);
                        }
                        // Buffering is reported once, at 100, and info codes 701 and 702 are never
                        // sent, unlike Vitamio, which reports buffering start, progress and end
                        // while a network stream fills its buffer.
                        if (mOnBufferingUpdateListener != null && mState != RELEASED) {
                            mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, 100);
                        }
                        if (mOnInfoListener != null && mState != RELEASED) {
                            mOnInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_AUDIO_VIDEO_READY, 0);
                        }
                    }
                });
            }
        }, "vitamio-standin-prepare");
        prepare.setDaemon(true);
        prepare.start();
    }

    /** {duration ms, width, height}; unknown values are 0; null when the source can't be opened. */
    private static long[] probe(String source, Map<String, String> headers) {
        if (source == null || source.length() == 0) {
            return null;
        }
        boolean remote = source.startsWith("http://") || source.startsWith("https://")
                || source.startsWith("rtsp://");
        String path = source.startsWith("file://") ? Uri.parse(source).getPath() : source;
        if (!remote && !new File(path).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (remote) {
                retriever.setDataSource(source, headers);
            } else {
                retriever.setDataSource(path);
            }
            return new long[]{number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)),
                    number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))};
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void start() {
        if (mState == PREPARED || mState == PAUSED || mState == COMPLETED || mState == STARTED) {
            if (mState == COMPLETED) {
                mBasePosition = 0;
            }
            if (mState != STARTED) {
                mStartedAt = SystemClock.uptimeMillis();
                mState = STARTED;
            }
            scheduleCompletion();
        }
    }

    public void pause() {
        if (mState == STARTED) {
            mBasePosition = getCurrentPosition();
            mState = PAUSED;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    public void stop() {
        mHandler.removeCallbacks(mCompletion);
        if (mState >= PREPARED) {
            mBasePosition = 0;
            mState = IDLE;
        }
    }

    public void release() {
        mHandler.removeCallbacks(mCompletion);
        mState = RELEASED;
    }

    public void seekTo(long msec) {
        if (mState < PREPARED) {
            return;
        }
        long target = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        mBasePosition = target;
        if (mState == STARTED) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        } else if (mState == COMPLETED) {
            mState = PAUSED;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null && mState >= PREPARED) {
                    mOnSeekCompleteListener.onSeekComplete(MediaPlayer.this);
                }
            }
        });
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mDuration > 0) {
            mHandler.postDelayed(mCompletion, Math.max(0, mDuration - getCurrentPosition()));
        }
    }

    public long getCurrentPosition() {
        if (mState == STARTED) {
            long pos = mBasePosition + (SystemClock.uptimeMillis() - mStartedAt);
            return mDuration > 0 ? Math.min(pos, mDuration) : pos;
        }
        return mState >= PREPARED ? mBasePosition : 0;
    }

    public long getDuration() {
        return mState >= PREPARED ? mDuration : 0;
    }

    public boolean isPlaying() {
        return mState == STARTED;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }
}
