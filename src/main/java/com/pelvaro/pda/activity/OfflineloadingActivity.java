/*
 * Runs an offline vehicle-loading screen: scanned or hand-added sub-bill codes collect in zdList,
 * and a sync request to Api.searchMainBillService turns them into main-bill rows in peiList, which
 * feed the list adapter and the count and weight labels. Scans, adds and deletes each end with
 * upDateOffTempData, which writes the whole task as Gson JSON under the "offTaskData" preference
 * key; final submit, pause and onDest clear that key. A next station must be chosen before
 * scanning, adding, deleting, syncing, pausing or submitting. Submit repeats the sync request and,
 * on success while no task number is known yet, opens OffDialogActivity, whose TASKDATA result
 * ends the task. Photos and the storage-space value live in an UpPictureEntity that is written as
 * JSON to a file named from the "ZXPZ_" prefix and the task's date stamp.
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
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.HewbListLogic;
import com.pelvaro.pda.logic.OffJsonDBLogic;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.mq.AneMqFactory;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class OfflineloadingActivity extends ScanActivity implements View.OnClickListener {
    private Button btn_search;
    private Context context;
    private Button btn_huoliang;
    private Button cancel;
    private Button syn_data;
    private Button temp_save;
    private Button submit;
    private ImageView add_view;
    private ImageView delete_view;
    /**
     * Sync and delete reassign this field, but checkHewb and listSort return the list they were
     * given, so it stays the same object that syncAdapter.setL receives.
     */
    private List<PdaEwbInfo> peiList; // 保存  同步过来的数据  和  扫描后 合并 过的数据
    private List<HewbList> zdList; // 保存 扫描的子单
    private ListView list_infor_listview; // 子单的信息
    private EwbInfoAdapter syncAdapter;
    private ImageView iv_camera; // 照相的按钮
    private NoScrollGridView gv_imgs; // 照的相要展示出来的容器
    private ListScrollView nestedScrollView; // 包含子单列表的滚动容器
    private UploadPictureAdapter imgAdapter; // 展示照片的适配器
    private UpPictureEntity attachEntity; // 照片对象
    private List<User> uList;// 装车人list
    private Site site;// 下一站对象
    private double sz;// 实重数
    private double jz;// 计重数
    /**
     * Recomputed by setDetailData as the number of rows with a bill number, and shown over cp_j by
     * upDataSum.
     */
    private int cp; // 同步成功个数
    /**
     * Set by upDataSum to zdList.size(), so it counts scanned codes, not bills.
     */
    private int cp_j;// 总的单号个数
    /**
     * Task stamp made in init as "ul" followed by a 14-digit time; it tags each new sub-bill, keys
     * the pause records and names the "ZXPZ_" photo file.
     */
    private String date;
    /**
     * Set once submit opens the task-number screen; while true scanData drops every code, and
     * onResume sets it back to false.
     */
    private boolean isShowTaskNoDialog = false;
    /**
     * Decides how a DEL result redraws the list: when true peiList is regrouped through
     * setPdaEwbInfoData, otherwise the codes are only handed to the adapter.
     */
    private boolean isSync = false;/*同步标识符*/
    private ArrayList<AttachmentEntity> attachmentList;
    private boolean isPause; // 标识是否从暂存页面进来的
    /**
     * Empty until a TASKDATA result arrives; tiJiao2 opens the task screen only while it is still
     * empty.
     */
    private String taskNo = ""; // 返回的任务
    private Dialog dialog; // 图片的 删除的操作
    /**
     * Request code for OffDialogActivity; its OK result finishes the task in onActivityResult.
     */
    public static final int TASKDATA = 200;
    private EditText et_next_station; // 下一站
    private String localImgPath;
    private EditText et_space_position; // 存放空间位置
    private TextView tv_dp; // 电 显示的是 总共电 单，和 已经同步成功 的电单 个数
    private TextView tv_xp; // 小 显示
    private TextView tv_jz; // 计重， 这个是自己计算
    private TextView tv_sz; // 实重， 云端同步数据 体积和重量
    private TextView sz_v; // 同步成功个数 / 子单总数
    private Dialog dialogSubmit;
    /**
     * Number of rows with no bill number; submit uses it to pick one of two confirm dialogs, and
     * tiJiao2 takes it off AppData.unLoadCount.
     */
    private int dsSum = 0;
    /**
     * Request codes 400 to 404 tell apart the screens whose results onActivityResult handles.
     */
    private static final int SEARCH = 400;
    private static final int HUOLIANG = 401;
    private static final int ADD = 402;
    private static final int DEL = 403;
    private static final int TAKE_PHOTOS = 404;
    private String tempName; // 这是 拍照后 的 文件名称，存放的数据是最近一次拍的相机
    private AlertDialog okDialog;
    /**
     * True while the add or delete screen is open. It blocks scanning until that screen returns.
     */
    private boolean cz = false;
    private PdaEwbListEntity taskData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_car_not_net_task_scanning);
        context = this;
        init();
        initPhoto();
        inidData();
        title("离线装车");

        // Double-tap detection: a second click within 2000 ms of the first opens
        // OffEwbDataActivity for the row clicked second, while a slower second click only clears
        // the counter, so the next click starts over.
        list_infor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The counter and both times belong to the one listener, so clicks on different rows
            // count together.
            private int count;
            private long firClick;
            private long secClick;

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 2000) {
                        Intent intent = new Intent(OfflineloadingActivity.this, OffEwbDataActivity.class);
                        PdaEwbInfo p = (PdaEwbInfo) syncAdapter.getItem(position);
                        // 选中拆包的运单，取运单和子单的关系，
                        if (p.getEwbNo() == null) {
                            Utils.toast("该单号还未同步", OfflineloadingActivity.this);
                            count = 0;
                            firClick = 0;
                            secClick = 0;
                        } else {
                            intent.putExtra("pei", p);

                            // Picks the scanned zdList entries whose codes belong to this bill;
                            // for a bill with sub-bills A, B and C where only A and C were
                            // scanned, the list carries two entries.
                            List<HewbList> l = new ArrayList<>();
                            for (HewbList hewb : p.getHewbList()) {  // 为了取 下重量 体积
                                for (HewbList zdItem : zdList) {
                                    if (hewb.getHewbNo().equals(zdItem.getHewbNo())) {
                                        l.add(zdItem);
                                    }
                                }
                            }
                            intent.putExtra("zdList", (Serializable) l);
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

    // 照片的恢复页面
    private void initPhoto() {
        // Takes a photo set left in AppData, which tiJiao2 stores there, and then clears it so it
        // is picked up only once.
        if (AppData.getInstance().getUpPictureEntity() != null) {//页面恢复
            attachEntity = AppData.getInstance().getUpPictureEntity();
            AppData.getInstance().setUpPictureEntity(null);
            attachmentList = attachEntity.getOperationAttachList();
            if (attachmentList == null) {
                attachmentList = new ArrayList<>();
            }
        } else {
            attachEntity = new UpPictureEntity();
            attachmentList = new ArrayList<>();
        }

        if (attachmentList != null) {
            imgAdapter = new UploadPictureAdapter(this, attachmentList);
            gv_imgs.setAdapter(imgAdapter);
        }
        if (attachEntity != null) {
            if (attachEntity.getOperationAttachList() != null) {
                this.refreshAdapter();
            }
            // setText fires the watcher that init already attached, so the restored value is
            // written back to the "ZXPZ_" file at once.
            if (attachEntity.getResidualVolume() != null) {
                et_space_position.setText(attachEntity.getResidualVolume() + "");
            }
        }
    }

    private void inidData() { // 此方法是所有这里面的初始化，也是加载界面的
        // Team members are the default loaders; a HUOLIANG result replaces this list.
        uList = AppData.getInstance().getmTeam().getMemberList();
        zdList = new ArrayList<>();
        site = new Site();
        // A paused task comes back as an OffTaskData extra, restoring both lists, the sync flag
        // and the next station.
        if (getIntent().getSerializableExtra("OffTaskData") != null) {
            isPause = true;
            OffTaskData offTaskData = (OffTaskData) getIntent().getSerializableExtra("OffTaskData");
            peiList = offTaskData.getPeiList();
            zdList = offTaskData.getHewbList();
            isSync = offTaskData.isSync();
            et_next_station.setText(offTaskData.getDispatchSiteName());
            site.setSiteCode(offTaskData.getDispatchSiteCode());
            site.setSiteName(offTaskData.getDispatchSiteName());
            // setDetailData reads peiList and zdList, so both must be set before this call.
            setDetailData();
        } else {  //判断离线备件 从暂存页点击进来,不是则 是刚进入 准备操作
            isPause = false;
            peiList = new ArrayList<>();
        }
        syncAdapter = new EwbInfoAdapter(peiList, this);
        list_infor_listview.setAdapter(syncAdapter);
        unUploadCount();

        // The cache is written only when none exists, so a task already stored under "offTaskData"
        // is not overwritten when the screen opens.
        String value = SPTools.getInstance().getStringValue("offTaskData");
        if(StringUtils.isEmpty(value)){// 没有缓存数据时 才写入缓存
            upDateOffTempData();
        }
        Log.i(TAG, "inidData");
    }

    private void init() {
        list_infor_listview = (ListView) findViewById(R.id.list_infor_listview);
        initCamera();
        Utils.hideSoftInputMethod(this, et_space_position);
        cameraEventClickListener();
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
        // The pattern gives 14 digits with no separators, so the stamp sorts by time as a string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        date = "ul" + sdf.format(new Date(System.currentTimeMillis()));
        // The previous stamp must be read before it is overwritten below; both stamps go to
        // FileHandle.renameSaveTxt with the same "ZXPZ_" prefix that saveImgData writes under.
        String oldTaskNo = SPTools.getInstance().getStringValue("date");
        FileHandle.renameSaveTxt("ZXPZ_",oldTaskNo,date);
        // 由于可能退出应用 ，重进需要获取到之前的date值
        SPTools.getInstance().saveSetValue("date",date);

        //显示的是 电 小 计重 总重量 总票数
        tv_dp = (TextView) findViewById(R.id.tv_dp);
        tv_xp = (TextView) findViewById(R.id.tv_xp);
        tv_jz = (TextView) findViewById(R.id.tv_jz);
        tv_sz = (TextView) findViewById(R.id.tv_sz);
        sz_v = (TextView) findViewById(R.id.sz_v);

    }
    // 照片列表事件监听
    private void cameraEventClickListener() {
        iv_camera.setOnClickListener(this);  // 重新拍照
        // 图片的长按 删除功能
        gv_imgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                dialog = DialogUtil.showTips(OfflineloadingActivity.this, "图片删除", "请确认是否删除这张图片？", "是", "否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        delLocalImg(position);
                    }
                });
                dialog.show();
                return false;
            }
        });
        // 存放空间位置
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
                        // Each edit stores the text as the residual volume and rewrites the photo
                        // file; any exception, from parsing or writing, is only printed.
                        attachEntity.setResidualVolume(StringUtils.toFloat(editable.toString()));
                        saveImgData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    // 删除本地照片
    private void delLocalImg(int position) {
        try {
            AttachmentEntity attachment = (AttachmentEntity) attachEntity.getOperationAttachList().get(position);
            File file = new File(attachment.getAttachUrl());
            if (file.exists()) {
                file.delete();
            }
            // Removal is by object, after the file is gone, so the saved JSON no longer lists it.
            attachEntity.getOperationAttachList().remove(attachment);
            // 更新暂存本地
            saveImgData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshAdapter();
    }

    private void initCamera() {
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        gv_imgs = (NoScrollGridView) findViewById(R.id.gv_imgs);
        nestedScrollView = (ListScrollView) findViewById(R.id.sc_lsv);
        // Lets the scroll container coordinate with the sub-bill list nested inside it.
        nestedScrollView.setListView(list_infor_listview);
        et_space_position = (EditText) findViewById(R.id.et_space_position);
    }

    @Override
    public void scanData(String data) { // 判断数据在这里做，区分操作的入口
        if (!hasText()) {
            Utils.toast("请先选择目的地", this);
            SoundAndVibratorUtil.playScanAbnormal();
        } else if (EwbRuleUtil.checkRules(data, "1") == 0) {
            ToastTools.show(this, "不符合运单规则");
        } else if (!isShowTaskNoDialog && !cz) { // 如果已经出现了返回的 六位任务号 的确认，就不能再扫
            // Duplicates are found by a linear scan of the codes accepted so far; a repeat plays
            // the error sound and changes nothing.
            for (HewbList hewb : zdList) {
                if (data.equals(hewb.getHewbNo())) {
                    Utils.toast("重复扫描", this);
                    SoundAndVibratorUtil.playScanAbnormal();
                    return;
                }
            }
            SoundAndVibratorUtil.playScanNormal();
            HewbList h = new HewbList();
            h.setHewbNo(data);
            h.setScanTime(new Date());
            // New codes carry the date stamp as task number until a TASKDATA result replaces it.
            h.setTaskNo(date);
            zdList.add(h);

            // The adapter gets the whole list each time, and the view jumps to the top.
            syncAdapter.setHewbList(zdList);
            syncAdapter.notifyDataSetChanged();
            list_infor_listview.smoothScrollToPosition(0);
            upDateOffTempData();
            // AppData.unLoadCount is a shared counter that rises by one for each accepted code;
            // the DEL result and tiJiao2 lower it.
            AppData.unLoadCount++;
            updataLoadCount();
            upDataSum();
            Log.i(TAG, "scanData");
        }
    }

    @Override //增加事件
    public void onClick(View v) {
        switch (v.getId()) {
            // Add and delete set cz after starting their screen, which blocks scanning until
            // onActivityResult clears it for either request code.
            case R.id.add_view:
                if (!hasText()) {
                    Utils.toast("请先选择目的地", this);
                    return;
                }
                Intent add = new Intent(this, AddActivity.class);
                startActivityForResult(add, ADD);
                cz = true;
                AneMqFactory.getInstance().publishMessage(this, "断网时装车", "手加件");
                break;
            case R.id.btn_huoliang:// 货量
                Intent huoliangIntent = new Intent(this, CargomanagementActivity.class);
                startActivityForResult(huoliangIntent, HUOLIANG);
                AneMqFactory.getInstance().publishMessage(this, "断网时装车", "货量管理");
                break;

            case R.id.btn_search:// 下一站查询
                Intent siteIntent = new Intent(this, SiteSelectActivity.class);
                startActivityForResult(siteIntent, SEARCH);
                AneMqFactory.getInstance().publishMessage(this, "断网时装车", "下一站查询");
                break;

            case R.id.cancel:// 返回
                // After the back dialog, deletePictureDate clears the stored photo entity, the
                // "date" preference and the photo file.
                Utils.backDialog(this, isPause, zdList);
                deletePictureDate();
                FileHandle.exportTxt("返回操作...........");
                break;

            case R.id.delete_view:// 减少事件
                if (!hasText()) {
                    Utils.toast("请先选择目的地", this);
                    return;
                }
                Intent del = new Intent(this, DeleteActivity.class);
                startActivityForResult(del, DEL);
                cz = true;
                AneMqFactory.getInstance().publishMessage(this, "断网时装车", "手减件");
                break;

            case R.id.submit:// 提交
                if (!hasText()) {
                    Utils.toast("请先选择目的地", this);
                    return;
                }
                // Submit needs both a next station and a network connection before anything else
                // is checked.
                if (!NetWorkTools.isNetAvailable(this)) {
                    ToastTools.show(this, "网络异常，请联系管理人员！");
                    return;
                }
                if (zdList.size() == 0) {
                    Utils.toast("尚未扫描子单，不能提交", this);
                } else if (SpaceUtil.spaceJudge(this, et_space_position, site.getSiteName())) { // 空间存放位置判断是否 存放拍照
                    // 分拨的下一站 必须先拍照
                    if (site != null && !StringUtils.isEmpty(site.getSiteName())
                            && site.getSiteName().contains("分拨")
                            && DeviceUtil.isCameraCanUse() && DeviceUtil.isSDCanUse()
                            && (attachEntity.getOperationAttachList() == null || attachEntity.getOperationAttachList().size() == 0)) {
                        toCamera();
                    } else {
                        // Counts rows with a null or empty bill number; for three scanned codes
                        // where one matched no bill, dsSum is 1 and tijiaoDialog2 is used.
                        dsSum = 0;
                        List<PdaEwbInfo> peiList = syncAdapter.getL();
                        for (PdaEwbInfo p : peiList) {
                            if (p.getEwbNo() == null || p.getEwbNo().equals("")) {
                                dsSum++;
                            }
                        }
                        if (dsSum > 0) {
                            dialogSubmit = HandelUtil.tijiaoDialog2(context);
                        } else {
                            dialogSubmit = HandelUtil.tijiaoDialog(context);
                        }
                        dialogSubmit.show();
                        // tiJiao2 runs from the dismiss listener, so it follows any dismissal of
                        // the confirm dialog.
                        dialogSubmit.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                tiJiao2();
                                FileHandle.exportTxt("提交操作...........");
                            }
                        });
                    }
                }
                break;
            case R.id.syn_data:
                if (!hasText()) {
                    Utils.toast("请先选择目的地", this);
                    return;
                }
                // Sync shows a toast and skips the request when the network is down.
                if (!NetWorkTools.isNetAvailable(this)) {
                    Utils.toast("无网络", this);
                } else {
                    synData();
                    FileHandle.exportTxt("同步操作...........");
                }
                break;
            case R.id.temp_save:// 暂存
                if (!hasText()) {
                    Utils.toast("请先选择目的地", this);
                    return;
                }
                // Pausing needs at least one scanned code; otherwise it stops with a toast.
                if (zdList.size() == 0)

                {
                    Utils.toast("还未扫描子单", this);
                    return;
                }
                getOkDialog();
                FileHandle.exportTxt("暂存操作...........");
                break;
            case R.id.iv_camera:
                if (!DeviceUtil.isCameraCanUse()) {
                    ToastTools.show(this, "系统相机异常，无法拍照");
                    return;
                }
                // Photos are only allowed when the station name contains "分拨"; with no station
                // chosen the tap does nothing.
                if (site != null && !StringUtils.isEmpty(site.getSiteName())) {
                    if (site.getSiteName().contains("分拨")) {
                        toCamera();
                    } else {
                        ToastTools.show(this, "不是干线不允许拍照");
                    }
                }
                break;
            // ok_btn and cancel_btn belong to the dialog built in getOkDialog, whose buttons route
            // to this listener.
            case R.id.ok_btn:
                okDialog.dismiss();
                saveData();

                break;

            case R.id.cancel_btn:
                okDialog.dismiss();
                break;

        }

    }

    /**
     * Reads the stamp back from preferences into the field, then deletes the "date" key and the
     * photo file for that stamp.
     */
    private void deletePictureDate() {
        try {
            AppData.getInstance().setUpPictureEntity(null);
            date = SPTools.getInstance().getStringValue("date");
            SPTools.getInstance().delete("date");
            FileHandle.deleteSaveTxt("ZXPZ_" + date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 照相机的相关操作
    private void toCamera() {
        // Checks run in order: SD card, then the five-photo limit.
        if (!DeviceUtil.isSDCanUse()) {
            ToastTools.show(this, "SD卡暂时不能使用");
            return;
        }

        // Five is the cap; the check is on equality, so the list is expected to grow one photo at
        // a time.
        if (attachEntity.getOperationAttachList() != null && attachEntity.getOperationAttachList().size() == 5) {
            ToastTools.show(this, "当前最多允许5张照片");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(FileHandle.PHOTO_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Every shot goes to the same temp file, overwriting the last one; the TAKE_PHOTOS result
        // copies it to a unique name.
        tempName = FileHandle.PHOTO_PATH + "img_ane_temp.jpg";
        Uri uri = Uri.fromFile(new File(tempName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PHOTOS);

    }

    // 释放资源
    @Override
    protected void onDest() {
        // Clears the "offTaskData" cache first, then releases the listed views, the adapter and
        // the pause dialog.
        delOffTempData();
        ReleaseResUtil.releaseView(list_infor_listview, btn_search, btn_huoliang, cancel, syn_data, temp_save, submit, add_view, delete_view, et_next_station, tv_dp, tv_xp, tv_sz, tv_jz, sz_v);
        ReleaseResUtil.releaseAdapter(syncAdapter);
        ReleaseResUtil.releaseDialog(okDialog);
    }

    // 存储扫描过的运单
    protected void setScanStatu() {
        if (isPause) {
            for (HewbList list : zdList)
                list.setbScan(true);
            try {
                HewbListLogic.insertHewblist(zdList);

            } catch (Exception e) {
                Utils.outLog("保存失败:" + e.toString());
                e.printStackTrace();
            }
        }
    }


    /**
     * Without a network only the codes are shown and the summary zeroed; otherwise every scanned
     * code and the station code go in one request behind a loading dialog.
     */
    private void synData() {
        if (!NetWorkTools.isNetAvailable(this)) {//无网络同步
            syncAdapter.setHewbList(zdList);
            syncAdapter.notifyDataSetChanged();
            setDetailData2();
        } else {

            List<String> hewbNo = new ArrayList<>();
            for (HewbList h : zdList) {
                hewbNo.add(h.getHewbNo());
            }
            final Dialog d = Utils.createLoadingDialog(this);
            d.show();
            try {
                Api.searchMainBillService(hewbNo, site.getSiteCode(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is read as a ResultBean, and a resultFlag of 1 means success.
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, bean.toString());
                        if (bean.getResultFlag() == 1) {
                            // The rows are rebuilt from the reply: setSmSum counts scans per bill,
                            // checkHewb appends bare rows for unmatched codes, and listSort orders
                            // them by state.
                            peiList.clear();
                            List<PdaEwbInfo> serverList = JSON.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
                            serverList = setSmSum(serverList);
                            peiList.addAll(serverList);
                            peiList = checkHewb(peiList);
                            peiList = listSort(peiList);
                            syncAdapter.setL(peiList);
                            // The adapter is set on the list again so it redraws with the new
                            // rows.
                            list_infor_listview.setAdapter(syncAdapter);
                            isSync = true;
                            setDetailData();
                            // Every scanned code is marked as synced, including those that matched
                            // no bill.
                            for (HewbList l : zdList) {
                                l.setbSync(true);
                            }
                        } else {
                            // A session-expired reason is replaced by advice to pause the data
                            // before logging in again.
                            if (bean.getFailureReason().equals("用户会话过期,请重新登录")) {
                                ToastTools.show(OfflineloadingActivity.this, "用户会话过期,请暂存数据后重新登录");
                            } else {
                                Utils.toast(bean.getFailureReason(), OfflineloadingActivity.this);
                            }
                            // On failure zdList is passed to removeHewbList and the summary labels
                            // are zeroed.
                            syncAdapter.removeHewbList(zdList);
                            syncAdapter.notifyDataSetChanged();
                            setDetailData2();

                        }
                        // The cache is written after success and after failure alike.
                        upDateOffTempData();
                        Log.i(TAG, "synData");
                        d.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, error.toString());
                        d.dismiss();
                        if (error != null) {
                            ToastTools.show(OfflineloadingActivity.this, error.toString());
                            FileHandle.exportTxt("离线装车操作同步error：" + error.toString());
                        } else {
                            ToastTools.show(OfflineloadingActivity.this, "网络连接异常，请检查网络！");
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowTaskNoDialog = false;
        AneMqFactory.getInstance().publishMessage(this, "出发装车", "断网时装车");
    }

    /**
     * Same request as synData, but success leads on to the task-number screen.
     */
    private void tiJiao2() {
        // The photo entity is parked in AppData, where initPhoto reads it back when the screen is
        // opened again.
        AppData.getInstance().setUpPictureEntity(attachEntity);
        if (!NetWorkTools.isNetAvailable(this)) {//无网络提交

            syncAdapter.setHewbList(zdList);
            syncAdapter.notifyDataSetChanged();
            setDetailData2();


        } else {
            List<String> hewbNo = new ArrayList<>();
            for (HewbList h : zdList) {
                hewbNo.add(h.getHewbNo());
            }
            final Dialog d = Utils.createLoadingDialog(this);
            d.show();
            try {
                Api.searchMainBillService(hewbNo, site.getSiteCode(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, bean.toString());
                        if (bean.getResultFlag() == 1) {
                            peiList.clear();
                            List<PdaEwbInfo> serverList = JSON.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
                            serverList = setSmSum(serverList);
                            peiList.addAll(serverList);
                            peiList = checkHewb(peiList);
                            peiList = listSort(peiList);
                            syncAdapter.setL(peiList);
                            list_infor_listview.setAdapter(syncAdapter);
                            isSync = true;
                            setDetailData();
                            for (HewbList l : zdList) {
                                l.setbSync(true);
                            }
                        } else {
                            if (bean.getFailureReason().equals("用户会话过期,请重新登录")) {
                                ToastTools.show(OfflineloadingActivity.this, "用户会话过期,请暂存数据后重新登录");
                            } else {
                                Utils.toast(bean.getFailureReason(), OfflineloadingActivity.this);
                            }
                            syncAdapter.removeHewbList(zdList);
                            syncAdapter.notifyDataSetChanged();
                            setDetailData2();
                            // A failed request caches the state and returns, so no task screen
                            // opens.
                            upDateOffTempData();
                            d.dismiss();
                            return;
                        }
                        // Reached only on success. The task dialog opens while no task number has
                        // been returned yet.
                        if (!taskNo.equals("")) {  // 有
                            d.dismiss();
                        } else // 没有任务单号
                        {
                            // Station, task number, scan type "02", codes and team go as extras,
                            // while the rows go through AppData.setOffLinePdaEwbInfoList.
                            Intent dialogIntent = new Intent(context, OffDialogActivity.class);
                            dialogIntent.putExtra("site", site);
                            dialogIntent.putExtra("taskNo", taskNo);
                            dialogIntent.putExtra("scanType", "02");
                            dialogIntent.putExtra("zdList", (Serializable) zdList);
                            AppData.getInstance().setOffLinePdaEwbInfoList(peiList);
                            dialogIntent.putExtra("uList", (Serializable) uList);
                            dialogIntent.putExtra("isZc", true);
                            startActivityForResult(dialogIntent, TASKDATA);
                            AneMqFactory.getInstance().publishMessage(OfflineloadingActivity.this, "断网时装车", "装车扫描任务下拉");

                            // Set only after the task screen starts; it blocks scanning until
                            // onResume clears it.
                            isShowTaskNoDialog = true;

                            // 统计 同步失败的单号个数
                            List<PdaEwbInfo> peiList = syncAdapter.getL();
                            dsSum = 0;
                            for (PdaEwbInfo p : peiList) {
                                if (p.getEwbNo() == null) {
                                    dsSum++;
                                }
                            }

                            // 从未上传个数中 减去 同步失败的单号个数
                            AppData.unLoadCount -= dsSum;
                            updataLoadCount();
                            upDateOffTempData();
                            Log.i(TAG, "tiJiao2");
                            d.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, error.toString());
                        d.dismiss();
                        if (error != null) {
                            ToastTools.show(OfflineloadingActivity.this, error.toString());
                            FileHandle.exportTxt("离线装车操作提交同步error：" + error.toString());
                        } else {
                            ToastTools.show(OfflineloadingActivity.this, "网络连接异常，请检查网络！");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 把未同步到运单的子单 作为单独的条目加入
    protected List<PdaEwbInfo> checkHewb(List<PdaEwbInfo> infos) {
        // Gathers every sub-bill code under all bills in the reply.
        List<String> hewbNos = new ArrayList<>();
        for (PdaEwbInfo pdaEwbInfo : infos) {
            for (HewbList h : pdaEwbInfo.getHewbList()) {
                hewbNos.add(h.getHewbNo());
            }
        }

        // Each scanned code found under no bill becomes its own row with only that code; for scans
        // A, B and X where one bill lists A and B, a single extra row for X is added.
        for (HewbList zd : zdList) {
            int sum = 0;
            for (String s : hewbNos) {
                if (zd.getHewbNo().equals(s)) {
                    sum++;
                }
            }
            if (sum == 0) {
                PdaEwbInfo p = new PdaEwbInfo();
                List<HewbList> hew = new ArrayList<>();
                HewbList h1 = new HewbList();
                h1.setHewbNo(zd.getHewbNo());
                hew.add(h1);
                p.setHewbList(hew);
                infos.add(p);
            }

        }
        // The list passed in is changed in place and returned.
        return infos;
    }

    /**
     * Pausing stores the task as OffJsonDB JSON with status 0, stores the codes and a
     * PauseDataBean, opens PauseSaveActivity, then clears the cache and finishes; any exception is
     * only printed and the screen stays open.
     */
    private void saveData() { // 暂存 信息 ，这是个简单暂存
        try {
            OffTaskData offTaskData = new OffTaskData();
            offTaskData.setPeiList(syncAdapter.getL());
            offTaskData.setDispatchSiteCode(site.getSiteCode());
            offTaskData.setDispatchSiteName(site.getSiteName());
            offTaskData.setTaskNo(date);
            offTaskData.setHewbList(zdList);
            offTaskData.setSync(isSync);
            //保存暂存记录
            OffJsonDB offJsonDB = new OffJsonDB();
            offJsonDB.setStatu(0);
            offJsonDB.setJson(JSON.toJSONString(offTaskData));
            offJsonDB.setTaskNo(date);
            // Photos are saved under the "ZXPZ_P_" prefix, separate from the working "ZXPZ_" file.
            pauseSaveImgData();
            List<OffJsonDB> list = new ArrayList<>();
            list.add(offJsonDB);
            OffJsonDBLogic.insertSite(list);
            HewbListLogic.insertHewblist(zdList);

            PauseDataBean bean = new PauseDataBean();
            bean.setTaskNo(date);
            bean.setDispatchSiteName(site.getSiteName());
            bean.setDispatchSiteCode(site.getSiteCode());
            // totalNum counts rows with a bill number and totalPiece counts scanned codes; two
            // bills covering five codes plus one bare row give 2 and 6.
            int totalNum = 0;
            for (PdaEwbInfo p : syncAdapter.getL()) {
                if (p.getEwbNo() != null) {
                    totalNum++;
                }
            }
            bean.setTotalNum(totalNum);
            bean.setTotalPiece(zdList.size());
            // Save type 5 is also passed to PauseSaveActivity and set as taskType in
            // upDateOffTempData.
            bean.setSaveType(5);
            List<PauseDataBean> listPause = new ArrayList<>();
            listPause.add(bean);
            PauseDataLogic.insertSite(listPause);
            Intent intent = new Intent(this, PauseSaveActivity.class);
            intent.putExtra("PauseDataBean", bean);
            intent.putExtra("saveType", 5);
            intent.putExtra("tableName", "下一站");
            startActivity(intent);
            delOffTempData();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // 保存图片信息  暂存本地
    private void pauseSaveImgData() throws Exception {
        // Writes only when there is at least one photo or a residual volume.
        if (attachEntity != null) {
            Gson gson = new Gson();
            if ((attachEntity.getOperationAttachList() != null && attachEntity.getOperationAttachList().size() > 0) || attachEntity.getResidualVolume() != null) {
                String data = gson.toJson(attachEntity);
                FileHandle.exportSaveTxt("ZXPZ_P_" + date, data);
            }
        }

    }
    // 临时保存图片信息
    private void saveImgData() throws Exception {
        // Unlike pauseSaveImgData, this writes even when there are no photos, under "ZXPZ_" plus
        // the stamp.
        if (attachEntity != null) {
            Gson gson = new Gson();
            String data = gson.toJson(attachEntity);
            FileHandle.exportSaveTxt("ZXPZ_" + date, data);
        }
    }

    @Override // 上传成功后 清空缓存
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the add or delete screen returns, scanning may go on.
        if (requestCode == ADD || requestCode == DEL) cz = false;
        // Only OK results are handled below; cz is cleared before this check, so cancelled screens
        // still free scanning.
        if (resultCode == RESULT_OK) {
            list_infor_listview.smoothScrollToPosition(0);
            switch (requestCode) {
                case SEARCH:
                    // Choosing a station fills et_next_station, which hasText checks, and updates
                    // the station label.
                    site = (Site) data.getSerializableExtra("site");
                    et_next_station.setText(site.getSiteName());
                    TextView station = (TextView) findViewById(R.id.station);
                    station.setText(site.getSiteName());
                    break;
                case HUOLIANG:
                    uList = (List<User>) data.getSerializableExtra("team");
                    break;
                case TASKDATA:// 上传成功后， 同时在这里清空缓存
                    // The returned task number replaces the date stamp on every code, then the
                    // success screen gets sz and jz from the last setDetailData.
                    taskNo = data.getStringExtra("taskNo");
                    for (HewbList h : zdList) {
                        h.setTaskNo(taskNo);
                    }
                    Intent intent = new Intent(context, LoadingsuccessActivity.class);
                    intent.putExtra("realWeight", sz);
                    intent.putExtra("checkWeight", jz);
                    intent.putExtra("type", 5);
                    startActivity(intent);
                    // The cache, the "date" preference and the photo file are all cleared before
                    // this activity finishes.
                    delOffTempData();
                    try {
                        SPTools.getInstance().clear("date");
                        FileHandle.deleteSaveTxt("ZXPZ_" + date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppManagerTools.getAppManager().finishActivity(this);
                    break;
                case ADD://添加子单是  要查下运单号 是新的还是重复的
                    // For a batch A, B where A is already scanned, only B is added and unLoadCount
                    // rises by one.
                    List<String> addList = (List<String>) data.getSerializableExtra("zd");
                    List<HewbList> addedList = new ArrayList<>();
                    nextCode:
                    for (String string : addList) {
                        for (HewbList zd : zdList) {
                            if (zd.getHewbNo().equals(string)) {
                                ToastTools.show(this, "重复扫描");
                                // A repeated code is skipped and the rest of the batch goes on.
                                continue nextCode;
                            }
                        }
                        HewbList h = new HewbList();
                        h.setHewbNo(string);
                        h.setScanTime(new Date());
                        h.setTaskNo(date);
                        zdList.add(h);
                        AppData.unLoadCount++;
                        updataLoadCount();
                        addedList.add(h);
                    }
                    // Only the new entries go to addHewbList, then counts and cache are refreshed.
                    syncAdapter.addHewbList(addedList);
                    syncAdapter.notifyDataSetChanged();
                    cz = false;
                    upDataSum(); // 总单号的个数
                    upDateOffTempData();
                    Log.i(TAG, "ADD");
                    break;
                case DEL: // 撤销子单
                    // Each scanned code named in the batch is collected and lowers unLoadCount by
                    // one.
                    List<String> delList = (List<String>) data.getSerializableExtra("zd");
                    List<HewbList> removedList = new ArrayList<>();
                    for (HewbList hewbList : zdList) {
                        for (String str : delList) {
                            if (hewbList.getHewbNo().equals(str)) {
                                removedList.add(hewbList);
                                AppData.unLoadCount--;
                                updataLoadCount();
                            }
                        }
                    }
                    if (removedList.size() != 0) {
                        zdList.removeAll(removedList);
                        // Before a sync the adapter just drops the codes; after one, peiList is
                        // regrouped and the labels are recomputed.
                        if (!isSync) {
                            syncAdapter.removeHewbList(zdList);
                            syncAdapter.notifyDataSetChanged();
                        } else {
                            setPdaEwbInfoData();
                            syncAdapter.setL(peiList);
                            syncAdapter.notifyDataSetChanged();
                            setDetailData();
                        }
                    } else {
                        // No matching code means nothing is removed, only a toast is shown.
                        Utils.toast("未找到要撤销的子单", this);
                    }
                    cz = false;
                    upDataSum(); // 个数
                    upDateOffTempData();
                    Log.i(TAG, "DEL");
                    break;
                case TAKE_PHOTOS:
                    // The temp shot is compressed into a named file, then
                    // ImageUtils.deleteLatestPhoto is called.
                    saveImgInfo(); // 存放到本地中
                    ImageUtils.deleteLatestPhoto(this); // 删除最新的相机照片
                    break;
            }

        }
    }
    // 保存照片信息到数据内  并且临时暂存
    private void saveImgInfo() {
        try {
            // The temp shot is resized and compressed into a new file named from a UUID and the
            // current time, with every "-" removed.
            Bitmap bmp = ImageUtils.ChangeBitmapSize(tempName); // 把地址 转成 bitmap 压缩  bm 的 宽高
            String time = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
            // UUID 去掉"-" 后 加上时间 作为名字
            String realName = (UUID.randomUUID().toString() + "_" + time).replaceAll("-", "");
            localImgPath = FileHandle.PHOTO_PATH + realName + ".jpg"; // 新的照相地址
            long KB = ImageUtils.saveCompressBitmap(bmp, localImgPath); // 把bitmap 压缩存放到 新的地址
            if (attachEntity == null) {
                attachEntity = new UpPictureEntity(); // new操作
            }
            attachEntity.setRdStatus(0);//未上传
            // 存放照片的 信息
            AttachmentEntity attachmentEntity = new AttachmentEntity();
            attachmentEntity.setAttachName(realName); // 名字
            attachmentEntity.setAttachSuffix("jpg");// 后缀名称
            attachmentEntity.setAttSize(KB); // 大小
            attachmentEntity.setAttachUrl(localImgPath); // 存放地址
            // A size of 0 from saveCompressBitmap means no file, so the photo is not listed;
            // otherwise it goes to the front, newest first.
            if (KB != 0L) {// 文件存在
                attachmentList.add(0, attachmentEntity);
                attachEntity.setOperationAttachList(attachmentList);
                refreshAdapter();
            }
            new Gson();
            // The photo file is saved whether or not a photo was added.
            saveImgData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshAdapter() { // 刷新照相数据
        // imgAdapter is null until initPhoto has run.
        if (imgAdapter != null) {
            imgAdapter.setData(attachEntity.getOperationAttachList());
            imgAdapter.notifyDataSetChanged();
        }
    }

    private void setPdaEwbInfoData() {
        // After a delete, setSmSum recounts the remaining scans, checkHewb adds rows for codes
        // without a bill, listSort regroups, and delNullData drops bills with no scanned code
        // left.
        peiList = setSmSum(peiList);
        peiList = checkHewb(peiList);
        peiList = listSort(peiList);
        peiList = delNullData(peiList);
    }

    /**
     * Bills with no sub-bill still in zdList are removed in place; bare rows for just-deleted
     * codes match nothing and go too.
     */
    private List<PdaEwbInfo> delNullData(List<PdaEwbInfo> infos) { // 去掉不含已扫描子单的运单
        List<PdaEwbInfo> l = new ArrayList<>();
        for (PdaEwbInfo p : infos) {
            int sum = 0;
            for (HewbList h : p.getHewbList()) {
                for (HewbList h2 : zdList) {
                    if (h.getHewbNo().equals(h2.getHewbNo())) {
                        sum++;
                    }
                }
            }
            if (sum == 0) {
                l.add(p);
            }
        }
        infos.removeAll(l);
        return infos;
    }

    private AlertDialog getOkDialog() {
        // Built once and shown through Builder.show, then its content is swapped for the ok_dialog
        // layout; later calls only show it again.
        if (okDialog == null) {
            okDialog = new AlertDialog.Builder(this).show();
            okDialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.ok_dialog, null);
            int width = this.getWindowManager().getDefaultDisplay().getWidth();
            okDialog.getWindow().setContentView(view);
            // Width is three quarters of the screen and height comes from the dialog_width
            // dimension.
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

    // 下一站的有值状态
    private boolean hasText() {
        // The next station counts as chosen whenever its text field is not empty.
        return !et_next_station.getText().toString().equals("");
    }

    /**
     * Rows go into three groups, keeping their order within each: no bill number (color 0), some
     * sub-bills unscanned (color 1), all scanned (color 2).
     */
    private List<PdaEwbInfo> listSort(List<PdaEwbInfo> peiList) {
        List<PdaEwbInfo> w = new ArrayList<>();//未同步
        List<PdaEwbInfo> r = new ArrayList<>();// 子单未全扫
        List<PdaEwbInfo> g = new ArrayList<>();// 子单已全扫
        for (PdaEwbInfo info : peiList) {
            int size = info.getHewbList().size();
            if (info.getEwbNo() == null) {
                w.add(info);
                continue;
            }
            // outPiece comes from setSmSum, so a bill with 3 sub-bills and 2 scans lands in color
            // 1.
            if (size > info.getOutPiece()) {
                r.add(info);
                continue;
            }

            if (size <= info.getOutPiece()) {
                g.add(info);
            }
        }
        // The same list is cleared and refilled group by group, so callers that hold it see the
        // new order.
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
     * For each bill, outPiece becomes the number of its sub-bills found in zdList, each found
     * sub-bill is flagged as scanned, and the matching scanned entry takes that bill's number.
     */
    protected List<PdaEwbInfo> setSmSum(List<PdaEwbInfo> infos) {
        for (PdaEwbInfo pdaEwbInfo : infos) {
            int sum = 0;
            List<HewbList> hewbList = pdaEwbInfo.getHewbList();
            for (HewbList zdHewb : hewbList) {
                for (HewbList zd : zdList) {
                    if (zdHewb.getHewbNo().equals(zd.getHewbNo())) {
                        sum++;
                        zdHewb.setbScan(true);

                        //设置 子单的 运单 id 为 上传运单id
                        zd.setEwbNo(pdaEwbInfo.getEwbNo());
                    }
                }
            }
            pdaEwbInfo.setOutPiece(sum);
        }
        return infos;
    }


    /**
     * 设定详情数据
     */
    public void setDetailData() {
        int dp = 0;
        int dp_j = 0;
        int xp = 0;
        int xp_j = 0;
        sz = 0d;
        double sz_t = 0d;
        jz = 0d;
        cp = 0;

        for (PdaEwbInfo p : peiList) {
            if (p.getEwbNo() != null) {
                // dp counts bills whose service type contains "定时达", and dp_j counts scanned
                // sub-bills under them; "MiNi电商小包" bills feed xp and xp_j the same way.
                if (p.getServicesType().contains("定时达")) {  // 重货
                    dp++;
                    // 已经同步成功的
                    for (HewbList h : p.getHewbList()) {
                        for (HewbList h2 : zdList) {
                            if (h.getHewbNo().equals(h2.getHewbNo())) {
                                dp_j++;
                            }
                        }
                    }
                } else if (p.getServicesType().contains("MiNi电商小包")) {
                    xp++;
                    for (HewbList h : p.getHewbList()) {
                        for (HewbList h2 : zdList) {
                            if (h.getHewbNo().equals(h2.getHewbNo())) {
                                xp_j++;
                            }
                        }
                    }
                }
                // Weight and volume are shared evenly per sub-bill and multiplied by scans; a 30
                // kg bill with 3 sub-bills and 2 scanned adds 20.
                sz += p.getMainWeight() / p.getHewbList().size() * p.getOutPiece();
                sz_t += p.getMainVol() / p.getHewbList().size() * p.getOutPiece();
                // jz uses calcWeight times the scanned count; it is also passed on to the success
                // screen.
                jz += p.getCalcWeight() * p.getOutPiece();
                if (p.getEwbNo() != null)
                    cp++;
            }
        }
        // Labels read bills over scanned sub-bills, weight and volume with two decimals, and jz
        // alone.
        tv_dp.setText(dp + "/" + dp_j);
        tv_xp.setText(xp + "/" + xp_j);
        tv_sz.setText(String.format(Locale.ENGLISH, "%.2f", sz) + "/" + String.format(Locale.ENGLISH, "%.2f", sz_t));
        tv_jz.setText(String.format(Locale.ENGLISH, "%.2f", jz));
        upDataSum();
    }

    public void upDataSum() {
        // Uses cp from the last setDetailData, so after a scan only the total moves.
        cp_j = zdList.size();
        sz_v.setText(cp + "/" + cp_j);
    }

    /**
     * Used when there is no network or a sync fails; every summary label reads zero.
     */
    private void setDetailData2() { // 处理断网后信息 总体置为 0
        tv_dp.setText("0/0");
        tv_xp.setText("0/0");
        tv_sz.setText("0/0");
        tv_jz.setText("0");
        sz_v.setText("0/0");
    }

    /**
     * 更新数据
     */
    private synchronized void upDateOffTempData() {
        OffTaskData tempOffTaskData = new OffTaskData();
        tempOffTaskData.setPeiList(syncAdapter.getL());
        tempOffTaskData.setDispatchSiteCode(site.getSiteCode());
        tempOffTaskData.setDispatchSiteName(site.getSiteName());
        tempOffTaskData.setTaskNo(date);
        tempOffTaskData.setHewbList(zdList);
        tempOffTaskData.setSync(isSync);
        tempOffTaskData.setTaskType(5);
        String value = new Gson().toJson(tempOffTaskData);
        SPTools.getInstance().saveSetValue("offTaskData",value);
    }


    private void delOffTempData(){
        // Only the "offTaskData" key is cleared; the "date" preference and photo files stay.
        SPTools.getInstance().clear("offTaskData"); // 清除临时缓存
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
