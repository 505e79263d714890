/*
 * Provides an abstract base screen that plays course videos in a Vitamio VideoView, with a chapter
 * play list, swipe gestures and a layout that depends on orientation. Subclasses start playback
 * through preparePlay or playLocalVidel. Both go through playVideo, which records the URL and runs
 * PlayAsyncTask; the task swaps in a downloaded file path when one exists, then hands the path or
 * URI to the view. Player callbacks on this activity switch the loading, failure and replay views
 * on and off, while a network receiver and a screen on/off observer pause or resume playback.
 * Touches on the video parent go to a GestureDetector whose listener fixes each swipe as seeking,
 * volume or brightness on its first scroll event.
 */
package com.zenvotra.veducloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenvotra.common.enums.NetWorkType;
import com.zenvotra.common.http.model.CourseDetailResp;
import com.zenvotra.common.receiver.NetStateBroadcastReceiver;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.DensityUtil;
import com.zenvotra.common.util.ScreenObserver;
import com.zenvotra.common.util.ScreenObserver.ScreenStateListener;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.VeduTitleActivity;
import com.zenvotra.veducloud.view.PlayListPopup;
import com.zenvotra.veducloud.view.PlayListPopup.ActionItem;
import com.zenvotra.veducloud.view.PlayListPopup.OnItemOnClickListener;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnSeekCompleteListener;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.MediaController.onPlayListListener;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.xutils.bussiness.download.DownloadInfo;
import library.xutils.bussiness.download.DownloadVideoManager;

/**
 * Relies on onTopCenterViewCreated having run before initParams and setListener, since both use
 * the views and the popup that it creates.
 */
public abstract class VeduVideoPlayActivity extends VeduTitleActivity implements OnCompletionListener,
		OnInfoListener, OnPreparedListener, OnErrorListener, OnBufferingUpdateListener, OnSeekCompleteListener {
	private VideoView mVideoView;

	/**
	 * The loading view shows while a play task starts or buffering runs. The failure text shows on
	 * error and is hidden by any buffering update. The replay view shows after completion and is
	 * hidden when a new play task starts.
	 */
	private View mLoadingView;
	private TextView mPlayFaliure;
	private View mRetryPlay;

	// 播放画面父布局
	private RelativeLayout mParentVideoView;
	// 触控操作
	private GestureDetector mGestureDetector;
	// 系统音量管理
	private AudioManager mAudioManager;
	// 亮度、音量操作布局
	private View mVolumeBrightnessLayout;
	// 亮度、音量背景
	private ImageView mOperationBg;
	// 亮度、音量显示
	private ImageView mOperationPercent;

	/**
	 * The maximum is cached once in initParams. mCurrVolume is re-read from the audio manager on
	 * every volume scroll, so -1 is only its value before the first one.
	 */
	private int mMaxVolume;
	private int mCurrVolume = -1;
	/**
	 * -1 means the window brightness has not been read yet. After the first brightness gesture
	 * sets it, it is never written again, so every later brightness swipe starts from that same
	 * base value.
	 */
	private float mBrightness = -1f;

	// 封装的媒体播放控制器
	private MediaController mMediaController;
	// 屏幕亮灭监听，onDestroy时停止
	private ScreenObserver mScreenObserver;

	// 手势操作枚举
	private static enum GestureState {
		/**
		 * Each constant keeps a fixed int code, which valueOf(int) maps back to a state.
		 */
		GESTURE_FREE(0), GESTURE_MODIFY_PROGRESS(1), GESTURE_MODIFY_VOLUME(2), GESTURE_MODIFY_BRIGHT(3),;
		private int value = 1;

		private GestureState(int value) {
			this.value = value;
		}

		/**
		 * Overloads the built-in valueOf(String). 0 and any value outside 1 to 3 fall back to
		 * GESTURE_FREE; for example, valueOf(7) returns GESTURE_FREE.
		 */
		public static GestureState valueOf(int value) {
			GestureState valueGestureState = GESTURE_FREE;
			switch (value) {
			case 1:
				valueGestureState = GESTURE_MODIFY_PROGRESS;
				break;

			case 2:
				valueGestureState = GESTURE_MODIFY_VOLUME;
				break;
			case 3:
				valueGestureState = GESTURE_MODIFY_BRIGHT;
				break;
			}
			return valueGestureState;
		}

		public int value() {
			return value;
		}
	};

	/**
	 * Set on the first scroll of a swipe, read by every later scroll in it, and reset to
	 * GESTURE_FREE on ACTION_UP.
	 */
	private GestureState mGestureState = GestureState.GESTURE_FREE;
	// 第一次进行屏幕滑动，主要用于区别滑动方向
	private boolean firstScroll = false;

	/**
	 * Both steps are in dp and are converted to px on each scroll. STEP_PROGRESS also scales
	 * seeking: each step-sized px of horizontal drag moves playback by 1000 ms.
	 */
	private static final float STEP_PROGRESS = 2f;
	private static final float STEP_VOLUME = 2f;

	private PlayListPopup mPlayListPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断库是否加载成功
		if (!LibsChecker.checkVitamioLibs(this)) {
			// When the check fails, the toast is shown and the network receiver registration below
			// is skipped.
			ToastManager.getInstance(getContext()).show("初始化视频组件");
			return;
		}

		// 注册网络状态监听广播
		AppUtil.registBroadcast(getContext(), mNetStateReceiver, NetStateBroadcastReceiver.NET_STATE_CHANGED_ACTION);
	}

	@Override
	public int topCenterLayoutId() {
		return R.layout.layout_videio_play;
	}

	@Override
	public void onTopCenterViewCreated(View rootView) {
		mParentVideoView = (RelativeLayout) findViewById(R.id.parent_video_view);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mLoadingView = findViewById(R.id.video_loading);
		mPlayFaliure = (TextView) findViewById(R.id.tv_noPlay);
		// 视频调整布局
		mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
		// 亮度、音量背景
		mOperationBg = (ImageView) findViewById(R.id.operation_bg);
		// 亮度、音量显示
		mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
		// 进度布局
		mProgressLayout = findViewById(R.id.fl_set_progress);
		// 进度背景
		mProgressBg = (ImageView) findViewById(R.id.iv_progress_bg);
		mProgressPercent = (TextView) findViewById(R.id.tv_progress);
		// 重新播放布局
		mRetryPlay = findViewById(R.id.rl_replay);

		// Created here because the listener set in setListener and the play-list callback in
		// createMediaController both use it.
		mPlayListPopup = new PlayListPopup(getContext());

		ViewTreeObserver viewObserver = mParentVideoView.getViewTreeObserver();
		// 获取播放画面宽高
		viewObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener on its first call means the size of the playback area is
				// read once. The gesture code uses that size for the 2/5 and 3/5 side zones and as
				// the divisor for brightness.
				mParentVideoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				playerWidth = mParentVideoView.getWidth();
				playerHeight = mParentVideoView.getHeight();
			}
		});
	}

	@Override
	public void initParams() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Caches the STREAM_MUSIC maximum, which caps volume gestures and scales the volume bar.
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mGestureDetector = new GestureDetector(getContext(), new MyGestureListener());
		mMediaController = createMediaController();
		mVideoView.setMediaController(mMediaController);
		// 注册监听屏幕亮灭状态
		registScreenObserver(getContext());

	}

	/**
	 * Screen off pauses playback. Screen on calls startPlayer unconditionally, so playback resumes
	 * whether or not it was playing when the screen went off.
	 */
	private void registScreenObserver(Context context) {
		mScreenObserver = new ScreenObserver(context);
		mScreenObserver.requestScreenStateUpdate(new ScreenStateListener() {

			@Override
			public void onScreenOn() {
				startPlayer();
			}

			@Override
			public void onScreenOff() {
				pausePlayer();
			}
		});
	}

	@Override
	public void setData() {
	}

	@Override
	public void setListener() {
		// 监听视频文件播完结束
		mVideoView.setOnCompletionListener(this);
		// This activity handles all six player callbacks itself.
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnSeekCompleteListener(this);

		mPlayListPopup.setItemOnClickListener(new OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				// Each popup item carries the CourseInfoChapter that preparePlay attached when it
				// built the list.
				CourseDetailResp.CourseInfoChapter chapter = (CourseDetailResp.CourseInfoChapter) item.getRealData();
				playVideo(chapter.getUrl());
			}
		});

		// 触屏监听
		mParentVideoView.setLongClickable(true);
		mParentVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting the finger ends the swipe: the state is reset so the next swipe chooses
				// its mode again, and both overlays are hidden.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mGestureState = GestureState.GESTURE_FREE;

					mVolumeBrightnessLayout.setVisibility(View.GONE);
					mProgressLayout.setVisibility(View.GONE);
				}
				return mGestureDetector.onTouchEvent(event);
			}
		});

		mRetryPlay.setOnClickListener(this);
	}

	@Override
	public void onOtherClick(View v) {
		int id = v.getId();
		// Replays the last requested URL, not the local path PlayAsyncTask may have resolved it
		// to, so the download lookup runs again.
		if (id == mRetryPlay.getId()) {
			playVideo(mCurrVideoUrl);
		}
	}

	/**
	 * 准备播放
	 * 
	 * @param nextUrl
	 * @param playItems
	 */
	protected void preparePlay(String nextName, String nextUrl, List<CourseDetailResp.CourseInfoChapter> playItems) {
		// Rebuilds the popup from scratch. nextUrl must be non-null because equalsIgnoreCase is
		// called on it. If several chapters match, the last match becomes the selection; if none
		// matches, setSelectedIndex is not called.
		mMediaController.setFileName(nextName);

		mPlayListPopup.cleanAction();

		for (int i = 0; i < playItems.size(); i++) {
			CourseDetailResp.CourseInfoChapter chapter = playItems.get(i);

			if (nextUrl.equalsIgnoreCase(chapter.getUrl())) {
				mPlayListPopup.setSelectedIndex(i);
			}

			mPlayListPopup.addAction(new ActionItem(chapter.getName(), chapter));
		}

		playVideo(nextUrl);
	}

	/**
	 * 播放本地视频
	 * 
	 * @param intentLocalURL
	 */
	protected void playLocalVidel(String intentLocalURL) {
		// Uses the same path as network playback; PlayAsyncTask decides whether the string is
		// played as a file or as a URI.
		playVideo(intentLocalURL);
	}

	// 当前播放的视频
	private String mCurrVideoUrl;

	// 播放视频
	private void playVideo(String nextUrl) {
		// Stored before the task runs so the replay button can repeat this exact request.
		mCurrVideoUrl = nextUrl;
		// A fresh task is needed on every call because an AsyncTask instance can execute only
		// once.
		new PlayAsyncTask().execute(mCurrVideoUrl);
	}

	/**
	 * Called when the end of a media source has been reached during playback.
	 * 
	 * @param mp
	 *            the MediaPlayer that reached the end of the file
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Replay is offered by showing the replay view, whose click runs playVideo again.
		stopPlayer();
		mRetryPlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Called to indicate an info or a warning.
	 * 
	 * @param mp
	 *            the MediaPlayer the info pertains to
	 * @param what
	 *            the type of info or warning
	 * @param extra
	 *            an extra code, specific to the info
	 * @return True if the method handled the info
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Info code 704 reinitializes audio, starts playback and hides the loader. Buffering start
		// pauses playback and shows the loader; buffering end resumes and hides it. Every code,
		// handled or not, returns true.
		switch (what) {
		case 704:
			mVideoView.audioInitVideo();
			startPlayer();
			mLoadingView.setVisibility(View.GONE);

			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Pauses only when playing, but buffering end below starts playback unconditionally.
			if (isPlaying()) {
				pausePlayer();
			}
			mLoadingView.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			startPlayer();
			mLoadingView.setVisibility(View.GONE);
			break;
		}
		return true;
	}

	// 开始播放
	private void startPlayer() {
		if (mVideoView != null) {
			mVideoView.start();
		}
	}

	// 暂停播放
	private void pausePlayer() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	// 结束播放
	public void stopPlayer() {
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
	}

	private boolean isPlaying() {
		return mVideoView != null && mVideoView.isPlaying();
	}

	/**
	 * Called when MediaPlayer is ready for playback.
	 * 
	 * @param mp
	 *            the MediaPlayer that is ready for playback
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	/**
	 * Called to indicate an error. Shows the playback failure view.
	 * 
	 * @param mp
	 *            the MediaPlayer the error pertains to
	 * @param errCode
	 *            the type of error that has occurred
	 * @param extra
	 *            an extra code, specific to the error
	 * @return True, the error is always handled here
	 */
	@Override
	public boolean onError(MediaPlayer mp, int errCode, int extra) {
		// The failure text stays visible until the next onBufferingUpdate hides it.
		mLoadingView.setVisibility(View.GONE);
		mPlayFaliure.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * 设置加载进度
	 * 
	 * @param mp
	 * @param percent
	 *            the percentage (0-100) of the content that has been buffered
	 *            or played thus far
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mPlayFaliure.setVisibility(View.GONE);
		// The loader stays visible until buffering reaches 100; for example, 99 shows it and 100
		// hides it.
		mLoadingView.setVisibility(percent < 100 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 重新定位视图完成通知
	 * 
	 * @param mp
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 窗口切换
			// In landscape, back only rotates to portrait and consumes the key; the activity
			// closes from portrait only.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				// 横屏时切换回竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				// 退出
				flag = super.onKeyDown(keyCode, event);
			}
			break;

		// Other keys, and back in portrait, go to the base class, whose result is returned.
		default:
			// 退出
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate, stops the observer created in initParams and
		// stops playback.
		super.onDestroy();
		AppUtil.unregistBroadcast(getContext(), mNetStateReceiver);
		mScreenObserver.stopScreenStateUpdate();
		stopPlayer();
	}

	// 网络状态监听
	private BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0 before NetWorkType maps it. Playback pauses only when the
			// preference is off, the network is not Wi-Fi and the video is playing. Nothing here
			// resumes playback when Wi-Fi returns.
			NetWorkType netWorkType = NetWorkType.valueOf(intent.getIntExtra("KEY_NET_STATE", 0));
			boolean allowNotWifiTodo = SharedUtil.getBoolean(context, "PRE_ALLOW_NOT_WIFI_TODO", false);

			if (!allowNotWifiTodo && netWorkType != NetWorkType.NET_WIFI && isPlaying()) {
				pausePlayer();
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 获取当前屏幕显示方向
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		// The orientation is read from the resources, not from newConfig. Portrait restores the
		// fixed dp200 height with scaled video; landscape fills the parent with stretched video.
		// The media controller is attached again in both cases, and super runs last.
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			full(false);
			mParentVideoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getVideoHeight()));
			if (mVideoView != null)
				mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
			mVideoView.setMediaController(mMediaController);
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			full(true);
			mParentVideoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if (mVideoView != null)
				mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH, 0);
				
			mVideoView.setMediaController(mMediaController);
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Toggles FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS through the
	 * window flags, and shows the top view only when not fullscreen.
	 */
	private void full(boolean enable) {
		Window mWindow = getWindow();
		WindowManager.LayoutParams attr = mWindow.getAttributes();
		if (enable) {
			attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		mWindow.setAttributes(attr);

		showTopView(!enable);
	}

	/**
	 * Truncates to whole seconds and adds an hours field only when one is needed. For example,
	 * 3725000 ms gives 3725 s, so hours 1, minutes 2 and seconds 5 make "01:02:05", while 65000 ms
	 * gives "01:05".
	 */
	public String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d",
				minutes, seconds);
	}

	/**
	 * Both are 0 until the first layout pass and are not measured again after rotation.
	 */
	private int playerWidth;
	private int playerHeight;

	/**
	 * 拖动播放距离进度布局
	 */
	private View mProgressLayout;
	// 进度
	private ImageView mProgressBg;
	private TextView mProgressPercent;

	// 左边5分之2为调节亮度的范围，右边5分之2为调节音量的范围
	private class MyGestureListener implements OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Flags the start of a swipe so the next onScroll chooses the gesture mode.
			firstScroll = true;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		// 长按
		@Override
		public void onLongPress(MotionEvent e) {

		}

		/**
		 * e1：第1个ACTION_DOWN MotionEvent e2：最后一个ACTION_MOVE MotionEvent
		 * velocityX：X轴上的移动速度，像素/秒 velocityY：Y轴上的移动速度，像素/秒
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Scrolls with a missing event are ignored. Otherwise the controller is hidden so it
			// does not cover the overlays.
			if (!(e1 == null || e2 == null)) {
				mMediaController.hide();
				float mOldX = e1.getX(), mOldY = e1.getY();
				int y = (int) e2.getY();
				if (firstScroll) {

					// The mode is chosen only on the first scroll. If horizontal movement is at
					// least as large as vertical (ties count as horizontal), the swipe seeks.
					// Otherwise a start in the right 2/5 adjusts volume and a start in the left
					// 2/5 adjusts brightness; for example, with width 1000, x=700 gives volume and
					// x=300 gives brightness. A start at x=500 leaves the state GESTURE_FREE, so
					// only the overlay appears.
					if (Math.abs(distanceX) >= Math.abs(distanceY)) {
						mProgressLayout.setVisibility(View.VISIBLE);
						mVolumeBrightnessLayout.setVisibility(View.GONE);
						mGestureState = GestureState.GESTURE_MODIFY_PROGRESS;
					} else {
						mProgressLayout.setVisibility(View.GONE);
						mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
						if (mOldX > playerWidth * (3.0 / 5)) {
							// 音量
							mOperationBg.setImageResource(R.drawable.video_volumn_bg);
							mGestureState = GestureState.GESTURE_MODIFY_VOLUME;
						} else if (mOldX < playerWidth * (2.0 / 5)) {
							// 亮度
							mOperationBg.setImageResource(R.drawable.video_brightness_bg);
							mGestureState = GestureState.GESTURE_MODIFY_BRIGHT;
						}
					}
				}

				switch (mGestureState) {
				case GESTURE_MODIFY_PROGRESS:
					// distanceX is the previous X minus the current X, so dragging right makes
					// dist positive. For example, at density 3 the step is 6 px, and a 12 px drag
					// to the right adds 2000 ms. The target is clamped to between 0 and duration
					// minus 5000 ms; for a clip shorter than 5 s, the upper clamp goes negative
					// and the lower clamp then sets 0. Each event seeks immediately.
					if (Math.abs(distanceX) > Math.abs(distanceY)) {
						int stepProgress = DensityUtil.dip2px(getContext(), STEP_PROGRESS);
						if (distanceX >= stepProgress) {// 快退
							mProgressBg.setImageResource(R.drawable.btn_back_forword);
						} else if (distanceX <= -stepProgress) {// 快进
							mProgressBg.setImageResource(R.drawable.btn_fast_forword);
						}
						float dist = -distanceX;
						long exptTime = mVideoView.getCurrentPosition() + (long) (1000 * dist / stepProgress);

						long duration = mVideoView.getDuration();
						if (exptTime > duration - 5000) { // 当要跳转的时间大于总时长 - 5S 时，显示总时长 - 5S
							exptTime = duration - 5000;
						}
						if (exptTime < 0) { // 当要跳转的时间小于0，显示0
							exptTime = 0;
						}
						mProgressPercent.setText(generateTime(exptTime) + "/"
								+ generateTime(mVideoView.getDuration()));
						mVideoView.seekTo(exptTime);

					}
					break;
				case GESTURE_MODIFY_VOLUME:
					// Each qualifying event changes the volume by at most one level, whatever the
					// distance; a positive distanceY means the finger moved up, which raises it.
					// The bar width is full width times current over maximum in integer math; for
					// example, 200 * 7 / 15 = 93.
					mCurrVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 系统当前音量
					if (Math.abs(distanceY) > Math.abs(distanceX)) {
						// 上下滑动
						if (distanceY >= DensityUtil.dip2px(getContext(), STEP_VOLUME)) {
							// 下滑减小，上滑增大
							if (mCurrVolume < mMaxVolume) {
								mCurrVolume++;
							}
						} else if (distanceY <= -DensityUtil.dip2px(getContext(), STEP_VOLUME)) {
							if (mCurrVolume > 0) {
								mCurrVolume--;
								if (mCurrVolume == 0) {
								}
							}
						}
						if (mCurrVolume < 0) {
							mCurrVolume = 0;
						}

						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrVolume, 0);
						ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
						lp.width = findViewById(R.id.operation_full).getLayoutParams().width * mCurrVolume
								/ mMaxVolume;

						mOperationPercent.setLayoutParams(lp);

					}
					break;
				case GESTURE_MODIFY_BRIGHT:
					// A screen brightness of zero or below, as when the window follows the system
					// setting, is replaced with a base of 0.5.
					if (mBrightness < 0) {
						mBrightness = getWindow().getAttributes().screenBrightness;
						if (mBrightness <= 0.00f) {
							mBrightness = 0.50f;
						}
						if (mBrightness < 0.01f) {
							mBrightness = 0.01f;
						}
					}
					WindowManager.LayoutParams lpa = getWindow().getAttributes();
					// Uses the total drag from the swipe's first touch, not the step since the
					// last event. For example, with a base of 0.5, a height of 600 and a 150 px
					// drag up, brightness becomes 0.5 + 0.25 = 0.75. The result is clamped to 0.01
					// to 1.0.
					lpa.screenBrightness = mBrightness + (mOldY - y) / playerHeight;
					if (lpa.screenBrightness > 1.0f) {
						lpa.screenBrightness = 1.0f;
					} else if (lpa.screenBrightness < 0.01f) {
						lpa.screenBrightness = 0.01f;
					}
					getWindow().setAttributes(lpa);
					ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
					lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
					mOperationPercent.setLayoutParams(lp);

					break;
				default:
					break;
				}
				// Clearing the flag fixes the chosen mode for the rest of the swipe.
				firstScroll = false;

			}
			return false;
		}
	}

	/**
	 * Resolves the requested URL to a playable source off the main thread, then hands it to the
	 * view in onPostExecute.
	 */
	class PlayAsyncTask extends AsyncTask<String, Integer, String> {
		private String mVideoNetUrl;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingView.setVisibility(View.VISIBLE);
			mRetryPlay.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... arg0) {
			mVideoNetUrl = arg0[0];
			String mVideoUrl = null;
			// An empty URL produces a null result, so onPostExecute starts nothing.
			if (TextUtils.isEmpty(mVideoNetUrl)) {
				ToastManager.getInstance(getContext()).show("播放地址不能为空");
			} else {// 优先使用已下载的本地文件
				DownloadInfo mDownloadInfo = DownloadVideoManager.getDownloadVideoManager(getContext())
						.getDownloadInfo(mVideoNetUrl);
				// A download record's save path takes priority. Without one, the network URL is
				// used as it is.
				if (mDownloadInfo != null) {
					mVideoUrl = mDownloadInfo.getFileSavePath();
				}

				if (mVideoUrl == null) {
					mVideoUrl = mVideoNetUrl;
				}
			}
			return mVideoUrl;
		}

		@Override
		protected void onPostExecute(String mVideoUrl) {
			super.onPostExecute(mVideoUrl);
			if (!TextUtils.isEmpty(mVideoUrl)) {
				if (mVideoUrl.startsWith("http://")) {
					playNetVideo(mVideoUrl);
				} else {
					try {
						// 本地
						File mFile = new File(mVideoUrl);
						if (mFile != null && mFile.exists()) {
							mVideoView.setVideoPath(mVideoUrl);
						} else {
							// 本地文件不存在，还原为网络
							playNetVideo(mVideoNetUrl);
						}
					} catch (Exception e) {
					}
				}
				mVideoView.requestFocus();
			}

		}

		private void playNetVideo(String mVideoUrl) {
			Map<String, String> mHeaders = new HashMap<>();
			// The map passes a single raw header line, ending in CRLF, under the key "headers"; it
			// carries a Referer value with the request.
			mHeaders.put("headers", "Referer:http://video.media-host.example/\r\n");
			mVideoView.setVideoURI(Uri.parse(mVideoUrl), mHeaders);
		}
	}

	private MediaController createMediaController() {
		final MediaController mc = new MediaController(this);
		mc.setPlayListListener(new onPlayListListener() {

			@Override
			public void showPlayList(Context mContext, View view) {
				// The popup anchors on the controller's anchor view, so it appears wherever the
				// controller is laid out.
				mPlayListPopup.show(mc.getAchorView());
			}
		});
		return mc;
	}

	private int getVideoHeight() {
		// The dp200 dimension is converted to px and truncated to an int for the portrait player
		// height.
		return (int) getResources().getDimension(R.dimen.dp200);
	}
}
