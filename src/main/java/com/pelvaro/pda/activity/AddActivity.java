/*
 * Collects a list of distinct codes from two sources, scanner callbacks through scanData and
 * manual entry through the add button, and returns it to the calling activity. Both paths accept a
 * code only if EwbRuleUtil.checkRules gives a nonzero result for rule set "1" and the exact string
 * is not already listed. The list is shared with AddAdapter, and tv_hand_count shows its size.
 * Submit returns the list under the extra key "zd", and cancel closes the screen without setting a
 * result.
 */
package com.pelvaro.pda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddActivity extends ScanActivity implements View.OnClickListener {
    private ListView lv_data;
    private Button btn_add;
    private Button submit;
    private Button cancel;
    private EditText et_code;
    /**
     * Single backing list shown by the adapter in insertion order; both entry paths check it for
     * duplicates.
     */
    private List<String> list = new ArrayList<>();
    private AddAdapter adp;
    private TextView tv_hand_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.off_add_activity);
        init();
    }

    @Override
    protected void onDest() {

        //释放GUI资源
        ReleaseResUtil.releaseView(lv_data, btn_add, submit, cancel, et_code, tv_hand_count);
        //释放adapter数据资源
        ReleaseResUtil.releaseAdapter(adp);

    }

    private void init() {
        btn_add = (Button) findViewById(R.id.btn_add);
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
        // TYPE_NULL stops the on-screen keyboard from opening for this field.
        et_code.setInputType(InputType.TYPE_NULL);
    }

    @Override
    public void scanData(String data) {
        // A result of 0 means the code fails the rules; any other value is accepted.
        if (EwbRuleUtil.checkRules(data, "1") != 0) {
            // This linear scan uses exact equality, so "A1" and "a1" count as different codes.
            for (String str : list) {
                if (str.equals(data)) {
                    Utils.toast("重复扫描", this);
                    return;
                }
            }
            list.add(data);
            adp.setList(list);
            adp.notifyDataSetChanged();
            // The count is the list size, so after the third accepted code it reads "3".
            tv_hand_count.setText("" + list.size());
        } else {
            ToastTools.show(this, "不符合运单规则");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // Only a completely empty field is caught here; whitespace goes on to the rule
                // check.
                if (et_code.getText().toString().equals("")) {
                    Utils.toast("不能为空", this);
                } else {
                    if (EwbRuleUtil.checkRules(et_code.getText().toString(), "1") == 0) {
                        ToastTools.show(this, "不符合运单规则");
                        return;
                    }
                    for (String str : list) {
                        if (str.equals(et_code.getText().toString())) {
                            Utils.toast("不允许重复的单号", this);
                            return;
                        }
                    }
                    // The field is not cleared after adding, so pressing add again hits the
                    // duplicate message.
                    list.add(et_code.getText().toString());
                    adp.setList(list);
                    adp.notifyDataSetChanged();
                    tv_hand_count.setText("" + list.size());
                }
                break;
            case R.id.submit:
                if (list.size() == 0) {
                    Utils.toast("还未添加子单号", this);
                } else {
                    Intent intent = new Intent();
                    // ArrayList is Serializable, so the cast holds; the caller reads the list back
                    // under "zd".
                    intent.putExtra("zd", (Serializable) list);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.cancel:
                // No setResult here, so the caller receives the default RESULT_CANCELED.
                finish();
                break;
        }
    }
}
