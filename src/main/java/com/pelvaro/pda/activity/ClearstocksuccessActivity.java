/*
 * Confirmation screen shown after a clear-stock task finishes. It reads the task number and the
 * list of site names from the intent, displays them, and marks the task as no longer in progress
 * through AppData.setbWorking. The button opens MaininterfaceActivity and closes this screen.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.utils.ReleaseResUtil;

import java.util.List;

/**
 * <pre>
 *     desc   : 清仓成功
 * </pre>
 */

public class ClearstocksuccessActivity extends BaseActivity {
    private EditText et_list_code;
    private ListView et_destination;
    private Button btn_submit;
    private List<String> siteNameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_stock_success);
        initview();
        initValue();
        title("清仓成功");
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(et_list_code,et_destination,btn_submit);
    }

    private void initview() {
        et_list_code = (EditText) findViewById(R.id.et_list_code);
        et_destination = (ListView) findViewById(R.id.et_destination);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The main screen is started and this one finished, so back from there does not
                // return to this confirmation.
                Intent intent = new Intent(ClearstocksuccessActivity.this, MaininterfaceActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // TYPE_NULL keeps the soft keyboard from opening on the read-only task number field.
        et_list_code.setInputType(InputType.TYPE_NULL);
    }

    private void initValue() {
        Intent intent = getIntent();
        // The task number is read from the extra key "taskNon", so the sender must use exactly
        // that key.
        String taskNo = intent.getStringExtra("taskNon");
        siteNameList = intent.getStringArrayListExtra("siteNameList");
        et_list_code.setText(taskNo);
        // Each site name is shown as one row, using the name_tv text view in array_adapter_item.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ClearstocksuccessActivity.this, R.layout.array_adapter_item, R.id.name_tv, siteNameList);
        et_destination.setAdapter(adapter);
        // Opening this screen is what clears the working flag for this task number.
        AppData.setbWorking(false, taskNo, 3, "");
    }
}
