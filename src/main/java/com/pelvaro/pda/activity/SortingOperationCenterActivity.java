/*
 * Sorting menu: onClick routes each button click to its screen, and Back finishes this activity
 * through AppManagerTools. initViews decides once, from the logged-in second user's ScanManType,
 * whether the sorting operation button can be used. onResume publishes a message through
 * AneMqFactory.
 */
package com.pelvaro.pda.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;

/**
 * 类描述：    分拣作业界面
 */


public class SortingOperationCenterActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_sorting_operation;
    private Button btn_error_upload;
    private Button btn_express_transfer;
    private Button btn_sorting_statistics;
    private Button btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorting_operation_center);

        initViews();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes the menu screen name and this entry through AneMqFactory on every return to
        // the foreground.
        AneMqFactory.getInstance().publishMessage(this, "主菜单界面", "分拣作业");
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(btn_sorting_operation, btn_error_upload, btn_express_transfer, btn_back);
    }

    @Override
    public void onClick(View v) {
        // Routes by view id; the sorting operation case only fires while that button is enabled,
        // since a disabled Android view does not deliver clicks.
        switch (v.getId()) {
            case R.id.btn_back:
                AppManagerTools.getAppManager().finishActivity(SortingOperationCenterActivity.this);
                break;
            case R.id.btn_sorting_operation:
                SortingOperationActivityV2.startAC(this);
                break;
            case R.id.btn_error_upload:
                UploadSortingErrorActivity.turnTOActivity(this);
                break;
            case R.id.btn_express_transfer:
                ExpressTransferActivity.startAc(this);
                break;
            case R.id.btn_sorting_statistics:
                SortingStatisticsActivity.startAc(this);
                break;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        title("分拣作业");

        btn_sorting_operation = (Button) findViewById(R.id.btn_sorting_operation);
        btn_error_upload = (Button) findViewById(R.id.btn_error_upload);
        btn_express_transfer = (Button) findViewById(R.id.btn_express_transfer);
        btn_sorting_statistics = (Button) findViewById(R.id.btn_sorting_statistics);
        btn_back = (Button) findViewById(R.id.btn_back);

        btn_sorting_operation.requestFocus();

        //ScanManType为3或4时放开分拣作业，其余屏蔽
        if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2().getScanManType()) && (AppData.getInstance().getUser_2().getScanManType().equals("3") || AppData.getInstance().getUser_2().getScanManType().equals("4"))) {
            btn_sorting_operation.setTextColor(getResources().getColor(R.color.black));
            btn_sorting_operation.setEnabled(true);
        } else {
            btn_sorting_operation.setTextColor(getResources().getColor(R.color.list_divider));
            btn_sorting_operation.setEnabled(false);
        }
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        btn_sorting_operation.setOnClickListener(this);
        btn_error_upload.setOnClickListener(this);
        btn_express_transfer.setOnClickListener(this);
        btn_sorting_statistics.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

}
