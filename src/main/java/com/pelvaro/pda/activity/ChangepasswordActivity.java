/*
 * Changes the logged-in employee's password on the server, then mirrors it locally. initview fills
 * the employee number from AppData's current user. changePwd compares the two new entries, then
 * calls Api.pwdUpdateService with a loading dialog shown. On a success flag, the response handler
 * stores the MD5 hash of the new password in the local user record and updates the in-memory user
 * before closing.
 */
package com.pelvaro.pda.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.UserLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.MD5Util;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

/**
 * <pre>
 *     desc   : 修改密码
 * </pre>
 */

public class ChangepasswordActivity extends BaseActivity implements OnClickListener {

    private EditText job_name, used_pwd, new_pwd, confirm_pwd;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changerpassword);
        initview();
        title("修改密码");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, it publishes a message naming the settings section and
        // this page.
        AneMqFactory.getInstance().publishMessage(this, "系统设置", "修改密码");
    }

    @Override
    protected void onDest() {
         ReleaseResUtil.releaseView(job_name,used_pwd,new_pwd,confirm_pwd,submit);
    }

    private void initview() {
        this.setTitle("修改密码");
        job_name = (EditText) findViewById(R.id.job_name);
        String code = AppData.getInstance().getUser_2().getEmployeeNo();
        // finish() only schedules closing, so the rest of the view setup still runs for a user
        // with no employee number.
        if (StringUtils.isEmpty(code)) {
            Utils.toast("请先登陆", this);
            finish();
        }
        job_name.setText(code);
        used_pwd = (EditText) findViewById(R.id.used_pwd);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        confirm_pwd = (EditText) findViewById(R.id.confirm_pwd);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        // TYPE_NULL stops the soft keyboard from opening on the password fields.
        used_pwd.setInputType(InputType.TYPE_NULL);
        new_pwd.setInputType(InputType.TYPE_NULL);
        confirm_pwd.setInputType(InputType.TYPE_NULL);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.submit:
                changePwd();
                break;

            default:
                break;
        }
    }

    /**
     * The loading dialog is created before the new password and its confirmation are compared; the
     * server call goes ahead only when they match exactly.
     */
    private void changePwd() {
        final Dialog d = Utils.createLoadingDialog(this, "加载中");
        final String code = AppData.getInstance().getUser_2().getEmployeeNo();
        String oldPwd = used_pwd.getText().toString();
        final String newPwd = new_pwd.getText().toString();
        String newPwd2 = confirm_pwd.getText().toString();
        if (!newPwd.equals(newPwd2)) {
            Utils.toast("两次密码不一致", this);
            return;
        }
        try {
            Api.pwdUpdateService(oldPwd, newPwd, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    final ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                    Log.i(TAG, bean.toString());
                    d.dismiss();
                    // Only a result flag of 1 counts as success; any other value shows the
                    // server's failure reason.
                    if (bean.getResultFlag() == 1) {
                        try {
                            // Looks up the local record with rdStatus = 1 for the current
                            // employee, doubling single quotes to keep the number inside the SQL
                            // literal. An empty result makes get(0) throw, which lands in the
                            // catch below.
                            User user = UserLogic.Query("employeeNo='" + code.replace("'", "''") + "' and rdStatus = 1").get(0);
                            // The local record stores the MD5 hash, while the in-memory user set
                            // below keeps the entered text.
                            String encryption = MD5Util.encryption(newPwd);
                            user.setPdaPwd(encryption);
                            UserLogic.UpdatePwd(user);
                            ToastTools.show(ChangepasswordActivity.this, "密码修改成功");
                            AppData.getInstance().getUser_2().setPdaPwd(newPwd);
                            ChangepasswordActivity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // At this point the server has already accepted the change, so the
                            // message says only the local copy failed and the screen stays open.
                            ToastTools.show(ChangepasswordActivity.this, "服务器密码已修改，本地密码更新失败");
                        }
                    } else {
                        ToastTools.show(ChangepasswordActivity.this, "密码修改失败" + bean.getFailureReason());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or server errors just log the error, show a toast and close the
                    // dialog; no local data is changed.
                    Log.i("tag", "" + error);
                    ToastTools.show(ChangepasswordActivity.this, "网络连接异常，请检查网络！");
                    d.dismiss();
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
