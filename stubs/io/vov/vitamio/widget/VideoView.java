// Stand-in for the Vitamio player library's io.vov.vitamio.widget.VideoView (a customised Vitamio build,
// not served by any registry): the video surface of the course player. It drives the stand-in
// io.vov.vitamio.MediaPlayer (which decodes nothing, so the surface stays blank), passes its events on to
// the app's listeners, and links a MediaController to itself as the native view does.
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.util.Map;

public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;

    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mTargetPlaying;
    private long mSeekWhenPrepared;
    private int mVideoLayout = VIDEO_LAYOUT_SCALE;
    private float mAspectRatio;
    private MediaController mMediaController;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        MediaPlayer mp = newPlayer();
        mp.setDataSource(path);
        open(mp);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        MediaPlayer mp = newPlayer();
        mp.setDataSource(getContext(), uri, headers);
        open(mp);
    }

    private MediaPlayer newPlayer() {
        release();
        mSeekWhenPrepared = 0;
        return new MediaPlayer(getContext());
    }

    private void open(MediaPlayer mp) {
        mMediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mMediaController != null) {
                    mMediaController.setEnabled(true);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
                requestLayout();
                if (mTargetPlaying) {
                    start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mTargetPlaying = false;
                if (mMediaController != null) {
                    mMediaController.hide();
                }
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mTargetPlaying = false;
                if (mMediaController != null) {
                    mMediaController.hide();
                }
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(mp);
                }
            }
        });
        mp.prepareAsync();
        attachMediaController();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mTargetPlaying = false;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        release();
        if (mMediaController != null) {
            mMediaController.hide();
        }
    }

    /** Readies the sound output once the player reports audio and video ready: takes the music audio focus. */
    @SuppressWarnings("deprecation")
    public void audioInitVideo() {
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public void setMediaController(MediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mPrepared;
    }

    /** Layout as VIDEO_LAYOUT_*; aspectRatio 0 means the video's own. */
    public void setVideoLayout(int layout, float aspectRatio) {
        mVideoLayout = layout;
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoW = mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
        int videoH = mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
        int boxW = getDefaultSize(0, widthMeasureSpec);
        int boxH = getDefaultSize(0, heightMeasureSpec);
        if (videoW <= 0 || videoH <= 0 || boxW <= 0 || boxH <= 0 || mVideoLayout == VIDEO_LAYOUT_STRETCH) {
            setMeasuredDimension(boxW, boxH);
            return;
        }
        float ratio = mAspectRatio > 0 ? mAspectRatio : (float) videoW / videoH;
        float boxRatio = (float) boxW / boxH;
        int w;
        int h;
        if (mVideoLayout == VIDEO_LAYOUT_ORIGIN && videoW <= boxW && videoH <= boxH) {
            w = (int) (videoH * ratio);
            h = videoH;
        } else if (mVideoLayout == VIDEO_LAYOUT_ZOOM ? boxRatio < ratio : boxRatio > ratio) {
            h = boxH;
            w = (int) (boxH * ratio);
        } else {
            w = boxW;
            h = (int) (boxW / ratio);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
        }
        mTargetPlaying = true;
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            mMediaPlayer.pause();
        }
        mTargetPlaying = false;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }
}
