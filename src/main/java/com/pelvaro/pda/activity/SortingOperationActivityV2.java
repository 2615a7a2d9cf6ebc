/*
 * Drives the sorting scan screen: each scanned sub-waybill that passes EwbRuleUtil.checkRules is
 * sent to Api.palletPullService. The returned pallet rows are checked by refreshTextView, grouped
 * per next site in filterData and shown through ReviseBindingAdapterV2. When the first shown row
 * has no sorter name, setUploadData builds one SortingEntity for the scanned code and
 * uploadSortingData sends it, passing it to SortingOperatingLogic.insert on success. The isBusy
 * flag is shared by both requests' callbacks and makes scans be dropped while a pull or upload is
 * pending. The adapter's list, tempData, is refilled in place and padded to four rows by
 * tempDataReset after each change.
 */
package com.pelvaro.pda.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.ReviseBindingAdapterV2;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.VolleyUntil;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.SortingEntity;
import com.pelvaro.pda.logic.SortingOperatingLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.control.SortingAdvantageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 类描述：    分拣作业
 */


public class SortingOperationActivityV2 extends ScanActivity implements View.OnClickListener, ReviseBindingAdapterV2.AdapterCallback {

    private TextView tv_left;
    private TextView tv_tips_one;//提示
    private ListView lv_data;//数据展示

    private TextView tv_sorting_operator;//分拣人
    private TextView tv_total_count;//总件数

    /**
     * Request body for the current pull; rebuilt on every pull and cleared in onDest.
     */
    private FocusTrayEntity focusTray;

    /**
     * Rows of the last pull response as parsed, before grouping; updateUI uses its size as the
     * piece count.
     */
    private ArrayList<FocusTrayEntity> data;
    /**
     * Rows shown in the list; the adapter was built with this same list, so it is cleared and
     * refilled in place rather than replaced, and kept at least four rows long.
     */
    private ArrayList<FocusTrayEntity> tempData;

    /**
     * True from the start of a pull or upload until its listener or error listener runs; scanData
     * ignores valid scans while it is set.
     */
    private boolean isBusy;
    /**
     * Last accepted scan; also handed to SortingOperationActivity from the list's edit row.
     */
    private String scanData;
    private ReviseBindingAdapterV2 adapter;

    /**
     * Upload record built by setUploadData for the row matching the latest scan.
     */
    private SortingEntity selectEntity;


    public static void startAC(Context context) {
        Intent intent = new Intent(context, SortingOperationActivityV2.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorting_operation_v2);
        initViews();
        initValues();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes the screen name and action through AneMqFactory each time the screen returns
        // to the foreground.
        AneMqFactory.getInstance().publishMessage(this, "分拣作业", "分拣作业扫描");
    }

    @Override
    public void scanData(String scanData) {
        super.scanData(scanData);
        //判断扫描的运单规则是否正确
        if (EwbRuleUtil.checkRules(scanData, "1") == 0) {
            ToastTools.show(SortingOperationActivityV2.this, "不符合运单规则");
        } else {
            if (!isBusy) {
                this.scanData = scanData;
                sortingPullLogic();
            }
        }
    }

    @Override
    protected void onDest() {
        // Releases the views and cancels requests under the two names passed, since the pull and
        // upload callbacks write to these views and fields.
        ReleaseResUtil.releaseView(tv_tips_one, lv_data, tv_sorting_operator, tv_total_count);
        focusTray = null;
        VolleyUntil.cancelRequest("palletDownloadService", "sortingDataUploadService");
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        title("分拣作业");

        tv_left = (TextView) findViewById(R.id.tv_left);

        tv_tips_one = (TextView) findViewById(R.id.tv_tips_one);
        lv_data = (ListView) findViewById(R.id.lv_data);

        tv_sorting_operator = (TextView) findViewById(R.id.tv_sorting_operator);
        tv_total_count = (TextView) findViewById(R.id.tv_total_count);
    }

    /**
     * 初始化数据
     */
    private void initValues() {
        tempData = new ArrayList<>();
        // Starts the list with four blank rows before the first scan.
        tempDataReset();
        adapter = new ReviseBindingAdapterV2(SortingOperationActivityV2.this, tempData);
        lv_data.setAdapter(adapter);

        // The operator name is shown only when a second user with a non-empty employee name is
        // logged in; otherwise the layout's default text stays.
        if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeName())) {
            tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
            tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
        }
        tv_total_count.setText("0" + "件");
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        tv_left.setOnClickListener(this);
        adapter.setOnAdapterViewClickListener(this);
        // Tapping a row only marks it selected in the adapter; the edit action comes through
        // onCustomerClick instead.
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelect(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                //返回
                AppManagerTools.getAppManager().finishActivity(SortingOperationActivityV2.this);
                break;
        }
    }


    /**
     * 展示返回的数据
     *
     * @param list
     */
    private boolean refreshTextView(ArrayList<FocusTrayEntity> list, String failureReason) {
        // Returns true only when the pull gave usable rows. It returns false when failureReason
        // equals the exact pallet-not-finished text, which is checked first so any rows are
        // ignored then. It also returns false when the list is null or empty. Both false cases
        // show a tip, reset the list to four blank rows and set the count to 0 pieces.
        boolean boo = false;

        Log.e(TAG, "failureReason: " + failureReason);
        if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeName())) {
            tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
            tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
        }

        //1.集托是否完成
        if (!StringUtils.isEmpty(failureReason) && failureReason.equals("集托未完成，请稍后分拣")) {
            ToastTools.show(SortingOperationActivityV2.this, "集托未完成，请稍后分拣");
            tv_tips_one.setVisibility(View.VISIBLE);
            tv_tips_one.setText("集托未完成，请稍后分拣");

            tempData.clear();
            tempDataReset();
            tv_total_count.setText("0" + "件");
            adapter.setData(tempData, false);

        }
        //2.是否集托
        else if (list == null || list.size() == 0) {
            ToastTools.show(SortingOperationActivityV2.this, "未集托，请核实集托，分拣无绩效提成");
            tv_tips_one.setVisibility(View.VISIBLE);
            tv_tips_one.setText("未集托，分拣无绩效提成");

            tempData.clear();
            tempDataReset();
            tv_total_count.setText("0" + "件");
            adapter.setData(tempData, false);

        } else {
            boo = true;
            tv_tips_one.setVisibility(View.INVISIBLE);
        }

        return boo;
    }


    /**
     * 数据拉取
     */
    private synchronized void sortingPullLogic() {
        try {
            if (StringUtils.isEmpty(scanData)) {
                ToastTools.show(SortingOperationActivityV2.this, "请扫描子单号");
            } else {
                // Set before the request so further scans are ignored until a listener clears it;
                // the catch below also clears it if building or queueing the request throws.
                isBusy = true;

                focusTray = new FocusTrayEntity();
                // Pull request: type "2", the scanned sub-waybill code and the current site code
                // from AppData.
                focusTray.setType("2");
                focusTray.setSubBillCode(scanData);
                focusTray.setSiteCode(AppData.getInstance().getSiteCode());

                Api.palletPullService(focusTray, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        isBusy = false;
                        ResultBean resultBean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                        // Rows are parsed before the flag is checked, so data is replaced on every
                        // answer, failures included.
                        data = (ArrayList<FocusTrayEntity>) JSONArray.parseArray(resultBean.getResponseStr(), FocusTrayEntity.class);

                        // Flag 1: rows go through refreshTextView and, only if it accepts them,
                        // into filterData. Flag 2: other sub-waybills on the pallet are already
                        // sorted, so only the tip changes and the list is left as it was. Any
                        // other flag: refreshTextView runs just to show its tip and reset the
                        // list.
                        if (resultBean.getResultFlag() == 1) {
                            //成功
                            if (refreshTextView(data, resultBean.getFailureReason())) {
                                filterData(data, scanData);
                            }
                        }
                        //是否已被分拣
                        else if (resultBean.getResultFlag() == 2) {
                            ToastTools.show(SortingOperationActivityV2.this, "该子单所在托其他子单已被分拣，请在分拣修改中插入该子单");
                            tv_tips_one.setText("该子单所在托其他子单已被分拣");
                            tv_tips_one.setVisibility(View.VISIBLE);

                        }
                        //失败
                        else {
                            refreshTextView(data, resultBean.getFailureReason());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isBusy = false;
                        // An empty error message shows a generic text, and a message containing
                        // java.net.ConnectException uses the download_error string. Any other
                        // message is shown as is. In every case the list then goes back to four
                        // blank rows and 0 pieces.
                        if (StringUtils.isEmpty(volleyError.getMessage())) {
                            ToastTools.show(SortingOperationActivityV2.this, "查询失败");
                        } else if (volleyError.getMessage().contains("java.net.ConnectException")) {
                            ToastTools.show(SortingOperationActivityV2.this, getResources().getString(R.string.download_error));
                        } else {
                            ToastTools.show(SortingOperationActivityV2.this, volleyError.getMessage());
                        }

                        tempData.clear();
                        tempDataReset();
                        tv_total_count.setText("0" + "件");
                        adapter.setData(tempData, false);
                    }
                });
            }
        } catch (Exception e) {
            isBusy = false;
            e.printStackTrace();
        }
    }

    /**
     * 筛选数据
     *
     * @param list
     * @param scanData
     */
    private void filterData(ArrayList<FocusTrayEntity> list, String scanData) {

        // Groups rows by next site name; put overwrites, so each key keeps the last row with that
        // name, and that row object is then updated in place as the group's summary.
        HashMap<String, FocusTrayEntity> hashMap = new HashMap<>();
        for (FocusTrayEntity entiy : list) {
            hashMap.put(entiy.getNextSiteName(), entiy);
        }

        for (Iterator iter = hashMap.keySet().iterator(); iter.hasNext(); ) {
            String nextSiteName = (String) iter.next();
            int palletCount = 0;
            int advantageCount = 0;
            String allAreaCode = null;
            String advantageAreaCode = null;
            String nonAdvantageAreaCode = null;
            // A second pass over all rows for each key. AdvantageGoods 1 counts toward
            // advantageCount, 2 toward palletCount, and other values toward neither. For each
            // productType 0, 1 and 2, the first non-empty area code in the group is kept.
            for (FocusTrayEntity entiy : list) {
                if (entiy.getNextSiteName().equals(nextSiteName)) {
                    if (entiy.getAdvantageGoods() == 1) {
                        advantageCount = advantageCount + 1;
                    } else if (entiy.getAdvantageGoods() == 2) {
                        palletCount = palletCount + 1;
                    }

                    //货区码
                    if (entiy.getProductType() == 0 && StringUtils.isEmpty(allAreaCode)) {
                        allAreaCode = entiy.getAreaCode();
                    } else if (entiy.getProductType() == 1 && StringUtils.isEmpty(advantageAreaCode)) {
                        advantageAreaCode = entiy.getAreaCode();
                    } else if (entiy.getProductType() == 2 && StringUtils.isEmpty(nonAdvantageAreaCode)) {
                        nonAdvantageAreaCode = entiy.getAreaCode();
                    }
                }
            }
            FocusTrayEntity tempEntiy = hashMap.get(nextSiteName);
            tempEntiy.setAdvantageCount(advantageCount);
            tempEntiy.setPalletCount(palletCount);

            tempEntiy.setAllAreaCode(allAreaCode);
            tempEntiy.setAdvantageAreaCode(advantageAreaCode);
            tempEntiy.setNonAdvantageAreaCode(nonAdvantageAreaCode);

            // Example: a site with rows of advantageGoods 1, 2, 1 gets advantageCount 2,
            // palletCount 1 and directionProductType 0. Only 1s give 1 and only 2s give 2; with
            // neither, the type keeps the value the row arrived with.
            if (advantageCount != 0 && palletCount != 0) {
                tempEntiy.setDirectionProductType(0);
            } else if (advantageCount != 0) {
                tempEntiy.setDirectionProductType(1);
            } else if (palletCount != 0) {
                tempEntiy.setDirectionProductType(2);
            }
            hashMap.put(nextSiteName, tempEntiy);
        }

        //按hashMap生成列表数据
        if (hashMap != null) {
            tempData.clear();
            // The grouped summaries pass through SortingAdvantageUtils.listData before display,
            // and the result is then padded to at least four rows.
            tempData.addAll(SortingAdvantageUtils.listData(hashMap.values()));
        }

        tempDataReset();

        // The piece count is the number of raw rows, not grouped rows: three rows for two sites
        // show 3.
        tv_total_count.setText(list.size() + "件");
        // A sorter name on the first displayed row means the pallet was already sorted: the list
        // is set with the adapter flag false, an abnormal sound plays and that name appears in
        // red. Otherwise the flag is true and the upload starts. A padded blank row has no name,
        // so it takes the upload branch.
        if (!StringUtils.isEmpty(tempData.get(0).getSortUserName())) {
            adapter.setData(tempData, false);

            SoundAndVibratorUtil.playScanAbnormal();

            tv_sorting_operator.setTextColor(getResources().getColor(R.color.red));
            tv_sorting_operator.setText(tempData.get(0).getSortUserName());
            ToastTools.show(this, "已被分拣，请核实并上报货区错放");
            tv_tips_one.setText("已被分拣，请核实并上报货区错放");
            tv_tips_one.setVisibility(View.VISIBLE);

        } else {
            adapter.setData(tempData, true);

            if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeName())) {
                tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
                tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
                tv_tips_one.setVisibility(View.INVISIBLE);
            }

            setUploadData(list, scanData);

        }
    }

    /**
     * 适配上传数据（仅上传第一条匹配扫描子单号的数据）
     *
     * @param list
     * @param scanData
     */
    private void setUploadData(List<FocusTrayEntity> list, String scanData) {
        // Only the first row whose sub-waybill code equals the scan is uploaded, then the method
        // returns; no match means no upload and no message.
        if (list == null || list.size() == 0)
            return;
        for (FocusTrayEntity entiy : list) {
            if (entiy.getSubBillCode().equals(scanData)) {
                selectEntity = new SortingEntity();
                // Upload record: type "1", codes copied from the matched row, the sorter's number
                // and name when a second user exists, customer type from AppData, device number
                // and upload status 1.
                selectEntity.setType("1");
                selectEntity.setPalletCode(entiy.getPalletCode());
                selectEntity.setSubBillCode(entiy.getSubBillCode());
                selectEntity.setBillCode(entiy.getBillCode());
                selectEntity.setSiteCode(entiy.getSiteCode());
                if (AppData.getInstance().getUser_2() != null) {
                    selectEntity.setSortUserCode(AppData.getInstance().getUser_2().getEmployeeNo());
                    selectEntity.setSortUserName(AppData.getInstance().getUser_2().getEmployeeName());
                }

                selectEntity.setCustomerType(AppData.getInstance().getCustomerType());
                selectEntity.setDeviceNo(DeviceUtil.getDeviceNo(getBaseContext()));
                selectEntity.setUploadStatus(1);

                List<SortingEntity> list_1 = new ArrayList<>();
                list_1.add(selectEntity);
                uploadSortingData(list_1);
                return;
            }
        }
    }

    /**
     * 分拣作业上传
     *
     * @param list
     */
    private void uploadSortingData(final List<SortingEntity> list) {
        try {
            if (list == null || list.size() == 0)
                return;
            // Set again because the pull listener already cleared it; scans stay blocked until
            // this upload answers.
            isBusy = true;
            Api.SortingUploadService(list, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    isBusy = false;
                    ResultBean resultBean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                    // Only a flag of 1 passes the list to SortingOperatingLogic.insert; other
                    // flags and network errors play the abnormal sound and show a message, and
                    // nothing is inserted.
                    if (resultBean.getResultFlag() == 1) {
                        SoundAndVibratorUtil.playScanNormal();
                        ToastTools.show(SortingOperationActivityV2.this, "该条数据分拣成功");
                        //入库
                        SortingOperatingLogic.insert(list);
                    } else {
                        SoundAndVibratorUtil.playScanAbnormal();
                        if (!StringUtils.isEmpty(resultBean.getFailureReason())) {
                            ToastTools.show(SortingOperationActivityV2.this, resultBean.getFailureReason());
                        } else {
                            ToastTools.show(SortingOperationActivityV2.this, "该条数据分拣失败");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    SoundAndVibratorUtil.playScanAbnormal();
                    isBusy = false;
                    ToastTools.show(SortingOperationActivityV2.this, "该条数据分拣失败");
                }
            });

        } catch (Exception e) {
            SoundAndVibratorUtil.playScanAbnormal();
            isBusy = false;
            ToastTools.show(SortingOperationActivityV2.this, "该条数据分拣失败");
            e.printStackTrace();
        }
    }

    /**
     * 界面更新
     */
    private void updateUI() {

        // Redraws the list, piece count and operator field from tempData and data; the field turns
        // red when the first raw row carries a sorter name.
        if (tempData != null) {
            adapter.setData(tempData);
        }

        if (data == null || data.size() <= 0) {//该托无子单
            tv_total_count.setText("0" + "件");
            if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeName())) {
                tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
                tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
            }
        } else {//有子单
            tv_total_count.setText(data.size() + "件");
            FocusTrayEntity entiy = data.get(0);
            if (entiy != null) {
                if (!StringUtils.isEmpty(entiy.getSortUserName())) {//该托已被其他人分检
                    tv_sorting_operator.setTextColor(getResources().getColor(R.color.red));
                    tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
                } else {//人名发生更改
                    if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeName())) {
                        tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
                        tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
                    }
                }
            } else {//人名信息
                if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeName())) {
                    tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
                    tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
                }
            }
        }
    }


    /**
     * 列表数据补足到4条
     */
    private void tempDataReset() {
        FocusTrayEntity focusTrayEntity = new FocusTrayEntity();
        // Pads tempData up to four rows with one shared empty entity. With two rows, two
        // references to the same object are appended. Lists of four or more rows are left
        // unchanged.
        int index = tempData.size();
        for (int i = 0; i < 4 - index; i++) {
            tempData.add(focusTrayEntity);
        }
    }

    @Override
    public void onCustomerClick(View v, int position) {
        switch (v.getId()) {
            case R.id.rl_son_two://分拣修改/插入
                // Passes the last accepted scan, so the edit screen opens on the same sub-waybill.
                SortingOperationActivity.startAC(SortingOperationActivityV2.this, scanData);
                break;
        }
    }
}
