/*
 * Looks up a waybill by a scanned or typed number and shows its main number, product type, piece
 * count, volume, actual weight and a combined weight. Both the query button and scanData check the
 * number with EwbRuleUtil.checkRules using rule "1", where a result of 0 rejects it, and then call
 * requestData. requestData sends the number to the server, keeps the first returned record in
 * mPdaEwbInfo and lets updateData fill the views. The sub-code button opens SubtaskInfoActivity
 * with that stored record when one exists.
 */
package com.pelvaro.pda.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.EwbRuleUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.ProductType;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 重体查询
 *
 */
public class WeightqueryActivity extends ScanActivity implements View.OnClickListener {
    /**
     * Same object as this activity; it is used for Utils.toast.
     */
    private Context context;

    private Button btn_query, btn_childen;

    private TextView title, tv_main_code, tv_type, tv_open_bill, tv_volume, tv_real_weight, tv_he_weight;

    private EditText et_search;

    /**
     * Last record found by a query. A later query that returns no rows or fails leaves it, and the
     * displayed values, unchanged.
     */
    private PdaEwbInfo mPdaEwbInfo;

    /**
     * When true, scanData ignores valid codes.
     */
    private boolean bScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhongti_inquery_activity);
        this.context = this;
        ivitview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Published on every resume under the information-query menu label.
        AneMqFactory.getInstance().publishMessage(this, "信息查询", "重体查询");
    }

    private void ivitview() {
        title = (TextView) findViewById(R.id.title);
        title.setText("重体查询");
        et_search = (EditText) findViewById(R.id.et_search);
        btn_query = (Button) findViewById(R.id.btn_query);//查询
        tv_main_code = (TextView) findViewById(R.id.tv_main_code);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_open_bill = (TextView) findViewById(R.id.tv_open_bill);
        tv_volume = (TextView) findViewById(R.id.tv_volume);
        tv_real_weight = (TextView) findViewById(R.id.tv_real_weight);
        tv_he_weight = (TextView) findViewById(R.id.tv_he_weight);
        btn_childen = (Button) findViewById(R.id.btn_subcode_info);
        hideUploadCount();
        btn_query.setOnClickListener(this);
        btn_childen.setOnClickListener(this);
        et_search.requestFocus();
        Utils.hideSoftInputMethod(WeightqueryActivity.this, et_search);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(title, tv_main_code, tv_type, tv_open_bill, tv_volume, tv_real_weight, tv_he_weight,
                et_search, btn_query, btn_childen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_query:
                // An empty field shows a message. Any other text must pass the rule check before a
                // request is sent.
                if (et_search.getText().toString().equals("")) {
                    Utils.toast("子单号不能为空", context);
                } else {
                    if (EwbRuleUtil.checkRules(et_search.getText().toString(), "1") == 0) {
                        ToastTools.show(WeightqueryActivity.this, "不符合运单规则");
                    }else{
                        requestData();
                    }
                }
                break;
            case R.id.btn_subcode_info:
                // 子单信息
                Intent intent = new Intent(this, SubtaskInfoActivity.class);
                // The extra is only added after a successful query; otherwise SubtaskInfoActivity
                // starts without it.
                if (mPdaEwbInfo != null) {
                    intent.putExtra("PdaEwbInfo", mPdaEwbInfo);
                }
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    @Override
    public void scanData(String codeString) {
        // The rule check comes before the bScan check, so an invalid code is rejected with the
        // abnormal sound in all cases.
        if (EwbRuleUtil.checkRules(codeString, "1") == 0) {
            ToastTools.show(this, "不符合运单规则");
            SoundAndVibratorUtil.playScanAbnormal();
        }else if (!bScan) {
            et_search.setText(codeString);
            requestData();
        }
    }

    /**
     * Sends a one-element list holding the trimmed field text. The loading dialog is closed in
     * both the success and error callbacks.
     */
    private void requestData() {

        final Dialog d = Utils.createLoadingDialog(this);
        d.show();
        try {
            List<String> singlewayBills = new ArrayList<>();
            singlewayBills.add(et_search.getText().toString().trim());
            Api.searchMainBillService(singlewayBills, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean parseObject = JSONObject.parseObject(response.toString(),
                                ResultBean.class);
                        Log.i(TAG, parseObject.toString());
                        // A flag other than 1, or an empty result array, closes the dialog without
                        // any message.
                        if (parseObject.getResultFlag() == 1) {
                            List<PdaEwbInfo> parseArray = JSONArray.parseArray(parseObject.getResponseStr(),
                                    PdaEwbInfo.class);
                            if (parseArray != null && parseArray.size() > 0) {
                                mPdaEwbInfo = parseArray.get(0);
                                updateData();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastTools.show(WeightqueryActivity.this, "数据解析异常");
                    }
                    d.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastTools.show(WeightqueryActivity.this, "网络连接异常，请检查网络！");
                    Log.i(TAG, error.toString());
                    d.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the views from mPdaEwbInfo, which must already be set; only requestData calls this,
     * and only after storing a record.
     */
    protected void updateData() {
        tv_main_code.setText(mPdaEwbInfo.getEwbNo());
        String div = ProductType.showProductType(mPdaEwbInfo.getServicesType());
        tv_type.setText(div);
        tv_open_bill.setText(mPdaEwbInfo.getPiece() + "");
        tv_volume.setText(mPdaEwbInfo.getVol()+"");
        tv_real_weight.setText(mPdaEwbInfo.getMainWeight()+"");
        // Combined weight is the calculated weight times the piece count. For example, 12.5 × 4
        // pieces is shown as "50.0".
        double weight = mPdaEwbInfo.getCalcWeight().doubleValue() * mPdaEwbInfo.getPiece().intValue();
        tv_he_weight.setText(weight + "");
    }
}
