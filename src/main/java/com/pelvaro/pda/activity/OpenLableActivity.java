/*
 * Runs an unseal screen where the operator enters up to six 8-digit seal numbers. The screen fills
 * the vehicle line task number (et_car_line), and sometimes the plate, from one of three lookups:
 * a seal number, a scanned handover document number, or a plate number. Scans arrive in scanData,
 * and text watchers on the fields start the lookups, each only while et_car_line is empty. Submit
 * runs checkData, then sealCodeEqu, then an optional confirm dialog, then submitData and
 * submitToService, which saves the record locally with its upload status and leaves the screen.
 * When opened through startAcWithArgs, the task, plate and document fields arrive filled and
 * locked, those watchers are never installed, and the screen returns to the unload scan list
 * afterwards.
 */
package com.pelvaro.pda.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.CommitSealInfo;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.PdaEwbResponseEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.SealSubmitLogic;
import com.pelvaro.pda.logic.UserLoginLogic;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DialogUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.RegularUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;
import com.pelvaro.pda.utils.carnoinput.CarNoInputUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 解签操作界面
 */

public class OpenLableActivity extends ScanActivity implements View.OnClickListener {
    private Button submit;
    private Button back;
    private EditText et_car_line;
    private EditText et_car_no;
    private EditText et_content_ewbno;

    /**
     * Task numbers from the plate lookup in getCarLineLists; only element 0 is put into
     * et_car_line.
     */
    private List<String> taskNos;
    /**
     * Seal numbers gathered by checkData from the six fields in field order, untrimmed; submitData
     * uses this list as the seal codes of the record.
     */
    private List<String> openNos;
    private CarNoInputUtil carNoInputUtil;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private EditText tv_open_lable1;
    private EditText tv_open_lable2;
    private EditText tv_open_lable3;
    private EditText tv_open_lable4;
    private EditText tv_open_lable5;
    private EditText tv_open_lable6;
    private Dialog submitDialog;
    /**
     * Latest raw scan; scanData overwrites it on every scan and checkOpenNo reads it.
     */
    private String scanData;
    /**
     * The six seal fields in order 1 to 6, built in initData; element i-1 pairs with the SPTools
     * key "SEAL_" + i used by quaryData and the seal watcher.
     */
    private List<EditText> viewList;
    private PdaEwbListEntity pdaEwbListEntity;
    /**
     * Set when getCarLineLists filled the task number from a plate, so that clearing the focused
     * plate field also clears the task number.
     */
    private boolean isSuccess_car = false;
    private boolean isFocus = false;
    private Dialog tipsDialog;
    /**
     * Set by loadshowdata when the document lookup supplied a task number; emptying the document
     * field then clears task and plate and resets this flag.
     */
    private boolean isSuccess3_ewb = false;
    /**
     * Index (1..6) of the seal field whose lookup last set or cleared its SEAL_ flag; the starting
     * value lies outside 1..6, so onDestroy deletes no seal field's key if neither path ran.
     */
    private int position = 1111;
    /**
     * True only when started through startAcWithArgs; it locks the prefilled fields, skips the
     * document and plate watchers, and changes where back and submit lead.
     */
    private boolean fromUnload = false;

    /**
     * Entry point from the unload flow: sets fromUnload plus the task, plate and document extras
     * that initView copies into the locked fields.
     */
    public static void startAcWithArgs(Context context, String carNo, String ewbsListNo, String taskNo) {
        Intent intent = new Intent(context, OpenLableActivity.class);
        intent.putExtra("fromUnload", true);
        intent.putExtra("carNo", carNo);
        intent.putExtra("ewbsListNo", ewbsListNo);
        intent.putExtra("taskNo", taskNo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_lable);
        title("解签操作");
        // initView must run before initEvent because it reads fromUnload, which decides which
        // watchers initEvent installs. Fields prefilled there are set before any watcher exists,
        // so no lookup fires. viewList is built later in initData; the watchers only use it on
        // later edits.
        initView();
        initEvent();
        initData();
    }

    @Override
    public void scanData(String data) {
        scanData = data;
        SoundAndVibratorUtil.playScanNormal();
        if (scanData.length() > 8) {
            if (!fromUnload) {
                et_content_ewbno.setText(data);
            }
        } else {
            checkOpenNo();
        }
    }

    /**
     * Accepts a scan only if Utils.isNum passes and its trimmed length is exactly 8, so "1234567"
     * gives the error toast. The focused seal field takes the scan, overwriting its text;
     * otherwise the first empty field from 1 to 6 gets it and takes focus. Each setText fires the
     * seal watcher, which may call quaryData.
     */
    private void checkOpenNo() {
        if (Utils.isNum(scanData) && scanData.trim().length() == 8) {
            for (EditText editText : viewList) {
                if (editText.hasFocus()) {
                    isFocus = true;
                    editText.setText(scanData);
                    editText.setSelection(scanData.length());
                    return;
                }
            }
            if (StringUtils.isEmpty(tv_open_lable1.getText().toString())) {
                tv_open_lable1.requestFocus();
                tv_open_lable1.setText(scanData);
                tv_open_lable1.setSelection(scanData.length());
                return;
            }
            if (StringUtils.isEmpty(tv_open_lable2.getText().toString())) {
                tv_open_lable2.requestFocus();
                tv_open_lable2.setText(scanData);
                tv_open_lable2.setSelection(scanData.length());
                return;
            }
            if (StringUtils.isEmpty(tv_open_lable3.getText().toString())) {
                tv_open_lable3.requestFocus();
                tv_open_lable3.setText(scanData);
                tv_open_lable3.setSelection(scanData.length());
                return;
            }
            if (StringUtils.isEmpty(tv_open_lable4.getText().toString())) {
                tv_open_lable4.requestFocus();
                tv_open_lable4.setText(scanData);
                tv_open_lable4.setSelection(scanData.length());
                return;
            }
            if (StringUtils.isEmpty(tv_open_lable5.getText().toString())) {
                tv_open_lable5.requestFocus();
                tv_open_lable5.setText(scanData);
                tv_open_lable5.setSelection(scanData.length());
                return;
            }
            // Last free slot; when all six hold text and none is focused, the scan falls through
            // here and is ignored without a message.
            if (StringUtils.isEmpty(tv_open_lable6.getText().toString())) {
                tv_open_lable6.requestFocus();
                tv_open_lable6.setText(scanData);
                tv_open_lable6.setSelection(scanData.length());
                return;
            }
        } else {
            ToastTools.show(this, "请输入正确解签号");
        }
    }

    /**
     * Looks up task and plate from one 8-digit seal number. Each value returned non-empty is
     * written into its field, and either field may be filled on its own. The loading dialog is
     * dismissed on every response path, including a parse exception, and on a network error.
     */
    private void quaryData(String scanData) {
        final Dialog d = Utils.createLoadingDialog(this);
        d.show();
        try {
            Api.pdaQueryTaskNoAndCarNo(scanData, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        
                        ResultBean mResult = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, mResult.toString());

                        if (mResult.getResultFlag() == 1) {
                            if (mResult.getResponseStr() != null) {
                                JSONObject jsonObject = JSONObject.parseObject(mResult.getResponseStr());
                                String taskNo = jsonObject.getString("taskNo");
                                String carNo = jsonObject.getString("carNo");
                                if (!StringUtils.isEmpty(taskNo)) {
                                    et_car_line.setText(taskNo);
                                }

                                if (!StringUtils.isEmpty(carNo)) {
                                    et_car_no.setText(carNo);
                                }

                                // Only a lookup that returned both values marks the focused seal
                                // field. For example, with field 2 focused, position becomes 2 and
                                // SEAL_2 is saved as true. Clearing that field later undoes the
                                // filled task and plate.
                                if (!StringUtils.isEmpty(taskNo) && !StringUtils.isEmpty(carNo)) {
                                    for (int i = 1; i <= viewList.size(); i++) {
                                        if (viewList.get(i - 1).hasFocus()) {
                                            position = i;
                                            SPTools.getInstance().saveSetValue("SEAL_" + position, true);
                                        }
                                    }
                                }
                            }
                        } else {
                            ToastTools.show(OpenLableActivity.this, mResult.getFailureReason());
                        }
                        
                        d.dismiss();

                    } catch (Exception e) {
                        d.dismiss();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    
                    d.dismiss();
                    if (error != null && !StringUtils.isEmpty(error.toString())) {
                        ToastTools.show(OpenLableActivity.this, error.toString());
                    } else {
                        ToastTools.show(OpenLableActivity.this, "网络连接异常，请检查网络！");
                    }
                }
            });
        } catch (Exception e) {
            d.dismiss();
            e.printStackTrace();
        }

    }

    /**
     * Registers for EventBus plate strings (onReceivedFromCar) and wires the buttons. Clicking the
     * plate field opens the custom plate input instead of typing.
     */
    private void initEvent() {
        EventBus.getDefault().register(this);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        et_car_no.setOnClickListener(this);

        // One watcher instance is shared by all six seal fields, so it tells them apart only by
        // which field currently has focus.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When a seal field is emptied and its SEAL_ flag is set, task and plate are
                // cleared and the flag is reset. Only the field that filled them can undo them
                // this way.
                if (s.length() == 0) {
                    for (int i = 1; i <= viewList.size(); i++) {
                        if (viewList.get(i - 1).hasFocus() && SPTools.getInstance().getBoolenValue("SEAL_" + i)) {
                            position = i;
                            et_car_line.setText("");
                            et_car_no.setText("");
                            SPTools.getInstance().saveSetValue("SEAL_" + i, false);
                        }
                    }
                }
                String scanData = s.toString();
                // Starts a seal lookup when a field reaches exactly 8 characters and no task
                // number exists yet. After the first success, other seal entries trigger nothing
                // until et_car_line is emptied.
                if (StringUtils.isEmpty(et_car_line.getText().toString()) && s.length() == 8) {
                    quaryData(scanData);
                }
            }
        };
        tv_open_lable1.addTextChangedListener(textWatcher);
        tv_open_lable2.addTextChangedListener(textWatcher);
        tv_open_lable3.addTextChangedListener(textWatcher);
        tv_open_lable4.addTextChangedListener(textWatcher);
        tv_open_lable5.addTextChangedListener(textWatcher);
        tv_open_lable6.addTextChangedListener(textWatcher);

        // Document and plate watchers exist only outside the unload flow, where those fields are
        // editable.
        if (!fromUnload) {
            et_content_ewbno.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clears task and plate only if they came from the document lookup
                    // (isSuccess3_ewb), so clearing the field has no effect on values from the
                    // seal or plate lookups.
                    if (s.length() == 0 && isSuccess3_ewb) {
                        et_car_line.setText("");
                        et_car_no.setText("");
                        isSuccess3_ewb = false;
                    }
                    // Any text of 17 or more characters triggers loadshow while no task is set, so
                    // each extra character past 17 can call it again until a task number arrives.
                    if (StringUtils.isEmpty(et_car_line.getText().toString()) && s.length() >= 17) {
                        loadshow();
                    }
                }
            });
            et_car_no.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reacts only while the plate field has focus, so text set by the seal or
                    // document lookups never starts a plate lookup. Once RegularUtil.isCarnumberNO
                    // accepts the text and no task is set, getCarLineLists runs.
                    if (et_car_no.hasFocus()) {
                        if (StringUtils.isEmpty(et_car_line.getText().toString())) {
                            String carNo = s.toString();
                            if (RegularUtil.isCarnumberNO(carNo)) {
                                getCarLineLists(carNo);
                            }
                        }
                        if (s.length() == 0 && isSuccess_car) {
                            et_car_line.setText("");
                            isSuccess_car = false;
                        }
                    }
                }
            });
        }

    }

    /**
     * Undoes the EventBus registration made in initEvent.
     */
    @Override
    protected void onDest() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks for unseal task numbers for a plate. A success flag with a non-empty array fills
     * et_car_line with the first entry. An empty array shows the failure reason, or a no-data
     * toast if there is none. A failed flag shows the reason.
     */
    private void getCarLineLists(String carNo) {
        final Dialog d = Utils.createLoadingDialog(this);
        d.show();
        try {
            Api.pdaQueryTaskNoForSeal(carNo, "unseal", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        
                        ResultBean mResult = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, mResult.toString());
                        
                        if (mResult.getResultFlag() == 1) {
                            JSONArray successData = JSONArray.parseArray(mResult.getResponseStr());
                            if (successData != null && successData.size() > 0) {
                                taskNos = JSON.toJavaObject(successData, List.class);
                                et_car_line.setText(taskNos.get(0));
                                isSuccess_car = true;
                            } else {
                                if (!StringUtils.isEmpty(mResult.getFailureReason())) {
                                    ToastTools.show(OpenLableActivity.this, mResult.getFailureReason());
                                } else {
                                    ToastTools.show(OpenLableActivity.this, "未获取到数据");
                                }
                            }
                        } else {
                            ToastTools.show(OpenLableActivity.this, mResult.getFailureReason());
                        }
                        
                        d.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    d.dismiss();
                    if (error != null && !StringUtils.isEmpty(error.toString())) {
                        ToastTools.show(OpenLableActivity.this, error.toString());
                    } else {
                        ToastTools.show(OpenLableActivity.this, "网络连接异常，请检查网络！");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and relabels the six shared seal rows as unseal numbers. In the unload flow
     * it fills task, plate and document from the intent and disables the plate and document
     * fields.
     */
    private void initView() {
        submit = (Button) findViewById(R.id.submit);
        back = (Button) findViewById(R.id.back);
        et_car_line = (EditText) findViewById(R.id.et_car_line);
        et_car_no = (EditText) findViewById(R.id.et_car_no);
        Utils.hideSoftInputMethod(this, et_car_no);
        et_content_ewbno = (EditText) findViewById(R.id.et_content_ewbno);

        tv1 = (TextView) findViewById(R.id.tv_close_lable1);
        tv2 = (TextView) findViewById(R.id.tv_close_lable2);
        tv3 = (TextView) findViewById(R.id.tv_close_lable3);
        tv4 = (TextView) findViewById(R.id.tv_close_lable4);
        tv5 = (TextView) findViewById(R.id.tv_close_lable5);
        tv6 = (TextView) findViewById(R.id.tv_close_lable6);
        
        tv1.setText("解签号1:");
        tv2.setText("解签号2:");
        tv3.setText("解签号3:");
        tv4.setText("解签号4:");
        tv5.setText("解签号5:");
        tv6.setText("解签号6:");
        
        tv_open_lable1 = (EditText) findViewById(R.id.et_close_lable1);
        tv_open_lable2 = (EditText) findViewById(R.id.et_close_lable2);
        tv_open_lable3 = (EditText) findViewById(R.id.et_close_lable3);
        tv_open_lable4 = (EditText) findViewById(R.id.et_close_lable4);
        tv_open_lable5 = (EditText) findViewById(R.id.et_close_lable5);
        tv_open_lable6 = (EditText) findViewById(R.id.et_close_lable6);

        Utils.hideSoftInputMethod(this, tv_open_lable1);
        Utils.hideSoftInputMethod(this, tv_open_lable2);
        Utils.hideSoftInputMethod(this, tv_open_lable3);
        Utils.hideSoftInputMethod(this, tv_open_lable4);
        Utils.hideSoftInputMethod(this, tv_open_lable5);
        Utils.hideSoftInputMethod(this, tv_open_lable6);
        Utils.hideSoftInputMethod(this, et_content_ewbno);
        Intent intent = getIntent();
        fromUnload = getIntent().getBooleanExtra("fromUnload", false);
        if (fromUnload) {
            String taskNo = intent.getStringExtra("taskNo");
            String carNo = intent.getStringExtra("carNo");
            String ewbsListNo = intent.getStringExtra("ewbsListNo");
            et_car_line.setText(taskNo);
            et_car_no.setText(carNo);
            et_content_ewbno.setText(ewbsListNo);
            et_car_no.setFocusable(false);
            et_car_no.setEnabled(false);
            et_content_ewbno.setFocusable(false);
            et_content_ewbno.setEnabled(false);
        }
    }

    /**
     * Loads handover document data for the number in the document field, sending it with the fixed
     * type argument shown. An empty field only shows a toast. A success with a non-empty entity
     * list goes to loadshowdata.
     */
    private void loadshow() {
        try {
            String taskid = et_content_ewbno.getText().toString().trim();
            if (StringUtils.isEmpty(taskid)) {
                ToastTools.show(this, "请输入任务号");
            } else {
                final Dialog d = Utils.createLoadingDialog(this);
                d.show();
                try {
                    Api.pdaEwbsDownloadService(taskid, "22", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {

                                ResultBean mResult = JSONObject.parseObject(response.toString(), ResultBean.class);
                                Log.i(TAG, mResult.toString());

                                if (mResult.getResultFlag() == 1) {
                                    PdaEwbResponseEntity pdaEwbResponseEntity = JSONObject.parseObject(mResult.getResponseStr(), PdaEwbResponseEntity.class);
                                    // A missing or empty entity list ends the request here with a
                                    // no-data toast. A failed flag only toasts when a reason is
                                    // present.
                                    if (pdaEwbResponseEntity.getPdaEwbsInfoEntity() == null || pdaEwbResponseEntity.getPdaEwbsInfoEntity().size() == 0) {
                                        ToastTools.show(OpenLableActivity.this, "未获取到数据");
                                        d.dismiss();
                                        return;
                                    }
                                    // Copies the entity list into the response's data field as a
                                    // JSON string before loadshowdata reads the list.
                                    pdaEwbResponseEntity.setData(JSON.toJSONString(pdaEwbResponseEntity.getPdaEwbsInfoEntity()));
                                    loadshowdata(pdaEwbResponseEntity);
                                } else {
                                    if (!StringUtils.isEmpty(mResult.getFailureReason())) {
                                        ToastTools.show(OpenLableActivity.this, mResult.getFailureReason());
                                    }
                                }

                                d.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            d.dismiss();
                            if (error != null && !StringUtils.isEmpty(error.toString())) {
                                ToastTools.show(OpenLableActivity.this, error.toString());
                            } else {
                                ToastTools.show(OpenLableActivity.this, "交接单下拉接口调用异常");
                            }
                        }
                    });
                } catch (Exception e) {
                    d.dismiss();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds viewList in field order 1 to 6; its index pairs with the SEAL_ keys and with the fill
     * order in checkOpenNo.
     */
    private void initData() {
        taskNos = new ArrayList<>();
        viewList = new ArrayList<>();
        viewList.add(tv_open_lable1);
        viewList.add(tv_open_lable2);
        viewList.add(tv_open_lable3);
        viewList.add(tv_open_lable4);
        viewList.add(tv_open_lable5);
        viewList.add(tv_open_lable6);
    }

    /**
     * Uses only the first document entry. Its task number fills et_car_line and arms
     * isSuccess3_ewb; without one, a toast is shown. A plate, if present, is written regardless.
     */
    private void loadshowdata(PdaEwbResponseEntity pdaEwbResponseEntity) {

        if (pdaEwbResponseEntity.getPdaEwbsInfoEntity() == null || pdaEwbResponseEntity.getPdaEwbsInfoEntity().size() <= 0) {
            return;
        }
        pdaEwbListEntity = pdaEwbResponseEntity.getPdaEwbsInfoEntity().get(0);
        //1:匹配车线号
        if (!StringUtils.isEmpty(pdaEwbListEntity.getTaskNo())) {
            isSuccess3_ewb = true;
            et_car_line.setText(pdaEwbListEntity.getTaskNo());
        } else {
            ToastTools.show(this, "交接单下拉未获取到车线任务号");
        }
        //2:匹配车牌号
        if (!StringUtils.isEmpty(pdaEwbListEntity.getCarNo())) {
            et_car_no.setText(pdaEwbListEntity.getCarNo());
        }

    }

    /**
     * Checks before submit: a task number must exist, each non-empty seal field must pass
     * Utils.isNum with length 8, and at least one seal must be given. Any failure shows a tips
     * dialog and stops without a server call; passing input goes to sealCodeEqu.
     */
    private void checkData() {
        if (!StringUtils.isEmpty(et_car_line.getText().toString())) {
            openNos = new ArrayList<>();
            for (EditText editText : viewList) {
                String content = editText.getText().toString();
                if (!StringUtils.isEmpty(content)) {
                    if (Utils.isNum(content) && content.length() == 8) {
                        openNos.add(content);
                    } else {
                        submitDialog = DialogUtil.showTips(OpenLableActivity.this, "", "请输入正确的解签号", "是", "否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitDialog.dismiss();
                            }
                        });
                        return;
                    }
                    // Runs after each added seal once two or more are collected; when
                    // Utils.hasSame returns false for the list, the same error dialog is shown and
                    // checking stops.
                    if (openNos != null && openNos.size() >= 2 && !Utils.hasSame(openNos)) {
                        submitDialog = DialogUtil.showTips(OpenLableActivity.this, "", "请输入正确的解签号", "是", "否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitDialog.dismiss();
                            }
                        });
                        return;
                    }
                }
            }
            // All six fields were empty, so nothing was collected.
            if (openNos != null && openNos.size() == 0) {
                submitDialog = DialogUtil.showTips(OpenLableActivity.this, "", "请输入解签号", "是", "否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitDialog.dismiss();
                    }
                });
                return;
            }
            sealCodeEqu();
        } else {
            submitDialog = DialogUtil.showTips(OpenLableActivity.this, "", "请输入相关信息，带出车线任务号", "是", "否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitDialog.dismiss();
                }
            });
        }
    }

    /**
     * Builds one unseal record from the task field, openNos and the current time. Location name
     * and user come from AppData's user, or from the first stored login record when employee
     * number or parent site code is empty.
     */
    private void submitData() {
        CommitSealInfo commitSealInfo = new CommitSealInfo();
        commitSealInfo.setSeal_type("unseal");
        commitSealInfo.setTaskno(et_car_line.getText().toString().trim());
        commitSealInfo.setSeal_codes(openNos);
        commitSealInfo.setSeal_date(TimeUtils.getCurrentTimeInString());
        User user = AppData.getInstance().getUser_2();
        if (StringUtils.isEmpty(user.getEmployeeNo()) || StringUtils.isEmpty(user.getParentSiteCode())) {
            List<User> userList = UserLoginLogic.Query("");
            if (userList != null && userList.size() > 0) {
                user = userList.get(0);
            }
        }
        commitSealInfo.setSeal_location_name(user.getParentSiteName());
        commitSealInfo.setSeal_user(user.getEmployeeName());
        submitToService(commitSealInfo);
    }

    /**
     * Sends the record as a one-element list. On every response, and on a network error, the
     * record is saved through SealSubmitLogic with upload status 1 only when the flag is 1,
     * otherwise 0. The screen is then left the same way in both cases.
     */
    private void submitToService(final CommitSealInfo commitSealInfo) {
        final Dialog d = Utils.createLoadingDialog(this);
        d.show();
        try {
            List<CommitSealInfo> commitSealInfoList = new ArrayList<>();
            commitSealInfoList.add(commitSealInfo);
            Api.closeOrOpenLableSubmit(commitSealInfoList, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        
                        ResultBean mResult = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, mResult.toString());

                        if (mResult.getResultFlag() == 1) {
                            commitSealInfo.setUploadStatus(1);
                            SealSubmitLogic.insert(commitSealInfo);
                        } else {
                            ToastTools.show(OpenLableActivity.this, mResult.getFailureReason());
                            commitSealInfo.setUploadStatus(0);
                            SealSubmitLogic.insert(commitSealInfo);
                        }
                        
                        d.dismiss();
                        // The unload flow goes back to its scan list; otherwise the main screen
                        // opens and this activity is finished.
                        if (fromUnload) {
                            turnToUnloadScanList();
                        } else {
                            MaininterfaceActivity.startAC(OpenLableActivity.this);
                            AppManagerTools.getAppManager().finishActivity(OpenLableActivity.this);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    d.dismiss();
                    if (error != null && !StringUtils.isEmpty(error.toString())) {
                        ToastTools.show(OpenLableActivity.this, error.toString());
                    } else {
                        ToastTools.show(OpenLableActivity.this, "解签提交失败！");
                    }

                    commitSealInfo.setUploadStatus(0);
                    SealSubmitLogic.insert(commitSealInfo);
                    if (fromUnload) {
                        turnToUnloadScanList();
                    } else {
                        MaininterfaceActivity.startAC(OpenLableActivity.this);
                        AppManagerTools.getAppManager().finishActivity(OpenLableActivity.this);
                    }
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
           
        }
    }

    /**
     * Hides the plate input dialog if one was created, so it does not stay up over a paused
     * screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (carNoInputUtil != null) {
            carNoInputUtil.dissMiss();
        }
    }

    /**
     * Removes only the SEAL_ key at the last recorded position; flags saved for other fields are
     * left in SPTools.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SPTools.getInstance().delete("SEAL_" + position);
    }

    /**
     * Back in the unload flow also clears AppData's shared document entity. Submit starts
     * checkData. The plate field opens the custom plate keyboard.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                if (fromUnload) {
                    AppData.getInstance().setPdaEwbListEntity(null);
                }
                break;
            case R.id.submit:
                checkData();
                break;
            case R.id.et_car_no:
                showKeyBord();
                break;
        }
    }

    /**
     * The plate input is created lazily on first click and reused later; its text arrives through
     * onReceivedFromCar.
     */
    private void showKeyBord() {
        if (carNoInputUtil == null) {
            carNoInputUtil = new CarNoInputUtil(this, et_car_no);
            carNoInputUtil.createCarNoInpitDialog();
        } else {
            carNoInputUtil.show();
        }
    }

    /**
     * Receives a plate string on the main thread and writes it with the cursor at the end. Empty
     * strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedFromCar(String str) {
        if (!StringUtils.isEmpty(str)) {
            et_car_no.setText(str);
            et_car_no.setSelection(str.length());
        }
    }

    /**
     * Opens the unload scan list with the document number as "taskid", then finishes this screen
     * and the two unload screens that led here.
     */
    protected void turnToUnloadScanList() {
        Intent in = new Intent(this, UnLoadinghastaskscanActivity.class);
        String taskId = et_content_ewbno.getText().toString().trim();
        in.putExtra("taskid", taskId);
        startActivity(in);
        AppManagerTools.getAppManager().finishActivity(this);
        AppManagerTools.getAppManager().finishActivity(UnloadingScanActivity.class);
        AppManagerTools.getAppManager().finishActivity(UnloadWaitTaskActivity.class);
    }

    /**
     * 简单封口比对
     */
    private void sealCodeEqu() {

        // Collects the trimmed non-empty seal fields in order 1 to 6 and asks the server to
        // compare them with the task. Only the exact match string at the comparison below submits
        // at once. Any other non-empty text, a failed flag or a network error shows a dialog whose
        // OK button submits anyway.
        try {

            String taskNo = et_car_line.getText().toString().trim();
            List<String> codeList = new ArrayList<>();
            String open1 = tv_open_lable1.getText().toString().trim();
            String open2 = tv_open_lable2.getText().toString().trim();
            String open3 = tv_open_lable3.getText().toString().trim();
            String open4 = tv_open_lable4.getText().toString().trim();
            String open5 = tv_open_lable5.getText().toString().trim();
            String open6 = tv_open_lable6.getText().toString().trim();
            if (!StringUtils.isEmpty(open1)) {
                codeList.add(open1);
            }

            if (!StringUtils.isEmpty(open2)) {
                codeList.add(open2);
            }

            if (!StringUtils.isEmpty(open3)) {
                codeList.add(open3);
            }

            if (!StringUtils.isEmpty(open4)) {
                codeList.add(open4);
            }

            if (!StringUtils.isEmpty(open5)) {
                codeList.add(open5);
            }

            if (!StringUtils.isEmpty(open6)) {
                codeList.add(open6);
            }

            //简单封口比对
            Api.sealCodeEqu(taskNo, codeList, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    ResultBean mResult = JSONObject.parseObject(response.toString(), ResultBean.class);

                    if (mResult.getResultFlag() == 1) {
                        String responseStr = mResult.getResponseStr();
                        if ("全部匹配".equals(responseStr)) {
                            submitData();
                        } else if (!StringUtils.isEmpty(responseStr)) {
                            showTipsDialog(responseStr);
                        }
                    } else {
                        // The server's failure reason is joined with a submit confirmation
                        // question.
                        showTipsDialog(mResult.getFailureReason() + "，确定提交吗？");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    showTipsDialog("签号比对失败，确定提交吗？");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one confirmation at a time by dismissing any visible earlier dialog first. OK calls
     * submitData and cancel only closes the dialog.
     */
    private void showTipsDialog(String error) {
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        tipsDialog = DialogUtil.showTips2Button(this, null, error, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ok_btn:
                        tipsDialog.dismiss();
                        submitData();
                        break;

                    case R.id.cancel_btn:   //取消
                        tipsDialog.dismiss();
                        break;
                }
            }
        });
        if (!tipsDialog.isShowing()) {
            tipsDialog.show();
        }
    }

}
