/*
 * Warehouse management menu with three buttons. Two of them open the clearance screen with
 * different activityTpye titles, and the third opens the pause-data list with saveType 7. Each
 * time the screen resumes it refreshes the un-uploaded count and publishes a menu-navigation
 * message.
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
 * 仓库管理
 *
 */
public class WarehousemanagementActivity extends BaseActivity implements View.OnClickListener {

    private TextView station, title;

    private Button btn_bypiece, btn_bybundle, btn_temp_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_manager);
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the count also reflects uploads made on screens opened from
        // this menu.
        unUploadCount();
        AneMqFactory.getInstance().publishMessage(this, "主菜单界面", "仓库管理");
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(title, station, btn_bypiece, btn_bybundle, btn_temp_data);
    }

    private void initview() {
        title = (TextView) findViewById(R.id.title);
        title.setText("仓库管理");
        station = (TextView) findViewById(R.id.station);
        btn_bypiece = (Button) findViewById(R.id.btn_bypiece);
        btn_bypiece.setOnClickListener(this);
        // Focus starts on the first clearance button.
        btn_bypiece.requestFocus();
        btn_bybundle = (Button) findViewById(R.id.btn_bybundle);
        btn_bybundle.setOnClickListener(this);
        btn_temp_data = (Button) findViewById(R.id.btn_temp_data);
        btn_temp_data.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both clearance buttons open the same activity. Only the activityTpye string differs, and
        // that screen uses it as its title and MQ label.
        switch (v.getId()) {
            // 逐件清仓
            case R.id.btn_bypiece:
                Intent intent = new Intent(this, WammPiececlearanceActivity.class);
                intent.putExtra("activityTpye", "逐件清仓");
                startActivity(intent);
                break;
            // 逐票清仓
            case R.id.btn_bybundle:
                Intent intent1 = new Intent(this, WammPiececlearanceActivity.class);
                intent1.putExtra("activityTpye", "逐票清仓");
                startActivity(intent1);
                break;
            // 任务暂存集
            case R.id.btn_temp_data:
                Intent intent2 = new Intent(this, PauseSaveActivity.class);
                intent2.putExtra("saveType", 7);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

}
