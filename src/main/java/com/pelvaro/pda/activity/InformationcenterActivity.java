/*
 * Fetches the task list from the server once, when the screen is created. It splits the tasks into
 * loading tasks and all others, and shows the count of each as a badge on its button. The two
 * lists are fields filled by the asynchronous response; the buttons pass them as serializable
 * extras "alist" and "blist" to the loading and unloading task screens. A button pressed before
 * the response arrives passes the lists as they are at that moment, possibly empty.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.ToastTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息查询：装车和卸车
 */
public class InformationcenterActivity extends BaseActivity implements View.OnClickListener {
	private Button cancel, bt_task_manage, bt_ane_dynamic;
	private TextView tv_hande, tv_unload;
	/**
	 * Created empty here and only appended to by loadData.
	 */
	private List<TaskRecord> alist = new ArrayList<TaskRecord>();
	private List<TaskRecord> blist = new ArrayList<TaskRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoe_mation);
		initview();

		loadData();
		this.title("信息中心");
	}
	
	protected void onResume() {
		super.onResume();
		AneMqFactory.getInstance().publishMessage(this, "信息查询", "任务管理");
	}

	protected void onDest() {
		ReleaseResUtil.releaseView(bt_task_manage, bt_ane_dynamic, cancel, tv_hande, tv_unload);
	}

	private void initview() {
		bt_task_manage = (Button) findViewById(R.id.bt_task_manage);
		bt_ane_dynamic = (Button) findViewById(R.id.bt_ane_dynamic);
		tv_hande = (TextView) findViewById(R.id.tv_hande);
		tv_unload = (TextView) findViewById(R.id.tv_unload);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);// 取消
		bt_task_manage.setOnClickListener(this);// 装车
		bt_ane_dynamic.setOnClickListener(this);// 卸车
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			AppManagerTools.getAppManager().finishActivity(this);
			break;
		case R.id.bt_task_manage:
			// 装车任务
			if (alist != null) {
				Intent intent = new Intent(this, InfHandelTaskActivity.class);
				// Sent under the key alist, which InfHandelTaskActivity reads.
				intent.putExtra("alist", (Serializable) alist);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, InfHandelTaskActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.bt_ane_dynamic:
			// 卸车任务
			if (blist != null) {
				// Sent under the key blist for the unloading screen.
				Intent intent = new Intent(this, InfounloadActivity.class).putExtra("blist", (Serializable) blist);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, InfounloadActivity.class);
				startActivity(intent);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Shown before the request; both callbacks dismiss it.
		Progress.showProgress(InformationcenterActivity.this, "");
		try {
			Api.queryTaskList(new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						Progress.dismissProgress();
						ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
						Log.i(TAG, bean.toString());
						// Only a resultFlag of 1 is handled; on any other value nothing is shown
						// and the lists stay as they are.
						if (bean.getResultFlag() == 1) {
							// responseStr holds a JSON array of task records.
							List<TaskRecord> taskRecords = JSON.parseArray(bean.getResponseStr(), TaskRecord.class);
							for (TaskRecord taskRecord : taskRecords) {
								// Only the exact type 装车 goes to the loading list; every other
								// type, including null, goes to the unloading list, and equals is
								// called on the literal, so a null type does not throw.
								if ("装车".equals(taskRecord.getTaskType())) {
									alist.add(taskRecord);
								} else {
									blist.add(taskRecord);
								}

							}

							// A badge appears only when its list is non-empty, e.g. 3 loading and
							// 0 unloading tasks show 3 on the loading button and leave the
							// unloading badge as the layout defines it.
							if (alist.size() != 0 && blist.size() != 0) {
								tv_hande.setVisibility(View.VISIBLE);
								tv_hande.setText(alist.size() + "");
								tv_unload.setVisibility(View.VISIBLE);
								tv_unload.setText(blist.size() + "");
							} else if (alist.size() != 0) {
								tv_hande.setVisibility(View.VISIBLE);
								tv_hande.setText(alist.size() + "");
							} else if (blist.size() != 0) {
								tv_unload.setVisibility(View.VISIBLE);
								tv_unload.setText(blist.size() + "");
							}

						}
					} catch (Exception e) {
						// Parse failures are printed and reported with a toast; the progress
						// indicator was already dismissed at the start of the callback.
						e.printStackTrace();
						ToastTools.show(InformationcenterActivity.this, "数据解析异常！");
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// 任务检索异常
					Progress.dismissProgress();
					ToastTools.show(InformationcenterActivity.this, "网络连接异常，请检查网络！");
					Log.i(TAG, error.toString());
				}
			});
		} catch (Exception e) {
			// Only exceptions raised while the request is issued reach here, and they are printed.
			e.printStackTrace();
		}
	}
}
