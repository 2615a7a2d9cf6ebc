/*
 * Shows the unload tasks waiting for this device and lets the user take a task, hand one back, or
 * join or leave the unload queue. loadData fills alist with the "卸车" records and pushes them to
 * the adapter. Row clicks set taskNo, which the deal and back actions read. getQuaryWaitState
 * posts the queue request and stores queueCode, frontNum and isQueueIn. mainHandler then turns
 * those fields into the button text and the tip line. A static Timer repeats the queue query, and
 * any String event on EventBus reloads both the list and the queue state.
 */
package com.pelvaro.pda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.WaitTaskAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.VolleyUntil;
import com.pelvaro.pda.entiy.HandelTaskentiy;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnloadWaitTaskActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the timer and task are shared by every instance. stopTimer nulls both so the next
     * startTimer builds fresh ones. Only the latest screen polls: ownTimerTask is the task this
     * screen started, and onDest stops the poll only while it is still that one.
     */
    private static Timer mTimer;

    private static TimerTask mTimerTask;

    /**
     * Set only when this instance created the shared task, so onDest can tell whether the running
     * poll belongs to it.
     */
    private TimerTask ownTimerTask;

    private Dialog exitQueueDaialog;
    
    private Dialog InnerQueueDialog;

    private static final int TYPE_PROGRESS = 0;

    private static final int TYPE_ONE = 1;

    private static final int TYPE_TWO = 2;
    
    private static final int TYPE_THREE = 3;

    /**
     * Filtered task rows shared with the adapter; it is cleared and refilled on each successful
     * load and trimmed after a successful hand-back.
     */
    private List<TaskRecord> alist = new ArrayList<>();

    /**
     * Task number of the selected row, or null when nothing is selected; it is cleared after each
     * reload and each successful hand-back because row positions change then.
     */
    private String taskNo;

    private AlertDialog backDialog;

    /**
     * Index into BackReason picked in the spinner; it starts at 0, so the first reason is used if
     * the spinner never reports a choice.
     */
    private int selectIndex;

    private int index;
    
    private TextView tv_detail;
    
    private Button bt_quary;
    
    /**
     * Server flag in which 1 means this user is in the queue; the handler treats any other value
     * as not queued.
     */
    private int isQueueIn=0;
    
    private int queueCode;
    
    private int frontNum;

    // 退回原因
    private static final String[] BackReason = new String[] {"现人手不足", "现有其他车辆操作", "任务分配错误，请核实", "时间不充裕",
            "其他"};

    private TextView tv_finish;

    private TextView tv_no_task;

    private TextView tv_deal_task;

    private TextView tv_back_task;

    private ListView data_list;

    private WaitTaskAdapter waitTaskAdapter;

    /**
     * Built without a Looper argument on the UI thread, so the timer thread's sendEmptyMessage
     * calls are run on the UI thread. Overriding dispatchMessage handles each message directly
     * rather than through handleMessage.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TYPE_PROGRESS:
                    Progress.showProgress(UnloadWaitTaskActivity.this, "");
                    break;
                // Leaving the queue always shows the not-queued text, whatever isQueueIn the
                // server returned.
                case TYPE_TWO:
                    bt_quary.setText("卸车排队");
                    bt_quary.setBackgroundResource(R.drawable.btn_selector);
                    tv_detail.setText(Html.fromHtml(String.format(getResources().getString(R.string.un_queue_tips),frontNum)));
                    break;
                // Joining and the timed poll both render from isQueueIn. For example, with
                // queueCode 7 and frontNum 3 and isQueueIn 1, queue_tips is formatted with 7 then
                // 3.
                case TYPE_ONE:
                case TYPE_THREE:
                   if(isQueueIn==1){
                       bt_quary.setText("取消排队");
                       bt_quary.setBackgroundResource(R.drawable.bt_corner);
                       tv_detail.setText(Html.fromHtml(String.format(getResources().getString(R.string.queue_tips),queueCode,frontNum)));
                   }else{
                        bt_quary.setText("卸车排队");
                        bt_quary.setBackgroundResource(R.drawable.btn_selector);
                        tv_detail.setText(Html.fromHtml(String.format(getResources().getString(R.string.un_queue_tips),frontNum)));
                   }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before listeners are set and before updataView, because the load and
        // the first poll write into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_task);
        initView();
        initListener();
        updataView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the current page to the message queue each time the screen comes to the front.
        AneMqFactory.getInstance().publishMessage(this,"到达卸车","卸车任务列表");
    }
    
    private void updataView() {
        try {

            // The load and the timer are independent; the timer's first run fires at once, so both
            // requests are in flight together.
            loadData();

            startTimer();

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void initListener() {
        bt_quary.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        tv_no_task.setOnClickListener(this);
        tv_deal_task.setOnClickListener(this);
        tv_back_task.setOnClickListener(this);
        data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                // index is the row last clicked.
                index = position;
                waitTaskAdapter.setSelectIndex(position);
                TaskRecord taskRecord = (TaskRecord) waitTaskAdapter.getItem(position);
                // A null item clears the selection, which makes the deal and back actions show the
                // no-selection tip.
                taskNo = (taskRecord == null) ? null : taskRecord.getEwbsListNo();
            }
        });
    }

    private void initView() {
        title(getResources().getString(R.string.unload_task_list));
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        bt_quary = (Button) findViewById(R.id.bt_quary);
        tv_finish = (TextView) findViewById(R.id.bt_finish);
        tv_no_task = (TextView) findViewById(R.id.bt_no_task);
        tv_deal_task = (TextView) findViewById(R.id.tv_deal_task);
        tv_back_task = (TextView) findViewById(R.id.tv_back_task);
        data_list = (ListView) findViewById(R.id.list_infor_listview);
        waitTaskAdapter = new WaitTaskAdapter(this);
        data_list.setAdapter(waitTaskAdapter);
    }

    @Override
    protected void onDest() {
        EventBus.getDefault().unregister(this);
        // A newer screen may have replaced the shared poll; stopping it here would end that
        // screen's polling as well.
        if (mTimerTask == ownTimerTask) {
            stopTimer();
        }
        // Cancels pending Volley requests by their tags so callbacks do not touch views that are
        // released below.
        VolleyUntil.cancelRequest("queryTaskList", "taskBackService", "unloadQueueService");
        ReleaseResUtil.releaseHandler(mainHandler);
        ReleaseResUtil.releaseView(bt_quary,tv_finish,tv_no_task,tv_deal_task,tv_back_task,tv_detail,data_list);
        ReleaseResUtil.releaseList(alist);
        ReleaseResUtil.releaseDialog(InnerQueueDialog);
        ReleaseResUtil.releaseDialog(exitQueueDaialog);
        ReleaseResUtil.releaseDialog(backDialog);
        ReleaseResUtil.releaseAdapter(waitTaskAdapter);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        Progress.showProgress(this, "");

        try {
            Api.queryTaskList(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Progress.dismissProgress();
                        ResultBean data = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, data.toString());

                        // A result flag of 1 is success; on other flags a toast is shown only if
                        // the server gave a reason, and the list is left as it was.
                        if (data.getResultFlag() == 1) {
                            alist.clear();
                            List<TaskRecord> list = JSON.parseArray(data.getResponseStr(), TaskRecord.class);
                            if (list != null && list.size() > 0) {
                                for (TaskRecord record : list) {
                                    // Only records whose type is exactly "卸车" are kept.
                                    if ("卸车".equals(record.getTaskType())) {
                                        alist.add(record);
                                    }
                                }
                            }

                            waitTaskAdapter.setData(alist);
                            // Positions have changed, so the old selection is dropped, and any
                            // open hand-back dialog that refers to it is closed.
                            taskNo = null;
                            waitTaskAdapter.setSelectIndex(-1);
                            if (backDialog != null && backDialog.isShowing()) {
                                backDialog.dismiss();
                            }
                        } else if (!StringUtils.isEmpty(data.getFailureReason())) {
                            ToastTools.show(UnloadWaitTaskActivity.this, data.getFailureReason());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Progress.dismissProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Progress.dismissProgress();
                    ToastTools.show(UnloadWaitTaskActivity.this, "网络连接异常，请检查网络！");
                    Log.i(TAG, error.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Progress.dismissProgress();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bt_quary:
                // The queue state is read from the button text that mainHandler sets, so these
                // literals must match the handler's strings exactly.
                if(bt_quary.getText().equals("卸车排队")){
                    // The queue can be joined only when no unload task is left in the list.
                    if(alist != null && alist.size() > 0){
                        ToastTools.show(this,"还有未执行的任务，无法进入卸车排队");
                    }else{
                        showInnerQueueTips();
                    }
                }else{
                    showExitQueueTips();
                }
                break;
            case R.id.bt_no_task: // 无卸车任务
                Intent i = new Intent(this, UnloadingScanActivity.class);
                startActivity(i);
                break;

            case R.id.tv_deal_task: // 处理任务
                executeVer();
                break;

            case R.id.tv_back_task: // 退回任务
                backToTask();
                break;

            case R.id.bt_finish:
                AppManagerTools.getAppManager().finishActivity(this);
                break;

            default:
                break;
        }

    }

    private void executeVer() {
        try {
            if (StringUtils.isEmpty(taskNo)) {
                ToastTools.show(this, R.string.no_select_task_tips);
            } else {
                // Single quotes in the task number are doubled so the value stays inside the
                // quoted literal of the query condition. Any stored pause record for the task
                // blocks opening the scan screen.
                List<PauseDataBean> pauseDataBeans = PauseDataLogic.Query("taskNo = '" + taskNo.replace("'", "''") + "' ");
                if (pauseDataBeans != null && pauseDataBeans.size() > 0) {
                    ToastTools.show(this, R.string.unload_is_paused_tips);
                    pauseDataBeans.clear();
                } else {
                    Intent intent = new Intent(this, UnloadingScanActivity.class);
                    intent.putExtra("taskNo", taskNo);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void backToTask() {
        try {
            if (StringUtils.isEmpty(taskNo)) {
                ToastTools.show(this, R.string.no_select_task_tips);
            } else {
                List<PauseDataBean> pauseDataBeans = PauseDataLogic.Query("taskNo = '" + taskNo.replace("'", "''") + "' ");
                if (pauseDataBeans != null && pauseDataBeans.size() > 0) {
                    ToastTools.show(this, R.string.back_is_paused_tips);
                    pauseDataBeans.clear();
                } else {
                    // Returning a task that has paused data is refused in the same way as dealing
                    // with it.
                    getBackDialog().show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InlinedApi")
    public AlertDialog getBackDialog() {

        // The dialog is built once and reused; the spinner keeps its last choice between openings.
        if (backDialog == null) {

            // Builder.show() creates and shows the window first, and its content is then replaced
            // with the custom layout.
            backDialog = new AlertDialog.Builder(this).show();

            backDialog.setCancelable(false);

            View view = LayoutInflater.from(this).inflate(R.layout.hande_spinner, null);

            int width = getWindowManager().getDefaultDisplay().getWidth();

            backDialog.getWindow().setContentView(view);

            // Width is 15/16 of the screen, so a 720-pixel display gives a 675-pixel dialog.
            backDialog.getWindow().setLayout(width * 15 / 16, ViewGroup.LayoutParams.WRAP_CONTENT);

            final Spinner spinner = (Spinner) view.findViewById(R.id.Spinner01);

            Button btn_ok = (Button) view.findViewById(R.id.ok_btn);

            Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);

            ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, BackReason);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View itemView, int position,
                        long id) {
                    selectIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 提交退回
                    backToFdm();
                    // This closes the dialog at once; the response handlers in backToFdm call
                    // dismiss again, which has no effect on a dialog that is already closed.
                    backDialog.dismiss();
                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    backDialog.dismiss();
                }
            });
        }
        return backDialog;
    }

    private void backToFdm() {
        // The task number is captured now, so the row that gets removed is the one that was sent,
        // even if the user selects another row before the reply arrives.
        final String backTaskNo = taskNo;
        HandelTaskentiy data = new HandelTaskentiy();
        data.setEwbsListNo(taskNo);
        data.setBackTime(TimeUtils.getCurrentTimeInString());
        data.setBackUser(AppData.getInstance().getUser_2().getEmployeeName());
        // selectIndex always lies within the five BackReason entries because it comes from the
        // spinner built on that array.
        data.setBackReason(BackReason[selectIndex]);

        try {

            Progress.showProgress(this, "退回执行中...");

            Api.taskBackService(data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        ResultBean data = JSONObject.parseObject(response.toString(),
                                ResultBean.class);

                        Log.i(TAG, data.toString());

                        if (data.getResultFlag() == 1) {
                            // Removes the row whose task number was returned.
                            for (int k = alist.size() - 1; k >= 0; k--) {
                                String no = alist.get(k).getEwbsListNo();
                                if (no != null && no.equals(backTaskNo)) {
                                    alist.remove(k);
                                    break;
                                }
                            }
                            waitTaskAdapter.setSelectIndex(-1);
                            waitTaskAdapter.setData(alist);
                            taskNo = null;
                            ToastTools.show(UnloadWaitTaskActivity.this, "退回成功！");
                        } else {
                            ToastTools.show(UnloadWaitTaskActivity.this,
                                    "退回失败：" + data.getFailureReason());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This runs after the try block, so the progress indicator is cleared on
                    // success, on a server failure flag and on a parse error alike.
                    Progress.dismissProgress();
                    getBackDialog().dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Progress.dismissProgress();
                    getBackDialog().dismiss();
                    if (error != null && !StringUtils.isEmpty(error.getMessage())) {
                        ToastTools.show(UnloadWaitTaskActivity.this, "退回失败: " + error.getMessage());
                    } else {
                        ToastTools.show(UnloadWaitTaskActivity.this, "退回失败");
                    }
                }
            });
        } catch (Exception e) {
            Progress.dismissProgress();
            getBackDialog().dismiss();
            e.printStackTrace();
        }

    }
    
    private void showExitQueueTips() {
        
        if (exitQueueDaialog == null) {
            exitQueueDaialog =
                    DialogUtil.showTips2Button(this, "", "您即将退出卸车任务排队，退出后原顺序不再保留，请确定是否退出", false, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {

                                case R.id.ok_btn:
                                    // Sends type 2 so the server removes this user from the queue;
                                    // the reply is shown through the TYPE_TWO branch.
                                    getQuaryWaitState(TYPE_TWO);
                                    exitQueueDaialog.dismiss();
                                    break;
        
                                case R.id.cancel_btn:
                                    exitQueueDaialog.dismiss();
                                    break;
        
                                default:
                                    break;
                            }
                        }
                    });

        }
        // Reuses the one dialog and shows it only if it is not already open, so repeated taps do
        // not stack dialogs.
        if (!exitQueueDaialog.isShowing()) {
            exitQueueDaialog.show();
        }
        
    }
    
    private void showInnerQueueTips() {
        if (InnerQueueDialog == null) {
            InnerQueueDialog =
                    DialogUtil.showTips2Button(this, "", "您即将进入卸车排队等待中，请确认是否进入", false, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {

                                case R.id.ok_btn:
                                    // Sends type 1 to join the queue; the reply comes back as a
                                    // TYPE_ONE message.
                                    getQuaryWaitState(TYPE_ONE);
                                    InnerQueueDialog.dismiss();
                                    break;

                                case R.id.cancel_btn:
                                    InnerQueueDialog.dismiss();
                                    break;

                                default:
                                    break;
                            }
                        }
                    });

        }
        if (!InnerQueueDialog.isShowing()) {
            InnerQueueDialog.show();
        }
    }
    
    private void startTimer() {
        // Replaces the poll of an earlier screen, whose task could not be scheduled twice.
        stopTimer();
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    getQuaryWaitState(TYPE_THREE);
                }
            };
            ownTimerTask = mTimerTask;
        }

        if (mTimer != null && mTimerTask != null) {
            // Delay 0 runs the first query right away; the period 2 * 1000 * 60 is 120000 ms, so
            // the state is then checked every two minutes on the Timer's own thread.
            mTimer.schedule(mTimerTask, 0, 2 * 1000 * 60);
        }
    }
    
    /**
     * 停止定时器
     *
     */
    private void stopTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot schedule tasks again, so the reference is cleared for
            // startTimer to rebuild.
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 查询排队状态
     *
     * @param type 1进入排队,2退出排队,3定时查询
     */
    private void getQuaryWaitState(final int type) {

        try {

            // This can be called from the timer thread, so the progress indicator is shown through
            // the handler, not directly.
            mainHandler.sendEmptyMessage(TYPE_PROGRESS);

            User user = AppData.getInstance().getUser_2();

            Map<String, String> data = new HashMap<>();
            data.put("siteName", user.getParentSiteName());
            data.put("siteId", AppData.getInstance().getSiteId());
            data.put("userName", user.getEmployeeName());
            data.put("userCode", user.getEmployeeNo());
            data.put("deviceNo", DeviceUtil.getDeviceNo(this));
            // The same type number is sent to the server and later used as the handler message
            // code, which selects the matching display branch.
            data.put("type", String.valueOf(type));

            Api.quaryWaitState(data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean result = JSONObject.parseObject(response.toString(), ResultBean.class);
                        if (result.getResultFlag() == 1) {
                            // The payload is JSON inside responseStr, with the three counters
                            // under resultInfo. A missing counter ends in the catch before the
                            // handler is told, so the display keeps its old text.
                            JSONObject jsonObject=JSONObject.parseObject(result.getResponseStr());
                            JSONObject objectResult =jsonObject.getJSONObject("resultInfo");
                            queueCode=objectResult.getInteger("queueCode");
                            frontNum=objectResult.getInteger("frontNum");
                            isQueueIn=objectResult.getInteger("isQueueIn");
                            mainHandler.sendEmptyMessage(type);
                        } else if (!StringUtils.isEmpty(result.getFailureReason())) {
                            ToastTools.show(UnloadWaitTaskActivity.this, result.getFailureReason());
                        }
                        Progress.dismissProgress();
                    } catch (Exception e) {
                        Progress.dismissProgress();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Progress.dismissProgress();
                    if (volleyError != null) {
                        Log.e(TAG, volleyError.toString());
                    }
                }
            });
        } catch (Exception e) {
            Progress.dismissProgress();
            e.printStackTrace();
        }
    }
    
    /**
     * Any String posted on EventBus, whatever its content, triggers a full reload and a queue
     * query on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedRefresh(String s) {
        loadData();
        getQuaryWaitState(TYPE_THREE);
    }

}
