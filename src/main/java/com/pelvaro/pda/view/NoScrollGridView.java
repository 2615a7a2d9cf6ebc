/*
 * Measures with an AT_MOST height so large that GridView reports the full height of all rows. It
 * keeps a flag that is true from the start of measuring until the next layout.
 */
package com.pelvaro.pda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：按全部内容的高度测量，放在ScrollView里显示全部图片。
 * isOnMeasure()告诉适配器当前getView是否只是测量（测量时不必加载图片）
 */
public class NoScrollGridView extends GridView {

	private boolean onMeasure;

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The flag is set before super.onMeasure, which may ask the adapter for row views in order
		// to size them.
		onMeasure = true;
		// MeasureSpec stores the mode in the top two bits, so the size is shifted right by 2 to
		// fit the 30-bit size field.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 布局时才真正显示
		onMeasure = false;
		super.onLayout(changed, l, t, r, b);
	}

	public boolean isOnMeasure() {
		return onMeasure;
	}
}
