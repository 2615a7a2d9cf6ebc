/*
 * Screen for reporting cargo left in the wrong area: a scanned or typed waybill is checked with
 * EwbRuleUtil and sent to palletPullService, and the returned pallet rows are merged by bill code
 * into a list of rows. Tapping a row selects it and opens a dialog whose answer comes back through
 * method, which writes the current area and actual piece count into that row. Photos come from the
 * camera, are saved compressed and kept base64-encoded in attachList for the grid and the report.
 * The upload button runs verificationArgs and then uploadCargoError, which posts the selected rows
 * and photos through errorUploadService. Row selection lives in the static position-keyed map
 * CargoErrorAdapter.isSelected, so a query must run before rows can be selected or uploaded.
 */
package com.pelvaro.pda.activity;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.pelvaro.pda.adapter.CargoErrorAdapter;
import com.pelvaro.pda.adapter.ImageAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.entiy.GlobalAttachmentEntity;
import com.pelvaro.pda.entiy.PalletDataEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.UploadErrorData;
import com.pelvaro.pda.logic.LocalImgLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.Base64;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.NetWorkTools;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;
import com.pelvaro.pda.utils.img.FTPUtils;
import com.pelvaro.pda.utils.img.FileUtil;
import com.pelvaro.pda.utils.img.ImageUtils;
import com.pelvaro.pda.view.ListScrollView;
import com.pelvaro.pda.view.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scanner results arrive through scanData, and passing this activity to DialogUtil.showView makes
 * its method override the receiver of each row edit.
 */
public class CargoErrorActivity extends ScanActivity implements View.OnClickListener ,DialogUtil.CallBack{

    private ListScrollView scrollView;
    private ListView list_infor_listview;
    private Button bt_search,bt_back,bt_update;
    private TextView tv_name,tv_palletCode;
    private String data;
    private TextView title, tv_selecter;
    private CheckBox select_all;
    private List<String> stringList;
    /**
     * Replaced by every query and by every non-empty response; uploadCargoError and method read
     * its data list, so a query must have run before either is reached.
     */
    public static CargoErrorAdapter cargoErrorAdapter;
    private EditText et_taskNo;
    private NoScrollGridView gv_imgs;  //选择图片的GridView
    private Dialog dialog;
    private ImageView iv_camera;
    private ImageAdapter imgAdapter;
    /**
     * Newest photo first, because saveImgInfo inserts at index 0; the same list feeds the grid,
     * the upload payload and delLocalImg, and toCamera caps it at five entries.
     */
    private ArrayList<GlobalAttachmentEntity> attachList;  // 集合存储图片--后台
    private GlobalAttachmentEntity glob;
    private String localImgPath;
    /**
     * Path of the fixed temporary camera output; each shot overwrites it before saveImgInfo writes
     * a compressed copy under a time-based name.
     */
    private String tempName;
    /**
     * Selected-row count used by the select-all listener; unchecking only calls initDate when flag
     * is nonzero and at least the map size, which the start value 10000 meets for any map smaller
     * than that.
     */
    private int flag = 10000;


    public static void turnTOActivity(Context ctx) {
        Intent intent = new Intent(ctx, CargoErrorActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargo_error);
        // initView must run first, because initPhoto and initEvent use the views it looks up.
        initView();
        initPhoto();
        initEvent();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes the same pair of labels on every resume, including a return from the camera.
        AneMqFactory.getInstance().publishMessage(this, "异常上报", "货区错误");
    }

    @Override
    protected void onDest() {

    }

    private void initPhoto() {
        // The grid adapter gets this same list object, and refreshAdapter hands it over again
        // after each change.
        attachList = new ArrayList<>();
        imgAdapter = new ImageAdapter(this, attachList);
        gv_imgs.setAdapter(imgAdapter);
    }

    private void initEvent() {
        bt_back.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        bt_update.setOnClickListener(this);
        bt_search.setOnClickListener(this);
        select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cargoErrorAdapter != null) {
                    // Checking the box calls initDate2 and records the full map size, so a later
                    // manual uncheck passes the flag test and calls initDate.
                    if (b) {
                        cargoErrorAdapter.initDate2();
                        flag = CargoErrorAdapter.isSelected.values().size();
                    } else {
                        // Does nothing when flag is 0 or below the map size, the state a row click
                        // leaves when some row is unselected, so the setChecked(false) issued from
                        // onItemClick leaves the other selections alone.
                        if (flag == 0 || flag < CargoErrorAdapter.isSelected.values().size()) {

                        } else {
                            cargoErrorAdapter.initDate();
                        }
                    }
                }
            }
        });

        list_infor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each click appends a copyEntity clone of every row to copymList1; a row whose
                // clone throws is skipped, and uploadCargoError clears this list before rebuilding
                // it from the selected rows.
                for (PalletDataEntity entity : mList1) {
                    try {
                        copymList1.add(entity.copyEntity());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }

                // isSelected maps list position to Boolean; a selected row is cleared and its copy
                // at position i dropped, while an unselected row is marked and the edit dialog
                // opened with the position as a string.
                if (CargoErrorAdapter.isSelected.get(i)) {
                    CargoErrorAdapter.isSelected.put(i, false);
                    CargoErrorAdapter.setIsSelected(CargoErrorAdapter.isSelected);
                    copymList1.remove(i);
                    cargoErrorAdapter.notifyDataSetChanged();
                } else {
                    // Remembers the last row sent to the edit dialog.
                    index = i;
                    CargoErrorAdapter.isSelected.put(i, true);
                    CargoErrorAdapter.setIsSelected(CargoErrorAdapter.isSelected);
                    DialogUtil.showView(CargoErrorActivity.this, "a", String.valueOf(index));
                    cargoErrorAdapter.setData(mList1);
                }
                /**
                 * 全选的状态
                 */
                flag = 0;
                for (Boolean v : CargoErrorAdapter.isSelected.values()) {
                    if (v) {
                        flag++;
                    } else {
                        select_all.setChecked(false);
                    }
                }
                if (flag == CargoErrorAdapter.isSelected.values().size()) {
                    select_all.setChecked(true);
                }
            }
        });

        // A long press asks for confirmation and only the positive answer calls delLocalImg;
        // returning false reports the press as not consumed.
        gv_imgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                dialog = DialogUtil.showTips(CargoErrorActivity.this, "图片删除", "请确认是否删除这张图片？", "是", "否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        delLocalImg(position);
                    }
                });
                dialog.show();
                return false;
            }
        });
    }

    private int index;

    private void initView() {
        stringList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            stringList.add("ypf" + i);
        }
        title = (TextView) findViewById(R.id.title);
        title.setText("货区错放");
        select_all = (CheckBox) findViewById(R.id.select_all);
        scrollView = (ListScrollView) findViewById(R.id.sc_lsv);
        list_infor_listview = (ListView) findViewById(R.id.list_infor_listview);
        scrollView.setListView(list_infor_listview);
        bt_search = (Button) findViewById(R.id.bt_search);
        tv_name = (TextView) findViewById(R.id.tv_name);
        bt_back = (Button) findViewById(R.id.bt_back);
        tv_palletCode = (TextView) findViewById(R.id.tv_palletCode);
        bt_update = (Button) findViewById(R.id.bt_upload);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        gv_imgs = (NoScrollGridView) findViewById(R.id.gv_imgs);
        et_taskNo = (EditText) findViewById(R.id.et_taskNo);
        tv_palletCode = (TextView) findViewById(R.id.tv_palletCode);
        tv_selecter = (TextView) findViewById(R.id.tv_selecter);
        Utils.hideSoftInputMethod(CargoErrorActivity.this, et_taskNo);
    }

    @Override
    public void scanData(String data) {
        this.data = data;
        if (NetWorkTools.isNetAvailable(this)) {
            qurayData();
        }
    }

    /**
     * checkRules returning 0 rejects the waybill with a toast; otherwise the header fields are
     * cleared and an empty adapter installed before the request, so rows and selections from the
     * previous waybill disappear at once.
     */
    protected void qurayData() {
        if (EwbRuleUtil.checkRules(data, "1") == 0) {
            ToastTools.show(this, "不符合运单规则");
        } else {
            et_taskNo.setText(data);
            tv_palletCode.setText("");
            tv_name.setText("");
            mList1 = new ArrayList<>();
            cargoErrorAdapter = new CargoErrorAdapter(this, mList1);
            list_infor_listview.setAdapter(cargoErrorAdapter);
            Progress.showProgress(this, "");
            try {
                FocusTrayEntity focusTrayEntity = new FocusTrayEntity();
                // Requests pallet data of type "2" for this sub bill code and the user's site.
                focusTrayEntity.setType("2");
                focusTrayEntity.setSubBillCode(data);
                focusTrayEntity.setSiteCode(AppData.getInstance().getSiteCode());
                Api.palletPullService(focusTrayEntity, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Progress.dismissProgress();
                            // A resultFlag of 1 means success; any other value plays the
                            // abnormal-scan sound and shows the server's failure reason, and a
                            // parsing exception is only printed after the progress dialog is
                            // already closed.
                            ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                            if (bean.getResultFlag() == 1) {
                                List<PalletDataEntity> mList = JSONArray.parseArray(bean.getResponseStr(), PalletDataEntity.class);
                                int size = mList.size();
                                Map<String, PalletDataEntity> mapList = new HashMap<>();
                                // An empty result list leaves the rows and header fields empty.
                                if (size > 0) {
                                    for (PalletDataEntity palletDataEntity : mList) {
                                        // The map keeps the last entity seen for each bill code,
                                        // so repeated codes collapse into one row.
                                        mapList.put(palletDataEntity.getBillCode(), palletDataEntity);
                                    }
                                    mList1.clear();
                                    // Header fields come from the first entry; the sorter field is
                                    // only overwritten when that name is non-empty, and it is not
                                    // cleared with the other two, so a previous sorter can remain.
                                    tv_palletCode.setText(mList.get(0).getPalletCode());
                                    tv_name.setText(mList.get(0).getPalletUserName());
                                    if (!StringUtils.isEmpty(mList.get(0).getSortUserName())) {
                                        tv_selecter.setText(mList.get(0).getSortUserName());
                                    }
                                    // Piece count per bill code, e.g. codes [A, A, B] give the A
                                    // row a palletPiece of 2 and the B row 1.
                                    for (Object key : mapList.keySet()) {
                                        int count = 0;
                                        for (PalletDataEntity palletDataEntity : mList) {
                                            if (key.equals(palletDataEntity.getBillCode())) {
                                                count++;
                                            }
                                        }
                                        if (count > 0) {
                                            PalletDataEntity p = mapList.get(key);
                                            p.setPalletPiece(count);
                                        }
                                    }
                                    // Row order follows HashMap iteration rather than response
                                    // order, and the isSelected positions refer to this new list
                                    // and its fresh adapter.
                                    List<PalletDataEntity> mlist = new ArrayList<>(mapList.values());
                                    mList1 = mlist;
                                    cargoErrorAdapter = new CargoErrorAdapter(CargoErrorActivity.this, mlist);
                                    list_infor_listview.setAdapter(cargoErrorAdapter);
                                }
                            } else {
                                SoundAndVibratorUtil.playScanAbnormal();
                                ToastTools.show(CargoErrorActivity.this, bean.getFailureReason());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Progress.dismissProgress();
                        ToastTools.show(getApplicationContext(), "网络连接异常，请检查网络！");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private List<PalletDataEntity> mList1 = new ArrayList<>();
    private List<PalletDataEntity> copymList1 = new ArrayList<>();
    /**
     * what codes for handler messages; each maps to one toast in dispatchMessage.
     */
    private static final int FTP_CONNECT_FAILED = 3, FTP_UPLOAD_FAILED = 4;

    private static final int NO_PICTURE = 5;
    private static final int SLIP_UPLOAD_SUCCESS = 7;
    private static final int SLIP_UPLOAD_FAILED = 8;

    //自定义Handler
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case FTP_CONNECT_FAILED:
                    ToastTools.show(getApplicationContext(), "FTP服务器连接失败，图片上传失败，请重试");
                    break;
                case FTP_UPLOAD_FAILED:
                    ToastTools.show(getApplicationContext(), "图片上传失败，请重试");
                    break;
                case NO_PICTURE:
                    ToastTools.show(getApplicationContext(), "请先拍照，至少上传一张照片");
                    break;
                case SLIP_UPLOAD_SUCCESS:
                    ToastTools.show(getApplicationContext(), "异常申报成功");
                    break;
                case SLIP_UPLOAD_FAILED:
                    ToastTools.show(getApplicationContext(), "异常申报失败，请重试");
                    break;

            }
        }
    };

    //循环上传图片
    int successCount = 0;

    /**
     * Runs the FTP upload of attachList on the shared cache pool; step 1 is a connection, -1 a
     * failed connection, 0 progress, -2 a failed file and 2 one finished file, while the finally
     * block closes the progress dialog when uploadMultiFile2 returns or throws.
     */
    private void uploadData() {
        Progress.showProgress(this, "上传中...");
        AppData.getCachePool().execute(new Runnable() {
            public void run() {
                try {
                    FTPUtils.getInstance().uploadMultiFile2(attachList, new FTPUtils.UploadProgressListener() {
                        @Override
                        public void onUploadProgress(int currentStep, long uploadSize, File file) {
                            switch (currentStep) {
                                case 1:
                                    Log.e("KJ", "FTP连接成功");
                                    break;
                                case -1:
                                    Progress.dismissProgress();
                                    handler.sendEmptyMessage(FTP_CONNECT_FAILED);
                                    Log.e("KJ", "FTP连接失败...");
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
                                    Log.e("KJ", "FTP上传成功");
                                    successCount++;
                                    Log.e("KJ", "successCount:" + successCount + "--------globalAttachmentList.size():" + attachList.size());
                                    // Example: with three photos the third step-2 callback brings
                                    // successCount to 3, which triggers the report and marks the
                                    // photos with status 1 in LocalImgLogic.
                                    if (successCount == attachList.size()) {
                                        uploadCargoError();
                                        //所有图片上传成功后再记录
                                        LocalImgLogic.insertOrUpdateImgs(attachList, 1);
                                        successCount = 0;
                                    } else {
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

    private UploadErrorData uploadErrorData;

    /**
     * Builds the report from the rows selected in the adapter's own data list and posts it; it
     * stops at the first selected row lacking an actual piece count or current area, and when no
     * row is selected it only shows a toast.
     */
    private void uploadCargoError() {
        String taskno = et_taskNo.getText().toString().trim();
        String palletCode = tv_palletCode.getText().toString().trim();
        String sortUserName = tv_selecter.getText().toString().trim();
        String palletUserName = tv_name.getText().toString().trim();
        // This local flag hides the select-all field and only records whether any row is selected.
        boolean flag = false;
        uploadErrorData = new UploadErrorData();
        // Drops the clones collected by row clicks, so copymList1 ends up holding exactly the
        // selected adapter rows in list order.
        copymList1.clear();
        for (int i = 0; i < cargoErrorAdapter.data.size(); i++) {
            if (CargoErrorAdapter.getIsSelected().get(i)) {
                flag = true;
                copymList1.add(cargoErrorAdapter.data.get(i));
                if (cargoErrorAdapter.data.get(i).getActualPiece() == null
                        || StringUtils.isEmpty(cargoErrorAdapter.data.get(i).getCurrentAreaCode())) {
                    ToastTools.show(getApplicationContext(), "现位置或实数不能为空");
                    return;
                }
            }
        }
        if (!flag) {
            ToastTools.show(getApplicationContext(), "请至少选择一条数据");
        } else {
            uploadErrorData.setPalletList(copymList1);
            uploadErrorData.setReportUserName(AppData.getInstance().getUser_2().getEmployeeName());
            uploadErrorData.setReportTime(new Date());
            // A report needs the user's parent site name; without it nothing is sent.
            if (StringUtils.isEmpty(AppData.getInstance().getUser_2().getParentSiteName())) {
                ToastTools.show(this, "当前网点为空，不允许上报");
                return;
            } else {
                uploadErrorData.setSiteName(AppData.getInstance().getUser_2().getParentSiteName());
            }
            uploadErrorData.setReportUserCode(AppData.getInstance().getUser_2().getEmployeeNo());
            // The site id is stored as a string and parsed to int here.
            uploadErrorData.setSiteId(Integer.parseInt(AppData.getInstance().getSiteId()));
            // Photos travel inside the request, each carrying the base64 content set in
            // saveImgInfo.
            uploadErrorData.setAttachList(attachList);
            try {
                Progress.showProgress(this, "");
                Api.errorUploadService(uploadErrorData, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Progress.dismissProgress();
                        ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                        // On success the toast is posted through the handler and the screen
                        // closes; on failure the screen stays open with the server's reason shown.
                        if (bean.getResultFlag() == 1) {
                            handler.sendEmptyMessage(SLIP_UPLOAD_SUCCESS);
                            finish();
                        } else {
                            ToastTools.show(getApplicationContext(), bean.getFailureReason());
                            Log.e("KJ", "volleyError:" + bean.getFailureReason());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Progress.dismissProgress();
                        ToastTools.show(getApplicationContext(), "网络连接异常，请检查网络！");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Progress.dismissProgress();
                handler.sendEmptyMessage(SLIP_UPLOAD_FAILED);
            }
        }
    }

    /**
     * 判断数据
     */
    private boolean verificationArgs() {
        // Checks in a fixed order (waybill, sorter, pallet code, pallet user name, at least one
        // photo) and stops at the first gap with its own message.
        String taskno = et_taskNo.getText().toString().trim();
        if (StringUtils.isEmpty(taskno)) {
            ToastTools.show(getApplicationContext(), "运单号为空");
            return false;
        }
        String sortUserCode = tv_selecter.getText().toString().trim();
        if (StringUtils.isEmpty(sortUserCode)) {
            ToastTools.show(getApplicationContext(), "分拣人为空");
            return false;
        }
        String palletCode = tv_palletCode.getText().toString().trim();
        if (StringUtils.isEmpty(palletCode)) {
            ToastTools.show(getApplicationContext(), "集托号为空");
            return false;
        }

        String palletUserName = tv_name.getText().toString().trim();
        if (StringUtils.isEmpty(palletUserName)) {
            ToastTools.show(getApplicationContext(), "集托人姓名为空");
            return false;
        }
        if (attachList == null || attachList.size() == 0) {    //无图片数据
            handler.sendEmptyMessage(NO_PICTURE);
            return false;
        }
        return true;
    }

    /**
     * 开启拍照 保存本地
     */
    private void toCamera() {
        // Refuses to start when the SD card is unusable or five photos already exist.
        if (!DeviceUtil.isSDCanUse()) {
            ToastTools.show(this, "SD卡暂时不能使用");
            return;
        } else {
            if (null != attachList && attachList.size() == 5) {
                ToastTools.show(this, "当前最多允许5张照片");
                return;
            }
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
         /*保存拍照的相片*/
        File file = new File(FileHandle.PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Every shot reuses the same temporary file name, so only one pending capture is kept.
        tempName = FileHandle.PHOTO_PATH + "img_ane_temp.jpg";
        Uri uri = Uri.fromFile(new File(tempName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 2 is what onActivityResult matches to call saveImgInfo.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture does not return RESULT_OK and leaves the photo list
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    saveImgInfo();
                    //删除多余照片
                    ImageUtils.deleteLatestPhoto(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 处理异常图片
     */
    private void saveImgInfo() {
        try {
            // Scales the temporary shot, then saves a compressed JPEG under a name built from the
            // current time and records its size in kb.
            Bitmap bmp = ImageUtils.ChangeBitmapSize(tempName);
            String time = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
            String realName = "img_" + time;
            localImgPath = FileHandle.PHOTO_PATH + realName + ".jpg";
            long kb = ImageUtils.saveCompressBitmap(bmp, localImgPath);
            glob = new GlobalAttachmentEntity();
            glob.setDataType(11);
            glob.setAttachName(realName);
            glob.setAttachSuffix("jpg");
            glob.setAttSize(kb);
            glob.setRdStatus(0);
            glob.setLocalPath(localImgPath);
            String ftpPath = TimeUtils.DATE_FORMAT_NORMAL_YMD.format(new Date());
            ftpPath = "/errorFdm/" + ftpPath + "/";
            String ftpFileName = ftpPath + UUID.randomUUID().toString() + ".jpg";
            ftpFileName = ftpFileName.replaceAll("-", "");
            // A save reporting 0 kb drops the photo; otherwise the file is read back,
            // base64-encoded, put first in the list, stored through LocalImgLogic and shown in the
            // grid.
            if (kb != 0) {
                //获取图片二进制字符串
                byte[] data = FileUtil.getBytes(localImgPath);
                String fileStr = Base64.encode(data);
                glob.setAttachFileStr(fileStr);// 设置文件base64形式字符串
                attachList.add(0, glob);
                LocalImgLogic.insertOrUpdateImg(glob);
                refreshAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_search:
                // Search uses the typed waybill and goes through the same rule check and network
                // test as a scan.
                data = et_taskNo.getText().toString().trim();
                if (NetWorkTools.isNetAvailable(this)) {
                    qurayData();
                }
                break;
            case R.id.iv_camera:
                toCamera();
                break;
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_upload:
                if (verificationArgs()) {
                    // The upload button sends the report right after validation, with the photos
                    // carried as base64 in the payload.
                    uploadCargoError();
                }
                break;
        }
    }

    /**
     * 删除图片
     */
    private void delLocalImg(int position) {
        GlobalAttachmentEntity glob = attachList.get(position);
        File file = new File(glob.getLocalPath());
        if (file.exists()) {
            file.delete();
        }
        attachList.remove(glob);
        refreshAdapter();
        LocalImgLogic.delUploadImgs("localPath = '" + glob.getLocalPath() + "'");
    }

    private void refreshAdapter() {
        // imgAdapter is null only before initPhoto has run.
        if (null != imgAdapter) {
            imgAdapter.setData(attachList);
            imgAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void method(String text1, String text2, String index) {
        // Runs when either field is non-empty. An empty text2 leaves the count unset, which the
        // upload check then reports.
        if (!StringUtils.isEmpty(text1) || !StringUtils.isEmpty(text2)) {
            int position = Integer.parseInt(index);
            // Edits the adapter's own list in place and points mList1 at it, so later clicks and
            // uploadCargoError see the entered area and count.
            mList1 = cargoErrorAdapter.data;
            mList1.get(position).setCurrentAreaCode(text1);
            mList1.get(position).setActualPiece(StringUtils.isEmpty(text2) ? null : Integer.valueOf(text2));
            // Marks the edited row with type "1" before the adapter is refreshed.
            mList1.get(position).setType("1");
            cargoErrorAdapter.setData(mList1);
        }
    }
}
