/*
 * Downloads a warehouse clearance task by its scanned or typed task number, shows a summary of it,
 * and hands it on to the scanning screen. A scan or the load button goes through loadOnClick,
 * which rejects empty numbers and tasks already in the local pause store. loadData then fetches
 * the task and rebuilds each entry with its child items, and updataData fills in the counts and
 * the site list. The submit button runs saveData, which writes sites and child items locally and
 * then opens StockScaningActivity through turnToActivity. The flags bLoad (a task is loaded) and
 * bScan (a request is in flight) decide whether a new scan or load press loads a task or first
 * sends a revoke for the current one.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.CleanTaskEntity;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.logic.CleanTaskLogic;
import com.pelvaro.pda.logic.HewbListLogic;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 仓库清仓
 *
 */
public class WammPiececlearanceActivity extends ScanActivity {

    /**
     * Screen title taken from the launching intent; it also labels the MQ message and is forwarded
     * to the scanning screen.
     */
    private String activityTpye;

    private TextView title_tv;

    private EditText task_id;

    private ListView mListView;

    private EditText time_edt;

    private EditText mini_edt;

    private Button btn_load;

    /**
     * Set after a successful download. While it is set, the load button and scans take the revoke
     * path, and back queues a revoke.
     */
    private boolean bLoad;

    /**
     * True while a load or revoke request is waiting for its reply; scanData ignores codes during
     * that time.
     */
    private boolean bScan;

    private Button btn_ok;

    /**
     * Downloaded task entries. They are null until a successful load and are reset by initParamers
     * before every download, so saving is only offered for a completed load.
     */
    private List<CleanTaskEntity> cleanList;

    /**
     * Distinct dispatch site names in first-seen order, built by updataData and both stored in
     * preferences and passed to the next screen.
     */
    private ArrayList<String> siteNameList;

    /**
     * Task number read from the input field in loadOnClick. It is used for the download, for
     * revokes, and for the next screen.
     */
    private String taskNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_clearstock_task_);
        initView();
        initValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any failure to publish is swallowed, so resuming the screen does not depend on the
        // message queue.
        try {
            AneMqFactory.getInstance().publishMessage(this, "仓库管理", activityTpye + "扫描任务下拉");
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(task_id, time_edt, mini_edt, title_tv, btn_ok, btn_load, mListView);
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title);
        task_id = (EditText) findViewById(R.id.task_id);
        task_id.requestFocus();
        mListView = (ListView) findViewById(R.id.end_edt);
        time_edt = (EditText) findViewById(R.id.d_s_d);
        mini_edt = (EditText) findViewById(R.id.mini);
        btn_load = (Button) findViewById(R.id.load_task_id);
        btn_ok = (Button) findViewById(R.id.submit);
        btn_load.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a task loaded, the press clears bLoad and sends a revoke; when the revoke
                // succeeds, submitData reloads whatever number is now in the field.
                if (bLoad) {
                    bLoad = false;
                    submitData();
                } else {
                    loadOnClick();
                }

            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cleanList != null && cleanList.size() > 0) {
                    saveData();
                } else {
                    ToastTools.show(WammPiececlearanceActivity.this, "请先下载清仓数据！");
                }
            }
        });
        // Input type 0 stops the soft keyboard from opening for this field, so the number normally
        // arrives from the scanner.
        task_id.setInputType(0);
    }

    private void initValue() {
        activityTpye = getIntent().getStringExtra("activityTpye");
        if (!StringUtils.isEmpty(activityTpye)) {
            title_tv.setText(activityTpye);
        }
    }

    /**
     * Clears the previous summary and data before each download, so a failed download leaves
     * nothing that can be saved.
     */
    private void initParamers() {
        mini_edt.setText("");
        time_edt.setText("");
        mListView.setAdapter(null);
        cleanList = null;
    }

    private void loadOnClick() {
        taskNo = task_id.getText().toString().trim();
        // checkForSave shows its own message when the task is already paused and then returns
        // false, which also leads to this branch.
        if (!StringUtils.isEmpty(taskNo) && checkForSave(taskNo)) {
            loadData();
        } else {
            ToastTools.show(WammPiececlearanceActivity.this, "请扫描或输入清仓编号！");
        }
    }

    @Override
    public void scanData(String codeString) {
        // The new code is written to the field before submitData runs. The revoke therefore uses
        // the old taskNo, and after success loadOnClick reads the new code from the field.
        if (!bScan) {
            SoundAndVibratorUtil.playScanNormal();
            task_id.setText(codeString);
            if (bLoad) {
                bLoad = false;
                submitData();
            } else {
                loadOnClick();
            }
        }
    }

    /**
     * Looks the task number up in the local pause store. It returns false if any paused record
     * exists; a query error is only logged and counts as not paused.
     */
    private boolean checkForSave(String taskId) {
        try {
            // 转义单引号，避免拼接的查询条件被篡改
            List<PauseDataBean> Query = PauseDataLogic.Query("taskNo ='" + taskId.replace("'", "''") + "'");
            if (Query != null && Query.size() > 0) {
                ToastTools.show(this, "该任务号已暂存，请从任务暂存集执行！");
                Query.clear();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void back(View v) {
        // A loaded task that is left by the back key is queued for revoking rather than sent at
        // once.
        if (bLoad) {
            addSubmitData();
        }
        finish();
    }

    /**
     * Builds the same revoke entity that submitData sends, but hands it to AppData's submit queue
     * instead of calling the server.
     */
    private void addSubmitData() {
        SubmitBean entity = new SubmitBean();
        entity.setUuid(UUID.randomUUID().toString());
        entity.setTaskNo(taskNo);
        entity.setScanType("28");
        entity.setType("revoke");
        AppData.getInstance().addSubmitData(entity);
    }

    /**
     * Entries whose service type contains the first label count toward times1/pcs1, those with the
     * second label toward times2/pcs2, and any other entry adds only its site. Example: two
     * first-label entries with 2 and 3 children plus one second-label entry with 1 child give "2票
     * / 5件" and "1票 / 1件".
     */
    protected void updataData() {
        // The LinkedHashSet drops repeated site names but keeps the order in which they first
        // appear.
        Set<String> set = new LinkedHashSet<>();
        int times1 = 0, pcs1 = 0, times2 = 0, pcs2 = 0;
        for (CleanTaskEntity mVo : cleanList) {
            if (mVo.getServiceType().contains("定时达")) {
                times1++;
                pcs1 = pcs1 + mVo.getHewbList().size();
            } else if (mVo.getServiceType().contains("MiNi电商小包")) {
                times2++;
                pcs2 = pcs2 + mVo.getHewbList().size();
            }
            set.add(mVo.getDispatchSiteName());
        }
        siteNameList = new ArrayList<>();
        siteNameList.addAll(set);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.array_adapter_item, R.id.name_tv,
                siteNameList);
        mListView.setAdapter(adapter);
        time_edt.setText(times1 + "票 / " + pcs1 + "件");
        mini_edt.setText(times2 + "票 / " + pcs2 + "件");
    }

    /**
     * @方法描述 将下载的清仓数据保存到本地表，然后进入扫描界面
     */
    private void saveData() {
        // The database work runs on the cache pool. The progress dialog is closed in finally, and
        // on an exception the error is only logged and the screen stays open.
        Progress.showProgress(this, "正在保存数据...");
        AppData.getCachePool().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Sites are inserted first, then every entry's child items are flattened into
                    // one list for insertion.
                    CleanTaskLogic.insertSite(cleanList);
                    List<HewbList> tempList = new ArrayList<HewbList>();
                    for (CleanTaskEntity clean : cleanList) {
                        tempList.addAll(clean.getHewbList());
                    }
                    // 每 500 条分批插入
                    if (tempList.size() > 500) {
                        // The list is split into batches of 500, and the last batch takes the
                        // remainder. Example: 1201 items give ceil(2.402) = 3 batches, covering
                        // 0–500, 500–1000 and 1000–1201; lists of 500 or fewer go in a single
                        // call.
                        int length = (int) Math.ceil(tempList.size() / 500.0);
                        for (int index = 0; index < length; index++) {
                            if (index + 1 == length) {
                                HewbListLogic.insertHewblist(tempList.subList(index * 500, tempList.size()));
                            } else {
                                HewbListLogic.insertHewblist(tempList.subList(index * 500, (index + 1) * 500));
                            }
                        }
                    } else {
                        HewbListLogic.insertHewblist(tempList);
                    }
                    // The site list is saved as JSON in preferences as well as sent in the intent.
                    SPTools.getInstance().saveSetValue("siteNameList", new Gson().toJson(siteNameList));
                    turnToActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Progress.dismissProgress();
                }
            }
        });
    }

    /**
     * Passes the title, entries, task number and sites to the scanning screen, then finishes this
     * screen through the app manager so it is not left in the back stack.
     */
    protected void turnToActivity() {
        Intent intent = new Intent(this, StockScaningActivity.class);
        intent.putExtra("activityTpye", activityTpye);
        intent.putExtra("cleanList", (Serializable) cleanList);
        intent.putExtra("taskNo", taskNo);
        intent.putExtra("siteNameList", siteNameList);
        startActivity(intent);
        AppManagerTools.getAppManager().finishActivity(this);
    }

    /**
     * @方法描述 下拉任务
     */
    private void loadData() {
        try {
            initParamers();
            Progress.showProgress(this, "");
            // Cleared in both callbacks, so scans are blocked only until the server replies or the
            // request fails.
            bScan = true;
            Api.cleanTaskService(taskNo, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    bScan = false;
                    try {
                        ResultBean parseObject = JSONObject.parseObject(response.toString(),
                                ResultBean.class);
                        Log.i(TAG, parseObject.toString());
                        // Only a result flag of 1 counts as success. Otherwise the server's
                        // failure reason is shown and bLoad stays false.
                        if (parseObject.getResultFlag() == 1) {
                            bLoad = true;
                            JSONArray array = JSONArray.parseArray(parseObject.getResponseStr());
                            // First pass: the raw response is read generically so that each
                            // entry's "hEwbNoArray" text can be taken out.
                            cleanList = JSON.toJavaObject(array, List.class);
                            List<String[]> tempHewbList = new ArrayList<>();
                            for (int index = 0; index < cleanList.size(); index++) {
                                JSONObject parseObject2 = JSON
                                        .parseObject(JSON.toJSONString(cleanList.get(index)));
                                String hewb = parseObject2.getString("hEwbNoArray");
                                // Strips brackets and quotes, then splits on commas. For example,
                                // ["A1","A2"] becomes "A1,A2" and then {"A1","A2"}.
                                String replace = hewb.replace("[", "").replace("]", "").replace("\"", "");
                                String[] split = replace.split(",");
                                tempHewbList.add(split);
                            }

                            // Second pass parses typed entities from the same response string, so
                            // index i here matches index i in tempHewbList.
                            cleanList = JSONArray.parseArray(parseObject.getResponseStr(),
                                    CleanTaskEntity.class);
                            if (cleanList != null && cleanList.size() > 0) {
                                for (int i = 0; i < cleanList.size(); i++) {
                                    List<HewbList> hewbList = new ArrayList<>();
                                    String ewbNo = cleanList.get(i).getEwbNo();
                                    // Each child number becomes a HewbList that carries its
                                    // parent's ewbNo; this is the list saveData later inserts.
                                    for (String hEwbNo : tempHewbList.get(i)) {
                                        HewbList mHewbList = new HewbList();
                                        mHewbList.setEwbNo(ewbNo);
                                        mHewbList.setHewbNo(hEwbNo);
                                        hewbList.add(mHewbList);
                                    }
                                    cleanList.get(i).sethEwbNoArray(tempHewbList.get(i));
                                    cleanList.get(i).setHewbList(hewbList);
                                }
                            }
                            updataData();
                        } else {
                            ToastTools.show(WammPiececlearanceActivity.this, parseObject.getFailureReason());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This sits outside the inner try, so the progress dialog closes after both a
                    // success and a parse error.
                    Progress.dismissProgress();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    bScan = false;
                    ToastTools.show(WammPiececlearanceActivity.this, "网络连接异常，请检查网络！");
                    Log.i(TAG, error.toString());
                    Progress.dismissProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a revoke for the current taskNo. When taskNo is empty, nothing is shown or sent and
     * bScan is left unchanged.
     */
    private void submitData() {
        try {
            if (!StringUtils.isEmpty(taskNo)) {
                Progress.showProgress(this, "");
                bScan = true;
                SubmitBean entity = new SubmitBean();
                entity.setUuid(UUID.randomUUID().toString());
                entity.setTaskNo(taskNo);
                entity.setScanType("28");
                entity.setType("revoke");
                Api.taskSubmitService(entity, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ResultBean parseObject = JSONObject.parseObject(response.toString(),
                                    ResultBean.class);
                            Log.i(TAG, parseObject.toString());
                            if (parseObject.getResultFlag() == 1) {
                                // bLoad is checked when the reply arrives. Both callers clear it
                                // beforehand, so the usual path reloads the task; if it has been
                                // set again, the screen closes instead.
                                if (bLoad) {
                                    Progress.dismissProgress();
                                    AppManagerTools.getAppManager().finishActivity(WammPiececlearanceActivity.this);
                                } else {
                                    Progress.dismissProgress();
                                    bScan = false;
                                    loadOnClick();
                                }
                            } else {
                                ToastTools.show(WammPiececlearanceActivity.this, parseObject.getFailureReason());
                                Progress.dismissProgress();
                                // After a failed revoke bScan is cleared so scanning works again,
                                // but bLoad stays false, so the next press loads rather than
                                // revokes.
                                bScan = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            bScan = false;
                            Progress.dismissProgress();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        bScan = false;
                        ToastTools.show(WammPiececlearanceActivity.this, "网络连接异常，请检查网络！");
                        Log.i(TAG, error.toString());
                        Progress.dismissProgress();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
