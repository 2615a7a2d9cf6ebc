/*
 * Presents the arrival-unloading menu, whose three buttons each open another screen, one passing
 * the unsent count and another a save type. On every resume it calls unUploadCount and publishes
 * the screen visit through the MQ factory. Going back runs the base back handling and then starts
 * the main interface screen.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 到达卸车
 */
public class UnloadActivity extends BaseActivity implements View.OnClickListener {

    /*** 标题*/
    private TextView title;
    /*** 站点名称*/
    private TextView station;
    /*** 有网登录*/
    private Button   unload_car_has_task;
    /*** 暂存任务*/
    private Button   task_save;
    /*** 无网登录*/
    private Button   no_net_unload_car;
    /*** 上传错误按钮*/
    private Button upload_error2;

    private Button submit_unsend_data;

    /**
     * Its current text is forwarded as the "m" extra when the with-task unloading screen is
     * opened.
     */
    private TextView unsend_count;

    private List<TaskRecord> alist = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrive_unload_car_select);
        initview();
    }

    private void initData() {
        for (int i =0;i<=10;i++){
            TaskRecord taskdata = new TaskRecord();
            taskdata.setTaskNo("000000000000000000"+i);
            taskdata.setSiteName("广州分拨中心"+i);
            taskdata.setExecuteUser("张三"+i);
            taskdata.setEwbsVotes(5+i);
            taskdata.setArrivalTime(new Date());
            taskdata.setCarNo("豫AQC112");
            alist.add(taskdata);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume, not only at creation, so the count is refreshed whenever the user
        // returns from a sub-screen.
        unUploadCount();
        AneMqFactory.getInstance().publishMessage(this, "主菜单界面", "到达卸车");
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(title, station, unsend_count, unload_car_has_task, task_save, no_net_unload_car, submit_unsend_data);
    }

    private void initview(){
        title = (TextView)findViewById(R.id.title);
        title.setText("到达卸车");
        station = (TextView)findViewById(R.id.station);
        unload_car_has_task = (Button)findViewById(R.id.unload_car_has_task);
        unload_car_has_task.setOnClickListener(this);
        task_save = (Button)findViewById(R.id.task_save);
        // Initial focus goes to the with-task unloading button, the first menu choice.
        unload_car_has_task.requestFocus();
        task_save.setOnClickListener(this);
        no_net_unload_car = (Button)findViewById(R.id.no_net_unload_car);
        no_net_unload_car.setOnClickListener(this);
        unsend_count = (TextView)findViewById(R.id.unsend_count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.unload_car_has_task:

                Intent i = new Intent(this, UnloadWaitTaskActivity.class);
                // Passes the count exactly as displayed, as a string, under the key "m".
                i.putExtra("m", unsend_count.getText().toString());
                startActivity(i);
                break;
            case R.id.task_save:
                Intent saveIntent = new Intent(this,PauseSaveActivity.class);
                // saveType 9 tells PauseSaveActivity which kind of saved task to show.
                saveIntent.putExtra("saveType", 9);
                startActivity(saveIntent);
                break;
            case R.id.no_net_unload_car:
                startActivity(new Intent(this,UnOfflinetruckActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void back(View view) {
        // After the base back handling, MaininterfaceActivity is started explicitly, so back
        // always leads to the main interface.
        super.back(view);
        Intent i = new Intent(this,MaininterfaceActivity.class);
        startActivity(i);
    }
}
