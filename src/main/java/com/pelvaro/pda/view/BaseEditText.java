package com.pelvaro.pda.view;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

/**
 * Watches its own text to track isBackKey. A DPAD_CENTER key-up fires the OK event, and a delete
 * key-up while empty moves focus up.
 */
public class BaseEditText extends EditText implements TextWatcher {
	/**
	 * 关联Activity的上下文
	 */
	protected Context context;
	/**
	 * 当前控件的默认状态是否需要弹出输入法，
	 */
	protected boolean isShowSoftInput;
	/**
	 * 当前状态是否为回退状态
	 */
	protected boolean isBackKey = true;
	/**
	 * 当前控件是否是第一个控件
	 */
	protected boolean isFirst;
	/**
	 * 输入法管理器
	 */
	private InputMethodManager imm;
	/**
	 * 提供事件中心处理OK事件
	 */
	protected OnOKClickListener okListener;
	/**
	 * 焦点移动到向上移动控件ID,id = 0，默认移动到最近上面的控件
	 */
	private int upFocusId;
	/**
	 * 焦点移动到向下移动控件ID id = 0，默认移动到最近下面的控件
	 */
	private int downFocusId;

	public BaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BaseEditText(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BaseEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * @param isFirst
	 *            the isFirst to set
	 */
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	private void judgeNeedSoftInput() {
	}

	/**
	 * 重要方法，子类都应该使用这个方式
	 */
	protected void init() {
		// Called from the superclass constructor, so a subclass override runs before that
		// subclass's own field initializers.
		judgeNeedSoftInput();
		getInputMethodManager();
		isBackKeyListener();
	}

	private void getInputMethodManager() {
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 注册文本变化监听，用于判断回退状态
	 */
	protected void isBackKeyListener() {
		addTextChangedListener(this);
	}

	/**
	 * 是否点击回退动作
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	protected boolean isDelClicked(int keyCode, KeyEvent event) {
		// Only a delete key-up while the text is empty counts as a delete.
		return keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP
				&& getText().length() == 0;
	}

	/**
	 * 回退清除动作
	 */
	public void onDelClicked() {
		if (!isFirst)
			focusToUpView();
	}

	/**
	 * 提示数据错误，振动并获取焦点
	 * 
	 * @param message
	 */
	public void alertDataError(String message) {
		this.setError(message);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// 300 ms vibration. This needs the VIBRATE permission.
		vibrator.vibrate(300);
		requestFocus();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any non-empty text clears isBackKey. The key-up of the backspace that empties the field
		// then only resets the flag, and only the next one moves focus up.
		if (s.length() > 0) { // 这儿不能用trim(),只能获取长度来判断
			isBackKey = false;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * OK默认事件，默认是：回车 ==》焦点到下一控件
	 */
	public void defaultOkEvent() {
		focusToDownView();
	}

	/**
	 * 设置控件的OK点击事件
	 * 
	 * @param listener
	 */
	public void setOnOkClickListener(OnOKClickListener listener) {
		this.okListener = listener;
	}

	/**
	 * 焦点移动到上面控件
	 */
	public void focusToUpView() {
		if (upFocusId == 0) {
			changeFocus(View.FOCUS_UP);
		} else {
			changeFocusWithId(upFocusId);
		}
	}

	/**
	 * 焦点移动到下面控件
	 */
	public void focusToDownView() {
		if (downFocusId == 0) {
			changeFocus(View.FOCUS_DOWN);
		} else {
			changeFocusWithId(downFocusId);
		}
	}

	/**
	 * 根据方向切换焦点
	 * 
	 * @param direction
	 */
	private void changeFocus(int direction) {
		View viewNext = focusSearch(direction);
		// Only another BaseEditText can take focus. Otherwise focus stays here.
		if (viewNext != null && viewNext instanceof BaseEditText) {
			viewNext.requestFocus();
		}
	}

	/**
	 * 根据控件Id切换焦点
	 * 
	 * @param id
	 */
	private void changeFocusWithId(int id) {
		View nextFocus = findViewById(id);
		if (nextFocus != null && nextFocus instanceof BaseEditText) {
			nextFocus.requestFocus();
		}
	}

	/**
	 * 监听自己所定义的OK点击事件
	 * 
	 * 
	 */
	public interface OnOKClickListener {
		/**
		 * OK点击回调
		 */
		public void onOkClicked(View view);
	}

	/**
	 * Returns true whenever the field is empty on a delete key-up, so super never sees that event.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (isDelClicked(keyCode, event)) {
			if (isBackKey) {
				onDelClicked();
			} else {
				isBackKey = true;
			}
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	/**
	 * 得到输入的字符串
	 * 
	 * @return
	 */
	public String getContent() {
		return getText().toString();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// 取消长按
			cancelLongPress();
			// 鍵盤OK處理
			onOkClicked();
			// With isShowSoftInput at its default false, this returns true and the key-up is
			// consumed.
			flag = isShowSoftInputByOk();
			break;
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * OK时是否需要弹出输入法，子类可重写
	 * 
	 * @return
	 */
	protected boolean isShowSoftInputByOk() {
		boolean isLessKitkat = isShowSoftInput;
		return !isLessKitkat;
	}

	/**
	 * 主动显示键盘
	 */
	public void showSoftInput() {
		imm.showSoftInput(this, InputMethodManager.SHOW_FORCED); // 设置参数，强制显示输入法
	}

	/**
	 * 显示或隐藏输入法：如果显示则隐藏，如果隐藏则显示
	 */
	public void showOrHideIme() {
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftInput() {
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * 屏蔽键盘
	 */
	public void shieldSoftKeyBoard() {
		// API 10 and below disable input via TYPE_NULL. Later versions call
		// setShowSoftInputOnFocus(false) by reflection, and a failure is only logged, so the
		// keyboard may still appear.
		if (Build.VERSION.SDK_INT <= 10) {// 2.3 api 10
			this.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				// 设置不弹出输入法和光标
				Class<EditText> cls = EditText.class;
				Method sdm = cls.getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
				sdm.setAccessible(true);
				sdm.invoke(this, new Object[] { Boolean.valueOf(false) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}

	/**
	 * OK时的事件中心处理
	 */
	protected void onOkClicked() {
		// A listener replaces the default focus-down move rather than adding to it.
		if (okListener != null) {
			okListener.onOkClicked(this);
		} else {
			defaultOkEvent();
		}
	}
}
