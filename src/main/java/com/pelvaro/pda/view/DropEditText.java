/*
 * Builds its children in code: an AutoCompleteTextView that takes the remaining width, an arrow
 * ImageView, and a modal ListPopupWindow anchored to the whole control. Text comes from two
 * sources: the arrow's popup, fed by setAdapter, and the autocomplete dropdown, fed by
 * setAutoList. Both send item clicks to the single OnItemOnclick. mSettingText is raised only
 * inside setText, so a list swap triggered while code is setting the text does not refilter and
 * open suggestions.
 */
package com.pelvaro.pda.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.pelvaro.pda.R;

import java.util.List;

/**
 * 可输入的下拉框：左边是带自动补全的输入框(mAutoText)，右边的箭头弹出下拉列表(setAdapter)。
 * 选中下拉列表或自动补全的一项时，把该项文字填入输入框，再回调OnItemOnclick。
 * 下拉列表项的文字取adapter.getItem(position)的toString()。
 */
public class DropEditText extends LinearLayout {

	public AutoCompleteTextView mAutoText;
	private ImageView mDropImage;
	private ListPopupWindow mPopup;
	private BaseAdapter mAdapter;
	private OnItemOnclick mOnItemOnclick;
	/** 正在由代码设置文字（这时不弹出补全） */
	private boolean mSettingText;

	public DropEditText(Context context) {
		super(context);
		init(context, null);
	}

	public DropEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DropEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		mAutoText = new AutoCompleteTextView(context);
		mAutoText.setSingleLine(true);
		// Suggestions start filtering after one typed character.
		mAutoText.setThreshold(1);
		if (attrs != null) {
			// 布局里写的hint给输入框
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
			CharSequence hint = a.getText(0);
			a.recycle();
			if (hint != null) {
				mAutoText.setHint(hint);
			}
		}
		// Zero width with weight 1 lets the input fill whatever space the arrow leaves.
		addView(mAutoText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mDropImage = new ImageView(context);
		mDropImage.setImageResource(android.R.drawable.arrow_down_float);
		mDropImage.setPadding(10, 10, 10, 10);
		addView(mDropImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mPopup = new ListPopupWindow(context);
		mPopup.setAnchorView(this);
		mPopup.setModal(true);
		mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed and the text is filled from mAdapter's item at that
				// position before the listener runs, so getText() already returns the chosen
				// value.
				mPopup.dismiss();
				// String.valueOf turns a null item into the text "null".
				setText(String.valueOf(mAdapter.getItem(position)));
				if (mOnItemOnclick != null) {
					mOnItemOnclick.onItemClick(parent, view, position, id);
				}
			}
		});

		mDropImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no adapter or no rows the arrow does nothing. This also ensures mAdapter is
				// non-null whenever the popup's click handler runs.
				if (mAdapter == null || mAdapter.getCount() == 0) {
					return;
				}
				if (mPopup.isShowing()) {
					mPopup.dismiss();
				} else {
					mPopup.show();
				}
			}
		});

		mAutoText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// AutoCompleteTextView has already put the chosen suggestion into the text before
				// this runs. Here position indexes the filtered suggestion list, not mAdapter.
				if (mOnItemOnclick != null) {
					mOnItemOnclick.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	/**
	 * 下拉列表的数据
	 */
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		mPopup.setAdapter(adapter);
	}

	/**
	 * 输入时自动补全的文字列表
	 */
	public void setAutoList(List list) {
		// A new adapter is built on every call, showing each item's toString in name_tv.
		ArrayAdapter<Object> autoAdapter = new ArrayAdapter<Object>(getContext(),
				R.layout.array_adapter_item, R.id.name_tv, list);
		mAutoText.setAdapter(autoAdapter);
		// 正在输入时换了列表，按当前文字重新过滤，补全不落后一个字
		if (!mSettingText && mAutoText.hasFocus() && mAutoText.enoughToFilter()) {
			// Filtering delivers its results to mAutoText, which then shows or updates the
			// dropdown for the text already typed.
			autoAdapter.getFilter().filter(mAutoText.getText(), mAutoText);
		}
	}

	public void setOnItemOnclick(OnItemOnclick onItemOnclick) {
		mOnItemOnclick = onItemOnclick;
	}

	/**
	 * 设置输入框文字（不弹出自动补全），null当作空
	 */
	public void setText(String text) {
		mSettingText = true;
		try {
			// The false argument skips filtering, so no suggestion dropdown opens; the cursor then
			// moves to the end.
			mAutoText.setText(text == null ? "" : text, false);
			mAutoText.setSelection(mAutoText.getText().length());
		} finally {
			// Cleared in finally so the flag cannot stay raised if setting the text throws.
			mSettingText = false;
		}
	}

	public String getText() {
		return mAutoText.getText().toString();
	}

	public interface OnItemOnclick {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
