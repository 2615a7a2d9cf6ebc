/*
 * Sets single-line marquee ellipsizing with a repeat limit of -1, which the framework treats as
 * repeating forever.
 */
package com.pelvaro.pda.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯TextView：单行，文字过长时一直滚动（总当作有焦点）
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * 跑马灯只在有焦点时滚动，这里总返回true
	 */
	@Override
	public boolean isFocused() {
		// Only one view can hold real focus, so reporting focus here lets this marquee scroll even
		// when another view is focused.
		return true;
	}
}
