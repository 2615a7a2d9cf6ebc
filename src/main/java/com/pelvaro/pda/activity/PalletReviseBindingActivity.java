/*
 * Lets the user change which sub waybills sit on a pallet, where the search button's text (query,
 * insert or dismantle) decides what a scanned or typed code does. A query loads the pallet's rows
 * into data and groups them by bill code into tempData for the list. An insert looks up the code's
 * bill and route through queryBillCodeBySubBillCode, filterSiteAndAddTrayData, getAreaCode and
 * setTrayData to build selectEntity, while a dismantle picks the matching row from data. save
 * uploads selectEntity, and on success LvDataChange updates both lists, the passed-in TaryBean's
 * sub bill and direction data, and the PdaEwbListEntity ticket count. isBusy ignores new input
 * while a request is out, and back hands taryBean and listEntity back to the caller.
 */
package com.pelvaro.pda.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.ReviseBindingAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.VolleyUntil;
import com.pelvaro.pda.entiy.AreaEntity;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.TaryBean;
import com.pelvaro.pda.entiy.ViaArray;
import com.pelvaro.pda.logic.FocusTrayLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.NetWorkTools;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 集托件修改页面
 *
 */
public class PalletReviseBindingActivity extends ScanActivity implements View.OnClickListener {

    /**
     * Request code used by startACForResult, so the calling screen can match this screen's result
     * in its result callback.
     */
    public static final int REQUEST_PALLET_REVISE_BINDING_CODE = 2;
    private EditText et_focus_number;
    private Button btn_search;
    private Button insert;
    private Button dismantle;
    private TextView tv_focus_number;
    private TextView tv_unload_operator;
    private ListView lv_data;
    private TextView tv_sorting_operator;
    private TextView tv_total_count;
    private TextView tv_field_four;
    private TextView tv_field_five;
    private Dialog tipsDialog;
    private boolean isCurrentPallet = false;
    private Dialog tipsDialog2;
    private Dialog tipsDialog_5;
    /**
     * Entity shared with the calling screen through AppData: read and cleared in initValues,
     * stored again in back. setTrayData reads its site, platform and per-bill out-stock pieces,
     * and adding or removing a direction changes its ticket count.
     */
    private PdaEwbListEntity listEntity;

    /**
     * One row per sub bill on the pallet, as last loaded and then edited. Its size is the shown
     * piece count, its first row supplies the pallet and task code for inserts, and dismantle and
     * the duplicate check search it by sub bill code.
     */
    private ArrayList<FocusTrayEntity> data;
    /**
     * Rows shown in the list, one per bill code, each holding in palletCount how many entries of
     * data share that bill code; it is the list object the adapter was given and filterData
     * refills it in place.
     */
    private ArrayList<FocusTrayEntity> tempData;
    /**
     * Pending change waiting for save: a new type 2 entity for an insert, filled asynchronously by
     * setTrayData, or an existing row of data marked type 3 for a dismantle. Failures and finished
     * uploads set it back to null.
     */
    private FocusTrayEntity selectEntity;
    /**
     * Pallet passed in by the caller; its sub bill list, sub bill to task map, piece count and
     * next-site direction map are kept in step with each uploaded change and returned in back.
     */
    private TaryBean taryBean;
    private FocusTrayEntity focusTray;
    /**
     * Code last scanned or typed; the insert steps, setTrayData, saveDirection and LvDataChange
     * read this field rather than a parameter, so it must still hold the code being saved when
     * those run.
     */
    private String scanData;
    private ReviseBindingAdapter adapter;
    /**
     * Area code found for the pending insert's next site; getAreaCode resets it to empty first, so
     * empty means no lookup, a failed lookup or no matching area.
     */
    private String areaCode = "";
    /**
     * True while a pallet query, bill lookup, area lookup or upload is outstanding; scans and the
     * search button are ignored until a listener or catch block clears it.
     */
    private boolean isBusy = false;

    /**
     * Opens the screen with no pallet, so nothing is loaded until a query; listEntity is then
     * whatever AppData currently holds.
     */
    public static void startAC(Context ctx) {
        Intent intent = new Intent(ctx, PalletReviseBindingActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * The pallet travels as a Serializable extra but the list entity goes through the AppData
     * singleton, where initValues picks it up and clears it.
     */
    public static void startACForResult(Activity ac, TaryBean taryBean, PdaEwbListEntity listEntity) {
        Intent intent = new Intent(ac, PalletReviseBindingActivity.class);
        intent.putExtra("palletInfo", taryBean);
        AppData.getInstance().setPdaEwbListEntity(listEntity);
        ac.startActivityForResult(intent, REQUEST_PALLET_REVISE_BINDING_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pallet_revise_bingding);
        // Views must exist before initValues, which attaches the adapter and may start a query
        // whose reply writes to them.
        initViews();
        initValues();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes a message through AneMqFactory each time the screen comes to the front, not
        // only when it is first created.
        AneMqFactory.getInstance().publishMessage(this, "卸车扫描", "集托修改");
    }

    @Override
    public void scanData(String scanData) {
        super.scanData(scanData);
        if (!isBusy) {
            this.scanData = scanData;
            et_focus_number.setText(scanData);
            firstLogic(scanData);
        }
    }

    @Override
    protected void onDest() {
        // Frees the views, adapter and dialogs and cancels pending requests by the tags listed.
        ReleaseResUtil.releaseView(et_focus_number, btn_search, tv_focus_number, tv_unload_operator, lv_data, tv_sorting_operator, tv_total_count, tv_field_four,
                tv_field_five, insert, dismantle);
        ReleaseResUtil.releaseAdapter(adapter);
        focusTray = null;
        VolleyUntil.cancelRequest("palletDownloadService", "searchMainBillService", "palletUploadService", "areaDownloadService");
        ReleaseResUtil.releaseDialog(tipsDialog);
        ReleaseResUtil.releaseDialog(tipsDialog2);
        ReleaseResUtil.releaseDialog(tipsDialog_5);
    }

    @Override
    public void back(View btn) {
        // Returns result code 1 with the pallet as changed by uploads, and puts listEntity back
        // into AppData because initValues cleared it there; the caller reads both.
        Intent intent = new Intent();
        AppData.getInstance().setPdaEwbListEntity(listEntity);
        intent.putExtra("palletInfo", taryBean);
        setResult(1, intent);
        AppManagerTools.getAppManager().finishActivity(this);
    }

    /**
     * 保存更新数据
     * @param btn
     */
    public void save(View btn) {
        // Needs a pending entity with a sub bill code: an insert gets one only after setTrayData
        // has run, a dismantle already has it from data. The type string, 2 or 3, is parsed to
        // pick the handling in uploadPalletData and LvDataChange, and palletTime is stamped with
        // the current time in milliseconds.
        if (selectEntity != null && !StringUtils.isEmpty(selectEntity.getSubBillCode())) {
            Progress.showProgress(this, "保存中...");
            List<FocusTrayEntity> tempList = new ArrayList<>();
            selectEntity.setPalletTime(String.valueOf(System.currentTimeMillis()));
            tempList.add(selectEntity);
            uploadPalletData(tempList, Integer.parseInt(selectEntity.getType()));
        } else {
            ToastTools.show(this, "没有需要保存的数据");
        }
    }

    /**
     * 插入
     * @param btn
     */
    public void insert(View btn) {
        // Insert mode needs loaded rows because setTrayData takes the pallet and task code from
        // the first row of data. The mode is kept only as the search button's text, which
        // firstLogic compares, and any half-built pending change is dropped.
        if (data == null || data.size() == 0) {
            ToastTools.show(this, "请先查询出对应托盘数据");
        } else {
            btn_search.setText(getResources().getString(R.string.insert));
            insert.setTextColor(getResources().getColor(R.color.red));
            dismantle.setTextColor(getResources().getColor(R.color.black));
            selectEntity = null;
        }
    }

    /**
     * 拆除
     * @param btn
     */
    public void dismantle(View btn) {
        // Switches to dismantle mode in the same way, again only after a pallet has been loaded,
        // since a dismantle looks the code up in data.
        if (data == null || data.size() == 0) {
            ToastTools.show(this, "请先查询出对应托盘数据");
        } else {
            btn_search.setText(getResources().getString(R.string.dismantle));
            dismantle.setTextColor(getResources().getColor(R.color.red));
            insert.setTextColor(getResources().getColor(R.color.black));
            selectEntity = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                if (!isBusy) {
                    // Typed input is trimmed before use; an empty box is rejected in firstLogic
                    // with a prompt.
                    scanData = et_focus_number.getText().toString().trim();
                    firstLogic(scanData);
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        title("集托修改");
        et_focus_number = (EditText) findViewById(R.id.et_focus_number);
        btn_search = (Button) findViewById(R.id.btn_search);
        insert = (Button) findViewById(R.id.insert);
        dismantle = (Button) findViewById(R.id.dismantle);

        tv_focus_number = (TextView) findViewById(R.id.tv_focus_number);
        tv_unload_operator = (TextView) findViewById(R.id.tv_unload_operator);
        lv_data = (ListView) findViewById(R.id.lv_data);
        tv_sorting_operator = (TextView) findViewById(R.id.tv_sorting_operator);
        tv_total_count = (TextView) findViewById(R.id.tv_total_count);
        tv_field_four = (TextView) findViewById(R.id.tv_field_four);
        tv_field_five = (TextView) findViewById(R.id.tv_field_five);

        tv_field_four.setText("交接");
        tv_field_five.setText("集托");
    }

    private void initValues() {
        // The pallet comes from the intent and the list entity from AppData; clearing AppData here
        // leaves this screen as its only holder until back stores it again.
        taryBean = (TaryBean) getIntent().getSerializableExtra("palletInfo");
        listEntity = AppData.getInstance().getPdaEwbListEntity();
        AppData.getInstance().setPdaEwbListEntity(null);

        tv_total_count.setText("0件");
        data = new ArrayList<>();
        tempData = new ArrayList<>();
        // The adapter and filterData share this tempData list object, which is why filterData
        // refills it rather than replacing it.
        adapter = new ReviseBindingAdapter(this, tempData, 0);
        lv_data.setAdapter(adapter);

        // 如果页面传入的数据不为null，则根据传入的托盘查询出数据
        if (taryBean != null && !StringUtils.isEmpty(taryBean.getJtCode())) {
            tv_focus_number.setText(taryBean.getJtCode());
            tv_unload_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
            // Loads the passed-in pallet at once; with no scanned code, the query carries only the
            // pallet code, task code and site code.
            palletPullLogic(null, taryBean.getJtCode());
        }
    }

    private void initListener() {
        btn_search.setOnClickListener(this);
    }

    private void scanLogic(ArrayList<FocusTrayEntity> data) {
        String btnContent = btn_search.getText().toString().trim();
        scanData = et_focus_number.getText().toString().trim();
        if (!StringUtils.isEmpty(scanData)) {
            if (btnContent.equals(getResources().getString(R.string.query))) {
                adapter.setData(tempData, 0);
            } else if (btnContent.equals(getResources().getString(R.string.insert))) {
                selectEntity = new FocusTrayEntity();
                selectEntity.setType("2");
                queryBillCodeBySubBillCode(scanData);
            } else if (btnContent.equals(getResources().getString(R.string.dismantle))) {
                Iterator<FocusTrayEntity> iterator = data.iterator();
                while (iterator.hasNext()) {
                    FocusTrayEntity entity = iterator.next();
                    if (entity.getSubBillCode().equals(scanData)) {
                        selectEntity = entity;
                        selectEntity.setType("3");
                        selectEntity.setCustomerType(AppData.getInstance().getCustomerType());
                        selectEntity.setDeviceNo(DeviceUtil.getDeviceNo(this));
                        break;
                    }
                }
            }
        }
    }

    /**
     * 根据托盘查询
     */
    private synchronized void palletPullLogic(String scanData, String palletCode) {
        // Sends a type 1 query with the scanned sub bill code and, when a pallet code is given,
        // the pallet and task code taken from taryBean rather than from the argument. A successful
        // reply replaces data; a non-empty result is grouped for display, an empty one clears the
        // screen in refreshTextView.
        try {
            // Without a network nothing is sent and isBusy stays false.
            if (!NetWorkTools.isNetAvailable(this)) {
                ToastTools.show(this, getResources().getString(R.string.network_not_available));
            } else {
                isBusy = true;
                focusTray = new FocusTrayEntity();
                focusTray.setType("1");
                if (!StringUtils.isEmpty(scanData)) {
                    focusTray.setSubBillCode(scanData);
                }
                if (!StringUtils.isEmpty(palletCode)) {
                    // Reads taryBean, so this branch expects a pallet to have been passed in;
                    // initValues is the only caller that gives a pallet code, and only in that
                    // case.
                    focusTray.setPalletCode(taryBean.getJtCode()); // 托盘编号
                    focusTray.setTaskCode(taryBean.getTaskCode());
                }
                focusTray.setSiteCode(AppData.getInstance().getSiteCode());
                Api.palletPullService(focusTray, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        isBusy = false;
                        ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                        // data is replaced only when resultFlag is 1, so a failed query keeps the
                        // loaded rows.
                        if (bean.getResultFlag() == 1) {
                            data = (ArrayList<FocusTrayEntity>) JSONArray.parseArray(bean.getResponseStr(), FocusTrayEntity.class);
                            if (refreshTextView(data)) {
                                filterData(data);
                            }
                        } else {
                            ToastTools.show(PalletReviseBindingActivity.this, bean.getFailureReason());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isBusy = false;
                        if (volleyError != null && !StringUtils.isEmpty(volleyError.getMessage())) {
                            ToastTools.show(PalletReviseBindingActivity.this, volleyError.getMessage());
                        } else {
                            ToastTools.show(PalletReviseBindingActivity.this, "查询失败");
                        }
                        Log.e(TAG, "volleyError:" + volleyError.getMessage());
                    }
                });
            }
        } catch (Exception e) {
            // An exception while sending clears isBusy so later scans are not blocked.
            isBusy = false;
            e.printStackTrace();
        }
    }

    /**
     * 刷新控件
     *
     * @param data
     */
    private boolean refreshTextView(ArrayList<FocusTrayEntity> data) {
        // Returns false for a null or empty result after clearing the header, the count and the
        // shown list, so the caller skips grouping. Otherwise the header comes from the first row
        // and the count is the number of sub bill rows, so five rows shows 5.
        boolean result;
        if (data == null || data.size() == 0) {
            tv_focus_number.setText("");
            tv_unload_operator.setText("");
            tv_total_count.setText("0件");
            ToastTools.show(this, "未查询到对应数据");
            tempData.clear();
            adapter.setData(tempData);
            result = false;
        } else {
            tv_focus_number.setText(data.get(0).getPalletCode());
            tv_unload_operator.setText(data.get(0).getPalletUserName());
            tv_total_count.setText(data.size() + "件");
            result = true;
        }
        return result;
    }

    /**
     * 过滤数据，计算每个主单条码对应扫描的子运单条码
     *
     * @param data
     */
    private void filterData(ArrayList<FocusTrayEntity> data) {
        // Groups rows by bill code: the map keeps the last row seen for each bill code as its
        // display row, then a second pass counts the rows with that code. Rows s1 and s2 under
        // bill A and s3 under B give two shown rows, A with count 2 and B with count 1. Display
        // rows are objects from data itself, and HashMap order decides the list order.
        HashMap<String, FocusTrayEntity> map = new HashMap<String, FocusTrayEntity>();
        for (FocusTrayEntity entity : data) {
            map.put(entity.getBillCode(), entity);
        }
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String billCode = iterator.next();
            int count = 0;
            for (FocusTrayEntity entity : data) {
                if (entity.getBillCode().equals(billCode)) {
                    count++;
                }
            }
            map.get(billCode).setPalletCount(count);
        }

        if (map != null) {
            // Refilled in place so the adapter keeps working on the same list object.
            tempData.clear();
            tempData.addAll(map.values());
        }
        adapter.setData(tempData);
    }

    /**
     * 上传集托数据
     *
     * @param trayList
     * @param type
     */
    private void uploadPalletData(List<FocusTrayEntity> trayList, final int type) {
        // Sends the list in one upload. Whatever the outcome, the pending change is dropped and
        // the screen returns to query mode with both mode buttons black, so each insert or
        // dismantle needs its mode chosen again. Only a reply with resultFlag 1 applies the change
        // locally.
        try {
            if (trayList != null && trayList.size() != 0) {
                isBusy = true;
                Api.palletUploadService(trayList, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        isBusy = false;
                        Progress.dismissProgress();
                        ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                        if (bean.getResultFlag() == 1) {
                            // LvDataChange reads selectEntity, so it must run before the reset
                            // below clears it.
                            LvDataChange(type);
                        } else {
                            ToastTools.show(PalletReviseBindingActivity.this, bean.getFailureReason());
                        }

                        selectEntity = null;
                        btn_search.setText(getResources().getString(R.string.query));
                        dismantle.setTextColor(getResources().getColor(R.color.black));
                        insert.setTextColor(getResources().getColor(R.color.black));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isBusy = false;
                        Progress.dismissProgress();
                        // Type 2 is an insert; any other type is reported as a failed dismantle.
                        if (type == 2) {
                            ToastTools.show(PalletReviseBindingActivity.this, "该条数据插入失败");
                        } else {
                            ToastTools.show(PalletReviseBindingActivity.this, "该条数据拆除失败");
                        }
                        selectEntity = null;
                        btn_search.setText(getResources().getString(R.string.query));
                        dismantle.setTextColor(getResources().getColor(R.color.black));
                        insert.setTextColor(getResources().getColor(R.color.black));
                    }
                });
            }
        } catch (Exception e) {
            isBusy = false;
            Progress.dismissProgress();
            if (type == 2) {
                ToastTools.show(PalletReviseBindingActivity.this, "该条数据插入失败");
            } else {
                ToastTools.show(PalletReviseBindingActivity.this, "该条数据拆除失败");
            }
            selectEntity = null;
            btn_search.setText(getResources().getString(R.string.query));
            dismantle.setTextColor(getResources().getColor(R.color.black));
            insert.setTextColor(getResources().getColor(R.color.black));
            e.printStackTrace();
        }
    }

    /**
     * 成功接收后，修改listView中的数据选中数据和数量
     *
     * @param type
     */
    private void LvDataChange(int type) {
        // Applies an uploaded change to data, tempData and taryBean, then stores selectEntity
        // locally through FocusTrayLogic with upload status 1. Nothing happens when selectEntity
        // is null.
        if (selectEntity != null) {
            // First insert into an empty display list: the new entity becomes the only shown row
            // with count 1, and the fresh list is handed to the adapter so tempData and the
            // adapter's list stay the same object.
            if ((tempData == null || tempData.size() == 0) && type == 2) {
                tempData = new ArrayList<FocusTrayEntity>();
                selectEntity.setPalletCount(1);
                tempData.add(selectEntity);
                adapter.setData(tempData, 0);

                data.add(selectEntity);
                if (taryBean != null) {
                    // Records the sub bill against the pallet's task; the sub bill list, piece
                    // count and direction data change only when the new row's pallet code equals
                    // the passed-in pallet's code.
                    taryBean.getFocusHewbData().put(scanData, taryBean.getTaskCode());
                    if (!StringUtils.isEmpty(taryBean.getJtCode()) && !StringUtils.isEmpty(selectEntity.getPalletCode()) && selectEntity.getPalletCode().equals(taryBean.getJtCode())) {
                        taryBean.getSubBills().add(scanData);
                        taryBean.setJtNum(taryBean.getJtNum() + 1);
                        saveDirection();
                    }
                }
                selectEntity.setUploadStatus(1);
                FocusTrayLogic.insert(selectEntity);

                tv_total_count.setText(data.size() + "件");
                selectEntity = null;
            } else {
                // Insert into a non-empty list: the row with the same bill code has its count
                // raised by one, otherwise a new row with count 1 is added. Bill A shown at 2
                // becomes 3 after another of its sub bills is inserted.
                if (type == 2) {
                    boolean isChange = false;
                    Iterator<FocusTrayEntity> iterator = tempData.iterator();
                    while (iterator.hasNext()) {
                        FocusTrayEntity entity = iterator.next();
                        if (entity.getBillCode().equals(selectEntity.getBillCode())) {
                            entity.setPalletCount(entity.getPalletCount() + 1);
                            adapter.setData(tempData, 0);
                            isChange = true;
                            break;
                        }
                    }

                    if (!isChange) {
                        selectEntity.setPalletCount(1);
                        tempData.add(selectEntity);
                        adapter.setData(tempData, 0);
                    }

                    data.add(selectEntity);
                    if (taryBean != null) {
                        taryBean.getFocusHewbData().put(scanData, taryBean.getTaskCode());
                        if (!StringUtils.isEmpty(taryBean.getJtCode()) && !StringUtils.isEmpty(selectEntity.getPalletCode()) && selectEntity.getPalletCode().equals(taryBean.getJtCode())) {
                            taryBean.getSubBills().add(scanData);
                            taryBean.setJtNum(taryBean.getJtNum() + 1);
                            saveDirection();
                        }
                    }
                    selectEntity.setUploadStatus(1);
                    FocusTrayLogic.insert(selectEntity);
                } else {
                    // Dismantle: finds the row in data with the same sub bill code, lowers its
                    // bill's shown count and removes it from data. A shown row at count 1 is taken
                    // out of tempData before the decrement, so a bill with one remaining piece
                    // disappears from the list.
                    Iterator<FocusTrayEntity> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        FocusTrayEntity entity = iterator.next();
                        if (entity.getSubBillCode().equals(selectEntity.getSubBillCode())) {
                            Iterator<FocusTrayEntity> temIterator = tempData.iterator();
                            while (temIterator.hasNext()) {
                                FocusTrayEntity tempEntity = temIterator.next();
                                if (tempEntity.getBillCode().equals(entity.getBillCode())) {
                                    if (tempEntity.getPalletCount() == 1) {
                                        tempData.remove(tempEntity);
                                    }
                                    tempEntity.setPalletCount(tempEntity.getPalletCount() - 1);
                                    adapter.setData(tempData, 0);
                                    break;
                                }
                            }
                            iterator.remove();
                            if (taryBean != null) {
                                // Reverses the insert bookkeeping on taryBean. The sub bill also
                                // leaves its next site's direction list; when that list becomes
                                // empty the direction is dropped and listEntity's ticket count
                                // rises by one, undoing the decrement saveDirection made when the
                                // direction was added.
                                taryBean.getFocusHewbData().remove(scanData);
                                if (!StringUtils.isEmpty(taryBean.getJtCode()) && !StringUtils.isEmpty(selectEntity.getPalletCode()) && selectEntity.getPalletCode().equals(taryBean.getJtCode())) {
                                    taryBean.getSubBills().remove(scanData);
                                    taryBean.setJtNum(taryBean.getJtNum() - 1);
                                    if (!StringUtils.isEmpty(entity.getNextSiteName())) {
                                        if (taryBean.getFocusDirectionData().get(entity.getNextSiteName()) != null && taryBean.getFocusDirectionData().get(entity.getNextSiteName()).contains(entity.getSubBillCode())) {
                                            taryBean.getFocusDirectionData().get(entity.getNextSiteName()).remove(entity.getSubBillCode());
                                        }
                                        if (taryBean.getFocusDirectionData().get(entity.getNextSiteName()) != null
                                                && taryBean.getFocusDirectionData().get(entity.getNextSiteName()).size() == 0) {
                                            taryBean.getFocusDirectionData().remove(entity.getNextSiteName());
                                            listEntity.setTicketCount(listEntity.getTicketCount() + 1);
                                        }
                                    }
                                }
                            }
                            selectEntity.setUploadStatus(1);
                            FocusTrayLogic.insert(selectEntity);
                            break;
                        }
                    }
                }
                // The total shows how many sub bill rows remain in data.
                tv_total_count.setText(data.size() + "件");
                selectEntity = null;
            }
        }
    }

    /**
     * 通过子单号查询主单号
     *
     * @param scanData
     */
    private void queryBillCodeBySubBillCode(final String scanData) {
        // Looks up the bill for the scanned sub bill. The direction limit is checked first; if it
        // passes, the bill's fields are copied into a PdaEwbInfoEntity and handed to
        // filterSiteAndAddTrayData, which leads through getAreaCode to setTrayData. Each failure
        // path here sets selectEntity to null, so a later save reports nothing to save.
        try {
            isBusy = true;
            List<String> list = new ArrayList<>();
            list.add(scanData);
            Api.searchMainBillService(2, list, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        isBusy = false;
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        if (bean.getResultFlag() == 1) {
                            List<PdaEwbInfo> array = JSONArray.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
                            // Only the first returned record is used; an empty array throws and
                            // lands in the catch below, which clears the pending change and shows
                            // a failure toast.
                            PdaEwbInfo mPdaEwbInfo = array.get(0);
                            String tempNextSite = filterNextSite(mPdaEwbInfo);
                            // The limit check uses filterNextSite, which falls back to the
                            // dispatch parent site in the same way as the stored next site.
                            if (overFourDirectionTips(tempNextSite)) {
                                selectEntity = null;
                            } else {
                                if (mPdaEwbInfo != null) {
                                    PdaEwbInfoEntity entity = new PdaEwbInfoEntity();
                                    entity.setEwbNo(mPdaEwbInfo.getEwbNo());
                                    entity.setPiece(mPdaEwbInfo.getPiece());
                                    entity.setServicesType(mPdaEwbInfo.getServicesType());
                                    entity.setSonWeight(mPdaEwbInfo.getWeight());
                                    entity.setSonVol(mPdaEwbInfo.getVol());
                                    entity.setCalcWeight(mPdaEwbInfo.getCalcWeight());
                                    entity.setPackageType(mPdaEwbInfo.getPackageType());
                                    entity.setSendSiteName(mPdaEwbInfo.getSendSiteName());
                                    entity.setDispatchSiteName(mPdaEwbInfo.getDispatchSiteName());

                                    List<ViaArray> viaLlist = mPdaEwbInfo.getRtLine().getViaArray();

                                    filterSiteAndAddTrayData(viaLlist, entity, mPdaEwbInfo.getDispatchParentSiteName());

                                } else {
                                    selectEntity = null;
                                }
                            }
                        } else {
                            selectEntity = null;
                            ToastTools.show(PalletReviseBindingActivity.this, bean.getFailureReason());
                        }
                    } catch (Exception e) {
                        selectEntity = null;
                        e.printStackTrace();
                        ToastTools.show(PalletReviseBindingActivity.this, "查询主单失败");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isBusy = false;
                    selectEntity = null;
                    Log.e(TAG, error.toString());
                    ToastTools.show(PalletReviseBindingActivity.this, "查询主单失败");
                }
            });
        } catch (Exception e) {
            isBusy = false;
            selectEntity = null;
            e.printStackTrace();
        }
    }

    /**
     * 根据下一站点查询区域码
     *
     * @param entity
     */
    private void getAreaCode(final PdaEwbInfoEntity entity) {
        // Finds the area code for the pending insert's next site among the areas of the user's
        // parent site, then continues to setTrayData. With no next site or no parent site name no
        // request is made; a reply with resultFlag other than 1, or an exception while sending,
        // stops before setTrayData.
        isBusy = true;
        areaCode = "";
        final String siteName = AppData.getInstance().getUser_2().getParentSiteName();
        if (StringUtils.isEmpty(entity.getNextSiteName()) || StringUtils.isEmpty(siteName)) {
            isBusy = false;
            setTrayData(entity);
        } else {
            try {
                Api.getAreaCodeService(siteName, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        isBusy = false;
                        ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                        // If resultFlag is not 1, setTrayData is not reached, selectEntity keeps
                        // only its type and the user is told.
                        if (bean.getResultFlag() == 1) {
                            List<AreaEntity> list = JSONArray.parseArray(bean.getResponseStr(), AreaEntity.class);
                            // Each area lists the site names it covers as a comma separated
                            // lineName, and the first area whose list contains the next site gives
                            // the code. With lineName "X,Y" and next site Y that area's code is
                            // used; with no match the code stays empty.
                            for (AreaEntity area : list) {
                                if (area != null && !StringUtils.isEmpty(area.getLineName())) {
                                    String[] array = area.getLineName().split(",");
                                    for (int i = 0; i < array.length; i++) {
                                        if (array[i].equals(entity.getNextSiteName())) {
                                            areaCode = area.getAreaCode();
                                            entity.setAreaCode(areaCode);
                                            setTrayData(entity);
                                            return;
                                        }
                                    }
                                }
                            }
                            entity.setAreaCode(areaCode);
                            setTrayData(entity);
                        } else {
                            ToastTools.show(PalletReviseBindingActivity.this, "获取集散码失败");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed request still completes the pending insert, using the empty
                        // area code set at the start.
                        isBusy = false;
                        entity.setAreaCode(areaCode);
                        setTrayData(entity);
                    }
                });
            } catch (Exception e) {
                isBusy = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取下一站点
     *
     * @param entity
     */
    private String filterNextSite(PdaEwbInfo entity) {
        // Returns the route stop after the user's parent site. When that site is the last stop or
        // is not on the route, it returns the dispatch parent site, or the dispatch site when that
        // is empty. For example, with stops A, B and C:
        // from B it returns C, and from C it returns the dispatch parent site.
        String currentSiteName = AppData.getInstance().getUser_2().getParentSiteName();
        if (entity.getRtLine() != null && entity.getRtLine().getViaArray() != null) {
            List<ViaArray> viaLlist = entity.getRtLine().getViaArray();
            for (int i = 0; i < viaLlist.size(); i++) {
                if (currentSiteName.equals(viaLlist.get(i).getViaSiteName())) {
                    if (i < viaLlist.size() - 1) {
                        currentSiteName = viaLlist.get(i + 1).getViaSiteName();
                    } else {
                        currentSiteName = !StringUtils.isEmpty(entity.getDispatchParentSiteName()) ? entity.getDispatchParentSiteName() : entity.getDispatchSiteName();
                    }
                    return currentSiteName;
                }
            }
        }
        currentSiteName = !StringUtils.isEmpty(entity.getDispatchParentSiteName()) ? entity.getDispatchParentSiteName() : entity.getDispatchSiteName();
        return currentSiteName;
    }

    /**
     * 过滤站点并保存数据
     *
     * @param viaLlist
     * @param entity
     */
    private void filterSiteAndAddTrayData(List<ViaArray> viaLlist, PdaEwbInfoEntity entity, String dispatchParentSiteName) {
        // Uses the same route walk as filterNextSite, and likewise prefers the dispatch parent site
        // whenever it falls back. The previous site is always the list's site. Each branch ends in
        // getAreaCode, which in turn fills selectEntity.
        String currentSiteName = AppData.getInstance().getUser_2().getParentSiteName();
        String preSiteName;
        String nextSiteName;
        // With no route, or no parent site name for the user, the route walk is skipped and only
        // the fallback next site is used.
        if (viaLlist == null || viaLlist.size() == 0 || StringUtils.isEmpty(currentSiteName)) {
            preSiteName = listEntity.getSiteName();
            if (!StringUtils.isEmpty(dispatchParentSiteName)) {
                nextSiteName = dispatchParentSiteName;
            } else {
                nextSiteName = entity.getDispatchSiteName();
            }
            entity.setPreSiteName(preSiteName);
            entity.setNextSiteName(nextSiteName);
            getAreaCode(entity);
        } else {
            for (int i = 0; i < viaLlist.size(); i++) {
                if (currentSiteName.equals(viaLlist.get(i).getViaSiteName())) {
                    preSiteName = listEntity.getSiteName();
                    if (i < viaLlist.size() - 1) {
                        nextSiteName = viaLlist.get(i + 1).getViaSiteName();
                    } else {
                        if (!StringUtils.isEmpty(dispatchParentSiteName)) {
                            nextSiteName = dispatchParentSiteName;
                        } else {
                            nextSiteName = entity.getDispatchSiteName();
                        }
                    }
                    entity.setPreSiteName(preSiteName);
                    entity.setNextSiteName(nextSiteName);
                    getAreaCode(entity);
                    return;
                }
            }
            // The user's site is not on the route, so the same fallback applies as for an empty
            // route.
            entity.setPreSiteName(listEntity.getSiteName());
            if (!StringUtils.isEmpty(dispatchParentSiteName)) {
                entity.setNextSiteName(dispatchParentSiteName);
            } else {
                entity.setNextSiteName(entity.getDispatchSiteName());
            }
            getAreaCode(entity);
        }
    }

    /**
     * Completes the pending insert from the looked-up bill. The pallet and task code come from the
     * first row of data, so data must be non-empty, and the sub bill is the scanData field. Does
     * nothing when selectEntity was cleared in the meantime.
     */
    private synchronized void setTrayData(PdaEwbInfoEntity info) {
        if (selectEntity == null) {
            return;
        }
        selectEntity.setBillCode(info.getEwbNo());
        selectEntity.setPalletCode(data.get(0).getPalletCode());
        selectEntity.setTaskCode(data.get(0).getTaskCode());
        selectEntity.setSubBillCode(scanData);
        int outStockPiece = 0;
        // Out-stock pieces come from the bill info when positive, otherwise from the first bill in
        // listEntity's list with the same bill number; with no match they stay 0. The value used
        // is also written back into info.
        if (info.getOutStockPiece() <= 0) {
            Iterator<PdaEwbInfoEntity> iterator = listEntity.getEwbInfoList().iterator();
            while (iterator.hasNext()) {
                PdaEwbInfoEntity entity = iterator.next();
                if (entity.getEwbNo().equals(info.getEwbNo())) {
                    outStockPiece = entity.getOutStockPiece();
                    break;
                }
            }
        } else {
            outStockPiece = info.getOutStockPiece();
        }
        // Empty previous and next sites fall back to listEntity's site and the dispatch site.
        if (!StringUtils.isEmpty(info.getPreSiteName())) {
            selectEntity.setPreSiteName(info.getPreSiteName());
        } else {
            selectEntity.setPreSiteName(listEntity.getSiteName());
        }
        if (!StringUtils.isEmpty(info.getNextSiteName())) {
            selectEntity.setNextSiteName(info.getNextSiteName());
        } else {
            selectEntity.setNextSiteName(info.getDispatchSiteName());
        }
        info.setOutStockPiece(outStockPiece);
        selectEntity.setOutPiece(outStockPiece);
        selectEntity.setCustomerType(AppData.getInstance().getCustomerType());
        selectEntity.setDeviceNo(DeviceUtil.getDeviceNo(this));
        selectEntity.setAreaCode(info.getAreaCode());
        selectEntity.setPalletUserCode(AppData.getInstance().getUser_2().getEmployeeNo());
        selectEntity.setPalletUserName(AppData.getInstance().getUser_2().getEmployeeName());
        selectEntity.setPiece(info.getPiece());
        selectEntity.setPlatformCode(listEntity.getPlatformCode());
        selectEntity.setSiteCode(AppData.getInstance().getSiteCode());
        selectEntity.setServicesType(info.getServicesType());
        selectEntity.setSonWeight(info.getSonWeight());
        selectEntity.setSonVol(info.getSonVol());
        selectEntity.setCalcWeight(info.getCalcWeight());
        selectEntity.setPackageType(info.getPackageType());
    }

    /**
     * Dispatches on the search button's text. A query loads the pallet for the code; an insert is
     * refused when the code is already in data and a dismantle when it is not, each with an error
     * sound and a dialog, returning before the normal scan sound. An empty code only shows a
     * prompt.
     */
    private void firstLogic(String scanData) {
        if (StringUtils.isEmpty(scanData)) {
            ToastTools.show(this, "请扫描或输入子单号");
        } else {
            String btnContent = btn_search.getText().toString().trim();
            if (btnContent.equals(getResources().getString(R.string.query))) {
                palletPullLogic(scanData, null);
            } else if (btnContent.equals(getResources().getString(R.string.insert))) {
                if (IsCurrentPallet(scanData)) {
                    SoundAndVibratorUtil.playScanAbnormal();
                    inCurrentTips();
                    return;
                } else {
                    insertLogic();
                }
            } else if (btnContent.equals(getResources().getString(R.string.dismantle))) {
                if (!IsCurrentPallet(scanData)) {
                    SoundAndVibratorUtil.playScanAbnormal();
                    notCurrentTips();
                    return;
                } else {
                    dismantleLogic();
                }
            }
            // Played once a request or selection has been started, not after it finishes; it also
            // plays when the button text matches no mode.
            SoundAndVibratorUtil.playScanNormal();
        }
    }

    /**
     * Starts a pending type 2 insert that is filled asynchronously; save has nothing to send until
     * setTrayData has set its sub bill code.
     */
    private void insertLogic() {
        selectEntity = new FocusTrayEntity();
        selectEntity.setType("2");
        queryBillCodeBySubBillCode(scanData);
    }

    /**
     * Selects the first row in data with the scanned sub bill code as the pending change and marks
     * it type 3; the row object in data is changed itself, not a copy.
     */
    private void dismantleLogic() {
        Iterator<FocusTrayEntity> iterator = data.iterator();
        while (iterator.hasNext()) {
            FocusTrayEntity entity = iterator.next();
            if (entity.getSubBillCode().equals(scanData)) {
                selectEntity = entity;
                selectEntity.setType("3");
                selectEntity.setCustomerType(AppData.getInstance().getCustomerType());
                selectEntity.setDeviceNo(DeviceUtil.getDeviceNo(this));
                break;
            }
        }
    }

    private void judgeIsCurrent(String data) {
        if (!StringUtils.isEmpty(data)) {
            if (taryBean.getSubBills().contains(data)) {
                isCurrentPallet = true;
            } else {
                isCurrentPallet = false;
            }
        }
    }

    /**
     * True when any loaded row has this sub bill code; an empty code or no loaded data gives
     * false, so before a query every code counts as not on the pallet.
     */
    private boolean IsCurrentPallet(String scanData) {
        boolean result = false;
        if (!StringUtils.isEmpty(scanData) && data != null && data.size() != 0) {
            Iterator<FocusTrayEntity> iterator = data.iterator();
            while (iterator.hasNext()) {
                FocusTrayEntity entity = iterator.next();
                if (entity.getSubBillCode().equals(scanData)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean isIllegal() {
        boolean result = true;
        String btnContent = btn_search.getText().toString().trim();
        if (isCurrentPallet && btnContent.equals(getResources().getString(R.string.insert))) {
            btn_search.setText("查询");
            inCurrentTips();
        } else if (!isCurrentPallet && btnContent.equals(getResources().getString(R.string.dismantle))) {
            btn_search.setText("查询");
            notCurrentTips();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The dialog is built once on first use and reused, and is shown only if it is not already
     * visible.
     */
    private void notCurrentTips() {
        if (tipsDialog == null) {
            tipsDialog = DialogUtil.showTipsOneButton(
                    PalletReviseBindingActivity.this, null, "不是本托数据，无法拆除！");
        }
        if (!tipsDialog.isShowing()) {
            tipsDialog.show();
        }
    }

    /**
     * Same single reused dialog as notCurrentTips, for a code that is already on the pallet.
     */
    private void inCurrentTips() {
        if (tipsDialog2 == null) {
            tipsDialog2 = DialogUtil.showTipsOneButton(
                    PalletReviseBindingActivity.this, null, "已是本托数据，不能重复插入！");
        }
        if (!tipsDialog2.isShowing()) {
            tipsDialog2.show();
        }
    }

    /**
     * 判断是否超过方向上限
     *
     * @param nextSiteName
     * @return
     */
    private boolean overFourDirectionTips(String nextSiteName) {
        // The limit is the stored directionCount setting. A code is refused only when the pallet
        // already has at least that many next-site directions and its next site is non-empty and
        // new: with a limit of 4 and directions A, B, C and D, next site E is refused while B
        // passes. Each refusal replaces any visible dialog with a new one.
        int count = SPTools.getInstance().getIntValueDefault4("directionCount");
        boolean result;
        if (taryBean.getFocusDirectionData().keySet().size() >= count && !StringUtils.isEmpty(nextSiteName) && !taryBean.getFocusDirectionData().containsKey(nextSiteName)) {
            SoundAndVibratorUtil.playScanWrong();
            if (tipsDialog_5 != null && tipsDialog_5.isShowing()) {
                tipsDialog_5.dismiss();
            }
            tipsDialog_5 = DialogUtil.showTipsOneButton(
                    this, null, "该托已达上限" + count + "个方向，不允许再集其他方向货物！");
            tipsDialog_5.show();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 保存方向数据到缓存中
     */
    private void saveDirection() {
        // Adds the scanned sub bill, without duplicates, to the list for selectEntity's next site
        // in taryBean's direction map. Starting a new direction lowers listEntity's ticket count
        // by one, which a dismantle of that direction's last sub bill reverses. Entities with no
        // next site are skipped.
        if (!StringUtils.isEmpty(selectEntity.getNextSiteName())) {
            ArrayList<String> tempList;
            if (taryBean.getFocusDirectionData().get(selectEntity.getNextSiteName()) == null) {
                tempList = new ArrayList<>();
                listEntity.setTicketCount(listEntity.getTicketCount() - 1);
            } else {
                tempList = taryBean.getFocusDirectionData().get(selectEntity.getNextSiteName());
            }
            if (!tempList.contains(scanData)) {
                tempList.add(scanData);
            }
            taryBean.getFocusDirectionData().put(selectEntity.getNextSiteName(), tempList);
        }
    }
}
