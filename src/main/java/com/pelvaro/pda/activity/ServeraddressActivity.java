/*
 * Shows the server address settings layout with the standby IP and port fields, publishes a
 * screen-entry message on every resume, and releases both fields when the screen is destroyed.
 */
package com.pelvaro.pda.activity;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.ReleaseResUtil;

/**
 * 服务器地址设置
 */
public class ServeraddressActivity extends BaseActivity {

	private EditText standy_server_ip, standy_server_port;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_address_setting);
		initview();
		title("服务地址");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AneMqFactory.getInstance().publishMessage(this, "系统设置", "服务地址");
	}
	@Override
	protected void onDest() {
		ReleaseResUtil.releaseView(standy_server_ip,standy_server_port);
	}

	private void initview() {
		standy_server_ip = (EditText) findViewById(R.id.standy_server_ip);
		standy_server_port = (EditText) findViewById(R.id.standy_server_port);
		
		// TYPE_NULL keeps the soft keyboard from opening for either field, and neither value is
		// read or saved here.
		standy_server_ip.setInputType(InputType.TYPE_NULL);
		standy_server_port.setInputType(InputType.TYPE_NULL);
	}
}
