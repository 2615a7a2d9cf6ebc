/*
 * Shows read-only details of one task received from another screen, filling five text fields from
 * a TaskRecord. The record arrives under ataskRecord for a loading task or under btaskRecord for
 * an unloading one; ataskRecord wins when both are present. For the unloading case, the
 * next-station label is hidden, the previous-station label is shown, and the last field shows the
 * site name instead of the next site name. If neither extra is present, the fields stay as the
 * layout defines them.
 */
package com.pelvaro.pda.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.utils.ReleaseResUtil;

public class InfObvioustask extends BaseActivity {
    private EditText task_id;
    private EditText et_xg;
    private EditText car_id;
    private EditText d_s_d;
    private EditText x_y_z;


    private TextView next_station, up_station;

    /**
     * arecord comes from the list screen of loading tasks, brecord from the unloading side.
     */
    private TaskRecord arecord, brecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infobvioust_task);
        initview();
        updataView();
    }

    protected void onDest() {
        ReleaseResUtil.releaseView(task_id, et_xg, car_id, d_s_d, x_y_z, next_station, up_station);
    }

    private void initview() {
        task_id = (EditText) findViewById(R.id.task_id);
        et_xg = (EditText) findViewById(R.id.et_xg);
        car_id = (EditText) findViewById(R.id.car_id);
        d_s_d = (EditText) findViewById(R.id.d_s_d);
        x_y_z = (EditText) findViewById(R.id.x_y_z);


        next_station = (TextView) findViewById(R.id.next_station);
        up_station = (TextView) findViewById(R.id.up_station);


        title("任务详细");

        unUploadCount();
    }


    private void updataView() {
        arecord = (TaskRecord) getIntent().getSerializableExtra("ataskRecord");
        brecord = (TaskRecord) getIntent().getSerializableExtra("btaskRecord");

        if (arecord != null) {
            task_id.setText(arecord.getEwbsListNo());
            et_xg.setText(arecord.getPlatformCode());
            car_id.setText(arecord.getCarNo());
            // The car type is shown with the unit 米 appended to it.
            d_s_d.setText(arecord.getCarType() + "米");
            x_y_z.setText(arecord.getNextSiteName());
        } else if (brecord != null) {
            next_station.setVisibility(View.GONE);
            up_station.setVisibility(View.VISIBLE);
            task_id.setText(brecord.getEwbsListNo());
            et_xg.setText(brecord.getPlatformCode());
            car_id.setText(brecord.getCarNo());
            d_s_d.setText(brecord.getCarType() + "米");
            x_y_z.setText(brecord.getSiteName());
        }

    }

}
