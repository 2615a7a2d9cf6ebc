/*
 * Shows the sorting-exception menu with three buttons. Back closes the screen, and the other two
 * open CargoErrorActivity and BindErrorActivity through their static turnTOActivity launchers.
 * Each time the screen comes to the front it publishes its page names to the message queue.
 */
package com.pelvaro.pda.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.mq.AneMqFactory;

/**
 * 上报异常
 */
public class UploadSortingErrorActivity extends BaseActivity implements View.OnClickListener {
    private Button bt_cargo_error;
    private Button bt_bind_error;
    private Button bt_back;

    /**
     * Static launcher, so callers only need a Context; the Intent carries no extras.
     */
    public static void turnTOActivity(Context ctx){
        Intent intent=new Intent(ctx,UploadSortingErrorActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_sorting_error);
        initView();
        initEvent();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Publishes on every resume, not only on creation, so returning from a sub-screen reports
        // this page again.
        AneMqFactory.getInstance().publishMessage(this,"分拣作业","异常上报");
    }
    private void initEvent() {
        bt_cargo_error.setOnClickListener(this);
        bt_bind_error.setOnClickListener(this);
        bt_back.setOnClickListener(this);
    }

    private void initView() {
        bt_cargo_error = (Button) findViewById(R.id.bt_cargo_error);
        bt_bind_error = (Button) findViewById(R.id.bt_bind_error);
        bt_back= (Button) findViewById(R.id.bt_back);
    }
    @Override
    protected void onDest() {

    }

    @Override
    public void onClick(View view) {
        // Ids other than the three buttons fall through the switch and do nothing.
        switch(view.getId()){
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_cargo_error:
                CargoErrorActivity.turnTOActivity(this);
                break;
            case R.id.bt_bind_error:
                BindErrorActivity.turnTOActivity(this);
                break;
        }

    }
}
