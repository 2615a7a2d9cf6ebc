/*
 * Shows the hand-add layout but only looks up the code field and turns off its soft keyboard; no
 * click handling is attached, and onDest releases both view fields.
 */
package com.pelvaro.pda.activity;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.utils.ReleaseResUtil;

/**
 * 发运手删
 */
public class SendHandDelCodeActivity extends BaseActivity {
	private Button btn_add;
	private EditText et_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_hand_add_code);
		initview();
	}

	@Override
	protected void onDest() {
		ReleaseResUtil.releaseView(btn_add,et_code);
	}
	
	// 初始化控件
	private void initview() {
		et_code = (EditText) findViewById(R.id.et_code);
		et_code.setInputType(InputType.TYPE_NULL);

	}
}
