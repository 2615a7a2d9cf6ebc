/*
 * Lets an operator report a pallet-binding error. A waybill number, typed or scanned, is checked
 * against a waybill rule and used to pull the pallet it belongs to, whose rows are grouped by bill
 * code with a piece count each. Tapping a row opens a dialog whose entered actual count comes back
 * through method1, which marks the row and stores the count. Photos from the system camera are
 * compressed, Base64-encoded, kept in attachList (up to five) and recorded through LocalImgLogic,
 * and a long press deletes one. Upload needs the waybill, pallet code, pallet user name, at least
 * one photo and an actual count on every row, then sends rows, reporter, site and photos in one
 * request and closes the screen on success.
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
import com.pelvaro.pda.adapter.BindErrorAdapter;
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
 * Extends ScanActivity, which hands scanner results to scanData, and implements
 * DialogUtil.CallBack1 so the count dialog opened from a row can return the entered value through
 * method1.
 */
public class BindErrorActivity extends ScanActivity implements View.OnClickListener,DialogUtil.CallBack1 {

    private TextView title;
    private Button bt_back;
    private Button bt_search;
    private Button bt_upload;
    private ImageView iv_camera;
    private NoScrollGridView gv_imgs;
    private TextView tv_bind_number;//集托号
    private TextView tv_name;//集托人姓名
    private EditText et_taskNo;

    private EditText et_total;
    private ListView list_infor_listview;
    private EditText et_true_no;

    private String tempName;            //暂时的图片名称，用于保存图片信息的时候
    private String localImgPath;        //待上传照片的本地路径
    private ImageAdapter imgAdapter;    //上传照片适配器
    private ArrayList<GlobalAttachmentEntity> attachList; //上传的附件列表
    /**
     * Attachment built by the latest saveImgInfo call; it is replaced on each capture.
     */
    private GlobalAttachmentEntity glob;
    /**
     * Holds the delete-confirmation dialog of the latest long press.
     */
    private Dialog dialog;

    private String data;//输入运单号
    /**
     * Rebuilt by each query; method1 reads its data list so that edits land on the same list
     * uploadBindError later sends.
     */
    public static BindErrorAdapter bindErrorAdapter;
    /**
     * Rows grouped by bill code for the current pallet; reset to empty at the start of each query,
     * so a failed or empty query leaves no rows to send.
     */
    private List<PalletDataEntity> mList1=new ArrayList<>();
    private ListScrollView scrollView;

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void turnTOActivity(Context ctx) {
        Intent intent = new Intent(ctx, BindErrorActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_error);
        // initView must run before initPhoto and initEvent, because both use views it looks up.
        initView();
        initPhoto();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the foreground, not only after creation.
        AneMqFactory.getInstance().publishMessage(this,"异常上报","绑托错误");
    }

    private void initPhoto() {
        attachList = new ArrayList<>();
        // The adapter is built over attachList itself, and refreshAdapter hands the same list back
        // after each add or delete.
        imgAdapter = new ImageAdapter(this, attachList);
        gv_imgs.setAdapter(imgAdapter);
    }

    private void initEvent() {
        bt_back.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        bt_upload.setOnClickListener(this);
        bt_search.setOnClickListener(this);

        gv_imgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id)
            {
                dialog = DialogUtil.showTips(BindErrorActivity.this, "图片删除", "请确认是否删除这张图片？", "是","否", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // position is captured at the long press and used only if the user
                        // confirms.
                        delLocalImg(position);
                    }
                });
                dialog.show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        list_infor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // Passes the row index as a string; the count entered in the dialog comes back
                // with that same index through method1.
                DialogUtil.showView1(BindErrorActivity.this,"b",String.valueOf(index));

            }
        });
    }

    private void initView(){
        scrollView=(ListScrollView)findViewById(R.id.sc_lsv);

        list_infor_listview=(ListView)findViewById(R.id.list_infor_listview);
        scrollView.setListView(list_infor_listview);

        title = (TextView)findViewById(R.id.title);
        title.setText("绑托错误");

        bt_upload = (Button)findViewById(R.id.bt_upload);
        bt_search = (Button)findViewById(R.id.bt_search);
        bt_back = (Button)findViewById(R.id.bt_back);
        iv_camera = (ImageView)findViewById(R.id.iv_camera);
        gv_imgs = (NoScrollGridView)findViewById(R.id.gv_imgs);
        tv_bind_number = (TextView)findViewById(R.id.tv_bind_number);
        tv_name = (TextView)findViewById(R.id.tv_name);
        et_taskNo = (EditText)findViewById(R.id.et_taskNo);
        Utils.hideSoftInputMethod(this, et_taskNo);
    }
    @Override
    protected void onDest() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_search:
                // Search reads the typed number, while a scan sets data directly in scanData; both
                // then query only when the network is available, and otherwise nothing is
                // requested.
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
                //数据上传
                if (verificationArgs() ){
                    uploadBindError();
                }
                break;
        }
    }

    @Override
    public void scanData(String scanResult) {
        data = scanResult;
        if (NetWorkTools.isNetAvailable(this)) {
            qurayData();
        }
    }

    protected void qurayData() {
        // A return of 0 from checkRules rejects the number before any field is touched, so the
        // previous pallet stays on screen.
        int i = EwbRuleUtil.checkRules(data, "1");
        if (i == 0) {
            ToastTools.show(this, "不符合运单规则");
        } else {
            // The field is filled because verificationArgs and uploadBindError read the field, not
            // data; without this a scanned number would never reach the upload.
            et_taskNo.setText(data);
            // Header and rows are cleared before the request, so a failed query leaves an empty
            // pallet code, which blocks upload in verificationArgs.
            tv_bind_number.setText("");
            tv_name.setText("");
            mList1 = new ArrayList<>();
            bindErrorAdapter = new BindErrorAdapter(this, mList1);
            list_infor_listview.setAdapter(bindErrorAdapter);
            Progress.showProgress(this, "");
            try {
                final FocusTrayEntity focusTrayEntity = new FocusTrayEntity();
                focusTrayEntity.setType("2");
                focusTrayEntity.setSubBillCode(data);
                focusTrayEntity.setSiteCode(AppData.getInstance().getSiteCode());
                Api.palletPullService(focusTrayEntity, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Progress.dismissProgress();
                            // Any exception while parsing or grouping, for example a null bill
                            // code reaching key.equals, is caught below and only printed, leaving
                            // the cleared screen.
                            ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                            if (resultBean.getResultFlag() == 1) {
                                List<PalletDataEntity> mList = JSONArray.parseArray(resultBean.getResponseStr(), PalletDataEntity.class);
                                int size = mList.size();
                                Map mapList = new HashMap();
                                // An empty result list leaves the header, the rows and mList1
                                // empty.
                                if (size > 0) {
                                    // Keyed by bill code, so for a repeated code the map keeps the
                                    // last row of the response.
                                    for (PalletDataEntity ps : mList) {
                                        mapList.put(ps.getBillCode(), ps);
                                    }
                                    mList1.clear();
                                    // The header takes pallet code and user name from the first
                                    // row of the response.
                                    tv_bind_number.setText(mList.get(0).getPalletCode());
                                    tv_name.setText(mList.get(0).getPalletUserName());
                                    // 统计每个运单号在托盘中的件数
                                    for (Object key : mapList.keySet()) {
                                        // For each bill code, counts the response rows carrying
                                        // it; rows A, A, B give A a piece count of 2 and B a count
                                        // of 1, and the screen shows two rows.
                                        int count = 0;
                                        for (PalletDataEntity entity : mList) {
                                            if (key.equals(entity.getBillCode())) {
                                                count++;
                                            }
                                        }
                                        if (count > 0) {
                                            PalletDataEntity temp = (PalletDataEntity) mapList.get(key);
                                            temp.setPalletPiece(count);
                                        }
                                    }
                                    List<PalletDataEntity> mlist = new ArrayList();
                                    // HashMap values come out in no fixed order, so the rows need
                                    // not follow the response order.
                                    mlist.addAll(mapList.values());

                                    // mList1 and the new adapter share this list, so edits made
                                    // through the adapter reach the upload.
                                    mList1 = mlist;
                                    bindErrorAdapter = new BindErrorAdapter(BindErrorActivity.this, mlist);
                                    list_infor_listview.setAdapter(bindErrorAdapter);
                                }
                            } else {
                                // Any result flag other than 1 plays the abnormal-scan feedback
                                // and shows the server's failure reason; the cleared screen is
                                // kept.
                                SoundAndVibratorUtil.playScanAbnormal();
                                ToastTools.show(BindErrorActivity.this, resultBean.getFailureReason());
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Progress.dismissProgress();
                        ToastTools.show(BindErrorActivity.this.getApplicationContext(), "网络连接异常，请检查网络！");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    int successCount = 0;

    private void uploadData() {
        if (!verificationArgs()) {
            return;
        }

        Progress.showProgress(this, "上传中...");
        AppData.getCachePool().execute(new Runnable() {
            @Override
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
                                case 2:
                                    Log.e("KJ", "FTP上传成功");
                                    successCount++;
                                    Log.e("KJ", "successCount:" + successCount + "--------attachList.size():" + attachList.size());
                                    if (successCount == attachList.size()) {
                                        //此处需要上传数据
                                        uploadBindError();
                                        LocalImgLogic.insertOrUpdateImgs(attachList, 1);
                                        successCount = 0;
                                    } else {
                                        Log.e("KJ", "FTP未全部上传");
                                    }

                                    break;
                                case 0:
                                    Log.e("KJ", "FTP上传中...");
                                    break;
                                case -2:
                                    Progress.dismissProgress();
                                    handler.sendEmptyMessage(FTP_UPLOAD_FAILED);
                                    Log.e("KJ", "FTP上传失败");
                                    break;
                                default:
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

    private void uploadBindError() {
        String taskNo = et_taskNo.getText().toString().trim();//运单号
        String pallerNo = tv_bind_number.getText().toString().trim();//集托号
        String piler = tv_name.getText().toString().trim();//集托人姓名

        UploadErrorData uploadErrorData = new UploadErrorData();

        // Each row must carry an actual count, which only method1 sets, so every row has to be
        // edited through the dialog before upload; an empty row list passes this check.
        for (PalletDataEntity entity : mList1) {
            if (entity.getActualPiece()==null){
                ToastTools.show(getApplicationContext(),"实数不能为空");
                return;
            }
        }

        // Reporter name, code and site name come from the logged-in user, the site id string is
        // parsed as an integer before the request starts, and the attachments carry their Base64
        // file contents in the same request.
        uploadErrorData.setPalletList(mList1);
        uploadErrorData.setReportUserName(AppData.getInstance().getUser_2().getEmployeeName());
        uploadErrorData.setReportUserCode(AppData.getInstance().getUser_2().getEmployeeNo());
        uploadErrorData.setReportTime(new Date());
        uploadErrorData.setSiteName(AppData.getInstance().getUser_2().getParentSiteName());
        uploadErrorData.setSiteId(Integer.parseInt(AppData.getInstance().getSiteId()));
        uploadErrorData.setAttachList(attachList);

        try {
            Progress.showProgress(this, "");
            Api.errorUploadService(uploadErrorData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Progress.dismissProgress();

                    ResultBean resultBean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                    // On success the toast is posted and the screen closes; on failure the form
                    // stays, so the user can retry with the same rows and photos.
                    if (resultBean.getResultFlag() == 1) {
                        handler.sendEmptyMessage(SLIP_UPLOAD_SUCCESS);
                        BindErrorActivity.this.finish();
                    } else {
                        ToastTools.show(BindErrorActivity.this.getApplicationContext(), resultBean.getFailureReason());
                        Log.e("KJ", "volleyError:" + resultBean.getFailureReason());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Progress.dismissProgress();
                    ToastTools.show(BindErrorActivity.this.getApplicationContext(), "网络连接异常，请检查网络！");
                }
            });
        } catch (Exception e) {
            // A failure while building or sending the request dismisses the progress and posts
            // SLIP_UPLOAD_FAILED.
            e.printStackTrace();
            Progress.dismissProgress();
            handler.sendEmptyMessage(SLIP_UPLOAD_FAILED);
        }
    }

    private boolean verificationArgs() {
        // Checks run in order and stop at the first missing value, so only one message shows;
        // pallet code and user name are filled only by a successful, non-empty query, so upload
        // needs a query first.
        String taskNo = et_taskNo.getText().toString().trim();//运单号
        if (StringUtils.isEmpty(taskNo)) {
            ToastTools.show(getApplicationContext(), "运单号为空");
            return false;
        }

        String pallerNo = tv_bind_number.getText().toString().trim();//集托号
        if (StringUtils.isEmpty(pallerNo)) {
            ToastTools.show(getApplicationContext(), "集托号为空");
            return false;
        }

        String piler = tv_name.getText().toString().trim();//集托人姓名
        if (StringUtils.isEmpty(piler)) {
            ToastTools.show(getApplicationContext(), "集托人姓名为空");
            return false;
        }

        if (attachList == null || attachList.size() == 0) {
            // Missing photos are reported through the handler rather than a direct toast.
            handler.sendEmptyMessage(NO_PICTURE);
            return false;
        }

        return true;
    }

    private void toCamera() {
        //跳转到系统照相机
        if (!DeviceUtil.isSDCanUse()) {
            ToastTools.show(this, "SD卡暂时不能使用");
        } else if (attachList != null && attachList.size() == 5) {
            ToastTools.show(this, "当前最多允许5张照片");
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //拍摄的图片进行临时存放
            File file = new File(FileHandle.PHOTO_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Every capture writes to this same temporary file, overwriting the previous one;
            // saveImgInfo reads it back through tempName.
            tempName = FileHandle.PHOTO_PATH + "img_ane_temp.jpg";
            Uri uri = Uri.fromFile(new File(tempName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Request code 2 is the one onActivityResult matches to save the photo.
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns a different result code and adds nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    saveImgInfo();
                    ImageUtils.deleteLatestPhoto(this);
                    break;

                default:
                    break;
            }
        }
    }

    private void saveImgInfo() {
        try {
            // The temporary capture is resized, then saved compressed under a timestamped name in
            // the same photo folder; the returned size decides whether the photo is kept.
            Bitmap bmp = ImageUtils.ChangeBitmapSize(tempName);
            String time = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
            //图片名称
            String realName = "img_" + time;

            //获取待上传图片文件
            localImgPath = FileHandle.PHOTO_PATH + realName + ".jpg";
            //获取压缩后得图片大小
            long kb = ImageUtils.saveCompressBitmap(bmp, localImgPath);

            //组装返回结果
            glob = new GlobalAttachmentEntity();
            glob.setDataType(11);                //11:JPG    12:MP4
            glob.setAttachName(realName);
            glob.setAttachSuffix("jpg");
            glob.setAttSize(kb);

            glob.setRdStatus(0);                            //0:新增
            glob.setLocalPath(localImgPath);                //新增时记录本地路径

            // The server path becomes /errorFdm/<formatted date>/<UUID>.jpg; replaceAll strips
            // every hyphen in the whole path, including any the date pattern produces, so the
            // 36-character UUID shrinks to 32 characters.
            String ftpPath = TimeUtils.DATE_FORMAT_NORMAL_YMD.format(new Date());
            ftpPath = "/errorFdm/" + ftpPath + "/";
            ftpPath += UUID.randomUUID().toString() + ".jpg";
            ftpPath = ftpPath.replaceAll("-", "");
            glob.setAttachUrl(ftpPath);

            // A size of 0 drops the photo without adding it to the list or the local store.
            if (kb != 0) {
                byte[] data = FileUtil.getBytes(localImgPath);
                String fileStr = Base64.encode(data);
                glob.setAttachFileStr(fileStr);

                attachList.add(0, glob); //最新照片排在最上端
                // Recorded in the local image store so delLocalImg can later remove it by local
                // path.
                LocalImgLogic.insertOrUpdateImg(glob);
                refreshAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delLocalImg(int position) {
        // Deletes the compressed file, drops the entry from the list and removes the local store
        // rows whose localPath equals this path.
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
        // imgAdapter exists only after initPhoto has run.
        if (imgAdapter != null) {
            imgAdapter.setData(attachList);
            imgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so messages posted
     * from network callbacks show their toasts on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage runs first, then the code is mapped to its toast; unknown
            // codes are ignored.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case NO_PICTURE:
                    ToastTools.show(getApplicationContext(), "请先拍照，至少上传一张照片");
                    break;
                case FTP_CONNECT_FAILED:
                    ToastTools.show(getApplicationContext(), "FTP服务器连接失败，图片上传失败，请重试");
                    break;
                case FTP_UPLOAD_FAILED:
                    ToastTools.show(getApplicationContext(), "图片上传失败，请重试");
                    break;
                case SLIP_UPLOAD_SUCCESS:
                    ToastTools.show(getApplicationContext(), "异常申报成功");
                    break;
                case SLIP_UPLOAD_FAILED:
                    ToastTools.show(getApplicationContext(), "异常申报失败，请重试");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Message codes for the handler; only their being distinct matters.
     */
    private static final int NO_PICTURE = 5;
    private static final int FTP_CONNECT_FAILED = 3;
    private static final int FTP_UPLOAD_FAILED = 4;
    private static final int SLIP_UPLOAD_FAILED = 8;
    private static final int SLIP_UPLOAD_SUCCESS = 7;

    @Override
    public void method1(String text1,String index) {
        // An empty entry returns early and leaves the row unchanged.
        if (StringUtils.isEmpty(text1)||StringUtils.isEmpty(text1)){
            return;
        }
        // index is the row position passed to showView1 as a string; it and text1 both go through
        // Integer.parseInt, so non-numeric text throws NumberFormatException.
        int n =Integer.parseInt(index);
        // Reads the adapter's list so that the edit and the upload use the same list.
        mList1 = bindErrorAdapter.data;
        // An entered count below the expected piece count marks the row type "3", otherwise "2";
        // with 5 expected, entering 3 gives "3", and entering 5 or 6 gives "2".
        if(mList1.get(n).getPalletPiece()>Integer.parseInt(text1)){
            mList1.get(n).setType("3");
        } else {
            mList1.get(n).setType("2");
        }
        mList1.get(n).setActualPiece(Integer.parseInt(text1));
        // Hands the list back to the adapter so the row shows the new count.
        bindErrorAdapter.setData(mList1);
    }
}
