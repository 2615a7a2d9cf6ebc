/*
 * Drives the sorting screen of a handheld scanner. A scanned or typed sub-bill code is checked
 * against the waybill rule and sent to the pallet pull service. The returned pallet rows are shown
 * and counted per bill code, and, when nobody has sorted them yet, one sorting record is uploaded.
 * Scans, the sort button and a scanData extra all lead into sortingPullLogic, and the isBusy flag,
 * set before each request and cleared in its callbacks, makes scan events and button presses be
 * ignored while a reply is pending. The data and tempData lists are shared by the display, the
 * upload and the revise screen, which hands both back through onActivityResult to be redrawn by
 * updateUI. A second path turns a sub-bill code into its bill, the next route site and that site's
 * area code for a one-row billing view.
 */
package com.pelvaro.pda.activity;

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
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.SortingEntity;
import com.pelvaro.pda.entiy.ViaArray;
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
 * 分拣作业
 */
public class SortingOperationActivity extends ScanActivity implements View.OnClickListener {
    private EditText et_focus_number;//集托号或者运单号输入框
    private Button btn_sorting;//分拣
    private TextView tv_focus_number;//集托号的显示框
    private TextView tv_unload_operator;
    private TextView tv_field_four;
    private ListView lv_data;
    private TextView tv_sorting_operator;//分拣操作员
    private TextView tv_total_count;//数据总数
    /**
     * Rows the list adapter shows: one entry per bill code after filterData, or a single billing
     * row after setDisplayData. It is cleared in place on failure, but replaced by a new list when
     * the revise screen returns.
     */
    private ArrayList<FocusTrayEntity> tempData;
    /**
     * Raw rows from the last pallet pull, one per sub-bill, so its size is the piece count shown
     * in tv_total_count; it is also what revise passes on.
     */
    private ArrayList<FocusTrayEntity> data;
    private ReviseBindingAdapter adapter;
    /**
     * Last sorting record built by setUploadData; only the first row whose sub-bill code matches
     * the scan produces one.
     */
    private SortingEntity selectEntity;
    /**
     * Request body of the current pallet pull, rebuilt on every query and dropped in onDest.
     */
    private FocusTrayEntity focusTray;
    /**
     * Gate for revise: set to true by filterData once pallet rows were shown, and back to false
     * when the pull found no pallet.
     */
    private boolean isNormal = false;
    /**
     * Area code matched by getAreaCode; reset to empty before each lookup so an earlier match is
     * not reused.
     */
    private String areaCode = "";
    /**
     * Current code being queried; sortingPullLogic reloads it from the input box, and the pull
     * callback reads this field when the reply arrives.
     */
    private String scanData;

    /**
     * 启动当前Activity
     *
     * @param ctx
     */
    public static void startAC(Context ctx) {
        // Opens the screen empty; nothing is queried until a scan or a press of the sort button.
        Intent intent = new Intent(ctx, SortingOperationActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * @param ctx
     * @param scanData 扫描数据
     */
    public static void startAC(Context ctx, String scanData) {
        Intent intent = new Intent(ctx, SortingOperationActivity.class);
        // initValues reads this "scanData" extra and, when it is not empty, queries it at once.
        intent.putExtra("scanData", scanData);
        ctx.startActivity(intent);
    }

    /**
     * True while a pull, upload or area request is outstanding; scanData and onClick skip new
     * queries while it is set, but direct calls to sortingPullLogic do not check it.
     */
    private boolean isBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorting_operation);
        // Views must be bound before initValues, because initValues may already call
        // sortingPullLogic, which reads and writes et_focus_number and the adapter.
        initViews();
        initValues();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes a page event through AneMqFactory on every return to the foreground, not only
        // on first creation.
        AneMqFactory.getInstance().publishMessage(this, "分拣作业扫描", "分拣作业详情");
    }

    @Override
    public void scanData(String data) {
        super.scanData(data);
        // Scans that arrive while a request is outstanding are dropped, not queued.
        if (!isBusy) {
            scanData = data;
            et_focus_number.setText(scanData);
            sortingPullLogic();
        }
    }

    @Override
    protected void onDest() {
        // Releases the bound views and cancels pending requests filed under the two named tags, so
        // a late reply cannot be handled after teardown.
        ReleaseResUtil.releaseView(et_focus_number, btn_sorting, tv_focus_number, tv_unload_operator, lv_data,
                tv_sorting_operator, tv_total_count, tv_field_four);
        focusTray = null;
        VolleyUntil.cancelRequest("palletDownloadService", "sortingDataUploadService");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 1 with request code 3 is handled; any other result leaves the current
        // lists untouched.
        if (resultCode == 1) {
            switch (requestCode) {
                case 3:
                    // Both lists are replaced with the revise screen's copies, so the adapter now
                    // gets a different tempData object than the one it was built with.
                    data = (ArrayList<FocusTrayEntity>) intent.getSerializableExtra("data");
                    tempData = (ArrayList<FocusTrayEntity>) intent.getSerializableExtra("tempData");
                    //重置数据
                    updateUI();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void back(View btn) {
        AppManagerTools.getAppManager().finishActivity(SortingOperationActivity.this);
    }

    /**
     * 进入分拣修改
     */
    public void revise(View btn) {
        // Editing is refused until filterData has shown pallet rows; after a "no pallet" result
        // isNormal is false.
        if (!isNormal) {
            ToastTools.show(SortingOperationActivity.this, "当前为异常情况，无法修改");
        } else {
            SortingReviseBindingActivity.startACForResult(SortingOperationActivity.this, data, tempData);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sorting:
                // Same busy guard as scanData, so repeated taps cannot send parallel pulls.
                if (!isBusy) {
                    sortingPullLogic();
                }
                break;
        }
    }

    private void initViews() {
        title("分拣作业");
        et_focus_number = (EditText) this.findViewById(R.id.et_focus_number);
        btn_sorting = (Button) this.findViewById(R.id.btn_sorting);
        tv_focus_number = (TextView) this.findViewById(R.id.tv_focus_number);
        tv_unload_operator = (TextView) this.findViewById(R.id.tv_unload_operator);
        lv_data = (ListView) this.findViewById(R.id.lv_data);
        tv_sorting_operator = (TextView) this.findViewById(R.id.tv_sorting_operator);
        tv_total_count = (TextView) this.findViewById(R.id.tv_total_count);
        tv_field_four = (TextView) this.findViewById(R.id.tv_field_four);
        // The fourth column title switches between sorting and billing mode; filterData and
        // setDisplayData set it again each time.
        tv_field_four.setText("分拣");
    }

    private void initValues() {
        scanData = getIntent().getStringExtra("scanData");
        tempData = new ArrayList<>();
        // The adapter is built on the same tempData instance that later code clears and refills in
        // place.
        adapter = new ReviseBindingAdapter(this, tempData);
        lv_data.setAdapter(adapter);
        // Shows the logged-in employee as sorting operator only when a user with a non-empty name
        // is present; otherwise the layout's default stays.
        if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2()
                .getEmployeeName())) {
            tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
            tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
        }
        tv_total_count.setText("0件");
        // A code passed in by startAC is queried right away, without the isBusy check used for
        // scans.
        if (!StringUtils.isEmpty(scanData)) {
            et_focus_number.setText(scanData);
            sortingPullLogic();
        }
    }

    private void initListener() {
        btn_sorting.setOnClickListener(this);
    }

    /**
     * 数据处理方法
     */
    private boolean refreshTextView(ArrayList<FocusTrayEntity> data, String failureReason) {
        // Returns true only when the pull produced at least one row and the failure reason is not
        // the pallet-incomplete message; every false path empties tempData and the count so no
        // stale rows stay visible.
        if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2()
                .getEmployeeName())) {
            tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
            tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
        }
        if (!StringUtils.isEmpty(failureReason)) {
            // A pallet still being assembled is reported apart from the empty case, and isNormal
            // keeps its previous value here.
            if (failureReason.equals("集托未完成，请稍后分拣")) {
                ToastTools.show(SortingOperationActivity.this, "集托未完成，请稍后分拣");
                tv_focus_number.setTextColor(getResources().getColor(R.color.red));
                tv_focus_number.setText("集托未完成");
                tv_unload_operator.setText("");
                tempData.clear();
                tv_total_count.setText("0件");
                adapter.setData(tempData);
                return false;
            }
        }
        // Pallet code and unloading operator come from the first row, so all rows are taken to
        // belong to one pallet.
        if (data != null && data.size() != 0) {
            tv_focus_number.setTextColor(getResources().getColor(R.color.black));
            tv_focus_number.setText(data.get(0).getPalletCode());
            tv_unload_operator.setText(data.get(0).getPalletUserName());
            return true;
        }
        // Empty or null data means the sub-bill is on no pallet; sorting is not recorded and
        // revise is disabled.
        isNormal = false;
        tv_focus_number.setTextColor(getResources().getColor(R.color.red));
        tv_focus_number.setText("未集托，请核实");
        tv_unload_operator.setText("");
        ToastTools.show(SortingOperationActivity.this, "未集托，请核实集托，分拣无绩效提成");
        tempData.clear();
        tv_total_count.setText("0件");
        adapter.setData(tempData);
        return false;
    }

    /**
     * 分拣查询逻辑
     */
    private synchronized void sortingPullLogic() {
        try {
            // The code is always re-read from the input box, so a typed value and a scanned value
            // follow the same path.
            scanData = et_focus_number.getText().toString().trim();
            if (StringUtils.isEmpty(scanData)) {
                ToastTools.show(SortingOperationActivity.this, "请扫描或输入子单号");
                return;
            }
            // A result of 0 from checkRules with rule type "1" rejects the code before any network
            // call.
            if (EwbRuleUtil.checkRules(scanData, "1") == 0) {
                ToastTools.show(SortingOperationActivity.this, "不符合运单规则");
                return;
            }
            et_focus_number.setText(scanData);
            // Set only after validation passes, so a rejected code never leaves the screen busy.
            isBusy = true;
            focusTray = new FocusTrayEntity();
            // Type "2" with the sub-bill code and the site code form the pull query; the sorting
            // upload uses type "1" instead.
            focusTray.setType("2");
            focusTray.setSubBillCode(scanData);
            focusTray.setSiteCode(AppData.getInstance().getSiteCode());
            Api.palletPullService(focusTray, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Cleared first, before parsing, so the screen does not stay busy if a later
                    // step in this callback throws.
                    isBusy = false;
                    ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                    data = (ArrayList<FocusTrayEntity>) JSONArray.parseArray(bean.getResponseStr(),
                            FocusTrayEntity.class);
                    // Flag 1 is a normal answer, handled in full only when refreshTextView accepts
                    // it. Flag 2 means other sub-bills of the same pallet were already sorted and
                    // the user is sent to revise. Any other flag redraws through refreshTextView,
                    // which then shows the failure or empty state.
                    if (bean.getResultFlag() == 1) {
                        if (refreshTextView(data, bean.getFailureReason())) {
                            filterData(data, scanData);
                        }
                    } else if (bean.getResultFlag() == 2) {
                        tv_focus_number.setTextColor(getResources().getColor(R.color.black));
                        tv_focus_number.setText("");
                        ToastTools.show(SortingOperationActivity.this, "该子单所在托其他子单已被分拣，请在分拣修改中插入该子单");
                    } else {
                        refreshTextView(data, bean.getFailureReason());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isBusy = false;
                    // Volley errors without a message fall back to a generic query-failed toast.
                    if (StringUtils.isEmpty(volleyError.getMessage())) {
                        ToastTools.show(SortingOperationActivity.this, "查询失败");
                    } else {
                        ToastTools.show(SortingOperationActivity.this, volleyError.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            isBusy = false;
            e.printStackTrace();
        }
    }

    /**
     * 对数据进行筛选
     *
     * @param data
     * @param scanData
     */
    private void filterData(ArrayList<FocusTrayEntity> data, String scanData) {
        // Keys by bill code, so only the last row seen for each bill code stays in the map.
        HashMap<String, FocusTrayEntity> map = new HashMap<>();
        for (FocusTrayEntity entity : data) {
            map.put(entity.getBillCode(), entity);
        }

        // Counts rows per bill code and stores the count on the kept row. Example: rows with bill
        // codes A, A, B give A with palletCount 2 and B with palletCount 1, while tv_total_count
        // shows 3.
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
            tempData.clear();
            // The map values pass through SortingAdvantageUtils.listData before display; tempData
            // is refilled in place so the adapter keeps the same list.
            tempData.addAll(SortingAdvantageUtils.listData(map.values()));
        }
        tv_field_four.setText("分拣");
        // Mode 1 is the sorting layout of the adapter; setDisplayData uses mode 2 for billing.
        adapter.setData(tempData, 1);
        tv_total_count.setText(data.size() + "件");
        // A sort user on the first displayed row means the pallet was already sorted: the earlier
        // operator is shown in red, an abnormal sound plays and nothing is uploaded.
        if (!StringUtils.isEmpty(tempData.get(0).getSortUserName())) {
            SoundAndVibratorUtil.playScanAbnormal();
            isNormal = true;
            tv_sorting_operator.setTextColor(getResources().getColor(R.color.red));
            tv_sorting_operator.setText(tempData.get(0).getSortUserName());
            ToastTools.show(SortingOperationActivity.this, "已被分拣，请核实并上报货区错放");
        } else {
            // isNormal is true on both branches, so revise opens for already-sorted pallets too.
            isNormal = true;
            if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2()
                    .getEmployeeName())) {
                tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
                tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
            }
            // Only a pallet nobody has sorted reaches the upload step.
            setUploadData(data, scanData);
        }
    }

    /**
     * 添加上传数据
     *
     * @param data
     * @param scanData
     */
    private void setUploadData(List<FocusTrayEntity> data, String scanData) {
        if (data == null || data.size() == 0) {
            return;
        }
        for (FocusTrayEntity entity : data) {
            // Only the row whose sub-bill code equals the scanned code is reported, and the loop
            // stops at the first match; if no row matches, nothing is uploaded.
            if (entity.getSubBillCode().equals(scanData)) {
                selectEntity = new SortingEntity();
                selectEntity.setType("1");
                selectEntity.setPalletCode(entity.getPalletCode());
                selectEntity.setSubBillCode(entity.getSubBillCode());
                selectEntity.setBillCode(entity.getBillCode());
                selectEntity.setSiteCode(entity.getSiteCode());
                // Operator fields are left unset when no user is logged in.
                if ((AppData.getInstance().getUser_2() != null)) {
                    selectEntity.setSortUserCode(AppData.getInstance().getUser_2().getEmployeeNo());
                    selectEntity.setSortUserName(AppData.getInstance().getUser_2().getEmployeeName());
                }
                selectEntity.setCustomerType(AppData.getInstance().getCustomerType());
                selectEntity.setDeviceNo(DeviceUtil.getDeviceNo(getBaseContext()));
                // The record is sent at once with upload status 1 as a list of exactly one entry.
                selectEntity.setUploadStatus(1);
                List<SortingEntity> list = new ArrayList<>();
                list.add(selectEntity);
                uploadSortingData(list);
                break;
            }
        }
    }

    /**
     * 上报网络方法
     */
    private void uploadSortingData(final List<SortingEntity> list) {
        try {
            if (list == null || list.size() == 0) {
                return;
            }
            // Busy from here until either callback runs, so a scan during the upload is dropped.
            isBusy = true;
            Api.SortingUploadService(list, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    isBusy = false;
                    ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                    if (bean.getResultFlag() == 1) {
                        SoundAndVibratorUtil.playScanNormal();
                        ToastTools.show(SortingOperationActivity.this, "该条数据分拣成功");
                        //保存上报数据本地预留
                        SortingOperatingLogic.insert(list);
                    } else {
                        SoundAndVibratorUtil.playScanAbnormal();
                        // A server failure reason is shown when present; otherwise a generic
                        // failure toast.
                        if (!StringUtils.isEmpty(bean.getFailureReason())) {
                            ToastTools.show(SortingOperationActivity.this, bean.getFailureReason());
                        } else {
                            ToastTools.show(SortingOperationActivity.this, "该条数据分拣失败");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    SoundAndVibratorUtil.playScanAbnormal();
                    isBusy = false;
                    ToastTools.show(SortingOperationActivity.this, "该条数据分拣失败");
                }
            });

        } catch (Exception e) {
            SoundAndVibratorUtil.playScanAbnormal();
            isBusy = false;
            ToastTools.show(SortingOperationActivity.this, "该条数据分拣失败");
            e.printStackTrace();
        }
    }

    /**
     * 根据子单号批量查运单
     *
     * @param scanData
     */
    private void queryBillCodeBySubBillCode(String scanData) {
        try {
            // Sends the one sub-bill code as a single-element list to the main bill search.
            isBusy = true;
            List<String> list = new ArrayList<>();
            list.add(scanData);
            Api.searchMainBillService(list, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        isBusy = false;
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        if (bean.getResultFlag() == 1) {
                            List<PdaEwbInfo> pdaEwbInfos = JSONArray.parseArray(bean.getResponseStr(),
                                    PdaEwbInfo.class);
                            // Only the first returned bill is used; an empty result or a missing
                            // route throws here and is caught below with only a stack trace.
                            PdaEwbInfo mPdaEwbInfo = pdaEwbInfos.get(0);
                            if (mPdaEwbInfo != null) {
                                PdaEwbInfoEntity entity = new PdaEwbInfoEntity();
                                entity.setEwbNo(mPdaEwbInfo.getEwbNo());
                                entity.setPiece(mPdaEwbInfo.getPiece());
                                entity.setServicesType(mPdaEwbInfo.getServicesType());
                                // Bill number, piece count and service type are copied first; the
                                // area code is added later by getAreaCode if a match is found.
                                List<ViaArray> viaLlist = mPdaEwbInfo.getRtLine().getViaArray();
                                filterSiteAndGetAreaCode(viaLlist, entity);
                            }
                        } else {
                            ToastTools.show(SortingOperationActivity.this, bean.getFailureReason());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors here are only logged, with no message shown to the user.
                    isBusy = false;
                    Log.e(TAG, error.toString());
                }
            });
        } catch (Exception e) {
            isBusy = false;
            e.printStackTrace();
        }
    }

    /**
     * 筛选下一站站点
     *
     * @param viaLlist
     * @param entity
     */
    private void filterSiteAndGetAreaCode(List<ViaArray> viaLlist, final PdaEwbInfoEntity entity) {
        // The user's parent site name is taken as the current station on the route.
        String currentSiteName = AppData.getInstance().getUser_2().getParentSiteName();
        if (viaLlist == null || viaLlist.size() == 0 || StringUtils.isEmpty(currentSiteName)) {
            return;
        }
        // Picks the site after the current one. Example: route X, Y, Z with current site Y gives
        // index 2, so Z; if the current site is not on the route, index stays 0 and X is used.
        int index = 0;
        for (int i = 0; i < viaLlist.size(); i++) {
            //如果路由station中包含本站，获取下一个
            if (currentSiteName.equals(viaLlist.get(i).getViaSiteName())) {
                index = i + 1;
                break;
            }
        }
        //把下一个转为当前
        currentSiteName = viaLlist.get(index).getViaSiteName();
        getAreaCode(currentSiteName, entity);

    }

    /**
     * 查询本站地区码，取下一站对应的地区码
     */
    private void getAreaCode(final String nextSiteName, final PdaEwbInfoEntity entity) {
        isBusy = true;
        areaCode = "";
        // Area codes are asked for the user's own site, then the entry whose line name equals the
        // next site is picked.
        final String siteName = AppData.getInstance().getUser_2().getParentSiteName();
        // Returns without any request when either site name is empty.
        if (StringUtils.isEmpty(nextSiteName) || StringUtils.isEmpty(siteName)) {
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
                        // First entry with a matching line name wins; if none matches, areaCode
                        // stays empty and the display is not changed.
                        for (AreaEntity area : list) {
                            if (area.getLineName().equals(nextSiteName)) {
                                areaCode = area.getAreaCode();
                                break;
                            }
                        }
                        if (!StringUtils.isEmpty(areaCode)) {
                            entity.setAreaCode(areaCode);
                            setDisplayData(entity, nextSiteName);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isBusy = false;
                }
            });
        } catch (Exception e) {
            isBusy = false;
            e.printStackTrace();
        }
    }

    /**
     * 设定开单数据
     *
     * @param entity
     * @param nextSiteName
     */
    private void setDisplayData(PdaEwbInfoEntity entity, String nextSiteName) {
        // The local focusTray hides the field of the same name; this one only feeds the billing
        // row.
        FocusTrayEntity focusTray = new FocusTrayEntity();
        focusTray.setBillCode(entity.getEwbNo());
        focusTray.setPiece(entity.getPiece());
        focusTray.setServicesType(entity.getServicesType());
        focusTray.setAreaCode(entity.getAreaCode());
        focusTray.setNextSiteName(nextSiteName);
        // Switches the fourth column to billing, and mode 2 tells the adapter to draw the single
        // row that way.
        tv_field_four.setText("开单");
        if (tempData == null) {
            tempData = new ArrayList<>();
        }
        tempData.clear();
        tempData.add(focusTray);
        adapter.setData(tempData, 2);
    }

    /**
     * 修改数据之后更新UI
     */
    private void updateUI() {
        // Clears the input so the next scan starts fresh after returning from revise.
        et_focus_number.setText("");
        if (tempData != null) {
            adapter.setData(tempData);
        }
        // The header is rebuilt from the first raw row: the pallet code if it has one, else a red
        // "no pallet" warning.
        if (data != null && data.size() > 0) {
            tv_total_count.setText(data.size() + "件");
            FocusTrayEntity entity = data.get(0);
            if (entity != null) {
                if (!StringUtils.isEmpty(entity.getPalletCode())) {
                    tv_focus_number.setTextColor(getResources().getColor(R.color.black));
                    tv_focus_number.setText(entity.getPalletCode());
                } else {
                    tv_focus_number.setTextColor(getResources().getColor(R.color.red));
                    tv_focus_number.setText("未集托，请核实");
                }
                // An earlier sort user is shown in red, as in filterData; otherwise the current
                // employee is shown in black.
                if (!StringUtils.isEmpty(entity.getSortUserName())) {
                    tv_sorting_operator.setTextColor(getResources().getColor(R.color.red));
                    tv_sorting_operator.setText(entity.getSortUserName());
                } else {
                    if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance()
                            .getUser_2().getEmployeeName())) {
                        tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
                        tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
                    }
                }
            } else {
                tv_focus_number.setTextColor(getResources().getColor(R.color.red));
                tv_focus_number.setText("未集托，请核实");
                if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2()
                        .getEmployeeName())) {
                    tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
                    tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
                }
            }
        } else {
            // With no rows the count drops to zero and the "no pallet" warning is shown, while the
            // operator falls back to the logged-in user.
            tv_total_count.setText("0件");
            tv_focus_number.setTextColor(getResources().getColor(R.color.red));
            tv_focus_number.setText("未集托，请核实");
            if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2()
                    .getEmployeeName())) {
                tv_sorting_operator.setTextColor(getResources().getColor(R.color.black));
                tv_sorting_operator.setText(AppData.getInstance().getUser_2().getEmployeeName());
            }
        }
    }

}
