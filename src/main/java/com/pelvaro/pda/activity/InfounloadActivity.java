/*
 * Shows the unload tasks passed in through the intent extra "blist" and lets the user pick one
 * with the adapter's selection, then either return it to the server with a reason or open the scan
 * screen for it. Both buttons first look up locally paused data for the selected task's list
 * number and refuse with a toast if any record exists. Returning goes through a dialog built once
 * by getBackDialog, whose spinner sets selectIndex and whose OK button runs backToFdm. On a
 * successful return the row leaves both blist and the adapter, so later indexes stay in step.
 * Double-tapping the same row within two seconds opens a detail screen for that record.
 */
package com.pelvaro.pda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * @Descrpition <卸车任务>
 */
public class InfounloadActivity extends BaseActivity implements View.OnClickListener{

    private ListView list_tmp_task1;
    private Button tuihui, zhixing;
    private TextView tv_tv;
    /**
     * Positions from mAdapter.getSelectIndex() index straight into this list, so rows must only be
     * removed together with a fresh setData on the adapter, as backToFdm does.
     */
    private List<TaskRecord> blist;

    private HandelTaskAdapter mAdapter;
    private AlertDialog backDialog;
    /**
     * The spinner shows these strings in this order, and backToFdm sends the one at selectIndex as
     * the return reason.
     */
    private static final String[] BackReason = {"现人手不足", "现有其他车辆操作", "任务分批错误，请核实", "时间不充裕", "其他"};
    /**
     * Written by the spinner listener; it starts at 0, so the first reason is used if the listener
     * has not fired.
     */
    private int selectIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_unload);
        // Must run before updataView, which uses tv_tv and mAdapter created here.
        initview();
        title("卸车任务");
        updataView();
        initListener();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the message is published again each time the user comes back to
        // this screen.
        AneMqFactory.getInstance().publishMessage(this, "任务管理", "卸车任务");
    }

    @Override protected void onDest() {
        ReleaseResUtil.releaseView(list_tmp_task1, tuihui, zhixing, tv_tv);
        ReleaseResUtil.releaseAdapter(mAdapter);
        ReleaseResUtil.releaseDialog(backDialog);

    }

    private void initview() {
        tuihui = (Button) findViewById(R.id.tuihui);
        zhixing = (Button) findViewById(R.id.zhixing);
        tv_tv = (TextView) findViewById(R.id.tv_view);
        list_tmp_task1 = (ListView) findViewById(R.id.list_tmp_task1);
        tuihui.setOnClickListener(this);
        zhixing.setOnClickListener(this);
        mAdapter = new HandelTaskAdapter(this, list_tmp_task1);
        list_tmp_task1.setAdapter(mAdapter);
    }

    private void updataView(){
        // Unchecked cast: the extra is expected to be a serializable List of TaskRecord; if it is
        // absent the list stays empty and only a toast is shown.
        blist = (List<TaskRecord>) getIntent().getSerializableExtra("blist");
        if (blist!=null) {
            tv_tv.setVisibility(View.VISIBLE);
            mAdapter.setData(blist);
        }else {
            ToastTools.show(getApplicationContext(), "没有数据");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tuihui:
                // A negative selection index means no row is checked.
                if (mAdapter.getSelectIndex()>=0) {
                    /** 检查是否暂存 */
                    String taskNo = blist.get(mAdapter.getSelectIndex()).getEwbsListNo();
                    try {
                        // Single quotes in the task number are doubled so it stays inside the
                        // quoted value, e.g. O'K becomes 'O''K'.
                        List<PauseDataBean> list = PauseDataLogic.Query("taskNo =\'" + String.valueOf(taskNo).replace("'", "''") + "\'");
                        if (list!=null&&list.size()>0) {
                            ToastTools.show(this, "该任务已暂存，请先放弃任务！");
                            // Only empties the returned list; the stored paused data is untouched.
                            list.clear();
                        }else {
                            // The dialog is created on first use and shown again on later taps.
                            getBackDialog().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else {
                    ToastTools.show(this,"请勾选卸车任务");
                }
                break;
            case R.id.zhixing:
                if (mAdapter.getSelectIndex() >= 0) {
                    String taskNo = blist.get(mAdapter.getSelectIndex()).getEwbsListNo();
                    try {
                        List<PauseDataBean> list = PauseDataLogic.Query("taskNo= \'" + String.valueOf(taskNo).replace("'", "''") + "\'");
                        if (list != null && list.size() > 0) {
                            ToastTools.show(this, "该任务数据已暂存，请从卸车暂存集执行！");
                            list.clear();
                            // Leaves the switch so the scan screen is not opened for a paused
                            // task.
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Also reached when the paused-data query throws, since that exception is only
                    // printed.
                    Intent intent = new Intent(this, UnloadingScanActivity.class);
                    intent.putExtra("taskNo", taskNo);
                    startActivity(intent);
                    // Closes this list so the scan screen replaces it.
                    AppManagerTools.getAppManager().finishActivity(this);
                }else {
                    ToastTools.show(this,"请勾选卸车任务");
                }
                break;
        }
    }
    /**
     * 返回按钮
     * @param view
     */
    public void backshow(View view){

        AppManagerTools.getAppManager().finishActivity(this);
    }
    /**
     * 创建退回原因提示框
     *
     */
    @SuppressLint("InlinedApi") public AlertDialog getBackDialog() {
        // Built only once; later calls return the same dialog, keeping its spinner choice and
        // listeners.
        if (backDialog == null) {
            /** Dialog初始化 */
            backDialog = new AlertDialog.Builder(this).show();
            backDialog.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.hande_spinner, null);
            int width = getWindowManager().getDefaultDisplay().getWidth();

            backDialog.getWindow().setContentView(view);
            // Width is 15/16 of the display in integer math, e.g. 1080 * 15 / 16 = 1012 pixels.
            backDialog.getWindow().setLayout(width * 15 / 16, ViewGroup.LayoutParams.WRAP_CONTENT);
            /**
             * +---------初始化控件-------------+
             **/
            Spinner spinner = (Spinner) view.findViewById(R.id.Spinner01);// 获取资源
            Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
            Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, BackReason); // 创建
            // 数组适配器
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // 设置下拉列表中显示的项
            spinner.setAdapter(arrayAdapter); // 将适配器加入到下拉列表中
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // This assigns the activity's selectIndex field, not the one inside the list
                    // click listener.
                    selectIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            /**
             * +---------设置按钮监听-------------+
             **/
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog stays open while the request runs; backToFdm's callbacks dismiss
                    // it.
                    backToFdm();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    backDialog.dismiss(); // 隐藏Dialog
                }
            });
        }
        return backDialog;
    }

    private void initListener() {
        list_tmp_task1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Separate from the activity field of the same name: it remembers the row tapped last,
            // for double-tap detection only.
            private int selectIndex;// 上一个选中项
            private int count;// 被点击的次数
            private long firClick;// 第一次点击的时间
            private long secClick;// 第二次点击的时间

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                count++;
                // First tap of a possible pair records its time.
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    // Example: tapping row 3 at 0 ms and again at 1500 ms opens the detail screen;
                    // tapping row 5 at 1500 ms instead makes that tap the new first tap.
                    if (secClick - firClick < 2000) {// 双击事件
                        // 在两次点击间隔小于2秒时，且上一次点击的项也为这一项，才判断是双击,可以自行设置时间间隔
                        if (selectIndex == position) {
                            Intent intent = new Intent(InfounloadActivity.this, InfObvioustask.class);
                            intent.putExtra("btaskRecord", (Serializable)blist.get(position));
                            startActivity(intent);

                            // 进行两次点击都需要做的事情
                            count = 0;
                            firClick = 0;
                            secClick = 0;

                        } else {
                            // 第二次选中的项跟前一次的不同，需要把该项设为选中项和第一次点击项
                            count = 1;// 第二次的点击算作第一次
                            // Keeps the second tap's time so a third tap on row 5 is measured from
                            // it.
                            firClick = secClick;// 把第二次点击时间记为第一次点击
                        }
                    } else {
                        // A second tap 2000 ms or more later resets everything, so this tap does
                        // not start a new pair; the next tap does.
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }
                // Updated after the checks so the comparison above always sees the previously
                // tapped row.
                selectIndex = position;
            }
        });
    }
    /**
     * Builds the return request from the selected task, the current time, the logged-in user's
     * name and the chosen reason, then sends it through Api.taskBackService.
     */
    protected void backToFdm() {
        final HandelTaskentiy data = new HandelTaskentiy();
        // Captured as final so the callback removes the row that was actually sent, even if the
        // selection changes while the request is pending.
        final int index = mAdapter.getSelectIndex();
        data.setEwbsListNo(blist.get(index).getEwbsListNo());
        data.setBackTime(TimeUtils.getCurrentTimeInString());
        data.setBackUser(AppData.getInstance().getUser_2().getEmployeeName());
        data.setBackReason(BackReason[selectIndex]);
        try {
            Progress.showProgress(this, "退回执行中...");
            Api.taskBackService(data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean result = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, result.toString());
                        // A result flag of 1 means the server accepted the return; any other value
                        // shows its failure reason.
                        if(result.getResultFlag() == 1){
                            blist.remove(index);
                            // Clearing the selection stops the old index from pointing at the row
                            // that moved up into its place.
                            mAdapter.setSelectIndex(-1);
                            mAdapter.setData(blist);
                            ToastTools.show(InfounloadActivity.this, "退回成功！");
                        }else{
                            ToastTools.show(InfounloadActivity.this, "退回失败"+ result.getFailureReason());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not parsing succeeded, so the progress indicator and dialog
                    // always close after a response.
                    Progress.dismissProgress();
                    getBackDialog().dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure the task stays in the list and can be returned again.
                    Progress.dismissProgress();
                    getBackDialog().dismiss();
                    ToastTools.show(InfounloadActivity.this, "网络连接异常，请检查网络！");
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or sending the request, closing the progress
            // indicator and dialog just as the callbacks do.
            Progress.dismissProgress();
            getBackDialog().dismiss();
            e.printStackTrace();
        }
    }


}
