/*
 * Runs the unloading scan screen for one task: each scanned sub-bill code is checked against the
 * task's main-bill list held in listEntity, counted, stored as a type "03" scan record, and tied
 * to the current pallet in taryBean. Codes that cannot be resolved, for lack of a network or
 * because a lookup failed, go into hewbLists and offPdaLists, and the sync button or the submit
 * step resolves them later. Shared fields carry the counters, the pallet bean and the bScan busy
 * flag across the network callbacks. Preference keys built from the list number keep the countdown
 * and first-scan state across restarts. The screen ends by submitting, pausing to a file or
 * abandoning the task, and each of these writes or clears that persisted state.
 */
package com.pelvaro.pda.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.UnLoadinghastaskadapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.VolleyUntil;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.ScanSubListDataEntity;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.entiy.TaryBean;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.entiy.ViaArray;
import com.pelvaro.pda.logic.FocusTrayLogic;
import com.pelvaro.pda.logic.HewbListLogic;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.logic.PdaEwbInfoLogic;
import com.pelvaro.pda.logic.PdaEwbListLogic;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.logic.TaryBeanDataLogic;
import com.pelvaro.pda.logic.UserLoginLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.HandelUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.MyCountDownTimer;
import com.pelvaro.pda.utils.NetWorkTools;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.RegularUtil;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.RevokeMapUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;
import com.pelvaro.pda.utils.control.BillSignedTipsUtil;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 卸车有任务界面
 */
public class UnLoadinghastaskscanActivity extends ScanActivity implements View.OnClickListener {

    private Button submit;
    private ListView list_info_listview;

    private Dialog tipsDialog_1;
    private Dialog tipsDialog;

    private Button temp_save, cancel, syn_data, btn_huoliang, btn_slip_report;

    private ImageView delete_view, add_view;

    /**
     * Main-bill entries waiting to be written to the local database. saveEwbInfoData and
     * addSubmitData flush and clear it, and every caller checks contains() first so an entity is
     * queued once.
     */
    private List<PdaEwbInfoEntity> savePdaLists;

    /**
     * Placeholder rows for offline codes, one per code, each with its scan time and level 100.
     * updataAdaper always puts them ahead of the main list, and saveOffList mirrors the list to
     * preferences.
     */
    private List<PdaEwbInfoEntity> offPdaLists;

    /**
     * Entities added during this task (bAdd) that no longer have any scanned sub-bill.
     * updataAllParam fills it, then removes them from the list and from the database.
     */
    private List<PdaEwbInfoEntity> deleteList;

    /**
     * Sub-bill codes scanned without a resolved main bill, kept parallel to offPdaLists. The add
     * and revoke screens receive it and hand it back.
     */
    private ArrayList<String> hewbLists;

    /**
     * Main-bill record from the latest single-code lookup in qurayData. addQueryData() reads it
     * afterwards.
     */
    private PdaEwbInfo mPdaEwbInfo;

    /**
     * True when the list type is 0. It goes to the adapter, changes how sortList ranks bills with
     * no expected pieces, and hides the ticket count.
     */
    private boolean bNoJob;

    /**
     * Task list shared with other screens through the AppData holder. That holder is cleared right
     * after each read, here and in onActivityResult.
     */
    private PdaEwbListEntity listEntity;

    private UnLoadinghastaskadapter mAdapter;

    /**
     * Code from the latest accepted scan. The lookup, duplicate and tray helpers read this field
     * instead of taking a parameter, so it must be set before queryDatabase runs.
     */
    private String data;

    private TextView mini_p, sz_v, cp_mini, jz_v, tv_time, message_tv, station;

    /**
     * Running totals of real weight, volume and charge weight over scanned sub-bills, shown as
     * weight/volume and as charge weight.
     */
    private double dWeight, dVol, dPayW;

    /**
     * bSubmit allows a submit once anything is counted. bSave marks a task restored from a pause.
     * bSend blocks a second first-scan request while one is in flight. bStart records that the
     * countdown has started.
     */
    private boolean bSubmit, bSave, bSend, bStart;

    private AlertDialog okDialog;

    /**
     * Counters ending in _m count main bills and those ending in _c count pieces (sub-bills). Dsd
     * and Mini track the two service types matched by substring, and Total covers all bills.
     */
    private int iDsd_m = 0;
    private int iDsd_c = 0;

    private int iMini_m = 0;
    private int iMini_c = 0;

    private int iTotal_m = 0;
    private int iTotal_c = 0;

    private Dialog tipsDialog_2;

    private Dialog tipsDialog_3;

    private Dialog tipsDialog_4;

    private Dialog tipsDialog_5;

    private Dialog tipsDialog_6;

    private Button btn_focus_tray, btn_focus_revision;

    /**
     * Stays true until the server confirms the first-scan notice, which is persisted under
     * "FIRST_" plus the task number. While it is true, autoFocusTray may open the first pallet and
     * saveTrayInfo skips reloading the bean.
     */
    private boolean bFirst = true;

    /**
     * 集托数、托盘数、反馈单个标准
     */
    private TextView tv_jituo_number, tv_tuopan_number, tv_radio;

    /**
     * 集包托盘实体
     */
    private TaryBean taryBean;

    /**
     * Limits the over-ticket-count dialog to one showing per screen instance.
     */
    private boolean needOverTips = true;

    /**
     * 是否自动集托
     */
    private boolean isbFocusTray = true;

    private int ticketCount;

    /**
     * 托盘扫描关联类属性
     */
    private String areaCode = "";

    /**
     * Sizes of the direction map before and after addTrayData adds an entry. If the size grew, the
     * pallet gained a new direction.
     */
    private int bDirectionSize = 0;

    private int aDirectionSize = 0;

    /**
     * Set when the user confirms going past 50 pieces on the current pallet. focusTrayLogic resets
     * it when a new pallet starts.
     */
    private boolean overThirtyContinue = false;

    /**
     * Task id from the intent. It is used as the pallet task code and in the "FIRST_" preference
     * key.
     */
    private String taskNo;

    /**
     * Countdown shown in tv_time. It is cancelled in onDest and when the task is paused.
     */
    private MyCountDownTimer mcd;

    /**
     * Busy flag: while it is true, scanData ignores new codes. Network lookups and tray steps set
     * it, and their callbacks or the tray helpers clear it. Every path that sets it must also
     * clear it, or scanning stays blocked.
     */
    private boolean bScan;

    public void setbScan(boolean bScan) {
        this.bScan = bScan;
    }

    /**
     * Last main bill whose changed-bill tip was shown, so the tip appears once per bill while more
     * of its codes are scanned.
     */
    private String flagTurnLucky;

    /**
     * Estimated unloading time in minutes. While it is zero, firstToast starts no countdown.
     */
    private int unloadTime;

    /**
     * Sub-bill record matched by the latest scan. scanFinish marks it as scanned.
     */
    private HewbList selectHewb;

    /**
     * Sub-bill codes of bills already signed, cached in preferences. queryDatabase stops on any of
     * them, and onDest deletes the cache.
     */
    private List<String> singedSubBillCode;

    /**
     * Revocation counts by code. The map is handed to and from the revoke and add screens and
     * saved per list number through RevokeMapUtil.
     */
    private HashMap<String, Integer> revokeMap;

    /**
     * Position in the main list of the entry being scanned. A value equal to the list size means a
     * new main bill is being added. sortList lifts this row to the top and then resets the index
     * to 0.
     */
    private int scanIndex;

    /**
     * Chooses what the shared ok dialog does: 0 pauses the task and 1 submits it.
     */
    private int dialog_type;

    /**
     * Counts of scan records and revoke records for this list. They are persisted through
     * RevokeMapUtil, sent in the submit bean, and both reset after a submit or an abandon.
     */
    private int scanUploadCount;

    private int revokeUploadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before initValue because it writes to them. Listeners are attached last,
        // after the data is loaded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unload_task_scan_layout);
        initview();
        initValue();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes a screen-change message each time the screen comes to the front.
        AneMqFactory.getInstance().publishMessage(this, "到达卸车", "卸车扫描");
    }

    @Override
    protected void onDest() {
        // Releases the countdown, the dialogs, the handler and the pending requests so that none
        // of them outlive the screen.
        if (null != mcd) {
            mcd.cancel();
            mcd = null;
        }

        // Drops the cached signed sub-bill codes so they do not carry over into the next task.
        SPTools.getInstance().delete("SingedCode");
        /* 释放控件 */
        ReleaseResUtil.releaseView(submit, syn_data, temp_save, cancel, btn_huoliang, btn_slip_report, delete_view, list_info_listview, mini_p, sz_v, cp_mini, jz_v, tv_time, message_tv, station, btn_focus_tray, btn_focus_revision, tv_jituo_number, tv_tuopan_number, tv_radio);
        ReleaseResUtil.releaseAdapter(mAdapter);
        /* 释放dialog */
        ReleaseResUtil.releaseDialog(okDialog);
        ReleaseResUtil.releaseDialog(tipsDialog);
        ReleaseResUtil.releaseDialog(tipsDialog_1);
        ReleaseResUtil.releaseDialog(tipsDialog_2);
        ReleaseResUtil.releaseDialog(tipsDialog_3);
        ReleaseResUtil.releaseDialog(tipsDialog_4);
        ReleaseResUtil.releaseDialog(tipsDialog_5);
        ReleaseResUtil.releaseDialog(tipsDialog_6);
        BillSignedTipsUtil.releaseDialog();

        // The handler is released here because the tip methods post delayed dismiss messages to
        // it.
        ReleaseResUtil.releaseHandler(handler);

        /* 释放普通变量 */
        areaCode = null;

        /* 释放网络请求 */
        VolleyUntil.cancelRequest("searchMainBillService", "areaDownloadService", "scanSubListService");
    }

    /**
     * Starts the countdown from unloadTime, converting minutes to milliseconds: 13 minutes gives
     * 13 * 60 * 1000 = 780000 ms, ticking every second. bStart keeps firstToast from starting it a
     * second time.
     */
    private void setCountdown() {
        bStart = true;
        mcd = new MyCountDownTimer(unloadTime * 60 * 1000, 1000L);
        mcd.setTv(tv_time);
        mcd.start();
    }

    /**
     * Binds the views. The cancel button's label is replaced with the give-up string, because that
     * button abandons the task.
     */
    private void initview() {
        submit = (Button) findViewById(R.id.submit);
        list_info_listview = (ListView) findViewById(R.id.list_infor_listview);
        temp_save = (Button) findViewById(R.id.temp_save);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setText(getResources().getString(R.string.give_up));
        syn_data = (Button) findViewById(R.id.syn_data);
        btn_huoliang = (Button) findViewById(R.id.btn_huoliang);
        btn_slip_report = (Button) findViewById(R.id.btn_slip_report);
        delete_view = (ImageView) findViewById(R.id.delete_view);
        mini_p = (TextView) findViewById(R.id.mini_p);
        sz_v = (TextView) findViewById(R.id.sz_v);
        cp_mini = (TextView) findViewById(R.id.cp_mini);
        jz_v = (TextView) findViewById(R.id.jz_v);
        station = (TextView) findViewById(R.id.station);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn_focus_tray = (Button) findViewById(R.id.btn_focus_tray);
        btn_focus_revision = (Button) findViewById(R.id.btn_focus_revision);
        tv_jituo_number = (TextView) findViewById(R.id.tv_jituo_number);
        tv_tuopan_number = (TextView) findViewById(R.id.tv_tuopan_number);
        tv_radio = (TextView) findViewById(R.id.tv_radio);
    }

    /**
     * Loads the task and the state passed in by the previous screen, rebuilds the offline lists
     * and counters, and sets up the countdown. It must run after initview, since it writes to the
     * views.
     */
    private void initValue() {
        unUploadCount();
        this.title("卸车扫描");
        // The task arrives through the shared AppData holder, which is cleared at once so a later
        // screen does not pick up an old list.
        listEntity = (PdaEwbListEntity) AppData.getInstance().getPdaEwbListEntity();
        AppData.getInstance().setPdaEwbListEntity(null);
        // bSave is true when the task is reopened from a pause. In that case the saved scan flags
        // are counted again and a stored countdown resumes.
        bSave = getIntent().getBooleanExtra("bSave", false);
        Integer.valueOf(127);
        taskNo = getIntent().getStringExtra("taskid");
        offPdaLists = (List<PdaEwbInfoEntity>) getIntent().getSerializableExtra("offInfo");
        taryBean = (TaryBean) getIntent().getSerializableExtra("taryInfo");

        /* 查询撤销记录 */
        revokeMap = (HashMap<String, Integer>) getIntent().getSerializableExtra("revokeMap");
        // If the caller passed no revoke map, an empty one is used.
        if (null == revokeMap) {
            revokeMap = new HashMap<String, Integer>();
        }

        /* 获取首次点发车 */
        bFirst = SPTools.getInstance().getBoolenValueTrue("FIRST_" + taskNo);

        // Reloads the cached signed sub-bill codes so scans of them are stopped before any lookup.
        singedSubBillCode = SPTools.getInstance().getSingedCode();
        scanUploadCount = getIntent().getIntExtra("scanUploadCount", 0);
        revokeUploadCount = getIntent().getIntExtra("revokeUploadCount", 0);
        savePdaLists = new ArrayList<PdaEwbInfoEntity>();
        deleteList = new ArrayList<PdaEwbInfoEntity>();
        // List type 0 selects the no-job mode. A null list counts as not no-job here.
        bNoJob = listEntity != null && listEntity.getEwbListType() == 0;
        mAdapter = new UnLoadinghastaskadapter(this, bNoJob);
        list_info_listview.setAdapter(mAdapter);
        // A pallet bean from the caller resumes that pallet. Otherwise an empty bean is made for
        // this task, with zero counts and empty maps.
        if (null != taryBean) {
            isbFocusTray = true;
        } else {
            taryBean = new TaryBean(0, 0, new HashMap<String, String>(), new ArrayList<String>(), taskNo, new HashMap<String, ArrayList<String>>());
        }
        initBtnFocusContent();
        // Offline rows from a paused task are turned back into hewbLists so that the two offline
        // lists stay parallel.
        if (offPdaLists != null && offPdaLists.size() > 0) {
            hewbLists = new ArrayList<String>();
            for (PdaEwbInfoEntity entity : offPdaLists) {
                hewbLists.add(entity.getEwbNo());
            }
        } else {
            offPdaLists = new ArrayList<PdaEwbInfoEntity>();
            hewbLists = new ArrayList<String>();
        }
        station.setText(listEntity.getSiteName());
        if (listEntity != null && listEntity.getEwbInfoList() != null && listEntity.getEwbInfoList().size() > 0) {
            double weight = 0;
            // For a restored task, initPamears recounts the totals from the saved sub-bill scan
            // flags. weight sums the expected pieces not yet scanned, and fullWeight sums all
            // expected pieces.
            if (bSave) {
                double fullWeight = 0;
                for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
                    initPamears(entity);
                    // Only bills with pieces still missing add weight. A bill with 5 expected and
                    // 2 scanned at calcWeight 100 adds 100 * 3 = 300.
                    int temp = entity.getOutStockPiece() - entity.getOutPiece();
                    if (temp > 0) {
                        weight += entity.getCalcWeight() * temp;
                    }
                    if (entity.getOutStockPiece() > 0) {
                        fullWeight += entity.getCalcWeight() * entity.getOutStockPiece();
                    }
                }
                // Ten minutes per 1000 units of the task's expected weight, scanned or not, rounded
                // up. Example: weight 1250 gives 12.5, which rounds up to 13 minutes.
                int lastTotal = (int) Math.ceil(fullWeight / 1000 * 10);
                // A stored start time means the countdown was already running. The time left is
                // the full estimate minus the time elapsed since that start.
                if (!TextUtils.isEmpty(SPTools.getInstance().getStringValue(
                        "unload_time" + listEntity.getEwbsListNo()))) {
                    long sub = new Date().getTime() - Long.valueOf(SPTools.getInstance().getStringValue(
                            "unload_time" + listEntity.getEwbsListNo()));
                    // Example: lastTotal 13 gives 780000 ms. With 200000 ms elapsed, 580000 ms
                    // remain, shown as 580000 / 60000 = 9 minutes and 580 % 60 = 40 seconds.
                    mcd = new MyCountDownTimer(lastTotal * 60 * 1000 - sub, 1000L);
                    // remaining time is in milliseconds
                    tv_time.setText("倒计时："
                            + ((lastTotal * 60 * 1000 - sub) / 60000 + "分" + ((lastTotal * 60 * 1000 - sub) / 1000 % 60)
                                    + "秒"));
                    mcd.setTv(tv_time);
                    mcd.start();
                } else {
                    // If first_scan is 1 but no start time is stored, zero time left is shown.
                    // Otherwise the countdown never started, so the estimate from unscanned weight
                    // is shown.
                    if (SPTools.getInstance().getIntValue("first_scan" + listEntity.getEwbsListNo()) == 1) {
                        tv_time.setText("倒计时：0分0秒");
                    } else {
                        // Example: 2350 units of unscanned weight give 23.5, which rounds up to 24
                        // minutes.
                        unloadTime = (int) Math.ceil(weight / 1000 * 10);
                        tv_time.setText("倒计时：" + unloadTime + "分0秒");
                    }
                }
            } else {
                // A fresh task estimates its time only from the weight still to be unloaded.
                for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
                    int temp = entity.getOutStockPiece() - entity.getOutPiece();
                    if (temp > 0) {
                        weight += entity.getCalcWeight() * temp;
                    }
                }

                unloadTime = (int) Math.ceil(weight / 1000 * 10);
                tv_time.setText("倒计时：" + unloadTime + "分0秒");
            }

            // Each offline code also counts as one piece, added on top of any pieces counted
            // above.
            iTotal_c += hewbLists.size();
            initViewData();
            updataPamearsView();
        } else {
            // With no main bills, only the offline rows are listed and counted, and the other
            // totals show as zero.
            if (offPdaLists.size() > 0) {
                updataAdaper();
                iTotal_c = offPdaLists.size();
                mini_p.setText("0/0");
                cp_mini.setText(iTotal_m + "/" + iTotal_c);
                sz_v.setText(String.format(Locale.ENGLISH, "%.2f", dWeight) + "/" + String.format(Locale.ENGLISH, "%.2f", dVol));
                jz_v.setText(String.format(Locale.ENGLISH, "%.2f", dPayW));
            } else {
                mini_p.setText("0/0");
                cp_mini.setText(iTotal_m + "/" + iTotal_c);
                sz_v.setText(String.format(Locale.ENGLISH, "%.2f", dWeight) + "/" + String.format(Locale.ENGLISH, "%.2f", dVol));
                jz_v.setText(String.format(Locale.ENGLISH, "%.2f", dPayW));
            }
        }

        // Tray counts, the ticket count and the working flag are set last, once listEntity and
        // taryBean are final.
        updateTrayUI();

        initPalletRatio();

        // Marks the task as in progress with its list number and platform code. Pausing clears
        // this flag, and cancelling clears it when this is the only open screen.
        AppData.setbWorking(true, listEntity.getEwbsListNo(), 4, listEntity.getPlatformCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            list_info_listview.smoothScrollToPosition(0);
            switch (requestCode) {
                case 0:
                    // A code added by hand counts as a first scan, so the countdown and the
                    // first-scan notice start just as they do for a scan.
                    firstToast();
                    // fall through
                case 1:
                    listEntity = (PdaEwbListEntity) AppData.getInstance().getPdaEwbListEntity();
                    AppData.getInstance().setPdaEwbListEntity(null);
                    revokeMap = (HashMap<String, Integer>) data.getSerializableExtra("revokeMap");
                    // The new revoke map and revoke count are saved under the list number so they
                    // survive a restart.
                    RevokeMapUtil.saveRevokeMap(revokeMap, listEntity.getEwbsListNo());
                    revokeUploadCount = data.getIntExtra("revokeUploadCount", 0);
                    RevokeMapUtil.setRevokeUploadCount(listEntity.getEwbsListNo(), revokeUploadCount);

                    hewbLists = data.getStringArrayListExtra("offLists");
                    taryBean = (TaryBean) data.getSerializableExtra("palletInfo");
                    // A missing pallet bean is replaced with an empty one for this task, so later
                    // tray code can call its getters.
                    if (taryBean == null) {
                        taryBean = new TaryBean(0, 0, new HashMap<String, String>(), new ArrayList<String>(), taskNo, new HashMap<String, ArrayList<String>>());
                    }
                    saveTrayInfo();
                    if (listEntity != null) {
                        updataAllParam();
                        updatePalletRatio();
                    }
                    break;

                case 2:
                    listEntity = (PdaEwbListEntity) AppData.getInstance().getPdaEwbListEntity();
                    AppData.getInstance().setPdaEwbListEntity(null);
                    taryBean = (TaryBean) data.getSerializableExtra("palletInfo");
                    saveTrayInfo();
                    updateTrayUI();
                    updatePalletRatio();
                    break;
            }
        }
    }

    /**
     * The list's click listener keeps its tap count and tap times in its own fields, so the
     * double-tap state survives between calls.
     */
    private void initListener() {
        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
        temp_save.setOnClickListener(this);
        syn_data.setOnClickListener(this);
        btn_huoliang.setOnClickListener(this);
        btn_slip_report.setOnClickListener(this);
        delete_view.setOnClickListener(this);
        btn_focus_tray.setOnClickListener(this);
        btn_focus_revision.setOnClickListener(this);
        list_info_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            private long secClick, firClick;

            private int count, selectIndex;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Offline rows come first in the adapter, so every position below their count is
                // an offline row.
                if (offPdaLists.size() > 0 && position < offPdaLists.size()) {
                    // offline sub bills have no details to show
                } else {
                    // Two taps on the same row within 2000 ms open that row's details. A second
                    // tap on a different row within the window becomes the first tap of a new
                    // pair, and a slow second tap resets the count.
                    count++;
                    if (count == 1) {
                        firClick = System.currentTimeMillis();
                    } else if (count == 2) {
                        secClick = System.currentTimeMillis();
                        if (secClick - firClick < 2000) {
                            if (selectIndex == position) {
                                Intent intent = new Intent(UnLoadinghastaskscanActivity.this,
                                        ChildrenInfoActivity.class);
                                // Positions include the offline rows, so the main-list index
                                // subtracts their count: with 2 offline rows, position 5 is main
                                // bill 3.
                                intent.putExtra("PdaEwbInfoEntity",
                                        (Serializable) listEntity.getEwbInfoList().get(position - offPdaLists.size()));
                                intent.putExtra("dWeight", dWeight);
                                intent.putExtra("dVol", dVol);
                                intent.putExtra("dPayW", dPayW);
                                startActivity(intent);
                                count = 0;
                                firClick = 0L;
                                secClick = 0L;

                                AneMqFactory.getInstance().publishMessage(UnLoadinghastaskscanActivity.this, "卸车扫描", "子单信息");
                            } else {
                                count = 1;
                                firClick = secClick;
                            }
                        } else {
                            count = 0;
                            firClick = 0L;
                            secClick = 0L;
                        }
                    }
                    // Remembers the row so the next tap can be compared with it.
                    selectIndex = position;
                }
            }
        });
    }

    /**
     * Refreshes the list, then shows the number of bills that expect at least one piece and the
     * total of their expected pieces: two bills expecting 3 and 2 pieces show "2/5".
     */
    private void initViewData() {
        updataAdaper();
        int DSD_uploadCount = 0;
        int DSD_ScanCount = 0;
        int MINI_uploadCount = 0;
        int MINI_ScanCount = 0;
        int Total_uploadCount = 0;
        int Total_ScanCount = 0;
        if (listEntity.getEwbInfoList() != null) {
            for (int i = 0; i < listEntity.getEwbInfoList().size(); i++) {
                if (listEntity.getEwbInfoList().get(i).getOutStockPiece() > 0) {
                    Total_uploadCount++;
                    Total_ScanCount = Total_ScanCount + listEntity.getEwbInfoList().get(i).getOutStockPiece();
                    if (listEntity.getEwbInfoList().get(i).getServicesType().contains("定时达")) {
                        DSD_uploadCount++;
                        DSD_ScanCount = DSD_ScanCount + listEntity.getEwbInfoList().get(i).getOutStockPiece();
                    } else if (listEntity.getEwbInfoList().get(i).getServicesType().contains("MiNi电商小包")) {
                        MINI_uploadCount++;
                        MINI_ScanCount = MINI_ScanCount + listEntity.getEwbInfoList().get(i).getOutStockPiece();
                    }
                }
            }
        }
        mini_p.setText(Total_uploadCount + "/" + Total_ScanCount);
    }

    @Override
    public void onClick(View v) {
        // Every button, including the two buttons of the shared ok dialog, is routed here by view
        // id.
        switch (v.getId()) {
            case R.id.add_view:
                // Opens the hand-entry screen with the current task and offline state. Its result
                // returns with request code 0.
                Intent intent = new Intent(this, LoadnonethandaddcodeActivity.class);
                if (listEntity != null) {
                    intent.putExtra("listEntity", listEntity);
                }
                intent.putExtra("revokeMap", revokeMap);
                intent.putExtra("revokeUploadCount", revokeUploadCount);
                intent.putExtra("palletInfo", taryBean);
                intent.putExtra("activityType", "卸车扫描");
                intent.putStringArrayListExtra("offLists", hewbLists);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_huoliang:
                startActivity(new Intent(this, CargomanagementActivity.class));

                AneMqFactory.getInstance().publishMessage(this, "卸车扫描", "货量管理");

                break;

            case R.id.cancel:
                // Abandons the task after the confirm dialog closes. addRevokeData runs whenever
                // the dialog is dismissed.
                Dialog dialog = HandelUtil.ca(this);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        addRevokeData();
                    }
                });
                break;
            case R.id.delete_view:
                Intent lcaIntent = new Intent(this, LcancelloadcarlayoutActivity.class);
                // The task goes to the revoke screen through AppData rather than the intent. That
                // screen returns the changed list the same way, with request code 1.
                if (listEntity != null) {
                    AppData.getInstance().setPdaEwbListEntity(listEntity);
                }

                if (revokeMap != null) {
                    lcaIntent.putExtra("revokeMap", revokeMap);
                }
                lcaIntent.putExtra("revokeUploadCount", revokeUploadCount);

                lcaIntent.putExtra("activityType", "卸车扫描");
                lcaIntent.putStringArrayListExtra("offLists", hewbLists);
                lcaIntent.putExtra("palletInfo", taryBean);
                startActivityForResult(lcaIntent, 1);

                AneMqFactory.getInstance().publishMessage(this, "卸车扫描", "撤销卸车单号");

                break;

            case R.id.submit:
                // A submit needs at least one counted piece, a network, and no scan records still
                // waiting in AppData's upload list.
                if (bSubmit) {
                    if (!NetWorkTools.isNetAvailable(this)) {
                        ToastTools.show(this, "网络异常，请联系管理人员！");
                        return;
                    }
                    if (AppData.getInstance().getScanLists().size() > 0) {
                        ToastTools.showLong(this, "当前有未上传数据，请等扫描数为0后再提交！");
                    } else if (offPdaLists.size() > 0) {
                        Dialog submitDialog = HandelUtil.submitDialog(this, getWindowManager().getDefaultDisplay().getWidth() * 3 / 4, (int) getResources().getDimension(R.dimen.two_hundred_twten));
                        submitDialog.show();
                        submitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                quraySubmitData();
                            }

                        });
                    } else {
                        // The shared ok dialog is reused: dialog_type tells the ok handler what to
                        // do. The message is set after show() because the dialog creates
                        // message_tv on first use.
                        dialog_type = 1;
                        getOkDialog().show();
                        message_tv.setText("提交任务后，不可继续扫描，是否继续？");
                    }
                } else {
                    ToastTools.show(this, "尚未扫描过子单，不能提交！");
                }
                break;

            case R.id.syn_data:
                // Sync is offered only while offline codes remain. It also counts as a first scan
                // for the countdown.
                if (hewbLists != null && hewbLists.size() > 0) {
                    firstToast();
                    qurayAllData();
                } else {
                    ToastTools.show(this, "当前没有未查询到主单的子单");
                }
                break;

            case R.id.temp_save:
                // A pause asks for confirmation first, through the shared dialog with dialog_type
                // 0.
                dialog_type = 0;
                getOkDialog().show();
                message_tv.setText("此任务需要暂时保存，稍后再次执行？");
                break;

            case R.id.ok_btn:
                // The countdown is stopped because saveData closes the screen.
                okDialog.dismiss();
                switch (dialog_type) {
                    case 0:
                        saveData();
                        if (null != mcd) {
                            mcd.cancel();
                        }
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
                // Cancelling only closes the dialog, except for type 2, which also clears bScan.
                okDialog.dismiss();
                switch (dialog_type) {
                    case 2:
                        bScan = false;
                        break;
                }
                break;
            case R.id.btn_slip_report:
                // The error-report screen receives only the task id.
                Intent errorIntent = new Intent(UnLoadinghastaskscanActivity.this, UploadErrorActivity.class);
                errorIntent.putExtra("taskid", taskNo);
                startActivity(errorIntent);
                break;

            case R.id.btn_focus_tray:
                Log.e(TAG, "inner R.id.btn_focus_tray");
                FocusTrayClick();
                break;
            case R.id.btn_focus_revision:
                focusRevisionLogic();
                break;

        }
    }

    @Override
    public void scanData(String data) {
        Log.e(TAG, "bScan:--------------" + bScan);
        if (EwbRuleUtil.checkRules(data, "1") == 0) {
            ToastTools.show(this, "不符合运单规则");
        } else {

            if (!bScan) {
                this.data = data;
                queryDatabase();
            }
        }

    }

    /**
     * Abandons the task. It deletes the task's local list, sub-bill rows, pallet records and
     * pallet bean, queues a "revoke" record, clears the countdown and first-scan keys and the
     * upload counters, then closes the screen. An exception skips the remaining steps, so the
     * screen stays open.
     */
    private void addRevokeData() {

        Progress.showProgress(this, "删除数据中...");

        try {

            AppData.getDBInstance().deletePdaEwbList(listEntity.getEwbsListNo());

            List<String> list = new ArrayList<>();
            for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
                list.add(entity.getEwbNo());
            }

            AppData.getDBInstance().deleteHewbList(list);

            FocusTrayLogic.delete("taskCode = '" + taryBean.getTaskCode() + "'");

            TaryBeanDataLogic.delete(taryBean.getTaskCode());

            FileHandle.exportTxt("返回操作删除数据" + listEntity.getEwbsListNo());

            // The abandon goes through the same submit queue as a normal submit, as type "revoke"
            // with scan type "03", keyed by a fresh UUID.
            SubmitBean bean = new SubmitBean();
            bean.setUuid(UUID.randomUUID().toString());
            bean.setTaskNo(listEntity.getEwbsListNo());
            bean.setScanType("03");
            bean.setType("revoke");
            bean.setSiteId(AppData.getInstance().getSiteId());
            AppData.getInstance().addSubmitData(bean);

            // A blank start time and a first_scan of 0 make a reopened task start with a fresh
            // countdown.
            SPTools.getInstance().saveSetValue("unload_time" + listEntity.getEwbsListNo(), "");
            SPTools.getInstance().saveSetValue("first_scan" + listEntity.getEwbsListNo(), 0);

            SPTools.getInstance().delete("FIRST_" + taskNo);

            RevokeMapUtil.delTwoCount(listEntity.getEwbsListNo());
            this.scanUploadCount = 0;
            this.revokeUploadCount = 0;
            RevokeMapUtil.delScanVersionFile(listEntity.getEwbsListNo());
            cancelActivity();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Progress.dismissProgress();
        }

    }

    /**
     * Finishes the task locally. It flushes pending entries, updates the list and its sub-bill
     * rows through the database helper, and queues a "submit" record with the scan and revoke
     * upload counts. It then clears the persisted countdown, first-scan and counter state and
     * opens the success screen. An exception stops before submitSuccess, so the screen stays open.
     */
    private void addSubmitData() {
        Log.e("KJ", "inner addSubmitData()");

        Progress.showCancelableProgress(this, "提交数据中...");
        /* 跳转上次完成提交页面，然后取消进度条 */

        try {
            Log.i(TAG, "开始提交数据1   " + TimeUtils.getCurrentTimeWithMiles());
            // Pending entries must reach the database before the list is updated there.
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
            AppData.getDBInstance().updateHewbList(list);

            Log.i(TAG, "开始提交数据4   " + TimeUtils.getCurrentTimeWithMiles());

            SubmitBean bean = new SubmitBean();
            bean.setUuid(UUID.randomUUID().toString());
            bean.setTaskNo(listEntity.getEwbsListNo());
            bean.setScanType("03");
            bean.setType("submit");
            bean.setSiteId(AppData.getInstance().getSiteId());
            // The counts are copied into the bean before they are reset below.
            bean.setScanUploadCount(scanUploadCount);
            bean.setRevokeUploadCount(revokeUploadCount);
            AppData.getInstance().addSubmitData(bean);

            SPTools.getInstance().saveSetValue("unload_time" + listEntity.getEwbsListNo(), "");
            SPTools.getInstance().saveSetValue("first_scan" + listEntity.getEwbsListNo(), 0);

            SPTools.getInstance().delete("FIRST_" + taskNo);
            FileHandle.exportTxt("卸车提交数据" + iTotal_c + "条   ");
            RevokeMapUtil.delTwoCount(listEntity.getEwbsListNo());
            this.scanUploadCount = 0;
            this.revokeUploadCount = 0;
            RevokeMapUtil.delScanVersionFile(listEntity.getEwbsListNo());
            submitSuccess();

        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            Progress.dismissProgress();
        }

    }

    /**
     * Closes the current pallet with a type "5" record, the same type focusTrayLogic writes for a
     * pallet it leaves. It then deletes the pallet bean and opens the success screen with the
     * weight totals, passing the list through AppData again.
     */
    private void submitSuccess() {
        try {
            if (!StringUtils.isEmpty(taryBean.getJtCode())) {
                FocusTrayEntity preTray = new FocusTrayEntity();
                preTray.setType("5");
                preTray.setPalletCode(taryBean.getJtCode());
                preTray.setTaskCode(taskNo);
                List<FocusTrayEntity> list = new ArrayList<>();
                if (null != preTray) {
                    list.add(preTray);
                }
                FocusTrayLogic.insert(list);
            }
            TaryBeanDataLogic.delete(taryBean.getTaskCode());

            Intent intent = new Intent(this, LoadingsuccessActivity.class);
            AppData.getInstance().setPdaEwbListEntity(listEntity);
            intent.putExtra("type", 4);

            intent.putExtra("realWeight", dWeight);
            intent.putExtra("checkWeight", dPayW);

            startActivity(intent);
            AppManagerTools.getAppManager().finishActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the scan state and the saved offline list. If this is the only open screen, it also
     * clears the working flag and opens the main screen, so that some screen stays open.
     */
    private void cancelActivity() {
        AppData.getInstance().cleanScanInfo();
        SPTools.getInstance().clear("offPdaLists");
        if (AppManagerTools.getAppManager().getActivityCount() < 2) {
            AppData.setbWorking(false, "", 4, "");
            startActivity(new Intent(this, MaininterfaceActivity.class));
        }
        AppManagerTools.getAppManager().finishActivity(this);
    }

    /**
     * Pauses the task. It stores a pause record with the counts, writes the list and offline rows
     * as JSON to a file named by the list number, saves the pallet bean, then opens the pause list
     * and closes. On an exception, the error and the list are written to the log file and the
     * screen stays open.
     */
    private void saveData() {
        Progress.showProgress(this, "暂存数据中...");
        try {
            PauseDataBean bean = new PauseDataBean();
            bean.setTaskNo(listEntity.getEwbsListNo());
            bean.setDispatchSiteName(listEntity.getSiteName());
            bean.setTotalNum(iTotal_m);
            bean.setTotalPiece(iTotal_c);
            bean.setSaveType(4);

            List<PauseDataBean> list = new ArrayList<>();
            list.add(bean);
            PauseDataLogic.insertSite(list);

            Gson gson = new Gson();
            // The ℉ character separates the list JSON from the offline JSON. With no offline rows,
            // the text ends right after it.
            String data = gson.toJson(listEntity) + "℉";
            if (offPdaLists.size() > 0) {
                data += gson.toJson(offPdaLists);
            }

            FileHandle.exportSaveTxt(listEntity.getEwbsListNo(), data);
            saveTrayInfo();

            Intent intent = new Intent(this, PauseSaveActivity.class);
            intent.putExtra("saveType", 4);
            intent.putExtra("tableName", "上一站");
            startActivity(intent);

            Progress.dismissProgress();
            AppData.setbWorking(false, "", 0, "");
            AppManagerTools.getAppManager().finishActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                FileHandle.exportTxt("卸车暂存异常" + e.getMessage() + ("\n\t暂存数据" + listEntity.toString()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            Progress.dismissProgress();
        }
    }

    /**
     * Ranks each main bill by scan state and service type, lifts the bill just scanned to the top,
     * then sorts by level in ascending order. Base levels are 2 for bills still missing pieces, 5
     * for bills with nothing scanned, 8 for bills over their expected count or not expected, and
     * 11 for complete bills. setLevel adds 0, 1 or 2 by service type.
     */
    private void sortList() {
        if (listEntity.getEwbInfoList() != null && listEntity.getEwbInfoList().size() > 0) {
            for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
                int tmp = 0;
                if (entity.getHewbList() != null) {
                    tmp = entity.getHewbList().size();
                }

                // scanNum is scanned minus expected when pieces are expected, and otherwise
                // scanned minus the number of sub-bills. Example: 2 scanned of 5 expected gives
                // -3, which ranks the bill near the top.
                int scanNum;
                if (entity.getOutStockPiece() > 0) {
                    scanNum = entity.getOutPiece() - entity.getOutStockPiece();
                } else {
                    scanNum = entity.getOutPiece() - tmp;
                }
                // A bill with nothing scanned ranks after part-scanned bills (level 2) but before
                // over-scanned and complete bills.
                if (entity.getOutPiece() <= 0) {
                    setLevel(entity, 5);
                } else if (entity.getOutStockPiece() <= 0 && !bNoJob) {
                    setLevel(entity, 8);
                } else if (scanNum > 0) {
                    setLevel(entity, 8);
                } else if (scanNum == 0) {
                    setLevel(entity, 11);
                } else {
                    setLevel(entity, 2);
                }
            }
            // Level 1 is below every computed level, so the bill at scanIndex sorts first. An
            // index past the end marks the last row instead.
            if (listEntity.getEwbInfoList().size() > 0) {
                if (scanIndex >= listEntity.getEwbInfoList().size()) {
                    listEntity.getEwbInfoList().get(listEntity.getEwbInfoList().size() - 1).setLevel(1);
                } else {
                    listEntity.getEwbInfoList().get(scanIndex).setLevel(1);
                }

            }
            Comparator<PdaEwbInfoEntity> comp = new Comparator<PdaEwbInfoEntity>() {
                @Override
                public int compare(PdaEwbInfoEntity lhs, PdaEwbInfoEntity rhs) {
                    return lhs.getLevel() - rhs.getLevel();
                }
            };
            // Collections.sort is stable, so bills at equal levels keep their earlier order.
            Collections.sort(listEntity.getEwbInfoList(), comp);
            scanIndex = 0;
        }
    }

    /**
     * Adds an offset by service type so that, within a level, "MiNi电商小包" bills come first, then
     * "定时达" bills, then all others. For base 8 this gives 8, 9 or 10.
     */
    private PdaEwbInfoEntity setLevel(PdaEwbInfoEntity entity, int level) {
        if (entity.getServicesType().contains("MiNi电商小包")) {
            entity.setLevel(level);
        } else if (entity.getServicesType().contains("定时达")) {
            entity.setLevel(level + 1);
        } else {
            entity.setLevel(level + 2);
        }
        return entity;
    }

    /**
     * Records an unresolved code. It adds the code to both offline lists with the current time,
     * counts one more piece and saves the offline list. When tray tracking is on and the code is
     * not already on a pallet, it also maps the code to the current pallet in the bean. No pallet
     * record is written to the database for it here.
     */
    protected void addHewbList(String data) {
        hewbLists.add(data);
        PdaEwbInfoEntity entity = new PdaEwbInfoEntity();
        entity.setEwbNo(data);
        entity.setScanTime(new Date());
        entity.setLevel(100);
        offPdaLists.add(entity);
        updataAdaper();
        // Pre-increment, so the shown piece count already includes this code.
        cp_mini.setText(iTotal_m + "/" + ++iTotal_c);
        saveOffList();

        // 自动集托
        autoFocusTray(true);
        // 创建集托实体

        if (isbFocusTray && !repeatScanFocusTips()) {
            // The code is mapped to the current pallet code and added once to that pallet's
            // sub-bills. addTrayData later subtracts offline codes when it counts the pallet's
            // pieces.
            if (!StringUtils.isEmpty(data)) {
                taryBean.getFocusHewbData().put(data, taryBean.getJtCode());
                if (taryBean.getSubBills() != null && !taryBean.getSubBills().contains(data)) {
                    taryBean.getSubBills().add(data);
                }
            }
            saveTrayInfo();
        }
    }

    /**
     * Builds the confirm dialog once and reuses it afterwards. message_tv exists only after the
     * first call, so callers set the text after calling this. Both buttons route to onClick with
     * the ids ok_btn and cancel_btn.
     */
    private AlertDialog getOkDialog() {
        if (okDialog == null) {
            okDialog = new AlertDialog.Builder(this).show();
            okDialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.ok_dialog, null);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            okDialog.getWindow().setContentView(view);
            okDialog.getWindow().setLayout(width * 3 / 4, (int) getResources().getDimension(R.dimen.dialog_width));
            message_tv = (TextView) view.findViewById(R.id.message_tv);
            Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
            Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
            message_tv.setTextColor(Color.BLACK);
            btn_ok.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
        }
        return okDialog;
    }

    /**
     * Rebuilds every counter and weight from the sub-bill scan flags and drops added bills that no
     * longer have a scanned sub-bill. It also rebuilds the offline rows from hewbLists so they
     * match what another screen returned. The counters must be zeroed first, because initPamears
     * only adds to them.
     */
    private void updataAllParam() {
        Log.e(TAG, "updataAllParam()  began");

        iTotal_m = 0;
        iTotal_c = 0;

        iDsd_m = 0;
        iDsd_c = 0;

        iMini_m = 0;
        iMini_c = 0;
        dWeight = 0;
        dVol = 0;
        dPayW = 0;
        deleteList.clear();
        for (int i = 0; i < listEntity.getEwbInfoList().size(); i++) {
            initPamears(listEntity.getEwbInfoList().get(i));
        }
        // Removed bills are deleted from the database on a pool thread.
        if (deleteList.size() > 0) {
            listEntity.getEwbInfoList().removeAll(deleteList);
            delEwbInfoData();
        }

        // Offline rows are rebuilt from the code list, reusing the scan time of any existing row
        // with the same code. Each code adds one piece.
        if (hewbLists != null && hewbLists.size() > 0) {
            List<PdaEwbInfoEntity> tempOffPdaLists = new ArrayList<>();
            for (String data : hewbLists) {
                PdaEwbInfoEntity entity = new PdaEwbInfoEntity();
                entity.setEwbNo(data);
                entity.setLevel(100);
                tempOffPdaLists.add(entity);
                iTotal_c++;
            }
            for (PdaEwbInfoEntity tempOffPdaEntity : tempOffPdaLists) {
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
        Log.e(TAG, "updataAllParam()  success");
    }

    private void initPamears(PdaEwbInfoEntity entity) {
        // This local bScan only records whether this entry had any scanned sub-bill; the field of
        // the same name is not touched.
        boolean bScan = false;
        Log.e(TAG, "bScan = false initPamears()");

        for (HewbList hewb : entity.getHewbList()) {
            if (hewb.isbScan()) {
                iTotal_c++;
                if (entity.getServicesType().contains("定时达")) {
                    iDsd_c++;
                } else if (entity.getServicesType().contains("MiNi电商小包")) {
                    iMini_c++;
                }
                // Weight, volume and charge weight are per piece, so each scanned sub-bill adds
                // the entry's values once: three scanned sub-bills at 2.5 add 7.5.
                dWeight += entity.getSonWeight();
                dVol += entity.getSonVol();
                dPayW += entity.getCalcWeight();
                bScan = true;
            }
        }
        // A bill with any scanned sub-bill counts as one main bill. An added bill with none is
        // queued for deletion.
        if (bScan) {
            iTotal_m++;
            if (entity.getServicesType().contains("定时达")) {
                iDsd_m++;
            } else if (entity.getServicesType().contains("MiNi电商小包")) {
                iMini_m++;
            }
        } else {
            if (entity.isbAdd()) {
                deleteList.add(entity);
            }
        }
    }

    /**
     * Pushes the totals to the screen and allows a submit as soon as any piece is counted. Nothing
     * here turns submit off again.
     */
    private void updataPamearsView() {
        try {
            cp_mini.setText(iTotal_m + "/" + iTotal_c);
            sz_v.setText(String.format(Locale.ENGLISH, "%.2f", dWeight) + "/" + String.format(Locale.ENGLISH, "%.2f", dVol));
            jz_v.setText(String.format(Locale.ENGLISH, "%.2f", dPayW));

            updateTrayUI();
            if (iTotal_c > 0) {
                bSubmit = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-sorts the main list and gives the adapter a new list with the offline rows first, so list
     * positions are offset by the offline count.
     */
    private void updataAdaper() {
        sortList();

        List<PdaEwbInfoEntity> padInfo = new ArrayList<>();
        if (offPdaLists.size() > 0) {
            padInfo.addAll(offPdaLists);
            padInfo.addAll(listEntity.getEwbInfoList());
        } else {
            padInfo.addAll(listEntity.getEwbInfoList());
        }
        mAdapter.setData(padInfo);
    }

    /**
     * Adds one scanned piece to the totals. Main-bill counts are changed by the caller,
     * scanFinish.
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

    /**
     * Runs the checks for a new code in this order: signed bill, full pallet, duplicate offline
     * code, then a code found in the loaded list. Only a code not found locally is looked up
     * online, or stored offline when there is no network.
     */
    private void queryDatabase() {
        if (singedSubBillCode != null && singedSubBillCode.size() > 0 && singedSubBillCode.contains(data)) {
            BillSignedTipsUtil.isBillSigned(this, "Y", "卸车");
        } else if (isbFocusTray && !repeatScanFocusTips() && overThirtyTips()) {
            // the pallet is full, wait for the user's choice
        } else if (!repeatScanTips()) {
            // Reaching this point means the code is not an offline duplicate. A code already on a
            // pallet can also get here, because repeatScanFocusTips shows its tip but only makes
            // the earlier condition false.
            Log.e(TAG, "step____________________3");
            // repeatTipsOrAddScanData returns false only when a network is present and the code is
            // in no loaded main bill.
            if (!repeatTipsOrAddScanData()) {
                Log.e(TAG, "step____________________4");
                SoundAndVibratorUtil.playScanNormal();
                if (NetWorkTools.isNetAvailable(this)) {
                    Log.e(TAG, "step____________________5");
                    qurayData();
                } else {
                    addHewbList(data);
                }
            }
        }
    }

    /**
     * Mirrors the offline rows to preferences as JSON after each change so they survive a restart.
     * cancelActivity and the sync paths clear this value.
     */
    private void saveOffList() {
        SPTools.getInstance().saveSetValue("offPdaLists", new Gson().toJson(offPdaLists));
    }

    /**
     * Writes the pending entries and all their sub-bill rows, then clears the pending list. If a
     * write fails, the list is kept for a later flush.
     */
    private void saveEwbInfoData() {
        Progress.showCancelableProgress(this, "保存数据中...");
        try {
            List<HewbList> list = new ArrayList<>();
            // Sub-bill rows are collected from every pending entry and written in one call.
            for (PdaEwbInfoEntity entity : savePdaLists) {
                if (entity.getHewbList() != null && entity.getHewbList().size() > 0) {
                    list.addAll(entity.getHewbList());
                }
            }
            PdaEwbInfoLogic.insertInfo(savePdaLists);
            HewbListLogic.insertHewblist(list);

            savePdaLists.clear();

            Progress.dismissProgress();
        } catch (Exception e) {
            Progress.dismissProgress();
            e.printStackTrace();
        } finally {
            Progress.dismissProgress();
        }
    }

    private void delEwbInfoData() {
        // deleteList is copied first because the pool thread runs later and updataAllParam clears
        // the list on its next call. Codes are escaped with sqlEscapeString and joined with commas
        // into an IN clause: codes A and B give 'A','B'.
        final List<PdaEwbInfoEntity> toDelete = new ArrayList<PdaEwbInfoEntity>(deleteList);
        AppData.getCachePool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder sb = new StringBuilder();
                    String DeleteEwbs = "";
                    for (PdaEwbInfoEntity entity : toDelete) {
                        sb.append(DatabaseUtils.sqlEscapeString(entity.getEwbNo()) + ",");
                    }
                    if (sb.length() > 2) {
                        DeleteEwbs = sb.substring(0, sb.length() - 1);
                    }
                    PdaEwbInfoLogic.Delete("ewbNo in (" + DeleteEwbs + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the first scan and on hand-add or sync. It starts the countdown once, storing the
     * start time and a first_scan of 1 so a restored task resumes it. While the first-scan notice
     * is unconfirmed, it then sends the notice on a pool thread.
     */
    private void firstToast() {
        // For a restored task whose countdown already exists, unloadTime stays 0, so that timer is
        // not started again.
        if (unloadTime > 0) {
            if (!bStart) {
                setCountdown();
                SPTools.getInstance().saveSetValue("unload_time" + listEntity.getEwbsListNo(),
                        "" + new Date().getTime());
                SPTools.getInstance().saveSetValue("first_scan" + listEntity.getEwbsListNo(), 1);
            }
        }
        // bFirst stays true until a send succeeds, so each call retries the notice while it is
        // unconfirmed and a network is present.
        if (bFirst) {
            if (NetWorkTools.isNetAvailable(this)) {
                AppData.getCachePool().execute(new Runnable() {
                    @Override
                    public void run() {
                        firstThesame();
                    }
                });
            }
        }
    }

    /**
     * Records a scan of the code in data against a main bill. It builds a type "03" record with
     * user, team, device and weights, updates the list through scanFinish, then stores the record
     * unless this device already has one for the same code within the last three seconds.
     */
    protected synchronized void addScanData(PdaEwbInfoEntity entity) {
        firstToast();
        User user = AppData.getInstance().getUser_2();
        ScanDataEntity scanData = new ScanDataEntity();
        scanData.setCustomerType(AppData.getInstance().getCustomerType());
        scanData.setVersion(AppData.getInstance().getVersionName());
        scanData.setScanType("03");
        scanData.setSubBillCode(data);
        // If the employee number or site code is missing, the first locally stored user is used
        // instead.
        if (TextUtils.isEmpty(user.getEmployeeNo()) || TextUtils.isEmpty(user.getParentSiteCode())) {
            List<User> users = new ArrayList<>();
            users = UserLoginLogic.Query("");
            if (null != users && users.size() > 0) {
                user = users.get(0);
            }
        }
        scanData.setScanMan(user.getEmployeeNo());

        scanData.setScanSite(user.getParentSiteCode());
        scanData.setScanTime(new Date());
        scanData.setPrevSite(listEntity.getSiteCode());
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

        // scanFinish runs before the lookup below, so the list and the counts update whether or
        // not the record is then stored.
        scanFinish(entity);

        // Matches records from this device with scan type "03" and the same code, whose scan time
        // is later than three seconds before this scan.
        List<ScanDataEntity> scanDataEntityList = ScanDataLogic.Query(
                "deviceNo='" + scanData.getDeviceNo() + "' and scanType= '03'" + "and subBillCode="
                        + DatabaseUtils.sqlEscapeString(scanData.getSubBillCode()) + "and scanTime >' " + (scanData.getScanTime().getTime() - 3000)
                        + "'");
        if (null != scanDataEntityList && scanDataEntityList.size() > 0) {
            ToastTools.show(this, "重复添加");
            SoundAndVibratorUtil.playScanAbnormal();
        } else {
            // Stamps the record with the scan version for this list, queues it, and persists the
            // new upload count.
            scanData = RevokeMapUtil.setScanVersion("卸车扫描", scanData, listEntity.getEwbsListNo());
            AppData.getInstance().insertScanData(scanData);
            scanUploadCount++;
            RevokeMapUtil.setScanUploadCount(listEntity.getEwbsListNo(), scanUploadCount);
            updataLoadCount();
        }
    }

    /**
     * Adds one scanned piece to a main bill. When scanIndex equals the list size, the entity is
     * new: it goes to the top unless a bill with the same number is already listed, and it counts
     * as one main bill. Otherwise the listed entry at scanIndex is used, and a main bill is
     * counted only on its first piece. Submitting becomes allowed in every case.
     */
    private synchronized void scanFinish(PdaEwbInfoEntity entity) {
        int size = listEntity.getEwbInfoList().size();
        boolean isRepeat = false;
        if (scanIndex == size) {
            entity.setbAdd(true);

            if (size > 0) {
                for (PdaEwbInfoEntity pdaEwbInfoEntity : listEntity.getEwbInfoList()) {
                    if (entity.getEwbNo().equals(pdaEwbInfoEntity.getEwbNo())) {
                        isRepeat = true;
                        break;
                    }
                }
                if (!isRepeat) {
                    listEntity.getEwbInfoList().add(0, entity);
                }
            } else {
                listEntity.getEwbInfoList().add(0, entity);
            }
            if (!isRepeat) {
                scanIndex = 0;
                iTotal_m++;
                if (entity.getServicesType().contains("定时达")) {
                    iDsd_m++;
                } else if (entity.getServicesType().contains("MiNi电商小包")) {
                    iMini_m++;
                }
            }
        } else {
            // The passed entity is checked before it is replaced by the listed one. In
            // repeatTipsOrAddScanData the passed entry is the one at scanIndex, so an outPiece of
            // 0 means this is its first scanned piece.
            if (entity.getOutPiece() == 0) {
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
        }
        // A duplicate new bill changes no counts, leaves scanIndex unchanged and is not shown.
        if (!isRepeat) {
            entity.setOutPiece(entity.getOutPiece() + 1);
            if (selectHewb != null) {
                selectHewb.setbScan(true);
            }
            updataAdaper();
            list_info_listview.smoothScrollToPosition(0);
            updataPamears(entity);
            updataPamearsView();
        }
        bSubmit = true;
    }

    /**
     * Turns the looked-up main bill into a new entity and records its scan, with scanIndex set to
     * the list size to mark it as new. It may open the first pallet, ties the entity to the pallet
     * using the route's next site, and queues it for the database.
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
        entity.setPackageType(mPdaEwbInfo.getPackageType());
        entity.setServicesType(mPdaEwbInfo.getServicesType());
        entity.setHewbList(mPdaEwbInfo.getHewbList());
        entity.setEwbstock(mPdaEwbInfo.getEwbstock());
        entity.setEwbsListNo(listEntity.getEwbsListNo());

        // 获取要选择的子单信息
        for (HewbList hewb : mPdaEwbInfo.getHewbList()) {
            // selectHewb becomes the returned sub-bill that matches the scanned code, so
            // scanFinish can mark it scanned. If none matches, it keeps its earlier value.
            if (hewb.getHewbNo().equals(data)) {
                selectHewb = hewb;
                break;
            }
        }
        scanIndex = listEntity.getEwbInfoList().size();
        addScanData(entity);
        // 托盘扫描关联模块
        Log.e(TAG, "step____________________6");
        autoFocusTray(true);
        if (isbFocusTray) {
            // A code already on a pallet returns here, so this call does not queue the entity for
            // saving.
            if (repeatScanFocusTips()) {
                return;
            }
            List<ViaArray> viaLlist = null;
            if (null != mPdaEwbInfo.getRtLine()) {
                viaLlist = mPdaEwbInfo.getRtLine().getViaArray();
            }

            filterSiteAndAddTrayData(viaLlist, entity, null, mPdaEwbInfo.getDispatchParentSiteName());
        }
        if (!savePdaLists.contains(entity)) {
            savePdaLists.add(entity);
            saveEwbInfoData();
        }

    }

    /**
     * Applies one main bill from a bulk lookup to the offline codes. Each of its sub-bills found
     * in hewbLists is marked scanned, recorded with addScanData, tied to a pallet and counted as
     * one piece. A bill not yet listed becomes a new entry flagged as added, appended at the end
     * and queued for saving. Totals are not updated here; callers run updataAllParam afterwards.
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
                            entity.setPackageType(mPdaEwbInfo.getPackageType());
                            if (isbFocusTray) {
                                List<ViaArray> viaLlist = null != mPdaEwbInfo.getRtLine() ? mPdaEwbInfo.getRtLine().getViaArray() : null;
                                filterSiteAndAddTrayData(viaLlist, entity, hewb,
                                        mPdaEwbInfo.getDispatchParentSiteName());
                            }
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
            entity.setEwbsListNo(listEntity.getEwbsListNo());
            entity.setPackageType(mPdaEwbInfo.getPackageType());
            entity.setbAdd(true);
            for (HewbList hewb : mPdaEwbInfo.getHewbList()) {
                for (String hewbNo : hewbLists) {
                    if (hewb.getHewbNo().equals(hewbNo)) {
                        hewb.setbScan(true);
                        addScanData(entity, hewbNo);
                        if (isbFocusTray) {
                            List<ViaArray> viaLlist = null != mPdaEwbInfo.getRtLine() ? mPdaEwbInfo.getRtLine().getViaArray() : null;
                            filterSiteAndAddTrayData(viaLlist, entity, hewb, mPdaEwbInfo.getDispatchParentSiteName());
                        }
                        entity.setOutPiece(entity.getOutPiece() + 1);
                    }
                }
            }
            listEntity.getEwbInfoList().add(entity);
            if (!savePdaLists.contains(entity)) {
                savePdaLists.add(entity);
            }
        }
    }

    /**
     * Records a resolved offline code. The scan time is copied from the code's offline row so the
     * record keeps the time the code was actually scanned. Unlike the one-argument form, it skips
     * scanFinish and the duplicate lookup.
     */
    protected synchronized void addScanData(PdaEwbInfoEntity entity, String data) {
        User user = AppData.getInstance().getUser_2();
        ScanDataEntity scanData = new ScanDataEntity();
        scanData.setCustomerType(AppData.getInstance().getCustomerType());
        scanData.setVersion(AppData.getInstance().getVersionName());
        scanData.setScanType("03");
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
        scanData.setPrevSite(listEntity.getSiteCode());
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
        scanData = RevokeMapUtil.setScanVersion("卸车扫描", scanData, listEntity.getEwbsListNo());
        AppData.getInstance().insertScanData(scanData);
        scanUploadCount++;
        RevokeMapUtil.setScanUploadCount(listEntity.getEwbsListNo(), scanUploadCount);

    }

    /**
     * Sends the first-scan notice for this list, one request at a time: bSend stays set until the
     * response or the error arrives. Success clears bFirst and persists it, so later scans stop
     * sending. Failure only logs, so the next call tries again.
     */
    private synchronized void firstThesame() {
        if (!bSend) {
            bSend = true;
            ScanSubListDataEntity params = new ScanSubListDataEntity();
            params.setEwbsListNo(listEntity.getEwbsListNo());
            params.setType("1");
            params.setFirstBillDate(Utils.getTimeMillis() + "");
            params.setUserCode(AppData.getInstance().getUser_2().getEmployeeNo());
            params.setUserName(AppData.getInstance().getUser_2().getEmployeeName());

            params.setSiteName(listEntity.getNextSiteName());

            params.setPlatformCode(listEntity.getPlatformCode());

            params.setOutSiteName(listEntity.getSiteName());
            params.setOutSiteId(AppData.getInstance().getSiteId(listEntity.getSiteName()));

            params.setNextSiteName(listEntity.getNextSiteName());
            params.setNextSiteId(AppData.getInstance().getSiteId(listEntity.getNextSiteName()));

            params.setCreatedTime(listEntity.getCreatedTime());

            try {
                Api.scanSubListService(params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                            android.util.Log.i(TAG, bean.toString());
                            // Only a result flag of 1 counts as success.
                            if (bean.getResultFlag() == 1) {
                                bFirst = false;
                                SPTools.getInstance().saveSetValue("FIRST_" + taskNo, bFirst);
                                FileHandle.exportTxt("firstThesame success!  " + listEntity.getEwbsListNo());
                            } else {
                                FileHandle.exportTxt("firstThesame " + bean.getFailureReason() + "  "
                                        + listEntity.getEwbsListNo());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                FileHandle.exportTxt("firstThesame Exception  " + listEntity.getEwbsListNo());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // bSend is cleared after both outcomes so a later call can send again.
                        bSend = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        android.util.Log.i(TAG, error.toString());
                        try {
                            FileHandle.exportTxt("firstThesame " + error.toString() + "  "
                                    + listEntity.getEwbsListNo());
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * Looks up the main bill for the single code in data. On success it warns about a changed bill
     * and stops at the direction limit. It then either records the scan or, for a signed bill,
     * caches all of that bill's sub-bill codes. A failed lookup or a network error stores the code
     * offline and clears bScan.
     */
    protected void qurayData() {
        bScan = true;
        Log.e(TAG, "bScan = true qurayData()");

        Progress.showProgress(this, "");
        try {
            List<String> list = new ArrayList<>();
            list.add(data);
            Api.searchMainBillService(2, list, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e(TAG, "inner qurayData searchMainBillService");
                        Progress.dismissProgress();
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        android.util.Log.i(TAG, bean.toString());
                        if (bean.getResultFlag() == 1) {
                            // Only the first returned bill is used, since only one code was sent.
                            List<PdaEwbInfo> mList = JSONArray.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
                            mPdaEwbInfo = mList.get(0);
                            if (mPdaEwbInfo != null) {
                                // A changed bill (isTurnEwb 1) only triggers a warning; processing
                                // continues.
                                if (mPdaEwbInfo.getIsTurnEwb() == 1) {
                                    if (null == tipsDialog) {
                                        tipsDialog = DialogUtil.showTipsOneButton(UnLoadinghastaskscanActivity.this,
                                                null, "运单信息更改");
                                    }
                                    if (!tipsDialog.isShowing()) {
                                        tipsDialog.show();
                                    }
                                    // Message 2000 dismisses the changed-bill tip after 3000 ms.
                                    handler.sendEmptyMessageDelayed(2000, 3000);

                                }
                                String tempNextSite = filterNextSite(mPdaEwbInfo);
                                // The direction check uses the route's next site before anything
                                // is recorded, so a blocked code leaves no record.
                                if (!overFourDirectionTips(tempNextSite)) {
                                    if (!BillSignedTipsUtil.isBillSigned(UnLoadinghastaskscanActivity.this,
                                            mPdaEwbInfo.getIsRepeatScan(), "卸车")) {
                                        addQueryData();
                                    } else {
                                        // The signed bill's sub-bills are cached so queryDatabase
                                        // stops later scans of them without a lookup.
                                        if (singedSubBillCode == null) {
                                            singedSubBillCode = new ArrayList<String>();
                                        }
                                        for (HewbList hewb : mPdaEwbInfo.getHewbList()) {
                                            singedSubBillCode.add(hewb.getHewbNo());
                                        }
                                        SPTools.getInstance().setSingedCode(singedSubBillCode);
                                    }
                                }
                            }
                        } else {
                            // Every failure path stores the code offline, so the scan is kept and
                            // can be synced later.
                            bScan = false;
                            addHewbList(data);
                            Log.e(TAG, "bScan = false qurayData()  1");
                            ToastTools.show(UnLoadinghastaskscanActivity.this, bean.getFailureReason());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Progress.dismissProgress();
                        bScan = false;
                        addHewbList(data);
                        Log.e(TAG, "bScan = false qurayData()  2");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Progress.dismissProgress();
                    bScan = false;
                    addHewbList(data);
                    Log.e(TAG, "bScan = false qurayData()  3");
                    android.util.Log.i(TAG, error.toString());
                }
            });
        } catch (Exception e3) {
            e3.printStackTrace();
            Progress.dismissProgress();
            bScan = false;
            addHewbList(data);
            Log.e(TAG, "bScan = false qurayData()  4");
        }
    }

    /**
     * Resolves all offline codes in one call. The resolved codes leave the offline lists, and the
     * saved offline list is removed once it is empty.
     */
    protected void qurayAllData() {
        // bScan blocks new scans for the whole sync and is cleared on every outcome.
        bScan = true;
        Log.e(TAG, "bScan = true qurayAllData()");

        Progress.showProgress(this, "同步中");
        try {
            Api.searchMainBillService(2, hewbLists, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        android.util.Log.i(TAG, bean.toString());
                        if (bean.getResultFlag() == 1) {
                            List<PdaEwbInfo> mList = JSONArray.parseArray(bean.getResponseStr(), PdaEwbInfo.class);

                            // Each returned bill marks its offline sub-bills as scanned. The
                            // counters are then rebuilt from those flags and the pending entries
                            // are saved.
                            for (PdaEwbInfo entity : mList) {
                                addQueryData(entity);
                            }
                            removeResolvedHewb(hewbLists, listEntity.getEwbInfoList());
                            updataAllParam();
                            saveEwbInfoData();
                            if (hewbLists.isEmpty()) {
                                SPTools.getInstance().clear("offPdaLists");
                            }
                            bScan = false;
                            Log.e(TAG, "bScan = false qurayAllData()  0");

                        } else {
                            bScan = false;
                            Log.e(TAG, "bScan = false qurayAllData()  1");
                            ToastTools.show(UnLoadinghastaskscanActivity.this, "同步失败 " + bean.getFailureReason());
                        }

                    } catch (Exception e) {
                        bScan = false;
                        Log.e(TAG, "bScan = false qurayAllData()  2");
                        e.printStackTrace();
                        Progress.dismissProgress();
                    }
                    // The progress dialog is dismissed after every response.
                    Progress.dismissProgress();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    bScan = false;
                    if (null != error && !StringUtils.isEmpty(error.toString())) {

                        ToastTools.show(UnLoadinghastaskscanActivity.this, error.toString());
                    } else {
                        ToastTools.show(UnLoadinghastaskscanActivity.this, "网络连接异常，请检查网络！");
                    }
                    Progress.dismissProgress();

                    Log.e(TAG, "bScan = false qurayAllData()  2");
                }
            });
        } catch (Exception e3) {
            bScan = false;
            Log.e(TAG, "bScan = false qurayAllData()  3");
            Progress.dismissProgress();
            e3.printStackTrace();
        }
    }

    /**
     * Resolves the offline codes and then submits. addSubmitData runs after any response,
     * including one with a failed result flag, which leaves the offline codes unresolved. On a
     * network error nothing is submitted.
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
                            // The offline lists are emptied only when the lookup succeeds.
                            offPdaLists.clear();
                            hewbLists.clear();
                            updataAllParam();
                            saveEwbInfoData();
                            SPTools.getInstance().clear("offPdaLists");
                        }
                    } catch (Exception e) {
                        Progress.dismissProgress();
                        e.printStackTrace();
                    }
                    Progress.dismissProgress();
                    addSubmitData();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastTools.show(UnLoadinghastaskscanActivity.this, "网络连接异常，请检查网络！");
                    Progress.dismissProgress();
                }
            });
        } catch (Exception e) {
            Progress.dismissProgress();
            e.printStackTrace();
        }
    }

    /**
     * 托盘扫描关联代码
     */
    private void focusTrayLogic(boolean isSys) {

        // Starts a new pallet. It refuses when a pallet is open but holds no sub-bill, so empty
        // pallets are not created, and the refusal is silent for automatic calls (isSys). If the
        // bean is missing, an empty one is made first.
        if (null == taryBean) {
            taryBean = new TaryBean(0, 0, new HashMap<String, String>(), new ArrayList<String>(), taskNo, new HashMap<String, ArrayList<String>>());
        }
        // Example: tpNum 2 with no sub-bills is refused, while tpNum 0 opens pallet 1.
        if (taryBean.getTpNum() > 0 && taryBean.getSubBills() != null && taryBean.getSubBills().size() == 0) {
            if (!isSys) {
                SoundAndVibratorUtil.playScanWrong();
                if (tipsDialog_1 == null) {
                    tipsDialog_1 = DialogUtil.showTipsOneButton(this, null, "请先扫描再点集托");
                }
                if (!tipsDialog_1.isShowing()) {
                    tipsDialog_1.show();
                }
            }
        } else {
            if (null != AppData.getInstance().getUser_2()) {
                Log.e(TAG, "inner 生成集托码");
                FocusTrayEntity preTray = null;
                FocusTrayEntity nextTray = null;
                // The pallet being left gets a type "5" record and the new pallet a type "4"
                // record, and both are inserted together.
                if (!StringUtils.isEmpty(taryBean.getJtCode())) {
                    preTray = new FocusTrayEntity();
                    preTray.setType("5");
                    preTray.setPalletCode(taryBean.getJtCode());
                    preTray.setTaskCode(taskNo);
                }
                // Making a new code needs the user's employee number. If the result is empty, no
                // count changes and only the closing record is written.
                taryBean.setJtCode(RegularUtil.madeFocusCode(AppData.getInstance().getUser_2().getEmployeeNo(), this));
                if (!StringUtils.isEmpty(taryBean.getJtCode())) {
                    taryBean.setTpNum(taryBean.getTpNum() + 1);
                    if (taryBean.getSubBills() == null) {
                        taryBean.setSubBills(new ArrayList<String>());
                    }
                    // A new pallet starts with no sub-bills, no directions, a piece count of 0,
                    // and the 50-piece confirmation reset.
                    taryBean.getSubBills().clear();
                    taryBean.getFocusDirectionData().clear();
                    overThirtyContinue = false;
                    taryBean.setJtNum(0);
                    updateTrayUI();
                    // The new pallet is saved and the button label switched, so the next click
                    // starts a further pallet.
                    saveTrayInfo();
                    if (!btn_focus_tray.getText().toString().trim()
                            .equals(getResources().getString(R.string.next_focus))) {
                        btn_focus_tray.setText(getResources().getString(R.string.next_focus));
                    }
                    nextTray = new FocusTrayEntity();
                    nextTray.setType("4");
                    nextTray.setPalletCode(taryBean.getJtCode());
                    nextTray.setTaskCode(taskNo);
                }
                List<FocusTrayEntity> list = new ArrayList<>();
                if (null != preTray) {
                    list.add(preTray);
                }
                if (null != nextTray) {
                    list.add(nextTray);
                }

                FocusTrayLogic.insert(list);

            }
        }

    }

    /**
     * 点击修改界面
     */
    private void focusRevisionLogic() {
        // Opens the pallet revision screen only when at least one sub-bill is mapped to a pallet.
        if (null == taryBean.getFocusHewbData() || taryBean.getFocusHewbData().size() == 0) {
            ToastTools.show(this, "暂无集托数据，无法修改");
        } else {
            PalletReviseBindingActivity.startACForResult(this, taryBean, listEntity);
        }
    }

    /**
     * 该托超过50件提示
     */
    private boolean overThirtyTips() {
        // Returns true, with a warning, while the pallet holds 50 or more pieces and the user has
        // not chosen to continue. The scan that raised the warning is dropped. Choosing ok sets
        // overThirtyContinue, so later scans pass until a new pallet resets it.
        if (taryBean.getJtNum() >= 50) {
            if (!overThirtyContinue) {
                SoundAndVibratorUtil.playScanWrong();
                if (tipsDialog_2 == null) {
                    // The dialog and its listener are created once and then reused.
                    tipsDialog_2 = DialogUtil.showTips2Button(this, null, "该托已达50件，是否继续？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.ok_btn:
                                            overThirtyContinue = true;
                                            tipsDialog_2.dismiss();
                                            break;
                                        case R.id.cancel_btn:
                                            overThirtyContinue = false;
                                            tipsDialog_2.dismiss();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                }
                if (!tipsDialog_2.isShowing()) {
                    tipsDialog_2.show();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Blocks a scan that would add a new direction to a pallet already at the limit stored under
     * the "directionCount" preference. With a limit of 4 and directions A, B, C and D, next site E
     * is blocked but B is allowed. An empty next site never blocks. A block also clears bScan.
     */
    private boolean overFourDirectionTips(String nextSiteName) {
        Log.e(TAG, "nextSiteName: " + nextSiteName);
        int count = SPTools.getInstance().getIntValueDefault4("directionCount");
        if (count <= taryBean.getFocusDirectionData().keySet().size() && !StringUtils.isEmpty(nextSiteName)
                && !taryBean.getFocusDirectionData().containsKey(nextSiteName)) {
            SoundAndVibratorUtil.playScanWrong();
            if (tipsDialog_5 != null && tipsDialog_5.isShowing()) {
                tipsDialog_5.dismiss();
            }

            // A new dialog is made each time so the message shows the current limit.
            tipsDialog_5 = DialogUtil.showTipsOneButton(this, null, "该托已达上限" + count + "个方向，不允许再集其他方向货物！");
            tipsDialog_5.show();

            bScan = false;
            return true;
        }
        return false;
    }

    /**
     * 重复托盘扫描提示
     *
     * @return
     */
    private boolean repeatScanFocusTips() {
        // Returns true when the code in data is already mapped to a pallet code. It shows a tip
        // that message 1000 dismisses after 1500 ms and clears bScan.
        if (null != taryBean.getFocusHewbData() && taryBean.getFocusHewbData().size() > 0
                && !StringUtils.isEmpty(taryBean.getFocusHewbData().get(data))) {
            if (tipsDialog_3 == null) {
                tipsDialog_3 = DialogUtil.showTipsOneButton(this, null, "重复集托扫描");
            }
            if (!tipsDialog_3.isShowing()) {
                tipsDialog_3.show();
            }
            handler.sendEmptyMessageDelayed(1000, 1500);
            SoundAndVibratorUtil.playScanAbnormal();
            bScan = false;
            Log.e(TAG, "bScan = false repeatScanFocusTips()");
            return true;
        }
        return false;
    }

    /**
     * Same test as repeatScanFocusTips, without the tip or sound. Tray steps call it first to skip
     * codes that are already on a pallet.
     */
    private boolean repeatScanFocus() {
        if (null != taryBean.getFocusHewbData() && taryBean.getFocusHewbData().size() > 0
                && !StringUtils.isEmpty(taryBean.getFocusHewbData().get(data))) {
            bScan = false;
            return true;
        }
        return false;
    }

    /**
     * 避免重复声音
     *
     * @return
     */
    private boolean repeatScanTips() {

        // A code already in the offline list is rejected as a repeat. With a network, its main
        // bill is looked up again without recording a scan, so the code can still be put on a
        // pallet and saved.
        if (null != hewbLists && hewbLists.size() > 0) {
            for (String hewbNo : hewbLists) {
                if (data.equals(hewbNo)) {
                    ToastTools.show(this, "重复添加");
                    SoundAndVibratorUtil.playScanAbnormal();
                    if (NetWorkTools.isNetAvailable(this)) {
                        queryBillCodeBySubBillCode(false, null, null);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when this method has handled the code. Without a network the code is stored
     * offline. With one, a code found in a loaded main bill is either treated as a repeat or
     * recorded here. False means the code is in no loaded bill and needs an online lookup.
     */
    private boolean repeatTipsOrAddScanData() {
        if (!NetWorkTools.isNetAvailable(this)) {
            addHewbList(data);
            return true;
        } else {
            if (listEntity.getEwbInfoList() != null && listEntity.getEwbInfoList().size() > 0) {
                for (int i = 0; i < listEntity.getEwbInfoList().size(); i++) {
                    PdaEwbInfoEntity tempEntity = listEntity.getEwbInfoList().get(i);
                    for (HewbList hewb : tempEntity.getHewbList()) {
                        if (data.equals(hewb.getHewbNo())) {
                            // The changed-bill tip shows once per bill, tracked in flagTurnLucky,
                            // and message 2000 hides it after 3000 ms.
                            if (tempEntity.getIsTurnEwb() == 1 && !tempEntity.getEwbNo().equals(flagTurnLucky)) {
                                flagTurnLucky = tempEntity.getEwbNo();
                                if (null == tipsDialog) {
                                    tipsDialog = DialogUtil.showTipsOneButton(this, null, "运单信息更改");
                                }
                                if (!tipsDialog.isShowing()) {
                                    tipsDialog.show();
                                }

                                handler.sendEmptyMessageDelayed(2000, 3000);
                            }
                            // An already scanned sub-bill adds no piece. With tray tracking it may
                            // still be put on a pallet if it is not on one yet, after looking up
                            // the main bill first when the next site is unknown.
                            if (hewb.isbScan()) {
                                Utils.toast("重复添加", UnLoadinghastaskscanActivity.this);

                                if (isbFocusTray) {
                                    SoundAndVibratorUtil.playScanNormal();
                                    if (!repeatScanFocus()) {
                                        if (StringUtils.isEmpty(tempEntity.getNextSiteName())) {
                                            queryBillCodeBySubBillCode(false, hewb, tempEntity);
                                            return true;
                                        } else {
                                            if (overFourDirectionTips(tempEntity.getNextSiteName())) {
                                                return true;
                                            }
                                            addTrayData(tempEntity, hewb);
                                            return true;
                                        }
                                    }
                                    return true;
                                } else {
                                    SoundAndVibratorUtil.playScanAbnormal();

                                    return true;

                                }

                            } else {
                                // This is a new sub-bill of a listed bill: scanIndex and
                                // selectHewb tell scanFinish which entry and which sub-bill to
                                // update.
                                scanIndex = i;
                                selectHewb = hewb;
                                autoFocusTray(true);

                                // Without a stored next site, the lookup records the scan itself
                                // (needAddScan true) once the route is known.
                                if (StringUtils.isEmpty(tempEntity.getNextSiteName())) {
                                    queryBillCodeBySubBillCode(true, selectHewb, tempEntity);

                                } else {
                                    if (overFourDirectionTips(tempEntity.getNextSiteName())) {
                                        return true;
                                    }
                                    addScanData(tempEntity);
                                    if (!repeatScanFocus()) {
                                        addTrayData(tempEntity, hewb);
                                    }

                                    // The updated entry and its sub-bill row are written to the
                                    // database immediately.
                                    List<PdaEwbInfoEntity> listInfo = new ArrayList<>();
                                    listInfo.add(tempEntity);
                                    PdaEwbInfoLogic.insertInfo(listInfo);

                                    List<HewbList> list = new ArrayList<>();
                                    list.add(hewb);
                                    HewbListLogic.insertHewblist(list);
                                }

                                SoundAndVibratorUtil.playScanNormal();

                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Persists the pallet bean for this task when tray tracking is on. Once the first-scan notice
     * is confirmed, a bean with no pallet code or a zero pallet count is first replaced by the
     * stored bean, and that one is saved. Errors are only printed.
     */
    private void saveTrayInfo() {
        try {
            if (isbFocusTray) {
                if (!StringUtils.isEmpty(taskNo) && taryBean != null) {

                    if (!bFirst && (StringUtils.isEmpty(taryBean.getJtCode()) || taryBean.getTpNum() <= 0)) {

                        taryBean = TaryBeanDataLogic.Query(taskNo);
                        FileHandle.exportTxt("saveTrayInfo() taryBean.getJtCode()为空 || taryBean.getTpNum()为0");
                    }
                    TaryBeanDataLogic.insert(taryBean);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the pallet count and piece count, clamping negative values to zero in the bean itself.
     */
    private void updateTrayUI() {
        if (isbFocusTray) {
            if (null != tv_tuopan_number) {
                if (taryBean.getTpNum() < 0) {
                    taryBean.setTpNum(0);
                }
                tv_tuopan_number.setText(taryBean.getTpNum() + " 托");
            }
            if (null != tv_jituo_number) {
                if (taryBean.getJtNum() < 0) {
                    taryBean.setJtNum(0);
                }
                tv_jituo_number.setText(taryBean.getJtNum() + " 件");
            }
        }
    }

    /**
     * Writes a type "1" record that ties a sub-bill to a pallet. On success it updates the bean:
     * the code-to-pallet map, the current pallet's sub-bills and directions, the ticket count and
     * the shown piece count. It clears bScan at the end whatever the result.
     */
    private synchronized void addTrayData(PdaEwbInfoEntity info, HewbList hewb) {
        bScan = true;
        Log.e(TAG, "bScan = true addTrayData()");
        Log.e(TAG, "step____________________10");
        FocusTrayEntity tray = new FocusTrayEntity();
        tray.setType("1");
        tray.setBillCode(info.getEwbNo());
        tray.setTaskCode(taskNo);
        // A sub-bill that is already mapped keeps its pallet. Otherwise the current pallet is
        // used, after reloading the bean from storage if it has no pallet code.
        if (taryBean.getFocusHewbData() != null && null != hewb && !StringUtils.isEmpty(hewb.getHewbNo())
                && !StringUtils.isEmpty(taryBean.getFocusHewbData().get(hewb.getHewbNo()))) {
            tray.setPalletCode(taryBean.getFocusHewbData().get(hewb.getHewbNo()));
        } else {
            if (StringUtils.isEmpty(taryBean.getJtCode())) {
                taryBean = TaryBeanDataLogic.Query(taskNo);
                FileHandle.exportTxt("addTrayData() taryBean.getJtCode()为空");
            }
            tray.setPalletCode(taryBean.getJtCode());
        }

        // Without a sub-bill record, the scanned code in data is used.
        if (null != hewb && !StringUtils.isEmpty(hewb.getHewbNo())) {
            tray.setSubBillCode(hewb.getHewbNo());
        } else {
            tray.setSubBillCode(data);
        }

        int outStockPiece = 0;
        // An entry with no expected pieces takes the count from the listed entry with the same
        // bill number and keeps that count afterwards.
        if (info.getOutStockPiece() <= 0) {
            for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
                if (entity.getEwbNo().equals(info.getEwbNo())) {
                    outStockPiece = entity.getOutStockPiece();
                    break;
                }
            }
        } else {
            outStockPiece = info.getOutStockPiece();
        }

        if (!StringUtils.isEmpty(info.getPreSiteName())) {
            tray.setPreSiteName(info.getPreSiteName());
        } else {
            tray.setPreSiteName(listEntity.getSiteName());
        }
        if (!StringUtils.isEmpty(info.getNextSiteName())) {
            tray.setNextSiteName(info.getNextSiteName());
        } else {
            tray.setNextSiteName(info.getDispatchSiteName());
        }
        info.setOutStockPiece(outStockPiece);

        changeListEntityData(info);
        tray.setOutPiece(outStockPiece);

        tray.setCustomerType(AppData.getInstance().getCustomerType());
        tray.setDeviceNo(DeviceUtil.getDeviceNo(this));
        tray.setPalletUserCode(AppData.getInstance().getUser_2().getEmployeeNo());
        tray.setPalletUserName(AppData.getInstance().getUser_2().getEmployeeName());
        tray.setPiece(info.getPiece());
        tray.setPlatformCode(listEntity.getPlatformCode());
        tray.setSiteCode(AppData.getInstance().getSiteCode());
        tray.setServicesType(info.getServicesType());
        tray.setSonWeight(info.getSonWeight());
        tray.setSonVol(info.getSonVol());
        tray.setCalcWeight(info.getCalcWeight());
        tray.setPackageType(info.getPackageType());

        tray.setUploadStatus(0);

        // If the insert fails, nothing in the bean changes.
        boolean insertOK = FocusTrayLogic.insert(tray);
        if (insertOK) {
            updataLoadCount();
            if (!StringUtils.isEmpty(tray.getSubBillCode())) {
                taryBean.getFocusHewbData().put(tray.getSubBillCode(), tray.getPalletCode());
                // Only sub-bills on the current pallet count toward its sub-bills and directions.
                // A sub-bill kept on an older pallet only updates the map.
                if (taryBean.getSubBills() != null && !taryBean.getSubBills().contains(tray.getSubBillCode())
                        && !StringUtils.isEmpty(tray.getPalletCode())
                        && tray.getPalletCode().equals(taryBean.getJtCode())) {
                    taryBean.getSubBills().add(tray.getSubBillCode());
                }
                if (!StringUtils.isEmpty(tray.getNextSiteName()) && !StringUtils.isEmpty(tray.getPalletCode())
                        && tray.getPalletCode().equals(taryBean.getJtCode())) {
                    ArrayList<String> tempList;
                    // Each direction's list holds a sub-bill code once.
                    if (taryBean.getFocusDirectionData().get(tray.getNextSiteName()) == null) {
                        tempList = new ArrayList<>();
                    } else {
                        tempList = taryBean.getFocusDirectionData().get(tray.getNextSiteName());
                    }
                    if (!tempList.contains(tray.getSubBillCode())) {
                        tempList.add(tray.getSubBillCode());
                    }
                    bDirectionSize = taryBean.getFocusDirectionData().size();
                    taryBean.getFocusDirectionData().put(tray.getNextSiteName(), tempList);
                    aDirectionSize = taryBean.getFocusDirectionData().size();

                    // Each new direction uses up one ticket, and updatePalletRatio warns once when
                    // the count drops below zero. Example: 1 ticket and two new directions leave
                    // -1.
                    if (bDirectionSize < aDirectionSize) {
                        if (null == listEntity.getTicketCount()) {
                            listEntity.setTicketCount(0);
                        }
                        listEntity.setTicketCount(listEntity.getTicketCount() - 1);
                        updatePalletRatio();
                    }

                }
            }

            // 过滤离线sub数据
            int tempNum = 0;
            // Offline codes are in subBills without pallet records, so they are subtracted from
            // the piece count: 12 sub-bills with 2 offline show 10 pieces.
            if (null != hewbLists && hewbLists.size() > 0 && taryBean.getSubBills() != null) {
                for (String trayBill : taryBean.getSubBills()) {
                    for (String offLineBill : hewbLists) {
                        if (trayBill.equals(offLineBill)) {
                            tempNum++;
                        }
                    }
                }
            }
            if (taryBean.getSubBills() != null && taryBean.getSubBills().size() > 0) {
                taryBean.setJtNum(taryBean.getSubBills().size() - tempNum);
            }
            updateTrayUI();
            saveTrayInfo();

            Log.e(TAG, "step____________________11(insert success)");
        } else {
            Log.e(TAG, "step____________________11(failed)");
        }

        Log.e(TAG, "step____________________11(success)");
        bScan = false;
        Log.e(TAG, "bScan = false addTrayData()");
    }

    private void getAreaCode(PdaEwbInfoEntity entity, HewbList hewb) {
        addTrayData(entity, hewb);
    }

    /**
     * Finds the next site after the user's parent site on the bill's route. That is the following
     * via site, or after the last via site the dispatch parent site, or the dispatch site when the
     * parent is empty. With via sites A, B and C and the user at B, it gives C. At C, or with no
     * match or no route, it gives the dispatch parent site.
     */
    private String filterNextSite(PdaEwbInfo entity) {
        String currentSiteName;
        currentSiteName = AppData.getInstance().getUser_2().getParentSiteName();
        if (entity.getRtLine() != null && null != entity.getRtLine().getViaArray()) {
            List<ViaArray> viaLlist = entity.getRtLine().getViaArray();
            for (int i = 0; i < viaLlist.size(); i++) {
                if (currentSiteName.equals(viaLlist.get(i).getViaSiteName())) {
                    // The last via site has no following via site, so the dispatch fallback is
                    // used.
                    if (i < viaLlist.size() - 1) {
                        currentSiteName = viaLlist.get(i + 1).getViaSiteName();
                    } else {
                        if (!StringUtils.isEmpty(entity.getDispatchParentSiteName())) {
                            currentSiteName = entity.getDispatchParentSiteName();
                        } else {
                            currentSiteName = entity.getDispatchSiteName();
                        }
                    }
                    return currentSiteName;
                }
            }
        }
        if (!StringUtils.isEmpty(entity.getDispatchParentSiteName())) {
            currentSiteName = entity.getDispatchParentSiteName();
        } else {
            currentSiteName = entity.getDispatchSiteName();
        }
        return currentSiteName;
    }

    /**
     * Sets the entry's previous site to the task's site and its next site by the same rule as
     * filterNextSite, then writes the pallet record. An empty route or an empty user site goes
     * straight to the dispatch fallback.
     */
    private void filterSiteAndAddTrayData(List<ViaArray> viaLlist, PdaEwbInfoEntity entity, HewbList hewb,
            String dispatchParentSiteName) {
        bScan = true;
        Log.e(TAG, "bScan = true filterSiteAndAddTrayData()");
        String currentSiteName;
        currentSiteName = AppData.getInstance().getUser_2().getParentSiteName();
        if (viaLlist != null) {
            if (viaLlist.size() == 0 || StringUtils.isEmpty(currentSiteName)) {
                entity.setPreSiteName(listEntity.getSiteName());
                if (!StringUtils.isEmpty(dispatchParentSiteName)) {
                    entity.setNextSiteName(dispatchParentSiteName);
                } else {
                    entity.setNextSiteName(entity.getDispatchSiteName());
                }
                getAreaCode(entity, hewb);
                Log.e(TAG, "step____________________7");
                return;
            }
            for (int i = 0; i < viaLlist.size(); i++) {
                if (currentSiteName.equals(viaLlist.get(i).getViaSiteName())) {
                    String preSiteName = listEntity.getSiteName();
                    if (i < viaLlist.size() - 1) {
                        currentSiteName = viaLlist.get(i + 1).getViaSiteName();
                    } else {
                        if (!StringUtils.isEmpty(dispatchParentSiteName)) {
                            currentSiteName = dispatchParentSiteName;
                        } else {
                            currentSiteName = entity.getDispatchSiteName();
                        }
                    }
                    entity.setPreSiteName(preSiteName);
                    entity.setNextSiteName(currentSiteName);
                    getAreaCode(entity, hewb);
                    Log.e(TAG, "step____________________8");
                    return;
                }
            }
            entity.setPreSiteName(listEntity.getSiteName());
            if (!StringUtils.isEmpty(dispatchParentSiteName)) {
                entity.setNextSiteName(dispatchParentSiteName);
            } else {
                entity.setNextSiteName(entity.getDispatchSiteName());
            }
            // Before falling back, each unmatched via site is written to the log file.
            for (ViaArray array : viaLlist) {
                FileHandle.exportTxt("viaList没匹配上：" + array.toString());
            }
            getAreaCode(entity, hewb);
            Log.e(TAG, "step____________________9");
            return;
        } else {
            // With a null route, the task's site is still set as the previous site, and the next
            // site comes from the fallback below.
            entity.setPreSiteName(listEntity.getSiteName());
        }
        if (!StringUtils.isEmpty(dispatchParentSiteName)) {
            entity.setNextSiteName(dispatchParentSiteName);
        } else {
            entity.setNextSiteName(entity.getDispatchSiteName());
        }
        getAreaCode(entity, hewb);
        Log.e(TAG, "step____________________7");
        return;
    }

    /**
     * 根据子单号查询主单 集包使用
     *
     * @param needAddScan
     */
    private void queryBillCodeBySubBillCode(final boolean needAddScan, final HewbList hewb,
            final PdaEwbInfoEntity entity) {
        // Looks up the main bill of the code in data to find its next site. With no entity, a new
        // one is built from the result and only put on a pallet; it is not added to the loaded
        // list. With an entity, the scan is also recorded when needAddScan is set. Every failure
        // path falls back to the given entity with no route, so its next site comes from its
        // dispatch site.
        try {
            bScan = true;
            Log.e(TAG, "bScan = true queryBillCodeBySubBillCode()");
            List<String> list = new ArrayList<>();
            list.add(data);
            Api.searchMainBillService(2, list, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        // bScan is cleared at the start of the response, before any tray step sets
                        // it again.
                        bScan = false;
                        if (bean.getResultFlag() == 1) {
                            List<PdaEwbInfo> mList = JSONArray.parseArray(bean.getResponseStr(), PdaEwbInfo.class);

                            if (mList.get(0) != null) {
                                PdaEwbInfo mPdaEwbInfo = mList.get(0);
                                String tempNextSite = filterNextSite(mPdaEwbInfo);
                                if (!overFourDirectionTips(tempNextSite)) {
                                    if (null == entity) {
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
                                        entity.setPackageType(mPdaEwbInfo.getPackageType());
                                        entity.setServicesType(mPdaEwbInfo.getServicesType());
                                        entity.setHewbList(mPdaEwbInfo.getHewbList());
                                        entity.setEwbstock(mPdaEwbInfo.getEwbstock());
                                        entity.setEwbsListNo(listEntity.getEwbsListNo());
                                        List<ViaArray> viaLlist = null != mPdaEwbInfo.getRtLine() ? mPdaEwbInfo.getRtLine().getViaArray() : null;
                                        if (!repeatScanFocus()) {
                                            filterSiteAndAddTrayData(viaLlist, entity, hewb,
                                                    mPdaEwbInfo.getDispatchParentSiteName());
                                        }
                                        if (!savePdaLists.contains(entity)) {
                                            savePdaLists.add(entity);
                                            saveEwbInfoData();
                                        }

                                    } else {
                                        List<ViaArray> viaLlist = null != mPdaEwbInfo.getRtLine() ? mPdaEwbInfo.getRtLine().getViaArray() : null;
                                        entity.setPackageType(mPdaEwbInfo.getPackageType());
                                        if (needAddScan) {
                                            addScanData(entity);
                                        }
                                        if (!repeatScanFocus()) {
                                            filterSiteAndAddTrayData(viaLlist, entity, hewb,
                                                    mPdaEwbInfo.getDispatchParentSiteName());
                                        }
                                        if (!savePdaLists.contains(entity)) {
                                            savePdaLists.add(entity);
                                            saveEwbInfoData();
                                        }

                                    }

                                }

                            } else {
                                // If the result holds no bill, the local entry is used with no
                                // route.
                                if (null != entity) {
                                    if (needAddScan) {
                                        addScanData(entity);
                                    }
                                    if (!repeatScanFocus()) {
                                        filterSiteAndAddTrayData(null, entity, hewb, null);
                                    }
                                    if (!savePdaLists.contains(entity)) {
                                        savePdaLists.add(entity);
                                        saveEwbInfoData();
                                    }
                                }
                            }
                        } else {
                            ToastTools.show(UnLoadinghastaskscanActivity.this, bean.getFailureReason());
                            if (null != entity) {
                                if (needAddScan) {
                                    addScanData(entity);
                                }
                                if (!repeatScanFocus()) {
                                    filterSiteAndAddTrayData(null, entity, hewb, null);
                                }
                                if (!savePdaLists.contains(entity)) {
                                    savePdaLists.add(entity);
                                    saveEwbInfoData();
                                }
                            }

                            Log.e(TAG, "bScan = false queryBillCodeBySubBillCode()   1");
                            return;
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "bScan = false queryBillCodeBySubBillCode()   2");
                        if (null != e) {
                            e.printStackTrace();
                            ToastTools.show(UnLoadinghastaskscanActivity.this, e.getMessage());
                        }
                        if (null != entity) {
                            if (needAddScan) {
                                addScanData(entity);
                            }
                            if (!repeatScanFocus()) {
                                filterSiteAndAddTrayData(null, entity, hewb, null);
                            }
                            if (!savePdaLists.contains(entity)) {
                                savePdaLists.add(entity);
                                saveEwbInfoData();
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "bScan = false queryBillCodeBySubBillCode()   3");
                    ToastTools.show(UnLoadinghastaskscanActivity.this, error.getMessage());
                    bScan = false;

                    if (null != entity) {
                        if (needAddScan) {
                            addScanData(entity);
                        }
                        if (!repeatScanFocus()) {
                            filterSiteAndAddTrayData(null, entity, hewb, null);
                        }
                        if (!savePdaLists.contains(entity)) {
                            savePdaLists.add(entity);
                            saveEwbInfoData();
                        }
                    }
                    Log.e(TAG, error.toString());
                }
            });
        } catch (Exception e2) {
            Log.e(TAG, "bScan = false queryBillCodeBySubBillCode()   4");
            bScan = false;

            if (null != e2) {
                e2.printStackTrace();
                ToastTools.show(this, e2.getMessage());
            }
            if (null != entity) {
                if (needAddScan) {
                    addScanData(entity);
                }

                if (!repeatScanFocus()) {
                    filterSiteAndAddTrayData(null, entity, hewb, null);
                }
                if (!savePdaLists.contains(entity)) {
                    savePdaLists.add(entity);
                    saveEwbInfoData();
                }
            }
        }
    }

    /**
     * The button label shows whether any pallet exists, and FocusTrayClick reads the label back to
     * decide what to do.
     */
    private void initBtnFocusContent() {
        if (taryBean != null && taryBean.getTpNum() > 0) {
            btn_focus_tray.setText(getResources().getString(R.string.next_focus));
        } else {
            btn_focus_tray.setText(getResources().getString(R.string.waiting_focus));
        }
    }

    /**
     * Opens the first pallet automatically on a scan, but only while the first-scan notice is
     * unconfirmed and no pallet exists yet.
     */
    private void autoFocusTray(boolean isSys) {
        if (bFirst) {
            if (taryBean != null && taryBean.getTpNum() == 0) {
                focusTrayLogic(isSys);
            }
        }
    }

    /**
     * The waiting label means no pallet exists yet, so the task counts as not started. Otherwise
     * the user confirms before focusTrayLogic starts a new pallet.
     */
    private void FocusTrayClick() {
        Log.e(TAG, "inner FocusTrayClick()");
        String btnFocusContent = btn_focus_tray.getText().toString().trim();
        if (btnFocusContent.equals(getResources().getString(R.string.waiting_focus))) {
            Log.e(TAG, "inner 任务未开始");
            ToastTools.show(UnLoadinghastaskscanActivity.this, "任务未开始");
        } else {
            if (null == tipsDialog_4) {
                tipsDialog_4 = DialogUtil.showTips2Button(this, "", "是否开始集新托？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.ok_btn:
                                Log.e(TAG, "inner ok_btn");
                                focusTrayLogic(false);
                                tipsDialog_4.dismiss();
                                break;
                            case R.id.cancel_btn:
                                tipsDialog_4.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });

            }

            if (!tipsDialog_4.isShowing()) {
                tipsDialog_4.show();
            }
        }
    }

    private void uploadPalletData(List<FocusTrayEntity> trayList) {
        try {
            if (trayList != null && trayList.size() != 0) {
                Api.palletUploadService(trayList, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                        if (bean.getResultFlag() == 1) {
                            // 关联上传成功

                        } else {
                            // 上传失败
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // 网络错误
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeListEntityData(PdaEwbInfoEntity info) {
        if (listEntity != null && listEntity.getEwbInfoList() != null && listEntity.getEwbInfoList().size() > 0) {
            for (PdaEwbInfoEntity pdaEwbInfoEntity : listEntity.getEwbInfoList()) {
                if (pdaEwbInfoEntity.getEwbNo().equals(info.getEwbNo())) {
                }
            }
        }
    }

    private boolean judgeSyncRepeat() {
        if (listEntity.getEwbInfoList() != null && listEntity.getEwbInfoList().size() > 0) {
            for (PdaEwbInfoEntity entity : listEntity.getEwbInfoList()) {
                for (HewbList hewb : entity.getHewbList()) {
                    if (data.equals(hewb.getHewbNo()) && hewb.isbScan()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null ticket count is treated as 0. The count is shown only for list types other than 0.
     */
    private void initPalletRatio() {
        if (null == listEntity.getTicketCount()) {
            listEntity.setTicketCount(0);
        }
        if (listEntity != null && listEntity.getEwbListType() != 0) {
            tv_radio.setText(listEntity.getTicketCount() + " 票");
        }

    }

    /**
     * Saves the list with its changed ticket count and shows the count. The first time it drops
     * below zero, the over-count tip appears.
     */
    private void updatePalletRatio() {
        if (listEntity != null && listEntity.getEwbListType() != 0) {
            if (null == listEntity.getTicketCount()) {
                return;
            }

            List<PdaEwbListEntity> list = new ArrayList<>();
            list.add(listEntity);
            PdaEwbListLogic.insertSite(list);

            tv_radio.setText(listEntity.getTicketCount() + " 票");
            if (listEntity.getTicketCount() < 0 && needOverTips) {
                overCountTips();
                needOverTips = false;
            }
        }
    }

    private void overCountTips() {
        if (tipsDialog_6 == null) {
            tipsDialog_6 = DialogUtil.showTipsOneButton(this, null, "已超过预计叉车票数！");
        }
        if (!tipsDialog_6.isShowing()) {
            tipsDialog_6.show();
        }
        // Message 3000 hides the tip after 2000 ms.
        handler.sendEmptyMessageDelayed(3000, 2000);
    }

    /**
     * Message codes map to dialogs: 1000 hides the repeat-pallet tip, 2000 the changed-bill tip
     * and 3000 the over-count tip. Only the what code is read here; the sender sets the delay.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1000:
                    if (tipsDialog_3 != null && tipsDialog_3.isShowing()) {
                        tipsDialog_3.dismiss();
                    }
                    break;

                case 2000:
                    if (tipsDialog != null && tipsDialog.isShowing()) {
                        tipsDialog.dismiss();
                    }
                    break;

                case 3000:
                    if (tipsDialog_6 != null && tipsDialog_6.isShowing()) {
                        tipsDialog_6.dismiss();
                    }
                    break;
            }
        }

    };

}
