/*
 * Acts as the menu for seal management. The activity is its own click listener for three buttons,
 * and onClick starts CloseLableActivity or OpenLableActivity, or finishes.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;

/**
 * 封签管理的两种模式选择界面。
 */
public class PasteLableActivity extends BaseActivity implements View.OnClickListener{
	private Button bt_close_lable;
	private Button bt_open_lable;
	private Button bt_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paste_lable);
		title("封签管理");
		initView();
		initEvent();
	}

	/**
	 * 点击其中一个按钮，即跳转到相应模式界面或返回。
	 */
	private void initEvent() {
		bt_close_lable.setOnClickListener(this);
		bt_open_lable.setOnClickListener(this);
		bt_back.setOnClickListener(this);
	}

	private void initView() {
		bt_close_lable = (Button) findViewById(R.id.bt_close_lable);
		bt_open_lable = (Button) findViewById(R.id.bt_open_lable);
		bt_back = (Button) findViewById(R.id.bt_back);
	}
	
	/*
	 * 模式选择页面没有需要释放的数据，故该方法为空。
	 */
	@Override
	protected void onDest() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_close_lable:
			// The mode screen opens on top of this one without finishing it, so backing out
			// returns to this menu.
			startActivity(new Intent(PasteLableActivity.this,CloseLableActivity.class));
			break;
		case R.id.bt_open_lable:
			startActivity(new Intent(PasteLableActivity.this,OpenLableActivity.class));
			break;
		case R.id.bt_back:
			finish();
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}
		
	}
}
