/*
 * Chooses the input type at construction: number type when the default input method id contains
 * "sogouime", otherwise phone type. While the field is in number type, a star key-up switches it
 * to text type and consumes the event, and other keys go to the superclass.
 */
package com.pelvaro.pda.view;

import android.content.Context;
import android.provider.Settings;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/*
 * 根据默认输入法设置输入类型的EditText
 */
public class IMEEditText extends EditText {

	protected Context context;

	public IMEEditText(Context ctx) {
		super(ctx);
		context = ctx;
		initIME();
	}

	public IMEEditText(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		context = ctx;
		initIME();
	}

	public IMEEditText(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		context = ctx;
		initIME();
	}

	/**
	 * True when the default input method id contains "sogouime", ignoring case. A null setting
	 * returns false.
	 */
	private boolean getRomVer() {
		context.getSystemService(Context.INPUT_METHOD_SERVICE);
		String thisIme = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		return (thisIme != null && thisIme.toLowerCase().lastIndexOf("sogouime") != -1);
	}

	/**
	 * 不同手机有不同的默认输入法，所以显示样式并不一样，所以在此做过滤配置
	 */
	public void initIME() {
		if (getRomVer())
			this.setInputType(InputType.TYPE_CLASS_NUMBER);
		else
			this.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// 数字输入状态下按星号键，切换为文本输入
		if (keyCode == KeyEvent.KEYCODE_STAR && event.getAction() == KeyEvent.ACTION_UP
				&& this.getInputType() == InputType.TYPE_CLASS_NUMBER) {
			this.setInputType(InputType.TYPE_CLASS_TEXT);
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

}
