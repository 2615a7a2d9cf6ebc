/*
 * Collects a list of waybill codes, either scanned or typed, and hands the list back to the screen
 * that started this one. Each code must pass EwbRuleUtil.checkRules with rule type "1" and must
 * not already be in the list. Accepted codes are appended to list, which AddAdapter shows and
 * whose size fills the count label. Submit returns the list as the "zd" extra with RESULT_OK,
 * which reaches a caller only if that caller started this screen for a result.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.AddAdapter;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeleteActivity extends ScanActivity implements View.OnClickListener {
    private Button btn_add, submit, cancel;
    private EditText et_code;
    private ListView lv_data;
    private AddAdapter adp;
    private List<String> list = new ArrayList<>();
    private TextView tv_hand_count;
    private TextView textView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.off_add_activity);
        init();
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(btn_add, submit, cancel, et_code, lv_data, tv_hand_count, textView1);
        ReleaseResUtil.releaseAdapter(adp);
    }

    private void init() {
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setText("撤销");
        btn_add.setOnClickListener(this);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        et_code = (EditText) findViewById(R.id.et_code);
        et_code.requestFocus();
        lv_data = (ListView) findViewById(R.id.lv_data);
        adp = new AddAdapter(list, this);
        lv_data.setAdapter(adp);
        tv_hand_count = (TextView) findViewById(R.id.tv_hand_count);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setText("手减件");
        // Input type 0 (TYPE_NULL) keeps the soft keyboard from opening for this field while it
        // keeps focus.
        et_code.setInputType(0);
    }

    @Override
    public void scanData(String code) {
        // A result of 0 from checkRules rejects the code; any other value lets it through.
        if (EwbRuleUtil.checkRules(code, "1") == 0) {
            ToastTools.show(this, "不符合运单规则");
        } else {
            // A duplicate scan plays the abnormal sound and leaves the list unchanged. Only a new
            // code plays the normal sound and is appended.
            for (String str : list) {
                if (str.equals(code)) {
                    Utils.toast("重复扫描", DeleteActivity.this);
                    //提示音
                    SoundAndVibratorUtil.playScanAbnormal();
                    return;
                }
            }
            //提示音
            SoundAndVibratorUtil.playScanNormal();
            list.add(code);
            // The adapter is handed the same list instance before it refreshes.
            adp.setList(list);
            adp.notifyDataSetChanged();
            tv_hand_count.setText(list.size() + "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                //单号不能为空
                if (et_code.getText().toString().equals("")) {
                    Utils.toast("不能为空", DeleteActivity.this);
                    break;
                }
                if (EwbRuleUtil.checkRules(et_code.getText().toString(), "1") == 0) {
                    ToastTools.show(this, "不符合运单规则");
                    break;
                }
                for (String str : list) {
                    if (str.equals(et_code.getText().toString())) {
                        Utils.toast("不允许重复的单号", DeleteActivity.this);
                        // Returning here has the same effect as a break, since nothing follows the
                        // switch.
                        return;
                    }
                }
                // The field is not cleared after a code is added, so pressing the button again
                // with the same text hits the duplicate check.
                list.add(et_code.getText().toString());

                adp.setList(list);
                adp.notifyDataSetChanged();
                tv_hand_count.setText(list.size() + "");
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.submit:
                // An empty list keeps the screen open. Otherwise the ArrayList is sent as a
                // Serializable extra and the screen closes.
                if (list.size() == 0) {
                    Utils.toast("还未添加子单号", DeleteActivity.this);
                    break;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("zd", (Serializable) list);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
