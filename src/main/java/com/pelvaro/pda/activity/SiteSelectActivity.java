/*
 * Lets the user find a site by code and hands the chosen one back to the calling activity as its
 * result. Keyboard entry into the search box triggers a query through SiteLogic on the UI thread
 * once the text has at least four characters. search() runs the same query on a background thread
 * and reports back through handler messages 4, 5 and 6. Both paths end in setData, which rebuilds
 * the list. Confirming a tapped row returns that Site under the "site" extra with RESULT_OK and
 * finishes.
 */
package com.pelvaro.pda.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.DepartmentAdapter;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.logic.SiteLogic;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择部门
 */
public class SiteSelectActivity extends BaseActivity {

    /**
     * Replaced on every setData call; the row click listener reads items from whichever adapter is
     * current at the time of the tap.
     */
    private DepartmentAdapter adapter;

    private EditText search_key;
    private ListView dept_listview;

    /**
     * Loading dialog, recreated by message 1 or 4 and dismissed by the success or failure message
     * that follows it.
     */
    private Dialog d;
    private List<Site> depts, sites;
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        // The handler is built without an explicit Looper, so it runs on the thread that created
        // the activity, and its cases may touch views and dialogs.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    d = Utils.createLoadingDialog(SiteSelectActivity.this,
                            "加载中");
                    d.show();
                    break;
                case 2:
                    setData(depts);
                    d.dismiss();
                    break;
                case 3:
                    // Relies on message 4 having already created d; search() sends 4 before
                    // starting the query, so d is set when 5 or 6 arrives.
                    d.dismiss();
                    Utils.toast("数据加载失败", SiteSelectActivity.this);
                    break;

                case 4:
                    d = Utils.createLoadingDialog(SiteSelectActivity.this,
                            "加载中");
                    d.show();
                    break;
                case 5:
                    setData(sites);
                    d.dismiss();
                    break;
                case 6:
                    d.dismiss();
                    Utils.toast("数据加载失败", SiteSelectActivity.this);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_dept_select);
        initview();
    }


    @Override
    protected void onDest() {
        // Frees the views, adapter and dialog through ReleaseResUtil when the base activity's
        // teardown hook runs.
        ReleaseResUtil.releaseView(search_key, dept_listview);
        ReleaseResUtil.releaseAdapter(adapter);
        ReleaseResUtil.releaseDialog(d);
    }

    /**
     * 设置数据
     */
    private void setData(List<Site> list) {
        adapter = new DepartmentAdapter(this, list);
        dept_listview.setAdapter(adapter);
        // A new click listener is attached on every refresh, bound to the adapter just created.
        dept_listview.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                final Site site = (Site) adapter.getItem(arg2);

                AlertDialog.Builder builder = new AlertDialog.Builder(SiteSelectActivity.this);
                builder.setMessage("确认选择吗？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int i) {
                        Intent intent = new Intent();
                        // Site is delivered to the caller through the "site" extra together with
                        // RESULT_OK.
                        intent.putExtra("site", site);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
    }

    private void initview() {
        search_key = (EditText) findViewById(R.id.search_key);
        search_key.requestFocus();
        dept_listview = (ListView) findViewById(R.id.dept_listview);

        // TYPE_NULL keeps the soft keyboard from opening, so text reaches this box only through
        // key events.
        search_key.setInputType(EditorInfo.TYPE_NULL);
        search_key.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // The length check is on untrimmed text: "AB1" does not query, while "AB12" or
                // "AB1 " does.
                if (search_key.getText().toString().length() >= 4) {
                    // An empty list is the fallback, so a failed query clears the rows instead of
                    // leaving the old results.
                    List<Site> siteList = new ArrayList<>();
                    try {
                        // Unlike search(), this query runs on the UI thread, with no loading
                        // dialog and no toast on failure.
                        siteList = SiteLogic.Query("siteCode like '%" + search_key.getText().toString().trim().replace("'", "''") + "%' and rdStatus = 1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setData(siteList);
                }
            }
        });
    }

    /**
     * The View parameter matches the signature Android requires for a click handler declared in a
     * layout.
     */
    public void search(View view) {
        final String id = search_key.getText().toString().trim();
        // Input made only of whitespace trims to empty and is rejected before any thread starts.
        if (StringUtils.isEmpty(id)) {
            Utils.toast("搜索条件不能为空", this);
        } else {
            new Thread() {
                public void run() {
                    // Message 4 shows the loading dialog before the query begins.
                    handle.sendEmptyMessage(4);
                    try {
                        // quotes are doubled so the search text stays inside the SQL literal
                        sites = SiteLogic.Query("siteCode like '%" + id.replace("'", "''") + "%' and rdStatus = 1");
                        Utils.outLog("有" + sites.size() + "条数据");
                        // Sent only after sites has been assigned, so message 5 renders the new
                        // results; any exception thrown earlier goes to message 6 instead.
                        handle.sendEmptyMessage(5);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handle.sendEmptyMessage(6);
                    }
                }
            }.start();
        }
    }

}
