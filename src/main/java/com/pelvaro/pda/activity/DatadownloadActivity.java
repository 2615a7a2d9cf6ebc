/*
 * Lets the user pick which reference tables to refresh from the server (sites, error types, inner
 * error categories and types, waybill rules) and downloads each one picked. For the first three,
 * dowunloadData reads the newest timestamp already stored in the matching local table, falls back
 * to a fixed start time when none is found, and sends it with the request. The rule download sends
 * no timestamp. Each request runs asynchronously through Api with its own success and error
 * callbacks, and successful results are stored through the matching Logic class. All requests
 * share one progress dialog and the submit button: starting a request disables the button, and
 * each callback path re-enables it.
 */
package com.pelvaro.pda.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ErrorCategory;
import com.pelvaro.pda.entiy.ErrorType;
import com.pelvaro.pda.entiy.ErrorTypeInner;
import com.pelvaro.pda.entiy.EwbRule;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.logic.ErrorCategoryLogic;
import com.pelvaro.pda.logic.ErrorTypeInnerLogic;
import com.pelvaro.pda.logic.ErrorTypeLogic;
import com.pelvaro.pda.logic.EwbRuleLogic;
import com.pelvaro.pda.logic.SiteLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state is four table checkboxes plus a select-all box. The select-all box drives the
 * others, but ticking the table boxes by hand never changes the select-all box, since only it has
 * a listener.
 */
public class DatadownloadActivity extends BaseActivity {
    private CheckBox
            site,
            error_type,
            inner_error,
            ewb_rule,
            isCheckALL;
    private Button submit;


    /**
     * Holds only the four table checkboxes, filled once in init. isCheckALL is kept out of it so
     * the select-all loop never toggles the box that triggered it.
     */
    private List<CheckBox> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_data_down);
        init();
        title("数据下载");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, not only on first creation, so the message
        // naming the menu section and this screen is published each time the screen becomes
        // visible.
        AneMqFactory.getInstance().publishMessage(this, "系统设置", "数据下载");
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(site,isCheckALL,submit);
    }

    /**
     * Must run after setContentView, because findViewById looks views up in the layout that call
     * inflated.
     */
    private void init() {

        inner_error = (CheckBox) findViewById(R.id.inner_error);
        ewb_rule = (CheckBox) findViewById(R.id.ewb_rule);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dowunloadData();
            }
        });
        error_type = (CheckBox) findViewById(R.id.error_type);
        site = (CheckBox) findViewById(R.id.site);
        // list is filled only after all four boxes have been looked up, so the select-all loop
        // never meets a null entry.
        list.add(site);
        list.add(error_type);
        list.add(inner_error);
        list.add(ewb_rule);
        isCheckALL = (CheckBox) findViewById(R.id.isCheckALL);
        isCheckALL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This reads the box's own state rather than the isChecked argument; inside this
                // callback the two match. Checking select-all ticks every table box, and
                // unchecking it clears every table box, including any the user ticked by hand
                // before.
                if (isCheckALL.isChecked()) {
                    for (CheckBox box : list) {
                        box.setChecked(true);
                    }
                } else {
                    for (CheckBox box : list) {
                        box.setChecked(false);
                    }
                }
            }
        });
    }


    /**
     * Entry point for the submit button. Each ticked table starts its own request in the order
     * site, error type, inner error, rule. Nothing waits for an earlier request to finish, so up
     * to four can be in flight at once and their callbacks can run in any order, each one closing
     * the shared dialog and re-enabling submit on its own.
     */
    public void dowunloadData() {
        // When no table is ticked, the method only shows a prompt and sends nothing.
        if (!(error_type.isChecked() || site.isChecked() || inner_error.isChecked() || ewb_rule.isChecked())) {
            ToastTools.show(this, "请选择下载数据！");
        } else {
            // This try covers only the synchronous work, meaning the local queries and starting
            // the requests. Exceptions thrown later inside the response callbacks are not caught
            // here.
            try {
                if (site.isChecked()) {
                    //先获取本地数据中最大的时间
                    Cursor cursor = AppData.getDBInstance().QuerySQL("SELECT max(lastTime) FROM com_pelvaro_pda_entiy_Site");
                    String lastTime = "";
                    // An aggregate query returns a single row, so the loop reads that one max
                    // value. On an empty table that value is SQL NULL.
                    while (cursor.moveToNext()) {
                        // The column is found by the literal expression text because SQLite names
                        // an unaliased result column after its expression. If the query text
                        // changes, this name must change with it.
                        lastTime = cursor.getString(cursor.getColumnIndex("max(lastTime)"));
                    }
                    cursor.close();
                    // When no stored timestamp is found, the fixed early start time is used, so
                    // the first sync asks for everything newer than it.
                    if (StringUtils.isEmpty(lastTime)) {
                        //定义开始时间
                        lastTime = "2000-08-15 14:37:11";
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("lastTime", lastTime);
                    // This second put uses the same key, so it replaces the raw string. Only the
                    // value returned by Utils.paresDate is sent.
                    map.put("lastTime", Utils.paresDate(lastTime));
                    // The dialog and the disabled button stop the user from starting the downloads
                    // again while this one runs. Every branch in both callbacks below undoes both.
                    Progress.showProgress(this, "");
                    submit.setEnabled(false);
                    Api.siteSyncService(map, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The Volley JSONObject is turned back into text and parsed by
                            // fastjson into a ResultBean. A resultFlag of 1 takes the success
                            // path, and any other value goes to the failure branch.
                            ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                            Log.i(TAG, resultBean.toString());
                            if (resultBean.getResultFlag() == 1) {
                                List<Site> sites = JSON.parseArray(resultBean.getResponseStr(), Site.class);
                                // A null or empty list is reported as the local site data already
                                // being up to date.
                                if (sites != null && sites.size() > 0) {
                                    ToastTools.show(DatadownloadActivity.this, "下载成功，正在更新数据！");
                                    //开始插入网点数据
                                    try {
                                        // Insert failures are only printed. The success toast has
                                        // already been shown, and the dialog still closes below.
                                        SiteLogic.insertSite(sites);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Progress.dismissProgress();
                                    submit.setEnabled(true);
                                } else {
                                    ToastTools.show(DatadownloadActivity.this, "当前网点数据已是最新！");
                                    Progress.dismissProgress();
                                    submit.setEnabled(true);
                                }
                            } else {
                                // The server's reason is shown as given, without the generic
                                // fallback message the other three downloads use when the reason
                                // is empty.
                                Utils.toast(resultBean.getFailureReason(), DatadownloadActivity.this);
                                Progress.dismissProgress();
                                submit.setEnabled(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network and HTTP errors reported by Volley land here. Only the UI
                            // state is restored; local data is left unchanged.
                            Progress.dismissProgress();
                            submit.setEnabled(true);
                            ToastTools.show(DatadownloadActivity.this, "网络连接异常，请检查网络！");
                        }
                    });
                }
                // Follows the same pattern as the site download, but reads lastTime from the
                // SaveErrorData table, sends only the parsed date, and stores the result as
                // ErrorType rows through ErrorTypeLogic.
                if (error_type.isChecked()) {
                    //先获取本地数据中最大的时间
                    Cursor cursor = AppData.getDBInstance().QuerySQL("SELECT max(lastTime) FROM com_pelvaro_pda_entiy_SaveErrorData");
                    String lastTime = "";
                    while (cursor.moveToNext()) {
                        lastTime = cursor.getString(cursor.getColumnIndex("max(lastTime)"));
                    }
                    cursor.close();
                    if (StringUtils.isEmpty(lastTime)) {
                        //定义开始时间
                        lastTime = "2000-08-15 14:37:11";
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("lastTime", Utils.paresDate(lastTime));


                    Progress.showProgress(this, "");
                    submit.setEnabled(false);
                    Api.slipSyncService(map, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                            Log.i(TAG, resultBean.toString());
                            if (resultBean.getResultFlag() == 1) {
                                // Despite its name, sites holds ErrorType rows here.
                                List<ErrorType> sites = JSON.parseArray(resultBean.getResponseStr(), ErrorType.class);
                                if (sites != null && sites.size() > 0) {
                                    ToastTools.show(DatadownloadActivity.this, "下载成功，正在更新数据！");
                                    try {
                                        ErrorTypeLogic.insertSite(sites);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Progress.dismissProgress();
                                    submit.setEnabled(true);
                                } else {
                                    ToastTools.show(DatadownloadActivity.this, "当前差错类型数据已是最新！");
                                    Progress.dismissProgress();
                                    submit.setEnabled(true);
                                }
                            } else {
                                // The reason is logged first. It is then shown if it is non-empty;
                                // otherwise a generic retry message is shown.
                                Log.e(TAG, "FailureReason:" + resultBean.getFailureReason());
                                if (!StringUtils.isEmpty(resultBean.getFailureReason())) {
                                    Utils.toast(resultBean.getFailureReason(), DatadownloadActivity.this);
                                } else {
                                    ToastTools.show(DatadownloadActivity.this, "下载失败，请稍后重试");
                                }
                                Progress.dismissProgress();
                                submit.setEnabled(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e(TAG, "VolleyError:" + volleyError.getMessage());
                            Progress.dismissProgress();
                            submit.setEnabled(true);
                            ToastTools.show(DatadownloadActivity.this, "网络连接异常，请检查网络！");
                        }
                    });
                }
                // This sync is keyed on lastUpdateTime instead of lastTime, both in the query
                // column name and in the request map key.
                if (inner_error.isChecked()) {
                    //先获取本地数据中最大的时间
                    Cursor cursor = AppData.getDBInstance().QuerySQL("SELECT max(lastUpdateTime) FROM com_pelvaro_pda_entiy_Inner_SaveErrorCategory");
                    String lastTime = "";
                    while (cursor.moveToNext()) {
                        lastTime = cursor.getString(cursor.getColumnIndex("max(lastUpdateTime)"));
                    }
                    cursor.close();
                    if (StringUtils.isEmpty(lastTime)) {
                        //定义开始时间
                        lastTime = "2000-08-15 14:37:11";
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("lastUpdateTime", Utils.paresDate(lastTime));


                    Progress.showProgress(this, "");
                    submit.setEnabled(false);
                    Api.slipInnerSyncService(map, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                            Log.i(TAG, resultBean.toString());
                            if (resultBean.getResultFlag() == 1) {
                                // Here the response string is an object holding two arrays,
                                // errorCategory and errorType, instead of a bare array.
                                JSONObject object = JSONObject.parseObject(resultBean.getResponseStr());
                                if (object != null && object.size() > 0) {
                                    List<ErrorCategory> errorCategories = JSON.parseArray(object.getString("errorCategory"), ErrorCategory.class);
                                    List<ErrorTypeInner> sites = JSON.parseArray(object.getString("errorType"), ErrorTypeInner.class);
                                    // Data is reported as current only when both arrays are empty.
                                    // If either one has rows, both lists go to their insert
                                    // methods, types first and then categories.
                                    if (errorCategories.size() == 0 && sites.size() == 0) {
                                        ToastTools.show(DatadownloadActivity.this, "当前差错类型数据已是最新！");
                                        Progress.dismissProgress();
                                        submit.setEnabled(true);
                                    } else {
                                        ToastTools.show(DatadownloadActivity.this, "下载成功，正在更新数据！");
                                        try {
                                            // Both inserts share one try block, so an exception
                                            // from the type insert skips the category insert.
                                            ErrorTypeInnerLogic.insertSite(sites);
                                            ErrorCategoryLogic.insertSite(errorCategories);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Progress.dismissProgress();
                                        submit.setEnabled(true);
                                    }
                                } else {
                                    ToastTools.show(DatadownloadActivity.this, "当前差错类型数据已是最新！");
                                    Progress.dismissProgress();
                                    submit.setEnabled(true);
                                }
                            } else {
                                Log.e(TAG, "FailureReason:" + resultBean.getFailureReason());
                                if (!StringUtils.isEmpty(resultBean.getFailureReason())) {
                                    Utils.toast(resultBean.getFailureReason(), DatadownloadActivity.this);
                                } else {
                                    ToastTools.show(DatadownloadActivity.this, "下载失败，请稍后重试");
                                }
                                Progress.dismissProgress();
                                submit.setEnabled(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e(TAG, "VolleyError:" + volleyError.getMessage());
                            Progress.dismissProgress();
                            submit.setEnabled(true);
                            ToastTools.show(DatadownloadActivity.this, "网络连接异常，请检查网络！");
                        }
                    });
                }

                // The rule download sends no timestamp. Its response object carries the rules
                // under the ruleArray key.
                if (ewb_rule.isChecked()) {
                    Progress.showProgress(this, "");
                    submit.setEnabled(false);
                    Api.getEwbRule(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject josnObject) {
                            ResultBean rb = JSONObject.parseObject(josnObject.toString(), ResultBean.class);
                            Log.i(TAG, rb.toString());
                            if (rb.getResultFlag() == 1) {
                                JSONObject object = JSONObject.parseObject(rb.getResponseStr());
                                if (object != null && object.size() > 0) {
                                    List<EwbRule> ewbRules = JSON.parseArray(object.getString("ruleArray"), EwbRule.class);
                                    if (ewbRules == null || ewbRules.size() == 0) {
                                        ToastTools.show(DatadownloadActivity.this, "当前运单规则已是最新！");
                                        Progress.dismissProgress();
                                        submit.setEnabled(true);
                                    } else {
                                        ToastTools.show(DatadownloadActivity.this, "下载成功，正在更新数据！");
                                        try {
                                            // Delete runs before the insert and inside the same
                                            // try block, so if it throws, the new rules are not
                                            // inserted.
                                            EwbRuleLogic.Delete("");
                                            EwbRuleLogic.insertEwbRule(ewbRules);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Progress.dismissProgress();
                                        submit.setEnabled(true);
                                    }
                                } else {
                                    ToastTools.show(DatadownloadActivity.this, "当前运单规则已是最新！");
                                    Progress.dismissProgress();
                                    submit.setEnabled(true);
                                }
                            } else {
                                Log.e(TAG, "FailureReason:" + rb.getFailureReason());
                                if (!StringUtils.isEmpty(rb.getFailureReason())) {
                                    Utils.toast(rb.getFailureReason(), DatadownloadActivity.this);
                                } else {
                                    ToastTools.show(DatadownloadActivity.this, "下载失败，请稍后重试");
                                }
                                Progress.dismissProgress();
                                submit.setEnabled(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.e(TAG, "VolleyError:" + volleyError.getMessage());
                            Progress.dismissProgress();
                            submit.setEnabled(true);
                            ToastTools.show(DatadownloadActivity.this, "网络连接异常，请检查网络！");
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while querying the database or starting a request restores the
                // button and the dialog. Downloads that started before the exception are not
                // cancelled, and their callbacks will restore the same state again when they
                // finish.
                e.printStackTrace();
                Progress.dismissProgress();
                submit.setEnabled(true);
            }
        }
    }
}
