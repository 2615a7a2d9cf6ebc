/*
 * Lets the user add pieces by hand during a clearing task. Each entered piece number is checked
 * against the waybill rule and then looked up among the pieces of the clearing list passed in the
 * intent. If no piece matches, the waybill is fetched from the server, checked against the route,
 * and turned into a new list entry. A matched piece is marked scanned, recorded as a type "28"
 * scan record in scanList, and shown in the list with running bill/piece totals. In "逐票清仓" mode a
 * dialog first asks for the piece count; submit stores scanList and returns cleanList and
 * scanIndex with result code 1.
 */
package com.pelvaro.pda.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.LoadandaddcodeAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.CleanTaskEntity;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.entiy.ViaArray;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SendHandAddCodeActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_add;
	private Button submit;

	private EditText et_code, et_main_code, check_et;// 运单
	private ListView listView;
	private String data;
	private List<CleanTaskEntity> cleanList;
	private List<ScanDataEntity> scanList;
	private AlertDialog okDialog;
	private AlertDialog scanDialog;
	private TextView total_tv, message_tv;

	/**
	 * total_m counts bills that get their first cleared piece on this screen, and total_c counts
	 * pieces added; they are shown as "m/c".
	 */
	private int total_m, total_c;
	private LoadandaddcodeAdapter mAdapter;
	private List<HewbList> hewbLists = new ArrayList<HewbList>();
	/**
	 * Index into cleanList of the bill being cleared. A value equal to cleanList.size() means the
	 * bill is queryEntity, built from a server reply and not yet inserted into the list.
	 */
	private int scanIndex;
	private CleanTaskEntity queryEntity;
	private String activityTpye;
	/**
	 * Piece matched to the current code; scanData reads its number and scanFinish marks it
	 * scanned.
	 */
	private HewbList selectHewb;
	private PdaEwbInfo mPdaEwbInfo;
	/**
	 * Site names used by qurayData to decide whether a fetched waybill needs the destination
	 * confirmation dialog.
	 */
	private ArrayList<String> siteNameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_hand_add_code);
		initview();
		initVaule();
		updataView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Exceptions are swallowed so that a failed publish does not stop the screen from
			// resuming.
			AneMqFactory.getInstance().publishMessage(this, activityTpye, activityTpye + "手加件");
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDest() {
		ReleaseResUtil.releaseView(btn_add,submit,et_code,listView,message_tv,total_tv,check_et,et_main_code);
		ReleaseResUtil.releaseAdapter(mAdapter);
		ReleaseResUtil.releaseDialog(okDialog);
		ReleaseResUtil.releaseDialog(scanDialog);
	}
	/**
	 * 初始化控件
	 */
	private void initview() {
		btn_add = (Button) findViewById(R.id.btn_add);
		submit = (Button) findViewById(R.id.submit);
		et_code = (EditText) findViewById(R.id.et_code);
		listView = (ListView) findViewById(R.id.lv_data);
		total_tv = (TextView) findViewById(R.id.tv_hand_count);
		mAdapter = new LoadandaddcodeAdapter(this);
		listView.setAdapter(mAdapter);

		btn_add.setOnClickListener(this);
		submit.setOnClickListener(this);

		// TYPE_NULL keeps the soft keyboard from opening for the code field.
		et_code.setInputType(InputType.TYPE_NULL);

	}

	/**
	 * 初始化数据
	 */
	private void initVaule() {
		scanList = new ArrayList<ScanDataEntity>();
		cleanList = (List<CleanTaskEntity>) getIntent().getSerializableExtra(
				"cleanList");
		activityTpye = getIntent().getStringExtra("activityTpye");
		siteNameList = getIntent().getStringArrayListExtra("siteNameList");

		title(activityTpye);
	}

	/**
	 * 刷新总单数和总件数
	 */
	private void updataView() {
		total_tv.setText(total_m + "/" + total_c);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// The code is kept in the data field because querydatabase, addQueryData and qurayData
			// all read it later.
			data = et_code.getText().toString();
			if (!StringUtils.isEmpty(data)) {
				// 校验运单规则
				int type = EwbRuleUtil.checkRules(data, "1");
				if (type == 0) {
					ToastTools.show(this, "不符合运单规则");
					break;
				}
				// Nothing happens when cleanList is null or empty, so the network lookup is
				// skipped too; addQueryData takes the task number from cleanList.get(0).
				if (cleanList != null && cleanList.size() > 0)
					querydatabase();
			}
			break;
		case R.id.no:
			scanDialog.dismiss();
			break;
		case R.id.submit://保存本地
			if(scanList.size() == 0){
				ToastTools.show(this, "添加数据不能为空！");
				break;
			}
			
			// The whole batch is stored only here; if the screen is left any other way, records
			// are kept only in memory.
			AppData.getInstance().insertScanData(scanList);

			Intent intent2 = new Intent();
			intent2.putExtra("cleanList", (Serializable) cleanList);
			// After a server-fetched bill is cleared, scanIndex is 0, because scanFinish inserts
			// that bill at the head.
			intent2.putExtra("scanIndex", scanIndex);
			// 设置结果，并进行传送
			setResult(1, intent2);
			finish();
			break;
		case R.id.yes:
			String tmp = check_et.getText().toString();
			if (StringUtils.isEmpty(tmp)) {
				ToastTools.show(this, "请输入清仓件数");
				return;
			}
			CleanTaskEntity entity = queryEntity;
			// When scanIndex points past the list, the count is checked against queryEntity, the
			// bill built from the server reply.
			if (scanIndex < cleanList.size())
				entity = cleanList.get(scanIndex);
			int num = Integer.valueOf(tmp);
			int data = entity.getHewbList().size();
			// The count must lie between 1 and the bill's piece total; for a bill with 5 pieces, 0
			// and 6 are both rejected.
			if (num <= 0 || num > data) {
				ToastTools.show(this, "清仓件数不能为零或超过开单数，请重新输入！");
				return;
			}
			scanDialog.dismiss();
			scanData(num);
			break;
		case R.id.ok_btn:
			okDialog.dismiss();
			addQueryData();
			break;
		case R.id.cancel_btn:
			okDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹窗
	 * 
	 * @return
	 */
	private AlertDialog getOkDialog() {
		// The dialog is built once and reused; message_tv is set only on the first build, so
		// callers set the message after show().
		if (okDialog == null) {
			okDialog = new AlertDialog.Builder(this).show();
			okDialog.setCancelable(false);
			View v = LayoutInflater.from(this).inflate(R.layout.ok_dialog,
					null);
			// 得到加载view
			int windowWigth = getWindowManager().getDefaultDisplay().getWidth(); // 得到窗口的宽度
			okDialog.getWindow().setContentView(v); // 设置窗口加载的布局

			// The dialog is three quarters of the screen width, for example 810 px on a 1080 px
			// display.
			okDialog.getWindow().setLayout(
					(windowWigth * 3 / 4),
					(int) getResources().getDimension(R.dimen.dialog_width));
			message_tv = (TextView) v.findViewById(R.id.message_tv);
			Button btn_ok = (Button) v.findViewById(R.id.ok_btn);
			Button btn_cancel = (Button) v.findViewById(R.id.cancel_btn);
			btn_ok.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);
		}
		return okDialog;
	}

	/** 在清仓列表中查找子单号，找不到时联网查询 **/
	private void querydatabase() {
		// Every bill's pieces are searched in order, and the first matching piece decides the
		// outcome. An already scanned piece stops with a duplicate toast; otherwise per-bill mode
		// opens the count dialog and other modes clear one piece. Only when no piece matches does
		// qurayData ask the server.
		for (int i = 0; i < cleanList.size(); i++) {
			for (HewbList hewb : cleanList.get(i).getHewbList()) {
				if (data.equals(hewb.getHewbNo())) {
					if (hewb.isbScan()) {
						Utils.toast("重复添加", this);
						return;
					} else {
						if (activityTpye.equals("逐票清仓")) {
							scanIndex = i;
							selectHewb = hewb;
							getScanDialog().show();
							// Both fields are reset after show() because the dialog is reused and
							// still holds the previous bill and count.
							et_main_code.setText(cleanList.get(scanIndex).getEwbNo());
							check_et.setText("");
							return;
						} else {
							scanIndex = i;
							selectHewb = hewb;
							scanData(1);
							return;
						}
					}
				}
			}
		}
		qurayData();

	}

	// 弹窗
	private AlertDialog getScanDialog() {
		// The dialog is built once; its first main number comes from cleanList or from
		// queryEntity, depending on scanIndex.
		if (scanDialog == null) {
			scanDialog = new AlertDialog.Builder(this).show();
			scanDialog.setCancelable(false);
			View v = LayoutInflater.from(this).inflate(
					R.layout.clear_by_bundle_alert, null);
			// 得到加载view
			int windowWigth = getWindowManager().getDefaultDisplay().getWidth(); // 得到窗口的宽度
			scanDialog.getWindow().setContentView(v); // 设置窗口加载的布局

			scanDialog.getWindow().setLayout(
					(windowWigth * 3 / 4),
					(int) getResources().getDimension(R.dimen.dialog_width1));

			et_main_code = (EditText) v.findViewById(R.id.et_main_code);// 主单号
			if (scanIndex < cleanList.size())
				et_main_code.setText(cleanList.get(scanIndex).getEwbNo());
			else
				et_main_code.setText(queryEntity.getEwbNo());

			check_et = (EditText) v.findViewById(R.id.et_piece);// 件数
			Button yes_btn = (Button) v.findViewById(R.id.yes);
			Button no_btn = (Button) v.findViewById(R.id.no);
			yes_btn.setOnClickListener(this);
			no_btn.setOnClickListener(this);
		}
		return scanDialog;
	}

	/**
	 * A server-fetched bill (scanIndex == size) is inserted at position 0 and counted as a new
	 * bill. An existing bill counts only when its clearPiece is still 0. Per-bill mode overwrites
	 * clearPiece with num; other modes add to it, so 2 becomes 3 for num 1.
	 */
	private void scanFinish(int num) {
		// 判断是否是手加件的逻辑
		if (scanIndex == cleanList.size()) {
			cleanList.add(0, queryEntity);
			scanIndex = 0;
			total_m += 1;
		} else {
			if (cleanList.get(scanIndex).getClearPiece() == 0) {
				total_m += 1;
			}
		}
		cleanList.get(scanIndex).setbScan(true);
		if (activityTpye.equals("逐票清仓")) {
			cleanList.get(scanIndex).setClearPiece(num);
		} else {
			cleanList.get(scanIndex).setClearPiece(
					cleanList.get(scanIndex).getClearPiece() + num);
		}
		// total_c grows by one per entry, even when num is larger than 1.
		if (selectHewb != null) {
			selectHewb.setbScan(true);
			hewbLists.add(0, selectHewb);
			mAdapter.setData(hewbLists);
			total_c += 1;
			updataView();
		}

	}

	/**
	 * The record is built before scanFinish because diffCount needs the clearPiece value from
	 * before the update. For example, with stock 5, cleared 2 and num 1 in non-per-bill mode,
	 * diffCount is (2+1)-5 = -2; in per-bill mode, num 4 gives 4-5 = -1.
	 */
	protected void scanData(int num) {
		User user = AppData.getInstance().getUser_2();
		// When scanIndex equals the list size, queryEntity keeps the entity built by addQueryData.
		if (scanIndex < cleanList.size())
			queryEntity = cleanList.get(scanIndex);
		
		ScanDataEntity scanData = new ScanDataEntity();
		scanData.setUuidKey(UUID.randomUUID().toString());
		scanData.setCustomerType(AppData.getInstance().getCustomerType());
		scanData.setVersion(AppData.getInstance().getVersionName());
		scanData.setScanType("28");
		scanData.setBillCode(queryEntity.getEwbNo());
		scanData.setSubBillCode(selectHewb.getHewbNo());
		if (activityTpye.equals("逐票清仓")) {
			scanData.setDiffCount(num - queryEntity.getStockPiece());
		} else {
			scanData.setDiffCount((queryEntity.getClearPiece() + num)
					- queryEntity.getStockPiece());
		}
		scanData.setTaskCode(queryEntity.getTaskNo());
		scanData.setScanSite(user.getParentSiteCode());
		scanData.setScanTime(new Date());
		scanData.setScanMan(user.getEmployeeNo());
		scanData.setDeviceNo(DeviceUtil.getDeviceNo(this));
		
		scanFinish(num);
		scanList.add(scanData);

	}

	/** 实例化实体 **/
	private void addQueryData() {
		// Builds a list entry from the fetched mPdaEwbInfo, taking the task number and site name
		// from the first cleanList entry. It marks the entry as an error entry with no pieces
		// cleared, then sets scanIndex to cleanList.size() so later steps treat it as new. If none
		// of its pieces matches the entered code, only a toast is shown and nothing is added.
		CleanTaskEntity entity = new CleanTaskEntity();

		entity.setTaskNo(cleanList.get(0).getTaskNo());
		entity.setSiteName(cleanList.get(0).getSiteName());
		entity.setDispatchSiteName(mPdaEwbInfo.getDispatchSiteName());
		entity.setEwbNo(mPdaEwbInfo.getEwbNo());
		entity.setHewbList(mPdaEwbInfo.getHewbList());
		entity.setServiceType(mPdaEwbInfo.getServicesType());
		entity.setStockPiece(mPdaEwbInfo.getEwbstock());
		entity.setClearPiece(0);
		entity.setErrStatus("是");
		entity.setClearEmployee(AppData.getInstance().getUser_2()
				.getEmployeeName());
		entity.setCreatedTime(new Date().toString());
		entity.setWeight(mPdaEwbInfo.getMainWeight());
		entity.setVol(mPdaEwbInfo.getMainVol());
		queryEntity = entity;
		scanIndex = cleanList.size();
		selectHewb = null;
		for (HewbList hewb : entity.getHewbList()) {
			if (hewb.getHewbNo().equals(data)) {
				selectHewb = hewb;
				break;
			}
		}
		if (selectHewb == null) {
			ToastTools.show(this, "未找到该子单号");
			return;
		}
		if (activityTpye.equals("逐票清仓")) {
			getScanDialog().show();
			check_et.setText("");
			et_main_code.setText(entity.getEwbNo());
		} else {
			scanData(1);
		}

	}

	/**
	 * 从网络上获取数据，并判断是否该录单数据
	 */
	protected void qurayData() {
		// A loading dialog stays up until the success or error callback dismisses it. The code is
		// sent as a one-element list, and only the first returned waybill is used.
		final Dialog loadingDialog = Utils.createLoadingDialog(this);
		loadingDialog.show();
		try {
			List<String> list = new ArrayList<String>();
			list.add(data);

			Api.searchMainBillService(list, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject object) {
					try {
						ResultBean bean = JSONObject.parseObject(
								object.toString(), ResultBean.class);
						Log.i(TAG, bean.toString());

						if (bean.getResultFlag() == 1) {
							List<PdaEwbInfo> mList = JSONArray.parseArray(
									bean.getResponseStr(), PdaEwbInfo.class);
							// If the returned list is empty, get(0) throws, and the catch below
							// shows the parse-error toast.
							mPdaEwbInfo = mList.get(0);
							if (mPdaEwbInfo != null) {
								boolean isTips = true;
								if (mPdaEwbInfo.getRtLine() != null
										&& mPdaEwbInfo.getRtLine().getViaArray() != null) {
									String localSiteName = AppData.getInstance()
											.getUser_2().getParentSiteName();
									// If the local site is not in the route, index stays 0 and the
									// whole route is compared.
									int index = 0;
									int size = mPdaEwbInfo.getRtLine()
											.getViaArray().size();
									for (int i = 0; i < mPdaEwbInfo
											.getRtLine().getViaArray()
											.size(); i++) {
										if (mPdaEwbInfo.getRtLine()
												.getViaArray().get(i)
												.getViaSiteName()
												.equals(localSiteName)) {
											index = i;
											break;
										}
									}
									// At the last stop, the dispatch site is compared with
									// siteNameList. Otherwise the stops from the local site onward
									// are compared, so for route [A,B,C] at B, [B,C] is checked.
									// Any match skips the confirmation dialog.
									if (index == size - 1) {
										// 如果是最后一个站
										for (String str : siteNameList) {
											if (mPdaEwbInfo
													.getDispatchSiteName()
													.equals(str)) {
												isTips = false;
												break;
											}
										}
									} else {
										List<ViaArray> arrays = mPdaEwbInfo
												.getRtLine().getViaArray()
												.subList(index, size);
										if (arrays != null && arrays.size() > 0) {
											for (String str : siteNameList) {
												for (ViaArray via : arrays) {
													if (via.getViaSiteName()
															.equals(str)) {
														isTips = false;
														break;
													}
												}
											}
										}
									}
								}else{
									// A waybill with no route information is added without asking.
									isTips = false;
								}
								if (isTips) {
									// Confirming with ok_btn calls addQueryData, and cancel_btn
									// drops the waybill.
									getOkDialog().show();
									message_tv.setText("请核对正确目的站，是否清仓？");
								} else
									addQueryData();
							}

						} else {
							ToastTools.show(SendHandAddCodeActivity.this,
									bean.getFailureReason());
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastTools.show(SendHandAddCodeActivity.this,
								"数据解析异常");
					}
					// Dismissing here covers both the parsed and the failed path.
					loadingDialog.dismiss();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastTools.show(SendHandAddCodeActivity.this,
							"网络连接异常，请检查网络！");
					Log.i(TAG, error.toString());
					loadingDialog.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
