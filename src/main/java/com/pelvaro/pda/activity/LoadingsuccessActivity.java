/*
 * Result screen shown after a loading or unloading scan. It takes the waybill list entity once
 * from AppData, and reads the operation type and two weights from the intent. It shows them in
 * fields that bring up no keyboard. The type chooses the title and labels, and also the MQ message
 * published each time the screen resumes. The back action goes to the main interface.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.Locale;

/**
 * 功能描述:装车成功界面
 **/
public class LoadingsuccessActivity extends BaseActivity {
    private EditText et_mission_code;// 任务code
    private EditText et_start_off_dep;//起点部门
    private EditText et_arrived_dep;//目的部门
    private EditText et_car_info;//车辆信息
    private EditText et_load_weight;//默认装车实重
    private EditText et_js_weight;//默认结重
    private TextView submit;
    private TextView tv_sz;
    private TextView tv_hz;
    /**
     * Stays 0 when the intent has no "type" extra. Then the default title and labels stay, and no
     * MQ message is sent.
     */
    private int type;//3：装车 4：卸车 5：断网装车  6：断网卸车
    /**
     * Filled from the intent extras "realWeight" and "checkWeight", and 0.00 when an extra is
     * missing.
     */
    private double sz = 0.00,hz= 0.00;
    private PdaEwbListEntity listEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_car_success);
        // The order matters: getData reads the values, ivitview finds the views, and setData
        // writes the values into them. setData reads type, sz, hz and listEntity, and writes to
        // the views.
        getData();
        ivitview();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any other type, such as the default 0, falls through with no message.
            switch (type) {
            case 3: // 装车成功
                // MQ消息
                AneMqFactory.getInstance().publishMessage(this, "装车扫描", "装车成功");
                break;
            case 4: // 卸车成功
                // MQ消息
                AneMqFactory.getInstance().publishMessage(this, "卸车扫描", "卸车成功");
                break;
            case 5: // 断网装车成功
                // MQ消息
                AneMqFactory.getInstance().publishMessage(this, "断网时装车", "装车成功");
                break;
            case 6: // 断网卸车成功
                // MQ消息
                AneMqFactory.getInstance().publishMessage(this, "断网时卸车", "卸车成功");
                break;
            }
        } catch (Exception e) {
            // 忽略MQ消息发送异常
        }
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(et_mission_code,et_start_off_dep,et_arrived_dep,et_car_info,
        et_load_weight,et_js_weight,submit);
    }

    private void ivitview() {
        tv_sz = (TextView) findViewById(R.id.tv_sz);
        tv_hz = (TextView) findViewById(R.id.tv_hz);
        et_mission_code = (EditText) findViewById(R.id.et_mission_code);
        et_start_off_dep = (EditText) findViewById(R.id.et_start_off_dep);
        et_arrived_dep = (EditText) findViewById(R.id.et_arrived_dep);
        et_car_info = (EditText) findViewById(R.id.et_car_info);
        et_load_weight = (EditText) findViewById(R.id.et_load_weight);
        et_js_weight = (EditText) findViewById(R.id.et_js_weight);
        submit = (TextView) findViewById(R.id.submit);
        // TYPE_NULL means no input method is shown for these fields, so they only display values.
        et_mission_code.setInputType(InputType.TYPE_NULL);
        et_start_off_dep.setInputType(InputType.TYPE_NULL);
        et_arrived_dep.setInputType(InputType.TYPE_NULL);
        et_car_info.setInputType(InputType.TYPE_NULL);
        et_load_weight.setInputType(InputType.TYPE_NULL);
        et_js_weight.setInputType(InputType.TYPE_NULL);
        AppData.setbWorking(false, "", 0, "");
    }

    @Override
    public void back(View view) {
        super.back(view);
        // The base back handling runs first, and then the main interface is started.
        Intent intent1 = new Intent(this, MaininterfaceActivity.class);
        startActivity(intent1);
    }

    //设置数据
    private void setData() {
        // Types 3 and 5 share the loading texts, and types 4 and 6 share the unloading texts.
        if (type == 5 || type == 3) {
            title("装车成功");
            tv_sz.setText("装车实重");
            tv_hz.setText("装车结重");
            submit.setText("装车成功");
        } else if (type == 6 || type == 4) {
            title("卸车成功");
            tv_sz.setText("卸车实重");
            tv_hz.setText("卸车结重");
            submit.setText("卸车成功");
        }
        // listEntity is set in AppData by the previous screen. A recreated screen finds it cleared
        // and keeps the texts that the fields restore themselves.
        if (listEntity != null) {
            et_start_off_dep.setText(listEntity.getSiteName());
            et_mission_code.setText(listEntity.getEwbsListNo());
            et_arrived_dep.setText(listEntity.getNextSiteName());
            et_car_info.setText(listEntity.getCarNo());
        }
        // Locale.ENGLISH keeps a dot as the decimal separator on any device locale. For example,
        // 1234.5 shows as "1234.50", and a missing extra shows "0.00".
        et_load_weight.setText(String.format(Locale.ENGLISH,"%.2f",sz));
        et_js_weight.setText(String.format(Locale.ENGLISH,"%.2f",hz));
    }

    //获取上一页面传过来的数据
    private void getData() {
        listEntity = AppData.getInstance().getPdaEwbListEntity();
        // Taken once and cleared in AppData, so no later screen picks up this entity. Recreating
        // this activity then reads null.
        AppData.getInstance().setPdaEwbListEntity(null);
        // Missing extras give type 0 and weights of 0.00.
        type = getIntent().getIntExtra("type", 0);
        sz = getIntent().getDoubleExtra("realWeight",0.00);
        hz = getIntent().getDoubleExtra("checkWeight",0.00);
    }
}
