/*
 * Lets the user type a sub-bill number and attach it to the handover list received in the intent,
 * then hands the updated list back to the caller. Each entry is checked for duplicates against
 * offLists and the sub-bills already in listEntity. A match on a known waybill queues a
 * ScanDataEntity through addScanData. Otherwise the number is looked up on the server when the
 * network is up, or kept as a bare number when offline or when the request fails. scanIndex and
 * selectHewb carry the lookup result into scanFinish, which inserts or moves the waybill to the
 * head of the list.
 */
package com.pelvaro.pda.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.entiy.ViaArray;
import com.pelvaro.pda.logic.UserLoginLogic;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.NetWorkTools;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class LoadnonethandaddcodeActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_add, submit;
	private EditText et_code;
	private ListView listView;
	private LoadandaddcodeAdapter mAdapter;
	private TextView message_tv, total_tv;
	private Dialog progressDiagog;
	private AlertDialog okDialog;
	/**
	 * Last entered code, read later by the server callbacks, addQueryData and addScanData rather
	 * than passed to them.
	 */
	private String data;// 扫描数据
	/**
	 * Compared with "装车扫描" and "卸车扫描" to choose the scan type, which site field is filled, and
	 * whether the route check in qurayData runs.
	 */
	private String activityType;
	
	private PdaEwbListEntity listEntity;
	/**
	 * Numbers already added, from the caller or added here as bare numbers; checked first for
	 * duplicates and returned on submit.
	 */
	private ArrayList<String> offLists;
	/**
	 * total_m counts waybills inserted at the head of the list, total_c counts sub-bills added;
	 * shown as "m/c".
	 */
	private int total_m, total_c;

	private List<ScanDataEntity> scanList;//存储待添加扫描数据
	/**
	 * Sub-bills added on this screen and shown by the adapter; submit refuses to return while it
	 * is empty.
	 */
	private List<HewbList> hewbLists = new ArrayList<HewbList>();
	/**
	 * First waybill from the latest server lookup; addQueryData builds its entity from it.
	 */
	private PdaEwbInfo mPdaEwbInfo;
	private HewbList selectHewb;//当前匹配到的分单
	/**
	 * Position in listEntity's ewbInfoList of the matched waybill; addQueryData sets it to the
	 * list size to mark a waybill that is not yet in the list.
	 */
	private int scanIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_hand_add_code);
		initview();
		initVaule();
		updataView();
	}
	
	@Override
	protected void onDest() {
		ReleaseResUtil.releaseView(btn_add, submit, et_code, listView, message_tv, total_tv);
		ReleaseResUtil.releaseAdapter(mAdapter);
		ReleaseResUtil.releaseDialog(progressDiagog);
		ReleaseResUtil.releaseDialog(okDialog);
	}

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
		progressDiagog = Utils.createLoadingDialog(this);
		title("手动添加单号");
		et_code.requestFocus();
		// Focus stays on et_code while the soft keyboard is hidden.
		Utils.hideSoftInputMethod(this, et_code);
	}

	private void initVaule() {
		// listEntity is dereferenced by every lookup, so the caller has to supply it.
		listEntity = (PdaEwbListEntity) getIntent().getSerializableExtra("listEntity");
		activityType = getIntent().getStringExtra("activityType");
		offLists = getIntent().getStringArrayListExtra("offLists");
		scanList = new ArrayList<ScanDataEntity>();
		// A null list is replaced so the duplicate check and later adds need no null tests.
		if (offLists == null) {
			offLists = new ArrayList<String>();
		}
	}
	
	private void updataView() {
		// Shows "0/0" on first display.
		total_tv.setText(total_m+"/"+total_c);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			data = et_code.getText().toString();
			// Empty input does nothing.
			if (!StringUtils.isEmpty(data)) {
				queryDatabase();
			}
			break;
			
		case R.id.submit:
			// Submit needs at least one added sub-bill. Queued scan records are saved locally, the
			// updated listEntity goes back through AppData and offLists with result code 1.
			if (hewbLists.size() == 0) {
				ToastTools.show(this, "添加数据不能为空！");
			} else {
				AppData.getInstance().insertScanData(scanList);
				Intent intent = new Intent();
				AppData.getInstance().setPdaEwbListEntity(listEntity);
				// 调用方传入的 revokeMap、revokeUploadCount、palletInfo 原样带回
				intent.putExtras(getIntent());
				intent.putStringArrayListExtra("offLists", offLists);
				setResult(1, intent);
				finish();
			}
			break;
			
		// Confirm in the route-warning dialog adds the queried waybill anyway.
		case R.id.ok_btn:
			okDialog.dismiss();
			addQueryData();
			break;

		case R.id.cancel_btn:
			okDialog.dismiss();
			break;
		}
	}

	/**
	 * Builds the dialog once and reuses it; show() on the builder creates and displays it, then
	 * its content is replaced. message_tv is only set here, so it stays null until the first call.
	 * Width is three quarters of the screen, e.g. 480 px gives 360.
	 */
	private AlertDialog getOkDialog() {
		if (okDialog == null) {
			okDialog = new AlertDialog.Builder(this).show();
			okDialog.setCancelable(false);
			View view = LayoutInflater.from(this).inflate(R.layout.ok_dialog, null);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			okDialog.getWindow().setContentView(view);
			okDialog.getWindow().setLayout(width * 3 / 4, (int) getResources().getDimension(R.dimen.dialog_width));
			message_tv = (TextView) view.findViewById(R.id.message_tv);
			Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
			Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
			message_tv.setTextColor(Color.BLACK);
			btn_ok.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);
		}
		return okDialog;
	}

	private void queryDatabase() {
		// First duplicate check: numbers already in offLists.
		if (offLists.size() > 0) {
			for (String barCode : offLists) {
				if (data.equals(barCode)) {
					ToastTools.show(this, "重复添加");
					return;
				}
			}
		}
		
		if (listEntity.getEwbInfoList() != null && listEntity.getEwbInfoList().size() > 0) {
			int i;
			for (i = 0;i < listEntity.getEwbInfoList().size(); i++) {
				
				//检测的移交单列表中是否重复添加
				List<HewbList> scanLists = listEntity.getEwbInfoList().get(i).getScanHewbList();
				// Second check: sub-bills already recorded as scanned on any waybill of the
				// handover list.
				if (scanLists != null && scanLists.size() > 0) {
					for (HewbList hewb : scanLists) {
						if (data.equals(hewb.getHewbNo())) {
							ToastTools.show(this, "重复添加");
							return;
						}
					}
				}
				
				//检查是不是运单中的分单
				for (HewbList hewb : listEntity.getEwbInfoList().get(i).getHewbList()) {
					if (data.equals(hewb.getHewbNo())) {
						if (hewb.isbScan()) {
							ToastTools.show(this, "重复添加");
							return;
						}
						// Saved for scanFinish, which moves this waybill to the head unless it is
						// already there.
						scanIndex = i;
						selectHewb = hewb;
						//把要添加的分单插入到扫描列表中
						addScanData(listEntity.getEwbInfoList().get(i));
						return;
					}
				}
			}
		}
		// No local match: query the server if possible, else keep the bare number.
		if (NetWorkTools.isNetAvailable(this)) {
			qurayData();
		} else {
			addHewbList(data);
		}
	}
	
	/**
	 * Records a number with no waybill data; no scan record is queued, so only offLists carries it
	 * back. total_c rises, total_m does not, e.g. "1/2" becomes "1/3".
	 */
	protected void addHewbList(String data) {
		offLists.add(data);
		HewbList hewb = new HewbList();
		hewb.setHewbNo(data);
		hewbLists.add(hewb);
		mAdapter.setData(hewbLists);
		total_tv.setText(total_m+"/"+(++total_c));
	}

	/**
	 * When selectHewb is null (the server waybill had no sub-bill with this number) only the
	 * waybill is placed and total_c stays the same.
	 */
	private synchronized void scanFinish(PdaEwbInfoEntity entity) {
		//手工添加的成员刷新到列表
		if (selectHewb != null) {
			selectHewb.setbScan(true);
			// Each sub-bill added raises the waybill's outPiece by one.
			entity.setOutPiece(entity.getOutPiece()+1);
			hewbLists.add(selectHewb);
			mAdapter.setData(hewbLists);
			++total_c;
		}
		
		// 如果是运单添加则置顶运单，否则是已上传运单则刷新上传运单、
		if (scanIndex == listEntity.getEwbInfoList().size()) {
			entity.setbAdd(true);
			listEntity.getEwbInfoList().add(0, entity);
			total_m ++;
		} else {
			if (scanIndex != 0) {
				listEntity.getEwbInfoList().remove(entity);
				listEntity.getEwbInfoList().add(0, entity);
			}
		}
		updataView();
	}

	/**
	 * 构建扫描数据并加入待提交列表
	 */
	protected synchronized void addScanData(PdaEwbInfoEntity entity) {
		// Builds one scan record for the current code and runs scanFinish before queuing it, so
		// the list is updated even though the record is stored only on submit.
		User user = AppData.getInstance().getUser_2();
		ScanDataEntity scanData = new ScanDataEntity();
		scanData.setUuidKey(UUID.randomUUID().toString());
		scanData.setCustomerType(AppData.getInstance().getCustomerType());
		scanData.setVersion(AppData.getInstance().getVersionName());
		boolean b = activityType.equals("装车扫描");
		// "02" for the loading scan type, "03" for any other activityType.
		scanData.setScanType(b?"02":"03");
		scanData.setSubBillCode(data);
		// When the session user lacks an employee number or parent site, the first locally stored
		// user is used; if none is stored the session user is kept.
		if (TextUtils.isEmpty(user.getEmployeeNo()) || TextUtils.isEmpty(user.getParentSiteCode())) {
			List<User> users =  new ArrayList<User>();
			users = UserLoginLogic.Query("");
			if (users != null && users.size() > 0) {
				user = users.get(0);
			}
		}
		scanData.setScanMan(user.getEmployeeNo());
		scanData.setScanSite(user.getParentSiteCode());
		scanData.setScanTime(new Date());
		// Loading records the next site of the handover list, other types record its site code as
		// the previous site.
		if (b) {
			scanData.setNextSite(listEntity.getNextSiteCode());
		} else {
			scanData.setPrevSite(listEntity.getSiteCode());
		}
		scanData.setDeviceNo(DeviceUtil.getDeviceNo(this));
		scanData.setTaskCode(listEntity.getEwbsListNo());
		scanData.setBillCode(entity.getEwbNo());
		scanData.setOperateStatus(1);
		scanData.setTeamName(AppData.getInstance().getmTeam().getTeam());
		scanData.setGroupName(AppData.getInstance().getmTeam().getGroup());
		scanData.setMembersList(AppData.getInstance().getmTeam().getMemberList());
		scanFinish(entity);
		scanList.add(scanData);
	}
	
	/**
	 * 根据查询到的运单信息构建PdaEwbInfoEntity
	 */
	private void addQueryData() {
		// Copies the server waybill into a list entity; inConfirmTime is the current time as
		// Date.toString().
		PdaEwbInfoEntity entity = new PdaEwbInfoEntity();
		entity.setEwbNo(this.mPdaEwbInfo.getEwbNo());
		entity.setMainWeight(this.mPdaEwbInfo.getMainWeight());
		entity.setSonWeight(this.mPdaEwbInfo.getWeight());
		entity.setMainVol(this.mPdaEwbInfo.getMainVol());
		entity.setSonVol(this.mPdaEwbInfo.getVol());
		entity.setPiece(this.mPdaEwbInfo.getPiece());
		entity.setEwbDate(this.mPdaEwbInfo.getEwbDate());
		entity.setSendSiteName(this.mPdaEwbInfo.getSendSiteName());
		entity.setSendSiteCode(this.mPdaEwbInfo.getSendSiteCode());
		entity.setDispatchSiteName(this.mPdaEwbInfo.getDispatchSiteName());
		entity.setDispatchSiteCode(this.mPdaEwbInfo.getDispatchSiteCode());
		entity.setDisCenterSiteName(this.mPdaEwbInfo.getDisCenterSiteName());
		entity.setDisCenterSiteCode(this.mPdaEwbInfo.getDisCenterSiteCode());
		entity.setInConfirmTime(new Date().toString());
		entity.setCalcWeight(this.mPdaEwbInfo.getCalcWeight());
		entity.setServicesType(this.mPdaEwbInfo.getServicesType());
		entity.setHewbList(this.mPdaEwbInfo.getHewbList());
		entity.setEwbstock(mPdaEwbInfo.getEwbstock());
		// Cleared first so a sub-bill matched by an earlier lookup is never reused; it stays null
		// if no sub-bill in the result has the entered number.
		this.selectHewb = null;
		for (HewbList hewb : this.mPdaEwbInfo.getHewbList()) {
			if (hewb.getHewbNo().equals(data)) {
				this.selectHewb = hewb;
				break;
			}
		}		
		// Starts with an empty scanned list so the duplicate check in queryDatabase can iterate
		// it.
		entity.setScanHewbList(new ArrayList<HewbList>());
		// Marks the entity as new for scanFinish.
		this.scanIndex = this.listEntity.getEwbInfoList().size();
		this.addScanData(entity);
		
	}
	
	/**
	 * 手动添加运单查询数据
	 */
	protected void qurayData() {
		// The progress dialog is dismissed on every response and error path below.
		progressDiagog.show();
		try {
			final List<String>  codes = new ArrayList<String>();
			codes.add(data);
			Api.searchMainBillService(codes, new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject response) {
					try {
						ResultBean bean = 
								JSONObject.parseObject(response.toString(), ResultBean.class);
						// Result flag 1 means success; only the first waybill in the response is
						// used.
						if (bean.getResultFlag() == 1) {
							List<PdaEwbInfo> mList = JSONArray.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
							mPdaEwbInfo = mList.get(0);
							if (mPdaEwbInfo != null) {
								// Unloading skips the route check and adds directly.
								if (activityType.equals("卸车扫描")) {
									addQueryData();
								} else {
									boolean bTip = true;
									// With no route data there is nothing to compare, so no
									// prompt.
									if (mPdaEwbInfo.getRtLine() == null || mPdaEwbInfo.getRtLine().getViaArray() == null) {
										bTip = false;
									} else {
										String currSite = AppData.getInstance().getUser_2().getParentSiteName();
										String nextSite = listEntity.getNextSiteName();
										// Stays 0 when the current site is not on the route, so
										// the whole route is searched.
										int index = 0;
										int size = mPdaEwbInfo.getRtLine().getViaArray().size();
										for (int i = 0; i < size; i++) {
											if (mPdaEwbInfo.getRtLine().getViaArray().get(i).getViaSiteName().equals(currSite)) {
												index = i;
												break;
											}
										}
										// The current site is the last stop and the waybill's
										// dispatch site is the next site: no prompt.
										if (index == size-1 && mPdaEwbInfo.getDispatchSiteName().equals(nextSite)) {
											bTip = false;
										} else {
											// Example: stops [A,B,C], current site B gives index 1
											// and sublist [B,C]; next site C clears the prompt,
											// next site A keeps it.
											List<ViaArray> ls = mPdaEwbInfo.getRtLine().getViaArray().subList(index, size);
											if (ls != null && ls.size() > 0) {
												for (ViaArray via : ls) {
													if (via.getViaSiteName().equals(nextSite)) {
														bTip = false;
														break;
													}
												}
											}
										}
									}
									// When the next site is not ahead on the route the user must
									// confirm before the waybill is added.
									if (bTip) {
										getOkDialog().show();
										message_tv.setText("请核对正确目的站，是否装车？");
									} else {
										addQueryData();
									}
								}
							}
						} else {
							ToastTools.show(LoadnonethandaddcodeActivity.this, ""+bean.getFailureReason());
						}
						progressDiagog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						progressDiagog.dismiss();
						ToastTools.show(LoadnonethandaddcodeActivity.this, "查询失败");
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed request falls back to the offline path, so the number is still kept
					// as a bare entry.
					Log.i(TAG, error.toString());
					progressDiagog.dismiss();
					addHewbList(data);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传服务端删除数据
	 */
	protected void deleteData() {
		// Sends one record per hewbLists entry from scanIndex to the end, starting the next
		// request from each response and finishing the activity after the last.
		User user = AppData.getInstance().getUser_2();
		ScanDataEntity scanData = new ScanDataEntity();
		scanData.setCustomerType(AppData.getInstance().getCustomerType());
		scanData.setVersion(AppData.getInstance().getVersionName());
		scanData.setScanType("02");
		scanData.setSubBillCode(data);
		scanData.setScanMan(user.getEmployeeNo());
		scanData.setScanSite(user.getParentSiteCode());
		scanData.setScanTime(new Date());
		scanData.setNextSite(listEntity.getNextSiteCode());
		scanData.setDeviceNo(DeviceUtil.getDeviceNo(this));
		scanData.setTaskCode(listEntity.getEwbsListNo());
		// Uses scanIndex as a position in hewbLists, not in listEntity.
		scanData.setBillCode(hewbLists.get(scanIndex).getEwbNo());
		scanData.setOperateStatus(1);
		scanData.setTeamName(AppData.getInstance().getmTeam().getTeam());
		scanData.setGroupName(AppData.getInstance().getmTeam().getGroup());
		scanData.setMembersList(AppData.getInstance().getmTeam().getMemberList());
		// Checked because each chained call comes back through here while the dialog may still be
		// showing.
		if (!progressDiagog.isShowing()) {
			progressDiagog.show();
		}
		try {
			Api.scanDataService(scanData, new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject response) {
					try {
						ResultBean bean = 
								JSONObject.parseObject(response.toString(), ResultBean.class);
						Log.i(TAG, bean.toString());
						// Example with three entries and scanIndex 0: records 0, 1 and 2 are sent,
						// and the third response closes the screen.
						if (scanIndex < hewbLists.size()-1) {
							scanIndex++;
							deleteData();
						} else {
							progressDiagog.dismiss();
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						progressDiagog.dismiss();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// An error ends the chain with the activity open and scanIndex at the entry
					// that failed.
					ToastTools.show(LoadnonethandaddcodeActivity.this, "网络连接异常，请检查网络！");
					Log.i(TAG, error.toString());
					progressDiagog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
