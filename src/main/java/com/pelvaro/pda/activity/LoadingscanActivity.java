/*
 * Runs the loading-scan screen for a loading task. The user types or scans a task number, and
 * checkForSave first rejects numbers that are already parked locally. The task is then checked and
 * downloaded from the server, and loadshowdata and diaplayParams show the vehicle, the next
 * station and the weight/volume totals and decide whether submit is allowed. On submit,
 * platformVerification checks the platform number; saveToNextActivity and saveData then write the
 * list, waybills and sub-waybills to the local store on a pool thread, and the handler opens
 * LoadinghastaskscanActivity. pdaEwbListEntity is shared state: loadshow clears it, a download
 * fills it, and submit and save read it, so a successful download must come before any submit.
 */
package com.pelvaro.pda.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.VolleyUntil;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.PdaEwbResponseEntity;
import com.pelvaro.pda.entiy.PlatformEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.logic.HewbListLogic;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.logic.PdaEwbInfoLogic;
import com.pelvaro.pda.logic.PdaEwbListLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;
import com.pelvaro.pda.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Both buttons and the okDialog's OK and cancel buttons route through onClick below, dispatched by
 * view id.
 */
public class LoadingscanActivity extends ScanActivity implements View.OnClickListener  {

    /**
     * task_id takes the task number, et_xg the platform number, and s_v, d_s_d, mini and normal
     * show "weight/volume" totals written by diaplayParams.
     */
    private EditText task_id, s_v, d_s_d, mini, et_xg,normal;
    private Button load_task_id, submit, btn_xg;
    private MarqueeTextView car_id, next_station;
    private TextView title_tv, message_tv;
    /**
     * The handover list picked from the last download; initParamers sets it to null, so
     * submiitshow refuses to submit until loadshowdata fills it again.
     */
    private PdaEwbListEntity pdaEwbListEntity;
    /**
     * Last task number read from task_id by validateTask or loadshow; it is the number sent to the
     * server.
     */
    private String trim;
    private AlertDialog okDialog;
    /**
     * Selects what the shared okDialog's OK button does: 1 runs loadshow after the judge warning,
     * 2 re-enables submit after the wrong-site warning.
     */
    private int dialog_type;
    /**
     * True while a task download or a save is in flight. Both download listeners clear it, as
     * does a failed save start, and scanData ignores scanner input until then.
     */
    private boolean bScan;
    private Dialog tipsDialog;
    private Dialog tmsTipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initview must run before initValue, because initValue writes into task_id and may start
        // a request whose reply uses the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_car_hastask);
        initview();
        unUploadCount();
        initValue();
        initFocusListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AneMqFactory.getInstance().publishMessage(this,"出发装车","装车扫描任务下拉");
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseHandler(handler);
        ReleaseResUtil.releaseView(
                btn_xg,
                submit,
                load_task_id,
                title_tv,
                task_id,
                car_id,
                next_station,
                s_v,
                d_s_d,
                mini,
                et_xg,
                message_tv);
        ReleaseResUtil.releaseDialog(okDialog);
        ReleaseResUtil.releaseDialog(tipsDialog);
        ReleaseResUtil.releaseDialog(tmsTipsDialog);
        // Requests are cancelled by these tag names so that no reply reaches the listeners after
        // the views and dialogs are released.
        VolleyUntil.cancelRequest("taskValidateService","pdaEwbsDownloadService","platformVerificationService");
    }

    /*
       * 初始化view
       * */
    private void initview() {
        title_tv=(TextView)findViewById(R.id.title);
        btn_xg = (Button) findViewById(R.id.btn_xg);
        btn_xg.setOnClickListener(this);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        load_task_id = (Button) findViewById(R.id.load_task_id);
        load_task_id.setOnClickListener(this);
        /**
         * 任务号编辑框
         */
        task_id = (EditText) findViewById(R.id.task_id);
        task_id.requestFocus();
        /*
           * 月台号
           * */
        et_xg = (EditText) findViewById(R.id.et_xg);
        // The platform number is limited to digits; fomatData relies on this when it parses it
        // with Integer.valueOf.
        Utils.checkInputByNumber(et_xg);
        car_id = (MarqueeTextView) findViewById(R.id.car_id);
        next_station = (MarqueeTextView) findViewById(R.id.next_station_text);
        s_v = (EditText) findViewById(R.id.s_v);
        d_s_d = (EditText) findViewById(R.id.d_s_d);
        mini = (EditText) findViewById(R.id.mini);
        normal = (EditText) findViewById(R.id.normal);

        title_tv.setText("装车扫描");

        et_xg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    fomatData();
                }
            }
        });
        Utils.hideSoftInputMethod(LoadingscanActivity.this,task_id);
        // With TYPE_NULL the platform field takes no keyboard input from the soft keyboard.
        et_xg.setInputType(InputType.TYPE_NULL);

    }

    @SuppressLint("DefaultLocale")
    private void fomatData(){
        String str=et_xg.getText().toString().trim();
        if(!StringUtils.isEmpty(str)){
            if(str.length()<3){
                str = String.format("%03d", Integer.valueOf(str));
                et_xg.setText(str);
            }
        }
    }

    /*
       * 初始化参数
       * */
    private void initValue() {
        /*
           * 从任务集进入执行任务
           * */
        String taskNo = getIntent().getStringExtra("taskNo");
        if (!StringUtils.isEmpty(taskNo)) {
            task_id.setText(taskNo);
            validateTask();
        }
    }

    /**
     * Asks the server to judge the task before downloading it. A result flag of 2 shows the reason
     * in okDialog with dialog_type 1, so the download happens only if the user presses OK; flag 0
     * shows the reason and stops; any other flag goes straight to loadshow.
     */
    private void validateTask() {
        try {
            trim = task_id.getText().toString().trim();
            Api.pdaEwbsJudge(trim, "23",
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            ResultBean bean = JSONObject.parseObject(
                                    response.toString(), ResultBean.class);

                            Log.i(TAG, bean.toString());
                            if(bean.getResultFlag()==2){
                                dialog_type=1;
                                getOkDialog().show();
                                // The text is set after getOkDialog() because message_tv is only
                                // created when the dialog is first built.
                                message_tv.setText(bean.getFailureReason());
                            }else if (bean.getResultFlag()==0) {
                                ToastTools.show(
                                        LoadingscanActivity.this
                                                .getApplicationContext(),bean.getFailureReason()
                                );
                            } else {
                                loadshow();
                            }
                        }

                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            ToastTools.show(LoadingscanActivity.this, "网络连接异常，请检查网络！");
                        }
                    });
        } catch (Exception e) {
        }
    }

    /*
       * 初始化参数
       * */
    private void initParamers() {
        et_xg.setText("");
        car_id.setText("");
        next_station.setText("");
        s_v.setText("");
        d_s_d.setText("");
        mini.setText("");
        normal.setText("");
        pdaEwbListEntity = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.load_task_id:
            // A task number already parked locally is refused here, and the user is sent to the
            // parked-task list instead.
            if (checkForSave(task_id.getText().toString().trim())) {
                validateTask();
            }
            break;
        case R.id.submit:
            // 提交
            submiitshow();
            break;
        case R.id.ok_btn:
            okDialog.dismiss();
            switch (dialog_type) {
            case 1:
                loadshow();
                break;
            case 2:
                submit.setEnabled(true);
                break;
            default:
                break;
            }
            break;
        // Cancel disables submit for both dialog types; after a type 1 cancel no download runs, so
        // pdaEwbListEntity stays null anyway.
        case R.id.cancel_btn:
            okDialog.dismiss();
            submit.setEnabled(false);
            break;
        case R.id.btn_xg:
            if(et_xg.getText().toString().length()!=0){
                fomatData();
            }
            break;
        default:
            break;
        }
    }


    /**
     * Checks that a task number was entered, that a download set pdaEwbListEntity, and that a
     * platform number was entered, showing the first check that fails. Only when all three pass
     * does it disable submit against double taps and start platformVerification.
     */
    private void submiitshow() {
        if(StringUtils.isEmpty(task_id.getText().toString())){
            ToastTools.show(LoadingscanActivity.this, "请输入任务号");
        }else if(pdaEwbListEntity==null){
            ToastTools.show(LoadingscanActivity.this, "请先下载任务数据");
        }else if (StringUtils.isEmpty(et_xg.getText().toString())){
            ToastTools.show(LoadingscanActivity.this, "月台号不能为空");
        }else{
           submit.setEnabled(false);
           platformVerification();
        }
    }

    /**
     * Writes the task to the local store on a pool thread, then posts message 1 so the handler
     * opens the next screen on the main thread. Submit stays disabled and bScan set until then.
     */
    private void saveData(){
        Progress.showProgress(LoadingscanActivity.this, "正在保存数据...");
        submit.setEnabled(false);
        bScan = true;
        try {
            AppData.getCachePool().execute(new Runnable() {

                @Override
                public void run() {
                    // insertSite takes a list, so the single handover list is wrapped in one.
                    List<PdaEwbListEntity> list=new ArrayList<>();
                    list.add(pdaEwbListEntity);
                    PdaEwbListLogic.insertSite(list);
                    if(pdaEwbListEntity.getEwbInfoList()!=null&&pdaEwbListEntity.getEwbInfoList().size()>0){
                        List<HewbList> hewblist=new ArrayList<>();
                        for(PdaEwbInfoEntity entity:pdaEwbListEntity.getEwbInfoList()){
                            // Each waybill is stamped with the list number so its rows can be
                            // found by task later.
                            entity.setEwbsListNo(pdaEwbListEntity.getEwbsListNo());
                            if(entity.getScanHewbList()!=null&&entity.getScanHewbList().size()>0){
                                // Every sub-waybill already reported as scanned marks the first
                                // entry in hewbList with the same number as scanned, with bSecond
                                // 1; entries that no scan matches keep their values.
                                for(HewbList scan:entity.getScanHewbList()){
                                    for(HewbList hewb:entity.getHewbList()){
                                        if(scan.getHewbNo().equals(hewb.getHewbNo())){
                                            hewb.setbScan(true);
                                            hewb.setbSecond(1);
                                            break;
                                        }
                                    }
                                }
                            }
                            hewblist.addAll(entity.getHewbList());
                        }
                        PdaEwbInfoLogic.insertInfo(pdaEwbListEntity.getEwbInfoList());
                        HewbListLogic.insertHewblist(hewblist);
                    }
                    handler.sendEmptyMessage(1);
                }
            });
        }catch (Exception e){
            Progress.dismissProgress();
            submit.setEnabled(true);
            bScan = false;
        }
    }

    /**
     * Passes the list number and bSave=true to the scan screen, then finishes this screen and
     * LoadTaskActivity so that back does not return to either.
     */
    protected void turnToActivity() {
        Intent intent = new Intent(LoadingscanActivity.this,
                LoadinghastaskscanActivity.class);
        intent.putExtra("taskid", pdaEwbListEntity.getEwbsListNo());
        intent.putExtra("bSave", true);
        startActivity(intent);
        AppManagerTools.getAppManager().finishActivity(this);
        AppManagerTools.getAppManager().finishActivity(LoadTaskActivity.class);
    }

    @Override
    public void scanData(String data) {
        if (!bScan) {
            task_id.setText(data);
            SoundAndVibratorUtil.playScanNormal();
            if(checkForSave(data)){
                loadshow();
            }
        }
    }

    /**
     * Returns false only when the local pause store already holds rows for this task number; if
     * the query throws, the error is printed and true is returned, so the task may still be
     * loaded.
     */
    private boolean checkForSave(String data) {
        try {
            // 转义单引号，防止拼接SQL被破坏
            List<PauseDataBean> list = PauseDataLogic.Query("taskNo ='"+data.replace("'", "''")+"'");
            if(list!=null&&list.size()>0){
                ToastTools.show(LoadingscanActivity.this,"该任务号已暂存，请从任务暂存集执行！");
                list.clear();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs on the main thread; message 1 comes from the saveData worker once all inserts are
     * finished.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {// 接收到消息时
            super.dispatchMessage(msg);
            switch (msg.what) {
            case 1:// 数据保存完成
                Progress.dismissProgress();
                turnToActivity();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds the confirm dialog once and reuses it for both dialog_type cases. show() is called on
     * the builder first, so the window exists before its content and size are replaced. Width is
     * three quarters of the screen, e.g. 1080 px gives 810 px. Its buttons use this activity as
     * listener.
     */
    private AlertDialog getOkDialog() {
        if (okDialog == null) {
            okDialog = new AlertDialog.Builder(LoadingscanActivity.this).show();
            okDialog.setCancelable(false);
            View view = LayoutInflater.from(LoadingscanActivity.this).inflate(
                    R.layout.ok_dialog, null);
            // 设置Dialog宽度为屏幕的3/4
            int width = getWindowManager().getDefaultDisplay().getWidth();
            okDialog.getWindow().setContentView(view);
            okDialog.getWindow().setLayout(width * 3 / 4,
                    (int) getResources().getDimension(R.dimen.dialog_width));
            message_tv = (TextView) view.findViewById(R.id.message_tv);
            Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
            Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
            message_tv.setTextColor(Color.BLACK);
            btn_ok.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
        }
        return okDialog;
    }

    /**
     * Takes the first handover list of the reply and decides whether submit may be enabled. If the
     * user's parent site is the list's next site, it is an unloading task and submit is disabled.
     * A non-empty transport state other than dispatched or on-the-way shows the status dialog and
     * returns without filling the display. Otherwise the list status decides: 0 at the user's own
     * site enables submit, 0 elsewhere asks for confirmation, 1 or 3 means already departed, and 2
     * means already unloaded. Any other status leaves submit as it was.
     */
    private void loadshowdata(PdaEwbResponseEntity responseEntity) {
        if(responseEntity.getPdaEwbsInfoEntity()!=null&&
                responseEntity.getPdaEwbsInfoEntity().size()>0) {
            // The entity is stored even when submit ends up disabled, so later checks in
            // submiitshow still see a downloaded task.
            pdaEwbListEntity = responseEntity.getPdaEwbsInfoEntity().get(0);
            String code=AppData.getInstance().getUser_2().getParentSiteCode();
            if(code.equals(pdaEwbListEntity.getNextSiteCode())){
                ToastTools.show(LoadingscanActivity.this,
                        "该任务号为卸车类型，请使用到达卸车");
                submit.setEnabled(false);
            }else {
                // 判断运输状态是否正确
                if (!StringUtils.isEmpty(pdaEwbListEntity.getTransportState())
                        && !pdaEwbListEntity.getTransportState().equals(getResources().getString(R.string.dispatch_ok))
                        && !pdaEwbListEntity.getTransportState().equals(getResources().getString(R.string.on_the_way))){
                    submit.setEnabled(false);
                    notOnTheWayTips();
                    return;
                }
                if (pdaEwbListEntity.getEwbListStatus() == 0) {
                    if(code.equals(pdaEwbListEntity.getSiteCode())){
                        submit.setEnabled(true);
                    }else{
                        // Pressing OK enables submit for another site's list; cancel keeps it
                        // disabled.
                        dialog_type = 2;
                        getOkDialog().show();
                        message_tv.setText("不是本站交接单号，是否装车？");
                    }

                } else if (pdaEwbListEntity.getEwbListStatus() == 1||pdaEwbListEntity.getEwbListStatus() == 3) {
                    ToastTools.show(LoadingscanActivity.this,
                            "该车次已经发车，请与单证人员核实，现无法建立任务");
                    submit.setEnabled(false);
                }else if(pdaEwbListEntity.getEwbListStatus() == 2){
                    ToastTools.show(LoadingscanActivity.this,
                            "该任务已卸车完成");
                    submit.setEnabled(false);
                }
            }
            // Reached for every branch except the transport-state return, so totals are shown even
            // when submit is refused.
            diaplayParams();
        }
    }

    /*
    * 装车显示
    * **/
    private void loadshow() {
        try {
            initParamers();
            trim = task_id.getText().toString().trim();
            if (StringUtils.isEmpty(trim)) {
                ToastTools.show(LoadingscanActivity.this, "请输入任务号");
            } else {
                bScan = true;
                final Dialog d = Utils.createLoadingDialog(this);
                d.show();
                // Re-enabled as soon as the reply or the error arrives.
                load_task_id.setEnabled(false); // 提交时按钮不可用
                try {
                    Api.pdaEwbsDownloadService(
                            trim,
                            "23",
                            new Response.Listener<JSONObject>() {
                                public void onResponse(JSONObject response) {
                                    load_task_id.setEnabled(true);
                                    try {
                                        ResultBean bean = JSONObject
                                                .parseObject(response.toString(),
                                                        ResultBean.class);
                                        Log.i(TAG, bean.toString());
                                        // bScan is cleared as soon as any reply arrives, so
                                        // scanning works again even when the reply is a failure.
                                        bScan = false;
                                        if (bean.getResultFlag() == 1) {
                                            PdaEwbResponseEntity responseEntity=JSONObject
                                                    .parseObject(bean.getResponseStr(),PdaEwbResponseEntity.class);
                                            // A success flag with no list in the reply is treated
                                            // as no data; the early return leaves submit as it was
                                            // and pdaEwbListEntity null.
                                            if(responseEntity==null ||
                                                    responseEntity.getPdaEwbsInfoEntity()==null ||
                                                    responseEntity.getPdaEwbsInfoEntity().size()==0){
                                                ToastTools.show(LoadingscanActivity.this,"未获取到数据");
                                                d.dismiss();
                                                return;
                                            }
                                            // resultType is unboxed in the comparisons below; if
                                            // it is null, the NullPointerException goes to the
                                            // catch, which reports a download failure.
                                            Integer result=responseEntity.getResultType();
                                            // The list is also kept as a JSON string in the
                                            // response entity's data field.
                                            responseEntity.setData(JSON.toJSONString(responseEntity.getPdaEwbsInfoEntity()));
                                            if(result==0) {
                                                loadshowdata(responseEntity);
                                            }else if(result==1){
                                                ToastTools.show(LoadingscanActivity.this.getApplicationContext(),
                                                        "下载任务清单失败");
                                                submit.setEnabled(false);
                                            }else if(result==2){
                                                ToastTools.show(LoadingscanActivity.this.getApplicationContext(),
                                                        "交接清单已卸车");
                                                submit.setEnabled(false);
                                            }else if(result==3){
                                                ToastTools.show(LoadingscanActivity.this.getApplicationContext(),
                                                        "不允许未发车的清单号卸车");
                                                submit.setEnabled(false);
                                            }
                                        } else {
                                            // A session-expired reason is replaced by a message
                                            // asking the user to park data before logging in
                                            // again; any other reason is shown as received.
                                            if (bean.getFailureReason().equals(
                                                    "用户会话过期,请重新登录"))
                                                ToastTools.show(LoadingscanActivity.this,
                                                       "用户会话过期,请暂存数据后重新登录");
                                            else
                                                ToastTools.show(LoadingscanActivity.this,
                                                        bean.getFailureReason());
                                            submit.setEnabled(false);
                                        }
                                        d.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        d.dismiss();
                                        bScan = false;
                                        ToastTools.show(LoadingscanActivity.this, "下载任务清单失败");
                                    }
                                }

                            }, new Response.ErrorListener() {
                                public void onErrorResponse(VolleyError error) {
                                    d.dismiss();
                                    load_task_id.setEnabled(true);
                                    bScan = false;
                                    // A non-empty error text is shown and also appended to a text
                                    // file through FileHandle; otherwise a generic network message
                                    // is shown.
                                    if((error != null) && !StringUtils.isEmpty(error.toString())){
                                        ToastTools.show(LoadingscanActivity.this, error.toString());
                                        FileHandle.exportTxt("装车下拉交接单异常："+error.toString());
                                    }else{
                                        ToastTools.show(LoadingscanActivity.this, "网络连接异常，请检查网络！");
                                    }

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 装车月台号验证
     */
    private void platformVerification(){
        try {
            String platformNum = et_xg.getText().toString().trim();
            Api.PlatformVerificationService(
                    platformNum,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            ResultBean bean = JSONObject.parseObject(jsonObject.toString(),
                                    ResultBean.class);
                            if (bean.getResultFlag() == 1) {
                                PlatformEntity entity = JSON.parseObject(bean.getResponseStr(),
                                        PlatformEntity.class);
                                if(entity!=null && !entity.isSuccess()){
                                    showTipsDialog(entity.getMsg());
                                }else{
                                    saveToNextActivity();
                                }
                            } else {
                                if (!StringUtils.isEmpty(bean.getFailureReason())) {
                                    ToastTools.show(LoadingscanActivity.this,bean.getFailureReason());
                                }
                                showTipsDialog("月台验证接口异常");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError volleyError) {
                            if(!StringUtils.isEmpty(volleyError.toString())){
                                ToastTools.show(LoadingscanActivity.this, volleyError.toString());
                            }
                            showTipsDialog("月台验证接口异常");
                        }
                    }
            );
        }catch (Exception e){
            e.printStackTrace();
            showTipsDialog("月台验证接口异常");
        }
    }

    /**
     * Only one tips dialog is kept. A showing one is dismissed before a new one is built with a
     * continue prompt appended to the text. OK continues to saveToNextActivity, and cancel
     * re-enables submit, which submiitshow had disabled.
     */
    private void showTipsDialog(String tips){
        if(tipsDialog!=null&&tipsDialog.isShowing()){
            tipsDialog.dismiss();
        }
        tipsDialog= DialogUtil.showTips2Button(this,
                null,
                tips+"，是否继续？",
                false,
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()){
                            case R.id.ok_btn:
                                tipsDialog.dismiss();
                                saveToNextActivity();
                                break;
                            case R.id.cancel_btn:
                                tipsDialog.dismiss();
                                submit.setEnabled(true);
                                break;
                        }
                    }
                });
        if(!tipsDialog.isShowing()){
            tipsDialog.show();
        }
    }

    /**
     * The trimmed platform number is stored on the list, and the list is put into AppData before
     * saveData so the next screen can read it.
     */
    private void saveToNextActivity(){
        String platformNum = et_xg.getText().toString().trim();
        pdaEwbListEntity.setPlatformCode(platformNum);
        AppData.getInstance().setPdaEwbListEntity(pdaEwbListEntity);
        saveData();
    }

    //非已发车完成、已调度均弹窗提示
    private void notOnTheWayTips(){
        if(tmsTipsDialog==null){
            tmsTipsDialog=DialogUtil.showTipsOneButton(this, null,
                    getResources().getString(R.string.tms_status_tips),
                    getResources().getDimension(R.dimen.two_hundred));
        }
        if(!tmsTipsDialog.isShowing()){
            tmsTipsDialog.show();
        }

    }

    /**
     * Totals weight and volume over all waybills of the list, with no waybills treated as an empty
     * list. Each waybill also adds to the first service category its type contains, checked in the
     * order shown here. Each field shows "weight/volume" to two decimals, e.g. 12.5 and 0.3 become
     * "12.50/0.30".
     */
    private void diaplayParams(){
        car_id.setText(pdaEwbListEntity.getCarNo());
        next_station.setText(pdaEwbListEntity.getNextSiteName());
        List<PdaEwbInfoEntity> ewbInfoList=pdaEwbListEntity.getEwbInfoList();
        if(ewbInfoList==null){
            ewbInfoList=new ArrayList<>();
        }
        double ratedw=0,ratedv=0;//额定
        double timew=0,timev=0;//定时达
        double miniw=0,miniv=0;  //mini
        double normalw=0,normalv=0;  //normal
        for(PdaEwbInfoEntity pdaEwbInfoEntity:ewbInfoList){
            ratedw=ratedw+pdaEwbInfoEntity.getMainWeight();
            ratedv=ratedv+pdaEwbInfoEntity.getMainVol();
            if(pdaEwbInfoEntity.getServicesType().contains("定时达")){
                timev=timev+pdaEwbInfoEntity.getMainVol();
                timew=timew+pdaEwbInfoEntity.getMainWeight();
            }else if(pdaEwbInfoEntity.getServicesType().contains("MiNi电商小包")){
                miniv=miniv+pdaEwbInfoEntity.getMainVol();
                miniw=miniw+pdaEwbInfoEntity.getMainWeight();
            }else if(pdaEwbInfoEntity.getServicesType().contains("精准零担快运")){
                normalw=normalw+pdaEwbInfoEntity.getMainWeight();
                normalv=normalv+pdaEwbInfoEntity.getMainVol();
            }
        }
        s_v.setText(String.format(Locale.ENGLISH,
                "%.2f", ratedw) + "/" + String.format("%.2f", ratedv));
        d_s_d.setText(String.format(Locale.ENGLISH,
                "%.2f", timew) + "/" + String.format("%.2f", timev));
        mini.setText(String.format(Locale.ENGLISH,
                "%.2f", miniw) + "/" + String.format("%.2f", miniv));
        normal.setText(String.format(Locale.ENGLISH,
                "%.2f", normalw) + "/" + String.format("%.2f", normalv));
    }

    /**
     * Keeps task_id and et_xg single-line by calling setSingleLine before each text change, on
     * gaining focus and on click.
     */
    private void initFocusListener() {

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setSingleLine();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        task_id.addTextChangedListener(textWatcher);
        et_xg.addTextChangedListener(textWatcher);


        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    switch (v.getId()) {
                        case R.id.task_id:
                        case R.id.et_xg:
                            setSingleLine();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        // A view holds one focus listener, so this call on et_xg takes the place of the one set in
        // initview.
        task_id.setOnFocusChangeListener(focusListener);
        et_xg.setOnFocusChangeListener(focusListener);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.task_id:
                    case R.id.et_xg:
                        setSingleLine();
                        break;
                    default:
                        break;
                }
            }
        };
        task_id.setOnClickListener(clickListener);
        et_xg.setOnClickListener(clickListener);

    }

    /**
     * Both fields are set together whichever one triggered the call.
     */
    private void setSingleLine() {
        task_id.setSingleLine(true);
        et_xg.setSingleLine(true);
    }
}
