/*
 * Shows the planned loading tasks fetched from the server and lets the user pick one row, then
 * either start scanning for it or send it back. getTaskList fills the shared data list, which the
 * adapter displays, and keeps only records whose task type is "装车". A row tap stores
 * selectPosition and taskNo, and executeVer and backTask both need that taskNo. Both first check
 * local paused data for the task, and backTask then goes through the confirmation dialog to
 * backToFdm. Any String posted on the default EventBus reloads the list, and onDest unregisters
 * and releases the views, adapter, list and dialog.
 */
package com.pelvaro.pda.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.LoadTaskAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.VolleyUntil;
import com.pelvaro.pda.entiy.HandelTaskentiy;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述:出发装车-装车任务
 **/
public class LoadTaskActivity extends BaseActivity implements View.OnClickListener{

    private Button back;
    private TextView tv_field_one;
    private TextView tv_field_two;
    private TextView tv_field_three;
    private TextView tv_field_four;
    private TextView tv_field_five;
    private ListView lv_load_task;
    /**
     * The adapter holds the same list instance as data, so later changes to data are pushed to it
     * through setData and setSelectPosition.
     */
    private LoadTaskAdapter adapter;//列表适配器
    private Button btn_load_no_task; // 装车无任务
    private Button btn_execute_task; // 执行该条任务
    private Button btn_back_task;// 退回该条任务

    /**
     * The number (getEwbsListNo) of the selected row, or null when no row is selected. executeVer
     * and backTask do nothing but show a tip while it is empty.
     */
    private String taskNo;//当前选中的行数据
    private ArrayList<TaskRecord> data;//数据源
    /**
     * Created on first use by showBackTaskTips and then reused. getTaskList dismisses it after a
     * reload.
     */
    private Dialog backDialog;
    /**
     * -1 means no row is selected. backToFdm removes the row at this index from data when the
     * server accepts the return.
     */
    private int selectPosition = -1; // 选择的item 的索引

    public static void startAC(Context ctx){
        // No extras are added, so this screen always starts with no selection and loads its list
        // in onCreate.
        Intent intent = new Intent(ctx,LoadTaskActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_task);
        // initView must run before initData, which attaches the adapter to lv_load_task, and
        // before initListener, which sets listeners on the buttons.
        initView();
        initData();
        initListener();
        // Registered after the list request has started, and unregistered in onDest. Any String
        // event triggers onReceivedRefresh.
        EventBus.getDefault().register(this);
    }

    private void initView(){
        title(getResources().getString(R.string.load_task_list));
        tv_field_one = (TextView) findViewById(R.id.tv_field_one);
        tv_field_two = (TextView) findViewById(R.id.tv_field_two);
        tv_field_three = (TextView) findViewById(R.id.tv_field_three);
        tv_field_four = (TextView) findViewById(R.id.tv_field_four);
        tv_field_five = (TextView) findViewById(R.id.tv_field_five);
        // Must follow the header findViewById calls above, because it writes texts into those
        // TextViews.
        initListHead();
        lv_load_task = (ListView) findViewById(R.id.lv_load_task);
        btn_load_no_task = (Button) findViewById(R.id.btn_load_no_task);
        btn_execute_task = (Button) findViewById(R.id.btn_execute_task);
        back = (Button) findViewById(R.id.back);
        btn_back_task = (Button)findViewById(R.id.btn_back_task);
    }

    private void initData(){
        // This instance is shared with the adapter for the whole life of the screen. getTaskList
        // clears and refills it, and backToFdm removes from it.
        data = new ArrayList<TaskRecord>();
        adapter = new LoadTaskAdapter(this,data);
        lv_load_task.setAdapter(adapter);
        getTaskList();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the MQ message is published each time, not only
        // on first launch.
        super.onResume();
        // MQ消息
        AneMqFactory.getInstance().publishMessage(this, "出发装车", "装车任务列表");
    }

    // 测试数据
    private void testData(){
          for (int i = 0; i < 20; i++) {
              TaskRecord record = new TaskRecord();
              record.setEwbsListNo("010212121212test" + i);
              record.setSiteName("上海分拨中心" + i);
              record.setNextSiteName("长沙分拨中心" + i);
              record.setCarNo("沪A123" + i);
              record.setExecuteUser("张" + i);
              data.add(record);
          }
    }

    private void initListener(){
        btn_load_no_task.setOnClickListener(this);
        btn_execute_task.setOnClickListener(this);
        back.setOnClickListener(this);
        btn_back_task.setOnClickListener(this);
        //选择行
        lv_load_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both the index and the number are kept. The index is used to remove the row
                // after a return, and the number is what gets checked and sent. A null item leaves
                // taskNo null, which counts as no selection.
                selectPosition = position;
                adapter.setSelectPosition(position);
                TaskRecord taskRecord  = adapter.getItem(position);
                taskNo = taskRecord == null? null : taskRecord.getEwbsListNo();
            }
        });
    }

    private void initListHead(){
        tv_field_one.setText(getResources().getString(R.string.ewbs_list_no));
        tv_field_two.setText(getResources().getString(R.string.start_dep));
        tv_field_three.setText(getResources().getString(R.string.arrive_dep));
        tv_field_four.setText(getResources().getString(R.string.car_no));
        tv_field_five.setText(getResources().getString(R.string.executor));
        tv_field_one.setPadding(1,1,1,1);
        tv_field_two.setPadding(1,1,1,1);
        tv_field_three.setPadding(1,1,1,1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                AppManagerTools.getAppManager().finishActivity(this);
                break;
            case R.id.btn_load_no_task:
                // Unlike executeVer, no taskNo extra is added, so the scan screen opens without a
                // planned task.
                Intent intent = new Intent(this,LoadingscanActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_execute_task:// 执行该条任务
                executeVer();
                break;
            case R.id.btn_back_task:// 退回该条任务
                backTask();
                break;
        }
    }

    /**
     * 获取待装任务列表
     */
    private void getTaskList() {
        // Shown before the request. Each callback dismisses it, and the success path does so
        // before parsing, so a parse error cannot leave it on screen.
        Progress.showProgress(this,"");
        try{
            Api.queryTaskList( new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Progress.dismissProgress();
                        // A resultFlag of 1 means success, and then responseStr holds a JSON array
                        // of TaskRecord.
                        ResultBean result = JSONObject.parseObject(response.toString(),ResultBean.class);
                        Log.i(TAG,result.toString());
                        if (result.getResultFlag() == 1){
                            // The list is cleared only on success, so after a failure the old rows
                            // and selection stay as they were.
                            data.clear();
                            List<TaskRecord> recordList = JSON.parseArray(result.getResponseStr(),TaskRecord.class);
                            if (recordList != null && recordList.size() > 0){
                                for (TaskRecord record : recordList){
                                    // Only loading tasks are kept. For example, 5 records of which
                                    // 2 have another task type give 3 rows.
                                    if ("装车".equals(record.getTaskType())){
                                        data.add(record);
                                    }
                                }
                            }
                            // Rows may have moved after a reload, so the selection is reset to
                            // none instead of pointing at a different task.
                            adapter.setData(data);
                            taskNo = null;//如果刷新了，先将指定的行数据置空
                            selectPosition = -1;
                            adapter.setSelectPosition(selectPosition);
                            // A confirmation left open would act on a task that is no longer
                            // selected, so it is closed.
                            if (backDialog != null && backDialog.isShowing()) {
                                backDialog.dismiss();
                            }
                        } else{
                            // If there is no failure reason, nothing is shown.
                            if (!StringUtils.isEmpty(result.getFailureReason())){
                                ToastTools.show(LoadTaskActivity.this,result.getFailureReason());
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Progress.dismissProgress();
                    // Uses the Volley message when there is one, and otherwise a generic
                    // network-error text.
                    if (volleyError != null && !StringUtils.isEmpty(volleyError.getMessage())){
                        ToastTools.show(LoadTaskActivity.this,volleyError.getMessage());
                    }else{
                        ToastTools.show(LoadTaskActivity.this,"网络连接异常，请检查网络！");
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //执行任务
    private void executeVer(){
        try {
            // A row must have been tapped since the last reload or return.
            if (StringUtils.isEmpty(taskNo)) {
                ToastTools.show(this, R.string.no_select_task_tips);
            } else {
            // sqlEscapeString wraps the number in single quotes and doubles any quote inside it.
            // For example, ab'c gives the clause taskNo = 'ab''c'.
            List<PauseDataBean> pauseDataBeans = PauseDataLogic.Query("taskNo = " + DatabaseUtils.sqlEscapeString(taskNo) + " ");
                // Any paused record for this task blocks the scan screen and shows a tip instead.
                if ((pauseDataBeans) != null && pauseDataBeans.size() > 0){
                    //当前列表有暂停数据
                    ToastTools.show(this,R.string.load_is_paused_tips);
                    pauseDataBeans.clear();
                } else{
                    //当前任务在暂停列表没有找到有效的装车数据，可以去执行装车
                    Intent intent = new Intent(this,LoadingscanActivity.class);
                    // The scan screen receives the selected number under the key "taskNo".
                    intent.putExtra("taskNo",taskNo);
                    startActivity(intent);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    //退回任务
    private void backTask(){
        try {
            if (StringUtils.isEmpty(taskNo)) {
                ToastTools.show(this, R.string.no_select_task_tips);
            } else {
                // The same paused-data lookup as in executeVer. A return is refused while paused
                // data exists for the task.
                List<PauseDataBean> pauseList = PauseDataLogic.Query("taskNo = " + DatabaseUtils.sqlEscapeString(taskNo) + " ");
                if (pauseList != null && pauseList.size() > 0){
                    ToastTools.show(this,R.string.back_is_paused_tips);
                    pauseList.clear();
                } else{//退回指定任务单
                    showBackTaskTips();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // 显示任务确定退回提示。
    private void showBackTaskTips() {
        // The dialog and its listener are built once. The listener reads the backDialog field,
        // which is already assigned by the time a button can be clicked.
        if (backDialog == null) {
            backDialog = DialogUtil.showTips2Button(this, "", "确定删除该条任务吗？", false, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                    case R.id.ok_btn:
                        backDialog.dismiss();
                        // The dialog is dismissed before the request so it cannot be confirmed
                        // twice during the same return.
                        backToFdm();
                        break;
                    case R.id.cancel_btn:
                        backDialog.dismiss();
                        break;
                    }
                }
            });
        }
        // Avoids calling show on a dialog that is already visible.
        if (!backDialog.isShowing()) {
            backDialog.show();
        }
    }

    /**
     *退回功能
     */
    private void backToFdm(){
        // The request carries the selected number, the current time, the logged-in employee's name
        // and an empty reason.
        HandelTaskentiy task = new HandelTaskentiy();
        //退回的单号
        task.setEwbsListNo(taskNo);
        //退回时间
        task.setBackTime(TimeUtils.getCurrentTimeInString());
        //退回人
        task.setBackUser(AppData.getInstance().getUser_2().getEmployeeName());
        //退回原因
        task.setBackReason("");
        try {
            Progress.showProgress(this,"退回执行中...");
            Api.taskBackService(task, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                    ResultBean result = JSONObject.parseObject(response.toString(), ResultBean.class);
                    Log.i(TAG, result.toString());
                    if (result.getResultFlag() == 1){
                        // Removes the row by index, so selectPosition must still point at the row
                        // whose number was sent.
                        data.remove(selectPosition);// 从列表删除该任务项
                        selectPosition = -1;
                        adapter.setSelectPosition(selectPosition);
                        adapter.setData(data);
                        taskNo = null;//将选中指定任务的数据置空（如果数据删除了，选中的行数据也没了）
                        ToastTools.show(LoadTaskActivity.this, "退回成功！");
                    } else {
                        ToastTools.show(LoadTaskActivity.this, "退回失败：" + result.getFailureReason());
                    }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Called outside the try, so the progress closes even when parsing the
                    // response throws.
                    Progress.dismissProgress();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Progress.dismissProgress();
                    if (error != null && !StringUtils.isEmpty(error.getMessage())) {
                        ToastTools.show(LoadTaskActivity.this, "退回失败: " + error.getMessage());
                    } else {
                        ToastTools.show(LoadTaskActivity.this, "退回失败");
                    }
                }
            });
        } catch (Exception ex) {
            // Closes the progress if building or sending the request throws before any callback
            // runs.
            Progress.dismissProgress();
            ex.printStackTrace();
        }

    }

    /**
     * EventBus回调：在主线程执行。<br/>
     * @param e 刷新通知<br/>
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedRefresh(String e) {// 收到刷新通知后，重新获取列表。
        // The content of the event is ignored. Any String posted on the default bus reloads the
        // list.
        getTaskList();
    }

    @Override
    protected void onDest() {
        EventBus.getDefault().unregister(this);
        // Only requests under the tag "queryTaskList" are cancelled here.
        VolleyUntil.cancelRequest("queryTaskList");
        ReleaseResUtil.releaseView(tv_field_one,tv_field_two,tv_field_three,tv_field_four,tv_field_five,
                lv_load_task,btn_load_no_task,btn_execute_task,back,btn_back_task);
        ReleaseResUtil.releaseAdapter(adapter);
        ReleaseResUtil.releaseList(data);
        ReleaseResUtil.releaseDialog(backDialog);
    }
}
