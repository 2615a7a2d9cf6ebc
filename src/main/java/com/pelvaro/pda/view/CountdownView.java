/*
 * Drives the countdown with a main-looper Handler that reposts one Runnable each second. The
 * started and finished flags let start() take effect once and let finish() run once, whether a
 * tick, a click or a non-positive count triggers it. Detaching from the window cancels the pending
 * tick without reporting finish.
 */
package com.pelvaro.pda.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 启动页的倒计时跳过按钮：start()后每秒减一，显示"跳过 N"，减到0时回调onFinish；
 * 点击按钮立即结束倒计时并回调onFinish。onFinish只回调一次。
 */
public class CountdownView extends TextView {

	private static final long INTERVAL = 1000;

	private int countNum;
	private boolean started;
	private boolean finished;
	private OnCountdownListener listener;
	/**
	 * Bound to the main looper, so ticks, setText and the callback run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// With a count of 3 the first tick shows 2, the second shows 1, and the third reaches
			// 0 and finishes, so onFinish fires about 3 seconds after start().
			countNum--;
			if (countNum <= 0) {
				finish();
			} else {
				showCount();
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public CountdownView(Context context) {
		super(context);
		init();
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CountdownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置倒计时秒数
	 */
	public void setCountNum(int countNum) {
		// The value may change while the countdown runs; the next tick decrements the new value.
		this.countNum = countNum;
		showCount();
	}

	public void setOnCountdownListener(OnCountdownListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始倒计时（已开始或已结束时不再开始）
	 */
	public void start() {
		if (started || finished) {
			return;
		}
		started = true;
		if (countNum <= 0) {
			finish();
			return;
		}
		showCount();
		handler.postDelayed(tick, INTERVAL);
	}

	private void showCount() {
		setText("跳过 " + countNum);
	}

	private void finish() {
		if (finished) {
			return;
		}
		finished = true;
		// Removing the pending tick keeps a click-triggered finish from being followed by further
		// ticks.
		handler.removeCallbacks(tick);
		if (listener != null) {
			listener.onFinish();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Neither flag is changed here. A countdown already started can't be started again after
		// detaching, and onFinish is not called.
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	public interface OnCountdownListener {
		void onFinish();
	}
}
