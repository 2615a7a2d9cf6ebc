/*
 * Runs the seal-closing screen: the operator fills a line task number into the spinner, either by
 * typing a vehicle plate, which queries the server for task numbers, or by entering a handover
 * number of 17 or more characters, which downloads the handover record and takes its task number
 * and plate. Scans of eight characters or fewer go to one of six seal fields, and longer scans go
 * to the handover field. On submit, checkData validates the task number and seal codes, submitData
 * builds a CommitSealInfo with the user's site and name, and submitToService posts it. The record
 * is stored locally with upload status 1 or 0. The flags isSuccess_car and isSuccess3_ewb record
 * which lookup filled the spinner, so that emptying the matching field resets it.
 */
package com.pelvaro.pda.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.adapter.CarLineAdapter;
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
 * 封签操作
 */
public class CloseLableActivity extends ScanActivity implements View.OnClickListener {

    private Button submit;

    private Button back;

    private Spinner sp_car_line_no;

    /**
     * Backs the task-number spinner; each lookup or reset replaces its contents through
     * setData(taskNos).
     */
    private CarLineAdapter carLineAdapter;

    private EditText et_content_ewbno;

    private EditText et_car_no;

    private EditText tv_close_lable1;

    private EditText tv_close_lable2;

    private EditText tv_close_lable3;

    private EditText tv_close_lable4;

    private EditText tv_close_lable5;

    private EditText tv_close_lable6;

    private Dialog submitDialog;

    /**
     * Set true only when a plate lookup returns a non-empty array, and cleared when the plate
     * field is emptied while focused.
     */
    private boolean isSuccess_car = false;// 是否请求过车线任务号，默认false

    /**
     * Set true when a handover download yields a task number, and cleared when the handover field
     * is emptied. While true, plate edits do not start a plate lookup.
     */
    private boolean isSuccess3_ewb = false;// 是否通过请求运单，默认false

    /**
     * Spinner options. A reset puts a single empty string here, so the spinner shows one blank
     * item and checkData sees an empty selection.
     */
    private List<String> taskNos;

    /**
     * Rebuilt on each submit check from the non-empty seal fields, in field order, then passed to
     * CommitSealInfo as the seal codes.
     */
    private List<String> closeNos;

    /**
     * The six seal fields in screen order, used for the focused-field search in checkCloseNo and
     * for validation in checkData.
     */
    private List<EditText> viewList;

    private String selectData;

    /**
     * Last raw scan; checkCloseNo reads it rather than taking a parameter.
     */
    private String scanData;// 扫描的数据

    /**
     * First record of the most recent handover download.
     */
    private PdaEwbListEntity pdaEwbListEntity;

    /**
     * Created lazily on the first tap of the plate field, then reused; dismissed in onPause.
     */
    private CarNoInputUtil carNoInputUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_lable);
        title("封签操作");
        // initView must run first, because initEvent attaches listeners to the views it finds and
        // initData sets the adapter on the spinner.
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        // Spinner starts with whatever the adapter holds before any lookup; taskNos begins empty.
        carLineAdapter = new CarLineAdapter(this);
        sp_car_line_no.setAdapter(carLineAdapter);
        taskNos = new ArrayList<>();
        // Order of viewList sets which seal field is checked first for focus.
        viewList = new ArrayList<>();
        viewList.add(tv_close_lable1);
        viewList.add(tv_close_lable2);
        viewList.add(tv_close_lable3);
        viewList.add(tv_close_lable4);
        viewList.add(tv_close_lable5);
        viewList.add(tv_close_lable6);
    }

    private void initEvent() {
        // Registration for the String events handled by onReceivedFromCar; onDest unregisters.
        EventBus.getDefault().register(this);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        et_car_no.setOnClickListener(this);
        sp_car_line_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Tracks the user's pick, but checkData rereads the spinner itself before
                // submitting.
                selectData = (String) sp_car_line_no.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        et_car_no.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while the plate field has focus count, so a plate written by
                // loadshowdata while focus is elsewhere starts no lookup.
                if (et_car_no.hasFocus()) {
                    // A handover download already chose the task number, so plate edits don't
                    // overwrite it.
                    if (!isSuccess3_ewb) {
                        String car = s.toString();
                        // Every change that makes the text a valid plate sends a new request, each
                        // with its own loading dialog.
                        if (RegularUtil.isCarnumberNO(car)) {
                            getCarLineLists(car);
                        }
                    }
                    // Emptying the plate after a plate lookup resets the spinner to a single blank
                    // item and clears the selection and the flag.
                    if (s.length() == 0 && isSuccess_car) {
                        if (taskNos.size() > 0) {
                            taskNos.clear();
                        }
                        taskNos.add("");
                        carLineAdapter.setData(taskNos);
                        selectData = "";
                        isSuccess_car = false;
                    }
                }
            }
        });
        et_content_ewbno.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Handover download runs only while the spinner has no task number. Each further
                // character at 17 or more sends another request while the selection stays empty.
                if (StringUtils.isEmpty((String) sp_car_line_no.getSelectedItem())) {// 当车线任务号为空时才执行交接单下拉
                    if (s.length() >= 17) {
                        loadshow();
                    }
                }
                // Clearing the handover field after a download resets the spinner to one blank
                // item and empties the plate field. That plate watcher only acts if the plate
                // field holds focus.
                if (s.length() == 0 && isSuccess3_ewb) {
                    if (taskNos.size() > 0) {
                        taskNos.clear();
                    }
                    taskNos.add("");
                    carLineAdapter.setData(taskNos);
                    et_car_no.setText("");
                    isSuccess3_ewb = false;
                }
            }
        });
    }

    private void getCarLineLists(String car) {
        // Loading dialog dismissed by the success path and by the error listener.
        final Dialog d = Utils.createLoadingDialog(this);
        d.show();
        try {
            // Requests task numbers for this plate with operation type "seal".
            Api.pdaQueryTaskNoForSeal(car, "seal", new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, resultBean.toString());
                        // A flag of 1 means success; the payload is a JSON array of task-number
                        // strings in getResponseStr.
                        if (resultBean.getResultFlag() == 1) {
                            JSONArray jsonArray = JSONArray.parseArray(resultBean.getResponseStr());
                            if (jsonArray != null && jsonArray.size() > 0) {
                                // Replaces the taskNos reference with the parsed list, which later
                                // resets clear and refill.
                                taskNos = JSON.toJavaObject(jsonArray, List.class);
                                carLineAdapter.setData(taskNos);
                                isSuccess_car = true;
                            } else {
                                if (!StringUtils.isEmpty(resultBean.getFailureReason())) {
                                    ToastTools.show(CloseLableActivity.this, resultBean.getFailureReason());
                                } else {
                                    ToastTools.show(CloseLableActivity.this, "未获取到数据");
                                }
                            }
                        } else {
                            // Server-reported failure: its reason is shown and the spinner is left
                            // unchanged.
                            ToastTools.show(CloseLableActivity.this, resultBean.getFailureReason());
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
                    // Shows the Volley error text if it has any, otherwise a generic network
                    // message.
                    if (error != null && !StringUtils.isEmpty(error.toString())) {
                        ToastTools.show(CloseLableActivity.this, error.toString());
                    } else {
                        ToastTools.show(CloseLableActivity.this, "网络连接异常，请检查网络！");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void scanData(String data) {
        scanData = data;
        SoundAndVibratorUtil.playScanNormal();
        // A scan longer than eight characters, e.g. a 12-character handover code, goes to the
        // handover field and triggers its watcher. Anything of eight or fewer goes to seal
        // handling.
        if (scanData.length() > 8) {
            et_content_ewbno.setText(data);
        } else {
            checkCloseNo();
        }
    }

    /**
     * Set once a scan lands in a focused seal field. Each seal scan resets it before checking the fields.
     */
    private boolean isFocus = false;

    /**
     * 扫描的封签号填入获得焦点的输入框，否则填入第一个空的输入框
     */
    private void checkCloseNo() {
        // Only scans that pass Utils.isNum and have trimmed length 8 are seals, e.g. "12345678".
        // "1234567" or one with letters only shows the toast.
        if (Utils.isNum(scanData) && scanData.trim().length() == 8) {
            isFocus = false;
            // A focused seal field takes the scan, overwriting its content, with the cursor moved
            // to the end.
            for (EditText et : viewList) {
                if (et.hasFocus()) {
                    isFocus = true;
                    et.setText(scanData);
                    et.setSelection(scanData.length());
                    return;
                }
            }
            // With no focused field, the scan fills the first empty field from 1 to 6; if all six
            // are filled it is dropped without a message.
            if (!isFocus) {
                if (StringUtils.isEmpty(tv_close_lable1.getText().toString())) {
                    tv_close_lable1.setText(scanData);
                } else if (StringUtils.isEmpty(tv_close_lable2.getText().toString())) {
                    tv_close_lable2.setText(scanData);
                } else if (StringUtils.isEmpty(tv_close_lable3.getText().toString())) {
                    tv_close_lable3.setText(scanData);
                } else if (StringUtils.isEmpty(tv_close_lable4.getText().toString())) {
                    tv_close_lable4.setText(scanData);
                } else if (StringUtils.isEmpty(tv_close_lable5.getText().toString())) {
                    tv_close_lable5.setText(scanData);
                } else if (StringUtils.isEmpty(tv_close_lable6.getText().toString())) {
                    tv_close_lable6.setText(scanData);
                }
            }
        } else {
            ToastTools.show(this, "请输入正确封签号");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the plate keyboard dialog if it was ever created, so it does not stay open over a
        // paused screen.
        if (carNoInputUtil != null) {
            carNoInputUtil.dissMiss();
        }
    }

    @Override
    protected void onDest() {
        // Matches the register call in initEvent.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        submit = (Button) findViewById(R.id.submit);
        back = (Button) findViewById(R.id.back);
        sp_car_line_no = (Spinner) findViewById(R.id.spinner_list);
        et_content_ewbno = (EditText) findViewById(R.id.et_content_ewbno);
        et_car_no = (EditText) findViewById(R.id.et_car_no);
        // Plate and seal fields take input from the scanner, the plate dialog and the event bus
        // rather than the system soft keyboard.
        Utils.hideSoftInputMethod(this, et_car_no);
        tv_close_lable1 = (EditText) findViewById(R.id.et_close_lable1);
        tv_close_lable2 = (EditText) findViewById(R.id.et_close_lable2);
        tv_close_lable3 = (EditText) findViewById(R.id.et_close_lable3);
        tv_close_lable4 = (EditText) findViewById(R.id.et_close_lable4);
        tv_close_lable5 = (EditText) findViewById(R.id.et_close_lable5);
        tv_close_lable6 = (EditText) findViewById(R.id.et_close_lable6);
        Utils.hideSoftInputMethod(this, tv_close_lable1);
        Utils.hideSoftInputMethod(this, tv_close_lable2);
        Utils.hideSoftInputMethod(this, tv_close_lable3);
        Utils.hideSoftInputMethod(this, tv_close_lable4);
        Utils.hideSoftInputMethod(this, tv_close_lable5);
        Utils.hideSoftInputMethod(this, tv_close_lable6);
        Utils.hideSoftInputMethod(this, et_content_ewbno);
    }

    /**
     * 提交前校验
     */
    private void checkData() {
        // Read at submit: the spinner does not report a new item that lands on the same position.
        selectData = (String) sp_car_line_no.getSelectedItem();
        // No task number means the lookup step was skipped or failed; the tips dialog at the end
        // asks for input first.
        if (!StringUtils.isEmpty(selectData)) {
            closeNos = new ArrayList<>();
            // Empty seal fields are skipped, so the codes may sit in any of the six fields, e.g.
            // fields 1 and 3 give a two-element closeNos.
            for (EditText et : viewList) {
                String value = et.getText().toString();
                if (!StringUtils.isEmpty(value)) {
                    // Each filled field must pass Utils.isNum and be exactly 8 characters; the
                    // first bad one stops validation with a dialog.
                    if (!Utils.isNum(value) || value.length() != 8) {
                        submitDialog = DialogUtil.showTips(CloseLableActivity.this, "", "请输入正确的封签号", "是", "否",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitDialog.dismiss();
                                    }
                                });
                        return;
                    } else {
                        closeNos.add(value);
                        // From the second code on, the growing list goes through Utils.hasSame
                        // after each addition, and a false result stops validation.
                        if (closeNos != null && closeNos.size() >= 2) {// 2个存在相同的封签则提示错误
                            if (!Utils.hasSame(closeNos)) {
                                submitDialog = DialogUtil.showTips(CloseLableActivity.this, "", "请输入正确的封签号", "是", "否",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                submitDialog.dismiss();
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
            }
            // All six fields empty leaves closeNos empty, so nothing is submitted and the user is
            // prompted.
            if (closeNos != null && closeNos.size() == 0) {// 未输入封签号则提示输入
                submitDialog = DialogUtil.showTips(CloseLableActivity.this, "", "请输入封签号", "是", "否",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitDialog.dismiss();
                            }
                        });
                return;
            }
            // Reached only when a task number is selected and at least one code passed every
            // check.
            submitData();
        } else {
            submitDialog = DialogUtil.showTips(CloseLableActivity.this, "", "请输入相关信息，带出车线任务号", "是", "否",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitDialog.dismiss();
                        }
                    });
        }

    }

    private void submitData() {
        CommitSealInfo info = new CommitSealInfo();
        info.setSeal_type("seal");
        // selectData was refreshed by checkData just before this call.
        info.setTaskno(selectData);
        info.setSeal_codes(closeNos);
        // Seal time is the device's current time, taken at submit.
        info.setSeal_date(TimeUtils.getCurrentTimeInString());
        User user = AppData.getInstance().getUser_2();
        // If the cached user lacks an employee number or site code, the first locally stored user
        // is used instead; if none exist the cached one is kept.
        if (StringUtils.isEmpty(user.getEmployeeNo()) || StringUtils.isEmpty(user.getParentSiteCode())) {
            List<User> UserS = UserLoginLogic.Query("");
            if (UserS != null && UserS.size() > 0) {
                user = UserS.get(0);
            }
        }
        info.setSeal_location_name(user.getParentSiteName());
        info.setSeal_user(user.getEmployeeName());
        submitToService(info);
    }

    private void submitToService(final CommitSealInfo info) {
        final Dialog d = Utils.createLoadingDialog(this);
        d.show();
        try {
            // The submit API takes a list, so the single record is wrapped in one.
            List<CommitSealInfo> tempList = new ArrayList<>();
            tempList.add(info);
            Api.closeOrOpenLableSubmit(tempList, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, resultBean.toString());
                        // On success the record is stored with status 1, the main menu opens and
                        // this screen is finished.
                        if (resultBean.getResultFlag() == 1) {
                            info.setUploadStatus(1);
                            SealSubmitLogic.insert(info);
                            MaininterfaceActivity.startAC(CloseLableActivity.this);
                            AppManagerTools.getAppManager().finishActivity(CloseLableActivity.this);
                        } else {
                            // On server failure the reason is shown and the record is stored with
                            // status 0; the screen stays for another try.
                            ToastTools.show(CloseLableActivity.this, resultBean.getFailureReason());
                            info.setUploadStatus(0);
                            SealSubmitLogic.insert(info);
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
                        ToastTools.show(CloseLableActivity.this, error.toString());
                    } else {
                        ToastTools.show(CloseLableActivity.this, "封签提交失败！");
                    }
                    // On a network error the record is likewise stored locally with status 0.
                    info.setUploadStatus(0);
                    SealSubmitLogic.insert(info);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 交接单下载，拿到taskNo
     */
    private void loadshow() {
        try {
            // The trimmed handover field text is the code sent to the download service.
            String mship_code = et_content_ewbno.getText().toString().trim();
            if (StringUtils.isEmpty(mship_code)) {
                ToastTools.show(this, "请输入任务号");
                return;
            }
            final Dialog d = Utils.createLoadingDialog(CloseLableActivity.this);
            d.show();
            try {
                // Passes the code with the fixed operation value "23".
                Api.pdaEwbsDownloadService(mship_code, "23", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                            Log.i(TAG, resultBean.toString());
                            if (resultBean.getResultFlag() == 1) {
                                d.dismiss();
                                PdaEwbResponseEntity pdaEwbResponseEntity = JSONObject
                                        .parseObject(resultBean.getResponseStr(), PdaEwbResponseEntity.class);
                                // An empty record list ends here with a toast and no spinner
                                // change.
                                if (pdaEwbResponseEntity.getPdaEwbsInfoEntity().size() == 0) {
                                    ToastTools.show(CloseLableActivity.this, "未获取到数据");
                                    d.dismiss();
                                    return;
                                }
                                // Copies the record list, as a JSON string, into the entity's data
                                // field before it is applied.
                                pdaEwbResponseEntity.setData(JSON.toJSONString(pdaEwbResponseEntity.getPdaEwbsInfoEntity()));
                                loadshowdata(pdaEwbResponseEntity);
                            } else {
                                if (!StringUtils.isEmpty(resultBean.getFailureReason())) {
                                    ToastTools.show(CloseLableActivity.this, resultBean.getFailureReason());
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
                            ToastTools.show(CloseLableActivity.this, error.toString());
                        } else {
                            ToastTools.show(CloseLableActivity.this, "网络连接异常，请检查网络！");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 交接单的数据操作
     * 
     * @param responseEntity
     */
    private void loadshowdata(PdaEwbResponseEntity responseEntity) {
        if (responseEntity.getPdaEwbsInfoEntity() != null && responseEntity.getPdaEwbsInfoEntity().size() > 0) {
            // Only the first record is used for the task number and plate.
            pdaEwbListEntity = (PdaEwbListEntity) responseEntity.getPdaEwbsInfoEntity().get(0);
            if (!StringUtils.isEmpty(pdaEwbListEntity.getTaskNo())) {
                // The spinner gets exactly one item, the handover's task number, and the handover
                // flag is set.
                if (taskNos.size() > 0) {
                    taskNos.clear();
                }
                taskNos.add(pdaEwbListEntity.getTaskNo());
                carLineAdapter.setData(taskNos);
                isSuccess3_ewb = true;
            } else {
                ToastTools.show(this, "交接单下拉未获取到车线任务号");
            }
            // Plate is filled when present; focus is normally in the handover field, so the plate
            // watcher starts no lookup.
            if (!StringUtils.isEmpty(pdaEwbListEntity.getCarNo())) {
                et_car_no.setText(pdaEwbListEntity.getCarNo());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id: back finishes, submit validates, and the plate field opens the
        // plate keyboard.
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.submit:
            checkData();
            break;
        case R.id.et_car_no:
            showKeyBord();
            break;
        default:
            break;
        }
    }

    private void showKeyBord() {
        // First tap builds the plate dialog bound to et_car_no; later taps reopen the same
        // instance.
        if (carNoInputUtil == null) {
            carNoInputUtil = new CarNoInputUtil(this, et_car_no);
            carNoInputUtil.createCarNoInpitDialog();
        } else {
            carNoInputUtil.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedFromCar(String msg) {
        // Non-empty String events from the bus become the plate text, with the cursor at the end;
        // on the main thread because they touch the view.
        if (!StringUtils.isEmpty(msg)) {
            et_car_no.setText(msg);
            et_car_no.setSelection(msg.length());
        }
    }

}
