/*
 * Lists the operations this device recorded locally for one waybill. A code arrives from the
 * scanner through scanData, or from the query button, and must pass waybill rule "3". A pooled
 * thread then reads matching scan rows from the local database by bill or sub-bill code. The rows
 * are mapped to display beans with an MM-dd time and a readable type name, serialized to JSON and
 * sent to mHandler. On the main thread, mHandler dismisses the progress dialog and either fills
 * the adapter or reports that nothing was scanned. bScan makes scanData ignore new scans while a
 * scanner-started query runs.
 */
package com.pelvaro.pda.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.LocalQureyAdapter;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.LocalQueryBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 本机操作查询
 *
 */
public class NativeoperationActivity extends ScanActivity {

    private ListView mListView;
    private LocalQureyAdapter mAdapter;
    private TextView title;
    private Button btn_query;
    private EditText search_key;

    /**
     * Set only by scanData. It is cleared by a rule failure, by both handler messages, and by the
     * worker's exception path.
     */
    private boolean bScan; // 扫描状态

    /**
     * Handler() binds to the thread that constructs the activity, which is the main thread, so
     * list and toast updates here are safe to touch views. what 1 means no rows were found; what 2
     * carries a JSON array of LocalQueryBean in obj.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    Progress.dismissProgress();
                    ToastTools.show(NativeoperationActivity.this, "本机未扫描！");
                    bScan = false;
                } else if (msg.what == 2) {
                    Progress.dismissProgress();
                    // The worker sends a JSON string rather than the list itself, so the list is
                    // rebuilt here before it goes to the adapter.
                    List<LocalQueryBean> list = JSONObject.parseArray(msg.obj.toString(), LocalQueryBean.class);
                    mAdapter.setData(list);
                    bScan = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_operate_activity);
        initview();
        initValue();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AneMqFactory.getInstance().publishMessage(this, "信息查询", "本机操作");
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(title, search_key, btn_query, mListView);
        ReleaseResUtil.releaseAdapter(mAdapter);
    }

    private void initview() {
        title = (TextView) findViewById(R.id.title);
        search_key = (EditText) findViewById(R.id.search_key);
        mListView = (ListView) findViewById(R.id.lv_record);
        btn_query = (Button) findViewById(R.id.btn_query);
        hideUploadCount();
        search_key.requestFocus();
        // TYPE_NULL keeps the soft keyboard closed, so the box is filled only by qureyDatabase
        // echoing the scanned code.
        search_key.setInputType(InputType.TYPE_NULL);
    }

    private void initValue() {
        title.setText("本机操作");
        mAdapter = new LocalQureyAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    private void initListener() {
        btn_query.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String data = search_key.getText().toString().trim();
                // This path does not set bScan, so a button query can start while a scanner query
                // is still running.
                if (!StringUtils.isEmpty(data)) {
                    qureyDatabase(data);
                }
            }
        });
    }

    @Override
    public void scanData(String data) {
        // A second scan that arrives before the current query finishes is dropped.
        if (!bScan) {
            bScan = true;
            qureyDatabase(data);
        }
    }

    /**
     * 查询本地数据库
     *
     * @param data
     */
    private void qureyDatabase(final String data) {
        // A result of 0 means the code fails the rule; any other value goes on to the query.
        int iCheck = EwbRuleUtil.checkRules(data, "3");
        if (iCheck == 0) {
            ToastTools.show(this, "不符合运单规则");
            bScan = false;
        } else {
            search_key.setText(data);
            Progress.showProgress(this, "正在查询数据...");
            // The database read runs on the cache pool so it stays off the main thread; all view
            // changes go back through mHandler.
            AppData.getCachePool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 转义单引号，避免拼接的查询条件被篡改
                        String key = data.replace("'", "''");
                        List<ScanDataEntity> scanList = ScanDataLogic
                                .Query("billCode='" + key + "' or subBillCode='" + key + "'");
                        if (scanList != null && scanList.size() > 0) {
                            List<LocalQueryBean> list = new ArrayList<>();
                            for (ScanDataEntity entity : scanList) {
                                LocalQueryBean bean = new LocalQueryBean();
                                bean.setEwbNo(entity.getBillCode());
                                bean.setHewbNo(entity.getSubBillCode());
                                // A null scan time throws in format. That lands in the catch
                                // below, which drops the whole result list for this query.
                                bean.setScanTime(getScanTime(entity.getScanTime()));
                                bean.setScanType(getScanType(entity.getScanType()));
                                list.add(bean);
                            }

                            Message msg = new Message();
                            msg.obj = JSONObject.toJSONString(list);
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Posted to the main thread; the failure only closes the progress dialog
                        // and re-enables scanning, with no message to the user.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Progress.dismissProgress();
                                bScan = false;
                            }
                        });
                    }
                }
            });

        }

    }

    /**
     * 扫描时间转换
     *
     * @param scanTime
     * @return
     */
    private String getScanTime(Date scanTime) throws Exception {
        // A new formatter is built on each call. MM-dd drops the year and the time; for example, 5
        // March becomes "03-05".
        SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return format.format(scanTime);
    }

    /**
     * 扫描类型转换
     *
     * @param scanType
     * @return
     */
    private String getScanType(String scanType) {
        // Five codes map to names: 02 load, 03 unload, 28 clear, 30 load-delete and 31
        // unload-delete. Any other code, such as "05", is returned as is. A null type throws here,
        // which ends the worker's query the same way a null time does.
        if (scanType.equals("02")) {
            scanType = "装车";
        } else if (scanType.equals("03")) {
            scanType = "卸车";
        } else if (scanType.equals("28")) {
            scanType = "清仓";
        } else if (scanType.equals("30")) {
            scanType = "装车删除";
        } else if (scanType.equals("31")) {
            scanType = "卸车删除";
        }
        return scanType;
    }

}
