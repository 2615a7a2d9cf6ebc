/*
 * Runs an offline load/unload screen. The user scans or types a task number, downloadTaskData
 * fetches that task from the server and keeps the first matching entry in taskData, and submit
 * turns the scanned sub-bills into scan records queued in AppData. The site, the user list, the
 * sub-bill scan times and the direction flag come from the launching Intent, while the waybill
 * list is taken from AppData and cleared there. After the records and any pending photo are
 * queued, a delayed handler message runs tiJiao3. tiJiao3 records a submit entry, starts a
 * background save of the task and its waybills, and returns the task number as the activity
 * result.
 */
package com.pelvaro.pda.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.PdaEwbResponseEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.SaveEwbInfoBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.LoadAndUnloadUploadImageLogic;
import com.pelvaro.pda.logic.PdaEwbInfoLogic;
import com.pelvaro.pda.logic.PdaEwbListLogic;
import com.pelvaro.pda.logic.UserLoginLogic;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;
import com.pelvaro.pda.view.MarqueeTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 离线数据操作中,自定义下拉任务号界面
 */
public class OffDialogActivity extends ScanActivity{
	
	/**
	 * Comes from the Intent. On submit it is copied into taskData, as the next site when isZc is
	 * true and as the origin site otherwise.
	 */
	private Site site;//当前站点
	
	private MarqueeTextView tv_site1,tv_site2;
	private EditText et_taskNo;
	private boolean flag;
	private Button btn_xz;
	private Button tv_y,tv_n;
	private String taskNo;
	private String scanType;
	/**
	 * Stays null until a download passes the direction check, and submit refuses to run while it
	 * is null.
	 */
	private PdaEwbListEntity taskData;//任务号返回数据
	/**
	 * Holds the number of scan records queued by upLoadScanData and is stored on the submit entry;
	 * onDest resets it to 0.
	 */
	private int scanUploadCount;
	/**
	 * Stops submit from queuing the same scan records twice; nothing in this class sets it back to
	 * false.
	 */
	private boolean submitted;//已提交
	/**
	 * Comes from the Intent extra isZc and defaults to false. It decides whether the current site
	 * fills the task's next-site fields and each record's nextSite, or the origin-site fields and
	 * prevSite.
	 */
	private boolean isZc;
	/**
	 * Used only to look up each record's scan time by matching sub-bill number.
	 */
	private List<HewbList> zdList;//子单号及其扫描时间
	private View taskView;
	/**
	 * Waybills with their sub-bills, handed over through AppData instead of the Intent.
	 */
	private List<PdaEwbInfo> pdaEwbInfoList;
	private List<User> uList;
	/**
	 * Photo or residual-volume record, picked up from AppData at submit time.
	 */
	private UpPictureEntity attachEntity;
	private Context context;
	
	
	/**
	 * Posting message 1 here runs tiJiao3 on the main thread; upLoadScanData posts it after a 300
	 * ms delay, and the message ends by finishing the activity.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				
				tiJiao3();
				Log.i(TAG, "tiJiao3");
			}
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.off_dialog_task_num);
		context=this;
		// init runs before initData, so init reads the site extra itself to fill tv_site2;
		// initData then sets site again.
		init();
		initData(getIntent());
	}
	
	@Override
	protected void onDest() {
		scanUploadCount = 0;
		ReleaseResUtil.releaseView(taskView, et_taskNo,tv_site1,tv_site2,btn_xz,tv_y,tv_n);
		
	}

	private void initData(Intent intent){
		taskNo = intent.getStringExtra("taskNo");
		scanType = intent.getStringExtra("scanType");
		zdList = (List<HewbList>) intent.getSerializableExtra("zdList");
		
		// Read first and then cleared in AppData, so this list reaches this screen only once.
		pdaEwbInfoList = AppData.getInstance().getOffLinePdaEwbInfoList();
		AppData.getInstance().setOffLinePdaEwbInfoList(null);
		site =(Site)intent.getSerializableExtra("site");
		uList = (List<User>) intent.getSerializableExtra("uList");
		isZc = intent.getBooleanExtra("isZc", false);
	}
	
	private void init(){
		et_taskNo = (EditText) findViewById(R.id.et_taskNo);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏软件盘
		imm.hideSoftInputFromWindow(
				et_taskNo.getWindowToken(), 0);
		tv_site1 = (MarqueeTextView) findViewById(R.id.tv_site1);
		tv_site2 = (MarqueeTextView) findViewById(R.id.tv_site2);
		btn_xz = (Button) findViewById(R.id.btn_xz);
		// TYPE_NULL keeps the soft keyboard from opening, so the task number is normally entered
		// through scanData.
		et_taskNo.setInputType(InputType.TYPE_NULL);
		
		btn_xz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Downloads using whatever text et_taskNo holds at the moment of the click.
				downloadTaskData();
			}
		});
		
		tv_y = (Button) findViewById(R.id.tv_y);
		tv_n = (Button) findViewById(R.id.tv_n);
		
		site =(Site)getIntent().getSerializableExtra("site");
		
		
		// Shows the current site as the second site before any task is loaded.
		tv_site2.setText(site.getSiteName());
	}
	@Override
	public void scanData(String data) {
		et_taskNo.setText(data);
		downloadTaskData();
		SoundAndVibratorUtil.playScanNormal();
	}
	/**
	 * Bound from the layout. It needs a non-empty taskNo and a downloaded task. The first valid
	 * call stamps the current site onto taskData and queues the scan data; later calls do nothing.
	 */
	public void submit(View view) {
		if(StringUtils.isEmpty(taskNo) || taskData == null){
			ToastTools.show(this, "请先下拉任务数据");
		}else if(!submitted){
			// Set before queuing, so taps during the 300 ms delay that follows are ignored.
			submitted = true;
			if(isZc){
				taskData.setNextSiteName(site.getSiteName());
				taskData.setNextSiteCode(site.getSiteCode());
			}else{
				taskData.setSiteName(site.getSiteName());
				taskData.setSiteCode(site.getSiteCode());
			}
			
			
			upLoadScanData();
			
		}
	}
	
	/**
	 * Runs only from the handler message. saveData hands its work to a pool thread, so finish and
	 * the result can happen before the save completes.
	 */
	private void tiJiao3(){
		addSubmitData();
		saveData();
		Intent i = new Intent();
		AppData.getInstance().setPdaEwbListEntity(taskData);
		i.putExtra("taskNo", taskNo);
		setResult(RESULT_OK, i);
		finish();
	}
	
	/**
	 * 使用本地数据库保存提交数据描述
	 */
	private void addSubmitData() {
		SubmitBean bean = new SubmitBean();
		// Each submit entry gets a fresh random UUID as its key.
		bean.setUuid(UUID.randomUUID().toString());
		bean.setTaskNo(taskNo);
		bean.setScanType(scanType);
		bean.setType("submit");
		bean.setSiteId(AppData.getInstance().getSiteId());
		bean.setScanUploadCount(scanUploadCount);
		AppData.getInstance().addSubmitData(bean);
	}

	/**
	 * 将已扫描的子单保存为扫描信息，稍后提交
	 */
	private void upLoadScanData() {
		// Only sub-bills marked bScan under waybills with a non-null ewbNo produce a record. For
		// example, a waybill with 3 sub-bills, 2 of them marked, gives 2 records, and
		// scanUploadCount becomes the total over all waybills.
		ScanDataEntity scanData;
		List<ScanDataEntity> sdList = new ArrayList<ScanDataEntity>();
		Log.i(TAG, "sdList.size()"+sdList.size());
		for (int i = 0; i < pdaEwbInfoList.size(); i++) {
			PdaEwbInfo pei = pdaEwbInfoList.get(i);
			for(HewbList h : pei.getHewbList()){
				if(pei.getEwbNo()!=null){
					if(h.isbScan()){
						h.setbScan(true);
						
						User user = AppData.getInstance().getUser_2();
						scanData = new ScanDataEntity();
						scanData.setUuidKey(UUID.randomUUID().toString());
						scanData.setCustomerType(AppData.getInstance().getCustomerType());
						scanData.setVersion(AppData.getInstance().getVersionName());
						scanData.setScanType(scanType);
						scanData.setSubBillCode(h.getHewbNo());
						
						// If the logged-in user lacks an employee number or parent site code, the
						// first user from UserLoginLogic.Query("") is used instead. When that
						// query returns nothing, the original user is kept.
						if(TextUtils.isEmpty(user.getEmployeeNo()) || TextUtils.isEmpty(user.getParentSiteCode())){
							List<User> users = new ArrayList<User>();
							users = UserLoginLogic.Query("");
							if(users!=null && users.size()>0){
								user = users.get(0);
							}
						}
						
						scanData.setScanMan(user.getEmployeeNo());
						scanData.setScanSite(user.getParentSiteCode());
						// If the sub-bill number appears more than once in zdList, the last
						// match's time wins; with no match, the scan time stays unset.
						for(HewbList hewbList:zdList){//遍历找出对应的子单号
							if(h.getHewbNo().equals(hewbList.getHewbNo())){
								scanData.setScanTime(hewbList.getScanTime());
							}
						}
						// The task's site fields were set from site in submit just before this, so
						// the record carries the current site in the field that matches the
						// direction.
						if(isZc){
							scanData.setNextSite(taskData.getNextSiteCode());
						}else{
							scanData.setPrevSite(taskData.getSiteCode());
						}
						scanData.setDeviceNo(DeviceUtil.getDeviceNo(this));
						scanData.setTaskCode(taskNo); // 任务号
						scanData.setBillCode(pei.getEwbNo());
						scanData.setOperateStatus(0);
						scanData.setTeamName(AppData.getInstance().getmTeam().getTeam());
						scanData.setGroupName(AppData.getInstance().getmTeam().getGroup());
						scanData.setMembersList(uList);
						scanData.setSonVol(pei.getVol());
						scanData.setSonWeight(pei.getWeight());
						scanData.setCalcWeight(pei.getCalcWeight());
						scanData.setPlatformCode("");  //平台编码不设置
						sdList.add(scanData);
					}

				}
			}
			
		}
		Log.i(TAG, "sdList.size()"+sdList.size());
		// The records are inserted as one batch, then any photo is queued, before the count is
		// taken and the submit message is posted.
		AppData.getInstance().insertScanData(sdList);
		insertPictureToTable();
		scanUploadCount = sdList.size();
		Log.i(TAG, "handler");
		// The delay runs tiJiao3 as a later main-thread message instead of within this call.
		handler.sendEmptyMessageDelayed(1, 300);
	}

	/**
	 * 拍照照片写入本地表，等待上传
	 */

	private void insertPictureToTable() {
		// The attachment is queued only when it has at least one photo or a residual volume;
		// otherwise it is left in AppData untouched.
		attachEntity = AppData.getInstance().getUpPictureEntity();
		//图片为残单或者有照片时
		if (attachEntity != null
				&& ((attachEntity.getOperationAttachList() != null && attachEntity
						.getOperationAttachList().size() > 0) || attachEntity
						.getResidualVolume() != null)) {
			User user = AppData.getInstance().getUser_2();
			if(StringUtils.isEmpty(user.getEmployeeNo()) || StringUtils.isEmpty(user.getParentSiteCode())){
				List<User> users = UserLoginLogic.Query("");
				if(users!=null && users.size()>0){
					user = users.get(0);
				}
			}
			// Cleared in AppData before it is filled, so a later submit cannot queue the same
			// attachment again.
			AppData.getInstance().setUpPictureEntity(null);
			attachEntity.setPhotoName(user.getEmployeeName());
			attachEntity.setEwbsListNo(taskData.getEwbsListNo());
			attachEntity.setTaskNo(taskData.getTaskNo());
			// Scan type "02" gets the loading label; every other type, "03" included, gets the
			// unloading label.
			if (scanType.equals("02")) {
				attachEntity.setOperationType("装车");
			} else {
				attachEntity.setOperationType("卸车");
			}
			attachEntity.setRdStatus(0);
			attachEntity.setPhotoNo(user.getEmployeeNo());
			attachEntity.setSiteName(user.getParentSiteName());
			LoadAndUnloadUploadImageLogic.insertImg(attachEntity);
		}
	}
	
	/**
	 * Bound from the layout; it leaves without a result or any save.
	 */
	public void back(View view){
		finish();
	}
	
	
	/**
	 * An empty field only shows a toast. Otherwise the loading dialog is dismissed in both the
	 * success and the error callback. Only result type 0 with at least one entry of this
	 * direction sets taskData, and only the first entry is used.
	 */
	private void downloadTaskData() {
		
		// Only the exact empty string is refused, so text made only of spaces is still sent as
		// typed.
		if (et_taskNo.getText().toString().equals("")) {
			Utils.toast("任务号不能为空", context);
		} else {
			
			 try {
				 	final Dialog d = Utils.createLoadingDialog(context);
				 	d.show();
				 	Api.pdaEwbsDownloadService(et_taskNo.getText().toString(), scanType,
		    				new Response.Listener<JSONObject>() {
		    					@Override
		    					public void onResponse(JSONObject response) {
		    						
									// The outer ResultBean wraps the payload. Only a resultFlag of
									// 1 means responseStr holds a PdaEwbResponseEntity to parse.
									ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
									Log.i(TAG, bean.toString());
									d.dismiss();
									if(bean.getResultFlag()==1){
										
										PdaEwbResponseEntity responseEntity = JSONObject.parseObject(bean.getResponseStr(), PdaEwbResponseEntity.class);

										
										Integer result = responseEntity.getResultType();
										responseEntity.setData(JSON.toJSONString(responseEntity.getPdaEwbsInfoEntity()));	
										
										// resultType 0 is success. 1 means the list download
										// failed, 2 means the list is already unloaded, and any
										// other value reports a list that has not departed.
										if(result==0){
											if(responseEntity.getPdaEwbsInfoEntity().size()==0){
												Utils.toast("任务数据获取失败", context);
												return;
											}
											PdaEwbListEntity data = (PdaEwbListEntity) responseEntity.getPdaEwbsInfoEntity().get(0);
											// A null parent site code skips the direction check
											// entirely.
											String code = AppData.getInstance().getUser_2().getParentSiteCode();
											// Rejects a task that belongs to the other direction.
											// For "02" (load) this is when the user's parent site
											// is the task's next site; for "03" it is when the
											// user's parent site is the task's origin site.
											if(scanType.equals("02") && code != null && code.equals(data.getNextSiteCode())){
												ToastTools.show(OffDialogActivity.this, "该任务号为卸车类型，请使用到达卸车");
												return;
											}else if(scanType.equals("03") && code != null && code.equals(data.getSiteCode())){
												ToastTools.show(OffDialogActivity.this, "该任务号为装车类型，请使用出发装车");
												return;
											}
											// taskData changes only here, after the direction
											// check has passed.
											taskData = data;
											
											if(isZc)
												tv_site1.setText(taskData.getNextSiteName());
											else
												tv_site1.setText(taskData.getSiteName());
											tv_site2.setText(site.getSiteName());
											
											// If the task's site name differs from the current
											// one, both names are shown and can be tapped to
											// highlight one. Equal names leave tv_site1 at its
											// layout visibility.
											if(!tv_site2.getText().toString().equals(tv_site1.getText().toString())){
												tv_site1.setVisibility(View.VISIBLE);
												tv_site2.setClickable(true);
												setListener();
												
											}
											// taskNo becomes the list number the server returned;
											// submit checks this value and tiJiao3 returns it.
											taskNo = taskData.getEwbsListNo();
											flag=false;
											ToastTools.show(context, "成功");
											
											
										}else if(result==1){
											ToastTools.show(getApplicationContext(), "下载任务清单失败");
										}else if(result==2){
											ToastTools.show(getApplicationContext(), "交接清单已卸车");
										}else
											ToastTools.show(getApplicationContext(), "不允许未发车的清单号卸车");
										
									}else{
										// An expired session gets its own hint to keep the data
										// before logging in again. Other failures show the
										// server's reason.
										if(bean.getFailureReason().equals("用户会话过期,请重新登录")){
											ToastTools.show(context, "用户会话过期,请暂存数据后重新登录");
										}else{
											Utils.toast("下拉数据失败：" + bean.getFailureReason(), context);
										}
										
									}
		    					}
		    				}, new Response.ErrorListener() {
		    					@Override
		    					public void onErrorResponse(VolleyError error) {
		    						// The dialog is dismissed on both paths. A non-null error is
		    						// also written to a text file through FileHandle.
		    						d.dismiss();
		    						if (error != null) {
		    							ToastTools.show(OffDialogActivity.this, error.toString());
		    							FileHandle.exportTxt("离线操作下拉任务号error："+error.toString());
		    						} else {
		    							ToastTools.show(OffDialogActivity.this, "网络连接异常，请检查网络！");
		    						}
		    						
		    					}
		    				});
		    		
				  
		    }
		    catch (Exception e) {
		        // An exception thrown while building or sending the request is only printed, with
		        // no message shown to the user.
		        e.printStackTrace();
		    }
			
			
		}
		
	}
	
	
	/**
	 * Makes the two site views act as a toggle: tapping one gives it the pressed background and
	 * resets the other. setOnClickListener replaces any earlier listener, so repeated downloads do
	 * not stack handlers.
	 */
	protected void setListener() {
		tv_site1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_site1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press));
				tv_site2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
			}
		});
		
		tv_site2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_site2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press));
				tv_site1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selector));
			}
		});
		
	}
	
	/**
	 * On AppData's cache pool, builds one PdaEwbInfoEntity for each waybill that has an ewbNo and
	 * tags it with the task's list number. It then inserts those entities and the task with a
	 * fresh save time. Exceptions are only printed, and this runs after the screen is already
	 * finishing.
	 */
	private void saveData(){
		AppData.getCachePool().execute(new Runnable() {
			
			@Override
			public void run() {
				List<PdaEwbInfoEntity> peieList = new ArrayList<PdaEwbInfoEntity>();
				PdaEwbInfoEntity peie;
				
				try {
					
					for(PdaEwbInfo pei : pdaEwbInfoList){
						if(pei.getEwbNo()==null) continue;// 未同步的子单没有运单信息
						peie = new PdaEwbInfoEntity();
						peie.setEwbNo(pei.getEwbNo());
						peie.setEwbsListNo(taskData.getEwbsListNo());
						peie.setCalcWeight(pei.getCalcWeight());
						peie.setDisCenterSiteCode(pei.getDisCenterSiteCode());
						peie.setDisCenterSiteName(pei.getDisCenterSiteName());
						peie.setDispatchSiteCode(pei.getDispatchSiteCode());
						peie.setDispatchSiteName(pei.getDispatchSiteName());
						peie.setEwbDate(pei.getEwbDate());
						peie.setEwbstock(pei.getEwbstock());
						peie.setHewbList(pei.getHewbList());
						peie.setMainVol(pei.getMainVol());
						peie.setMainWeight(pei.getMainWeight());
						peie.setOutPiece(pei.getOutPiece());
						peie.setPiece(pei.getPiece());
						peie.setServicesType(pei.getServicesType());
						peie.setSendSiteCode(pei.getSendSiteCode());
						peie.setSendSiteName(pei.getSendSiteName());
						peieList.add(peie);
					}
					
					// Attached before the Gson call, so the serialized task includes the waybill
					// list.
					taskData.setEwbInfoList(peieList);
					SaveEwbInfoBean bean = new  SaveEwbInfoBean();
					bean.setSaveTime(TimeUtils.getCurrentTimeInString());
					bean.setEwbsListNo(taskData.getEwbsListNo());
					Gson gson = new Gson();
					bean.setJsonData(gson.toJson(taskData));
					PdaEwbInfoLogic.insertInfo(peieList);
					
					// Stamped again just before the insert, so the stored task carries the time of
					// this write.
					taskData.setSaveTime(TimeUtils.getCurrentTimeInString());
					List<PdaEwbListEntity> list = new ArrayList<PdaEwbListEntity>();
					list.add(taskData);
					PdaEwbListLogic.insertSite(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});
		
	}

}
