/*
 * Runs the loading scan for one load list handed over through AppData. Each scanned sub-bill code
 * is checked against the list's waybills, recorded as scan data for upload, and reflected in
 * per-service counters and a sorted list view. Codes not found locally are looked up with
 * searchMainBillService, checked against the route and next site, and added as new waybills.
 * Without network, or when the lookup fails, they become offline rows whose codes live in
 * hewbLists and are persisted in SPTools under "offPdaLists". The bScan field locks scanning while
 * a lookup or confirmation is pending. The task ends by temporary save (saveData), by submit
 * (addSubmitData, preceded by quraySubmitData when offline codes remain) or by revoke
 * (addRevokeData), and photos plus the residual volume are kept in an UpPictureEntity mirrored to
 * a save file.
 */
package com.pelvaro.pda.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.Loadinghastaskadapter;
import com.pelvaro.pda.adapter.UploadPictureAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.AttachmentEntity;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.PdaEwbResponseEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.ScanSubListDataEntity;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.entiy.ViaArray;
import com.pelvaro.pda.logic.HewbListLogic;
import com.pelvaro.pda.logic.LoadAndUnloadUploadImageLogic;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.logic.PdaEwbInfoLogic;
import com.pelvaro.pda.logic.UserLoginLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.HandelUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.NetWorkTools;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.RevokeMapUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;
import com.pelvaro.pda.utils.control.BillSignedTipsUtil;
import com.pelvaro.pda.utils.img.ImageUtils;
import com.pelvaro.pda.utils.space.SpaceUtil;
import com.pelvaro.pda.view.ListScrollView;
import com.pelvaro.pda.view.NoScrollGridView;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Extends ScanActivity, which delivers scanned codes to scanData; the activity is also the click
 * listener for its own buttons and for the confirm dialog's buttons.
 */
public class LoadinghastaskscanActivity extends ScanActivity implements View.OnClickListener {

    private Button submit, syn_data, temp_save, cancel, btn_huoliang, btn_refresh;
    private ListView list_infor_listview;
    private ImageView add_view, delete_view, iv_camera;
    private PdaEwbListEntity listEntity, listEntity1;
    private PdaEwbInfo mPdaEwbInfo;
    /**
     * offPdaLists holds placeholder rows for codes not yet matched to a waybill: ewbNo is the
     * sub-bill code and level is 100. savePdaLists holds waybills waiting to be written by
     * PdaEwbInfoLogic, and deleteList collects added waybills left with no scanned sub bill during
     * updataAllParam.
     */
    private List<PdaEwbInfoEntity> offPdaLists, deleteList, savePdaLists;
    /**
     * Codes of the offline rows, kept in step with offPdaLists; used for the duplicate check in
     * queryDatabase and sent to searchMainBillService when syncing or submitting.
     */
    private ArrayList<String> hewbLists;
    /**
     * Sub-bill codes of waybills the server reported as signed; scanning one of them shows the
     * signed tip instead of loading it.
     */
    private List<String> singedSubBillCode;
    /**
     * Counters shown in the summary views: the _m fields count waybills and the _c fields count
     * pieces (sub bills), for service types containing "定时达" (iDsd), "MiNi电商小包" (iMini) and for
     * all waybills (iTotal). iTotal_c also counts offline codes, which have no waybill yet.
     */
    private int iDsd_m = 0, iDsd_c = 0, iMini_m = 0, iMini_c = 0, iTotal_m = 0, iTotal_c = 0;
    /**
     * Running sums: each scanned sub bill adds its waybill's per-piece weight, volume and charge
     * weight once.
     */
    private double dWeight, dVol, dPayW;
    private Loadinghastaskadapter mAdapter;
    /**
     * hp_p, dp_p and mini_p show stock counts drawn by initViewData; zp_p, cp_p, cp_mini, sz_v and
     * jz_v show the scan counters; message_tv belongs to the confirm dialog and exists only after
     * getOkDialog has built it.
     */
    private TextView hp_p, dp_p, mini_p, sz_v, cp_p, zp_p, cp_mini, jz_v, message_tv, station;
    /**
     * bScan is the scan lock: scanData drops codes while it is true. bSubmit gates the submit
     * button, bFirst stays true until the first-scan notice succeeds for this list, and bSend
     * keeps a second notice request from starting while one is running.
     */
    private boolean bScan, bSubmit, bFirst = true, bSend;
    private AlertDialog okDialog;
    /**
     * dialog_type selects what the confirm button does (0 temp save, 1 submit, 2 load despite a
     * destination warning). scanIndex is the waybill-list index of the entry just scanned, which
     * sortList lifts to the top, or the list size to mark a new waybill.
     */
    private int dialog_type, scanIndex, scanUploadCount, revokeUploadCount;
    /**
     * data is the last scanned code, read later by the async callbacks and by addScanData.
     * flagTurnLucky is the waybill number for which the changed-waybill tip was last shown, so
     * repeated scans of the same waybill do not show it again.
     */
    private String data, flagTurnLucky;
    private boolean bturnEwo = true;
    private Dialog tipsDialog, photoDialog;
    /**
     * Sub bill matched by the current scan; scanFinish marks it scanned.
     */
    private HewbList selectHewb;
    private boolean bSave;
    /**
     * Message 1000 is posted 3000 ms after the changed-waybill tip is shown and closes the tip if
     * it is still open.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1000:
                    if (tipsDialog != null && tipsDialog.isShowing()) {
                        tipsDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Static, so the timer and its task are shared by every instance of this activity; stopTimer
     * cancels and clears both.
     */
    private static Timer mTimer;
    private static TimerTask mTimerTask;
    /**
     * Per-list revoke data passed to and returned by the manual entry and revoke screens, stored
     * through RevokeMapUtil under the list number.
     */
    private HashMap<String, Integer> revokeMap;
    private EditText et_space_position;
    private NoScrollGridView gv_imgs;
    private ListScrollView nestedScrollView;
    /**
     * Photo and residual-volume record for this load; it is written to the ZXPZ_ save file on each
     * change and turned into a table row by insertPictureToTable on submit.
     */
    private UpPictureEntity attachEntity;
    private String localImgPath;
    /**
     * Photos shown in gv_imgs; saveImgInfo inserts new photos at the front of this list and then
     * sets it on attachEntity.
     */
    private ArrayList<AttachmentEntity> attachmentList;
    /**
     * Path of the fixed temp file the camera writes to; saveImgInfo reads it to make the stored
     * copy.
     */
    private String tempName;
    private UploadPictureAdapter imgAdapter;

    public void setbScan(boolean bScan) {
        this.bScan = bScan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_car_hastask_scanning);
        initview();
        initValue();
        initPhoto();
        initListener();
    }

    /**
     * Takes a photo record left in AppData, if any, rewrites its save file, shows its residual
     * volume and clears the AppData slot so the record is consumed once; otherwise both the record
     * and the photo list start empty. The grid adapter is then bound to attachmentList.
     */
    private void initPhoto() {
        try {
            if (AppData.getInstance().getUpPictureEntity() != null) {
                attachEntity = AppData.getInstance().getUpPictureEntity();
                saveImgData();
                if (attachEntity.getResidualVolume() != null) {
                    et_space_position.setText(attachEntity.getResidualVolume().toString());
                }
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
                // Only refreshes when a restored record carries photos; a fresh record has no list
                // yet, and refreshAdapter would pass null to the adapter.
                if (attachEntity.getOperationAttachList() != null) {
                    refreshAdapter();
                }
                if (attachEntity.getResidualVolume() != null) {
                    et_space_position.setText(attachEntity.getResidualVolume() + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes a page message with this screen's labels on each resume, including after
        // returning from child screens.
        AneMqFactory.getInstance().publishMessage(this, "出发装车", "装车扫描");
    }

    @Override
    protected void onDest() {
        tempName = null;
        localImgPath = null;
        ReleaseResUtil.releaseView(submit, syn_data, temp_save, cancel, btn_huoliang, btn_refresh, delete_view, list_infor_listview, hp_p, dp_p, mini_p, sz_v, cp_p, zp_p, cp_mini, jz_v, message_tv, station, iv_camera, gv_imgs, nestedScrollView);
        ReleaseResUtil.releaseAdapter(mAdapter);
        ReleaseResUtil.releaseDialog(okDialog);
        ReleaseResUtil.releaseDialog(photoDialog);
        // The timer is static, so it is stopped here instead of being left running for a later
        // instance.
        stopTimer();
    }

    @Override
    public void back(View view) {
        super.back(view);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initview() {
        submit = (Button) findViewById(R.id.submit);
        list_infor_listview = (ListView) findViewById(R.id.list_infor_listview);
        initCamera();
        Utils.hideSoftInputMethod(this, et_space_position);
        temp_save = (Button) findViewById(R.id.temp_save);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setText(getResources().getString(R.string.give_up));
        syn_data = (Button) findViewById(R.id.syn_data);
        btn_huoliang = (Button) findViewById(R.id.btn_huoliang);
        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        delete_view = (ImageView) findViewById(R.id.delete_view);
        hp_p = (TextView) findViewById(R.id.hp_p);
        dp_p = (TextView) findViewById(R.id.dp_p);
        mini_p = (TextView) findViewById(R.id.mini_p);
        sz_v = (TextView) findViewById(R.id.sz_v);
        cp_p = (TextView) findViewById(R.id.cp_p);
        zp_p = (TextView) findViewById(R.id.zp_p);
        cp_mini = (TextView) findViewById(R.id.cp_mini);
        jz_v = (TextView) findViewById(R.id.jz_v);
        station = (TextView) findViewById(R.id.station);
        unUploadCount();
        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
        temp_save.setOnClickListener(this);
        syn_data.setOnClickListener(this);
        btn_huoliang.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        delete_view.setOnClickListener(this);
    }

    private void initCamera() {
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        gv_imgs = (NoScrollGridView) findViewById(R.id.gv_imgs);
        nestedScrollView = (ListScrollView) findViewById(R.id.sc_lsv);
        nestedScrollView.setListView(list_infor_listview);
        et_space_position = (EditText) findViewById(R.id.et_space_position);
    }

    private void initValue() {
        title("装车扫描");
        mAdapter = new Loadinghastaskadapter(this);
        list_infor_listview.setAdapter(mAdapter);
        // The load list is handed over through AppData and the slot cleared at once. listEntity
        // must be set by the caller: its list number is read below before any null test.
        listEntity = AppData.getInstance().getPdaEwbListEntity();
        AppData.getInstance().setPdaEwbListEntity(null);
        // When bSave is true the counters are rebuilt below from the waybills' scanned flags;
        // otherwise they start at zero.
        bSave = getIntent().getBooleanExtra("bSave", false);
        offPdaLists = (List<PdaEwbInfoEntity>) getIntent().getSerializableExtra("offInfo");
        revokeMap = (HashMap<String, Integer>) getIntent().getSerializableExtra("revokeMap");
        if (revokeMap == null) {
            revokeMap = new HashMap<>();
        }
        // True until the first-scan notice has succeeded for this list; firstThesame stores false
        // under the same key, and submit and revoke delete it.
        bFirst = SPTools.getInstance().getBoolenValueTrue("FIRST_" + listEntity.getEwbsListNo());
        singedSubBillCode = SPTools.getInstance().getSingedCode();
        scanUploadCount = getIntent().getIntExtra("scanUploadCount", 0);
        revokeUploadCount = getIntent().getIntExtra("revokeUploadCount", 0);
        savePdaLists = new ArrayList<>();
        deleteList = new ArrayList<>();
        // Offline rows passed in by the caller are re-indexed into hewbLists so the duplicate
        // check and the sync see them.
        if (offPdaLists != null && offPdaLists.size() > 0) {
            hewbLists = new ArrayList<String>();
            for (PdaEwbInfoEntity entity : offPdaLists) {
                hewbLists.add(entity.getEwbNo());
            }
        } else {
            offPdaLists = new ArrayList<PdaEwbInfoEntity>();
            hewbLists = new ArrayList<String>();
        }

        if (listEntity != null && listEntity.getEwbInfoList() != null && listEntity.getEwbInfoList().size() > 0) {
            station.setText(listEntity.getNextSiteName());
            if (bSave) {
                for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
                    initPamears(entity);
                }
            }
            // Offline codes count as pieces in the total; for example, 4 scanned sub bills plus 2
            // offline codes show a piece total of 6.
            iTotal_c += hewbLists.size();
            updataAdaper();
            initViewData(listEntity.getEwbInfoList());
            updataPamearsView();
        } else {
            // Without waybills only the offline count can be non-zero; every other counter is
            // still at its initial zero.
            if (offPdaLists.size() > 0) {
                updataAdaper();
                iTotal_c = offPdaLists.size();
                hp_p.setText("0/0");
                dp_p.setText("0/0");
                mini_p.setText("0/0");
                zp_p.setText(iDsd_m + "/" + iDsd_c);
                cp_p.setText(iMini_m + "/" + iMini_c);
                cp_mini.setText(iTotal_m + "/" + iTotal_c);
                sz_v.setText(String.format(Locale.ENGLISH, "%.2f", dWeight) + "/" + String.format(Locale.ENGLISH, "%.2f", dVol));
                jz_v.setText(String.format(Locale.ENGLISH, "%.2f", dPayW));
            } else {
                hp_p.setText("0/0");
                dp_p.setText("0/0");
                mini_p.setText("0/0");
                zp_p.setText(iDsd_m + "/" + iDsd_c);
                cp_p.setText(iMini_m + "/" + iMini_c);
                cp_mini.setText(iTotal_m + "/" + iTotal_c);
                sz_v.setText(String.format(Locale.ENGLISH, "%.2f", dWeight) + "/" + String.format(Locale.ENGLISH, "%.2f", dVol));
                jz_v.setText(String.format(Locale.ENGLISH, "%.2f", dPayW));
            }
        }
        // Marks AppData as working on this list; saveData and cancelActivity reset the flag with
        // false.
        AppData.setbWorking(true, listEntity.getEwbsListNo(), 3, listEntity.getPlatformCode());
    }

    private void initListener() {
        cameraEventClickListener();
        // Double-tap detection on waybill rows: two taps on the same row within 2000 ms open the
        // sub-bill screen. Taps on offline rows, which are listed first, are ignored, so the
        // waybill index is the position minus the offline count; with 2 offline rows, position 5
        // opens waybill 3.
        list_infor_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private long firClick, secClick;
            private int count, selectIndex;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (offPdaLists.size() <= 0 || position >= offPdaLists.size()) {
                    count++;
                    if (count == 1) {
                        firClick = System.currentTimeMillis();
                    } else if (count == 2) {
                        secClick = System.currentTimeMillis();
                        if (secClick - firClick < 2000) {
                            if (selectIndex == position) {
                                Intent intent = new Intent(LoadinghastaskscanActivity.this, ChildrenInfoActivity.class);
                                intent.putExtra("PdaEwbInfoEntity", (Serializable) listEntity.getEwbInfoList().get(position - offPdaLists.size()));
                                // The running weight, volume and charge-weight sums go along so
                                // the sub-bill screen can show them.
                                intent.putExtra("dWeight", dWeight);
                                intent.putExtra("dVol", dVol);
                                intent.putExtra("dPayW", dPayW);
                                startActivity(intent);
                                count = 0;
                                firClick = 0;
                                secClick = 0;
                                AneMqFactory.getInstance().publishMessage(LoadinghastaskscanActivity.this, "装车扫描", "子单信息");
                            } else {
                                count = 1;
                                firClick = secClick;
                            }
                        } else {
                            // Too slow: the pair resets and this tap is not kept as a first tap,
                            // so the next tap starts a new pair.
                            count = 0;
                            firClick = 0;
                            secClick = 0;
                        }
                    }
                    selectIndex = position;
                }
            }
        });
    }

    private void cameraEventClickListener() {
        iv_camera.setOnClickListener(this);

        // 图片长按点击事件，用长按可以达到删除的目的
        gv_imgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The confirm button deletes the photo at the pressed grid position; returning
                // false leaves the long press unconsumed.
                photoDialog = DialogUtil.showTips(LoadinghastaskscanActivity.this, "图片删除", "请确认是否删除这张图片？", "是", "否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        delLocalImg(position);
                    }
                });
                photoDialog.show();
                return false;
            }
        });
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
                    // Each edit stores the parsed volume on the photo record and rewrites the save
                    // file; StringUtils.toFloat decides what an empty or non-numeric text becomes.
                    if (attachEntity != null && editable != null) {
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
     * Deletes the image file if present, removes the entry from the record's photo list, rewrites
     * the save file and refreshes the grid. An out-of-range position or a missing list is caught,
     * and only the refresh still runs.
     */
    private void delLocalImg(int position) {
        try {
            AttachmentEntity glob = attachEntity.getOperationAttachList().get(position);
            File file = new File(glob.getAttachUrl());
            if (file.exists()) {
                file.delete();
            }
            attachEntity.getOperationAttachList().remove(glob);
            saveImgData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_view:
                // Manual entry uses request code 0; onActivityResult reloads the list from AppData
                // when it returns result code 1.
                Intent intent = new Intent(this, LoadnonethandaddcodeActivity.class);
                if (listEntity != null) {
                    intent.putExtra("listEntity", listEntity);
                }
                intent.putExtra("revokeMap", revokeMap);
                intent.putExtra("revokeUploadCount", revokeUploadCount);
                intent.putExtra("activityType", "装车扫描");
                intent.putStringArrayListExtra("offLists", hewbLists);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_huoliang:
                startActivity(new Intent(this, CargomanagementActivity.class));
                AneMqFactory.getInstance().publishMessage(this, "装车扫描", "货量管理");
                break;
            case R.id.cancel:
                // The revoke runs on any dismissal of this dialog, however it was closed.
                Dialog dialog = HandelUtil.ca(this);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        addRevokeData();
                    }
                });
                break;
            case R.id.delete_view:
                // The revoke screen receives the list through AppData rather than the intent and
                // answers request code 1.
                Intent lcaIntent = new Intent(this, LcancelloadcarlayoutActivity.class);
                if (listEntity != null) {
                    AppData.getInstance().setPdaEwbListEntity(listEntity);
                }
                if (revokeMap != null) {
                    lcaIntent.putExtra("revokeMap", revokeMap);
                }
                lcaIntent.putExtra("revokeUploadCount", revokeUploadCount);
                lcaIntent.putExtra("activityType", "装车扫描");
                lcaIntent.putStringArrayListExtra("offLists", hewbLists);
                startActivityForResult(lcaIntent, 1);
                AneMqFactory.getInstance().publishMessage(this, "装车扫描", "撤销装车单号");
                break;
            case R.id.submit:
                // Submit checks in order: at least one piece scanned, network available, no scan
                // records still queued in AppData, and the space check from SpaceUtil against the
                // next site.
                if (!bSubmit) {
                    ToastTools.show(this, "尚未扫描过子单，不能提交！");
                    break;
                }
                if (!NetWorkTools.isNetAvailable(this)) {
                    ToastTools.show(this, "网络异常，请联系管理人员！");
                    break;
                }
                if (AppData.getInstance().getScanLists().size() > 0) {
                    ToastTools.showLong(this, "当前有未上传数据，请等扫描数为0后再提交！");
                    break;
                }

                if (SpaceUtil.spaceJudge(this, et_space_position, listEntity.getNextSiteName())) {
                    // Offline codes are resolved first: when the dialog closes, quraySubmitData
                    // looks them up and then submits.
                    if (offPdaLists.size() > 0) {
                        int width = getWindowManager().getDefaultDisplay().getWidth();
                        int height = (int) getResources().getDimension(R.dimen.two_hundred_twten);
                        Dialog dialog1 = HandelUtil.submitDialog(this, width * 3 / 4, height);
                        dialog1.show();
                        dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                quraySubmitData();
                            }
                        });
                        break;
                    }

                    // For a next site containing "分拨", with camera and storage usable and no photo
                    // yet, the camera opens instead of the confirm dialog, so a photo is taken
                    // before submit can be confirmed on a later press.
                    if (listEntity != null && !StringUtils.isEmpty(listEntity.getNextSiteName()) &&
                            listEntity.getNextSiteName().contains("分拨") && DeviceUtil.isCameraCanUse() && DeviceUtil.isSDCanUse() &&
                            (attachEntity.getOperationAttachList() == null || attachEntity.getOperationAttachList().size() == 0)) {
                        toCamera();
                    } else {
                        dialog_type = 1;
                        // getOkDialog is called before message_tv is used because the text view is
                        // created together with the dialog.
                        getOkDialog().show();
                        message_tv.setText("提交任务后，不可继续扫描，是否继续？");
                    }
                }
                break;
            case R.id.syn_data:
                if (hewbLists != null && hewbLists.size() > 0) {
                    // Syncing also tries the first-scan notice, which only sends while bFirst is
                    // true.
                    firstToast();
                    qurayAllData();
                } else {
                    ToastTools.show(this, "当前没有未查询到主单的子单");
                }
                break;
            case R.id.temp_save:
                dialog_type = 0;
                getOkDialog().show();
                message_tv.setText("此任务需要暂时保存，稍后再次执行？");
                break;
            case R.id.iv_camera:
                // Photos need a working camera and, when a list is loaded, a next site containing
                // "分拨".
                if (!DeviceUtil.isCameraCanUse()) {
                    ToastTools.show(this, "系统相机异常，无法拍照");
                    break;
                }

                if (listEntity != null) {
                    if (listEntity.getNextSiteName().contains("分拨")) {    // 分拨操作
                        toCamera();
                    } else {
                        ToastTools.show(this, "不是干线不允许拍照");
                    }
                }
                break;
            case R.id.ok_btn:
                // Closing the dialog releases the scan lock, including the one qurayData keeps
                // during a destination warning, before the chosen action runs.
                bScan = false;
                okDialog.dismiss();
                switch (dialog_type) {
                    case 0:
                        saveData();
                        break;
                    case 1:
                        addSubmitData();
                        break;
                    case 2:
                        addQueryData();
                        break;
                }
                break;
            case R.id.cancel_btn:
                // Cancel drops the pending action; for type 2 the looked-up code is neither loaded
                // nor queued offline.
                okDialog.dismiss();
                bScan = false;
                break;
            case R.id.btn_refresh:
                refreshData();
                break;
            default:
                break;
        }
    }

    /**
     * 数据插入到图片表中
     */
    private void insertPictureToTable() {
        // Saves a photo-table row when there are photos or a residual volume. If the logged-in
        // user lacks an employee number or parent site code, the first record returned by
        // UserLoginLogic.Query is used instead.
        if (attachEntity != null &&
                (((attachEntity.getOperationAttachList() != null && attachEntity.getOperationAttachList().size() > 0)) ||
                        (attachEntity.getResidualVolume() != null))) {
            User user = AppData.getInstance().getUser_2();
            if (StringUtils.isEmpty(user.getEmployeeNo()) || StringUtils.isEmpty(user.getParentSiteCode())) {
                List<User> users = UserLoginLogic.Query("");
                if (users != null && users.size() > 0) {
                    user = users.get(0);
                }
            }

            attachEntity.setPhotoName(user.getEmployeeName());
            attachEntity.setTaskNo(listEntity.getTaskNo());
            attachEntity.setEwbsListNo(listEntity.getEwbsListNo());
            attachEntity.setOperationType("装车");
            attachEntity.setRdStatus(0);
            attachEntity.setPhotoNo(user.getEmployeeNo());
            attachEntity.setSiteName(user.getParentSiteName());
            LoadAndUnloadUploadImageLogic.insertImg(attachEntity);
        }
    }

    private void toCamera() {
        // Stops at five photos. Every shot goes to one fixed temp file under request code 2, and
        // saveImgInfo copies it to a unique name afterwards, so the temp file can be reused for
        // the next shot.
        if (!DeviceUtil.isSDCanUse()) {
            ToastTools.show(this, "SD卡暂时不能使用");
        } else if (attachmentList != null && attachmentList.size() == 5) {
            ToastTools.show(this, "当前最多允许5张照片");
        } else {
            Intent intent;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(FileHandle.PHOTO_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            tempName = FileHandle.PHOTO_PATH + "img_ane_temp.jpg";
            Uri uri = Uri.fromFile(new File(tempName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Scales the temp shot and saves a compressed copy named from a random UUID and the current
     * time with all hyphens removed. A returned size of 0 kb means the copy was not saved, so the
     * photo is not listed, although the save file is still rewritten.
     */
    private void saveImgInfo() {
        try {
            Bitmap bmp = ImageUtils.ChangeBitmapSize(tempName);
            String time = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
            String realName = (UUID.randomUUID().toString() + "_" + time).replaceAll("-", "");
            localImgPath = FileHandle.PHOTO_PATH + realName + ".jpg";
            long kb = ImageUtils.saveCompressBitmap(bmp, localImgPath);

            if (attachEntity == null) {
                attachEntity = new UpPictureEntity();
            }
            attachEntity.setRdStatus(0);
            AttachmentEntity attachmentEntity = new AttachmentEntity();
            attachmentEntity.setAttachName(realName);
            attachmentEntity.setAttachSuffix("jpg");
            attachmentEntity.setAttSize(kb);
            attachmentEntity.setAttachUrl(localImgPath);
            if (kb != 0) {
                // New photos go to the front so the latest one is shown first in the grid.
                attachmentList.add(0, attachmentEntity);
                attachEntity.setOperationAttachList(attachmentList);
                refreshAdapter();
            }
            saveImgData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the grid from the record's photo list; it does nothing before initPhoto has created
     * the adapter.
     */
    private void refreshAdapter() {
        if (imgAdapter != null) {
            imgAdapter.setData(attachEntity.getOperationAttachList());
            imgAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void scanData(String data) {
        if (!bScan) {
            this.data = data;
            int rulesType = EwbRuleUtil.checkRules(data, "1");
            if (rulesType == 0) {
                ToastTools.show(this, "不符合运单规则");
            } else {
                Log.i(TAG, "扫描开始：          " + TimeUtils.getCurrentTimeWithMiles());
                queryDatabase();
                Log.i(TAG, "扫描结束：           " + TimeUtils.getCurrentTimeWithMiles());
            }
        }
    }

    /**
     * 撤销任务，删除本地数据
     */
    private void addRevokeData() {
        // Deletes the list and its sub bills from the local database, drops the photo save file,
        // queues a "revoke" SubmitBean for upload and clears the first-scan flag, counts and
        // scan-version file before leaving. An exception skips the remaining steps, including
        // leaving the screen, and the progress dialog is closed in every case.
        Progress.showProgress(LoadinghastaskscanActivity.this, "删除数据中...");
        try {
            AppData.getDBInstance().deletePdaEwbList(listEntity.getEwbsListNo());
            List<String> list = new ArrayList<>();
            for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
                list.add(entity.getEwbNo());
            }
            AppData.getDBInstance().deleteHewbList(list);
            deletePictureDate();
            FileHandle.exportTxt("返回操作删除数据" + listEntity.getEwbsListNo());
            SubmitBean bean = new SubmitBean();
            bean.setUuid(UUID.randomUUID().toString());
            bean.setTaskNo(listEntity.getEwbsListNo());
            bean.setScanType("02");
            bean.setType("revoke");
            bean.setSiteId(AppData.getInstance().getSiteId());
            AppData.getInstance().addSubmitData(bean);
            SPTools.getInstance().delete("FIRST_" + listEntity.getEwbsListNo());
            RevokeMapUtil.delTwoCount(listEntity.getEwbsListNo());
            scanUploadCount = 0;
            revokeUploadCount = 0;
            RevokeMapUtil.delScanVersionFile(listEntity.getEwbsListNo());
            cancelActivity();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Progress.dismissProgress();
        }
    }

    private void deletePictureDate() {
        try {
            // A failure here is only logged, so the revoke continues.
            FileHandle.deleteSaveTxt("ZXPZ_" + listEntity.getEwbsListNo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes pending waybills, marks the list and its sub bills as updated in the database, then
     * queues a "submit" SubmitBean carrying the scan and revoke upload counts and moves to the
     * success screen. The counts are zeroed only after the bean has taken them.
     */
    private void addSubmitData() {
        Progress.showCancelableProgress(LoadinghastaskscanActivity.this, "提交数据中...");
        try {
            Log.i(TAG, "开始提交数据1   " + TimeUtils.getCurrentTimeWithMiles());
            // Waybills added from server lookups are written first so the updates below cover
            // them.
            if (savePdaLists.size() > 0) {
                PdaEwbInfoLogic.insertInfo(savePdaLists);
                savePdaLists.clear();
            }
            Log.i(TAG, "开始提交数据2   " + TimeUtils.getCurrentTimeWithMiles());
            AppData.getDBInstance().updatePdaEwbList(listEntity.getEwbsListNo());
            Log.i(TAG, "开始提交数据3   " + TimeUtils.getCurrentTimeWithMiles());
            List<String> list = new ArrayList<>();
            for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
                list.add(entity.getEwbNo());
            }
            Log.i(TAG, "开始提交数据4   " + TimeUtils.getCurrentTimeWithMiles());
            AppData.getDBInstance().updateHewbList(list);
            Log.i(TAG, "开始提交数据5   " + TimeUtils.getCurrentTimeWithMiles());
            SubmitBean bean = new SubmitBean();
            bean.setUuid(UUID.randomUUID().toString());
            bean.setTaskNo(listEntity.getEwbsListNo());
            bean.setScanType("02");
            bean.setType("submit");
            bean.setSiteId(AppData.getInstance().getSiteId());
            bean.setScanUploadCount(scanUploadCount);
            bean.setRevokeUploadCount(revokeUploadCount);
            AppData.getInstance().addSubmitData(bean);
            FileHandle.exportTxt("装车提交数据" + iTotal_c + "条   ");
            SPTools.getInstance().delete("FIRST_" + listEntity.getEwbsListNo());
            RevokeMapUtil.delTwoCount(listEntity.getEwbsListNo());
            scanUploadCount = 0;
            revokeUploadCount = 0;
            RevokeMapUtil.delScanVersionFile(listEntity.getEwbsListNo());
            submitSuccess();
            Log.i(TAG, "开始提交数据7   " + TimeUtils.getCurrentTimeWithMiles());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Progress.dismissProgress();
        }
    }

    private void submitSuccess() {
        // The success screen receives the list through AppData. The photo row is inserted before
        // its save file is deleted, and a failure there still lets the activity finish.
        Intent intent = new Intent(this, LoadingsuccessActivity.class);
        AppData.getInstance().setPdaEwbListEntity(listEntity);
        intent.putExtra("type", 3);
        intent.putExtra("realWeight", dWeight);
        intent.putExtra("checkWeight", dPayW);
        startActivity(intent);
        try {
            insertPictureToTable();
            FileHandle.deleteSaveTxt("ZXPZ_" + listEntity.getEwbsListNo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppManagerTools.getAppManager().finishActivity(this);
    }

    /**
     * Clears the scan state and the saved offline list; when fewer than two activities remain it
     * also clears the working flag and opens the main screen before finishing, so the user is not
     * left without a screen.
     */
    private void cancelActivity() {
        AppData.getInstance().cleanScanInfo();
        SPTools.getInstance().clear("offPdaLists");
        if (AppManagerTools.getAppManager().getActivityCount() < 2) {
            AppData.setbWorking(false, "", 4, "");
            startActivity(new Intent(this, MaininterfaceActivity.class));
        }
        finish();
    }

    /**
     * Orders waybills by level, lowest first. The base level compares loaded pieces (outPiece)
     * with the sub-bill count: none loaded 5, all loaded 11, more than the count 8, partly loaded
     * 2; setLevel then adds 0, 1 or 2 by service type. A partly loaded "定时达" waybill gets 3, a
     * fully loaded plain one 13.
     */
    private void sortList() {
        if (listEntity.getEwbInfoList() != null && listEntity.getEwbInfoList().size() > 0) {
            for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
                int temp = entity.getOutPiece() - entity.getHewbList().size();
                if (entity.getOutPiece() == 0) {
                    setLevel(entity, 5);
                } else if (temp == 0) {
                    setLevel(entity, 11);
                } else if (temp > 0) {
                    setLevel(entity, 8);
                } else {
                    setLevel(entity, 2);
                }
            }
            if (listEntity.getEwbInfoList().size() > 0) {
                // The scanned entry is forced to level 1, below every computed level, so it sorts
                // first; if scanIndex is past the end, the last entry is lifted instead.
                if (scanIndex >= listEntity.getEwbInfoList().size()) {
                    listEntity.getEwbInfoList().get(listEntity.getEwbInfoList().size() - 1).setLevel(1);
                } else {
                    listEntity.getEwbInfoList().get(scanIndex).setLevel(1);
                }
            }
            Comparator<PdaEwbInfoEntity> comp = new Comparator<PdaEwbInfoEntity>() {
                @Override
                public int compare(PdaEwbInfoEntity lhs, PdaEwbInfoEntity rhs) {
                    // Levels are small, so the difference cannot overflow.
                    return lhs.getLevel() - rhs.getLevel();
                }
            };
            Collections.sort(listEntity.getEwbInfoList(), comp);
            // After sorting the lifted entry sits at index 0, so scanIndex is reset to match.
            scanIndex = 0;

        }
    }

    /**
     * A service type containing "MiNi电商小包" keeps the level, "定时达" adds 1 and anything else adds 2;
     * a type containing both strings is treated as "MiNi电商小包" because that test comes first.
     */
    private PdaEwbInfoEntity setLevel(PdaEwbInfoEntity entity, int level) {
        if (entity.getServicesType().contains("MiNi电商小包")) {
            entity.setLevel(level);
        } else if (entity.getServicesType().contains("定时达")) {
            entity.setLevel(++level);
        } else {
            entity.setLevel(level + 2);
        }
        return entity;
    }

    /**
     * Queues a code with no known waybill as an offline row: level 100, scan time now, one more
     * piece in the total but no waybill count, and the offline list is persisted through
     * saveOffList.
     */
    protected void addHewbList(String data) {
        hewbLists.add(data);
        PdaEwbInfoEntity entity = new PdaEwbInfoEntity();
        entity.setEwbNo(data);
        entity.setLevel(100);
        entity.setScanTime(new Date());
        offPdaLists.add(entity);
        updataAdaper();
        // Pre-increment, so the shown total already includes this code.
        cp_mini.setText(iTotal_m + "/" + ++iTotal_c);
        saveOffList();
    }

    /**
     * Builds the dialog once and reuses it; message_tv and the button listeners exist only after
     * the first call, so callers set the message after calling this. The width is three quarters
     * of the screen.
     */
    private AlertDialog getOkDialog() {
        if (okDialog == null) {
            okDialog = new AlertDialog.Builder(this).show();
            okDialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.ok_dialog, null);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            okDialog.getWindow().setContentView(view);
            okDialog.getWindow().setLayout(width * 3 / 4,
                    (int) getResources().getDimension(R.dimen.dialog_width));
            message_tv = (TextView) view.findViewById(R.id.message_tv);
            Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
            Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
            message_tv.setTextColor(Color.BLACK);
            btn_ok.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
        }
        return okDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 comes from the manual entry (request 0) and revoke (request 1) screens;
        // any other request with that result returns before AppData is read.
        if (resultCode == 1) {
            list_infor_listview.smoothScrollToPosition(0);
            switch (requestCode) {
                case 0:
                    firstToast();
                    break;
                case 1:
                    break;
                default:
                    return;
            }
            // Those screens put the updated list in AppData and return the revoke data and the
            // offline codes, which replace the local ones and are saved per list before
            // updataAllParam rebuilds the view.
            listEntity = AppData.getInstance().getPdaEwbListEntity();
            AppData.getInstance().setPdaEwbListEntity(null);
            revokeMap = (HashMap<String, Integer>) data.getSerializableExtra("revokeMap");
            RevokeMapUtil.saveRevokeMap(revokeMap, listEntity.getEwbsListNo());
            revokeUploadCount = data.getIntExtra("revokeUploadCount", 0);
            RevokeMapUtil.setRevokeUploadCount(listEntity.getEwbsListNo(), revokeUploadCount);
            hewbLists = data.getStringArrayListExtra("offLists");
            if (listEntity != null) {
                updataAllParam();
            }
        }
        // The camera answers request 2 with RESULT_OK; the photo is copied first, then
        // ImageUtils.deleteLatestPhoto is called.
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

    private void updataAllParam() {
        // Rebuilds all counters from the waybills' scanned flags, removes added waybills left with
        // no scanned sub bill, and recreates the offline rows from hewbLists, each code adding one
        // piece to the total. It ends by saving the offline list, redrawing and enabling submit.
        iTotal_m = 0;
        iTotal_c = 0;
        iDsd_m = 0;
        iDsd_c = 0;
        iMini_m = 0;
        iMini_c = 0;
        dWeight = 0;
        dVol = 0;
        dPayW = 0;
        // A new list on each call, so the list captured by a pending delEwbInfoData task is not
        // changed by later rebuilds.
        deleteList = new ArrayList<PdaEwbInfoEntity>();
        for (int i = 0; i < listEntity.getEwbInfoList().size(); i++) {
            initPamears(listEntity.getEwbInfoList().get(i));
        }
        if (deleteList.size() > 0) {
            // Removed from the list at once; the database delete runs in the background.
            listEntity.getEwbInfoList().removeAll(deleteList);
            delEwbInfoData();
        }
        if (hewbLists != null && hewbLists.size() > 0) {
            List<PdaEwbInfoEntity> tempOffPdaLists = new ArrayList<>();
            PdaEwbInfoEntity entity;
            for (String data : hewbLists) {
                entity = new PdaEwbInfoEntity();
                entity.setEwbNo(data);
                entity.setLevel(100);
                tempOffPdaLists.add(entity);
                iTotal_c++;
            }
            for (PdaEwbInfoEntity tempOffPdaEntity : tempOffPdaLists) {
                // Matching by code keeps the original offline scan time; a code that had no
                // earlier row keeps a null time.
                for (PdaEwbInfoEntity offPdaEntity : offPdaLists) {
                    if (tempOffPdaEntity.getEwbNo().equals(offPdaEntity.getEwbNo())) {
                        tempOffPdaEntity.setScanTime(offPdaEntity.getScanTime());
                    }
                }
            }
            offPdaLists.clear();
            offPdaLists.addAll(tempOffPdaLists);
            tempOffPdaLists.clear();
        } else {
            offPdaLists.clear();
        }
        saveOffList();
        updataAdaper();
        updataPamearsView();
        updataLoadCount();
        bSubmit = true;
    }

    /**
     * Adds one waybill's scanned sub bills to the counters. Each scanned sub bill adds a piece
     * plus the waybill's per-piece weight, volume and charge weight; the waybill counts once if
     * any sub bill is scanned. Example: a "定时达" waybill with sub weight 1.5 and 2 of 3 sub bills
     * scanned adds 2 pieces, 3.0 to the weight and 1 to iTotal_m and iDsd_m.
     */
    private void initPamears(PdaEwbInfoEntity entity) {
        // This local flag shadows the scan-lock field, which is left untouched here.
        boolean bScan = false;
        List<HewbList> list = new ArrayList<>();
        for (HewbList hewb : entity.getHewbList()) {
            if (hewb.isbScan()) {
                iTotal_c++;
                if (entity.getServicesType().contains("定时达")) {
                    iDsd_c++;
                } else if (entity.getServicesType().contains("MiNi电商小包")) {
                    iMini_c++;
                }
                dWeight += entity.getSonWeight();
                dVol += entity.getSonVol();
                dPayW += entity.getCalcWeight();
                bScan = true;
            }
        }

        if (bScan) {
            iTotal_m++;
            if (entity.getServicesType().contains("定时达")) {
                iDsd_m++;
            } else if (entity.getServicesType().contains("MiNi电商小包")) {
                iMini_m++;
            }
        } else {
            // An added waybill with nothing scanned is collected for removal by updataAllParam.
            if (entity.isbAdd()) {
                deleteList.add(entity);
            }
        }
    }

    /**
     * Shows stock counts from the given list: waybills with ewbstock above 0 and the sum of their
     * stock, split by service type. Example: stocks 3 ("定时达"), 0 and 2 (other type) show 1/3 for
     * "定时达", 0/0 for "MiNi电商小包" and 2/5 in total.
     */
    private void initViewData(List<PdaEwbInfoEntity> list) {
        int dsd_m = 0, dsd_c = 0, total_m = 0, total_c = 0, mini_m = 0, mini_c = 0;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                int num = list.get(i).getEwbstock();
                if (num > 0) {
                    total_m++;
                    total_c += num;

                    if (list.get(i).getServicesType().contains("定时达")) {
                        dsd_m++;
                        dsd_c += num;
                    } else if (list.get(i).getServicesType().contains("MiNi电商小包")) {
                        mini_m++;
                        mini_c += num;
                    }
                }
            }
        }
        hp_p.setText(dsd_m + "/" + dsd_c);
        dp_p.setText(mini_m + "/" + mini_c);
        mini_p.setText(total_m + "/" + total_c);
    }

    /**
     * Sorts the waybills, then gives the adapter a new list with the offline rows first and the
     * waybills after; the offline rows keep their own order and are not sorted.
     */
    private synchronized void updataAdaper() {
        Log.i(TAG, "排序开始：" + TimeUtils.getCurrentTimeWithMiles());
        sortList();
        Log.i(TAG, "排序结束：" + TimeUtils.getCurrentTimeWithMiles());
        List<PdaEwbInfoEntity> padInfo = new ArrayList<PdaEwbInfoEntity>();
        if (offPdaLists.size() > 0) {
            padInfo.addAll(offPdaLists);
            padInfo.addAll(listEntity.getEwbInfoList());
        } else {
            padInfo.addAll(listEntity.getEwbInfoList());
        }
        Log.i(TAG, "设置适配器：" + TimeUtils.getCurrentTimeWithMiles());
        mAdapter.setData(padInfo);
        Log.i(TAG, "适配器刷新结束：" + TimeUtils.getCurrentTimeWithMiles());
    }

    private void updataPamearsView() {
        try {
            zp_p.setText(iDsd_m + "/" + iDsd_c);
            cp_p.setText(iMini_m + "/" + iMini_c);
            cp_mini.setText(iTotal_m + "/" + iTotal_c);
            sz_v.setText(String.format(Locale.ENGLISH, "%.2f", dWeight) + "/" + String.format(Locale.ENGLISH, "%.2f", dVol));
            jz_v.setText(String.format(Locale.ENGLISH, "%.2f", dPayW));
            // Any piece, scanned or offline, enables submit.
            if (iTotal_c > 0) {
                bSubmit = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one scanned piece to the piece counters and sums; the matching waybill counts are
     * handled in scanFinish.
     */
    protected void updataPamears(PdaEwbInfoEntity entity) {
        iTotal_c++;
        dWeight += entity.getSonWeight();
        dVol += entity.getSonVol();
        dPayW += entity.getCalcWeight();
        if (entity.getServicesType().contains("定时达")) {
            iDsd_c++;
        } else if (entity.getServicesType().contains("MiNi电商小包")) {
            iMini_c++;
        }
    }

    private void refreshData() {
        if (!StringUtils.isEmpty(listEntity.getEwbsListNo())) {
            loadData();
        }
    }

    /**
     * Merges server stock into local waybills: a match by waybill number gets server stock plus
     * local outPiece minus AppData.unLoadCount, and an unmatched waybill that was not added
     * locally gets its outPiece. Example: server stock 4, outPiece 2 and unLoadCount 0 give 6. The
     * stock summary is then drawn from the server list, not the local one.
     */
    protected void refreshList(List<PdaEwbInfoEntity> list) {
        for (PdaEwbInfoEntity entity2 : listEntity.getEwbInfoList()) {
            boolean bLoad = false;
            for (PdaEwbInfoEntity entity : list) {
                if (entity.getEwbNo().equals(entity2.getEwbNo())) {
                    entity2.setEwbstock(entity.getEwbstock() + entity2.getOutPiece() - AppData.unLoadCount);
                    bLoad = true;
                }
            }
            if (!bLoad && !entity2.isbAdd()) {
                entity2.setEwbstock(entity2.getOutPiece());
            }
        }
        updataAdaper();
        initViewData(list);
    }

    private void queryDatabase() {
        // Sets the scan lock, then tries in order: duplicate of an offline code, signed code,
        // match in a local waybill, server lookup, offline queue.
        bScan = true;
        if (hewbLists.size() > 0) {
            for (String hewbNo : hewbLists) {
                if (data.equals(hewbNo)) {
                    bScan = false;
                    ToastTools.show(this, "重复添加");
                    SoundAndVibratorUtil.playScanAbnormal();
                    return;
                }
            }
        }
        // A code from a waybill reported as signed earlier only shows the signed tip.
        if (singedSubBillCode != null && singedSubBillCode.size() > 0 && singedSubBillCode.contains(data)) {
            BillSignedTipsUtil.isBillSigned(this, "Y", "装车");
        } else {
            if (listEntity.getEwbInfoList() != null && listEntity.getEwbInfoList().size() > 0) {
                for (int i = 0; i < listEntity.getEwbInfoList().size(); i++) {
                    PdaEwbInfoEntity tempEntity = listEntity.getEwbInfoList().get(i);
                    for (HewbList hewb : tempEntity.getHewbList()) {
                        if (data.equals(hewb.getHewbNo())) {
                            // A changed waybill is not loaded; the tip is shown once per waybill
                            // in a row and closes itself after 3 s through the handler.
                            if(tempEntity.getIsTurnEwb() == 1){
                                if(!tempEntity.getEwbNo().equals(flagTurnLucky)){
                                    flagTurnLucky = tempEntity.getEwbNo();
                                    if (tipsDialog == null) {
                                        tipsDialog = DialogUtil.showTipsOneButton(this, null, "运单信息更改");
                                    }
                                    if (!tipsDialog.isShowing()) {
                                        tipsDialog.show();
                                    }
                                    handler.sendEmptyMessageDelayed(1000, 3000);
                                }
                                bScan = false;
                                return;
                            }
                            if (hewb.isbScan()) {
                                bScan = false;
                                ToastTools.show(this, "重复添加");
                                SoundAndVibratorUtil.playScanAbnormal();
                                return;
                            }
                            // Match: remember the row and sub bill so scanFinish can lift and mark
                            // them, record the scan, then write the waybill and the sub bill to
                            // the database straight away.
                            bScan = false;
                            scanIndex = i;
                            selectHewb = hewb;
                            Log.i(TAG, "添加扫描数据开始：" + TimeUtils.getCurrentTimeWithMiles());
                            addScanData(tempEntity);
                            List<PdaEwbInfoEntity> listInfo = new ArrayList<>();
                            listInfo.add(tempEntity);
                            PdaEwbInfoLogic.insertInfo(listInfo);
                            List<HewbList> list = new ArrayList<>();
                            list.add(hewb);
                            HewbListLogic.insertHewblist(list);
                            Log.i(TAG, "播放声音开始：" + TimeUtils.getCurrentTimeWithMiles());
                            SoundAndVibratorUtil.playScanNormal();
                            Log.i(TAG, "添加扫描数据结束：" + TimeUtils.getCurrentTimeWithMiles());
                            return;
                        }
                    }
                }
            }
            // Unknown code: look it up when online, otherwise keep it offline for a later sync.
            if (NetWorkTools.isNetAvailable(this)) {
                qurayData();
            } else {
                SoundAndVibratorUtil.playScanNormal();
                addHewbList(data);
                bScan = false;
            }
        }
    }

    private void saveOffList() {
        // The whole offline list is stored as one JSON text under "offPdaLists"; cancelActivity,
        // sync and submit clear it.
        SPTools.getInstance().saveSetValue("offPdaLists", new Gson().toJson(offPdaLists));
    }

    /**
     * Writes the pending waybills and all their sub bills, then empties the pending list; a
     * failure leaves them pending for the next write.
     */
    private void saveEwbInfoData() {
        Progress.showProgress(LoadinghastaskscanActivity.this, "保存数据中...");
        try {
            List<HewbList> list = new ArrayList<>();
            for (PdaEwbInfoEntity entity : savePdaLists) {
                list.addAll(entity.getHewbList());
            }
            PdaEwbInfoLogic.insertInfo(savePdaLists);
            HewbListLogic.insertHewblist(list);
            savePdaLists.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Progress.dismissProgress();
        }
    }

    /**
     * Runs on the cache pool. It deletes the list taken when it was queued.
     */
    private void delEwbInfoData() {
        // Captured when queued, because updataAllParam assigns a new deleteList on each call.
        final List<PdaEwbInfoEntity> toDelete = deleteList;
        AppData.getCachePool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder sb = new StringBuilder();
                    String IDs = "''";
                    // each waybill number is quoted separately, embedded quotes are escaped
                    for (PdaEwbInfoEntity entity : toDelete) {
                        sb.append("'" + entity.getEwbNo().replace("'", "''") + "',");
                    }
                    // Example: waybill numbers A and B'1 build 'A','B''1'; with no entries the
                    // clause is ewbNo in ('').
                    if (sb.length() > 2) {
                        IDs = sb.substring(0, sb.length() - 1);
                    }
                    PdaEwbInfoLogic.Delete("ewbNo in (" + IDs + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Temporary save: stores a pause record of type 3 with the totals, the photo file, then the
     * list as JSON followed by ℉ and, when offline rows exist, their JSON, in one text file named
     * by the list number. It then opens the pause screen and finishes; any exception skips what is
     * left and writes the error and the list text to the log file.
     */
    private void saveData() {
        Progress.showProgress(LoadinghastaskscanActivity.this, "暂存数据中...");
        try {
            PauseDataBean bean = new PauseDataBean();
            bean.setTaskNo(listEntity.getEwbsListNo());
            bean.setDispatchSiteName(listEntity.getNextSiteName());
            bean.setTotalNum(iTotal_m);
            bean.setTotalPiece(iTotal_c);
            bean.setSaveType(3);
            List<PauseDataBean> list = new ArrayList<>();
            list.add(bean);
            PauseDataLogic.insertSite(list);
            Gson gson = new Gson();
            // Runs before the list file is written, so a failure in the photo save leaves the list
            // unsaved.
            pauseSaveImgData();
            String data = gson.toJson(listEntity) + "℉";
            if (offPdaLists.size() > 0) {
                data = data + gson.toJson(offPdaLists);
            }
            FileHandle.exportSaveTxt(listEntity.getEwbsListNo(), data);
            Intent intent = new Intent(this, PauseSaveActivity.class);
            intent.putExtra("saveType", 3);
            intent.putExtra("tableName", "下一站");
            startActivity(intent);
            Progress.dismissProgress();
            AppData.setbWorking(false, "", 0, "");
            AppManagerTools.getAppManager().finishActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
            FileHandle.exportTxt("装车暂存异常" + e.getMessage() + "\n" +
                    "\t暂存数据" + listEntity.toString());
        } finally {
            Progress.dismissProgress();
        }
    }

    /**
     * Writes the photo record to the ZXPZ_P_ file when it has photos or a residual volume; an
     * exception propagates to saveData's catch.
     */
    private void pauseSaveImgData() throws Exception {
        if (attachEntity != null) {
            Gson gson = new Gson();
        }
        Gson gson = new Gson();
        if ((attachEntity.getOperationAttachList() != null && attachEntity.getOperationAttachList().size() > 0) || attachEntity.getResidualVolume() != null) {
            String data = gson.toJson(attachEntity);
            FileHandle.exportSaveTxt("ZXPZ_P_" + listEntity.getEwbsListNo(), data);
        }
    }

    /**
     * Rewrites the ZXPZ_ file from attachEntity; listEntity must be set because its number names
     * the file.
     */
    private void saveImgData() throws Exception {
        if (attachEntity != null) {
            Gson gson = new Gson();
            String data = gson.toJson(attachEntity);
            FileHandle.exportSaveTxt("ZXPZ_" + listEntity.getEwbsListNo(), data);
        }
    }

    /**
     * Builds the upload record for the code in the data field under the given waybill, with the
     * current time, team and device, falling back to the first stored login when the user lacks an
     * employee number or site code. scanFinish updates the list and counters before the record is
     * versioned by RevokeMapUtil and queued in AppData; the per-list upload count is then raised
     * and saved.
     */
    protected synchronized void addScanData(PdaEwbInfoEntity entity) {
        firstToast();
        User user = AppData.getInstance().getUser_2();
        ScanDataEntity scanData = new ScanDataEntity();
        scanData.setCustomerType(AppData.getInstance().getCustomerType());
        scanData.setVersion(AppData.getInstance().getVersionName());
        scanData.setScanType("02");
        scanData.setSubBillCode(data);
        if (StringUtils.isEmpty(user.getEmployeeNo()) || StringUtils.isEmpty(user.getParentSiteCode())) {
            List<User> users = new ArrayList<>();
            users = UserLoginLogic.Query("");
            if (users != null && users.size() > 0) {
                user = users.get(0);
            }
        }
        scanData.setScanMan(user.getEmployeeNo());
        scanData.setScanSite(user.getParentSiteCode());
        scanData.setScanTime(new Date());
        scanData.setNextSite(listEntity.getNextSiteCode());
        scanData.setDeviceNo(DeviceUtil.getDeviceNo(this));
        scanData.setTaskCode(listEntity.getEwbsListNo());
        scanData.setBillCode(entity.getEwbNo());
        scanData.setOperateStatus(0);
        scanData.setTeamName(AppData.getInstance().getmTeam().getTeam());
        scanData.setGroupName(AppData.getInstance().getmTeam().getGroup());
        scanData.setMembersList(AppData.getInstance().getmTeam().getMemberList());
        scanData.setSonVol(entity.getSonVol());
        scanData.setSonWeight(entity.getSonWeight());
        scanData.setCalcWeight(entity.getCalcWeight());
        scanData.setPlatformCode(listEntity.getPlatformCode());
        scanFinish(entity);
        Log.i(TAG, "addScanData 0：" + TimeUtils.getCurrentTimeWithMiles());
        scanData = RevokeMapUtil.setScanVersion("装车扫描", scanData, listEntity.getEwbsListNo());
        AppData.getInstance().insertScanData(scanData);
        scanUploadCount++;
        RevokeMapUtil.setScanUploadCount(listEntity.getEwbsListNo(), scanUploadCount);
        Log.i(TAG, "addScanData 1：" + TimeUtils.getCurrentTimeWithMiles());
        updataLoadCount();
        Log.i(TAG, "addScanData 2：" + TimeUtils.getCurrentTimeWithMiles());
    }

    /**
     * Applies one scan to the list. A changed waybill only shows the tip and nothing else changes.
     * Otherwise the waybill is counted when it is new, when nothing of it was loaded yet, or when
     * its scanned sub-bill list size equals outPiece; then outPiece grows by one, the sub bill is
     * marked scanned and the list, counters and stock view are redrawn.
     */
    private synchronized void scanFinish(PdaEwbInfoEntity entity) {
        if (entity.getIsTurnEwb() == 1) {
            if (!entity.getEwbNo().equals(flagTurnLucky)) {
                flagTurnLucky = entity.getEwbNo();
                if (tipsDialog == null) {
                    tipsDialog = DialogUtil.showTipsOneButton(this, null, "运单信息更改");
                }
                if (!tipsDialog.isShowing()) {
                    tipsDialog.show();
                }
                handler.sendEmptyMessageDelayed(1000, 3000);
            }
        } else {
            // addQueryData sets scanIndex to the list size to take this branch: the waybill is
            // flagged added and placed at index 0.
            if (scanIndex == listEntity.getEwbInfoList().size()) {
                entity.setbAdd(true);
                listEntity.getEwbInfoList().add(0, entity);
                scanIndex = 0;
                iTotal_m++;
                if (entity.getServicesType().contains("定时达")) {
                    iDsd_m++;
                } else if (entity.getServicesType().contains("MiNi电商小包")) {
                    iMini_m++;
                }
            } else if (entity.getOutPiece() == 0) {
                // The entity is re-read at scanIndex; when called from queryDatabase this is the
                // same row that was passed in.
                entity = listEntity.getEwbInfoList().get(scanIndex);
                iTotal_m++;
                if (entity.getServicesType().contains("定时达")) {
                    iDsd_m++;
                } else if (entity.getServicesType().contains("MiNi电商小包")) {
                    iMini_m++;
                }
            } else if (entity.getScanHewbList() != null && entity.getScanHewbList().size() == entity.getOutPiece()) {
                entity = listEntity.getEwbInfoList().get(scanIndex);
                iTotal_m++;
                if (entity.getServicesType().contains("定时达")) {
                    iDsd_m++;
                } else if (entity.getServicesType().contains("MiNi电商小包")) {
                    iMini_m++;
                }
            } else {
                entity = listEntity.getEwbInfoList().get(scanIndex);
            }
            entity.setOutPiece(entity.getOutPiece() + 1);
            if(selectHewb != null){
                selectHewb.setbScan(true);
            }

            // Sorting lifts the row at scanIndex to the top, and the list scrolls there so the
            // scan is visible.
            updataAdaper();
            list_infor_listview.smoothScrollToPosition(0);
            Log.i(TAG, "刷新参数开始：" + TimeUtils.getCurrentTimeWithMiles());
            updataPamears(entity);
            Log.i(TAG, "刷新参数结束：" + TimeUtils.getCurrentTimeWithMiles());
            updataPamearsView();
            initViewData(listEntity.getEwbInfoList());
            Log.i(TAG, "刷新界面结束：" + TimeUtils.getCurrentTimeWithMiles());
            bSubmit = true;
        }
    }

    /**
     * Builds a waybill from the server lookup, points selectHewb at the scanned sub bill, and
     * sends it through addScanData as a new waybill before storing it with saveEwbInfoData.
     */
    private void addQueryData() {
        PdaEwbInfoEntity entity = new PdaEwbInfoEntity();
        entity.setEwbNo(mPdaEwbInfo.getEwbNo());
        entity.setMainWeight(mPdaEwbInfo.getMainWeight());
        entity.setSonWeight(mPdaEwbInfo.getWeight());
        entity.setMainVol(mPdaEwbInfo.getMainVol());
        entity.setSonVol(mPdaEwbInfo.getVol());
        entity.setPiece(mPdaEwbInfo.getPiece());
        entity.setEwbDate(mPdaEwbInfo.getEwbDate());
        entity.setSendSiteName(mPdaEwbInfo.getSendSiteName());
        entity.setSendSiteCode(mPdaEwbInfo.getSendSiteCode());
        entity.setDispatchSiteName(mPdaEwbInfo.getDispatchSiteName());
        entity.setDispatchSiteCode(mPdaEwbInfo.getDispatchSiteCode());
        entity.setDisCenterSiteName(mPdaEwbInfo.getDisCenterSiteName());
        entity.setDisCenterSiteCode(mPdaEwbInfo.getDisCenterSiteCode());
        entity.setInConfirmTime(new Date().toString());
        entity.setCalcWeight(mPdaEwbInfo.getCalcWeight());
        entity.setServicesType(mPdaEwbInfo.getServicesType());
        entity.setHewbList(mPdaEwbInfo.getHewbList());
        entity.setEwbstock(mPdaEwbInfo.getEwbstock());
        entity.setEwbsListNo(listEntity.getEwbsListNo());
        entity.setIsTurnEwb(mPdaEwbInfo.getIsTurnEwb());
        for (HewbList hewb : mPdaEwbInfo.getHewbList()) {
            if (hewb.getHewbNo().equals(data)) {
                selectHewb = hewb;
                break;
            }
        }
        // The list size marks the waybill as new for scanFinish.
        scanIndex = listEntity.getEwbInfoList().size();
        addScanData(entity);
        savePdaLists.add(entity);
        saveEwbInfoData();
    }

    /**
     * Sync merge for one server waybill: every sub bill whose code is among the offline codes is
     * marked scanned, gets its own scan record and raises outPiece by one. A waybill already in
     * the list is updated in place; a new one is flagged added, appended at the end and queued for
     * saving. Counters are not touched here; callers run updataAllParam.
     */
    private synchronized void addQueryData(PdaEwbInfo mPdaEwbInfo) {
        boolean bAdd = true;
        for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
            if (entity.getEwbNo().equals(mPdaEwbInfo.getEwbNo())) {
                bAdd = false;
                for (HewbList hewb : entity.getHewbList()) {
                    for (String hewbNo : hewbLists) {
                        if (hewb.getHewbNo().equals(hewbNo)) {
                            hewb.setbScan(true);
                            addScanData(entity, hewbNo);
                            entity.setOutPiece(entity.getOutPiece() + 1);
                        }
                    }
                }
            }
        }

        if (bAdd) {
            PdaEwbInfoEntity entity = new PdaEwbInfoEntity();
            entity.setEwbNo(mPdaEwbInfo.getEwbNo());
            entity.setMainWeight(mPdaEwbInfo.getMainWeight());
            entity.setSonWeight(mPdaEwbInfo.getWeight());
            entity.setMainVol(mPdaEwbInfo.getMainVol());
            entity.setSonVol(mPdaEwbInfo.getVol());
            entity.setPiece(mPdaEwbInfo.getPiece());
            entity.setEwbDate(mPdaEwbInfo.getEwbDate());
            entity.setSendSiteName(mPdaEwbInfo.getSendSiteName());
            entity.setSendSiteCode(mPdaEwbInfo.getSendSiteCode());
            entity.setDispatchSiteName(mPdaEwbInfo.getDispatchSiteName());
            entity.setDispatchSiteCode(mPdaEwbInfo.getDispatchSiteCode());
            entity.setDisCenterSiteName(mPdaEwbInfo.getDisCenterSiteName());
            entity.setDisCenterSiteCode(mPdaEwbInfo.getDisCenterSiteCode());
            entity.setInConfirmTime(new Date().toString());
            entity.setCalcWeight(mPdaEwbInfo.getCalcWeight());
            entity.setServicesType(mPdaEwbInfo.getServicesType());
            entity.setHewbList(mPdaEwbInfo.getHewbList());
            entity.setEwbstock(mPdaEwbInfo.getEwbstock());
            entity.setbAdd(true);
            entity.setEwbsListNo(listEntity.getEwbsListNo());
            for (HewbList hewb : mPdaEwbInfo.getHewbList()) {
                for (String hewbNo : hewbLists) {
                    if (hewb.getHewbNo().equals(hewbNo)) {
                        hewb.setbScan(true);
                        addScanData(entity, hewbNo);
                        entity.setOutPiece(entity.getOutPiece() + 1);
                    }
                }
            }
            listEntity.getEwbInfoList().add(entity);
            savePdaLists.add(entity);
        }
    }

    /**
     * Variant for synced codes: the scan time is taken from the offline row whose code matches, so
     * the record keeps when it was scanned offline; without a match no time is set. It updates
     * neither the list view nor the counters and has no login fallback.
     */
    protected synchronized void addScanData(PdaEwbInfoEntity entity, String data) {
        User user = AppData.getInstance().getUser_2();
        ScanDataEntity scanData = new ScanDataEntity();
        scanData.setCustomerType(AppData.getInstance().getCustomerType());
        scanData.setVersion(AppData.getInstance().getVersionName());
        scanData.setScanType("02");
        scanData.setSubBillCode(data);
        scanData.setScanMan(user.getEmployeeNo());
        scanData.setScanSite(user.getParentSiteCode());
        if (offPdaLists != null && offPdaLists.size() > 0) {
            for (PdaEwbInfoEntity pdaEwbInfoEntity : offPdaLists) {
                if (data.equals(pdaEwbInfoEntity.getEwbNo())) {
                    scanData.setScanTime(pdaEwbInfoEntity.getScanTime());
                }
            }
        }
        scanData.setNextSite(listEntity.getNextSiteCode());
        scanData.setDeviceNo(AppData.getInstance().getRequestEntity().getDeviceNo());
        scanData.setTaskCode(listEntity.getEwbsListNo());
        scanData.setBillCode(entity.getEwbNo());
        scanData.setOperateStatus(0);
        scanData.setTeamName(AppData.getInstance().getmTeam().getTeam());
        scanData.setGroupName(AppData.getInstance().getmTeam().getGroup());
        scanData.setMembersList(AppData.getInstance().getmTeam().getMemberList());
        scanData.setSonVol(entity.getSonVol());
        scanData.setSonWeight(entity.getSonWeight());
        scanData.setCalcWeight(entity.getCalcWeight());
        scanData.setPlatformCode(listEntity.getPlatformCode());
        scanData = RevokeMapUtil.setScanVersion("装车扫描", scanData, listEntity.getEwbsListNo());
        AppData.getInstance().insertScanData(scanData);
        scanUploadCount++;
        RevokeMapUtil.setScanUploadCount(listEntity.getEwbsListNo(), scanUploadCount);
    }

    /**
     * Schedules autoRefreshData on the timer's own thread, first after one interval and then
     * repeatedly. stopTimer runs first because a cancelled Timer, or a TimerTask already
     * scheduled, cannot be scheduled again.
     */
    private void startTimer() {
        stopTimer();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    autoRefreshData();
                }
            };
        }

        if (mTimer != null && mTimerTask != null) { // 定时器设置时间间隔为19分钟
            mTimer.schedule(mTimerTask, 1000 * 60 * 19, 1000 * 60 * 19);
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Timer callback: silent refresh when the list has a number and the network is up.
     */
    protected void autoRefreshData() {
        if (!StringUtils.isEmpty(listEntity.getEwbsListNo()) && NetWorkTools.isNetAvailable(this)) {
            autoLoadData();
        }
    }

    /**
     * Sends the first-scan notice on the cache pool while bFirst is still true and the network is
     * up; once it has succeeded, calls do nothing.
     */
    private void firstToast() {
        if (bFirst && NetWorkTools.isNetAvailable(this)) {
            AppData.getCachePool().execute(new Runnable() {
                @Override
                public void run() {
                    firstThesame();
                }
            });
        }
    }

    /**
     * bSend lets one request run at a time and is reset in both callbacks. The request reports the
     * list, sites, user and current time; on resultFlag 1, bFirst becomes false and is stored
     * under FIRST_ plus the list number, so the notice is not sent again for this list.
     */
    private synchronized void firstThesame() {
        if (!bSend) {
            bSend = true;
            ScanSubListDataEntity params = new ScanSubListDataEntity();
            params.setEwbsListNo(listEntity.getEwbsListNo());
            params.setType("0");
            params.setFirstBillDate(Utils.getTimeMillis() + "");
            params.setUserCode(AppData.getInstance().getUser_2().getEmployeeNo());
            params.setUserName(AppData.getInstance().getUser_2().getEmployeeName());
            params.setPlatformCode(listEntity.getPlatformCode());
            params.setOutSiteName(listEntity.getSiteName());
            params.setOutSiteId(AppData.getInstance().getSiteId(listEntity.getSiteName()));
            params.setSiteName(listEntity.getSiteName());
            params.setNextSiteName(listEntity.getNextSiteName());
            params.setNextSiteId(AppData.getInstance().getSiteId(listEntity.getNextSiteName()));
            params.setCreatedTime(listEntity.getCreatedTime());
            try {
                Api.scanSubListService(params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                            Log.i(TAG, bean.toString());
                            if (bean.getResultFlag() == 1) {
                                bFirst = false;
                                SPTools.getInstance().saveSetValue("FIRST_" + listEntity.getEwbsListNo(), bFirst);
                                FileHandle.exportTxt("firstThesame success!  " + listEntity.getEwbsListNo());
                            } else {
                                FileHandle.exportTxt("firstThesame " + bean.getFailureReason() + "  " + listEntity.getEwbsListNo());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                FileHandle.exportTxt("firstThesame Exception  " + listEntity.getEwbsListNo());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        bSend = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, error.toString());
                        try {
                            FileHandle.exportTxt("firstThesame " + error.toString() + "  " + listEntity.getEwbsListNo());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        bSend = false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the waybill for one unknown code. A signed waybill adds all its sub-bill codes to
     * the signed list. Otherwise the next site is checked against the route: a mismatch plays the
     * wrong sound, keeps the scan lock and asks for confirmation with dialog type 2, while a match
     * loads at once through addQueryData. A failed result, an exception or a network error queues
     * the code offline.
     */
    protected void qurayData() {
        Progress.showProgress(this, "");
        try {
            List<String> list = new ArrayList<String>();
            list.add(data);
            Log.e(TAG, "begin。。。。。" + TimeUtils.getCurrentTimeInString());
            Api.searchMainBillService(list, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Progress.dismissProgress();
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        if (bean.getResultFlag() == 1) {
                            Log.e(TAG, "finish。。。。。" + TimeUtils.getCurrentTimeInString());
                            List<PdaEwbInfo> mList = JSONArray.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
                            // An empty result list throws here, and the catch below queues the
                            // code offline.
                            mPdaEwbInfo = mList.get(0);
                            if (mPdaEwbInfo != null) {
                                if (BillSignedTipsUtil.isBillSigned(LoadinghastaskscanActivity.this, mPdaEwbInfo.getIsRepeatScan(), "装车")) {
                                    // 面单已签收，记录该运单的子单，不能装车
                                    if (singedSubBillCode == null) {
                                        singedSubBillCode = new ArrayList<>();
                                    }
                                    for (HewbList hewb : mPdaEwbInfo.getHewbList()) {
                                        singedSubBillCode.add(hewb.getHewbNo());
                                    }
                                    SPTools.getInstance().setSingedCode(singedSubBillCode);
                                } else {
                                    boolean bTip = true;
                                    if (mPdaEwbInfo.getRtLine() != null && mPdaEwbInfo.getRtLine().getViaArray() != null) {
                                        String currSite = AppData.getInstance().getUser_2().getParentSiteName();
                                        String nextSite = listEntity.getNextSiteName();
                                        // index stays 0 when the current site is not on the route.
                                        int index = 0, size = mPdaEwbInfo.getRtLine().getViaArray().size();
                                        for (int i = 0; i < size; i++) {
                                            if (mPdaEwbInfo.getRtLine().getViaArray().get(i).getViaSiteName().equals(currSite)) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        // At the last route stop: when countRetrent is 0 the next
                                        // site must equal the dispatch site, its parent or its
                                        // first-belong site; otherwise it must equal the sending
                                        // site.
                                        if (index == size - 1) {
                                            if (mPdaEwbInfo.getCountRetrent() == 0) {
                                                if (!StringUtils.isEmpty(mPdaEwbInfo.getDispatchParentSiteName()) &&
                                                        mPdaEwbInfo.getDispatchParentSiteName().equals(nextSite)) {
                                                    bTip = false;
                                                }
                                                if (!StringUtils.isEmpty(mPdaEwbInfo.getDispatchFirstBelongName()) &&
                                                        mPdaEwbInfo.getDispatchFirstBelongName().equals(nextSite)) {
                                                    bTip = false;
                                                }

                                                if (mPdaEwbInfo.getDispatchSiteName().equals(nextSite)) {
                                                    bTip = false;
                                                }
                                            } else {
                                                if (mPdaEwbInfo.getSendSiteName().equals(nextSite)) {
                                                    bTip = false;
                                                }
                                            }
                                        } else {
                                            // Otherwise the next site must appear from the current
                                            // stop onward. Example: route A, B, C with current B
                                            // and next C gives index 1, sub-list B, C, and no
                                            // warning.
                                            List<ViaArray> list = mPdaEwbInfo.getRtLine().getViaArray().subList(index, size);
                                            if (list != null && list.size() > 0) {
                                                for (ViaArray via : list) {
                                                    if (via.getViaSiteName().equals(nextSite)) {
                                                        bTip = false;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Without a route: a next site containing "分拨" must equal
                                        // the distribution center name; other next sites are
                                        // compared with the dispatch site, its parent and its
                                        // first-belong name.
                                        String nextSite = listEntity.getNextSiteName();
                                        if (nextSite.contains("分拨")) {
                                            if (!StringUtils.isEmpty(mPdaEwbInfo.getDisCenterSiteName()) &&
                                                    mPdaEwbInfo.getDisCenterSiteName().equals(nextSite)) {
                                                bTip = false;
                                            }
                                        } else {
                                            if (!StringUtils.isEmpty(mPdaEwbInfo.getDispatchParentSiteName()) &&
                                                    mPdaEwbInfo.getDispatchParentSiteName().equals(nextSite)) {
                                                bTip = false;
                                            }
                                            if (!StringUtils.isEmpty(mPdaEwbInfo.getDispatchFirstBelongName()) &&
                                                    mPdaEwbInfo.getDispatchFirstBelongName().equals(nextSite)) {
                                                bTip = false;
                                            }
                                            if (mPdaEwbInfo.getDispatchSiteName().equals(nextSite)) {
                                                bTip = false;
                                            }
                                        }
                                    }
                                    // The lock is cleared here and set again only while the
                                    // warning dialog waits for an answer.
                                    bScan = false;
                                    if (bTip) {
                                        SoundAndVibratorUtil.playScanWrong();
                                        bScan = true;
                                        dialog_type = 2;
                                        getOkDialog().show();
                                        message_tv.setText("请核对正确目的站，是否装车？");
                                    } else {
                                        SoundAndVibratorUtil.playScanNormal();
                                        addQueryData();
                                    }
                                }

                            }
                        } else {
                            SoundAndVibratorUtil.playScanAbnormal();
                            addHewbList(data);
                            bScan = false;
                            ToastTools.show(LoadinghastaskscanActivity.this, bean.getFailureReason());
                        }
                    } catch (Exception e) {
                        Progress.dismissProgress();
                        addHewbList(data);
                        bScan = false;
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Progress.dismissProgress();
                    addHewbList(data);
                    bScan = false;
                    Log.i(TAG, error.toString());
                }
            });
        } catch (Exception e) {
            Progress.dismissProgress();
            addHewbList(data);
            bScan = false;
            e.printStackTrace();
        }
    }

    /**
     * Manual refresh: downloads the list from the server, merges stock through refreshList, then
     * clears the changed flag on local waybills the server now reports as unchanged, which lets
     * queryDatabase load their sub bills again.
     */
    private void loadData() {
        Progress.showProgress(this, "");
        try {
            Api.pdaEwbsDownloadService(listEntity.getEwbsListNo(), "23", new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, bean.toString());
                        if (bean.getResultFlag() == 1) {
                            Progress.dismissProgress();
                            PdaEwbResponseEntity entity = JSONObject.parseObject(bean.getResponseStr(), PdaEwbResponseEntity.class);
                            // The first entry of the response is taken as this list.
                            PdaEwbListEntity pdaEwbListEntity = entity.getPdaEwbsInfoEntity().get(0);
                            List<PdaEwbInfoEntity> ewbInfoList = pdaEwbListEntity.getEwbInfoList();
                            List<PdaEwbInfoEntity> ewbInfoList1 = listEntity.getEwbInfoList();
                            refreshList(ewbInfoList);
                            if (listEntity != null && ewbInfoList1.size() > 0) {
                                for (PdaEwbInfoEntity pdaEwbInfoEntity : ewbInfoList1) {
                                    if (pdaEwbInfoEntity.getIsTurnEwb() == 1) {
                                        String no = pdaEwbInfoEntity.getEwbNo();
                                        for (PdaEwbInfoEntity pdaEwbInfo : ewbInfoList) {
                                            if (no.equals(pdaEwbInfo.getEwbNo()) && pdaEwbInfo.getIsTurnEwb() == 0) {
                                                pdaEwbInfoEntity.setIsTurnEwb(0);
                                                // Stops searching for this waybill once its change
                                                // flag is cleared.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Progress.dismissProgress();
                        e.printStackTrace();
                    }
                    Progress.dismissProgress();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastTools.show(LoadinghastaskscanActivity.this, "网络连接异常，请检查网络！");
                    Log.i(TAG, error.toString());
                    Progress.dismissProgress();
                }
            });
        } catch (Exception e) {
            Progress.dismissProgress();
            e.printStackTrace();
        }
    }

    /**
     * Silent version of loadData for the timer: no progress dialog, no toast and no update of the
     * changed flags.
     */
    private void autoLoadData() {
        try {
            Api.pdaEwbsDownloadService(listEntity.getEwbsListNo(), "23", new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, bean.toString());
                        if (bean.getResultFlag() == 1) {
                            PdaEwbResponseEntity entity = JSONObject.parseObject(bean.getResponseStr(), PdaEwbResponseEntity.class);
                            PdaEwbListEntity pdaEwbListEntity = entity.getPdaEwbsInfoEntity().get(0);
                            List<PdaEwbInfoEntity> ewbInfoList = pdaEwbListEntity.getEwbInfoList();
                            refreshList(ewbInfoList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i(TAG, error.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs all offline sub bills. Scanning is locked until a reply arrives. On success the
     * resolved sub bills leave the offline lists, counters are rebuilt, new waybills stored and
     * the saved offline list removed once it is empty.
     */
    protected void qurayAllData() {
        bScan = true;
        Progress.showProgress(this, "同步中");
        try {
            Api.searchMainBillService(hewbLists, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, bean.toString());
                        if (bean.getResultFlag() == 1) {
                            List<PdaEwbInfo> mList = JSONArray.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
                            for (PdaEwbInfo entity : mList) {
                                // Each returned waybill is merged; matched offline codes become
                                // scanned sub bills.
                                addQueryData(entity);
                            }
                            removeResolvedHewb(hewbLists, listEntity.getEwbInfoList());
                            // updataAllParam rebuilds the counters and the offline rows from what
                            // is left in hewbLists, then saveEwbInfoData writes the merged
                            // waybills.
                            updataAllParam();
                            saveEwbInfoData();
                            if (hewbLists.isEmpty()) {
                                SPTools.getInstance().clear("offPdaLists");
                            }
                        } else {
                            ToastTools.show(LoadinghastaskscanActivity.this, "同步失败" + bean.getFailureReason());
                        }

                    } catch (Exception e) {
                        Progress.dismissProgress();
                        e.printStackTrace();
                    }
                    Progress.dismissProgress();
                    // The lock is released after a result of any kind; the error path below
                    // releases it too.
                    bScan = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    bScan = false;
                    if (error != null && !StringUtils.isEmpty(error.toString())) {
                        ToastTools.show(LoadinghastaskscanActivity.this, error.toString());
                    } else {
                        ToastTools.show(LoadinghastaskscanActivity.this, "网络连接异常，请检查网络！");
                    }
                    Progress.dismissProgress();
                }
            });
        } catch (Exception e) {
            Progress.dismissProgress();
            e.printStackTrace();
        }
    }

    /**
     * Resolves the offline codes and then submits. On a successful result the returned waybills
     * are merged and the offline lists emptied, including codes the server did not return. The
     * saved offline list is cleared and addSubmitData runs whatever the result flag or a parsing
     * exception; a network error or a failure to start the request stops the submit.
     */
    protected void quraySubmitData() {
        Progress.showProgress(this, "提交中");
        try {
            Api.searchMainBillService(hewbLists, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, bean.toString());
                        if (bean.getResultFlag() == 1) {
                            List<PdaEwbInfo> mList = JSONArray.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
                            for (PdaEwbInfo entity : mList) {
                                addQueryData(entity);
                            }
                            offPdaLists.clear();
                            hewbLists.clear();
                            updataAllParam();
                        }

                    } catch (Exception e) {
                        Progress.dismissProgress();
                        e.printStackTrace();
                    }
                    SPTools.getInstance().clear("offPdaLists");
                    Progress.dismissProgress();
                    addSubmitData();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastTools.show(LoadinghastaskscanActivity.this, "网络连接异常，请检查网络！");
                    Progress.dismissProgress();
                }
            });
        } catch (Exception e) {
            Progress.dismissProgress();
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SPTools.getInstance().delete("SingedCode");

        if (!StringUtils.isEmpty(et_space_position.getText().toString())) {
            SPTools.getInstance().saveSetValue("position", et_space_position.getText().toString());
        }
        BillSignedTipsUtil.releaseDialog();
    }
}
