/*
 * Drives an offline unloading scan screen: the user picks the previous site, scans sub-bill codes
 * into zdList, and can sync them with the server so they are grouped under their main bills in
 * peiList. From there the user submits the task, saves it temporarily or abandons it. Every change
 * to the scan list is written to a shared-preferences snapshot under "offTaskData" by
 * upDateOffTempData. Photos and the storage-position value go to a text file named after the
 * session stamp in date. Sync and submit use the same main-bill lookup, after which setSmSum,
 * checkHewb and listSort run in that order. Add, delete, site choice, camera and task-number
 * screens all report back through onActivityResult.
 */
package com.pelvaro.pda.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.EwbInfoAdapter;
import com.pelvaro.pda.adapter.UploadPictureAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.AttachmentEntity;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.OffJsonDB;
import com.pelvaro.pda.entiy.OffTaskData;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.PdaEwbResponseEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.HewbListLogic;
import com.pelvaro.pda.logic.OffJsonDBLogic;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.HandelUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.NetWorkTools;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;
import com.pelvaro.pda.utils.img.ImageUtils;
import com.pelvaro.pda.utils.space.SpaceUtil;
import com.pelvaro.pda.view.ListScrollView;
import com.pelvaro.pda.view.NoScrollGridView;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * <p>标题：离线卸车  </p>
 */
public class UnOfflinetruckActivity extends ScanActivity implements View.OnClickListener{
	/**
	 * Request codes for startActivityForResult; onActivityResult also handles the literal 200 for
	 * the task-number screen, so none of these may be changed to 200.
	 */
	private static final int SEARCH = 400;
	private static final int HUOLIANG = 401;
	private static final int ADD = 402;
	private static final int DEL = 403;
	private static final int TAKE_PHOTOS = 404;
	private Button btn_search;
	private Button btn_huoliang;
	private Button cancel;
	private Button syn_data;
	private Button temp_save;
	private Button submit;
	private ImageView add_view;
	private ImageView delete_view;
	private TextView key_txt;
	private Site site;
	private ListView list_infor_listview;
	private EwbInfoAdapter syncAdapter;
	/**
	 * Main bills as grouped by the server after a sync; an entry whose ewbNo is null is a
	 * placeholder for a scanned sub-bill that no returned main bill contains.
	 */
	private List<PdaEwbInfo> peiList = new ArrayList<PdaEwbInfo>();
	/**
	 * Every sub-bill accepted in this session, in scan order; duplicates are rejected on entry,
	 * and this list feeds the lookup request, the saved snapshot and the piece count.
	 */
	private List<HewbList> zdList;
	private EditText et_next_station;
	private Context context;
	private Dialog dialog;
	/**
	 * Set once a main-bill lookup succeeds; the delete path uses it to choose between dropping raw
	 * sub-bills from the adapter and rebuilding the grouped main-bill list.
	 */
	private boolean isSync = false;
	/**
	 * Count of placeholder main bills, recomputed before choosing the submit dialog and again
	 * after the task-number screen is launched.
	 */
	private int dsSum = 0;
	/**
	 * True while the task-number screen opened by a submit is showing; scanData ignores scans
	 * until onResume clears it.
	 */
	private boolean isShowTaskNoDialog = false;
	/**
	 * Filled by request 200; while it is empty, a successful submit lookup opens the task-number
	 * screen, otherwise the lookup only refreshes the list.
	 */
	private String taskNo = "";
	/**
	 * Set when the add or delete screen is launched and cleared in onActivityResult for any result
	 * of either, so scans are not appended while those screens work on the list.
	 */
	private boolean cz = false;// 判断是否执行的添加或删除操作
	private AlertDialog.Builder taskBuilder;
	private View taskView;
	private Button tv_y;
	private Button tv_n;
	private EditText et;
	private TextView tv_site1;
	private TextView tv_site2;
	private Button btn_xz;
	private EditText et_taskNo;
	private PdaEwbListEntity taskData;
	/**
	 * Set when the screen is opened with an OffTaskData extra; then setScanStatu writes the
	 * sub-bills back to the database after upload, and the abandon prompt is told about it.
	 */
	private boolean isPause; //是否是缓存数据
	private TextView tv_dp;
	private TextView tv_xp;
	private TextView tv_jz;
	/**
	 * Actual and charged weight totals from setDetailData; request 200 passes them to the success
	 * screen.
	 */
	private double sz;
	private double jz;
	private TextView tv_sz;
	private TextView sz_v;
	/**
	 * Number of main bills with an ewbNo and number of scanned sub-bills, shown together as
	 * cp/cp_j by upDataSum.
	 */
	private int cp;
	private int cp_j;
	// 拍照
	private UploadPictureAdapter imgAdapter;
	private UpPictureEntity glob;
	private List<User> uList;
	/**
	 * Session stamp "ul" followed by yyyyMMddHHmmss, made in init; it names the photo cache file,
	 * is the provisional task number on each new sub-bill and keys a temporary save.
	 */
	private String date;
	private AlertDialog okDialog;
	/**
	 * Holds the photo list and the storage-position value; Gson writes the whole object to the
	 * cache file whenever either one changes.
	 */
	private UpPictureEntity attachEntity;
	/**
	 * The same list instance the photo grid adapter was built with; saveImgInfo inserts into it
	 * and stores it back into attachEntity.
	 */
	private ArrayList<AttachmentEntity> attachmentList;
	private ImageView iv_camera;
	private NoScrollGridView gv_imgs;
	private ListScrollView nestedScrollView;
	private EditText et_space_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before initPhoto and inidData, because both use views it looks up, such as
		// the photo grid, the list and the site field.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_car_not_net_task_scanning);
		context = this;
		init();
		initPhoto();
		inidData();
		title("离线卸车");
		// A double tap is two item clicks within 2000 ms, counted across any rows, and the second
		// click's row is opened. Example: clicks at 1000 ms and 2500 ms open the detail; clicks at
		// 1000 ms and 3500 ms reset the counter, and the next click starts a new pair.
		list_infor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private int count;
			private long firClick;
			private long secClick;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				count++;
				if (count == 1) {
					firClick = System.currentTimeMillis();
	
				} else if (count == 2) {
	
					secClick = System.currentTimeMillis();
	
					if (secClick - firClick < 2000) {
						// 双击事件
						Intent intent = new Intent(UnOfflinetruckActivity.this, OffEwbDataActivity.class);
						PdaEwbInfo p = (PdaEwbInfo) syncAdapter.getItem(position);
						// Placeholder entries have no ewbNo until a lookup finds their main bill,
						// so there is no detail to open; the counters are reset so the next click
						// starts a new pair.
						if(p.getEwbNo() == null){
							Utils.toast("该单号还未同步",UnOfflinetruckActivity.this);
							count = 0;
							firClick = 0;
							secClick = 0;
						}
						else{
							intent.putExtra("pei", p);
							//过滤已扫的子单
							List<HewbList> l = new ArrayList<HewbList>();
							for(HewbList h1 :p.getHewbList()){
								for(HewbList h2 :zdList){
									if(h1.getHewbNo().equals(h2.getHewbNo())){
										l.add(h2);
									}
								}
							}
							
							
							intent.putExtra("zdList", (Serializable)l);
							startActivity(intent);
							count = 0;
							firClick = 0;
							secClick = 0;
						}
					} else {
						count = 0;
						firClick = 0;
						secClick = 0;
					}
				}
			}
	
		});
	}

	/**
	 * Takes photo state from AppData and clears it there so it is consumed once, or starts empty.
	 * The grid adapter is then bound to attachmentList. cameraEventClickListener runs first, so
	 * restoring the storage position below fires its watcher and rewrites the cache file.
	 */
	private void initPhoto() {
		cameraEventClickListener();
		// 判断缓存中是否有图片信息
		if (AppData.getInstance().getUpPictureEntity() != null) {
			attachEntity = AppData.getInstance().getUpPictureEntity();
			AppData.getInstance().setUpPictureEntity(null);
			attachmentList = attachEntity.getOperationAttachList();
			if (attachmentList == null)
			{
				attachmentList = new ArrayList<AttachmentEntity>();
			}
		}
		else
		{
			attachEntity = new UpPictureEntity();
			attachmentList = new ArrayList<AttachmentEntity>();
		}
		if (attachmentList != null) {
			imgAdapter = new UploadPictureAdapter(this, attachmentList);
			gv_imgs.setAdapter(imgAdapter);
		}
		if(attachEntity != null)
		{
			if (attachEntity.getOperationAttachList() != null) {
				refreshAdapter();
			}
			if (attachEntity.getResidualVolume() != null) {
				et_space_position.setText(""+attachEntity.getResidualVolume());
			}
		}
	}

	/**
	 * 照相点击事件 监听
	 */
	private void cameraEventClickListener() {
		// This activity's onClick handles the camera tap; the grid's long-press listener captures
		// the position as final so the confirm callback deletes the photo that was pressed.
		iv_camera.setOnClickListener(this);
		gv_imgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
				dialog = DialogUtil.showTips(UnOfflinetruckActivity.this,"图片删除","请确认是否删除这张图片？", "是", "否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						delLocalImg(position);
					}
				});
				dialog.show();
				return false;
			}
		});
		
		// 库位监听
		et_space_position.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				try {
					if (attachEntity != null && editable != null) {
						// Each edit stores the parsed value and rewrites the whole cache file; any
						// exception from parsing or writing is caught and only printed.
						attachEntity.setResidualVolume(StringUtils.toFloat(editable.toString()));
						saveImgData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 删除保存的图片
	 */
	private void delLocalImg(int position)
	{
		// Deletes the photo file if it exists, removes the entry and rewrites the cache. The grid
		// is refreshed even when a step throws, for example for an out-of-range position.
		try {
			AttachmentEntity glob = attachEntity.getOperationAttachList().get(position);
			File file = new File(glob.getAttachUrl());
			if(file.exists())
			{
				file.delete();
			}
			attachEntity.getOperationAttachList().remove(glob);
			saveImgData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshAdapter();
	}
	/**
	 * Inflates the task-number dialog layout and keeps its views in fields that downloadTaskData
	 * and upLoadScanData read.
	 */
	private void initTaskDialog() {
		taskView = View.inflate(context, R.layout.off_dialog_task_num, null);
		et_taskNo = (EditText) taskView.findViewById(R.id.et_taskNo);
		tv_site1 = (TextView) taskView.findViewById(R.id.tv_site1);
		tv_site2 = (TextView) taskView.findViewById(R.id.tv_site2);
		btn_xz = (Button) taskView.findViewById(R.id.btn_xz);
		tv_y = (Button) taskView.findViewById(R.id.tv_y);
		tv_n = (Button) taskView.findViewById(R.id.tv_n);

	}

	private void inidData() {
		if (AppData.getInstance().getUpPictureEntity() != null) {
			attachEntity = AppData.getInstance().getUpPictureEntity();
			AppData.getInstance().setUpPictureEntity(null);
		}
		if (attachEntity != null && attachEntity.getOperationAttachList() != null) {
			refreshAdapter();
		}
		// Team members come from the current team in AppData; they are sent with every scan record
		// and can be replaced by the cargo management screen.
		uList = AppData.getInstance().getmTeam().getMemberList();
		zdList = new ArrayList<HewbList>();
		site = new Site();
		// A resumed task arrives as an OffTaskData extra. Its main bills, sub-bills, sync flag and
		// site are restored, and the totals are recomputed. A new task starts with an empty
		// main-bill list instead.
		if (getIntent().getSerializableExtra("OffTaskData") != null) {
			isPause = true;
			OffTaskData offTaskData = (OffTaskData) getIntent().getSerializableExtra("OffTaskData");
			peiList = offTaskData.getPeiList();
			zdList = offTaskData.getHewbList();
			isSync = offTaskData.isSync();
			et_next_station.setText(offTaskData.getDispatchSiteName());
			site.setSiteCode(offTaskData.getDispatchSiteCode());
			site.setSiteName(offTaskData.getDispatchSiteName());
			setDetailData();
		}
		else
		{
			isPause = false;
			peiList = new ArrayList<PdaEwbInfo>();
		}
		
		// The adapter is built only after peiList has been chosen for this pass, because it is
		// handed that list instance.
		syncAdapter = new EwbInfoAdapter(peiList, this);
		list_infor_listview.setAdapter(syncAdapter);
		unUploadCount();
		
		// A first snapshot is written only when none exists yet, so opening the screen never
		// overwrites a snapshot that is already stored.
		String value = SPTools.getInstance().getStringValue("offTaskData");
		if (StringUtils.isEmpty(value)) {
			upDateOffTempData();
		}
		Log.i(TAG, "inidData");
	}

	private void init() {
		list_infor_listview = (ListView) findViewById(R.id.list_infor_listview);
		// initCamera needs list_infor_listview already found for setListView, and it must run
		// before hideSoftInputMethod, which uses the et_space_position it looks up.
		initCamera();
		Utils.hideSoftInputMethod(this, et_space_position);
		key_txt = (TextView) findViewById(R.id.key_txt);
		key_txt.setText("上一站");
		add_view = (ImageView) findViewById(R.id.add_view);
		add_view.setOnClickListener(this);
		delete_view = (ImageView) findViewById(R.id.delete_view);
		delete_view.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		btn_huoliang = (Button) findViewById(R.id.btn_huoliang);
		btn_huoliang.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setText(getResources().getString(R.string.give_up));
		cancel.setOnClickListener(this);
		syn_data = (Button) findViewById(R.id.syn_data);
		syn_data.setOnClickListener(this);
		temp_save = (Button) findViewById(R.id.temp_save);
		temp_save.setOnClickListener(this);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		et_next_station = (EditText) findViewById(R.id.et_next_station);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		date = "ul" + sdf.format(new Date(System.currentTimeMillis()));
		// The previous stamp is read first so FileHandle can rename the old photo cache to the new
		// stamp, carrying its photos over; only then is the new stamp stored.
		String oldTaskNo = SPTools.getInstance().getStringValue("date");
		
		FileHandle.renameSaveTxt("ZXPZ_", oldTaskNo, date);
		
		SPTools.getInstance().saveSetValue("date", date);
		tv_dp = (TextView) findViewById(R.id.tv_dp);
		tv_xp = (TextView) findViewById(R.id.tv_xp);
		tv_jz = (TextView) findViewById(R.id.tv_jz);
		tv_sz = (TextView) findViewById(R.id.tv_sz);
		sz_v = (TextView) findViewById(R.id.sz_v);

	}
	private void initCamera() {
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		gv_imgs = (NoScrollGridView) findViewById(R.id.gv_imgs);
		nestedScrollView = (ListScrollView) findViewById(R.id.sc_lsv);
		nestedScrollView.setListView(list_infor_listview);
		et_space_position = (EditText) findViewById(R.id.et_space_position);
	}


	@Override
	public void scanData(String data) {
		// Scans are refused until a site name is shown. Each code is then checked against the
		// waybill rules with rule type "1", and a result of 0 rejects it.
		if (!this.hasText()) {
			Utils.toast("请先选择目的地", this);
			SoundAndVibratorUtil.playScanAbnormal();
			return;
		}

		int result = EwbRuleUtil.checkRules(data, "1");// 校对各种单号
		if (result == 0) {
			ToastTools.show(this, "不符合运单规则");
			return;
		}
		
		// 提交或者进行添加、删除操作的时候,不能进行扫描
		if (!isShowTaskNoDialog && !cz)
			if (SpaceUtil.spaceJudge(this, et_space_position, site.getSiteName())) {
				// At a site whose name contains 分拨, with a usable camera and SD card, at least one
				// photo must exist before any scan is accepted.
				if (site != null && !StringUtils.isEmpty(site.getSiteName())){
					if(site.getSiteName().contains("分拨")){
						if (DeviceUtil.isCameraCanUse()) {
							if (DeviceUtil.isSDCanUse()) {
								if (attachEntity.getOperationAttachList() == null || attachEntity.getOperationAttachList().size() == 0) {
									ToastTools.showLong(this, "请先进行拍照！");
									return;
								}
							}
						}
					}
				}
				// 去除重复
				for (HewbList h : zdList) {
					if (data.equals(h.getHewbNo())) {
						Utils.toast("重复扫描", this);
						SoundAndVibratorUtil.playScanAbnormal();
						return;
					}
				}
				SoundAndVibratorUtil.playScanNormal();				
				// A new sub-bill carries the session stamp as its task number until request 200
				// replaces it with the real one.
				HewbList h = new HewbList();
				h.setScanTime(new Date());
				h.setHewbNo(data);
				h.setTaskNo(date);
				zdList.add(h);
				syncAdapter.setHewbList(zdList);
				syncAdapter.notifyDataSetChanged();
				list_infor_listview.smoothScrollToPosition(0);
				// AppData.unLoadCount is shared: each accepted sub-bill adds one, each deleted one
				// subtracts one, and a submit subtracts the placeholder count.
				AppData.unLoadCount++;
				updataLoadCount();
				this.upDataSum();
				// The snapshot is rewritten after each accepted scan so the preferences copy
				// matches the list.
				upDateOffTempData();
			}
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the block set when the task-number screen opened, so scanning works again once
		// this screen is back in front.
		isShowTaskNoDialog = false;
	}


	/**
	 * Looks up the typed task number with type "23". On resultFlag 1, result type 0 fills the
	 * dialog's site labels from the first returned entry, and types 1, 2 and any other show their
	 * own message. The generic success toast follows in every one of those cases.
	 */
	private void downloadTaskData() {
		if (et_taskNo.getText().toString().equals("")) {
		    Utils.toast("任务号不能为空", context);
		} else {
			try {
				Api.pdaEwbsDownloadService (
						et_taskNo.getText().toString(),
						"23",
						new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
							Log.i(TAG, bean.toString());
							if (bean.getResultFlag() == 1) {
								PdaEwbResponseEntity responseEntity = JSONObject.parseObject(bean.getResponseStr(),
										PdaEwbResponseEntity.class);
								Integer resultType =responseEntity.getResultType();
								responseEntity.setData(JSON.toJSONString(responseEntity.getPdaEwbsInfoEntity()));
								if (resultType ==0) {
									taskData =responseEntity.getPdaEwbsInfoEntity().get(0);
									tv_site1.setText(taskData.getNextSiteName());
									tv_site2.setText(site.getSiteName());
								}
								else if(resultType ==1) {
									ToastTools.show(getApplicationContext(), "下载任务清单失败");
								}else if(resultType ==2) {
									ToastTools.show(getApplicationContext(), "交接清单已卸车");
								}else {
									ToastTools.show(getApplicationContext(), "不允许未发车的清单号卸车");
								}
								ToastTools.show(context, "成功");
							}
							else {
								// A session-expiry reason is answered with a message telling the
								// user to save temporarily before logging in again; any other
								// reason is shown as it is.
								if (bean.getFailureReason().equals("用户会话过期,请重新登录"))
								{
									ToastTools.show(context,"用户会话过期,请暂存数据后重新登录");
								}
								else
								{
									Utils.toast("扫描数据上传失败，失败原因："+bean.getFailureReason(), context);								
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastTools.show(UnOfflinetruckActivity.this, "网络连接异常，请检查网络！");
						}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加
		case R.id.add_view:
			if (!this.hasText()) {
				Utils.toast("请先选择目的地", this);
				return;
			}
			Intent add = new Intent(this, AddActivity.class);
			startActivityForResult(add, ADD);
			cz = true;
			break;
		// 货量管理
		case R.id.btn_huoliang:
			Intent i2 = new Intent(this, CargomanagementActivity.class);
			startActivityForResult(i2, HUOLIANG);
			break;
		// 查询站点
		case R.id.btn_search:
			Intent i1 = new Intent(this, SiteSelectActivity.class);
			startActivityForResult(i1, SEARCH);
			break;
		// 放弃
		case R.id.cancel:
			// Abandon: Utils.backDialog is given isPause and the scanned sub-bills, then the stamp
			// and photo cache are removed.
			FileHandle.exportTxt("放弃操作...........");
			Utils.backDialog(this, isPause, zdList);
			deletePictureDate();
			break;
		// 删除
		case R.id.delete_view:
			if (!this.hasText()) {
				Utils.toast("请先选择目的地", this);
				return;
			}
			Intent del = new Intent(this, DeleteActivity.class);
			startActivityForResult(del, DEL);
			cz = true;
			break;
		// 提交
		case R.id.submit:
			if (!this.hasText()) {
				Utils.toast("请先选择目的地", this);
				return;
			}
			// 判断网络是否可以用
			if (!NetWorkTools.isNetAvailable(this)) {
				ToastTools.show(this, "网络异常，请联系管理人员！");
				return;
			}
			
			// 判断是否扫描子单号
			if (zdList.size() == 0) {
				Utils.toast("尚未扫描子单，不能提交", this);
				return;
			}
			
			// Same photo rule as in scanData, but a missing photo opens the camera here instead of
			// showing a message.
			if (SpaceUtil.spaceJudge(this, et_space_position, site.getSiteName())) {
				if (site != null && !StringUtils.isEmpty(site.getSiteName())){
					if(site.getSiteName().contains("分拨")){
						if (DeviceUtil.isCameraCanUse()) {
							if (DeviceUtil.isSDCanUse()) {
								if (attachEntity.getOperationAttachList() == null || attachEntity.getOperationAttachList().size() == 0) {
									toCamera();
									return;
								}
							}
						}
					}
				}
				// Counts main bills whose ewbNo is null or empty; any such entry selects the
				// alternative confirm dialog.
				dsSum = 0;
				List<PdaEwbInfo> peiList = syncAdapter.getL();
				for (PdaEwbInfo p : peiList) {
					if (p.getEwbNo() == null || p.getEwbNo().equals("")) {
						dsSum++;
					}
				}

				// 判断是否有待扫
				Dialog dialogSubmit;
				if (dsSum > 0) {
					dialogSubmit = HandelUtil.tijiaoDialog2(context);
				} else {
					dialogSubmit = HandelUtil.tijiaoDialog(context);
				}
				dialogSubmit.show();
				// tiJiao2 runs whenever this dialog is dismissed; the dialog and its buttons are
				// built in HandelUtil.
				dialogSubmit.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						tiJiao2();
						FileHandle.exportTxt("提交操作...........");
					}
				});
			}
			break;
		// 同步
		case R.id.syn_data:
			if (!this.hasText()) {
				Utils.toast("请先选择目的地", this);
				return;
			}
			if (!NetWorkTools.isNetAvailable(this)) {
				Utils.toast("无网络", this);
				return;
			}
			synData();
			FileHandle.exportTxt("同步操作...........");
			break;
		// 暂存
		case R.id.temp_save:
			if (!this.hasText()) {
				Utils.toast("请先选择目的地", this);
				return;
			}
			// Temporary save needs at least one scanned sub-bill; the OK button of the dialog then
			// calls saveData.
			if (zdList.size() == 0) {
				Utils.toast("还未扫描子单", this);
				return;
			}
			getOkDialog();
			FileHandle.exportTxt("暂存操作...........");
			break;
		// 拍照
		case R.id.iv_camera:
			if (!DeviceUtil.isCameraCanUse()) {
				ToastTools.show(this, "系统相机异常，无法拍照");
				return;
			}
			// Photos are taken only at a site whose name contains 分拨; if no site is chosen, the
			// tap does nothing.
			if (site == null || StringUtils.isEmpty(site.getSiteName())) {
				return;
			}
			if(!site.getSiteName().contains("分拨")){
				ToastTools.show(this, "不是干线不允许拍照");
				return;
			}
			toCamera();
			break;

		// ok_btn and cancel_btn belong to the temporary-save dialog built by getOkDialog, which
		// registers this activity as their listener.
		case R.id.ok_btn:
			okDialog.dismiss();
			saveData();
			break;

		case R.id.cancel_btn:
			okDialog.dismiss();
			break;
		
		default:
			break;
		}
	}

	/**
	 * 删除图片、库位缓存数据
	 */
	private void deletePictureDate() {
		// Reads the stamp back from preferences rather than trusting the field, then drops the
		// stamp and its photo cache file and clears photo state in AppData.
		try {
			AppData.getInstance().setUpPictureEntity(null);
			date = SPTools.getInstance().getStringValue("date");
			SPTools.getInstance().delete("date");
			FileHandle.deleteSaveTxt("ZXPZ_"+ date);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 拍照
	 */
	private void toCamera() {
		// 判断SD卡是否可以用
		if (!DeviceUtil.isSDCanUse()) {
			ToastTools.show(UnOfflinetruckActivity.this, "SD卡暂时不能使用");
			return;
		}
		// At most 5 photos; the camera writes every shot to one fixed temporary file, and
		// saveImgInfo compresses it into a uniquely named copy.
		if (attachEntity.getOperationAttachList() != null && attachEntity.getOperationAttachList().size() == 5) {
			ToastTools.show(UnOfflinetruckActivity.this, "当前最多允许5张照片");
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(FileHandle.PHOTO_PATH);
		if (!file.exists())
			file.mkdirs();
		tempName = FileHandle.PHOTO_PATH + "img_ane_temp.jpg";
		// 根据文件地址创建文件
		file = new File(tempName);
		Uri u = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(intent, TAKE_PHOTOS);
	}
	private String localImgPath;
	private String tempName;
	/**
	 * 保存图片
	 */
	private void saveImgInfo() {
		// Resizes the temporary shot, then saves it compressed under a new name. The photo is
		// listed only when the compressed size kb is non-zero, but the cache file is rewritten in
		// either case.
		try {
			Bitmap bmp = ImageUtils.ChangeBitmapSize(tempName);
			// 保存文件
			String time = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
			String realName = UUID.randomUUID().toString()+"_"+time;
			// Removes every hyphen, from the UUID and from the formatted time alike.
			realName = realName.replaceAll("-","");
			localImgPath = FileHandle.PHOTO_PATH + realName + ".jpg";
			long kb = ImageUtils.saveCompressBitmap(bmp, localImgPath);
			if (attachEntity == null)
			{
				attachEntity = new UpPictureEntity();
			}
			attachEntity.setRdStatus(0);
		    AttachmentEntity attachmentEntity =  new AttachmentEntity();
			attachmentEntity.setAttachName(realName);
			attachmentEntity.setAttachSuffix("jpg");
			attachmentEntity.setAttSize(kb);
			attachmentEntity.setAttachUrl(localImgPath);
			if(kb != 0){
				// Index 0 places the newest photo first in the grid.
				attachmentList.add(0,attachmentEntity);
				attachEntity.setOperationAttachList(attachmentList);
				refreshAdapter();
			}
			// 写入到缓存中
			saveImgData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 刷新图片列表
	 */
	private void refreshAdapter() {
		// imgAdapter is null only before initPhoto binds it; each refresh hands it the current
		// list from attachEntity.
		if(imgAdapter != null){
			imgAdapter.setData(attachEntity.getOperationAttachList());
			imgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds one scan record per main bill that has an ewbNo, with scan type "03", the chosen site
	 * as previous site and the typed task number. Placeholder entries only add their first
	 * sub-bill code to dsList. On success the sub-bills are marked and the success screen opens
	 * with type 6 before this screen finishes.
	 */
	private void upLoadScanData() {
		// 验证任务号是否为空
		if (et_taskNo.getText().toString().equals("")) {
		    Utils.toast("任务号不能为空", context);
		} else {
			Utils.createLoadingDialog(this, "上传扫描数据");
			List<PdaEwbInfo> l = syncAdapter.getL();
			List<String> dsList = new ArrayList<String>();
			List<ScanDataEntity> sdList = new ArrayList<ScanDataEntity>();
			for (int i = 0; i < l.size(); i++) {
				PdaEwbInfo pei = l.get(i);
				if (pei.getEwbNo() == null || pei.getEwbNo().equals("")) {
					// A placeholder made by checkHewb holds exactly one sub-bill, so index 0 is
					// its code.
					dsList.add(pei.getHewbList().get(0).getHewbNo());
				} else {
					User user =AppData.getInstance().getUser_2();
					ScanDataEntity scanData = new ScanDataEntity();
					scanData.setCustomerType(AppData.getInstance()
							.getCustomerType());
					scanData.setVersion(AppData.getInstance().getVersionName());
					scanData.setScanType("03");
					scanData.setSubBillCode(pei.getEwbNo());
					scanData.setScanMan(user.getEmployeeNo());
					scanData.setScanSite(user.getParentSiteCode());
					// 开始时间
					scanData.setScanTime(new Date());
					// 前一站代码
					scanData.setPrevSite(site.getSiteCode());
					// 设备号
					scanData.setDeviceNo(DeviceUtil.getDeviceNo(this));
					// 任务号
					scanData.setTaskCode(et_taskNo.getText().toString());
					// 清单号
					scanData.setBillCode(pei.getEwbNo());
					// 异常标记
					scanData.setOperateStatus(0);
					scanData.setTeamName(AppData.getInstance().getmTeam().getTeam());
					scanData.setGroupName(AppData.getInstance().getmTeam().getGroup());
					scanData.setMembersList(uList);
					sdList.add(scanData);
				}
			}
			try {
				final Dialog dd = Utils.createLoadingDialog(context, "上传扫描数据中");
				dd.show();
				Api.scanDataService(sdList, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
						Log.i(TAG, bean.toString());
						if (bean.getResultFlag() == 1) {
							setScanStatu();
							Utils.toast("扫描数据上传成功", context);
							Intent intent = new Intent(context, LoadingsuccessActivity.class);
							intent.putExtra("taskData", taskData);
							intent.putExtra("type", 6);
							startActivity(intent);
							finish();
							
						} else {
							Utils.toast("扫描数据上传失败，失败原因：" + bean.getFailureReason(), context);
						}
						dd.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastTools.show(UnOfflinetruckActivity.this, "网络连接异常，请检查网络！");
						dd.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDest() {
		// Drops the offTaskData snapshot, then releases the views, the list adapter and the
		// temporary-save dialog.
		delOffTempData();
		ReleaseResUtil.releaseView(list_infor_listview, btn_search, btn_huoliang, cancel, syn_data, temp_save, submit,
				key_txt, add_view, delete_view, et_next_station, et, et_taskNo, tv_site1, tv_site2, btn_xz, tv_y, tv_n,
				tv_dp, tv_xp, tv_sz, tv_jz, sz_v);
		ReleaseResUtil.releaseAdapter(syncAdapter);
		ReleaseResUtil.releaseDialog(okDialog);
	}

	// 设置扫描数据已经上传
	protected void setScanStatu() {
		// Only a resumed task is written back: each sub-bill is flagged scanned and stored through
		// HewbListLogic, and a failure is only logged, so the success flow goes on.
		if (isPause) {
			for (HewbList list : zdList) {
				list.setbScan(true);
			}
			try {
				HewbListLogic.insertHewblist(zdList);
			} catch (Exception e) {
				Utils.outLog("保存失败:"+e.toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * With no network, the adapter is given the raw sub-bills and the totals show zeros. Otherwise
	 * all scanned codes go to the lookup with the site code, and the reply replaces peiList and
	 * then has its counts filled in. On a failed lookup the scanned list is removed from the
	 * adapter. The snapshot is written after either reply.
	 */
	private void synData() {
		// 判断网络是否可用
		if (!NetWorkTools.isNetAvailable(this)) {
			// 如果不可用,将清单集合移到待扫列表里
			syncAdapter.setHewbList(zdList);
			syncAdapter.notifyDataSetChanged();
			setDetailData2();
		} else {
			List<String> hewbNo = new ArrayList<String>();
			for (HewbList h : zdList) {
				hewbNo.add(h.getHewbNo());
			}
			final Dialog d = Utils.createLoadingDialog(this);
			d.show();
			try {
				Api.searchMainBillService(hewbNo, site.getSiteCode(), new Response.Listener<JSONObject>() {
					@SuppressWarnings("deprecation")
					@Override
					public void onResponse(JSONObject response) {
						ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
						Log.i(TAG, bean.toString());
						if (bean.getResultFlag() == 1) {
							// Clearing peiList empties the list instance the adapter was built
							// with before it is refilled; checkHewb and listSort change and return
							// that same instance.
							peiList.clear();
							List<PdaEwbInfo> peiList2 = JSON.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
							peiList2 = setSmSum(peiList2);
							peiList.addAll(peiList2);
							// setSmSum must come first: listSort compares outPiece, which setSmSum
							// fills in. Placeholders added by checkHewb have a null ewbNo, so
							// listSort places them first.
							peiList = checkHewb(peiList);
							peiList = listSort(peiList);
							syncAdapter.setL(peiList);
							list_infor_listview.setAdapter(syncAdapter);
							isSync = true;
							setDetailData();
							for (HewbList l :zdList)
								l.setbSync(true);
							
						} else {
							if (bean.getFailureReason().equals("用户会话过期,请重新登录")) {
								ToastTools.show(context, "用户会话过期,请暂存数据后重新登录");
							} else {
								Utils.toast(bean.getFailureReason(), context);
							}
							syncAdapter.removeHewbList(zdList);
							syncAdapter.notifyDataSetChanged();
							setDetailData2();
						}
						upDateOffTempData();
						d.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, error.toString());
						d.dismiss();
						if (error != null) {
							ToastTools.show(UnOfflinetruckActivity.this, error.toString());
							FileHandle.exportTxt("离线卸车操作同步error："+error.toString());
						} else {
							ToastTools.show(UnOfflinetruckActivity.this, "网络连接异常，请检查网络！");
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hands the photo state to AppData first, then runs the same lookup as synData. On success, if
	 * there is no task number yet, it opens the task-number screen with request 200. It passes the
	 * site, scan type "03", the sub-bills and team members, and puts peiList in AppData. Scanning
	 * is then blocked and the snapshot saved.
	 */
	private void tiJiao2() {
        // 将图片信息添加到缓存中
        AppData.getInstance().setUpPictureEntity(attachEntity);
		// 判断网络是否可用
		if (!NetWorkTools.isNetAvailable(this)) {
			// 如果不可用,将清单集合移到待扫列表里
			syncAdapter.setHewbList(zdList);
			syncAdapter.notifyDataSetChanged();
			setDetailData2();
		} else {
			List<String> hewbNo = new ArrayList<String>();
			for (HewbList h : zdList) {
				hewbNo.add(h.getHewbNo());
			}
			final Dialog d = Utils.createLoadingDialog(this);
			d.show();
			try {
				Api.searchMainBillService(hewbNo, site.getSiteCode(), new Response.Listener<JSONObject>() {
					@SuppressWarnings("deprecation")
					@Override
					public void onResponse(JSONObject response) {
						ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
						Log.i(TAG, bean.toString());
						if (bean.getResultFlag() == 1) {
							peiList.clear();
							List<PdaEwbInfo> peiList2 = JSON.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
							peiList2 = setSmSum(peiList2);
							peiList.addAll(peiList2);
							peiList = checkHewb(peiList);
							peiList = listSort(peiList);
							syncAdapter.setL(peiList);
							list_infor_listview.setAdapter(syncAdapter);
							isSync = true;
							setDetailData();
							for (HewbList l :zdList)
								l.setbSync(true);
						} else {
							if (bean.getFailureReason().equals("用户会话过期,请重新登录")) {
								ToastTools.show(context, "用户会话过期,请暂存数据后重新登录");
							} else {
								Utils.toast(bean.getFailureReason(), context);
							}
							syncAdapter.removeHewbList(zdList);
							syncAdapter.notifyDataSetChanged();
							setDetailData2();
							upDateOffTempData();
							d.dismiss();
							return;
						}

						// With a task number already set, a successful lookup only refreshes the
						// list and closes the loading dialog.
						if (!taskNo.equals("")) {
							d.dismiss();
						} else {
							Intent i1 = new Intent(context, OffDialogActivity.class);
							i1.putExtra("site", site);
							i1.putExtra("taskNo", taskNo);
							i1.putExtra("scanType", "03");
							i1.putExtra("zdList", (Serializable)zdList);
							AppData.getInstance().setOffLinePdaEwbInfoList(peiList);
							i1.putExtra("uList", (Serializable)uList);
							i1.putExtra("isZc", false);
							startActivityForResult(i1, 200);
							isShowTaskNoDialog = true;
							List<PdaEwbInfo> peiList = syncAdapter.getL();
							dsSum = 0;
							for (PdaEwbInfo p : peiList) {
								// Only a null ewbNo counts here, whereas the check before the
								// submit dialog also counts an empty one.
								if (p.getEwbNo() == null) {
									dsSum++;
								}
							}
							// Example: 3 placeholders and unLoadCount 10 leave unLoadCount at 7.
							AppData.unLoadCount -= dsSum;
							updataLoadCount();
							upDateOffTempData();
							d.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, error.toString());
						d.dismiss();
						if (error != null) {
							ToastTools.show(UnOfflinetruckActivity.this, error.toString());
							FileHandle.exportTxt("离线卸车操作提交同步error："+error.toString());
						} else {
							ToastTools.show(UnOfflinetruckActivity.this, "网络连接异常，请检查网络！");
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends a placeholder main bill, with no ewbNo and one copied sub-bill, for each scanned
	 * code that no returned main bill contains. Example: A, B and C were scanned and the server
	 * returns one bill holding A and B, so one placeholder holding C is added. The input list is
	 * changed and returned.
	 */
	protected List<PdaEwbInfo> checkHewb(List<PdaEwbInfo> peiList2) {
		List<String> hewbNos = new ArrayList<String>();
		for (PdaEwbInfo pdaEwbInfo : peiList2) {
			for(HewbList h : pdaEwbInfo.getHewbList())
			hewbNos.add(h.getHewbNo());
		}
		for (HewbList zd : zdList) {
			int sum =0;
			for (String s : hewbNos) {
				if (zd.getHewbNo().equals(s)) {
					sum++;
				}
			}
			if (sum ==0) {
				PdaEwbInfo p = new PdaEwbInfo();
				List<HewbList> hew = new ArrayList<HewbList>();
				HewbList h = new HewbList();
				h.setHewbNo(zd.getHewbNo());
				hew.add(h);
				p.setHewbList(hew);
				peiList2.add(p);
			}
		}
		return peiList2;
	}

	/**
	 * Temporary save stores the task in three places. OffJsonDB gets the OffTaskData JSON with
	 * status 0, HewbListLogic gets the sub-bills, and PauseDataLogic gets a summary with save type
	 * 6. totalNum counts main bills with an ewbNo, and totalPiece counts the scanned sub-bills.
	 * Photo state goes to the ZXPZ_P_ file. Any exception is caught and printed, and the screen
	 * stays open.
	 */
	private void saveData() {
		try {
			OffTaskData offTaskData = new OffTaskData();
			offTaskData.setPeiList(syncAdapter.getL());
			offTaskData.setDispatchSiteCode(site.getSiteCode());
			offTaskData.setDispatchSiteName(site.getSiteName());
			offTaskData.setTaskNo(date);
			offTaskData.setHewbList(zdList);
			offTaskData.setSync(isSync);
			OffJsonDB offJsonDB = new OffJsonDB();
			offJsonDB.setStatu(0);
			offJsonDB.setJson(JSON.toJSONString(offTaskData));
			offJsonDB.setTaskNo(date);
			List<OffJsonDB> list = new ArrayList<OffJsonDB>();
			list.add(offJsonDB);
			OffJsonDBLogic.insertSite(list);
			HewbListLogic.insertHewblist(zdList);
			pauseSaveImgData();
			PauseDataBean bean = new PauseDataBean();
			bean.setTaskNo(date);
			bean.setDispatchSiteName(site.getSiteName());
			bean.setDispatchSiteCode(site.getSiteCode());
			int totalNum = 0;
			List<PdaEwbInfo> peiList = syncAdapter.getL();
			for (PdaEwbInfo p : peiList) {
				if (p.getEwbNo() != null) {
					totalNum++;
				}
			}
			bean.setTotalNum(totalNum);
			bean.setTotalPiece(zdList.size());
			bean.setSaveType(6);
			List<PauseDataBean> listPause = new ArrayList<PauseDataBean>();
			listPause.add(bean);
			PauseDataLogic.insertSite(listPause);
			Intent intent = new Intent(this, PauseSaveActivity.class);
			intent.putExtra("PauseDataBean", bean);
			intent.putExtra("saveType", 6);
			intent.putExtra("tableName", "上一站");
			startActivity(intent);
			delOffTempData();
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Uses the ZXPZ_P_ prefix, so a paused task's photo state is kept apart from the ZXPZ_ working
	 * cache that deletePictureDate and request 200 remove.
	 */
	private void pauseSaveImgData() throws Exception
	{
		if (attachEntity != null)
		{
			// 将对象转换成String
			Gson gson = new Gson();
			String data = gson.toJson(attachEntity);
			
			String fileName = "ZXPZ_P_" + date;
			FileHandle.exportSaveTxt(fileName, data);
		}
	}
	/**
	 * 保存对象到缓存
	 * 
	 */
	private void saveImgData() throws Exception
	{
		// Writes the working photo cache, named ZXPZ_ plus the session stamp; each call replaces
		// the whole file with the object's JSON.
		if (attachEntity != null)
		{
			// 将对象转换成String
			Gson gson = new Gson();
			String data = gson.toJson(attachEntity);
			
			String fileName = "ZXPZ_" + date;
			FileHandle.exportSaveTxt(fileName, data);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 添加、删除页面无论如何返回，都恢复扫描
		if (requestCode == ADD || requestCode == DEL) cz = false;
		// Only RESULT_OK results are handled; after any other result the list stays as it was.
		if (resultCode == RESULT_OK) {
			list_infor_listview.smoothScrollToPosition(0);
			switch (requestCode) {
			// Request 200 is the task-number screen. Its task number replaces the stamp on every
			// sub-bill, and the success screen gets sz and jz. The snapshot, the stamp and the
			// photo cache are all removed before this screen closes.
			case 200:
				taskNo = data.getStringExtra("taskNo");
				for (HewbList h : zdList) {
					h.setTaskNo(taskNo);
				}
				Intent intent = new Intent(context, LoadingsuccessActivity.class);
				intent.putExtra("type", 6);
				intent.putExtra("realWeight", sz);
				intent.putExtra("checkWeight", jz);
				startActivity(intent);
				delOffTempData();
				try {
					SPTools.getInstance().clear("date");
					FileHandle.deleteSaveTxt("ZXPZ_" + date);
				} catch (Exception e) {
					e.printStackTrace();
				}
				AppManagerTools.getAppManager().finishActivity(this);
				break;
			case SEARCH:
				// 获取站点信息
				site = (Site) data.getSerializableExtra("site");
				et_next_station.setText(site.getSiteName());
				TextView station = (TextView) findViewById(R.id.station);
				station.setText(site.getSiteName());
				if (SpaceUtil.spaceJudge(this, et_space_position, site.getSiteName())) {
					if (site != null && !StringUtils.isEmpty(site.getSiteName())){
						if(site.getSiteName().contains("分拨")){
							if (DeviceUtil.isCameraCanUse()) {
								if (DeviceUtil.isSDCanUse()) {
									if (attachEntity.getOperationAttachList() == null || attachEntity.getOperationAttachList().size() == 0) {
										toCamera();
									}
								}
							}
						}
					}
				}
				break;
			case HUOLIANG:
				// The team picked in cargo management replaces the member list sent with scan
				// records.
				uList = (List) data.getSerializableExtra("team");
				break;
			case ADD:
				List<String> addList = (List<String>) data.getSerializableExtra("zd");
				List<HewbList> zdList3 = new ArrayList<HewbList>();
				
				// A repeated code is skipped with a toast; the rest of the batch is still added.
				batch:
				for (String string : addList) {
					// 去除重复
					for (HewbList zd : zdList) {
						if (zd.getHewbNo().equals(string)) {
							ToastTools.show(this, "重复扫描");
							continue batch;
						}
					}
					HewbList h = new HewbList();
					h.setHewbNo(string);
					h.setScanTime(new Date());
					h.setTaskNo(date);
					zdList.add(h);
					zdList3.add(h);
					AppData.unLoadCount++;
					updataLoadCount();
				}
				// Only the codes accepted from this batch are passed to the adapter.
				syncAdapter.addHewbList(zdList3);
				syncAdapter.notifyDataSetChanged();
				cz = false;
				upDataSum();
				upDateOffTempData();

				break;
			case DEL:
				List<String> delList = (List<String>) data.getSerializableExtra("zd");
				List<HewbList> zdList2 = new ArrayList<HewbList>();
				// Every held sub-bill that matches a code in the batch is collected, and
				// unLoadCount drops once per match. Removal waits until after the loops so zdList
				// is not changed while it is being iterated.
				for (HewbList hewbList : zdList) {
					for (String str : delList) {
						if (hewbList.getHewbNo().equals(str)) {
							zdList2.add(hewbList);
							AppData.unLoadCount--;
							updataLoadCount();
						}
					}
				}
				if (zdList2.size() != 0) {
					zdList.removeAll(zdList2);
					// Before a sync the adapter only drops sub-bills. After a sync the grouped
					// list is rebuilt, so main bills left with no scanned sub-bills disappear and
					// totals are recomputed.
					if (!isSync) {
						syncAdapter.removeHewbList(zdList);
						syncAdapter.notifyDataSetChanged();
					}
					else
					{
						setPdaEwbInfoData();
						syncAdapter.setL(peiList);
						syncAdapter.notifyDataSetChanged();
						setDetailData();
					}
				} else {
					Utils.toast("未找到要撤销的子单", this);
				}

				cz = false;
				this.upDataSum();
				upDateOffTempData();

				break;
			case TAKE_PHOTOS:
				saveImgInfo();
				// After the compressed copy is saved, ImageUtils.deleteLatestPhoto is called.
				ImageUtils.deleteLatestPhoto(this);
				break;
			}
		}
	}
	/**
	 * Rebuilds the grouped list after a delete: scanned counts are redone, placeholders are added,
	 * the list is sorted, and main bills with none of their sub-bills still in zdList are dropped.
	 */
	private void setPdaEwbInfoData()
	{
		peiList = setSmSum(peiList);
		peiList = checkHewb(peiList);
		peiList = listSort(peiList);
		peiList  = delNullData(peiList);
	}
	/**
	 * Removes each main bill none of whose sub-bills is in zdList. Example: a bill holding X and Y
	 * stays while X is still scanned after Y is deleted, and goes once both are deleted. The list
	 * passed in is changed and returned.
	 */
	private List<PdaEwbInfo> delNullData(List<PdaEwbInfo> peiList2) {
		List<PdaEwbInfo> l = new ArrayList<PdaEwbInfo>();
		for(PdaEwbInfo p:peiList2){
			int sum=0;
			for(HewbList h :p.getHewbList()){
				for(HewbList h2 :zdList){
					if (h.getHewbNo().equals(h2.getHewbNo())) {
						sum++;
					}
				}
			}
			if(sum == 0){
				l.add(p);
			}
		}
		peiList2.removeAll(l);
		return peiList2;
	}

	/**
	 * 暂存提示
	 */
	private AlertDialog getOkDialog() {
		// Built once and reused: the first call shows the builder's dialog, then replaces its
		// content with the ok_dialog layout sized to three quarters of the screen width. Later
		// calls just show it again.
		if (okDialog == null) {
			okDialog = new AlertDialog.Builder(this).show();
			okDialog.setCancelable(false);
			View view = LayoutInflater.from(this).inflate(R.layout.ok_dialog, null);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			okDialog.getWindow().setContentView(view);
			okDialog.getWindow().setLayout(width * 3 / 4, (int) getResources().getDimension(R.dimen.dialog_width));
			TextView message = (TextView) view.findViewById(R.id.message_tv);
			Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
			Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
			message.setText("此任务需要暂时保存，稍后再次执行？");
			btn_ok.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);

		} else {
			okDialog.show();
		}
		return okDialog;
	}
	private boolean hasText() {
		// Whether a site is set is judged from the site text field, not from the site object.
		return !et_next_station.getText().toString().equals("");
	}

	
	/**
	 * 按未同步、未扫齐、已扫齐的顺序排序并设置颜色类型
	 */
	private List<PdaEwbInfo> listSort(List<PdaEwbInfo> peiList) {
		// A main bill goes into r when its sub-bill list is longer than outPiece, the scanned
		// count, and otherwise into g. Example: 5 sub-bills with 3 scanned gives colour 1, and 5
		// with 5 scanned gives colour 2. Within each group the incoming order is kept.
		List<PdaEwbInfo> w = new ArrayList<PdaEwbInfo>();
		List<PdaEwbInfo> r = new ArrayList<PdaEwbInfo>();
		List<PdaEwbInfo> g = new ArrayList<PdaEwbInfo>();
		PdaEwbInfo info;
		int size = 0;
		for (int i = 0; i < peiList.size(); i++) {
			info = peiList.get(i);
			size = info.getHewbList().size();
			if (info.getEwbNo() == null) {
				w.add(info);
			} else if (size > info.getOutPiece()) {
				r.add(info);
			} else if (size <= info.getOutPiece()) {
				g.add(info);
			}
		}
		peiList.clear();
		for (PdaEwbInfo b : w) {
			b.setColorType(0);
			peiList.add(b);
		}
		for (PdaEwbInfo h : r) {
			h.setColorType(1);
			peiList.add(h);
		}
		for (PdaEwbInfo l : g) {
			l.setColorType(2);
			peiList.add(l);
		}
		return peiList;
	}
	/**
	 * For each main bill, counts how many of its sub-bills are in zdList and stores that count in
	 * outPiece. Matching sub-bills are flagged scanned, and the main bill number is copied onto
	 * the matching zdList entries. Example: a bill with sub-bills A, B and C where A and C were
	 * scanned gets outPiece 2.
	 */
	protected List<PdaEwbInfo> setSmSum(List<PdaEwbInfo> peiList2) {
		List<HewbList> hewbList;
		int sum ;
		for (PdaEwbInfo pdaEwbInfo : peiList2) {
			sum= 0;
			hewbList = pdaEwbInfo.getHewbList();
			for (HewbList hewbList2 : hewbList) {
				for ( HewbList hewbList3 : zdList) {
					if (hewbList2.getHewbNo().equals(hewbList3.getHewbNo())) {
						sum++;
						hewbList2.setbScan(true);
						hewbList3.setEwbNo(pdaEwbInfo.getEwbNo());
					}
				}
			}
			pdaEwbInfo.setOutPiece(sum);
		}
		return peiList2;
	}
	/**
	 * Sends the task download with an empty task number and type "23", and only reports the result
	 * with messages.
	 */
	private void loadshow() {
		try {
			String trim ="";
			Api.pdaEwbsDownloadService (
					trim,
					"23",
					new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
						Log.i(TAG, bean.toString());
						if (bean.getResultFlag() == 1) {
							PdaEwbResponseEntity responseEntity = JSONObject.parseObject(bean.getResponseStr(),
									PdaEwbResponseEntity.class);
							Integer resultType =responseEntity.getResultType();
							responseEntity.setData(JSON.toJSONString(responseEntity.getPdaEwbsInfoEntity()));
							if (resultType ==0) {
								ToastTools.show(getApplicationContext(), "下载任务清单成功");
							}
							else if(resultType ==1) {
								ToastTools.show(getApplicationContext(), "下载任务清单失败");
							}else if(resultType ==2) {
								ToastTools.show(getApplicationContext(), "交接清单已卸车");
							}else {
								ToastTools.show(getApplicationContext(), "不允许未发车的清单号卸车");
							}
							ToastTools.show(context, "成功");
						}
						else {
							if (bean.getFailureReason().equals("用户会话过期,请重新登录"))
							{
								ToastTools.show(context,"用户会话过期,请暂存数据后重新登录");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastTools.show(UnOfflinetruckActivity.this, "网络连接异常，请检查网络！");
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Totals cover only main bills with an ewbNo. Bills whose service type contains 定时达 or
	 * MiNi电商小包 are counted together with their scanned sub-bills. Weight and volume are prorated
	 * by the scanned share. Example: main weight 100 over 4 sub-bills with 2 scanned adds 50 to
	 * sz. Charged weight is added once per scanned sub-bill.
	 */
	public void setDetailData(){
		int dp =0;
		int dp_j=0;
		int xp=0;
		int xp_j=0;
		sz = 0;
		double sz_t = 0;
		jz= 0;
		cp = 0;
		DecimalFormat df = new DecimalFormat("###.00");
		for(PdaEwbInfo p : peiList){
			if(p.getEwbNo() != null){
				if (p.getServicesType().contains("定时达")) {
					dp++;
					for (HewbList h :p.getHewbList())
						for(HewbList h2 : zdList)
							if (h.getHewbNo().equals(h2.getHewbNo()))
								dp_j++;
				}else if (p.getServicesType().contains("MiNi电商小包")) {
					xp++;
					for (HewbList h :p.getHewbList())
					for(HewbList h2 : zdList)
						if (h.getHewbNo().equals(h2.getHewbNo()))
							xp_j++;
				}
				sz +=p.getMainWeight()/p.getHewbList().size()*p.getOutPiece();
				sz_t +=p.getMainVol()/p.getHewbList().size()*p.getOutPiece();
				jz +=p.getCalcWeight()*p.getOutPiece();
				if(p.getEwbNo() != null){
					cp++;
				}
			}	
		}
		tv_dp.setText(dp+"/"+dp_j);
		tv_xp.setText(xp+"/"+xp_j);
		// English locale keeps a dot as the decimal mark; weight and volume each show two
		// decimals, such as 50.00/1.25.
		tv_sz.setText(String.format(Locale.ENGLISH,"%.2f",sz)+"/"+String.format(Locale.ENGLISH,"%.2f",sz_t));
		tv_jz.setText(String.format(Locale.ENGLISH,"%.2f",jz));
		this.upDataSum();
	}
	/**
	 * 子单信息
	 */
	public void upDataSum(){
		// cp_j follows the list size on every call, while cp keeps the value from the last
		// setDetailData.
		cp_j =zdList.size();
		sz_v.setText(cp+"/"+cp_j);
	}
	
	/**
	 * Resets only the displayed totals; the fields sz, jz and cp keep their last values.
	 */
	private void setDetailData2() {
		tv_dp.setText("0/0");
		tv_xp.setText("0/0");
		tv_sz.setText("0/0");
		tv_jz.setText("0");
		sz_v.setText("0/0");
	}
	
	/**
	 * Serialises the adapter's main bills, the sub-bills, the site, the stamp, the sync flag and
	 * task type 6 with Gson into preferences under offTaskData. It is synchronized on this
	 * activity.
	 */
	private synchronized void upDateOffTempData() {
		OffTaskData tempOffTaskData = new OffTaskData();
		tempOffTaskData.setPeiList(syncAdapter.getL());
		tempOffTaskData.setDispatchSiteCode(site.getSiteCode());
		tempOffTaskData.setDispatchSiteName(site.getSiteName());
		tempOffTaskData.setTaskNo(date);
		tempOffTaskData.setHewbList(zdList);
		tempOffTaskData.setSync(isSync);
		tempOffTaskData.setTaskType(6);
		//将对象转换成String
		Gson gson = new Gson();
		String value = gson.toJson(tempOffTaskData);
		SPTools.getInstance().saveSetValue("offTaskData", value);
	}

	/**
	 * 删除缓存的数据
	 */
	private void delOffTempData() {
		// Removes the snapshot; inidData writes a fresh one the next time this screen opens
		// without one.
		SPTools.getInstance().clear("offTaskData");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
