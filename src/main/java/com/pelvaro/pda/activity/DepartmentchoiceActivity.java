/*
 * Lets the user pick a site from the local site table and download that site's employee list into
 * the local user store. On create, a pool thread loads every site with rdStatus = 1 and posts
 * message 2 so the main-thread handler fills the list. Typing at least four characters, or
 * pressing search, narrows the list by a site-code substring. Tapping a row asks for confirmation
 * and calls the employee sync service with that row's site code; on a success flag, saveSiteData
 * replaces the stored users, stores the site and saves its name, code and id as settings, then
 * closes the screen. Worker threads do not touch views; they report through the handler's numbered
 * messages.
 */
package com.pelvaro.pda.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.DepartmentAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.SiteLogic;
import com.pelvaro.pda.logic.UserLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DepartmentchoiceActivity extends BaseActivity {

	/**
	 * Full list of active sites from getData; it is written on a pool thread and read by the
	 * handler when message 2 arrives.
	 */
	private List<Site> depts;
	private EditText search_key;
	private ListView dept_listview;

	private DepartmentAdapter adapter;
	/**
	 * Result of the search button's query, set on a worker thread before message 5 so the handler
	 * can display it.
	 */
	private List<Site> sites;

	/**
	 * Loading dialog created by messages 1 and 4; messages 5 and 6 dismiss it, so they rely on a 4
	 * having been handled first.
	 */
	private Dialog d;
	/**
	 * Set once the typed key reaches four characters; while it is true, a late message 2 from the
	 * initial load does not replace the filtered list.
	 */
	protected boolean bQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_dept_select);
		initview();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AneMqFactory.getInstance().publishMessage(this, "系统设置", "部门选择");
	}

	@Override
	protected void onDest() {
		ReleaseResUtil.releaseView(search_key, dept_listview);
		ReleaseResUtil.releaseAdapter(adapter);
		ReleaseResUtil.releaseDialog(d);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		AppData.getCachePool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// A null or empty result sends no message, so the list stays blank and no
					// error toast appears.
					depts = SiteLogic.Query("rdStatus = 1");
					if (depts != null && depts.size() > 0) {
						handle.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handle.sendEmptyMessage(3);

				}
			}
		});
	}

	/**
	 * Each call builds a new adapter, so every filter or search result replaces the list instead
	 * of adding to it; the click listener reads rows from whichever adapter is current.
	 */
	private void setData(List<Site> list) {
		adapter = new DepartmentAdapter(this, list);
		dept_listview.setAdapter(adapter);

		dept_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DepartmentchoiceActivity.this);
				builder.setMessage("确认下载吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row is resolved only when the user confirms, through the adapter
						// held in the field at that moment.
						final Site s = (Site) adapter.getItem(position);
						Progress.showProgress(DepartmentchoiceActivity.this, "员工数据下载中");
						try {
							Map<String, String> map = new HashMap<String, String>();
							map.put("siteCode", s.getSiteCode());
							Api.employeeSyncService(map, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
									Log.i(TAG, bean.toString());
									// Only a flag of 1 goes on to store data, and the progress
									// indicator stays up until saveSiteData dismisses it after
									// storing.
									if (bean.getResultFlag() == 1) {
										DepartmentchoiceActivity.this.saveSiteData(s, bean);
									} else {
										Progress.dismissProgress();
										Utils.toast("员工数据下载失败", DepartmentchoiceActivity.this);
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Utils.toast("网络连接异常，请检查网络！", DepartmentchoiceActivity.this);
									Progress.dismissProgress();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							Progress.dismissProgress();
						}
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * 保存下载下来的数据
	 * 
	 * @param site
	 * @param bean
	 */
	private void saveSiteData(final Site site, final ResultBean bean) {
		// Parsing and database writes run on the pool thread, and the handler shows messages 7 and
		// 8 on the main thread.
		AppData.getCachePool().execute(new Runnable() {
			@Override
			public void run() {
				List<User> emps = JSONArray.parseArray(bean.getResponseStr(), User.class);
				try {
					// All existing users are removed before the insert, so the store holds only
					// the chosen site's employees; message 7 tells the user that old data was
					// dropped.
					if (UserLogic.QueryUser("") > 0) {
						UserLogic.Delete("");
						handle.sendEmptyMessage(7);
					}
					if (emps != null && emps.size() > 0) {
						// Reversing changes only the insertion order; a null list skips this step
						// and is passed to insertUser unchanged.
						Collections.reverse(emps);
					}
					UserLogic.insertUser(emps);
					// The site is marked downloaded and then stored as a one-element list.
					site.setIsDownload("1");
					List<Site> sites = new ArrayList<>();
					sites.add(site);
					SiteLogic.insertSite(sites);
					handle.sendEmptyMessage(8);
					SPTools.getInstance().saveSetValue("siteName", site.getSiteName());
					SPTools.getInstance().saveSetValue("siteCode", site.getSiteCode());
					// The site id is turned into text by appending an empty string, and the same
					// text is also given to AppData.
					SPTools.getInstance().saveSetValue("siteId", site.getSiteId() + "");
					AppData.getInstance();
					AppData.setSiteId(site.getSiteId() + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs whether or not storing succeeded, so a failure still closes the
				// screen, just without message 8.
				Progress.dismissProgress();
				AppManagerTools.getAppManager().finishActivity();
			}
		});
	}

	/**
	 * 初始化
	 */
	private void initview() {
		search_key = (EditText) findViewById(R.id.search_key);
		dept_listview = (ListView) findViewById(R.id.dept_listview);
		search_key.requestFocus();
		title("部门选择");
		// With TYPE_NULL no soft keyboard opens, so text reaches the field through key events or
		// code rather than the on-screen keyboard.
		search_key.setInputType(InputType.TYPE_NULL);
		search_key.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filtering starts at four characters: typing "1234" queries sites whose code
				// contains 1234, while "123" leaves the current list alone. This query runs on the
				// main thread, and a failed query leaves siteList empty, which clears the list.
				if (search_key.getText().toString().length() >= 4) {
					bQuery = true;
					List<Site> siteList = new ArrayList<Site>();
					try {
						// quotes are doubled so the key stays inside the SQL literal
						siteList = SiteLogic.Query("siteCode like '%" + search_key.getText().toString().trim().replace("'", "''") + "%' and rdStatus = 1");
					} catch (Exception e) {
						e.printStackTrace();
					}
					setData(siteList);
				}
			}
		});
	}

	public void search(View view) {
		// A blank key after trimming only shows a toast, and no query runs.
		final String id = search_key.getText().toString().trim();
		if (StringUtils.isEmpty(id)) {
			ToastTools.show(this, "搜索条件不能为空！");
			return;
		}
		new Thread() {
			public void run() {
				// Message 4 shows the loading dialog before the query; message 5 shows the results
				// and message 6 reports failure, and both close the dialog.
				handle.sendEmptyMessage(4);
				try {
					sites = SiteLogic.Query("siteCode like '%" + id.replace("'", "''") + "%' and rdStatus = 1");
					handle.sendEmptyMessage(5);
				} catch (Exception e) {
					e.printStackTrace();
					handle.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	/**
	 * Returns true when any site in mId has the same site code as dept; a null or empty list
	 * returns false. Example: codes [A, B] with dept code B counts 1 and returns true.
	 */
	public boolean ChongFu(List<Site> mId, Site dept) {
		boolean bol = false;
		int len = 0;
		if (mId != null && mId.size() != 0) {
			for (Site idd : mId) {
				if (idd.getSiteCode().equals(dept.getSiteCode())) {
					len++;
				}
			}
			if (len != 0) {
				bol = true;
			}
		}
		return bol;
	}

	/**
	 * UI操作
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				d = Utils.createLoadingDialog(DepartmentchoiceActivity.this, "加载中");
				d.show();
				break;
			case 2:
				// While a text filter is active, the initial full list is ignored.
				if (bQuery) {
				} else {
					setData(depts);
				}
				break;
			case 3:
				ToastTools.show(DepartmentchoiceActivity.this, "数据加载失败");
				break;

			case 4:
				d = Utils.createLoadingDialog(DepartmentchoiceActivity.this, "加载中");
				d.show();
				break;
			case 5:
				setData(sites);
				d.dismiss();
				break;
			case 6:
				d.dismiss();
				ToastTools.show(DepartmentchoiceActivity.this, "数据加载失败");
				break;
			case 7:
				ToastTools.show(DepartmentchoiceActivity.this, "数据已下载，删除旧数据");
				break;
			case 8:
				ToastTools.show(DepartmentchoiceActivity.this, "数据下载完毕");
				break;

			}
		}
	};

}
