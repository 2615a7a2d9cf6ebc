/*
 * Shows one PdaEwbInfo's waybill number and the entries from its getHewbList in a list. The object
 * arrives as the serializable intent extra "PdaEwbInfo". initView finds the views and hides the
 * upload count, and initValue attaches a ScanStaticAdapter and fills it. onDest releases the views
 * and the adapter.
 */
package com.pelvaro.pda.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.ScanStaticAdapter;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.ReleaseResUtil;

public class SubtaskInfoActivity extends BaseActivity {
    private TextView tv_maincode;
    private ListView mListView;
    private ScanStaticAdapter mAdapter;
    private PdaEwbInfo mPdaEwbInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subtask_info_activity);
        // initView must run before initValue, which writes into the views it finds.
        initView();
        initValue();
        title("子单信息");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AneMqFactory.getInstance().publishMessage(this, "重体查询", "子单信息");
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(tv_maincode, mListView);
        ReleaseResUtil.releaseAdapter(mAdapter);
    }

    private void initView() {
        tv_maincode = (TextView) findViewById(R.id.tv_my_code);
        mListView = (ListView) findViewById(R.id.lv_data);
        hideUploadCount();
    }

    private void initValue(){
        // The adapter is attached even when the extra is missing, leaving the list empty and the
        // number blank.
        mAdapter = new ScanStaticAdapter(this);
        mListView.setAdapter(mAdapter);
        mPdaEwbInfo = (PdaEwbInfo) getIntent().getSerializableExtra("PdaEwbInfo");
        // Fills the screen only when the extra was present.
        if (mPdaEwbInfo != null){
            tv_maincode.setText(mPdaEwbInfo.getEwbNo());
            mAdapter.setData(mPdaEwbInfo.getHewbList());
        }
    }
}
