package com.pelvaro.pda.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelvaro.pda.utils.StringUtils;

/**
 * 获得焦点时光标移动到末尾的EditText
 */
public class FocusEditText extends EditText {

	public FocusEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FocusEditText(Context context) {
		super(context);
	}

	public FocusEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Default focus handling runs first, and the selection is moved afterwards.
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!StringUtils.isEmpty(getText().toString()) && focused) { // 如果编辑框存在字符串内容，并且获得焦点。
			// Uses the full length. For example, "ab  " puts the cursor at 4, after the
			// spaces, and " ab" puts it at 3, after b.
			setSelection(this.getText().length());// 让光标跳转到末尾
		}
	}
}
