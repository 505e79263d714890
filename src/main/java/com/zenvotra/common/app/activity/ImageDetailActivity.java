/*
 * Shows one image full screen with pinch zoom, a download button and a loading spinner, all built
 * in code rather than from a layout file. onCreate installs the view tree and then finds each
 * child by the fixed ids initView assigned. It picks a Picasso source from the form of the
 * KEY_IMG_URL extra. The Picasso callback hides the spinner on success or failure. Tapping the
 * image closes the screen, and the download button hands the same path to SaveImgTask.
 */
package com.zenvotra.common.app.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvotra.common.R;
import com.zenvotra.common.task.SaveImgTask;
import com.zenvotra.common.util.ToastManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailActivity extends Activity implements View.OnClickListener, PhotoViewAttacher.OnViewTapListener, Callback {


	private String path;
	private PhotoView img;
	private ImageView imgDownload;
	private ProgressBar progressBar;

	/**
	 * Fixed ids given to the views created in initView, so findViewById can find them after
	 * setContentView.
	 */
	private static final int IMG_SRC = 256;
	private static final int IMG_DOWNLOAD = 512;
	private static final int PROGRESS_BAR = 768;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView must come before the findViewById calls below, or they find no views.
		setContentView(initView());
		path = getIntent().getStringExtra("KEY_IMG_URL");
		img = (PhotoView) findViewById(IMG_SRC);
		img.setOnViewTapListener(this);
		imgDownload = (ImageView) findViewById(IMG_DOWNLOAD);
		imgDownload.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(PROGRESS_BAR);
		if (TextUtils.isEmpty(path)) {
			ToastManager.getInstance(this).show("该图片链接已失效...");
		} else {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				// Resizing to the screen's pixel size with centerInside keeps the aspect ratio
				// inside those bounds; a 4000x3000 image on a 1080x1920 screen comes out at
				// 1080x810.
				Picasso.with(this).load(path).resize(getScreenWidth(), getScreenHeight()).centerInside().into(img, this);
			} else if (path.startsWith("file:///")) {
				Picasso.with(this).load(Uri.parse(path)).resize(getScreenWidth(), getScreenHeight()).centerInside().into(img, this);
			} else {
				Picasso.with(this).load(new File(path)).resize(getScreenWidth(), getScreenHeight()).centerInside().into(img, this);
			}
		}
	}

	private View initView() {
		FrameLayout layout = new FrameLayout(this);

		PhotoView photoView = new PhotoView(this);
		photoView.setId(IMG_SRC);
		photoView.setAdjustViewBounds(true);

		FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		pl.gravity = Gravity.CENTER;
		layout.addView(photoView, pl);

		ImageView download = new ImageView(this);
		download.setId(IMG_DOWNLOAD);
		FrameLayout.LayoutParams dl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Margins and padding here are raw pixels, not dp, so the button's visual size varies with
		// screen density.
		dl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		dl.bottomMargin = 32;
		dl.rightMargin = 32;
		download.setPadding(12, 12, 12, 12);
		download.setImageResource(android.R.drawable.stat_sys_download_done);
		layout.addView(download, dl);

		// The spinner is added last, so it is drawn above the photo until a Picasso callback hides
		// it.
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setId(PROGRESS_BAR);
		progressBar.setMinimumHeight(48);
		progressBar.setMinimumWidth(48);
		FrameLayout.LayoutParams bl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		bl.gravity = Gravity.CENTER;
		layout.addView(progressBar, bl);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		layout.setBackgroundColor(0xff000000);
		layout.setLayoutParams(params);

		return layout;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case IMG_DOWNLOAD:
				// Disabling the button for 3000 ms stops repeated taps from starting several saves
				// of the same image.
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 3000);
				SaveImgTask.start(this, path);
				break;
		}
	}

	public int getScreenWidth() {
		return getDisplayMetrics(this).widthPixels;
	}

	public int getScreenHeight() {
		return getDisplayMetrics(this).heightPixels;
	}

	private DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	@Override
	public void onError() {
		// A failed load shows a default drawable instead of leaving the view blank.
		img.setImageResource(R.drawable.info_moren);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess() {
		progressBar.setVisibility(View.GONE);
	}
}
