/*
 * Menu screen of the information center with three buttons: cancel starts the main interface and
 * finishes this screen, task management opens the task query screen, and the third button only
 * shows a toast. Every click goes through the single onClick switch on the view id.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.utils.ReleaseResUtil;

public class InfoCenter extends BaseActivity implements View.OnClickListener {
	private Button cancel, bt_task_manage, bt_ane_dynamic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_center);

		bt_task_manage = (Button) findViewById(R.id.bt_task_manage);
		bt_task_manage.setOnClickListener(this);

		bt_ane_dynamic = (Button) findViewById(R.id.bt_ane_dynamic);
		bt_ane_dynamic.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);

		cancel.setOnClickListener(this);
		bt_task_manage.requestFocus();
		this.title("信息中心");
	}

	protected void onDest() {
		ReleaseResUtil.releaseView(bt_task_manage, cancel, bt_ane_dynamic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// The main interface is started explicitly before this screen finishes, rather than
			// going back through the back stack.
			startActivity(new Intent(InfoCenter.this,
					MaininterfaceActivity.class));
			this.finish();
			break;
		case R.id.bt_task_manage:
			//信息中心：任务管理
			Intent intent = new Intent(this, InformationcenterActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_ane_dynamic:
			//信息中心：动态
			Toast.makeText(this, "程序开发中...", Toast.LENGTH_SHORT).show();
			break;
		}
		
		

	}
	
}
