/*
 * Runs a stock-clearing task on a scanning device: it shows the task's bills, takes scanned
 * sub-bill numbers and records how many pieces of each bill were cleared. Each scan is first
 * matched against the sub-bills already held in cleanList. If none match, the main bill is fetched
 * from the server, checked against the route and siteNameList, and added to the top of the list.
 * Every accepted scan goes through addScanData, which queues a ScanDataEntity in AppData, then
 * scanFinish, which updates the counters and re-sorts the list. Save, submit and back each hand
 * the task off on a background pool thread and then leave the screen.
 */
package com.pelvaro.pda.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.PieceClearAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.CleanTaskEntity;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.entiy.ViaArray;
import com.pelvaro.pda.logic.CleanTaskLogic;
import com.pelvaro.pda.logic.HewbListLogic;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.HandelUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.NetWorkTools;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 功能描述:库存清仓
 */

public class StockScaningActivity extends ScanActivity implements View.OnClickListener{

	private ImageView add_img;
	private TextView title_tv;
	private PieceClearAdapter clearAdapt;
	private ListView mListView;
	/**
	 * Bills of the task; sortList reorders it in place after each scan, so positions change.
	 */
	private List<CleanTaskEntity> cleanList;
	private TextView total_tv,scan_tv;
	private String activityTpye;
	/**
	 * Site names passed in by the caller; a fetched bill whose route or dispatch site matches one
	 * of these is accepted without a warning.
	 */
	private ArrayList<String> siteNameList;
	/**
	 * Number of bills with a cleared count above zero and the sum of their cleared pieces, shown
	 * in scan_tv as "bills/pieces".
	 */
	private int scanNums;
	/**
	 * totalNum and totalPiece are the bill count and the summed stock pieces, shown in total_tv.
	 */
	private int scanPieces,totalNum,totalPiece;
	private HewbList selectHewb;
	/**
	 * Last list row tapped; the double-tap listener compares the next tap against it.
	 */
	private int selectIndex;
	/**
	 * Bill fetched from the server that is not yet in cleanList, or the current list bill once
	 * addScanData has run.
	 */
	private CleanTaskEntity queryEntity;
	private TextView message_tv;
	/**
	 * Index into cleanList of the bill being scanned, or cleanList.size() while queryEntity is
	 * still waiting to be inserted.
	 */
	private int scanIndex;
	private PdaEwbInfo mPdaEwbInfo;
	/**
	 * While true, scanData ignores input; it is set during a server lookup and while the route
	 * warning dialog is open.
	 */
	private boolean bScan;
	private Button save_btn,submit_btn;
	/**
	 * Submit is refused until this is true; it is set by any scan, by a result from the add
	 * screen, or when the list already has cleared pieces.
	 */
	private boolean bSubmit;
	private TextView[] table_tvs;
	private AlertDialog scanDialog;
	private EditText check_et;
	private EditText et_main_code;
	private TextView station;
	private AlertDialog okDialog;
	private String hewsNo;
	private int dialog_type = -1; //0:暂存 1:提交 2:目的站核对后清仓


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_scaning);
		initView();
		initValue();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Publishes the current mode on resume; any failure to publish is ignored so the
			// screen still works.
			AneMqFactory.getInstance().publishMessage(StockScaningActivity.this,activityTpye,activityTpye+"扫描");
		}catch (Exception e){

		}
	}

	@Override
	protected void onDest() {
		// Releases every view, the adapter and both lazily built dialogs.
		ReleaseResUtil.releaseView(add_img,mListView,total_tv,scan_tv,title_tv,save_btn,submit_btn,
				message_tv,check_et,et_main_code,station);
		for(int i=0;i<table_tvs.length;i++){
			ReleaseResUtil.releaseView(table_tvs[i]);
		}
		ReleaseResUtil.releaseAdapter(clearAdapt);
		ReleaseResUtil.releaseDialog(okDialog);
		ReleaseResUtil.releaseDialog(scanDialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.add_view:
			addData();
			break;
		// Confirms the piece count from the bill-mode dialog; queryEntity is used when scanIndex
		// points past the list, meaning a bill just fetched from the server.
		case R.id.yes://弹框确定
			String tmp = check_et.getText().toString();
			if(StringUtils.isEmpty(tmp)){
				ToastTools.show(this, "请输入清仓件数");
				break;
			}
			CleanTaskEntity entity = queryEntity;
			if(scanIndex < cleanList.size()){
				entity = cleanList.get(scanIndex);
			}
			int num = Integer.valueOf(tmp);
			int data = entity.getHewbList().size();
			// The count must be from 1 up to the number of sub-bills; for example, with 4
			// sub-bills, 0 or 5 is rejected and 3 is accepted.
			if(num>0 && num<=data){
				scanDialog.dismiss();
				addScanData(num);
			}else{
				ToastTools.show(this, "清仓件数不能为零或超过开单数，请重新输入！");
			}
			break;
		case R.id.no://弹框取消
			scanDialog.dismiss();
			break;
		case R.id.temp_save://暂存
			dialog_type = 0;
			getOkDialog().show();
			message_tv.setText("此任务需要暂时保存，稍后再次执行？");
			break;
		case R.id.submit://提交
			// Submit has three gates, in order: something must have been scanned, the network must
			// be up, and AppData must have no scans still waiting to upload.
			if(!bSubmit){
				ToastTools.show(this, "尚未扫描过子单，不能提交！");
				break;
			}
			boolean bNet = NetWorkTools.isNetAvailable(this);
			if(!bNet){
				ToastTools.show(this, "网络异常，请联系管理人员！");
				break;
			}
			if(AppData.getInstance().getScanLists().size()>0){
				ToastTools.showLong(this, "当前有未上传数据，请等扫描数为0后再提交！");
				break;
			}
			dialog_type = 1;
			getOkDialog().show();
			message_tv.setText("提交任务后，不可继续扫描，是否继续？");
			break;
		// Clearing bScan first re-enables scanning that the route warning may have blocked;
		// dialog_type then picks save, submit or the confirmed add.
		case R.id.ok_btn:
			bScan = false;
			okDialog.dismiss();
			switch (dialog_type){
				case 0:
					saveData();
					break;
				case 1:
					addSubmitData();
					break;
				case 2:
					boolean isZero = true;
					addQueryData(isZero);
					break;
			}
			break;
		// Cancelling also clears bScan, so after a rejected route warning the bill is dropped and
		// scanning resumes.
		case R.id.cancel_btn:
			bScan = false;
			okDialog.dismiss();
			break;
		}
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.title);
		add_img = (ImageView) findViewById(R.id.add_view);
		total_tv = (TextView) findViewById(R.id.total_ticket_item);
		scan_tv = (TextView) findViewById(R.id.scanning_piece);
		save_btn = (Button) findViewById(R.id.temp_save);
		submit_btn = (Button) findViewById(R.id.submit);
		station = (TextView) findViewById(R.id.station);
		// Six header cells; they are only looked up here and released in onDest.
		table_tvs = new TextView[6];
		table_tvs[0] = (TextView) findViewById(R.id.first_one);
		table_tvs[1] = (TextView) findViewById(R.id.first_two);
		table_tvs[2] = (TextView) findViewById(R.id.first_three);
		table_tvs[3] = (TextView) findViewById(R.id.first_four);
		table_tvs[4] = (TextView) findViewById(R.id.first_five);
		table_tvs[5] = (TextView) findViewById(R.id.first_six);
		mListView = (ListView) findViewById(R.id.list_infor_listview);
		clearAdapt = new PieceClearAdapter(StockScaningActivity.this);
		mListView.setAdapter(clearAdapt);
	}

	private void initValue() {
		unUploadCount();
		// The extras are required; cleanList.get(0) below assumes at least one bill was passed.
		cleanList  = (List<CleanTaskEntity>) getIntent().getSerializableExtra("cleanList");
		activityTpye = getIntent().getStringExtra("activityTpye");
		title_tv.setText(activityTpye);
		siteNameList = getIntent().getStringArrayListExtra("siteNameList");
		if(cleanList != null && cleanList.size()>0){
			updataView();
		}
		// Mode "逐件清仓" registers as work type 1 and every other mode as type 2; saveData uses the
		// same mapping for saveType.
		if(activityTpye.equals("逐件清仓")){
			AppData.setbWorking(true,cleanList.get(0).getTaskNo(),1,"");
		}else{
			AppData.setbWorking(true,cleanList.get(0).getTaskNo(),2,"");
		}
	}

	private void initListener() {
		add_img.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		// Only piece mode opens a bill's detail screen, and only on a double tap.
		if (activityTpye.equals("逐件清仓")) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				private int count;
				private long firClick;
				private long secClick;

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Two taps on the same row within 2000 ms open the detail screen. Example: row
					// 3 at t=0 and row 3 at t=1500 opens it. Row 3, then row 4 at t=1500, keeps
					// the second tap as the first of a new pair. Any gap of 2000 ms or more resets
					// the count to zero.
					count ++;
					if(count == 1){
						firClick = System.currentTimeMillis();

					}else if(count == 2){
						secClick = System.currentTimeMillis();
						if(secClick - firClick < 2000){
							if (selectIndex==position){
								Intent intent = new Intent(StockScaningActivity.this,ScanInfoActivuty.class);
								intent.putExtra("CleanTaskEntity", (Serializable) cleanList.get(position));
								startActivity(intent);
								count = 0;
								firClick = 0;
								secClick = 0;
							}else {
								count = 1;
								firClick = secClick;
							}

						} else{
							count = 0;
							firClick = 0;
							secClick = 0;
						}
					}
					selectIndex=position;
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked; the add screen returns the edited list and the index of the
		// bill it changed.
		if(resultCode == 1){
			cleanList  = (List<CleanTaskEntity>) data.getSerializableExtra("cleanList");
			scanIndex = data.getIntExtra("scanIndex", 0);
			if(cleanList != null && cleanList.size()>0){
				updataView();
				bSubmit = true;
			}
		}
	}

	@Override
	public void back(View view){
		// Whenever the dialog from HandelUtil.ca is dismissed, the whole task is revoked and the
		// screen closes.
		Dialog dialog = HandelUtil.ca(this);
		dialog.show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				addRevokeData();
			}
		});
	}

	@Override
	public void scanData(String data) {
		if(!bScan){
			hewsNo = data;
			// A result of 0 means the number fails the bill rules; any other result goes to the
			// local lookup.
			int isEws = EwbRuleUtil.checkRules(data,"1");
			if(isEws == 0 ){
				ToastTools.show(this, "不符合运单规则");
			}else{
				queryDatabase();
			}
		}
	}

	private void addRevokeData() {
		// Runs on the pool thread and deletes the task's local rows that were never submitted
		// (level 50 marks rows that were). It also deletes unuploaded scan rows, where updator is
		// null. Then it queues a "revoke" record and leaves.
		Progress.showProgress(this, "删除数据中...");
		AppData.getCachePool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					if(cleanList.size()>0){
						CleanTaskLogic.Delete("taskNo="
								+ sqlLiteral(cleanList.get(0).getTaskNo()) + " and level!=50");
						StringBuilder sb = new StringBuilder();
						String deleteEwb = "";
						for (CleanTaskEntity entity:cleanList) {
							sb.append(sqlLiteral(entity.getEwbNo()) + ",");
						}
						// Drops the trailing comma; for one bill "'A'," becomes "'A'".
						if (sb.length() > 2) {
							deleteEwb = sb.substring(0, sb.length() - 1);
						}
						HewbListLogic.Delete("ewbNo in (" + deleteEwb + ") and level!=50");
						ScanDataLogic.Delete("taskCode="
								+ sqlLiteral(cleanList.get(0).getTaskNo()) + " and updator is null");
					}

					SubmitBean bean = new SubmitBean();
					bean.setUuid(UUID.randomUUID().toString());
					bean.setTaskNo(cleanList.get(0).getTaskNo());
					bean.setScanType("28");
					bean.setType("revoke");
					bean.setSiteId(AppData.getInstance().getSiteId());
					AppData.getInstance().addSubmitData(bean);
					cancelActivity();
				} catch (Exception e) {
					e.printStackTrace();
				} finally { 
					Progress.dismissProgress();
				}
			}
		});
	}

	private void addSubmitData() {
		// Marks every sub-bill row of the task's bills as level 50 so that a later revoke keeps
		// them. It writes them back and queues a "submit" record with scan type 28, then opens the
		// success screen.
		Progress.showProgress(this, "提交数据中...");
		AppData.getCachePool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					List<HewbList> saveHewbList = new ArrayList<>();
					StringBuilder sb = new StringBuilder();
					String queryEwb = "";
					for (CleanTaskEntity entity : cleanList) {
						sb.append(sqlLiteral(entity.getEwbNo()) + ",");
					}
					if (sb.length() > 2) {
						queryEwb = sb.substring(0, sb.length() - 1);
					}
					List<HewbList> hewbList = HewbListLogic.Query("ewbNo in (" + queryEwb + ") and level!=50");
					for (HewbList list : hewbList) {
						list.setLevel(50);
					}
					HewbListLogic.insertHewblist(hewbList);
					SubmitBean bean = new SubmitBean();
					bean.setUuid(UUID.randomUUID().toString());
					bean.setTaskNo(cleanList.get(0).getTaskNo());
					bean.setScanType("28");
					bean.setType("submit");
					bean.setSiteId(AppData.getInstance().getSiteId());
					AppData.getInstance().addSubmitData(bean);
					submitSuccess();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Progress.dismissProgress();
				}
			}
		});
	}
	
	/**
	 * Wraps the value in single quotes and doubles any quote inside, so "O'K" becomes 'O''K'; a
	 * null value becomes the text 'null'.
	 */
	private static String sqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private void submitSuccess() {
		// Clears the working flag set in initValue before moving on to the success screen.
		AppData.setbWorking(false,"",0,"");
		Intent intent = new Intent(StockScaningActivity.this,ClearstocksuccessActivity.class);
		intent.putExtra("taskNon", cleanList.get(0).getTaskNo());
		intent.putExtra("siteNameList", siteNameList);
		startActivity(intent);
		AppManagerTools.getAppManager().finishActivity(this);
	}

	private void cancelActivity() {
		AppData.getInstance().cleanScanInfo();
		// If this is the only activity left, the main screen is opened first, so the app does not
		// close.
		if(AppManagerTools.getAppManager().getActivityCount() < 2){
			startActivity(new Intent(StockScaningActivity.this,MaininterfaceActivity.class));
		}
		this.finish();
	}

	/**
	 * 描述：查询数据，如果有数据就直接插入，没有数据就调接口获取服务器上的数据
	 */
	private void queryDatabase(){
		// Stops at the first sub-bill whose number matches. A sub-bill already scanned is reported
		// as a duplicate. Bill mode asks for a piece count, and piece mode counts one piece at
		// once.
		for (int i = 0; i < cleanList.size(); i++) {
			for (HewbList hewb : cleanList.get(i).getHewbList()) {
				if(hewsNo.equals(hewb.getHewbNo())){
					if(hewb.isbScan()){
						Utils.toast("重复扫描", this);
						SoundAndVibratorUtil.playScanAbnormal();
					}else{
						if(activityTpye.equals("逐票清仓")){
							SoundAndVibratorUtil.playScanNormal();
							scanIndex = i;
							selectHewb = hewb;
							getScanDialog().show();
							check_et.setText("");
							et_main_code.setText(cleanList.get(scanIndex).getEwbNo());
						}else{
							SoundAndVibratorUtil.playScanNormal();
							scanIndex = i;
							selectHewb = hewb;
							addScanData(1);
						}
					}
					return;
				}
			}
		}
		qurayData();
	}

	/**
	 * 描述：本地数据存储接口
	 */
	private void saveEwbInfoData(final CleanTaskEntity entity) {
		// Writes the bill and its sub-bills to the local database on the pool thread; the caller
		// carries on at once without waiting.
		Progress.showProgress(this, "保存数据中...");
		AppData.getCachePool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					List<CleanTaskEntity> list = new ArrayList<CleanTaskEntity>();
					list.add(entity);
					CleanTaskLogic.insertSite(list);
					HewbListLogic.insertHewblist(entity.getHewbList());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Progress.dismissProgress();
				}
			}
		});
	}

	private void saveData(){
		Progress.showProgress(this, "暂存数据中...");
		AppData.getCachePool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					//文本存储
					Gson gson = new Gson();
					// The text file holds the bill list as JSON, the "℉" separator, then the site
					// names as JSON, and is named by the task number.
					String data = gson.toJson(cleanList)+"℉";
					data += gson.toJson(siteNameList);
					FileHandle.exportSaveTxt(cleanList.get(0).getTaskNo(), data);
					//数据库存储
					PauseDataBean bean = new PauseDataBean();
					bean.setTaskNo(cleanList.get(0).getTaskNo());
					bean.setDispatchSiteName(cleanList.get(0).getDispatchSiteName());
					// The paused record stores the scanned bill and piece counts, not the task
					// totals.
					bean.setTotalNum(scanNums);
					bean.setTotalPiece(scanPieces);
					int i;
					if (activityTpye.equals("逐件清仓")){
						i = 1;
					}else {
						i = 2;
					}
					bean.setSaveType(i);
					List<PauseDataBean> list = new ArrayList<PauseDataBean>();
					list.add(bean);
					PauseDataLogic.insertSite(list);
					Intent intent = new Intent(StockScaningActivity.this,PauseSaveActivity.class);
					intent.putExtra("saveType", i);
					intent.putExtra("tableName", "货区");
					startActivity(intent);
					Progress.dismissProgress();
					AppData.setbWorking(false,"",0,"");
					AppManagerTools.getAppManager().finishActivity(StockScaningActivity.this);
				} catch (Exception e) {
					Progress.dismissProgress();
					e.printStackTrace();
					// On failure only an error line with the task number is written; the screen
					// stays open.
					FileHandle.exportTxt("清仓暂存异常" + e.getMessage() + "\n\t暂存数据"
							+ cleanList.get(0).getTaskNo());
				}
			}
		});
	}

	//排序
	private void sortList(){
		// Base levels: 5 when nothing is cleared, 2 when fewer pieces are cleared than stocked, 8
		// when more, and 11 when equal; setLevel then adds 0, 1 or 2 by service type.
		for(CleanTaskEntity entity : cleanList){
			int temp = entity.getClearPiece()-entity.getStockPiece();
			if(entity.getClearPiece() == 0){
				setLevel(entity, 5);
			}else if(temp==0){
				setLevel(entity, 11);
			}else if(temp > 0){
				setLevel(entity, 8);
			}else{
				setLevel(entity, 2);
			}
		}
		// The bill just scanned gets level 1, the lowest possible, so it sorts to the top. The
		// sort is stable, so equal levels keep their order.
		cleanList.get(scanIndex).setLevel(1);
		Comparator<CleanTaskEntity> comp = new Comparator<CleanTaskEntity>(){
			@Override
			public int compare(CleanTaskEntity lhs, CleanTaskEntity rhs) {
				return lhs.getLevel() - rhs.getLevel();
			}
		};
		Collections.sort(cleanList, comp);
		clearAdapt.setData(cleanList);
	}

	private CleanTaskEntity setLevel(CleanTaskEntity entity,int level){
		// Example: a "定时达" bill with 3 cleared out of 5 stocked gets base 2 plus 1, so level 3.
		if(entity.getServiceType().contains("MiNi电商小包")){
			entity.setLevel(level);
		}else if(entity.getServiceType().contains("定时达")){
			entity.setLevel(level+1);
		}else{
			entity.setLevel(level+2);
		}
		return entity;
	}

	private void updataView(){
		// Recomputes every counter from the list. Example: bills (stock 5, cleared 5) and (stock
		// 3, cleared 0) give "2/8" total and "1/5" scanned.
		sortList();
		totalNum = cleanList.size();
		totalPiece = 0;
		scanNums = 0;
		scanPieces = 0;
		for(CleanTaskEntity entity : cleanList){
			totalPiece += entity.getStockPiece();
			if(entity.getClearPiece() > 0){
				scanNums ++;
				scanPieces += entity.getClearPiece();
			}
		}
		total_tv.setText(totalNum+"/"+totalPiece);
		scan_tv.setText(scanNums+"/"+scanPieces);
		station.setText(cleanList.get(0).getDispatchSiteName());
		// Only ever sets bSubmit to true; an empty scan never clears it.
		if(scanPieces>0){
			bSubmit = true;
		}
	}

	protected void addData() {
		Intent intent = new Intent(StockScaningActivity.this,SendHandAddCodeActivity.class);
		intent.putExtra("cleanList", (Serializable) cleanList);
		intent.putExtra("activityTpye", activityTpye);
		intent.putExtra("siteNameList", siteNameList);
		// Request code 1; the result comes back in onActivityResult with resultCode 1.
		startActivityForResult(intent, 1);
	}

	/*** 获取dialog ***/
	private AlertDialog getOkDialog(){
		// Built once and reused. message_tv only exists after the first call, which is why callers
		// set the text after show().
		if(null == okDialog){
			okDialog = new AlertDialog.Builder(this).show();
			okDialog.setCancelable(false);
			View view = LayoutInflater.from(this).inflate(R.layout.ok_dialog, null);
			int width = this.getWindowManager().getDefaultDisplay().getWidth();
			okDialog.getWindow().setContentView(view);
			okDialog.getWindow().setLayout(3*width/4,
					(int) this.getResources().getDimension(R.dimen.dialog_width));
			message_tv = (TextView) view.findViewById(R.id.message_tv);
			Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
			Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
			btn_ok.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);
		}
		return okDialog;
	}

	/*** 获取点击dialog ***/
	private AlertDialog getScanDialog(){
		// Built once like the confirm dialog. check_et and et_main_code are bound here, so callers
		// fill them only after calling this.
		if(null == scanDialog){
			scanDialog = new AlertDialog.Builder(this).show();
			scanDialog.setCancelable(false);
			View view = LayoutInflater.from(this).inflate(R.layout.clear_by_bundle_alert, null);
			int width = this.getWindowManager().getDefaultDisplay().getWidth();
			scanDialog.getWindow().setContentView(view);
			scanDialog.getWindow().setLayout(3*width/4,
					(int) this.getResources().getDimension(R.dimen.dialog_width1));
			et_main_code = (EditText) view.findViewById(R.id.et_main_code);
			check_et = (EditText) view.findViewById(R.id.et_piece);
			Button yes = (Button) view.findViewById(R.id.yes);
			Button no = (Button) view.findViewById(R.id.no);
			yes.setOnClickListener(this);
			no.setOnClickListener(this);
		}
		return scanDialog;
	}

	private void scanFinish(int i){
		//不在清仓列表中的，添加到清仓列表
		if (scanIndex==cleanList.size()){
			cleanList.add(0,queryEntity);
			scanIndex = 0;
			totalNum++;//开单数更新
			totalPiece = totalPiece + queryEntity.getHewbList().size();
			scanNums++;
		}else{
			//尚未清仓过的
			if (cleanList.get(scanIndex).getClearPiece()==0){
				scanNums++;//提交数更新
			}
		}
		//修改单子
		cleanList.get(scanIndex).setbScan(true);
		if(selectHewb != null){
			selectHewb.setbScan(true);
		}
		if(activityTpye.equals("逐票清仓")){
			// Bill mode replaces the count. Example: 2 cleared before and 5 entered adds 3 to
			// scanPieces and sets the count to 5.
			scanPieces = scanPieces + i - cleanList.get(scanIndex).getClearPiece() ;//提交件数更新
			cleanList.get(scanIndex).setClearPiece(i);
		}else{//逐件清仓，累加件数
			cleanList.get(scanIndex).setClearPiece(cleanList.get(scanIndex).getClearPiece()+i);
			scanPieces += i;//提交件数更新
		}
		updataUi();
	}

	private void updataUi(){
		sortList();
		// Uses the counters that scanFinish kept up to date instead of recounting.
		total_tv.setText(totalNum+"/"+totalPiece);
		scan_tv.setText(scanNums+"/"+scanPieces);
	}

	protected void addScanData(int num) {
		User user = AppData.getInstance().getUser_2();
		// Leaves queryEntity as the fetched bill when scanIndex points past the list.
		if(scanIndex < cleanList.size()){
			queryEntity = cleanList.get(scanIndex);
		}
		ScanDataEntity scanData = new ScanDataEntity();
		scanData.setCustomerType(AppData.getInstance().getCustomerType());
		scanData.setVersion(AppData.getInstance().getVersionName());
		scanData.setScanType("28");
		scanData.setBillCode(queryEntity.getEwbNo());
		scanData.setSubBillCode(selectHewb.getHewbNo());
		if(activityTpye.equals("逐票清仓")){
			// Difference from stock: bill mode uses the entered count, and piece mode uses the
			// running count plus this piece. Example: stock 5, cleared 2 and one more piece gives
			// -2. It must be computed before scanFinish changes the cleared count and scanIndex.
			scanData.setDiffCount(num-queryEntity.getStockPiece());
		}else{
			scanData.setDiffCount(queryEntity.getClearPiece()+num-queryEntity.getStockPiece());
		}
		scanData.setTaskCode(queryEntity.getTaskNo());
		scanData.setScanSite(user.getParentSiteCode());
		scanData.setScanTime(new Date());
		scanData.setScanMan(user.getEmployeeNo());
		scanData.setDeviceNo(DeviceUtil.getDeviceNo(this));
		scanFinish(num);
		AppData.getInstance().insertScanData(scanData);
		// The piece count is taken before scanFinish changes the cleared count.
		updataLoadCount();
		bSubmit = true;
	}

	private void addQueryData(boolean isZero){
		CleanTaskEntity entity = new CleanTaskEntity();
		entity.setTaskNo(cleanList.get(0).getTaskNo());
		entity.setSiteName(cleanList.get(0).getSiteName());
		entity.setDispatchSiteName(mPdaEwbInfo.getDispatchSiteName());
		entity.setEwbNo(mPdaEwbInfo.getEwbNo());
		entity.setHewbList(mPdaEwbInfo.getHewbList());
		entity.setServiceType(mPdaEwbInfo.getServicesType());
		// Both callers pass true, so a bill fetched from the server starts with zero stock pieces.
		if(isZero){
			entity.setStockPiece(0);
		}else{
			entity.setStockPiece(mPdaEwbInfo.getEwbstock());
		}
		entity.setClearPiece(0);
		entity.setErrStatus("是");
		entity.setClearEmployee(AppData.getInstance().getUser_2().getEmployeeName());
		entity.setCreatedTime(new Date().toString());
		entity.setWeight(mPdaEwbInfo.getMainWeight());
		entity.setVol(mPdaEwbInfo.getMainVol());
		// Saving runs in the background while the new bill is staged in queryEntity, with
		// scanIndex set past the end so scanFinish inserts it.
		saveEwbInfoData(entity);
		queryEntity = entity;
		scanIndex = cleanList.size();
		selectHewb = null;
		for (HewbList hewb : entity.getHewbList()) {
			if(hewb.getHewbNo().equals(hewsNo)){
				selectHewb = hewb;
				break;
			}
		}
		// If the fetched bill has no sub-bill with the scanned number, nothing is counted and the
		// new bill stays out of the list.
		if (selectHewb == null) {
			ToastTools.show(this, "未找到该子单号");
			return;
		}
		if(activityTpye.equals("逐票清仓")){
			getScanDialog().show();
			check_et.setText("");
			et_main_code.setText(entity.getEwbNo());
		}else{
			addScanData(1);
		}
	}

	protected void qurayData() {
		// Blocks further scans until the response arrives or the user answers the route warning.
		bScan = true;
		final Dialog d = Utils.createLoadingDialog(this);
		d.show();
		try {
			List<String> list = new ArrayList<String>();
			list.add(hewsNo);
			Api.searchMainBillService(list, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						d.dismiss();
						ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
						Log.i(TAG, bean.toString());
						// A result flag of 1 means success; only the first bill returned is used.
						if(bean.getResultFlag() == 1){
							List<PdaEwbInfo> mList = JSONArray.parseArray(bean.getResponseStr(),PdaEwbInfo.class);
							mPdaEwbInfo = mList.get(0);
							if (mPdaEwbInfo!=null){
								boolean bTip = true;
								// No warning when the route or its via sites are missing.
								if (mPdaEwbInfo.getRtLine()==null || mPdaEwbInfo.getRtLine().getViaArray()==null) {
									bTip = false;
								}else{
									String currSite = AppData.getInstance().getUser_2().getParentSiteName();
									// Index defaults to 0 when the current site is not on the
									// route, so the whole route is checked.
									int index = 0;
									int size = mPdaEwbInfo.getRtLine().getViaArray().size();
									for (int i = 0; i < mPdaEwbInfo.getRtLine().getViaArray().size(); i++) {
										if (mPdaEwbInfo.getRtLine().getViaArray().get(i).getViaSiteName().equals(currSite)){
											index = i;
											break;
										}
									}
									// At the last via site the bill's dispatch site must be in
									// siteNameList. Otherwise any via site from the current one
									// onward may match. Example: vias [A,B,C] at B check [B,C].
									if (index==size-1){
										for (String nextSite : siteNameList) {
										    if(mPdaEwbInfo.getDispatchSiteName().equals(nextSite)){
                                                bTip = false;
										        break;
                                            }
										}
									}else {
										List<ViaArray> list = mPdaEwbInfo.getRtLine().getViaArray().subList(index, size);
										if (list!=null && list.size()>0){
											outer:
												for (String nextSite : siteNameList) {
													for (ViaArray via : list) {
														if(via.getViaSiteName().equals(nextSite)){
															bTip = false;
															break outer;
														}
													}
												}
										}
									}
								}
								if(bTip){
									SoundAndVibratorUtil.playScanAbnormal();
									bScan = true;
									// The bill is added only if the user confirms through ok_btn
									// with dialog_type 2.
									dialog_type = 2;
									getOkDialog().show();
									message_tv.setText("请核对正确目的站，是否清仓？");
								}else{
									SoundAndVibratorUtil.playScanNormal();
									boolean isZero = true;
									addQueryData(isZero);
									bScan = false;
								}
							}
						}else{
							bScan = false;
							SoundAndVibratorUtil.playScanAbnormal();
							ToastTools.show(StockScaningActivity.this, bean.getFailureReason());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse error releases the scan block and closes the loading dialog.
						bScan = false;
						d.dismiss();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ToastTools.show(StockScaningActivity.this, "网络连接异常，请检查网络！");
					Log.i(TAG, error.toString());
					d.dismiss();
					bScan = false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
