/*
 * Lets a scanner operator correct which sub-bill codes are bound to a pallet, and returns the
 * changed lists to the activity that opened it. The label on the search button acts as the mode,
 * either query, insert or dismantle, and firstLogic routes each scan by that label. A query loads
 * the pallet's sub-bills into data and groups them by bill code into tempData for the list. Insert
 * runs a chain of callbacks that ends in insertData preparing a type "2" record, while dismantle
 * prepares a type "3" record from a matching entry. Save uploads that single pending record, and
 * on success LvDataChange applies it to both lists.
 */
package com.pelvaro.pda.activity;

import android.app.Activity;
import android.app.Dialog;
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
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.SortingEntity;
import com.pelvaro.pda.entiy.ViaArray;
import com.pelvaro.pda.logic.SortingOperatingLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 分拣作业-分拣修改
 */

public class SortingReviseBindingActivity extends ScanActivity implements View.OnClickListener {

    /**
     * 分拣修改
     */
    public static final int REQUEST_SORTING_REVISE_BINDING_CODE = 3;
    //所有子单号数据集合
    private ArrayList<FocusTrayEntity> data;
    /**
     * Grouped view of data with one entry per bill code, whose palletCount holds how many of that
     * bill's sub-bills are in data; the adapter displays this list, not data.
     */
    private ArrayList<FocusTrayEntity> tempData;//临时展示数据集合
    private EditText et_focus_number;
    private Button btn_search;
    private Button insert;
    private Button dismantle;
    private ListView lv_data;
    private TextView tv_total_count;
    private TextView tv_field_four;
    private Dialog tipsDialog;
    private Dialog tipsDialog2;
    /**
     * Main bill details filled by queryBillCodeBySubBillCode and completed by
     * filterSiteAndGetAreaCode and getAreaCode; insertData and the insert branches of LvDataChange
     * read the bill number, service type, site names and area code from it.
     */
    private PdaEwbInfoEntity pdaEwbInfoEntity;

    /**
     * Reset to an empty string at the start of each getAreaCode call and set only when a matching
     * area line is found, so an unmatched lookup stores an empty area code.
     */
    private String areaCode = "";

    /**
     * Request body for palletPullService, rebuilt on every query.
     */
    private FocusTrayEntity focusTray;
    /**
     * Set while a request is in flight and cleared in each callback; only the search button checks
     * it, so scanner input is dispatched even while a request is pending.
     */
    private boolean isBusy;
    /**
     * Last scanned or typed sub-bill code; insertData uses this field as the sub-bill code of the
     * new record, so it must still hold the scanned code when the insert callback chain finishes.
     */
    private String scanData;
    /**
     * The one pending record that save uploads; null means nothing to save. It is cleared on every
     * mode change and after every upload attempt.
     */
    private SortingEntity selectEntity;

    private ReviseBindingAdapter adapter;

    /**
     * Both lists travel as serializable extras, and the caller gets them back from back() with
     * result code 1 under request code 3.
     */
    public static void startACForResult(Activity ac, ArrayList<FocusTrayEntity> data, ArrayList<FocusTrayEntity> tempData) {
        Intent intent = new Intent(ac, SortingReviseBindingActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("tempData", tempData);
        ac.startActivityForResult(intent, REQUEST_SORTING_REVISE_BINDING_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorting_revise_bingding);
        // initViews must run before initValue, which binds the adapter to lv_data and writes
        // tv_total_count; initListener needs btn_search from initViews.
        initViews();
        initValue();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //mq 推送
        AneMqFactory.getInstance().publishMessage(this, "分拣作业详情", "分拣修改");
    }

    @Override
    protected void onDest() {
        // Releases the views and adapter and cancels the requests this screen can start, by their
        // tag names.
        ReleaseResUtil.releaseView(et_focus_number, btn_search, lv_data, tv_total_count, tv_field_four, insert, dismantle);
        ReleaseResUtil.releaseAdapter(adapter);
        VolleyUntil.cancelRequest("palletDownloadService", "sortingDataUploadService", "searchMainBillService", "areaDownloadService");
    }

    @Override
    public void onClick(View view) {
        // Only btn_search is registered in initListener; insert, dismantle, save and back take a
        // View argument and are not wired through this listener.
        switch (view.getId()) {
            case R.id.btn_search:
                // A tap is ignored while a request is pending, and the code is read from the text
                // field, not from any earlier scan.
                if (!isBusy) {
                    scanData = et_focus_number.getText().toString().trim();
                    firstLogic(scanData);
                }
                break;
        }
    }

    @Override
    public void scanData(final String data) {
        super.scanData(data); //扫描结果
        this.scanData = data;
        // The scan is copied into the text field because sortingPullLogic and scanLogic read the
        // code back from et_focus_number rather than from the parameter.
        et_focus_number.setText(scanData);
        firstLogic(data);

    }

    private void initViews() {
        title("分拣修改");
        et_focus_number = (EditText) findViewById(R.id.et_focus_number);
        btn_search = (Button) findViewById(R.id.btn_search);
        insert = (Button) findViewById(R.id.insert);
        dismantle = (Button) findViewById(R.id.dismantle);
        lv_data = (ListView) findViewById(R.id.lv_data);
        tv_total_count = (TextView) findViewById(R.id.tv_total_count);
        tv_field_four = (TextView) findViewById(R.id.tv_field_four);
        tv_field_four.setText("分拣");

    }

    //初始化值
    private void initValue() {
        // Either list may be absent from the intent; each is replaced by an empty list so later
        // loops and size checks don't need null guards.
        this.data = (ArrayList<FocusTrayEntity>) getIntent().getSerializableExtra("data");
        this.tempData = (ArrayList<FocusTrayEntity>) getIntent().getSerializableExtra("tempData");
        if (tempData == null) {
            tempData = new ArrayList<FocusTrayEntity>();
        }
        // The adapter is given the tempData list instance, so filterData refills that same list
        // instead of replacing it.
        this.adapter = new ReviseBindingAdapter(this, tempData, 1);
        lv_data.setAdapter(adapter);
        if (data != null) {
            // The counter shows the number of sub-bills in data, not the number of bill groups in
            // tempData.
            tv_total_count.setText(data.size() + "件");
        } else {
            data = new ArrayList<FocusTrayEntity>();
            tv_total_count.setText("0件");
        }
    }

    //初始化监听事件
    private void initListener() {
        btn_search.setOnClickListener(this);

    }

    /**
     * 拆除扫描不是当前托的数据提示框
     */
    private void notCurrentTips() {
        // The dialog is built once and reused, and showing is skipped if it is already visible, so
        // repeated bad scans don't stack dialogs.
        if (tipsDialog == null) {
            tipsDialog = DialogUtil.showTipsOneButton(this, null, "不是本托数据，无法拆除！");
        }
        if (!tipsDialog.isShowing()) {
            tipsDialog.show();
        }
    }

    /**
     * 插入扫描的数据已经是当前托的数据的提示框
     */
    private void inCurrentTips() {
        if (tipsDialog2 == null) {
            tipsDialog2 = DialogUtil.showTipsOneButton(this, null, "已是本托数据，不能重复插入！");
        }
        if (!tipsDialog2.isShowing()) {
            tipsDialog2.show();
        }
    }

    //插入
    public void insert(View btn) {
        // Insert mode needs a loaded pallet because insertData takes the pallet code from the
        // first entry of data.
        if (data == null || data.size() == 0) {
            ToastTools.show(this, "请先查询出对应数据");
            return;
        }
        // The button label is the mode state itself; firstLogic and scanLogic compare it with the
        // string resources, and the red text marks the active mode.
        btn_search.setText(getResources().getString(R.string.insert));
        insert.setTextColor(getResources().getColor(R.color.red));
        dismantle.setTextColor(getResources().getColor(R.color.black));
        selectEntity = null; //每次更换数据后，都要将当前所选数据实体类置为null,防止造成数据错乱
    }

    //拆除
    public void dismantle(View btn) {

        if (data == null || data.size() == 0) {
            ToastTools.show(this, "请先查询出对应数据");
            return;
        }
        // Switches to dismantle mode and drops any pending record, exactly as insert does for its
        // mode.
        btn_search.setText(getResources().getString(R.string.dismantle));
        dismantle.setTextColor(getResources().getColor(R.color.red));
        insert.setTextColor(getResources().getColor(R.color.black));
        selectEntity = null;

    }

    @Override
    public void back(View btn) {
        // Returns both lists with result code 1 whatever was saved; the caller receives the lists
        // as they are after every successful upload.
        Intent intent = new Intent();
        intent.putExtra("data", data);
        intent.putExtra("tempData", tempData);
        setResult(1, intent);
        AppManagerTools.getAppManager().finishActivity(this);
    }

    //保存
    public void save(View btn) {

        // The single pending record is wrapped in a list for the upload API, and its type string
        // "2" or "3" is parsed back to the int that decides the local update and the failure
        // message.
        if (selectEntity != null) {
            Progress.showProgress(this, "保存中...");
            List<SortingEntity> tempList = new ArrayList<>();
            tempList.add(selectEntity);
            uploadSortingData(tempList, Integer.parseInt(selectEntity.getType()));
        } else {
            ToastTools.show(this, "没有需要保存的数据");
        }
    }

    //扫描逻辑：
    // 1.查询时：按临时集合刷新列表
    // 2.插入时：调用queryBillCodeBySubBillCode()方法，查询主单
    // 3.拆除时：调用dismantleData()方法，走拆除逻辑
    private void scanLogic() {
        // Dispatches the current code by the button label: query mode only redisplays tempData,
        // insert starts the main bill lookup, and dismantle prepares a removal record;
        // pdaEwbInfoEntity is cleared once dispatch has started.
        String btnContent = btn_search.getText().toString().trim();
        scanData = et_focus_number.getText().toString().trim();
        if (!StringUtils.isEmpty(scanData)) {
            if (btnContent.equals(getResources().getString(R.string.query))) {
                adapter.setData(tempData, 1);
            } else if (btnContent.equals(getResources().getString(R.string.insert))) {
                queryBillCodeBySubBillCode(scanData);
            } else if (btnContent.equals(getResources().getString(R.string.dismantle))) {
                dismantleData(scanData);
            }
            pdaEwbInfoEntity = null;
        }
    }

    private void insertData() {
        // Every entry of data is taken to share one pallet, so the first entry supplies the pallet
        // code; the site code comes from the logged-in site, not from the pallet data.
        FocusTrayEntity entity = data.get(0);
        selectEntity = new SortingEntity();
        // Type "2" marks an insert; uploadSortingData and LvDataChange use the same number for
        // that case.
        selectEntity.setType("2");
        selectEntity.setPalletCode(entity.getPalletCode());
        selectEntity.setSubBillCode(scanData);
        selectEntity.setBillCode(pdaEwbInfoEntity.getEwbNo());
        selectEntity.setSiteCode(AppData.getInstance().getSiteCode());
        // Sorter fields are filled only when a second user is logged in, otherwise they stay
        // unset.
        if (AppData.getInstance().getUser_2() != null) {
            selectEntity.setSortUserCode(AppData.getInstance().getUser_2().getEmployeeNo());
            selectEntity.setSortUserName(AppData.getInstance().getUser_2().getEmployeeName());
        }
        selectEntity.setCustomerType(AppData.getInstance().getCustomerType());
        selectEntity.setDeviceNo(DeviceUtil.getDeviceNo(getBaseContext()));
        selectEntity.setUploadStatus(1);
    }

    private void dismantleData(String scanData) {
        // Takes the first entry of data whose sub-bill code equals the scan and copies its pallet,
        // bill and site codes into a type "3" record; if none matches, selectEntity keeps its
        // earlier value, which firstLogic prevents by checking membership first.
        for (FocusTrayEntity entity : data) {
            if (entity.getSubBillCode().equals(scanData)) {
                selectEntity = new SortingEntity();
                selectEntity.setType("3");
                selectEntity.setPalletCode(entity.getPalletCode());
                selectEntity.setSubBillCode(entity.getSubBillCode());
                selectEntity.setBillCode(entity.getBillCode());
                selectEntity.setSiteCode(entity.getSiteCode());
                if (AppData.getInstance().getUser_2() != null) {
                    selectEntity.setSortUserCode(AppData.getInstance().getUser_2().getEmployeeNo());
                    selectEntity.setSortUserName(AppData.getInstance().getUser_2().getEmployeeName());
                }
                selectEntity.setCustomerType(AppData.getInstance().getCustomerType());
                selectEntity.setDeviceNo(DeviceUtil.getDeviceNo(getBaseContext()));
                selectEntity.setUploadStatus(1);
                break;
            }
        }
    }

    /**
     * 分拣修改查询调用接口方法:
     * 功能：根据子单号查询出集齐的子单号
     */
    private synchronized void sortingPullLogic() //同步保证数据的加载和服务器请求的操作
    {
        // Declared synchronized, but the response arrives later through the callbacks, so only the
        // request setup runs under the lock.
        try {
            scanData = et_focus_number.getText().toString().trim();
            if (!StringUtils.isEmpty(scanData)) {
                isBusy = true;
                focusTray = new FocusTrayEntity(); //先实例化实体类再传值
                // Type "2" is sent with the scanned sub-bill code and the logged-in site code to
                // ask for every sub-bill on that sub-bill's pallet.
                focusTray.setType("2");
                focusTray.setSubBillCode(scanData);
                focusTray.setSiteCode(AppData.getInstance().getSiteCode());
                Api.palletPullService(focusTray, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        isBusy = false;
                        ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                        // data is replaced only for flag 1. A flag of 2 keeps the loaded pallet,
                        // and a failure flag empties data together with the shown list.
                        ArrayList<FocusTrayEntity> list = (ArrayList<FocusTrayEntity>) JSONArray.parseArray(bean.getResponseStr(),
                                FocusTrayEntity.class);
                        if (bean.getResultFlag() == 1) {
                            data = list;
                            // refreshTextView returns false for a null or empty result after it
                            // has already cleared tempData, so grouping runs only when the pallet
                            // has entries.
                            if (refreshTextView(data)) {
                                filterData(data);
                            }
                        } else if (bean.getResultFlag() == 2) {
                            ToastTools.show(SortingReviseBindingActivity.this, "该子单所在托其他子单已被分拣，请先扫描一个该托其他子单，然后插入该子单");
                        } else {
                            data = new ArrayList<FocusTrayEntity>();
                            refreshTextView(data);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isBusy = false;
                        // Falls back to a fixed message when the network error carries no text.
                        if (StringUtils.isEmpty(volleyError.getMessage())) {
                            ToastTools.show(SortingReviseBindingActivity.this, "查询失败");
                        } else {
                            ToastTools.show(SortingReviseBindingActivity.this, volleyError.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            isBusy = false;
            e.printStackTrace();
        }
    }

    /**
     * 上传分拣数据
     * <p>
     * type:区分插入、拆除(2代表插入，3代表拆除)
     *
     * @param list
     * @param type
     */
    private void uploadSortingData(List<SortingEntity> list, final int type) {
        try {
            // A null or empty list sends nothing; save always passes exactly one record.
            if (list != null && list.size() != 0) {
                isBusy = true;
                Api.SortingUploadService(list, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        isBusy = false;
                        Progress.dismissProgress();
                        ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                        // LvDataChange must run before selectEntity is cleared below, because it
                        // reads the uploaded record from that field.
                        if (bean.getResultFlag() == 1) {
                            LvDataChange(type);
                        } else {
                            ToastTools.show(SortingReviseBindingActivity.this, bean.getFailureReason());
                        }
                        // Whatever the outcome, the screen returns to query mode with no pending
                        // record, so each insert or dismantle needs the mode button pressed again.
                        selectEntity = null;
                        btn_search.setText(getResources().getString(R.string.query));
                        insert.setTextColor(getResources().getColor(R.color.black));
                        dismantle.setTextColor(getResources().getColor(R.color.black));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isBusy = false;
                        Progress.dismissProgress();
                        // Only type 2 counts as an insert here; any other type is reported as a
                        // failed dismantle.
                        if (type == 2) {
                            ToastTools.show(SortingReviseBindingActivity.this, "该条数据插入失败");
                        } else {
                            ToastTools.show(SortingReviseBindingActivity.this, "该条数据拆除失败");
                        }
                        selectEntity = null;
                        btn_search.setText(getResources().getString(R.string.query));
                        insert.setTextColor(getResources().getColor(R.color.black));
                        dismantle.setTextColor(getResources().getColor(R.color.black));
                    }
                });
            }
        } catch (Exception e) {
            // Errors thrown while building or sending the request get the same reset as a network
            // failure.
            isBusy = false;
            Progress.dismissProgress();
            if (type == 2) {
                ToastTools.show(SortingReviseBindingActivity.this, "该条数据插入失败");
            } else {
                ToastTools.show(SortingReviseBindingActivity.this, "该条数据拆除失败");
            }
            selectEntity = null;
            btn_search.setText(getResources().getString(R.string.query));
            insert.setTextColor(getResources().getColor(R.color.black));
            dismantle.setTextColor(getResources().getColor(R.color.black));
            e.printStackTrace();
        }
    }

    /**
     * 过滤数据
     *
     * @param data
     */
    private void filterData(ArrayList<FocusTrayEntity> data) {
        // The map keeps the last entity seen for each bill code as that group's row. For example,
        // sub-bills A1 and A2 of bill A plus B1 of bill B give the rows A2 and B1 with counts 2
        // and 1.
        HashMap<String, FocusTrayEntity> map = new HashMap<>();
        for (FocusTrayEntity entity : data) {
            map.put(entity.getBillCode(), entity);
        }

        //获取所有不重复的key值
        Iterator<String> iterator = map.keySet().iterator();
        // The count for each bill code comes from a full pass over data, so the work grows with
        // rows times groups; the counted value is written onto the representative entity itself,
        // which is also an element of data.
        while (iterator.hasNext()) {
            String billCode = iterator.next();
            int count = 0;
            for (FocusTrayEntity entity : data) {
                if (entity.getBillCode().equals(billCode)) {
                    count++; //计数
                }
            }
            (map.get(billCode)).setPalletCount(count);
        }

        if (map != null) {
            // The rows are cleared and refilled in place so the adapter keeps the same list;
            // HashMap values come in no set order, so row order can change between queries.
            tempData.clear();
            tempData.addAll(map.values());//将map集合值放置于临时集合中
        }
        adapter.setData(tempData, 1);
    }


    /*
     *  LvDataChange(type)数据改变逻辑
     *  <2>如果是插入
     *  (1)本地集合没有数据：tempData初始化，将selectEntity中的数据赋值给新创建的实体类，palletCount为1，添加到tempData和data中
     *  (2)本地集合中有主单号和selectEntity中的主单号相同的：该组palletCount加1，并把新实体类添加到data中
     *  (3)本地集合中没有相同主单号的：把新实体类（palletCount为1）添加到tempData和data中
     *
     *  <3>如果是拆除
     *     在data中找到该子单号，tempData中对应主单号的palletCount减1（为1时从tempData中移除），并从data中删除该子单号
     */
    //集合数据变换方法
    private void LvDataChange(int type) {
        // Nothing happens without a pending record, so a second call after the record has been
        // cleared does not change the lists.
        if (selectEntity != null) {
            //本地集合为空时插入，直接添加一条数据
            if ((tempData == null || tempData.size() == 0) && type == 2) {
                tempData = new ArrayList<FocusTrayEntity>();
                FocusTrayEntity tempEntity = new FocusTrayEntity();
                tempEntity.setPalletCode(selectEntity.getPalletCode());
                tempEntity.setSubBillCode(selectEntity.getSubBillCode());
                tempEntity.setBillCode(selectEntity.getBillCode());
                tempEntity.setSiteCode(selectEntity.getSiteCode());
                // The next site falls back to the send site name when no next site was worked out,
                // and the area code is the one getAreaCode stored.
                tempEntity.setServicesType(pdaEwbInfoEntity.getServicesType());
                if (!StringUtils.isEmpty(pdaEwbInfoEntity.getNextSiteName())) {
                    tempEntity.setNextSiteName(pdaEwbInfoEntity.getNextSiteName());
                } else {
                    tempEntity.setNextSiteName(pdaEwbInfoEntity.getSendSiteName());
                }
                tempEntity.setAreaCode(pdaEwbInfoEntity.getAreaCode());
                tempEntity.setPalletCount(1);
                tempData.add(tempEntity);
                data.add(tempEntity);
                adapter.setData(tempData);
                // After the local lists change, the uploaded record is passed to
                // SortingOperatingLogic.insert; every branch that changes the lists does this
                // once.
                SortingOperatingLogic.insert(selectEntity);
            } else if (type == 2) {
                for (FocusTrayEntity entity : tempData) {
                    // A matching bill code means the sub-bill joins an existing group: for
                    // example, a group at 2 goes to 3, and the new data entry copies that count of
                    // 3.
                    if (entity.getBillCode().equals(selectEntity.getBillCode())) {//如果集合中含有订单号相同的，就是相同的一组
                        entity.setPalletCount(entity.getPalletCount() + 1);
                        adapter.setData(tempData);
                        FocusTrayEntity tempEntity = new FocusTrayEntity();
                        tempEntity.setPalletCode(selectEntity.getPalletCode());
                        tempEntity.setSubBillCode(selectEntity.getSubBillCode());
                        tempEntity.setBillCode(selectEntity.getBillCode());
                        tempEntity.setSiteCode(selectEntity.getSiteCode());
                        tempEntity.setServicesType(pdaEwbInfoEntity.getServicesType());
                        if (!StringUtils.isEmpty(pdaEwbInfoEntity.getNextSiteName())) {
                            tempEntity.setNextSiteName(pdaEwbInfoEntity.getNextSiteName());
                        } else {
                            tempEntity.setNextSiteName(pdaEwbInfoEntity.getSendSiteName());
                        }
                        tempEntity.setAreaCode(pdaEwbInfoEntity.getAreaCode());
                        tempEntity.setPalletCount(entity.getPalletCount());
                        data.add(tempEntity);
                        tv_total_count.setText(data.size() + "件");
                        // This branch returns early, so it clears selectEntity and updates the
                        // counter itself instead of reaching the common steps at the end.
                        SortingOperatingLogic.insert(selectEntity);
                        selectEntity = null;
                        return; //插入之后当前的本地数据为最新的，同时data集合已经更新，则返回
                    }
                }
                //如果循环遍历了整个集合还没有相同的订单号，就需要向集合里添加新的数据
                FocusTrayEntity tempEntity = new FocusTrayEntity();
                tempEntity.setPalletCode(selectEntity.getPalletCode());
                tempEntity.setSubBillCode(selectEntity.getSubBillCode());
                tempEntity.setBillCode(selectEntity.getBillCode());
                tempEntity.setSiteCode(selectEntity.getSiteCode());
                tempEntity.setServicesType(pdaEwbInfoEntity.getServicesType());
                if (!StringUtils.isEmpty(pdaEwbInfoEntity.getNextSiteName())) {
                    tempEntity.setNextSiteName(pdaEwbInfoEntity.getNextSiteName());
                } else {
                    tempEntity.setNextSiteName(pdaEwbInfoEntity.getSendSiteName());
                }
                tempEntity.setAreaCode(pdaEwbInfoEntity.getAreaCode());
                tempEntity.setPalletCount(1);
                tempData.add(tempEntity);
                data.add(tempEntity);
                tv_total_count.setText(data.size() + "件");
                adapter.setData(tempData);
                SortingOperatingLogic.insert(selectEntity);
                selectEntity = null;
            } else //拆除
            {
                // The iterator allows removing the matched sub-bill from data during the scan;
                // only the first match is removed.
                Iterator<FocusTrayEntity> iterator = data.iterator();
                while (iterator.hasNext()) {
                    FocusTrayEntity entity = iterator.next();
                    if (entity.getSubBillCode().equals(selectEntity.getSubBillCode())) {
                        for (FocusTrayEntity tempEntity : tempData) {
                            if (tempEntity.getBillCode().equals(entity.getBillCode())) {
                                // A group at 1 is removed before the decrement, so the removed row
                                // ends at 0; the break right after the list change stops the
                                // for-each loop over tempData before it iterates again on the
                                // changed list.
                                if (tempEntity.getPalletCount() == 1) {
                                    tempData.remove(tempEntity);
                                }
                                tempEntity.setPalletCount(tempEntity.getPalletCount() - 1);
                                adapter.setData(tempData);
                                break;
                            }
                        }
                        iterator.remove();
                        SortingOperatingLogic.insert(selectEntity);
                        break;
                    }
                }
            }

            // Counter and pending record are updated after either the new-group insert or the
            // dismantle; the existing-group branch has already returned.
            tv_total_count.setText(data.size() + "件");
            selectEntity = null;
        }
    }

    /**
     * 根据子单号查询主单号
     *
     * @param scanData 扫描的子单号
     */
    private void queryBillCodeBySubBillCode(String scanData) {
        try {
            // The search is sent with mode 2 and a one-element list holding the scanned sub-bill
            // code.
            isBusy = true;
            List<String> list = new ArrayList<String>();
            list.add(scanData);
            // Only the first result is used, and its route's via list decides the previous and
            // next site. Any exception inside the callback is caught there, so the chain stops
            // with a message and no record prepared.
            Api.searchMainBillService(2, list, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        isBusy = false;
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        if (bean.getResultFlag() == 1) {
                            List<PdaEwbInfo> datas = JSONArray.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
                            // Only the first result is read, and its route's via list is handed on
                            // to work out the previous and next site.
                            PdaEwbInfo mPdaEwbInfo = datas.get(0);
                            if (mPdaEwbInfo != null) {
                                pdaEwbInfoEntity = new PdaEwbInfoEntity();
                                pdaEwbInfoEntity.setEwbNo(mPdaEwbInfo.getEwbNo());
                                pdaEwbInfoEntity.setPiece(mPdaEwbInfo.getPiece());
                                pdaEwbInfoEntity.setServicesType(mPdaEwbInfo.getServicesType());
                                pdaEwbInfoEntity.setSendSiteName(mPdaEwbInfo.getSendSiteName());
                                pdaEwbInfoEntity.setDispatchSiteName(mPdaEwbInfo.getDispatchSiteName());
                                List<ViaArray> viaLlist = mPdaEwbInfo.getRtLine().getViaArray();
                                // Only the end of this chain, reached through
                                // filterSiteAndGetAreaCode and getAreaCode, calls insertData, so
                                // save finds a record only after every callback in the chain has
                                // succeeded.
                                filterSiteAndGetAreaCode(viaLlist, mPdaEwbInfo.getDispatchParentSiteName());
                            }
                        } else {
                            ToastTools.show(SortingReviseBindingActivity.this, bean.getFailureReason());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastTools.show(SortingReviseBindingActivity.this, "查询主单失败");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isBusy = false;
                    Log.e(TAG, error.toString());
                    ToastTools.show(SortingReviseBindingActivity.this, "查询主单失败");
                }
            });
        } catch (Exception e) {
            isBusy = false;
            e.printStackTrace();
        }
    }

    /**
     * 过滤站点并通过下一站获取集散码
     *
     * @param viaLlist
     * @param dispatchParentSiteName
     */
    private void filterSiteAndGetAreaCode(List<ViaArray> viaLlist, String dispatchParentSiteName) {
        // The logged-in user's parent site is located in the route's via list. With no via list or
        // no site name, the previous site is the send site, the next site is the dispatch parent
        // site or else the dispatch site, and the area lookup uses the dispatch site name.
        String currentSiteName = AppData.getInstance().getUser_2().getParentSiteName();
        if (viaLlist == null || viaLlist.size() == 0 || StringUtils.isEmpty(currentSiteName)) {
            pdaEwbInfoEntity.setPreSiteName(pdaEwbInfoEntity.getSendSiteName());
            //运单中有一级网点名称则取父级站点直接作为nextSiteName
            if (!StringUtils.isEmpty(dispatchParentSiteName)) {
                pdaEwbInfoEntity.setNextSiteName(dispatchParentSiteName);
            } else {
                pdaEwbInfoEntity.setNextSiteName(pdaEwbInfoEntity.getDispatchSiteName());
            }
            getAreaCode(pdaEwbInfoEntity.getDispatchSiteName());
            return;
        }
        String preSiteName = "";
        // For via [X, Y, Z]: the current site Y gives previous X and next Z; the current site X
        // gives the send site and Y; the current site Z, the last stop, gives Y and the dispatch
        // parent site or else the dispatch site.
        for (int i = 0; i < viaLlist.size(); i++) {
            if (currentSiteName.equals(viaLlist.get(i).getViaSiteName())) {
                if (i > 0) {
                    preSiteName = viaLlist.get(i - 1).getViaSiteName();
                } else {
                    preSiteName = pdaEwbInfoEntity.getSendSiteName();
                }
                if (i < (viaLlist.size() - 1)) {
                    // currentSiteName is reused here to hold the next site's name, which then goes
                    // to the area lookup.
                    currentSiteName = viaLlist.get(i + 1).getViaSiteName();
                } else {
                    if (!StringUtils.isEmpty(dispatchParentSiteName)) {
                        currentSiteName = dispatchParentSiteName;
                    } else {
                        currentSiteName = pdaEwbInfoEntity.getDispatchSiteName();
                    }
                }
                pdaEwbInfoEntity.setPreSiteName(preSiteName);
                pdaEwbInfoEntity.setNextSiteName(currentSiteName);
                getAreaCode(currentSiteName);
                return;
            }
        }
        // A current site that is not in the via list gets the same result as the empty-route case
        // above.
        pdaEwbInfoEntity.setPreSiteName(pdaEwbInfoEntity.getSendSiteName());
        //运单中有一级网点名称则取父级站点直接作为nextSiteName
        if (!StringUtils.isEmpty(dispatchParentSiteName)) {
            pdaEwbInfoEntity.setNextSiteName(dispatchParentSiteName);
        } else {
            pdaEwbInfoEntity.setNextSiteName(pdaEwbInfoEntity.getDispatchSiteName());
        }
        getAreaCode(pdaEwbInfoEntity.getDispatchSiteName());
    }

    /**
     * 获取集散码
     *
     * @param nextSiteName
     */
    private void getAreaCode(String nextSiteName) {
        // The request is made for the user's parent site name, not for the parameter; the
        // parameter is only compared against the returned area lines.
        isBusy = true;
        areaCode = "";
        String siteName = AppData.getInstance().getUser_2().getParentSiteName();
        // Without a next site or a current site, the record is prepared with no lookup, and the
        // area code on pdaEwbInfoEntity is left as it was.
        if (StringUtils.isEmpty(nextSiteName) || StringUtils.isEmpty(siteName)) {
            isBusy = false;
            insertData();
            return;
        }
        try {
            Api.getAreaCodeService(siteName, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    isBusy = false;
                    ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                    if (bean.getResultFlag() == 1) {
                        List<AreaEntity> list = JSONArray.parseArray(bean.getResponseStr(), AreaEntity.class);
                        for (AreaEntity area : list) {
                            if (area == null || StringUtils.isEmpty(area.getLineName())) {
                                continue;
                            }
                            // Each area's lineName is split on commas and compared exactly, with
                            // no trimming. For example, "A,B,C" matches "B", but "A, B" does not.
                            // The first area that matches wins.
                            String[] array = area.getLineName().split(",");
                            for (int i = 0; i < array.length; i++) {
                                if (array[i].equals(nextSiteName)) {
                                    areaCode = area.getAreaCode();
                                    pdaEwbInfoEntity.setAreaCode(areaCode);
                                    insertData();
                                    return;
                                }
                            }
                        }
                        // When nothing matches, the empty area code is stored and the record is
                        // still prepared.
                        pdaEwbInfoEntity.setAreaCode(areaCode);
                        insertData();
                    } else {
                        // A failure flag, like the network error below, shows a message and leaves
                        // no record prepared, so save then has nothing to upload.
                        ToastTools.show(SortingReviseBindingActivity.this, "获取集散码失败");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isBusy = false;
                    pdaEwbInfoEntity.setAreaCode(areaCode);
                    ToastTools.show(SortingReviseBindingActivity.this, "获取集散码失败");
                }
            });
        } catch (Exception e) {
            isBusy = false;
            e.printStackTrace();
        }
    }

    //扫描逻辑：
    // 1.点击默认查询时：扫描外部子单号，调用sortingPullLogic()方法，掉接口查询
    // 2.点击插入时，扫描子单号外部条码，调用insertLogic()方法，走插入逻辑
    // 3.点击拆除时，扫描子单号外部条码，调用dismantleData()方法，走拆除逻辑
    private void firstLogic(String scanData) {
        // An empty code is rejected before the mode is looked at, so no sound is played and no
        // request is sent.
        if (StringUtils.isEmpty(scanData)) {
            ToastTools.show(this, "请扫描或输入子单号");
            return;
        }
        String btnContent = btn_search.getText().toString().trim();
        if (btnContent.equals(getResources().getString(R.string.query))) {
            sortingPullLogic();
        } else if (btnContent.equals(getResources().getString(R.string.insert))) // 如果是插入操作
        {
            // An insert of a code already in data is refused with an error sound and a dialog.
            if (IsCurrentPallet(scanData)) {
                SoundAndVibratorUtil.playScanAbnormal();
                inCurrentTips();
                return;
            }
            insertLogic(scanData);
        } else if (btnContent.equals(getResources().getString(R.string.dismantle))) //如果是拆除操作
        {
            // A dismantle needs the code to be in data, which also makes sure dismantleData finds
            // a match.
            if (!IsCurrentPallet(scanData)) {
                SoundAndVibratorUtil.playScanAbnormal();
                notCurrentTips();
                return;
            }
            dismantleData(scanData); //拆除逻辑
        }
        // The normal sound plays once the scan has been dispatched, before any asynchronous query
        // or lookup has answered.
        SoundAndVibratorUtil.playScanNormal();
    }

    //插入逻辑
    private void insertLogic(String scanData) {
        // Inserting starts with the main bill lookup, which prepares the record after its
        // callbacks finish.
        queryBillCodeBySubBillCode(scanData); // 查询主单用户提示
    }

    //刷新Textieview显示子单号个数
    private boolean refreshTextView(ArrayList<FocusTrayEntity> data) {
        boolean ishasData;
        // An empty or null list sets the counter to zero, shows a message and clears the displayed
        // groups; the return value tells the caller whether to group the data.
        if (data != null && data.size() != 0) {
            tv_total_count.setText(data.size() + "件");
            ishasData = true;
        } else {
            tv_total_count.setText("0件");
            ishasData = false;
            ToastTools.show(this, "该单号尚未集托");
            tempData.clear();
            adapter.setData(tempData);
        }
        return ishasData;
    }

    //判断是否是本托数据
    private boolean IsCurrentPallet(String scanData) {
        // Exact match of the code against each sub-bill code in data; a null, empty or unloaded
        // list gives false.
        boolean ishasData = false;

        if (!StringUtils.isEmpty(scanData)) {
            if (data != null && data.size() != 0) {
                for (FocusTrayEntity entity : data) {
                    if (entity.getSubBillCode().equals(scanData)) {
                        ishasData = true;
                        break;
                    }
                }
            }
        }
        return ishasData;
    }

}
