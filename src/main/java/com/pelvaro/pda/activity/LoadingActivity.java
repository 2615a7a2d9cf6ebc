/*
 * Departure-loading menu that sends the user to planned loading, to offline loading or to saved
 * paused tasks. The count of unsent data is refreshed each time the screen resumes, and the back
 * action returns to the main interface.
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
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.ReleaseResUtil;

/**
 * 功能描述:主界面，出发装车
 **/
public class LoadingActivity extends BaseActivity implements View.OnClickListener{
    private TextView title;
    private TextView station;
    private TextView unsend_count;
    private Button loading_car_has_task;
    private Button task_save;
    private Button no_net_loading_car;
    private Button submit_unsend_data;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.depart_loading_car_select);
        // The three route buttons get their listeners here. onClick tells them apart by view id.
        initview();
    }

    private void initview(){
        title = (TextView) findViewById(R.id.title);
        station = (TextView) findViewById(R.id.station);
        title.setText("出发装车");
        loading_car_has_task = (Button) findViewById(R.id.loading_car_has_task);
        loading_car_has_task.setOnClickListener(this);
        // The planned-loading button starts with focus.
        loading_car_has_task.requestFocus();
        task_save = (Button) findViewById(R.id.task_save);
        task_save.setOnClickListener(this);
        no_net_loading_car = (Button) findViewById(R.id.no_net_loading_car);
        no_net_loading_car.setOnClickListener(this);
        unsend_count = (TextView) findViewById(R.id.unsend_count);
    }

    @Override
    protected void onResume() {
        // The unsent-data count and the MQ message are refreshed on every return to this menu, not
        // only when it is created.
        super.onResume();
        // 更新未发送数据提示
        updataLoadCount();
        // MQ消息
        AneMqFactory.getInstance().publishMessage(this, "主菜单界面", "出发装车");
    }

   @Override
   protected void onDest() {
       ReleaseResUtil.releaseView(title,station,unsend_count,loading_car_has_task,
       task_save,no_net_loading_car,submit_unsend_data);
   }

    /**
     * 功能描述:点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.loading_car_has_task:// 有计划装车
            LoadTaskActivity.startAC(this);
            break;
        case R.id.no_net_loading_car:// 无网络装车
            startActivity(new Intent(this, OfflineloadingActivity.class));
            // Only this route finishes the menu through AppManagerTools. The other two routes
            // leave it open beneath the new screen.
            AppManagerTools.getAppManager().finishActivity(this);
            break;
        case R.id.task_save:// 任务保存
            Intent intent = new Intent(LoadingActivity.this, PauseSaveActivity.class);
            // This menu always passes saveType 8 to the paused-save screen.
            intent.putExtra("saveType", 8);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void back(View view) {
        // The base back handling runs first, and then the main interface is started.
        super.back(view);
        startActivity(new Intent(LoadingActivity.this, MaininterfaceActivity.class));
    }
}
