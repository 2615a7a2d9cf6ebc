/*
 * EditText that records every TextWatcher added to it so a caller can remove them all in one call,
 * for example when a recycled list row must drop watchers bound to its previous item. Each add and
 * remove updates both the list and the framework's own watchers.
 */
package com.pelvaro.pda.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 记住自己的TextWatcher、可一次全部移除的EditText（列表行复用时用）
 */
public class CLEditText extends EditText {

	/**
	 * 已添加的监听；不在声明处初始化，父类构造里添加的监听也能记住
	 */
	private List<TextWatcher> mWatchers;

	public CLEditText(Context context) {
		super(context);
	}

	public CLEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CLEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		if (mWatchers == null) {
			mWatchers = new ArrayList<TextWatcher>();
		}
		// Adding the same watcher twice stores it twice, and each remove drops only one entry.
		mWatchers.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		if (mWatchers != null) {
			mWatchers.remove(watcher);
		}
		super.removeTextChangedListener(watcher);
	}

	/**
	 * 移除所有添加过的TextWatcher
	 */
	public void clearTextChangedListeners() {
		if (mWatchers == null) {
			return;
		}
		// Calling super directly skips the override. The override would remove entries from
		// mWatchers during this loop and throw ConcurrentModificationException.
		for (TextWatcher watcher : mWatchers) {
			super.removeTextChangedListener(watcher);
		}
		mWatchers.clear();
	}
}
