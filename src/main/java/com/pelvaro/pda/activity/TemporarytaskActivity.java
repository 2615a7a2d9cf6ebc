/*
 * Shows the load_car_temp_data_list layout with its title set to the team-management caption;
 * releasing that title view when the screen is destroyed is its only other work.
 */
package com.pelvaro.pda.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.utils.ReleaseResUtil;

public class TemporarytaskActivity extends BaseActivity {

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_car_temp_data_list);
        ivitview();
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(title);
    }

    private void ivitview() {
        title = (TextView)findViewById(R.id.title);
        title.setText("团队管理");
    }
}
