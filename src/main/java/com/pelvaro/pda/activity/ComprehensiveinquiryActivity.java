/*
 * Shows the inquiry menu, whose four buttons each open their own activity through onClick. Each
 * resume publishes a message through AneMqFactory naming the main menu and the inquiry screen, and
 * onDest passes the title and three buttons to ReleaseResUtil.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.ReleaseResUtil;

/**
 * 综合查询
 */
public class ComprehensiveinquiryActivity extends BaseActivity implements View.OnClickListener {

    /** 重量查询 */
    private Button inquerys;

    /** 任务管理 */
    private Button bt_task_manage;

    /** 本地操作 */
    private Button local_inquery;

    /** 标题 */
    private TextView title;

    /**
     * Opens the custom error report screen; not passed to ReleaseResUtil in onDest.
     */
    private Button error_reprot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inquery_select);
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only the first showing.
        AneMqFactory.getInstance().publishMessage(this, "主菜单界面", "信息查询");
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(title, bt_task_manage, local_inquery, inquerys);
    }

    /**
     * 功能：找到控件，添加事件
     */

    private void initview() {
        error_reprot = (Button) findViewById(R.id.error_reprot);
        title = (TextView) findViewById(R.id.title);
        title.setText("综合查询");
        bt_task_manage = (Button) findViewById(R.id.bt_task_manage);
        bt_task_manage.setOnClickListener(this);
        // Starting focus on the task management button gives key navigation a starting point.
        bt_task_manage.requestFocus();
        local_inquery = (Button) findViewById(R.id.local_inquery);
        local_inquery.setOnClickListener(this);
        inquerys = (Button) findViewById(R.id.inquerys);
        inquerys.setOnClickListener(this);
        error_reprot.setOnClickListener(this);
    }

    /**
     * Function:监听事件
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.error_reprot:// 自定义错误上报
            startActivity(new Intent(this, InnerErrorReportActivity.class));
            break;
        case R.id.inquerys:// 重量查询
            startActivity(new Intent(this, WeightqueryActivity.class));
            break;
        case R.id.local_inquery:// 本地操作
            startActivity(new Intent(this, NativeoperationActivity.class));
            break;
        case R.id.bt_task_manage:// 信息中心
            startActivity(new Intent(this, InformationcenterActivity.class));
            break;
        default:
            break;
        }
    }

}
