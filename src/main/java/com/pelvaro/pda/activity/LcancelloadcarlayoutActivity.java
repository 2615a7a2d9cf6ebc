/*
 * Lets the user revoke sub-bill scans from a load or unload task held in AppData as a
 * PdaEwbListEntity. A code arrives from a hardware scan (scanData) or the revoke button, and a
 * sub-bill that matches in the task's waybill list goes through addScanData. addScanData builds a
 * pending ScanDataEntity and calls scanFinish to mark the sub-bill unscanned, adjust the waybill's
 * counts and refresh the list. A code listed in offLists is handled by delOffData instead. Nothing
 * is stored until submit, which saves the records and returns the changed state; back undoes the
 * per-sub-bill flags first.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.LcadandcarlaycodeAdapter;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.TaryBean;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.FocusTrayLogic;
import com.pelvaro.pda.logic.HewbListLogic;
import com.pelvaro.pda.logic.PdaEwbInfoLogic;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 卸车|装车撤销
 */
public class LcancelloadcarlayoutActivity extends ScanActivity implements View.OnClickListener {
	private EditText et_code;
	private Button btn_revoke, submit;
	private ListView listView;
	private LcadandcarlaycodeAdapter mAdapter;
	/**
	 * Taken from AppData in initVaule, which then clears that slot; submit puts it back, so this
	 * screen holds the only reference meanwhile.
	 */
	private PdaEwbListEntity listEntity;
	/**
	 * Received from the caller and passed back unchanged in the result intent.
	 */
	private HashMap<String, Integer> revokeMap;
	/**
	 * Starts at the caller's value and rises by one for each record handled in putScanVersion.
	 */
	private int revokeUploadCount;
	/**
	 * bHand is true for button revokes and false for hardware scans; addScanData turns it into
	 * operateStatus 1 or 0.
	 */
	private boolean bHand, bDeleteAll;
	/**
	 * scanData ignores every incoming code while this is true.
	 */
	private boolean bScan;
	/**
	 * Index in the task's waybill list of the last matched sub-bill; addScanData and scanFinish
	 * read it, so it must be set before they run.
	 */
	private int scanIndex;
	private String activityType;
	/**
	 * Pending revoke records, written to storage only on submit.
	 */
	private List<ScanDataEntity> scanList;
	private HewbList selectHewb;
	/**
	 * Every sub-bill matched on this screen; saved on submit and used by back to restore flags.
	 */
	private List<HewbList> selectHewbList = new ArrayList<HewbList>();
	/**
	 * Sub-bill codes passed in by the caller; a scanned code found here is removed rather than
	 * producing a scan record.
	 */
	private ArrayList<String> offLists;
	// 托盘
	private TaryBean taryBean;
	/**
	 * Pallet rows collected by getTrayData, de-duplicated and inserted on submit.
	 */
	private List<FocusTrayEntity> traylist;

	/**
	 * Rows shown in the list, newest first: one per affected waybill plus one per removed offLists
	 * code.
	 */
	private List<PdaEwbInfoEntity> list_pad = new ArrayList<PdaEwbInfoEntity>();
	/**
	 * total_m counts distinct waybill rows, total_c counts revoked codes; the label shows
	 * total_m/total_c.
	 */
	private int total_c, total_m;
	private TextView total_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_load_car_layout);
		// Views must exist before updataView writes the counter label.
		initview();
		initVaule();
		updataView();
	}

	@Override
	protected void onDest() {
		ReleaseResUtil.releaseList(traylist);
		ReleaseResUtil.releaseView(btn_revoke, submit, et_code, listView, total_tv);
		ReleaseResUtil.releaseAdapter(mAdapter);
	}

	private void initview() {
		et_code = (EditText) findViewById(R.id.et_code);
		btn_revoke = (Button) findViewById(R.id.btn_revoke);
		listView = (ListView) findViewById(R.id.lv_data);
		submit = (Button) findViewById(R.id.submit);
		total_tv = (TextView) findViewById(R.id.tv_revoke_count);
		btn_revoke.setOnClickListener(this);
		submit.setOnClickListener(this);
		mAdapter = new LcadandcarlaycodeAdapter(this);
		et_code.requestFocus();
		listView.setAdapter(mAdapter);

		Utils.hideSoftInputMethod(this, et_code);
	}

	private void initVaule() {
		scanList = new ArrayList<ScanDataEntity>();
		traylist = new ArrayList<FocusTrayEntity>();
		listEntity = (PdaEwbListEntity) AppData.getInstance().getPdaEwbListEntity();
		// Clearing the shared slot leaves listEntity as the only holder until submit restores it.
		AppData.getInstance().setPdaEwbListEntity(null);
		revokeMap = (HashMap<String, Integer>) getIntent().getSerializableExtra("revokeMap");
		revokeUploadCount = getIntent().getIntExtra("revokeUploadCount", 0);
		activityType = getIntent().getStringExtra("activityType");

		// activityType must be present in the intent; a null extra throws here.
		if (activityType.equals("装车扫描"))
			title("撤销装车单号");
		else
			title("撤销卸车单号");

		offLists = getIntent().getStringArrayListExtra("offLists");

		taryBean = (TaryBean) getIntent().getSerializableExtra("palletInfo");

		// Defaulting to an empty list lets later size and remove calls skip null checks.
		if (offLists == null)
			offLists = new ArrayList<String>();

		// deleteNum restarts at zero for this screen; scanFinish adds one per revoked sub-bill.
		if (listEntity.getEwbInfoList() != null && listEntity.getEwbInfoList().size() > 0) {
			for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
				entity.setDeleteNum(0);
			}
		}
	}

	private void updataView() {
		total_tv.setText(total_m + "/" + total_c);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_revoke:
			// A result of 0 from the rule check with rule "1" rejects the typed code.
			if (EwbRuleUtil.checkRules(et_code.getText().toString().trim(), "1") == 0) {
				ToastTools.show(this, "不符合运单规则");
				return;
			}
			bHand = true;
			bDeleteAll = true;
			revokeLogic();
			break;
		case R.id.submit:
			// An empty list means nothing was revoked, neither a scan nor an offLists removal.
			if (list_pad.size() == 0) {
				ToastTools.show(this, "撤销数据不能为空！");
				return;
			}
			// Versions are stamped before insertScanData so the stored records carry them; each
			// call also raises revokeUploadCount before it goes into the intent.
			for (ScanDataEntity entity : scanList) {
				putScanVersion(entity);
			}
			AppData.getInstance().insertScanData(scanList);
			PdaEwbInfoLogic.insertInfo(listEntity.getEwbInfoList());
			HewbListLogic.insertHewblist(selectHewbList);
			Intent intent = new Intent();
			AppData.getInstance().setPdaEwbListEntity(listEntity);
			intent.putExtra("revokeMap", revokeMap);
			intent.putExtra("revokeUploadCount", revokeUploadCount);
			intent.putStringArrayListExtra("offLists", offLists);
			if (taryBean != null) {
				if (traylist != null && traylist.size() > 0) {
					// Duplicates are dropped before insertion so the same pallet row is not
					// written twice; updateTaryBean then removes the revoked codes from the pallet
					// data.
					distinctData();
					FocusTrayLogic.insert(traylist, "3");
					updateTaryBean();
				}
				intent.putExtra("palletInfo", taryBean);
			}
			// Result code 1 with the updated map, count, offLists and pallet info.
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	// 撤销扫码
	private void revokeScandata(String value) {
		// Same lookup as queryDatabase, but the code comes as a parameter; revokeLogic calls it
		// once per stored record, and an empty value is ignored silently.
		boolean bExist = false;
		if (!StringUtils.isEmpty(value)) {
			if (offLists.size() > 0) {
				for (String hewbNo : offLists) {
					if (value.equals(hewbNo)) {
						bExist = true;
						break;
					}
				}
				if (bExist) {
					SoundAndVibratorUtil.playScanNormal();
					delOffData(value);
					return;
				}
			}
			if (listEntity.getEwbInfoList() == null || listEntity.getEwbInfoList().size() <= 0) {
				SoundAndVibratorUtil.playScanAbnormal();
				Utils.toast("未查询到此子单", this);
				return;
			}
			// The search runs over every waybill's sub-bills, and the first match ends it.
			for (int i = 0; i < listEntity.getEwbInfoList().size(); i++) {
				for (HewbList hewb : listEntity.getEwbInfoList().get(i).getHewbList()) {
					List<FocusTrayEntity> traylist = new ArrayList<FocusTrayEntity>();
					if (value.equals(hewb.getHewbNo())) {
						// 判断存储数据是否已删除里面，如果存在则提示错误
						if (!hewb.isbScan()) {
							Utils.toast("重复删除", this);
							SoundAndVibratorUtil.playScanAbnormal();
							return;
						}
						// Sub-bills flagged with bSecond 1 are rejected without a sound.
						if (hewb.getbSecond() == 1) {
							Utils.toast("上次装车扫描数据不能撤销", this);
							return;
						}
						SoundAndVibratorUtil.playScanNormal();
						// The match is recorded before addScanData because addScanData and
						// scanFinish read scanIndex and selectHewb.
						scanIndex = i;
						selectHewb = hewb;
						selectHewbList.add(selectHewb);
						addScanData(value);

						if (taryBean != null) {
							getTrayData(value);
						}
						return;
					}
				}
			}
			// Reached only when no waybill holds the code.
			SoundAndVibratorUtil.playScanAbnormal();
			Utils.toast("未查询到此子单", this);
		}
	}

	@Override
	public void scanData(String value) {
		if (!bScan) {
			if (EwbRuleUtil.checkRules(value, "1") == 0) {
				ToastTools.show(this, "不符合运单规则");
				return;
			}
			// The code is copied into et_code because queryDatabase reads it from there.
			bHand = false;
			bDeleteAll = false;
			et_code.setText(value);
			queryDatabase();
		}
	}

	/**
	 * Checks offLists first, then the waybills; a sub-bill already unscanned is rejected as a
	 * repeat, which keeps selectHewbList free of duplicates.
	 */
	private void queryDatabase() {
		boolean bExist = false;
		String code = et_code.getText().toString().trim();
		if (!StringUtils.isEmpty(code)) {
			if (offLists.size() > 0) {
				for (String hewbNo : offLists) {
					if (code.equals(hewbNo)) {
						bExist = true;
						break;
					}
				}
				if (bExist) {
					SoundAndVibratorUtil.playScanNormal();
					delOffData(code);
					return;
				}
			}
			if (listEntity.getEwbInfoList() == null || listEntity.getEwbInfoList().size() <= 0) {
				SoundAndVibratorUtil.playScanAbnormal();
				Utils.toast("未查询到此子单", this);
				return;
			}
			for (int i = 0; i < listEntity.getEwbInfoList().size(); i++) {
				for (HewbList hewb : listEntity.getEwbInfoList().get(i).getHewbList()) {
					if (code.equals(hewb.getHewbNo())) {
						// 判断存储数据是否已删除里面，如果存在则提示错误
						if (!hewb.isbScan()) {
							Utils.toast("重复删除", this);
							SoundAndVibratorUtil.playScanAbnormal();
							return;
						}
						if (hewb.getbSecond() == 1) {
							Utils.toast("上次装车扫描数据不能撤销", this);
							return;
						}
						SoundAndVibratorUtil.playScanNormal();
						scanIndex = i;
						selectHewb = hewb;
						selectHewbList.add(selectHewb);
						addScanData(code);
						if (taryBean != null) {
							getTrayData(code);
						}
						return;
					}
				}
			}
			SoundAndVibratorUtil.playScanAbnormal();
			Utils.toast("未查询到此子单", this);
		}
	}

	private void delOffData(String hewbNo) {
		// Pallet entries are removed only when focusHewbData holds a non-empty value for the code.
		if (taryBean != null && taryBean.getFocusHewbData() != null
				&& !StringUtils.isEmpty(taryBean.getFocusHewbData().get(hewbNo))) {
			taryBean.getFocusHewbData().remove(hewbNo);
			if (taryBean.getSubBills() != null && taryBean.getSubBills().contains(hewbNo))
				taryBean.getSubBills().remove(hewbNo);
		}
		offLists.remove(hewbNo);

		// Shown as a level-100 row and counted in total_c only: from 0/0 the label becomes 0/1.
		PdaEwbInfoEntity s = new PdaEwbInfoEntity();
		s.setEwbNo(hewbNo);
		s.setLevel(100);
		list_pad.add(0, s);
		mAdapter.setData(list_pad);
		total_c = total_c + 1;
		total_tv.setText(total_m + "/" + total_c);
	}

	// 完成撤销扫描数据，生成撤销数据
	private synchronized void scanFinish() {
		// Example: a waybill with outPiece 5 and deleteNum 0 becomes 4 and 1; its first revoked
		// sub-bill adds a row and gives "1/1", a second moves the row to the top and gives "1/2".
		PdaEwbInfoEntity newEntity = listEntity.getEwbInfoList().get(scanIndex);
		newEntity.setOutPiece(newEntity.getOutPiece() - 1);

		newEntity.setDeleteNum(newEntity.getDeleteNum() + 1);
		if (null != selectHewb) {
			selectHewb.setbScan(false);
			total_c = total_c + 1;
			// Any other entry with the same sub-bill number in this waybill is also marked
			// unscanned.
			for (HewbList hewbList : listEntity.getEwbInfoList().get(scanIndex).getHewbList()) {
				if (hewbList.getHewbNo().equals(selectHewb.getHewbNo())) {
					hewbList.setbScan(false);
				}
			}

		}
		PdaEwbInfoEntity deleEntity = null;
		for (PdaEwbInfoEntity entity : list_pad) {
			if (entity.getEwbNo().equals(newEntity.getEwbNo())) {
				deleEntity = entity;
				break;
			}
		}
		// A waybill not yet shown adds a row and raises total_m; otherwise its old row is replaced
		// by the current entity at the top.
		if (deleEntity == null) {
			list_pad.add(0, newEntity);
			total_m = total_m + 1;
		} else {
			list_pad.remove(deleEntity);
			list_pad.add(0, newEntity);
		}
		mAdapter.setData(list_pad);
		updataView();
	}

	protected void addScanData(String value) {
		User user = AppData.getInstance().getUser_2();
		ScanDataEntity entity = new ScanDataEntity();
		entity.setUuidKey(UUID.randomUUID().toString());
		entity.setCustomerType(AppData.getInstance().getCustomerType());
		entity.setVersion(AppData.getInstance().getVersionName());
		boolean loadcar = activityType.equals("装车扫描");
		// Loading gives scan type "30" and the next site; unloading gives "31" and the previous
		// site.
		entity.setScanType(loadcar ? "30" : "31");
		entity.setSubBillCode(value);
		entity.setScanMan(user.getEmployeeNo());
		entity.setScanSite(user.getParentSiteCode());
		entity.setScanTime(new Date());
		if (loadcar)
			entity.setNextSite(listEntity.getNextSiteCode());
		else
			entity.setPrevSite(listEntity.getSiteCode());
		entity.setDeviceNo(DeviceUtil.getDeviceNo(this));
		entity.setTaskCode(listEntity.getEwbsListNo());
		entity.setBillCode(listEntity.getEwbInfoList().get(scanIndex).getEwbNo());
		entity.setOperateStatus(bHand ? 1 : 0);
		entity.setTeamName(AppData.getInstance().getmTeam().getTeam());
		entity.setGroupName(AppData.getInstance().getmTeam().getGroup());
		entity.setMembersList(AppData.getInstance().getmTeam().getMemberList());
		// scanFinish runs before the record is queued, using the same scanIndex.
		scanFinish();
		scanList.add(entity);
	}

	/**
	 * 托盘数据
	 * 
	 * @param code
	 */
	private void getTrayData(String code) {
		// Only codes with a non-empty focusHewbData entry look up pallet rows; the values are
		// escaped with sqlEscapeString, and rows of type '3' are excluded.
		if (!StringUtils.isEmpty(taryBean.getFocusHewbData().get(code))) {
			StringBuilder sb = new StringBuilder();
			sb.append("type != '3' and subBillCode = ");
			sb.append(DatabaseUtils.sqlEscapeString(code) + " and taskCode = ");
			sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(taryBean.getTaskCode())));
			// A code that is in subBills is also limited to this pallet's code.
			if (taryBean.getSubBills() != null && taryBean.getSubBills().contains(code))
				sb.append(" and palletCode = " + DatabaseUtils.sqlEscapeString(String.valueOf(taryBean.getJtCode())));
			List<FocusTrayEntity> list = FocusTrayLogic.queryAll(sb.toString());
			if (list != null && list.size() > 0)
				traylist.addAll(list);
		}
	}

	private void putScanVersion(ScanDataEntity entity) {
		// Loading looks up versions under "02", otherwise "03"; -1 leaves the record's version
		// unset, but the counter still rises.
		String scanType = activityType.equals("装车扫描") ? "02" : "03";
		int scanVersion = ScanDataLogic.QueryScanVersion(scanType, entity.getSubBillCode(),
				listEntity.getEwbsListNo());
		if (scanVersion != -1) {
			entity.setScanVersion(scanVersion);
		}
		revokeUploadCount += 1;
	}

	/**
	 * For each pallet row whose code is still in focusHewbData, the entry is removed; if the code
	 * is also in subBills, it leaves that list, jtNum drops by one, and the code leaves its
	 * direction list. Example: a direction holding two codes that are both revoked is emptied by
	 * the second, which removes the direction and raises ticketCount by one.
	 */
	private void updateTaryBean() {
		for (FocusTrayEntity entity : traylist) {
			if (!StringUtils.isEmpty(taryBean.getFocusHewbData().get(entity.getSubBillCode()))) {
				taryBean.getFocusHewbData().remove(entity.getSubBillCode());
				if (taryBean.getSubBills() != null && taryBean.getSubBills().contains(entity.getSubBillCode())) {
					taryBean.getSubBills().remove(entity.getSubBillCode());
					taryBean.setJtNum(taryBean.getJtNum() - 1);

					if (!StringUtils.isEmpty(entity.getNextSiteName())) {
						if (taryBean.getFocusDirectionData().get(entity.getNextSiteName()) != null
								&& taryBean.getFocusDirectionData().get(entity.getNextSiteName())
										.contains(entity.getSubBillCode()))
							taryBean.getFocusDirectionData().get(entity.getNextSiteName())
									.remove(entity.getSubBillCode());
						// 如果移除后该方向下已无数据则移除该方向
						if (taryBean.getFocusDirectionData().get(entity.getNextSiteName()) != null
								&& taryBean.getFocusDirectionData().get(entity.getNextSiteName()).size() == 0) {
							taryBean.getFocusDirectionData().remove(entity.getNextSiteName());
							listEntity.setTicketCount(listEntity.getTicketCount() + 1);
						}
					}
				}
			}
		}
	}

	/**
	 * When loading, the typed code finds its waybill, and every stored '02' record for that task
	 * and waybill is revoked through revokeScandata, so one code revokes all of the waybill's
	 * scanned sub-bills. An unmatched code leaves the list empty and does nothing. Unloading
	 * revokes just the typed code.
	 */
	private void revokeLogic() {
		if (activityType.equals("装车扫描")) {
			if (listEntity.getEwbInfoList() == null || listEntity.getEwbInfoList().size() <= 0)
				return;
			// This local list holds the queried records and is separate from the pending scanList
			// field; new pending records come from revokeScandata.
			List<ScanDataEntity> scanList = new ArrayList<ScanDataEntity>();
			// 根据子单号所属运单在装车扫描的数据中查询子单并逐条撤销
			String mail = et_code.getText().toString().trim();
			search: for (int i = 0; i < listEntity.getEwbInfoList().size(); i++) {
				for (HewbList hewb : listEntity.getEwbInfoList().get(i).getHewbList()) {
					if (mail.equals(hewb.getHewbNo())) {
						PdaEwbInfoEntity pdaInfo = listEntity.getEwbInfoList().get(i);
						String where = "taskCode=" + DatabaseUtils.sqlEscapeString(String.valueOf(pdaInfo.getEwbsListNo()))
								+ " and scanType= '02'and billCode="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(pdaInfo.getEwbNo()));
						Log.i("sql", where);
						scanList = ScanDataLogic.Query(where);
						break search;
					}
				}
			}
			for (ScanDataEntity item : scanList) {
				revokeScandata(item.getSubBillCode());
			}
		} else {
			queryDatabase();
		}
	}

	private void distinctData() {
		ArrayList<FocusTrayEntity> temp = new ArrayList<FocusTrayEntity>();
		Iterator<FocusTrayEntity> it = traylist.iterator();
		while (it.hasNext()) {
			FocusTrayEntity str = it.next();
			// contains relies on FocusTrayEntity equality; the first copy of each row is kept in
			// order.
			if (!temp.contains(str)) {
				temp.add(str);
			}
		}
		traylist = temp;
	}

	@Override
	public void back(View v) {
		// Leaving without submit restores the scanned flag on every matching sub-bill and gives
		// its waybill one outPiece back, undoing scanFinish on the shared entity.
		if (selectHewbList != null && selectHewbList.size() > 0) {
			for (HewbList info : selectHewbList) {
				if (listEntity != null && listEntity.getEwbInfoList() != null
						&& listEntity.getEwbInfoList().size() > 0) {
					for (PdaEwbInfoEntity ewbInfo : listEntity.getEwbInfoList()) {
						for (HewbList hewb : ewbInfo.getHewbList()) {
							if (info.getHewbNo().equals(hewb.getHewbNo())) {
								hewb.setbScan(true);
								ewbInfo.setOutPiece(ewbInfo.getOutPiece() + 1);
							}
						}
					}
				}
			}
		}
		super.back(v);
	}

}
