/*
 * Main menu screen of the PDA app. onCreate binds the views, points every menu control at one
 * shared click handler, and registers the logged-in employee number as the push alias. Each
 * onResume refreshes the user name, calls unUploadCount, asks the server for the task list to show
 * how many tasks are not yet executed, and publishes a menu-entry message. Menu buttons open their
 * feature screens. The express-switch text opens a reusable confirmation dialog, whose OK button
 * launches another app's login screen. onDest releases the views and the dialog.
 */
package com.pelvaro.pda.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

import java.util.List;
import java.util.Set;

public class MaininterfaceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static entry point that opens the menu from any context; it adds no intent flags or extras.
     */
    public static void startAC(Context ctx) {
        Intent intent = new Intent(ctx, MaininterfaceActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Bound once in initview, so these are null until onCreate has run.
     */
    private Button mitf_btn_loading, mitf_btn_unload, mitf_btn_warehouse, mitf_btn_query, mitf_btn_information, mitf_btn_system, bt_close_lable;
    private TextView tv_task_bum, unsend_count, tv_turn_to_kd;
    private TextView user_name;
    /**
     * Built lazily by the first showTips call and reused after that; onDest releases it.
     */
    private Dialog tipsDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maininterface);
        // initview must run before initListener, because initListener calls setOnClickListener on
        // the fields that initview fills.
        initview();
        initListener();
        // 注册推送
        registerJpush();
    }

    /**
     * 注册推送
     */
    private void registerJpush() {
        /*重新开启推送功能*/
        if (JPushInterface.isPushStopped(this)) {
            // Push is resumed only if it had been stopped, so the alias below is set on an active
            // push service.
            JPushInterface.resumePush(this);
        }
        // The employee number becomes the push alias, so server pushes can target this user; the
        // callback only logs the result.
        JPushInterface.setAlias(this, AppData.getInstance().getUser_2().getEmployeeNo(), new
                TagAliasCallback() {
                    @Override
                    public void gotResult(int arg0, String arg1, Set<String> arg2) {
                        // In the JPush callback, arg0 is the response code and arg1 is the alias,
                        // so the log shows whether alias binding succeeded.
                        Utils.outLog(arg0 + "\n" + arg1);
                    }
                });
    }

    @Override
    protected void onDest() {
        // Drops the view references when the activity is destroyed.
        ReleaseResUtil.releaseView(mitf_btn_loading, mitf_btn_unload, mitf_btn_warehouse, mitf_btn_query,
                mitf_btn_information, mitf_btn_system, tv_task_bum, unsend_count, tv_turn_to_kd, user_name);
        ReleaseResUtil.releaseDialog(tipsDialog);
    }


    /**
     * 控件实例化
     */
    private void initview() {
        mitf_btn_loading = (Button) findViewById(R.id.mitf_btn_loading);
        mitf_btn_unload = (Button) findViewById(R.id.mitf_btn_unload);
        mitf_btn_warehouse = (Button) findViewById(R.id.mitf_btn_warehouse);
        mitf_btn_query = (Button) findViewById(R.id.mitf_btn_query);
        mitf_btn_information = (Button) findViewById(R.id.mitf_btn_information);
        mitf_btn_system = (Button) findViewById(R.id.mitf_btn_system);
        tv_task_bum = (TextView) findViewById(R.id.tv_task_bum);
        unsend_count = (TextView) findViewById(R.id.unsend_count);
        bt_close_lable = (Button) findViewById(R.id.bt_close_lable);
        tv_turn_to_kd = (TextView) findViewById(R.id.tv_turn_to_kd);
        user_name = (TextView) findViewById(R.id.user_name);

    }

    /**
     * 控件监听
     */
    private void initListener() {
        mitf_btn_loading.setOnClickListener(this);
        mitf_btn_unload.setOnClickListener(this);
        mitf_btn_warehouse.setOnClickListener(this);
        mitf_btn_query.setOnClickListener(this);
        mitf_btn_information.setOnClickListener(this);
        mitf_btn_system.setOnClickListener(this);
        bt_close_lable.setOnClickListener(this);
        tv_turn_to_kd.setOnClickListener(this);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // The null check leaves the name label unchanged when no user is stored, instead of
        // crashing the menu.
        if (AppData.getInstance().getUser_2() != null) {
            user_name.setText(AppData.getInstance().getUser_2().getEmployeeName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These run on every return to the menu, so the counts reflect work done in the child
        // screens.
        initData();
        unUploadCount();
        setTaskNum();
        AneMqFactory.getInstance().publishMessage(this, "菜单", "主菜单界面");
    }

    /**
     * 控件点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // One listener serves all the controls and dispatches by view id; ids not listed are
        // ignored.
        switch (v.getId()) {
            case R.id.mitf_btn_loading: // 装车
                startActivity(new Intent(MaininterfaceActivity.this, LoadingActivity.class));
                break;
            case R.id.mitf_btn_unload: // 卸车
                startActivity(new Intent(MaininterfaceActivity.this, UnloadActivity.class));
                break;
            case R.id.mitf_btn_warehouse: // 仓库管理
                startActivity(new Intent(MaininterfaceActivity.this, WarehousemanagementActivity.class));
                break;
            case R.id.mitf_btn_query: //分拣操作
                startActivity(new Intent(MaininterfaceActivity.this, SortingOperationCenterActivity.class));
                break;
            case R.id.bt_close_lable:
                startActivity(new Intent(MaininterfaceActivity.this, PasteLableActivity.class));
                break;
            case R.id.mitf_btn_information: // 综合查询
                startActivity(new Intent(MaininterfaceActivity.this, ComprehensiveinquiryActivity.class));
                break;
            case R.id.mitf_btn_system: // 系统设置
                startActivity(new Intent(MaininterfaceActivity.this, SystemsettingsActivity.class));
                break;
            case R.id.tv_turn_to_kd:
                showTips();
                // The switch message is published as soon as the dialog opens, before the user
                // confirms or cancels.
                AneMqFactory.getInstance().publishMessage(this, "主菜单界面", "切换快递");
                break;

        }
    }


    /**
     * 查询未执行的任务数量
     */
    private void setTaskNum() {
        try {
            // The request is asynchronous, and the result arrives in the listeners. The outer try
            // only covers failures while the request is built or queued.
            Api.queryTaskList(
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                                Log.i(TAG, bean.toString());
                                // The label changes only when resultFlag is 1 and responseStr is
                                // non-empty. For example, a two-element JSON array shows
                                // "未执行任务数：2" and "[]" shows 0. In any other case the previous text
                                // stays.
                                if (bean.getResultFlag() == 1) {
                                    if (!StringUtils.isEmpty(bean.getResponseStr())) {
                                        List<TaskRecord> taskRecords = JSON.parseArray(bean.getResponseStr(), TaskRecord.class);
                                        tv_task_bum.setText("未执行任务数：" + taskRecords.size());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors are only logged, so the label keeps its last value.
                            Log.i(TAG, error.toString());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 路由切换为快递PDA
     */
    private void turnToKd() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // An explicit component names the login activity of a separate package, and the
            // sourceData extra is set to "kypda".
            ComponentName componentName = new ComponentName("com.pelvaro.expresspda", "com.pelvaro.expresspda.ui.LoginActivity");
            intent.setComponent(componentName);
            intent.putExtra("sourceData", "kypda");
            startActivity(intent);
            // The sound plays only if startActivity returned without throwing.
            SoundAndVibratorUtil.playScanAbnormal();
        } catch (Exception e) {
            // Any exception here, such as the target app not being installed, ends in this install
            // hint.
            ToastTools.show(this, "请先安装快递应用程序");
        }
    }

    /**
     * 提示告知
     */
    private void showTips() {
        // The dialog is created only once. Its listener reads the tipsDialog field, which has been
        // assigned by the time a button can be clicked.
        if (tipsDialog == null)
            tipsDialog = DialogUtil.showTips2Button(MaininterfaceActivity.this, "",
                    "请确认是否切换到快递PDA？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.ok_btn:
                                    turnToKd();
                                    // turnToKd catches its own exceptions, so the dialog is
                                    // dismissed whether or not the launch succeeded.
                                    tipsDialog.dismiss();
                                    break;
                                case R.id.cancel_btn:
                                    tipsDialog.dismiss();
                                    break;
                            }
                        }
                    });
        // The check keeps repeated taps from calling show on a dialog that is already visible.
        if (!tipsDialog.isShowing())
            tipsDialog.show();
    }

}
