/*
 * Shows the loading tasks handed over by the previous screen and lets the user either send a
 * selected task back to the server with a reason or start scanning it. The list arrives as the
 * "alist" intent extra and is kept in alist. The adapter holds the selected row index, which both
 * buttons and the return request read. Before a task is returned or executed, the local
 * paused-data store is queried by task number, and a task that has paused data is blocked.
 * Returning goes through a reason dialog, built on first use, whose confirm button calls
 * backToFdm; a double tap on a row opens the task detail screen.
 */
package com.pelvaro.pda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.HandelTaskAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.HandelTaskentiy;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;

import java.io.Serializable;
import java.util.List;

/**
 * 装车任务：退回和执行
 */
public class InfHandelTaskActivity extends BaseActivity implements View.OnClickListener {

    private ListView list_tmp_task1;//任务明细
    private TextView tv_view;
    private List<TaskRecord> alist;
    private HandelTaskAdapter mAdapter;
    private Button tuihui, zhixing;
    /**
     * Reasons offered in the return dialog; the spinner position saved in selectIndex indexes this
     * array directly, so this order is both the order shown and the text sent to the server.
     */
    private final static String[] BackReason = {"现人手不足",
            "现有其他车辆操作", "任务分批错误，请核实", "时间不充裕",
            "其他"};
    /**
     * Spinner position of the chosen return reason; it starts at 0, which maps to the first entry
     * of BackReason.
     */
    private int selectIndex;
    /**
     * Created once by getBackDialog and reused on later calls.
     */
    private AlertDialog backDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_handel_task);
        initview();
        // updataView uses mAdapter and tv_view, so it must run after initview has created them.
        updataView();
        initListener();
    }

    protected void onResume() {
        super.onResume();
        // Publishes these two labels through the message factory each time the screen comes to the
        // foreground.
        AneMqFactory.getInstance().publishMessage(this, "任务管理", "装车任务");
    }

    protected void onDest() {
        ReleaseResUtil.releaseView(list_tmp_task1, tuihui, zhixing, tv_view);
        ReleaseResUtil.releaseAdapter(mAdapter);
        ReleaseResUtil.releaseDialog(backDialog);
    }

    private void initview() {
        tuihui = (Button) findViewById(R.id.tuihui);
        zhixing = (Button) findViewById(R.id.zhixing);
        tv_view = (TextView) findViewById(R.id.tv_view);
        list_tmp_task1 = (ListView) findViewById(R.id.list_tmp_task1);
        tuihui.setOnClickListener(this);
        zhixing.setOnClickListener(this);
        mAdapter = new HandelTaskAdapter(this, list_tmp_task1);
        list_tmp_task1.setAdapter(mAdapter);

        title("装车任务");
    }

    private void updataView() {
        // The list is read back from the serializable extra; if the extra is absent, alist stays
        // null and the adapter is never filled.
        alist = (List<TaskRecord>) getIntent().getSerializableExtra("alist");
        if (alist != null) {
            tv_view.setVisibility(View.VISIBLE);
            mAdapter.setData(alist);
        } else {
            ToastTools.show(getApplicationContext(), "没有数据");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tuihui:
                //退回
                if (mAdapter.getSelectIndex() >= 0) {
                    String taskNo = alist.get(mAdapter.getSelectIndex()).getEwbsListNo();
                    try {
                        // The task number is quoted through sqlLiteral before it is placed in the
                        // query condition.
                        List<PauseDataBean> list = PauseDataLogic.Query("taskNo =" + sqlLiteral(taskNo));
                        // Any paused record for this task blocks the return; the user has to
                        // discard the paused data first.
                        if (list != null && list.size() > 0) {
                            ToastTools.show(this, "该任务已暂存，请先放弃任务！");
                            // The result is only used for the emptiness check.
                            list.clear();
                        } else {
                            // Reached only when no paused data exists; the dialog's confirm button
                            // performs the actual return.
                            getBackDialog().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastTools.show(this, "请勾选装车任务");
                }

                break;
            case R.id.zhixing:
                //执行
                if (mAdapter.getSelectIndex() >= 0) {
                    String taskNo = alist.get(mAdapter.getSelectIndex()).getEwbsListNo();
                    try {
                        List<PauseDataBean> beans = PauseDataLogic.Query("taskNo = " + sqlLiteral(taskNo));
                        if (beans != null && beans.size() > 0) {
                            ToastTools.show(this, "该任务数据已暂存，请从装车暂存集执行！");
                            beans.clear();
                            // Leaves the switch, so no scan screen is opened for a task that has
                            // paused data.
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only the task number is passed to the scan screen, and this screen is then
                    // closed through the app manager.
                    Intent intent = new Intent(this, LoadingscanActivity.class);
                    intent.putExtra("taskNo", taskNo);
                    startActivity(intent);
                    AppManagerTools.getAppManager().finishActivity(this);

                } else {
                    ToastTools.show(this, "请勾选装车任务");
                }

                break;
            default:
                break;
        }

    }

    /**
     * Closes this screen through the app manager; the View parameter matches the signature that
     * layout onClick handlers require.
     */
    public void backshow(View view) {
        AppManagerTools.getAppManager().finishActivity(this);
    }

    /**
     * Wraps the value in single quotes and doubles each embedded quote, e.g. A'B becomes 'A''B'; a
     * null value becomes the text null inside quotes.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 选择退回原因Dialog
     */
    @SuppressLint("InlinedApi")
    public AlertDialog getBackDialog() {
        // On the first call the dialog is built and shown in one step; later calls return the same
        // instance, and the caller shows or dismisses it.
        if (backDialog == null) {
            backDialog = new AlertDialog.Builder(this).show();
            // 点击空白处不取消Dialog
            backDialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.hande_spinner, null);
            // The dialog takes 15/16 of the screen width, e.g. 480 px gives 450 px.
            int width = this.getWindowManager().getDefaultDisplay().getWidth();
            // The custom layout replaces the content of the window of the dialog that is already
            // showing.
            backDialog.getWindow().setContentView(view);
            backDialog.getWindow().setLayout(width * 15 / 16, WindowManager.LayoutParams.WRAP_CONTENT);

            Spinner spinner = (Spinner) view.findViewById(R.id.Spinner01);
            Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
            Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);

            // 声明一个下拉列表的数组适配器
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                    BackReason);
            // 设置数组适配器的布局样式
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // 设置适配器

            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Saved so that backToFdm can pick the reason text.
                    selectIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends the return request; the dialog stays open until the response or the
                    // error arrives.
                    backToFdm();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is only dismissed, so the next show reuses the same spinner with
                    // its last selection.
                    backDialog.dismiss();
                }
            });
        }
        return backDialog;
    }

    private void initListener() {
        list_tmp_task1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Separate from the activity field of the same name; it tracks the last clicked row
            // only for double-click detection.
            int selectIndex;
            private int count = 0;//点击次数
            private long firClick = 0;//第1次点击 距离1970年1月1日 0点0份0秒的时间距离(ms)
            private long secClick = 0;//第2次点击 距离1970年1月1日 0点0份0秒的时间距离(ms)

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * 双击判断事件
                 * 同一项两次点击小于2秒 为双击事件
                 */
                count++;
                // count counts the clicks in the current pair; the first click only records its
                // time.
                if (count == 1) {
                    // 第一次点击
                    firClick = System.currentTimeMillis();

                } else if (count == 2) {
                    // 第二次点击
                    secClick = System.currentTimeMillis();
                    // Two clicks on the same row less than 2000 ms apart make a double click, e.g.
                    // clicks at 1000 and 2500 ms qualify, while clicks at 1000 and 3200 ms do not.
                    if (secClick - firClick < 2000) {
                        if (selectIndex == position) {
                            //双击事件

                            Intent intent = new Intent(InfHandelTaskActivity.this, InfObvioustask.class);
                            // The whole record is passed under ataskRecord, which the detail
                            // screen reads to fill its fields.
                            intent.putExtra("ataskRecord", (Serializable) alist.get(position));
                            startActivity(intent);
                            count = 0;
                            firClick = 0;
                            secClick = 0;
                        } else {
                            // The second click landed on another row, so it becomes the first
                            // click of a new pair.
                            count = 1;
                            firClick = secClick;
                        }

                    } else {
                        // Too slow, so the sequence resets and the next click starts over as a
                        // first click.
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }
                // Runs after every click, so the next click can compare positions.
                selectIndex = position;
            }
        });
    }

    /**
     * 退回
     */
    protected void backToFdm() {
        HandelTaskentiy data = new HandelTaskentiy();
        // The index is captured as final, so the callback removes the row that was selected when
        // the request was sent.
        final int index = mAdapter.getSelectIndex();
        data.setEwbsListNo(alist.get(index).getEwbsListNo());
        data.setBackTime(TimeUtils.getCurrentTimeInString());
        data.setBackUser(AppData.getInstance().getUser_2().getEmployeeName());
        // The reason text comes from the spinner position saved in the activity field selectIndex.
        data.setBackReason(BackReason[selectIndex]);
        try {
            Progress.showProgress(this, "退回执行中...");
            // The request is asynchronous; the listener or the error listener later closes the
            // progress indicator and the dialog.
            Api.taskBackService(data, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    //退回成功后刷新页面
                    try {
                        ResultBean bean = JSONObject.parseObject(response.toString(),
                                ResultBean.class);
                        Log.i(TAG, bean.toString());
                        // A resultFlag of 1 means success; any other value shows the failure
                        // reason from the server.
                        if (bean.getResultFlag() == 1) {
                            // Removes the returned task from the local list, clears the selection
                            // and refreshes the adapter, so the row disappears.
                            alist.remove(index);
                            mAdapter.setSelectIndex(-1);
                            mAdapter.setData(alist);
                            ToastTools.show(InfHandelTaskActivity.this, "退回成功！");
                        } else {
                            ToastTools.show(InfHandelTaskActivity.this, "退回失败" + bean.getFailureReason());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after both success and failure, even when parsing threw.
                    Progress.dismissProgress();
                    getBackDialog().dismiss();
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // 退回异常
                    Progress.dismissProgress();
                    getBackDialog().dismiss();
                    ToastTools.show(InfHandelTaskActivity.this, "网络连接异常，请检查网络！");

                }
            });
        } catch (Exception e) {
            Progress.dismissProgress();
            getBackDialog().dismiss();
            e.printStackTrace();
        }

    }
}
