/*
 * Android screen for filing a shipment error report. On start it fills a parent error-type spinner
 * from local ErrorTypeLogic data and loads the vehicle number from the local list named by the
 * "taskid" extra. Choosing a child type copies that type's flags into isOutDutySite, isPicUp,
 * isPieceUse and isRequiredEwbno, and these flags drive the required-field markers, the
 * responsible-site lookup and validation. A scanned or typed waybill number is looked up through
 * Api.searchMainBillService to fill the responsible site. Up to five camera photos are kept in
 * globalAttachmentList, and uploadSlip validates the form and posts one SlipMainEntity. User
 * messages are sent as codes through the shared handler.
 */
package com.pelvaro.pda.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.ErrorTypeAdapter;
import com.pelvaro.pda.adapter.ImageAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ErrorType;
import com.pelvaro.pda.entiy.GlobalAttachmentEntity;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.entiy.SlipDutysiteEntity;
import com.pelvaro.pda.entiy.SlipMainEntity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.ErrorTypeLogic;
import com.pelvaro.pda.logic.LocalImgLogic;
import com.pelvaro.pda.logic.PdaEwbListLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.Base64;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.NetWorkTools;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.RegularUtil;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;
import com.pelvaro.pda.utils.img.FTPUtils;
import com.pelvaro.pda.utils.img.FileUtil;
import com.pelvaro.pda.utils.img.ImageUtils;
import com.pelvaro.pda.view.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 差错上报
 */
public class UploadErrorActivity extends ScanActivity implements View.OnClickListener {

	/**
	 * Message codes for handler; dispatchMessage turns each code into one toast, so every code
	 * here must be unique.
	 */
	private static final int ERROR_BILL_CODE = 18;
	private static final int EMPTY_BILL_CODE = 1;
	private static final int ILLEGAL_CAR_NO = 2;
	private static final int EMPTY_CAR_NO = 0;
	private static final int SLIP_UPLOAD_SUCCESS = 7;
	private static final int SLIP_UPLOAD_FAILED = 8;
	private static final int EMPTY_ERROR_DATA = 16;
	private static final int NO_PICTURE = 5;
	private static final int EMPTY_SLIP_TYPE_ID_LB = 6;
	private static final int FTP_UPLOAD_FAILED = 4;
	private static final int FTP_CONNECT_FAILED = 3;
	private static final int EMPTY_ERROR_COUNT = 17;
	private static final int EMPTY_SITE_CODE = 9;
	/**
	 * Responsible-site code sent with the report; it is cleared by qurayData and resetData and
	 * filled only by changeSiteCode.
	 */
	private String site_code;
	private EditText et_taskNo;
	private TextView tv_main_site;
	/**
	 * Waybill text that qurayData checks and sends; it comes from scanData for scans and from
	 * et_taskNo for the search button.
	 */
	private String data;
	private int index;
	private ImageAdapter imgAdapter;
	private NoScrollGridView gv_imgs;
	private ImageView iv_camera;
	private Button bt_upload;
	/**
	 * Fixed path the camera app writes into; saveImgInfo reads it back after request code 2
	 * returns, so each new photo overwrites the last temp file.
	 */
	private String tempName;
	private String localImgPath;
	private GlobalAttachmentEntity glob;
	private SlipMainEntity slipMain;
	/**
	 * Photos for this report, newest at index 0; the same list instance is shared with imgAdapter,
	 * so grid positions match list indexes.
	 */
	private ArrayList<GlobalAttachmentEntity> globalAttachmentList;
	private EditText et_error_count;
	private EditText et_car_text;
	private TextView tv_star_four;
	private TextView tv_star_three;
	private TextView tv_star_five;
	private PdaEwbInfoEntity pdaEwbInfoEntity;
	private String taskNo;
	/**
	 * Local list record found by the "taskid" extra in setCarNo; changeSiteCode reads its site
	 * when isOutDutySite is 1 or 3.
	 */
	private PdaEwbListEntity pdaEwbListEntity;
	private Site error_site;
	private Dialog dialog;
	private Long sendSiteCode;
	/**
	 * Id of the selected parent type; it only serves as the parentId filter when loading the child
	 * types.
	 */
	private Long slipTypeId;
	private Button bt_back;
	private List<User> users;
	private List<PdaEwbInfoEntity> pdaEwbInfoEntityList;
	private User user;
	private Button bt_search;
	private String ewbNo;
	private List<ErrorType> errorTypeList = new ArrayList<ErrorType>();
	private List<ErrorType> errorTypesonList = new ArrayList<ErrorType>();
	/**
	 * Id of the selected child type, the value actually submitted; resetData sets it to null and
	 * changeSonList sets it again.
	 */
	private Long slipTypeIdLB;
	private Spinner spinner_type;
	private Spinner spinner_kind;
	private ErrorTypeAdapter parentAdapter;
	private ErrorTypeAdapter sonAdapter;
	/**
	 * Flags copied from the selected child type by getArgs; validation and site resolution compare
	 * them against 1, 2 and 3.
	 */
	private Integer isOutDutySite;
	private Integer isPicUp;
	private Integer isPieceUse;
	private Integer isRequiredEwbno;
	int successCount = 0;
	private TextView title;
	/**
	 * Waybill header from the last successful qurayData; changeSiteCode uses its sender site when
	 * isOutDutySite is 2.
	 */
	private PdaEwbInfo mPdaEwbInfo;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so these
	 * toasts run there even when a message is posted from a network callback.
	 */
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// Runs the normal dispatch first, then maps msg.what to a toast; unknown codes show
			// nothing.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case EMPTY_CAR_NO:
				ToastTools.show(getApplicationContext(), "请先填写车牌号码");
				break;
			case EMPTY_SITE_CODE:
				ToastTools.show(getApplicationContext(), "责任网点不允许为空");
				break;
			case EMPTY_BILL_CODE:
				ToastTools.show(getApplicationContext(), "请先填写运单号");
				break;
			case ILLEGAL_CAR_NO:
				ToastTools.show(getApplicationContext(), "车牌号码格式错误");
				break;
			case SLIP_UPLOAD_SUCCESS:
				ToastTools.show(getApplicationContext(), "差错申报成功");
				// On success, the attachments are also written back through LocalImgLogic with
				// status value 1.
				LocalImgLogic.insertOrUpdateImgs(globalAttachmentList, 1);
				break;
			case SLIP_UPLOAD_FAILED:
				ToastTools.show(getApplicationContext(), "差错申报失败");
				break;
			case NO_PICTURE:
				ToastTools.show(getApplicationContext(), "请先拍照，至少上传一张照片");
				break;
			case FTP_UPLOAD_FAILED:
				ToastTools.show(getApplicationContext(), "图片上传失败，请重试");
				break;
			case FTP_CONNECT_FAILED:
				ToastTools.show(getApplicationContext(), "FTP服务器连接失败，图片上传失败，请重试");
				break;
			case EMPTY_SLIP_TYPE_ID_LB:
				ToastTools.show(getApplicationContext(), "差错类别不允许为空");
				break;
			case EMPTY_ERROR_COUNT:
				ToastTools.show(getApplicationContext(), "差错件数不允许为空");
				break;
			case EMPTY_ERROR_DATA:
				ToastTools.show(getApplicationContext(), "请到 系统设置 → 数据下载 更新差错类型基础资料");
				break;
			case ERROR_BILL_CODE:
				ToastTools.show(getApplicationContext(), "运单号不符合规则");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initArgs needs those views
		// (for example et_car_text in setCarNo), so these three calls must stay in this order.
		setContentView(R.layout.activity_upload_error);
		
		//初始化控件
		initView();
		
		//获取一些数据
		initArgs();
		
		//controller
		initEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//发布主题
		AneMqFactory.getInstance().publishMessage(UploadErrorActivity.this, "卸车扫描",
				"差错上报");
	}

	/**
	 * All four buttons share onClick, which branches on the view id; the spinners and the photo
	 * grid get their own listeners.
	 */
	private void initEvent() {
		bt_search.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		bt_upload.setOnClickListener(this);
		iv_camera.setOnClickListener(this);

		spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// With no parent types loaded, any selection only shows the "download error types"
				// toast and leaves the child spinner unchanged.
				if (errorTypeList == null || errorTypeList.size() == 0) {
					handler.sendEmptyMessage(EMPTY_ERROR_DATA);
				} else {
					ErrorType splitSlipTypeEntity = errorTypeList.get(position);
					slipTypeId = splitSlipTypeEntity.getSlipTypeIdLB();
					// Reloads the child types whose parentId is the newly chosen parent's id.
					errorTypesonList = ErrorTypeLogic.Query("status = 1 and "
							+ "isSyncPda = 1 and " + "parentId = "
							+ "'" + slipTypeId + "'");
					if (sonAdapter == null) {
						sonAdapter = new ErrorTypeAdapter(
								UploadErrorActivity.this, errorTypesonList);
						spinner_kind.setAdapter(sonAdapter);
						spinner_kind.setSelection(0);
					} else {
						// When the new child list is empty, the adapter gets the empty data but
						// the spinner keeps its old adapter binding and selection.
						sonAdapter.setData(errorTypesonList);
						if (errorTypesonList != null && errorTypesonList.size() > 0) {
							spinner_kind.setAdapter(sonAdapter);
							spinner_kind.setSelection(0);
						}
					}
					
					//切换差错类型时，重置网点,运单号
					resetData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		spinner_kind
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Every child selection resets the entered data and re-reads the type
						// flags through changeSonList.
						changeSonList(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		gv_imgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Long-pressing a photo asks for confirmation; only the "是" button is given a
				// listener, and it deletes the image at the pressed grid position.
				dialog = DialogUtil.showTips(UploadErrorActivity.this, "图片删除",
						"请确认是否删除这张图片？", "是", "否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 删除本地图片
								delLocalImg(position);
							}
						});
				dialog.show();
				return false;
			}
		});
	}

	/**
	 * Copies the four per-type switches from the chosen child type; the inline comments give the
	 * meaning of each value.
	 */
	private void getArgs(ErrorType splitSlipTypeEntity) {
		//"是否触发网点"，0：不触发网点，	1：判责网点，	2：发货网点， 	3：分拨网点
		isOutDutySite = splitSlipTypeEntity.getIsOutDutySite();
		//差错上报：(是否)上传照片	0-不用上传  1-必须上传
		isPicUp = splitSlipTypeEntity.getIsPicUp();
		//是否计算差错件数	0-不计算 1-必须填写件件差错
		isPieceUse = splitSlipTypeEntity.getIsPieceUse();
		//运单号是否必填	0-不用填写 1-必须填写
		isRequiredEwbno= splitSlipTypeEntity.getIsRequiredEwbno();
	}
	
	/**
	 * Chooses where the responsible site comes from: 2 uses the waybill header's sender site, 1
	 * uses the local list's site, and 3 uses the list's site only if its name contains "分拨". Any
	 * other value shows no site. For example, with isOutDutySite 3 and site name "A分拨中心" the name
	 * is shown and its code is used; with name "A网点" the text is blanked. Blank branches clear
	 * only the label; site_code keeps whatever it had, so callers clear it first.
	 */
	private void changeSiteCode() {
		//触发网点
		if (isOutDutySite == 2) {
			//发货网点,取运单头的发货网点
			if(mPdaEwbInfo != null && !StringUtils.isEmpty(mPdaEwbInfo.getSendSiteCode())){
				// Both the code and the displayed name come from the header, so they always
				// describe the same site.
				site_code = mPdaEwbInfo.getSendSiteCode();
				tv_main_site.setText(mPdaEwbInfo.getSendSiteName());
			}else{
				tv_main_site.setText("");
			}
		} else if (isOutDutySite == 1) {
			if (pdaEwbListEntity != null) {
				if (!StringUtils.isEmpty(pdaEwbListEntity.getSiteName())) {
					tv_main_site.setText(pdaEwbListEntity.getSiteName());
					// If the name is present but the code is empty, the name is shown while
					// site_code keeps its earlier value.
					if (!StringUtils.isEmpty(pdaEwbListEntity.getSiteCode())) {
						site_code = pdaEwbListEntity.getSiteCode();
					}
				}else{
					tv_main_site.setText("");
				}
			}else{
				tv_main_site.setText("");
			}
		} else if (isOutDutySite == 3) {
			if (pdaEwbListEntity != null) {
				if (!StringUtils.isEmpty(pdaEwbListEntity.getSiteName()) &&
						pdaEwbListEntity.getSiteName().contains("分拨")) {
					tv_main_site.setText(pdaEwbListEntity.getSiteName());
					if (!StringUtils.isEmpty(pdaEwbListEntity.getSiteCode())) {
						site_code = pdaEwbListEntity.getSiteCode();
					}
				}else{
					tv_main_site.setText("");
				}
			}else{
				tv_main_site.setText("");
			}
		} else {
			tv_main_site.setText("");
		}
	}

	private void initView() {
		bt_search = (Button) findViewById(R.id.bt_search);
		tv_main_site = (TextView) findViewById(R.id.tv_main_site);
		title = (TextView) findViewById(R.id.title);
		title.setText("差错申报");
		spinner_type = (Spinner) findViewById(R.id.spinner_type);
		spinner_kind = (Spinner) findViewById(R.id.spinner_kind);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_upload = (Button) findViewById(R.id.bt_upload);
		
		//运单号，车牌号码，差错件数
		et_taskNo = (EditText) findViewById(R.id.et_taskNo);
		Utils.hideSoftInputMethod(UploadErrorActivity.this,et_taskNo);
		et_car_text = (EditText) findViewById(R.id.et_car_text);
		et_error_count = (EditText) findViewById(R.id.et_error_count);
		Utils.hideSoftInputMethod(UploadErrorActivity.this,et_error_count);
		
		//必填项星号
		tv_star_three = (TextView) findViewById(R.id.tv_star_three);
		tv_star_four = (TextView) findViewById(R.id.tv_star_four);
		tv_star_five = (TextView) findViewById(R.id.tv_star_five);
		gv_imgs = (NoScrollGridView) findViewById(R.id.gv_imgs);
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
	}

	private void initArgs() {
		// The task id arrives as the "taskid" intent extra; without it setCarNo loads nothing and
		// pdaEwbListEntity stays null.
		taskNo = getIntent().getStringExtra("taskid");
		user = AppData.getInstance().getUser_2();
		setCarNo();
		
		// Top-level types are those with parentId 0; the query also requires isSyncPda 1 and
		// status 1.
		errorTypeList = ErrorTypeLogic.Query("parentId = 0 "
				+ "and isSyncPda = 1 " + "and status = 1");
		
		if (errorTypeList == null || errorTypeList.size() == 0) {
			handler.sendEmptyMessage(EMPTY_ERROR_DATA);
		} else {
			parentAdapter = new ErrorTypeAdapter(UploadErrorActivity.this,
					errorTypeList);
			spinner_type.setAdapter(parentAdapter);
			// Loads the children of the first parent up front, so slipTypeIdLB already has a value
			// before any spinner callback runs.
			slipTypeId = errorTypeList.get(0).getSlipTypeIdLB();
			errorTypesonList = ErrorTypeLogic.Query("status = 1 and "
					+ "isSyncPda = 1 and " + "parentId = " + "'" + slipTypeId + "'");
			if (errorTypesonList != null && errorTypesonList.size() > 0) {
				sonAdapter = new ErrorTypeAdapter(UploadErrorActivity.this,
						errorTypesonList);
				spinner_kind.setAdapter(sonAdapter);
				slipTypeIdLB = errorTypesonList.get(0).getSlipTypeIdLB();
			}
		}
		
		// The attachment list is created here, after the spinner setup; the camera and delete
		// paths depend on it being non-null.
		globalAttachmentList = new ArrayList<GlobalAttachmentEntity>();
		imgAdapter = new ImageAdapter(UploadErrorActivity.this, 
				globalAttachmentList);
		gv_imgs.setAdapter(imgAdapter);
	}

	@Override
	public void scanData(String data) {
		this.data = data;
		// 根据扫描的运单号查询
		if (NetWorkTools.isNetAvailable(this)) {
			qurayData();
		} else {
			ToastTools.show(this,
					getResources().getString(R.string.not_network_repeat_scan));
		}
	}

	@Override
	protected void onDest() {
		// Cleanup hook from the base activity; it releases the views, adapters, the photo list and
		// any confirmation dialog.
		ReleaseResUtil.releaseView(title,bt_back,bt_upload,tv_star_three,tv_star_four,gv_imgs,iv_camera);
		ReleaseResUtil.releaseList(globalAttachmentList);
		ReleaseResUtil.releaseAdapter(parentAdapter);
		ReleaseResUtil.releaseAdapter(sonAdapter);
		ReleaseResUtil.releaseAdapter(imgAdapter);
		ReleaseResUtil.releaseDialog(dialog);
	};

	/**
	 * 查询总运单头
	 */
	protected void qurayData() {
		//验证单号规则
		int isValidate = EwbRuleUtil.checkRules(data,"1");
		if(isValidate == 2){
			handler.sendEmptyMessage(EMPTY_BILL_CODE);
		}else if(isValidate == 0){
			handler.sendEmptyMessage(ERROR_BILL_CODE);
		} else {
			Progress.showProgress(UploadErrorActivity.this,"");
			// Clears the previous site before the request, so a failed lookup cannot leave an old
			// site attached to the new waybill.
			site_code = null;
			try {
				List<String> ewbNoList = new ArrayList<String>();
				ewbNoList.add(data);
				Api.searchMainBillService(ewbNoList, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							Progress.dismissProgress();
							// The response is read as a ResultBean; with resultFlag 1, responseStr
							// holds a JSON array of PdaEwbInfo.
							ResultBean rb = JSONObject.parseObject(jsonObject.toString(),ResultBean.class);
							if(rb.getResultFlag() == 1) {
								List<PdaEwbInfo> mList = JSONArray.parseArray(rb.getResponseStr(),PdaEwbInfo.class);
								// Only the first returned record is used; its waybill number
								// replaces the text field before the site is resolved from it.
								mPdaEwbInfo = mList.get(0);
								ewbNo = mPdaEwbInfo.getEwbNo();
								et_taskNo.setText(ewbNo);
								// Site resolution reuses the flags of the currently selected child
								// type, so the same waybill can give a different site under
								// another type.
								changeSiteCode();
							} else {
								tv_main_site.setText("");
								SoundAndVibratorUtil.playScanAbnormal();
								ToastTools.show(UploadErrorActivity.this, rb.getFailureReason());
							}
						} catch (Exception e) {
							tv_main_site.setText("");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						tv_main_site.setText("");
						Progress.dismissProgress();
						if (volleyError != null) {
							ToastTools.show(UploadErrorActivity.this, volleyError.getMessage());
						} else {
							ToastTools.show(UploadErrorActivity.this, "查询失败");
						}
					}
				});
			} catch (Exception e) {
				tv_main_site.setText("");
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search:
			// The search button takes the typed text instead of a scan and goes through the same
			// network check and lookup.
			data = et_taskNo.getText().toString().trim();
			if (NetWorkTools.isNetAvailable(this)) {
				qurayData();
			} else {
				ToastTools.show(this,
						getResources().getString(R.string.not_network_repeat_scan));
			}
			break;
			
		case R.id.iv_camera:
			toCamera();
			break;

		case R.id.bt_back:
			finish();
			break;

		case R.id.bt_upload:
			if(NetWorkTools.isNetAvailable(UploadErrorActivity.this)){
				//提交数据
				uploadSlip();
			}else{
				ToastTools.show(UploadErrorActivity.this, getResources().getString(R.string.download_error));
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 2 is the one toCamera uses; a cancelled capture (not RESULT_OK) adds no
			// photo.
			case 2:
				saveImgInfo();

				// 删除系统相册中的最新图片
				ImageUtils.deleteLatestPhoto(this);

				break;
			}
		}
	}
	
	private void toCamera() {
		// Checks run in order: storage, camera, then the five-photo limit. The first one that
		// fails shows its toast and stops.
		if (!DeviceUtil.isSDCanUse()) {
			ToastTools.show(UploadErrorActivity.this, "SD卡暂时不能使用");
		} else if (!DeviceUtil.isCameraCanUse()) {
			ToastTools.show(UploadErrorActivity.this, "系统相机暂时不能使用");
			// When the camera is unusable, the photo requirement is switched off for this report,
			// so verificationArgs will not demand a picture.
			isPicUp = 0;
		} else if (globalAttachmentList != null && globalAttachmentList.size() == 5) {
			ToastTools.show(UploadErrorActivity.this, "当前最多允许5张照片");
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			File dir = new File(FileHandle.PHOTO_PATH);
			if (!dir.exists()) {
				// Creates the photo folder on first use so the camera app can write the temp file
				// into it.
				dir.mkdirs();
			}

			tempName = FileHandle.PHOTO_PATH + "img_ane_temp.jpg";
			Uri uri = Uri.fromFile(new File(tempName));

			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Resizes the captured temp image and saves a compressed copy under a time-stamped name. It
	 * then builds the attachment record with a random server path and the base64 file content. The
	 * record is inserted first in the list and stored locally. Any exception is only printed, so a
	 * failed capture adds nothing.
	 */
	private void saveImgInfo() {
		try {
			// 调整图片尺寸
			Bitmap bmp = ImageUtils.ChangeBitmapSize(tempName);
			String fileName = "img_"
					+ TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
			localImgPath = FileHandle.PHOTO_PATH + fileName + ".jpg";

			//压缩保存
			long attachSize = ImageUtils.saveCompressBitmap(bmp, localImgPath);

			glob = new GlobalAttachmentEntity();
			glob.setDataType(11);
			glob.setRealName(fileName);
			glob.setAttExt("jpg");
			glob.setAttSize(attachSize);
			glob.setRdStatus(0);
			glob.setLocalPath(localImgPath);

			// 图片在服务器上的存储路径
			String path = TimeUtils.DATE_FORMAT_NORMAL_YMD.format(new Date());
			path = "/slip/" + path + "/";
			// Example server path: date folder plus a UUID such as
			// 1b4e28ba-2fa1-11d2-883f-0016d3cca427.jpg; after replaceAll every hyphen in the whole
			// path is removed, leaving a 32-character hex name.
			path += UUID.randomUUID().toString() + ".jpg";
			path = path.replaceAll("-", "");
			glob.setAttachmentPath(path);

			// 对图片二进制流进行base64编码
			if (attachSize != 0) {
				byte[] data = FileUtil.getBytes(localImgPath);
				String fileStr = Base64.encode(data);
				glob.setAttachFileStr(fileStr);
				
				// Inserting at 0 keeps the newest photo first in both the list and the grid.
				globalAttachmentList.add(0, glob);

				//将上传的图片保存到数据库
				LocalImgLogic.insertOrUpdateImg(glob);

				// 刷新界面
				refreshAdapter();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadToFTP() {
		boolean isOk = verificationArgs();
		if (!isOk) {
			return;
		}
		Progress.showProgress(UploadErrorActivity.this, "上传中...");
		AppData.getCachePool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					FTPUtils.getInstance().uploadMultiFile(globalAttachmentList,
							new FTPUtils.UploadProgressListener() {
								@Override
								public void onUploadProgress(int currentStep, long uploadSize, File file) {
									switch (currentStep) {
									case -1:
										Progress.dismissProgress();
										handler.sendEmptyMessage(FTP_CONNECT_FAILED);
										Log.e("KJ", "FTP连接失败...");
										break;
									case 1:
										Log.e("KJ", "FTP连接成功");
										break;
									case 0:
										Log.e("KJ", "FTP上传中...");
										break;
									case -2:
										Progress.dismissProgress();
										handler.sendEmptyMessage(FTP_UPLOAD_FAILED);
										Log.e("KJ", "FTP上传失败");
										break;
									case 2:
										//上传成功后再提交数据
										Log.e("KJ", "FTP上传成功");
										//上传成功个数
										successCount ++;
										Log.e("KJ", "successCount:"+successCount+"--------globalAttachmentList.size():"+globalAttachmentList.size());
										if (successCount == globalAttachmentList.size()) {
											//提交数据
											uploadSlip();
											//上传成功后修改读取状态
											LocalImgLogic.insertOrUpdateImgs(globalAttachmentList, 1);
											//把上传个数改为0
											successCount = 0;
										}else {
											Log.e("KJ", "FTP未全部上传");
										}
										break;
									}
								}
							});
				} catch (Exception e) {
					handler.sendEmptyMessage(SLIP_UPLOAD_FAILED);
					e.printStackTrace();
				} finally {
					Progress.dismissProgress();
				}
			}
		});
	}

	/**
	 * 删除本地图片
	 * @param position
	 */
	private void delLocalImg(int position) {
		// position comes from the grid, which shows this same list, so the index refers to the
		// same attachment.
		GlobalAttachmentEntity glob = globalAttachmentList.get(position);
		File file = new File(glob.getLocalPath());
		if (file.exists()) {
			file.delete();
		}
		globalAttachmentList.remove(glob);
		refreshAdapter();
		// The local database row is removed by matching the deleted file's local path.
		LocalImgLogic.delUploadImgs("localPath = " 
			    + "'" + glob.getLocalPath() + "'");
	}

	/**
	 * 刷新图片适配器
	 */
	private void refreshAdapter() {
		if (imgAdapter != null) {
			imgAdapter.setData(globalAttachmentList);
			imgAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 根据差错类别显示必填星号
	 */
	private void setIrregularGoodsTypeAndViewStar() {
		
		// Shows the required marker for the waybill only when the current type requires it;
		// INVISIBLE keeps the layout spacing.
		if (isRequiredEwbno == 1) {
			tv_star_three.setVisibility(View.VISIBLE);
		} else {
			tv_star_three.setVisibility(View.INVISIBLE);
		}

		if (isPieceUse == 1) {
			tv_star_five.setVisibility(View.VISIBLE);
		} else {
			tv_star_five.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 验证差错参数是否完整
	 * @return
	 */
	private boolean verificationArgs() {
		// Checks run in a fixed order and stop at the first failure; each failure posts one
		// message code and returns false.
		if (errorTypeList == null || errorTypeList.size() == 0) {
			handler.sendEmptyMessage(EMPTY_ERROR_DATA);
			return false;
		}
		
		//差错类别ID
		if (slipTypeIdLB == null) {
			handler.sendEmptyMessage(EMPTY_SLIP_TYPE_ID_LB);
			return false;
		}
		
		//验证运单号
		String carCode = et_taskNo.getText().toString().trim();
		// A result of 2 (treated as empty) fails only when the type requires a waybill; a result
		// of 0 (breaks the rules) always fails.
		int isValidate = EwbRuleUtil.checkRules(carCode,"2");
		if(isValidate == 2){
			if(isRequiredEwbno == 1){
				handler.sendEmptyMessage(EMPTY_BILL_CODE);
				return false;
			}
		}else if(isValidate == 0){
			handler.sendEmptyMessage(ERROR_BILL_CODE);
			return false;
		}
		
		//验证车牌
		String carNo = et_car_text.getText().toString().trim();
		// 车牌号码非空时仍然需要验证格式
		if (!StringUtils.isEmpty(carNo)) {
			// The vehicle number is optional, but a non-empty value must pass RegularUtil.isCarNO.
			if (!RegularUtil.isCarNO(carNo)) {
				handler.sendEmptyMessage(ILLEGAL_CAR_NO);
				return false;
			}
		}
		
		//照片
		if (isPicUp == 1) {
			if (globalAttachmentList == null || globalAttachmentList.size() == 0) {
				handler.sendEmptyMessage(NO_PICTURE);
				return false;
			}
		}
		
		//件件差错
		String error_count = et_error_count.getText().toString().trim();
		// The piece count is required only when isPieceUse is 1; its numeric format is checked
		// later in uploadSlip.
		if (StringUtils.isEmpty(error_count) && isPieceUse == 1) {
			handler.sendEmptyMessage(EMPTY_ERROR_COUNT);
			return false;
		}
		return true;
	}

	/**
	 * 上传差错
	 */
	private void uploadSlip() {
		boolean isOk = verificationArgs();
		if (!isOk) {
			return;
		}
		Progress.showProgress(UploadErrorActivity.this, "上传中...");
		slipMain = new SlipMainEntity();
		List<SlipDutysiteEntity> slipDutyList = new ArrayList<SlipDutysiteEntity>();

		// A report always carries one duty-site entry; it gets a site code only if one was
		// resolved.
		SlipDutysiteEntity slipDutyEntity = new SlipDutysiteEntity();
		if (!StringUtils.isEmpty(site_code)) {
			slipDutyEntity.setSiteCode(site_code);
		}
		
		//分摊费用明细id
		slipDutyEntity.setChargeItemId(0L);
		slipDutyEntity.setAmount(0.0);
		
		//差错类别id
		slipDutyEntity.setSlipDutyId(slipTypeIdLB);
		Log.e(TAG, "slipTypeIdLB:"+slipTypeIdLB);
		
		slipDutyEntity.setSiteType(1);
		
		slipDutyEntity.setHandleType(1);
		slipDutyList.add(slipDutyEntity);
		
		// Photos are attached only when there are any; otherwise the attachment list on the report
		// is left unset.
		if (globalAttachmentList != null && globalAttachmentList.size() > 0) {
			slipMain.setGlobalAttachmentList(globalAttachmentList);
		}
		slipMain.setSlipDutyList(slipDutyList);
		slipMain.setCalcWeight(0d);

		String carNo = et_car_text.getText().toString().trim();
		if (!StringUtils.isEmpty(carNo)) {
			slipMain.setCarNo(carNo);
		}

		//运单号
		String ewbNo = et_taskNo.getText().toString().trim();
		if (!StringUtils.isEmpty(ewbNo)) {
			slipMain.setEwbNo(ewbNo);
		}

		//件件差错
		String count = et_error_count.getText().toString().trim();
		if (!StringUtils.isEmpty(count)) {
			try {
				// Example: "3" becomes 3, while "3a" throws; then the progress dialog is closed, a
				// format toast is shown and nothing is sent.
				int error_count = Integer.parseInt(count);
				slipMain.setAbnormalNo(error_count);
			} catch (NumberFormatException e) {
				Progress.dismissProgress();
				ToastTools.show(getApplicationContext(), "差错件数格式错误");
				return;
			}
		}
		
		//差错类别ID
		slipMain.setSlipTypeId(slipTypeIdLB);

		//发现人
		slipMain.setDiscovererCode(user.getEmployeeNo());
		
		//发现网点
		slipMain.setDiscoverSiteCode(user.getParentSiteCode());
		
		//差错申报人
		slipMain.setCreatedBy(user.getEmployeeNo());
		
		try {
			Api.slipUploadService(slipMain, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Progress.dismissProgress();
					Log.e(TAG, "jsonObject:"+response.toJSONString());
					ResultBean rb = JSONObject.parseObject(response.toString(),ResultBean.class);
					if(rb.getResultFlag() == 1) {
						// The success message marks the local photos, and finish closes the screen
						// right after posting it.
						handler.sendEmptyMessage(SLIP_UPLOAD_SUCCESS);
						finish();
					}else if(rb != null && !StringUtils.isEmpty(rb.getFailureReason())){
						ToastTools.show(getApplicationContext(), rb.getFailureReason());
						Log.e("KJ", "volleyError:"+rb.getFailureReason());
					}else{
						handler.sendEmptyMessage(SLIP_UPLOAD_FAILED);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Progress.dismissProgress();
					// A network error shows Volley's message if it has one, and otherwise the
					// generic failure toast.
					if (volleyError != null&&!StringUtils.isEmpty(volleyError.getMessage())) {
						ToastTools.show(getApplicationContext(),volleyError.getMessage());
					}else{
						handler.sendEmptyMessage(SLIP_UPLOAD_FAILED);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Progress.dismissProgress();
			handler.sendEmptyMessage(SLIP_UPLOAD_FAILED);
		}
	}

	/**
	 * 处理子列表变化之后的逻辑
	 * @param position
	 */
	private void changeSonList(int position) {
		// With no child types loaded, the selection only shows the "download error types" toast
		// and the current flags stay as they were.
		if (errorTypesonList == null || errorTypesonList.size() == 0) {
			handler.sendEmptyMessage(EMPTY_ERROR_DATA);
		} else {
			//切换差错类别时，重置网点,运单号
			resetData();
			
			ErrorType sonSplitSlipTypeEntity = errorTypesonList.get(position);
			slipTypeIdLB = sonSplitSlipTypeEntity.getSlipTypeIdLB();
			getArgs(sonSplitSlipTypeEntity);
			// The required markers and the site must be refreshed after getArgs, since both read
			// the flags it has just set.
			setIrregularGoodsTypeAndViewStar();
			changeSiteCode();
		}
	}

	/**
	 * 切换差错类别时，重置网点,运单号
	 */
	private void resetData() {
		// Clears the waybill field, the site label and code, and the cached waybill header, so a
		// type change cannot reuse data resolved under the old type.
		et_taskNo.setText(null);;
		tv_main_site.setText(null);
		site_code = null;
		mPdaEwbInfo = null;
		//清空差错类别ID
		slipTypeIdLB = null;
	}

	/**
	 * 加载车牌号码
	 */
	private void setCarNo() {
		// Looks up the local list by the task id and uses the first match's vehicle number; the
		// match is kept in pdaEwbListEntity for site resolution.
		if(!StringUtils.isEmpty(taskNo)){
			// 转义单引号，防止拼接到查询条件中出错
			List<PdaEwbListEntity> pdaEwbListEntityList = PdaEwbListLogic.Query("ewbsListNo = " 
												    + "'" + taskNo.replace("'", "''") + "'");
			if(pdaEwbListEntityList != null && pdaEwbListEntityList.size() > 0){
				pdaEwbListEntity = pdaEwbListEntityList.get(0);
				et_car_text.setText(pdaEwbListEntity.getCarNo());
			}
		}
	}
}
