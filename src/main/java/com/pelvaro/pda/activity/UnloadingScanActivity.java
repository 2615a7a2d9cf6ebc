/*
 * Drives the unloading-scan screen, from entering or scanning a task number to handing off to the
 * next step. A task number typed or scanned is first checked against locally paused tasks. It then
 * goes through the judge request (load button only) and the download request, whose first manifest
 * entity becomes the shared pdaEwbListEntity shown in the read-only fields. Submitting checks the
 * inputs, requires photos for sites whose name contains "分拨", and stores a picture record. It then
 * asks for the seal status and the platform verification before saveData writes the manifest,
 * waybills and packages on a pool thread. The main-thread handler then opens either the task-scan
 * screen (message 1) or the label screen (message 2). The flags bScan and dialog_type, and the
 * message_tv pointer, are shared across these callbacks, and pdaEwbListEntity must be loaded
 * before anything in the submit path runs.
 */
package com.pelvaro.pda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.UploadPictureAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.VolleyUntil;
import com.pelvaro.pda.entiy.AttachmentEntity;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.PdaEwbResponseEntity;
import com.pelvaro.pda.entiy.PlatformEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.HewbListLogic;
import com.pelvaro.pda.logic.LoadAndUnloadUploadImageLogic;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.logic.PdaEwbInfoLogic;
import com.pelvaro.pda.logic.PdaEwbListLogic;
import com.pelvaro.pda.logic.UserLoginLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;
import com.pelvaro.pda.utils.img.ImageUtils;
import com.pelvaro.pda.utils.space.SpaceUtil;
import com.pelvaro.pda.view.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 卸车
 */

public class UnloadingScanActivity extends ScanActivity implements View.OnClickListener{

    private TextView title_tv;
    private Button btn_unload_xg;
    private Button load_task_id;
    private Button submit;
    private EditText task_id,et_unload_xg,car_id,forward_station,s_v,d_s_d,mini,time_et,normal;
    /**
     * First manifest entity from the last successful download; null until loadshowdata runs,
     * cleared again by initParamers, and submitshow refuses to continue while it is null.
     */
    private PdaEwbListEntity pdaEwbListEntity;
    /**
     * Both dialogs are built lazily by getOkDialog and getSingleBtnDialog and then reused for
     * every later message.
     */
    private AlertDialog okDialog,singleBtnDialog;
    /**
     * Points at the message view of whichever dialog getter ran last, so a caller must fetch the
     * dialog before setting the text, or the text lands in the other dialog.
     */
    private TextView message_tv,unsend_count;
    private Dialog tipsDialog;
    /**
     * Chooses what the OK button of okDialog does: 1 continues to loadshow after a judge warning,
     * 2 enables submit after the not-this-station question.
     */
    private int dialog_type;
    private EditText et_space_position;
    /**
     * Task number last sent by validateTask, trimmed of surrounding spaces.
     */
    private String trim;

    //拍照相关变量
    private ImageView iv_camera;
    private NoScrollGridView gv_imgs;
    private UploadPictureAdapter imgAdapter;

    /**
     * Picture record that is stored by insertPictureToTable; its operation attach list is the same
     * list object as attachmentList once a photo has been saved.
     */
    private UpPictureEntity attachEntity;
    /**
     * Photos shown in the grid, newest first because saveImgInfo inserts at index 0; the adapter
     * and attachEntity both read this list.
     */
    private ArrayList<AttachmentEntity> attachmentList;
    /**
     * Fixed file the camera writes each shot to, so every capture overwrites the previous raw
     * image before it is resized into localImgPath.
     */
    private String tempName;//相机返回路径
    /**
     * Path of the resized copy written by the most recent saveImgInfo call.
     */
    private String localImgPath;
    private Dialog photoDialog;
    /**
     * True while a download or a local save is running; scanData ignores scans while it is set,
     * and the response, error and handler callbacks clear it.
     */
    private boolean bScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unload_car_task_layout);
        // initview must run before initValue, because initValue writes into task_id and may start
        // a request right away; initFocusListener runs last and attaches its listeners to the
        // views that initview looked up.
        initview();
        initValue();
        initFocusListener();
    }

    /**
     * Publishes the arrival message every time the screen comes to the front, not just on first
     * creation.
     */
    protected void onResume() {
        super.onResume();
        AneMqFactory.getInstance().publishMessage(this,"到达卸车","卸车扫描任务下拉");
    }

    /**
     * Starts with an empty photo list and a fresh picture record; gv_imgs must already be looked
     * up, which initCamera does first in initview.
     */
    private void initPhoto() {
        attachEntity = new UpPictureEntity();
        attachmentList = new ArrayList<AttachmentEntity>();
        imgAdapter = new UploadPictureAdapter(this,attachmentList);
        gv_imgs.setAdapter(imgAdapter);
    }

    @Override
    protected void onDest() {
        tempName = null;
        attachEntity = null;

        // Releases the photo list, the handler, the views, the four dialogs and the adapter before
        // cancelling the requests in flight, so no later callback works on live UI objects of this
        // screen.
        ReleaseResUtil.releaseList(attachmentList);
        ReleaseResUtil.releaseHandler(handler);
        ReleaseResUtil.releaseView(btn_unload_xg,submit,load_task_id,task_id,et_unload_xg,car_id,forward_station,s_v,
                d_s_d,mini,time_et,title_tv,unsend_count,message_tv,iv_camera,gv_imgs);

        ReleaseResUtil.releaseDialog(okDialog);
        ReleaseResUtil.releaseDialog(singleBtnDialog);
        ReleaseResUtil.releaseDialog(tipsDialog);
        ReleaseResUtil.releaseDialog(photoDialog);

        ReleaseResUtil.releaseAdapter(imgAdapter);

        // Cancels pending requests by their tags, so a response that arrives after the screen
        // closes is not delivered.
        VolleyUntil.cancelRequest("taskValidateService","pdaEwbsDownloadService","palletRatioQueryService","platformVerificationService");
    }

    private void initview(){
        // initCamera has to come first: initPhoto binds the adapter to gv_imgs and
        // cameraEventClickListener registers on iv_camera and gv_imgs, and both views are found
        // there.
        initCamera();
        initPhoto();
        cameraEventClickListener();

        title_tv = (TextView) findViewById(R.id.title);
        btn_unload_xg = (Button)findViewById(R.id.btn_xg);
        btn_unload_xg.setOnClickListener(this);

        load_task_id = (Button)findViewById(R.id.load_task_id);
        load_task_id.setOnClickListener(this);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        task_id = (EditText) findViewById(R.id.task_id);
        task_id.requestFocus();
        et_unload_xg = (EditText) findViewById(R.id.et_xg);
        Utils.checkInputByNumber(et_unload_xg);
        car_id = (EditText) findViewById(R.id.car_id);
        forward_station = (EditText) findViewById(R.id.forward_station);
        s_v = (EditText) findViewById(R.id.s_v);
        d_s_d = (EditText) findViewById(R.id.d_s_d);
        mini = (EditText) findViewById(R.id.mini);
        time_et = (EditText)findViewById(R.id.time_v);
        normal = (EditText)findViewById(R.id.normal);

        title_tv.setText("卸车扫描");

        // et_space_position was found in initCamera, so it is already set here; the soft keyboard
        // is suppressed for it and for the task field, which are meant to be filled by scanning.
        Utils.hideSoftInputMethod(this,et_space_position);
        Utils.hideSoftInputMethod(this,task_id);

        // With TYPE_NULL no keyboard opens for the platform field; it is filled by scanning, and
        // the btn_xg button pads it.
        et_unload_xg.setInputType(InputType.TYPE_NULL);
        unsend_count=(TextView)findViewById(R.id.unsend_count);
        unUploadCount();

       et_unload_xg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    fomatData();
                }
            }
        });
    }

    private void cameraEventClickListener() {
        iv_camera.setOnClickListener(this);

        // Long-pressing a thumbnail asks for confirmation and then deletes the photo at that grid
        // position through delLocalImg.
        gv_imgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                photoDialog = DialogUtil.showTips(UnloadingScanActivity.this,"图片删除","请确认是否删除这张图片？", "是", "否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        delLocalImg(position);
                    }
                });
                photoDialog.show();
                return false;
            }
        });
    }

    private void initCamera() {
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        et_space_position = (EditText) findViewById(R.id.et_space_position);
        gv_imgs = (NoScrollGridView) findViewById(R.id.gv_imgs);
    }

    private void initValue() {
        // When the caller passed a task number in the "taskNo" extra, it is shown and validated at
        // once, as if the load button had been pressed.
        String taskNo = getIntent().getStringExtra("taskNo");
        if(!StringUtils.isEmpty(taskNo)){
            task_id.setText(taskNo);
            validateTask();
        }
    }

    //删除图片
    private void delLocalImg(int position) {
        // The position comes from the grid, whose adapter shows attachEntity's operation list, so
        // the index points at the same entry; the compressed file on disk is deleted first and
        // then the list entry is removed.
        AttachmentEntity entity = (AttachmentEntity) attachEntity.getOperationAttachList().get(position);
        File file = new File(entity.getAttachUrl());
        if(file.exists()){
            file.delete();
        }

        //从list集合中删掉这张图片
        attachEntity.getOperationAttachList().remove(entity);

        //更新adapter
        refreshAdapter();

    }

    /**
     * Only the load button and initValue call this; the same task number and code "22" go to the
     * download service afterwards.
     */
    private void validateTask() {
        try {
            trim = task_id.getText().toString().trim();
            Api.pdaEwbsJudge(trim, "22", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                    Log.i(TAG, resultBean.toString());
                    // Result flag 2 is a warning that the user can override: dialog_type 1 makes
                    // OK go on to loadshow. Flag 0 shows the reason and stops, and any other flag
                    // downloads at once.
                    if (resultBean.getResultFlag() == 2) {
                        dialog_type = 1;
                        // message_tv is pointed at a dialog's text view by its getter, so its text
                        // is set after getOkDialog has run.
                        getOkDialog().show();
                        message_tv.setText(resultBean.getFailureReason());
                    } else if (resultBean.getResultFlag() == 0) {
                        ToastTools.show(getApplicationContext(), resultBean.getFailureReason());
                    } else {
                        loadshow();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastTools.show(UnloadingScanActivity.this, "网络连接异常，请检查网络！");
                }
            });
        } catch (Exception e) {
        }

    }
    /**
     * Clears every read-only field and drops the loaded manifest, so a failed download never
     * leaves the data of the previous task on screen.
     */
    private void initParamers() {
        et_unload_xg.setText("");
        car_id.setText("");
        forward_station.setText("");
        time_et.setText("");
        s_v.setText("");
        d_s_d.setText("");
        mini.setText("");
        normal.setText("");

        pdaEwbListEntity = null;
    }

    @Override
    public void onClick(View v) {
        // Handles the screen buttons and the buttons inside okDialog and singleBtnDialog, which
        // also register this activity as their click listener.
        switch (v.getId()){
            case R.id.load_task_id ://加载任务号
                // A task number that is already paused locally is refused before any network call;
                // otherwise the judge request runs before the download.
                if (checkForSave(task_id.getText().toString().trim())){
                    validateTask();
                }
                break;
            case R.id.submit ://提交
                submitshow();
                break;
            case R.id.iv_camera ://拍照按钮
                if(!DeviceUtil.isCameraCanUse()){
                    ToastTools.show(UnloadingScanActivity.this, "系统相机异常，无法拍照");
                    return;
                }
                // Nothing happens when no manifest is loaded; photos are only allowed when the
                // loaded site name contains "分拨".
                if(null != pdaEwbListEntity){
                    if(pdaEwbListEntity.getSiteName().contains("分拨")){
                        toCamera();
                    }else{
                        ToastTools.show(this, "不是干线不允许拍照");
                    }
                }
                break;
            case R.id.ok_btn://提示对话框确定
                // OK on the shared dialog acts according to dialog_type, which the code that
                // showed the dialog set just before.
                okDialog.dismiss();
                switch (dialog_type){
                    case 1:
                        loadshow();
                        break;
                    case 2:
                        submit.setEnabled(true);
                        break;
                }
                break;
            case R.id.cancel_btn://提示对话框取消
                // Cancel leaves submit disabled, so the user cannot unload a manifest they
                // declined.
                okDialog.dismiss();
                submit.setEnabled(false);
                break;
            case R.id.btn_xg://格式化月台号
                // Pads the platform number to three digits only when the field has text.
                if(et_unload_xg.getText().toString().length()!=0){
                    fomatData();
                }
                break;
            case R.id.single_btn:
                singleBtnDialog.dismiss();
                break;
        }
    }

    private void toCamera() {
        // The limit is checked against the stored list, which grows by one per saved shot, so a
        // sixth photo is refused.
        if (attachEntity.getOperationAttachList() != null && attachEntity.getOperationAttachList().size() == 5) {
            ToastTools.show(this, "当前最多允许5张照片");
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(FileHandle.PHOTO_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The camera writes to this fixed temp file; saveImgInfo later resizes it into a
            // uniquely named file.
            tempName = FileHandle.PHOTO_PATH + "img_ane_temp.jpg";
            Uri uri1 = Uri.fromFile(new File(tempName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
            // Request code 2 is the one onActivityResult treats as a finished photo.
            startActivityForResult(intent, 2);
        }
    }

    @SuppressLint("DefaultLocale")
    private void fomatData(){
        // Short numeric input is parsed and zero-padded to three digits, so "7" becomes "007" and
        // "07" becomes "007"; input of three or more characters is left as typed.
        String input = et_unload_xg.getText().toString().trim();
        if(!StringUtils.isEmpty(input)){
            if(input.length() < 3){
                input = String.format("%03d",Integer.valueOf(input));
                et_unload_xg.setText(input);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture is handled; if the user cancels the camera, nothing is saved.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case 2://拍照
                    saveImgInfo();//保存拍照信息
                    ImageUtils.deleteLatestPhoto(this);//删除相册中最新的照片
                    // Setting the same text again triggers the TextWatcher from initFocusListener,
                    // which puts both fields back into single-line mode.
                    task_id.setText(task_id.getText());
                    et_unload_xg.setText(et_unload_xg.getText());
                    break;
            }
        }
    }

    //设置需要上传图片相关数据
    private void saveImgInfo(){
        // Resizes the raw camera image into a new file named from a random UUID plus the current
        // time, with every "-" removed, so each photo gets its own file.
        try {
            //修改图片的大小
            Bitmap bitmap = ImageUtils.ChangeBitmapSize(tempName);
            String format = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
            String imgName = (UUID.randomUUID().toString() + "_" + format).replaceAll("-", "");
            localImgPath = FileHandle.PHOTO_PATH + imgName +  ".jpg";
            long size = ImageUtils.saveCompressBitmap(bitmap, localImgPath);
            if(null == attachEntity){
                attachEntity = new UpPictureEntity();
            }
            attachEntity.setRdStatus(0);
            AttachmentEntity entity = new AttachmentEntity();
            entity.setAttachName(imgName);
            entity.setAttachSuffix("jpg");
            entity.setAttSize(size);
            entity.setAttachUrl(localImgPath);
            // A save that reports size 0 is not added to the list, so a failed compression never
            // appears in the grid or in the stored record.
            if(size != 0){
                attachmentList.add(0,entity);
                attachEntity.setOperationAttachList(attachmentList);
                refreshAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes attachEntity's current list to the adapter; this runs after both adding and deleting
     * a photo.
     */
    private void refreshAdapter() {
        if(null != imgAdapter){
            setSingleLine();
            imgAdapter.setData(attachEntity.getOperationAttachList());
            imgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The checks run in order: task number, loaded manifest, platform number, then the
     * storage-location check from SpaceUtil. The first one that fails shows its message and stops.
     */
    private void submitshow() {
        if (StringUtils.isEmpty(task_id.getText().toString())) {
            ToastTools.show(getApplicationContext(), "请输入任务号");
            return;
        }
        if (pdaEwbListEntity == null) {
            ToastTools.show(getApplicationContext(), "请先下载任务数据");
            return;
        }
        if (StringUtils.isEmpty(et_unload_xg.getText().toString())){
            ToastTools.show(getApplicationContext(), "月台号不能为空");
            return;
        }
        //货位条码非空验证
        boolean b = SpaceUtil.spaceJudge(this, et_space_position, pdaEwbListEntity.getSiteName());
        if(!b){
            return;
        }
        if(!StringUtils.isEmpty(pdaEwbListEntity.getSiteName())){
            // For sites whose name contains "分拨" with a working camera and SD card, a submit
            // without photos opens the camera and returns, so the user must press submit again
            // after taking one; with no usable camera the record is stored without photos.
            if(pdaEwbListEntity.getSiteName().contains("分拨")){
                if(DeviceUtil.isCameraCanUse() && DeviceUtil.isSDCanUse()){
                    if (attachEntity.getOperationAttachList() == null || attachEntity.getOperationAttachList().size() == 0) {
                        toCamera();
                        return;
                    }
                }
                insertPictureToTable();
            }
        }
        // Submit stays disabled while the seal-status and platform requests run; only a cancel in
        // the tips dialog or an exception turns it back on.
        submit.setEnabled(false);
        judgeSealStatus();

    }

    //保存图片信息
    private void insertPictureToTable(){
        // A record is only written when it has at least one photo or a residual volume set.
        if(null == attachEntity){
            return;
        }
        if((attachEntity.getOperationAttachList() != null && attachEntity.getOperationAttachList().size() > 0) || attachEntity.getResidualVolume() != null){
            User user = AppData.getInstance().getUser_2();
            // When the session user lacks an employee number or a parent site code, the first
            // locally stored login is used instead.
            if(StringUtils.isEmpty(user.getEmployeeNo()) || StringUtils.isEmpty(user.getParentSiteCode())){
                List<User> users = UserLoginLogic.Query("");
                if(null != users && users.size() > 0){
                    user = users.get(0);
                }
            }
            attachEntity.setPhotoName(user.getEmployeeName());
            attachEntity.setTaskNo(pdaEwbListEntity.getTaskNo());
            attachEntity.setEwbsListNo(pdaEwbListEntity.getEwbsListNo());
            attachEntity.setOperationType("卸车");
            attachEntity.setRdStatus(0);
            attachEntity.setPhotoNo(user.getEmployeeNo());
            attachEntity.setSiteName(user.getParentSiteName());
            // The residual volume is parsed from the storage-location field as a float.
            attachEntity.setResidualVolume(StringUtils.getString2Float(et_space_position.getText().toString()));
            LoadAndUnloadUploadImageLogic.insertImg(attachEntity);
        }
    }

    /**
     * The what value is passed straight through to the handler: 1 leads to the task-scan screen
     * and 2 to the label screen.
     */
    private void saveData(final int what) {
        Progress.showProgress(UnloadingScanActivity.this,"正在保存数据...");
        bScan = true;
        try {
            // A platform code that came with the download is kept; only an empty one is filled
            // from the platform field.
            if (StringUtils.isEmpty(pdaEwbListEntity.getPlatformCode())){
                String platformNum = et_unload_xg.getText().toString().trim();
                pdaEwbListEntity.setPlatformCode(platformNum);
            }
            // The database writes run on the shared pool thread, and the result comes back to the
            // main thread through handler.sendEmptyMessage.
            AppData.getCachePool().execute(new Runnable() {
                @Override
                public void run() {
                    List<PdaEwbListEntity> list = new ArrayList<PdaEwbListEntity>();
                    list.add(pdaEwbListEntity);
                    PdaEwbListLogic.insertSite(list);
                    //插入运单与包裹信息
                    if (pdaEwbListEntity.getEwbInfoList() != null && pdaEwbListEntity.getEwbInfoList().size() > 0) {
                        List<HewbList> hewblist = new ArrayList<>();
                        for (PdaEwbInfoEntity e : pdaEwbListEntity.getEwbInfoList()) {
                            e.setEwbsListNo(pdaEwbListEntity.getEwbsListNo());
                            // Each package the server already lists as scanned is flagged in the
                            // full package list. For example, with packages A, B and C and scanned
                            // list B, only B is flagged, but all three rows are written.
                            if (e.getScanHewbList() != null && e.getScanHewbList().size() > 0) {
                                for (HewbList hl : e.getScanHewbList()) {
                                    for (HewbList hewb : e.getHewbList()) {
                                        //已扫描的包裹标记为已扫描
                                        if (hl.getHewbNo().equals(hewb.getHewbNo())) {
                                            hewb.setbScan(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            hewblist.addAll(e.getHewbList());
                        }
                        PdaEwbInfoLogic.insertInfo(pdaEwbListEntity.getEwbInfoList());
                        HewbListLogic.insertHewblist(hewblist);
                    }
                    // This message is sent only after all inserts have finished, so the next
                    // screen sees the saved data.
                    handler.sendEmptyMessage(what);
                }
            });
        } catch (Exception e1) {
            // This catch only covers errors raised before the task is queued, so it undoes the
            // progress dialog, the scan lock and the disabled submit.
            bScan = false;
            Progress.dismissProgress();
            submit.setEnabled(true);
        }

    }

    /**
     * Created on the main thread as a field of the activity, so its messages run on the UI thread
     * and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // The scan lock is released before acting on any message.
            bScan = false;
            switch (msg.what) {
                // Message 1 comes from the platform-verification path.
                case 1:
                    Progress.dismissProgress();
                    turnToActivity();
                    break;
                // Message 2 comes from the sealed or failed-seal-query path; the manifest is
                // stored globally before the label screen opens.
                case 2:
                    //保存列表数据
                    AppData.getInstance().setPdaEwbListEntity(pdaEwbListEntity);
                    Progress.dismissProgress();
                    OpenLableActivity.startAcWithArgs(UnloadingScanActivity.this,
                            pdaEwbListEntity.getCarNo(),
                            pdaEwbListEntity.getEwbsListNo(),
                            pdaEwbListEntity.getTaskNo());
                    break;
            }
        }
    };

    /**
     * The next screen receives the transfer-list number under the "taskid" key; both this screen
     * and the waiting-task list are closed, so back navigation skips them.
     */
    protected void turnToActivity(){
        Intent intent = new Intent(this,UnLoadinghastaskscanActivity.class);
        intent.putExtra("taskid",pdaEwbListEntity.getEwbsListNo());
        startActivity(intent);
        AppManagerTools.getAppManager().finishActivity(this);
        AppManagerTools.getAppManager().finishActivity(UnloadWaitTaskActivity.class);
    }

    @Override
    public void scanData(String data) {
        // bScan is true from the moment loadshow sends its request until the response or error
        // arrives, and while saveData is writing. Scans during those windows are dropped so a
        // second download cannot start.
        if(!bScan){//正在加载任务时不处理扫描
            task_id.setText(data);
            SoundAndVibratorUtil.playScanNormal();
            // Unlike the load button, a scanned number skips the judge request and goes straight
            // to the download.
            if (checkForSave(data)){
                loadshow();
            }
        }
    }

    /**
     * Returns false only when a paused record exists for this task number; a failing query falls
     * through to true, so the task is not blocked.
     */
    private boolean checkForSave(String taskNo){
        try {
            //转义单引号，防止拼接查询条件被注入
            String safeTaskNo = String.valueOf(taskNo).replace("'", "''");
            // For example, a scanned "A'1" becomes "A''1" inside the quoted condition.
            List<PauseDataBean> list = PauseDataLogic.Query("taskNo ='" + safeTaskNo + "'");
            if (list != null && list.size() > 0) {
                ToastTools.show(this, "该任务号已暂存，请从任务暂存集执行！");
                list.clear();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Every call first clears the fields and the manifest, so even an empty task number leaves the
     * screen blank.
     */
    private void loadshow() {
        try {
            initParamers();
            String m = task_id.getText().toString().trim();
            if (StringUtils.isEmpty(m)) {
                ToastTools.show(UnloadingScanActivity.this,"请输入任务号");
            }else {
                // The scan lock, the loading dialog and the disabled load button stay on until the
                // response or error callback undoes them.
                bScan = true;
                final Dialog dialog = Utils.createLoadingDialog(this);
                dialog.show();
                load_task_id.setEnabled(false);
                Api.pdaEwbsDownloadService(m, "22", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            dialog.dismiss();
                            load_task_id.setEnabled(true);
                            ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                            Log.i(TAG, resultBean.toString());
                            // The lock is released before the response is parsed, so later
                            // branches that return early still leave scanning enabled.
                            bScan = false;
                            if (resultBean.getResultFlag() == 1) {
                                PdaEwbResponseEntity rsb = JSONObject.parseObject(resultBean.getResponseStr(), PdaEwbResponseEntity.class);
                                if (null != rsb
                                        && rsb.getPdaEwbsInfoEntity() != null
                                        && rsb.getPdaEwbsInfoEntity()
                                        .size() != 0) {
                                    Integer resultType = rsb.getResultType();
                                    rsb.setData(JSON.toJSONString(rsb.getPdaEwbsInfoEntity()));
                                    String code = AppData.getInstance().getUser_2().getParentSiteCode();
                                    if (rsb.getPdaEwbsInfoEntity() != null && rsb.getPdaEwbsInfoEntity().size() > 0) {
                                        PdaEwbListEntity first = rsb.getPdaEwbsInfoEntity().get(0);
                                        // When the first manifest starts at the user's own parent
                                        // site, it is a loading task and is refused without
                                        // displaying anything.
                                        if (code.equals(first.getSiteCode())) {
                                            getSingleBtnDialog().show();
                                            message_tv.setText("该任务号为装车类型，请使用出发装车");
                                            return;
                                        }
                                    }
                                    // Only result type 0 loads the manifest and asks for the
                                    // ticket ratio; types 1 to 3 only explain why nothing was
                                    // loaded.
                                    if (resultType == 0) {//根据拉单结果类型处理
                                        loadshowdata(rsb);
                                        getTicketRatio();
                                    } else if (resultType == 1) {
                                        getSingleBtnDialog().show();
                                        message_tv.setText("下载任务清单失败");
                                    } else if (resultType == 2) {
                                        getSingleBtnDialog().show();
                                        message_tv.setText("交接清单已卸车");
                                    } else if (resultType == 3) {//未发车的清单不允许卸车
                                        getSingleBtnDialog().show();
                                        message_tv.setText("不允许未发车的清单号卸车");
                                    }
                                } else {
                                    getSingleBtnDialog().show();
                                    message_tv.setText("未获取到数据");
                                }
                            } else {
                                if (resultBean.getFailureReason().equals("用户会话过期,请重新登录")) {
                                    ToastTools.show(UnloadingScanActivity.this,"用户会话过期,请重新登录");
                                } else {
                                    ToastTools.show(UnloadingScanActivity.this, resultBean.getFailureReason());
                                }
                                submit.setEnabled(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors undo the lock and the loading state; a non-empty error
                        // text is also appended to the local export file.
                        bScan = false;
                        submit.setEnabled(false);
                        dialog.dismiss();
                        load_task_id.setEnabled(true);
                        if(null == error || StringUtils.isEmpty(error.toString())){
                            ToastTools.show(UnloadingScanActivity.this,"网络连接异常，请检查网络！");
                        }else{
                            ToastTools.show(UnloadingScanActivity.this,error.toString());
                            FileHandle.exportTxt("卸车下拉交接单异常：" + error.toString());
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The first manifest becomes the working one. Submit is enabled straight away only when its
     * next site is the user's parent site; otherwise the user is asked to confirm, with
     * dialog_type 2.
     */
    private void loadshowdata(PdaEwbResponseEntity rsb) {
        if(rsb.getPdaEwbsInfoEntity() != null
                && rsb.getPdaEwbsInfoEntity().size() > 0){
            pdaEwbListEntity = rsb.getPdaEwbsInfoEntity().get(0);
            String code = AppData.getInstance().getUser_2().getParentSiteCode();
            if (code.equals(pdaEwbListEntity.getNextSiteCode())){
                submit.setEnabled(true);
            }else{
                dialog_type = 2;
                getOkDialog().show();
                message_tv.setText("不是本站交接单号，是否卸车？");
            }

            diaplayParams();
        }
    }

    /**
     * Built once, at three quarters of the screen width and a height taken from the dialog_width
     * dimension, and reused afterwards; its OK and cancel buttons go through this activity's
     * onClick.
     */
    private AlertDialog getOkDialog() {
        if(null == okDialog){
            okDialog = new AlertDialog.Builder(this).show();
            okDialog.setCancelable(false);
            View v = LayoutInflater.from(this).inflate(R.layout.ok_dialog, null);
            int screenWidth = this.getWindowManager().getDefaultDisplay() .getWidth();
            okDialog.getWindow().setContentView(v);
            okDialog.getWindow().setLayout(screenWidth*3/4, (int) getResources().getDimension(R.dimen.dialog_width));
            message_tv = (TextView)v.findViewById(R.id.message_tv);
            Button btn_ok = (Button)v.findViewById(R.id.ok_btn);
            Button btn_cancel = (Button)v.findViewById(R.id.cancel_btn);
            btn_ok.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
        }
        // Runs on every call, so message_tv points at this dialog even if the single-button dialog
        // was used last.
        message_tv = (TextView) okDialog.findViewById(R.id.message_tv);
        return okDialog;
    }

    /**
     * Same lazy pattern as getOkDialog, with a single close button; it also re-points message_tv
     * on every call.
     */
    private AlertDialog getSingleBtnDialog() {
        if(null == singleBtnDialog){
            singleBtnDialog = new AlertDialog.Builder(this).show();
            singleBtnDialog.setCancelable(false);
            View v = LayoutInflater.from(this).inflate(R.layout.single_btn_dialog, null);
            int screenWidth = this.getWindowManager().getDefaultDisplay() .getWidth();
            singleBtnDialog.getWindow().setContentView(v);
            singleBtnDialog.getWindow().setLayout(screenWidth*3/4, (int) getResources().getDimension(R.dimen.dialog_width));
            message_tv = (TextView)v.findViewById(R.id.message_tv);
            Button btn_ok = (Button)v.findViewById(R.id.single_btn);
            btn_ok.setOnClickListener(this);
        }
        message_tv = (TextView) singleBtnDialog.findViewById(R.id.message_tv);
        return singleBtnDialog;
    }

    /**
     * Asynchronous and only started after a type-0 download; any failure is just appended to the
     * export file, and the ticket count stays unset.
     */
    public void getTicketRatio(){
        try {
            Api.PalletRatioQueryService(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    ResultBean resultBean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                    if(resultBean.getResultFlag() == 1 && !StringUtils.isEmpty(resultBean.getResponseStr())){
                        int ratio = Integer.valueOf(resultBean.getResponseStr());
                        setTicketRatio(ratio);
                    }else{
                        FileHandle.exportTxt("获取叉车票系数失败：" + resultBean.getFailureReason());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    FileHandle.exportTxt("获取叉车票系数失败：" + volleyError.toString());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no manifest is loaded, for example after a later download has cleared it.
     */
    private void setTicketRatio(int ratio) {
        double jsWeight = 0;
        if(null == pdaEwbListEntity){
            return;
        }
        if(pdaEwbListEntity.getEwbInfoList() != null && pdaEwbListEntity.getEwbInfoList().size() > 0) {
            // Each waybill's calc weight is added once for every entry in its package list.
            for(PdaEwbInfoEntity data : pdaEwbListEntity.getEwbInfoList()) {
                for(HewbList hdata : data.getHewbList()) {
                        jsWeight += data.getCalcWeight();
                }
            }
            // For example, ratio 2 and one waybill of calc weight 300 with three packages give
            // 900, then 2 × 900 × 0.001 = 1.8, which rounds up to a ticket count of 2.
            double tempCount = (ratio * jsWeight * 0.001);
            tempCount = Math.ceil(tempCount);
            pdaEwbListEntity.setTicketCount(new Double(tempCount).intValue());
        }
    }

    /**
     * 月台号校验接口
     */
    private void platformVerification(){
        // Sends the platform number; a success flag with a successful or missing entity saves
        // through saveToNextActivity, and every failure asks through showTipsDialog whether to
        // continue anyway.
        try {
            String platformNum = et_unload_xg.getText().toString().trim();
            Api.PlatformVerificationService(platformNum, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    ResultBean resultBean = JSONObject.parseObject(jsonObject.toString(),ResultBean.class);
                    if(resultBean.getResultFlag() == 1){
                        Log.e(TAG,"实际返回值：" + resultBean.getResponseStr());
                        PlatformEntity entity = JSON.parseObject(resultBean.getResponseStr(),PlatformEntity.class);
                        // When the server rejects the platform, its own message is shown in the
                        // continue dialog instead of the generic text.
                        if(null != entity && !entity.isSuccess()){
                            showTipsDialog(entity.getMsg());
                        }else{
                            saveToNextActivity();
                        }
                    }else{
                        if(!StringUtils.isEmpty(resultBean.getFailureReason())){
                            ToastTools.show(UnloadingScanActivity.this,resultBean.getFailureReason());
                        }
                        // Any failure flag shows the generic interface-error text in the same
                        // continue dialog.
                        showTipsDialog("月台验证接口异常");
                        return;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(!StringUtils.isEmpty(volleyError.toString())){
                        ToastTools.show(UnloadingScanActivity.this,volleyError.toString());
                    }
                    showTipsDialog("月台验证接口异常");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            showTipsDialog("月台验证接口异常");
        }
    }

    /**
     * 是否继续卸车
     */
    private void showTipsDialog(String result) {
        // Only one tips dialog is shown at a time: an open one is dismissed before the new one is
        // built.
        if(null != tipsDialog && tipsDialog.isShowing()){
            tipsDialog.dismiss();
        }
        // OK saves and goes on despite the failure; cancel re-enables submit so the user can
        // correct the platform number and retry.
        tipsDialog = DialogUtil.showTips2Button(this,null,result+ "，是否继续？",false,new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.ok_btn:
                        tipsDialog.dismiss();
                        saveToNextActivity();
                        break;
                    case R.id.cancel_btn:
                        tipsDialog.dismiss();
                        submit.setEnabled(true);
                        break;
                }
            }
        });
        if(!tipsDialog.isShowing()){
            tipsDialog.show();
        }
    }

    /**
     * Unlike saveData, this always overwrites the platform code with the current field value
     * before storing the manifest and saving with message 1.
     */
    private void saveToNextActivity() {
        String platformNum = et_unload_xg.getText().toString().trim();
        pdaEwbListEntity.setPlatformCode(platformNum);
        AppData.getInstance().setPdaEwbListEntity(pdaEwbListEntity);

        saveData(1);
    }

    /**
     * Text changes, focus gain and clicks on the task and platform fields all reapply single-line
     * mode to both fields.
     */
    private void initFocusListener() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setSingleLine();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        task_id.addTextChangedListener(textWatcher);
        et_unload_xg.addTextChangedListener(textWatcher);

        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    switch (view.getId()){
                        case R.id.task_id:
                        case R.id.et_xg:
                            setSingleLine();
                            break;
                    }
                }
            }
        };
        task_id.setOnFocusChangeListener(focusChangeListener);
        et_unload_xg.setOnFocusChangeListener(focusChangeListener);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.task_id:
                    case R.id.et_xg:
                        setSingleLine();
                        break;
                }
            }
        };
        task_id.setOnClickListener(onClickListener);
        et_unload_xg.setOnClickListener(onClickListener);
    }

    /**
     * 单行显示
     */
    private void setSingleLine() {
        // Both fields are set every time, whichever of them fired the event.
        task_id.setSingleLine(true);
        et_unload_xg.setSingleLine(true);
    }

    /**
     * 回显参数
     */
    private void diaplayParams() {
        // Shows the vehicle and site and computes the summary fields from the manifest's waybills;
        // a missing waybill list gives all zeros.
        car_id.setText(pdaEwbListEntity.getCarNo());
        forward_station.setText(pdaEwbListEntity.getSiteName());
        double weight = 0;
        int time_p = 0;
        int time_j = 0;
        int mini_p = 0;
        int mini_j = 0;
        int normal_p = 0;
        int normal_j = 0;
        List<PdaEwbInfoEntity> ewbInfoList = pdaEwbListEntity.getEwbInfoList();
        if (ewbInfoList == null) {
            ewbInfoList = new ArrayList<>();
        }
        // The weight is calc weight × outbound pieces. A waybill is counted under the first
        // service type whose text it contains, and unmatched types add weight only.
        for (PdaEwbInfoEntity entity : ewbInfoList) {
            weight += entity.getCalcWeight() * entity.getOutStockPiece();
            if(entity.getServicesType().contains("定时达")){
                time_p++;
                time_j += entity.getOutStockPiece();
            }else if(entity.getServicesType().contains("MiNi电商小包")){
                mini_p ++;
                mini_j += entity.getOutStockPiece();
            }else if(entity.getServicesType().contains("精准零担快运")){
                normal_p ++;
                normal_j += entity.getOutStockPiece();
            }
        }
        // Ten minutes per 1000 weight units, rounded up: weight 12345 gives 123.45, so 124
        // minutes, shown as 2小时4分钟.
        int minite = (int) Math.ceil((weight / 1000) * 10);
        time_et.setText((minite / 60 + "小时" + minite % 60 + "分钟"));
        try{
            // The English locale keeps a dot as the decimal separator, for example 12345.00.
            s_v.setText(String.format(Locale.ENGLISH,"%.2f",weight));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Each line reads tickets/pieces, such as 3票/12件.
        d_s_d.setText(time_p + "票/" + time_j + "件");
        mini.setText(mini_p + "票/" + mini_j + "件");
        normal.setText(normal_p + "票/" + normal_j + "件");
    }

    /**
     * 加封状态判断
     */
    private void judgeSealStatus() {
        // With no task number, the seal query is skipped and the platform check runs directly.
        try {
            if(StringUtils.isEmpty(pdaEwbListEntity.getTaskNo())){
                platformVerification();
            }else{
                Api.judgeSealStatus(pdaEwbListEntity.getTaskNo(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        if (resultBean.getResultFlag() == 1) {
                            JSONObject result = JSONObject.parseObject(resultBean.getResponseStr());
                            boolean locUnSeal = result.getBoolean("locUnSeal");
                            boolean preLocSeal = result.getBoolean("preLocSeal");
                            // locUnSeal true, or both flags false, leads to the platform check and
                            // then message 1. Only locUnSeal false with preLocSeal true goes to
                            // saveData(2), so exactly one branch runs.
                            if(locUnSeal || (!locUnSeal && !preLocSeal)){
                                //月台号校验
                                platformVerification();
                            }
                            if(!locUnSeal && preLocSeal){
                                saveData(2);
                            }
                        } else {
                            // A failed seal query still saves, with message 2, after showing any
                            // failure reason.
                            if (!StringUtils.isEmpty(resultBean.getFailureReason())) {
                                ToastTools.show(UnloadingScanActivity.this, resultBean.getFailureReason());
                            }
                            saveData(2);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (volleyError != null && !StringUtils.isEmpty(volleyError.getMessage())) {
                            ToastTools.show(UnloadingScanActivity.this, volleyError.getMessage());
                        }
                        // A network error takes the same message-2 path.
                        saveData(2);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            // Only an exception thrown here re-enables submit; in the other paths it stays
            // disabled until a save or the tips dialog's cancel.
            submit.setEnabled(true);
        }
    }
}
