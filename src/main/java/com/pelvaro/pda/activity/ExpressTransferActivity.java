/*
 * Records the transfer of parcels or packages by scanned or typed code and uploads each one as
 * soon as it is entered. A scan or the transfer button passes the code to regularCode, which
 * classifies it with RegularUtil. For types 0 and 1, addOneData builds an entity stamped with the
 * time, current user and center, puts it at the head of the list, and uploads it on its own. Each
 * upload outcome is written through ExpressTransferLogic with status 1 or 0, and a broadcast
 * receiver marks list rows as uploaded when another component reports them. The back control
 * checks the list and asks for confirmation if any row is not yet marked uploaded.
 */
package com.pelvaro.pda.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.ExpressTransferAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ExpressTransferEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.logic.ExpressTransferLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.RegularUtil;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 快递移库界面Activity
 */
public class ExpressTransferActivity extends ScanActivity implements View.OnClickListener {

	private TextView tv_left;// 标题-返回
	private EditText et_number;// 编号输入框
	private Button btn_transfer;// 移库按钮
	private ListView lv_data;// 数据展示区
	/**
	 * Rows shown in the list, newest first; each row's upload status, where 1 means uploaded,
	 * drives the exit check.
	 */
	private ArrayList<ExpressTransferEntity> data;// 所需展示界面的数据
	private ExpressTransferAdapter adapter;// 数据adapter
	/**
	 * regularCode passes this field, not its own argument, to addOneData, so each caller assigns
	 * it before calling regularCode.
	 */
	private String scanData;// 扫描返回的数据

	/**
	 * Registered in initValue and unregistered in onDest.
	 */
	private MyReceiver receiver;// 用于UI根据服务上传状态更新

	private TextView tv_transfer_man_name;// 移库人姓名显示View

	/**
	 * 描述：开始本Activity 的方法
	 * 
	 * @param ctx
	 */
	public static void startAc(Context ctx) {
		Intent intent = new Intent(ctx, ExpressTransferActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_transfer);
		initView();
		initValue();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AneMqFactory.getInstance().publishMessage(this, "分拣作业", "快递移库");
	}

	private void initView() {
		title("快递移库");
		tv_left = (TextView) findViewById(R.id.tv_left);
		et_number = (EditText) findViewById(R.id.et_number);
		btn_transfer = (Button) findViewById(R.id.btn_transfer);
		lv_data = (ListView) findViewById(R.id.lv_data);
		tv_transfer_man_name = (TextView) findViewById(R.id.tv_transfer_man_name);
	}

	/**
	 * 初始化所需数据-adapter、数据等等
	 */
	private void initValue() {
		// 注册广播
		regReceiver();
		// 显示移库人姓名
		if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeName())) {
			tv_transfer_man_name.setText(AppData.getInstance().getUser_2().getEmployeeName());
		}
		data = new ArrayList<ExpressTransferEntity>();
		adapter = new ExpressTransferAdapter(ExpressTransferActivity.this, data);
		lv_data.setAdapter(adapter);
	}

	private void initListener() {
		tv_left.setOnClickListener(this);
		btn_transfer.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_transfer:// 移库按钮的点击事件
			scanData = et_number.getText().toString().trim();
			regularCode(scanData);
			break;
		case R.id.tv_left:// 标题栏左边返回按钮的点击事件，如果有单子或者包没有上传成功，则需要提示
			checkUploadstatus();
			break;
		}
	}

	@Override
	public void scanData(String s) {
		scanData = s;
		// The scanned code is shown in the field and then handled exactly as a button press would
		// be.
		et_number.setText(scanData);
		regularCode(scanData);
	}

	@Override
	protected void onDest() {
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
		ReleaseResUtil.releaseView(tv_left, et_number, btn_transfer, lv_data, tv_transfer_man_name);
		ReleaseResUtil.releaseList(data);
		ReleaseResUtil.releaseDialog(tipsDialog);
		ReleaseResUtil.releaseAdapter(adapter);
	}

	/**
	 * 描述：向listview里添加一条数据
	 * 
	 * @param code
	 *            要添加的条码/单号
	 * @param type
	 *            单号类型
	 */
	private void addOneData(String code, int type) {
		if (!StringUtils.isEmpty(code)) {
			ExpressTransferEntity entity = new ExpressTransferEntity();
			entity.setBillNo(code);
			entity.setType(type);
			entity.setTransferTime4Display(TimeUtils.getCurrentTimeInString());
			// The time is read once and used for both the stored scan time and the display text,
			// so the two match; this display text replaces the one set just above.
			Long currentTime = TimeUtils.getCurrentTimeInLong();
			entity.setMoveScanTime(currentTime);
			entity.setTransferTime4Display(TimeUtils.getTime(currentTime));
			// Without a current user, the entity gets no employee or center fields.
			if (AppData.getInstance().getUser_2() != null) {// 获取移库人工号和名称
				if (!StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeNo())) {
					entity.setMoveScanEmpNo(AppData.getInstance().getUser_2().getEmployeeNo());
				}
				if (!StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeName())) {
					entity.setMoveScanEmp(AppData.getInstance().getUser_2().getEmployeeName());
				}
				if (!StringUtils.isEmpty(AppData.getInstance().getUser_2().getParentSiteName())) {// 获取移库中心名称
					entity.setMoveTrayCenter(AppData.getInstance().getUser_2().getParentSiteName());
				}
				entity.setMoveTrayCenterNo(AppData.getInstance().getSiteCode());// 获取移库中心编号
			}
			// Inserting at index 0 keeps the newest entry on top; the upload starts right after,
			// so the row shows as not uploaded until a callback or broadcast marks it.
			data.add(0, entity);
			adapter.setData(data);
			upLoadData(entity);
		}
	}

	/**
	 * 描述：正则工具方法
	 * 
	 * @param code
	 */
	private void regularCode(String code) {
		// Codes -1 and -2 only show a toast, 0 and 1 are added with that type, and any other value
		// is dropped without feedback.
		int type = RegularUtil.regularCodeType(code);
		switch (type) {
		case -1:
			ToastTools.show(ExpressTransferActivity.this, "不是快递单号或包号");
			break;
		case -2:
			ToastTools.show(ExpressTransferActivity.this, "单号为空");
			break;
		case 0:
		case 1:
			addOneData(scanData, type);
			break;
		}
	}

	/**
	 * 描述：一次上传一包或单，来回调改变其状态
	 * 
	 * @param entity
	 */
	private void upLoadData(final ExpressTransferEntity entity) {
		if (null != entity) {
			try {
				// Each entity goes in its own single-element list, so every scan is a separate
				// request.
				ArrayList<ExpressTransferEntity> list = new ArrayList<ExpressTransferEntity>();
				list.add(entity);
				Api.KDTransferUploadService(list, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
						// A flag of 1 stores the entity as uploaded and refreshes its row; any
						// other flag, or a network error, stores it with status 0 and leaves the
						// row unchanged.
						if (bean.getResultFlag() == 1) {
							entity.setUploadStatus(1);
							ExpressTransferLogic.insert(entity);
							for (ExpressTransferEntity et : data) {
								// The row is found with equals, and because this entity was itself
								// added to data, a match exists while the list still holds it.
								if (et.equals(entity)) {
									et.setUploadStatus(1);
									adapter.setData(data);
									break;
								}
							}
						} else {
							entity.setUploadStatus(0);
							ExpressTransferLogic.insert(entity);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						entity.setUploadStatus(0);
						ExpressTransferLogic.insert(entity);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 描述：注册广播，用于UI变化
	 */
	private void regReceiver() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter("com.pelvaro.receive_transfer_data");
		registerReceiver(receiver, filter);
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the transfer-data action is handled.
			if (intent.getAction().equals("com.pelvaro.receive_transfer_data")) {// 若广播接收到的数据是移库上传的服务返回值
				// 接收上传的数据
				ArrayList<ExpressTransferEntity> serviceData = (ArrayList<ExpressTransferEntity>) intent
						.getSerializableExtra("transferData");
				// A missing or empty transferData extra, or an empty list on screen, leaves every
				// row unchanged.
				if (null != serviceData && serviceData.size() > 0) {
					if (null != data && data.size() > 0) {
						Log.e("KJ", "inner onReceive");
						// Every reported entity is compared with every row through equals, so work
						// grows with reported count times row count; this loop only sets rows to 1
						// and never resets one to 0.
						for (ExpressTransferEntity entity : serviceData) {
							for (ExpressTransferEntity entityUI : data) {
								Log.e("KJ", "entityUI.getBillNo(): " + entityUI.getBillNo());
								Log.e("KJ", "entityUI.getMoveScanTime(): " + entityUI.getMoveScanTime());
								Log.e("KJ", "entity.getBillNo(): " + entity.getBillNo());
								Log.e("KJ", "entity.getMoveScanTime(): " + entity.getMoveScanTime());
								if (entityUI.equals(entity)) {// 只改变已上传成功的数据条目
									Log.e("KJ", "inner equals");
									entityUI.setUploadStatus(1);
								} else {
									Log.e("KJ", "out equals");
								}
							}
						}
						adapter.setData(data);
					}
				}
			}
		}
	}

	/**
	 * Created lazily the first time it is needed, then reused; it is released in onDest.
	 */
	private Dialog tipsDialog;

	private void showTipsDialog() {
		if (null == tipsDialog) {
			tipsDialog = DialogUtil.showTips2Button(ExpressTransferActivity.this, null, "数据未全部上传，是否退出该界面？", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ok_btn:
						tipsDialog.dismiss();
						AppManagerTools.getAppManager().finishActivity(ExpressTransferActivity.this);
						break;
					case R.id.cancel_btn:
						tipsDialog.dismiss();
						break;
					}
				}
			});
		}
		// Stops the dialog from being shown again while it is already open when back is pressed
		// repeatedly.
		if (!tipsDialog.isShowing()) {
			tipsDialog.show();
		}
	}

	/**
	 * 检索上传状态是否已经完成,用于点击back键的时候
	 */
	private void checkUploadstatus() {
		// Exit is immediate when the list is empty or every row has status 1; the first row with
		// any other status stops the scan and shows the dialog. Example: statuses [1, 0, 1] stop
		// at the second row.
		if (data != null && data.size() > 0) {
			Iterator<ExpressTransferEntity> iterator = data.iterator();
			boolean allUploaded = true;
			while (iterator.hasNext()) {
				if (iterator.next().getUploadStatus() != 1) {
					allUploaded = false;
					break;
				}
			}
			if (allUploaded) {// 可以退出
				AppManagerTools.getAppManager().finishActivity(ExpressTransferActivity.this);
			} else {// 不可退出
				showTipsDialog();
			}
		} else {// 可以退出
			AppManagerTools.getAppManager().finishActivity(ExpressTransferActivity.this);
		}
	}

}
