/*
 * Decides whether to intercept by hit-testing each touch's raw screen coordinates against the
 * registered ListView's on-screen bounds. With no registered list, or one that is not visible, it
 * intercepts like a plain ScrollView.
 */
package com.pelvaro.pda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 内嵌ListView的ScrollView：手指落在ListView上时不拦截触摸，让ListView自己滚动
 */
public class ListScrollView extends ScrollView {

	private ListView listView;

	public ListScrollView(Context context) {
		super(context);
	}

	public ListScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (listView != null && isOnListView(ev)) {
			// Not intercepting lets the event reach the ListView, so drags that start there scroll
			// the list instead of this view.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isOnListView(MotionEvent ev) {
		if (listView.getVisibility() != VISIBLE) {
			return false;
		}
		int[] location = new int[2];
		listView.getLocationOnScreen(location);
		float x = ev.getRawX();
		float y = ev.getRawY();
		// Both sides use screen coordinates. A list spanning x 0 to 480 accepts raw x 0 through
		// 479, because the right and bottom edges are excluded.
		return x >= location[0] && x < location[0] + listView.getWidth()
				&& y >= location[1] && y < location[1] + listView.getHeight();
	}
}
