package com.zenvotra.common.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button for "get verification code". A tap starts a 60 s countdown shown on the button, during
 * which it is disabled, and tells the CountDownListener. When the time is up, or stopCountDown is
 * called, the original text comes back and the button is enabled again.
 */
public class CountDownButtonView extends Button implements View.OnClickListener {

	private static final long COUNT_DOWN_MILLIS = 60 * 1000;
	private static final long INTERVAL_MILLIS = 1000;

	private CharSequence mNormalText;
	private CountDownTimer mTimer;
	private boolean isCounting;
	private CountDownListener mListener;

	public CountDownButtonView(Context context) {
		super(context);
		init();
	}

	public CountDownButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CountDownButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(this);
	}

	public void addCountDownListener(CountDownListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (isCounting) {
			return;
		}
		startCountDown();
		if (mListener != null) {
			mListener.countDownClicked(v);
		}
	}

	private void startCountDown() {
		isCounting = true;
		mNormalText = getText();
		setEnabled(false);
		mTimer = new CountDownTimer(COUNT_DOWN_MILLIS, INTERVAL_MILLIS) {
			@Override
			public void onTick(long millisUntilFinished) {
				setText(String.format("%ds后重新获取", (millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				stopCountDown();
			}
		};
		setText(String.format("%ds后重新获取", COUNT_DOWN_MILLIS / 1000));
		mTimer.start();
	}

	/**
	 * Ends a running countdown at once (e.g. when the code request failed).
	 */
	public void stopCountDown() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (isCounting) {
			isCounting = false;
			setText(mNormalText);
			setEnabled(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopCountDown();
		super.onDetachedFromWindow();
	}

	public interface CountDownListener {
		void countDownClicked(View v);
	}
}
