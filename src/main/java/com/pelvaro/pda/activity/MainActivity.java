/*
 * Runs the login screen of a handheld scanning app and, at startup, restores any unfinished work.
 * onCreate first checks whether this launch should jump straight to the main interface. Otherwise
 * it copies the bundled database if it is absent and wires the views. It then either resumes a
 * saved task when the bWorking preference is set, or checks for an update, syncs site data,
 * restores offline loading data and purges week-old rows on a background pool. Resuming rebuilds
 * clean-task or waybill-list data into the fields cleanList or listEntity, and turnToActivity
 * hands that state to the matching scanning screen before finishing this activity. Login compares
 * the entered employee number and the MD5 of the password against the local user table.
 */
package com.pelvaro.pda.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.Constants;
import com.pelvaro.pda.common.ScanApi;
import com.pelvaro.pda.entiy.CleanTaskEntity;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.OffTaskData;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.PdaEwbResponseEntity;
import com.pelvaro.pda.entiy.RequestDecodeEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.SaveCleanInfoBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.entiy.TaryBean;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.entiy.UpdateInfo;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.CleanTaskLogic;
import com.pelvaro.pda.logic.ExpressTransferLogic;
import com.pelvaro.pda.logic.FocusTrayLogic;
import com.pelvaro.pda.logic.HewbListLogic;
import com.pelvaro.pda.logic.PdaEwbInfoLogic;
import com.pelvaro.pda.logic.PdaEwbListLogic;
import com.pelvaro.pda.logic.SaveCleanInfoLogic;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.logic.SealSubmitLogic;
import com.pelvaro.pda.logic.SiteLogic;
import com.pelvaro.pda.logic.SortingOperatingLogic;
import com.pelvaro.pda.logic.SubmitLogic;
import com.pelvaro.pda.logic.TaryBeanDataLogic;
import com.pelvaro.pda.logic.UserLogic;
import com.pelvaro.pda.logic.UserLoginLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.service.LoadService;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.DES3;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.MD5Util;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.RevokeMapUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Also serves as the click listener for its own buttons and for the two buttons of the power-off
 * dialog, which onClick tells apart by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_TITLE = "title";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static boolean isForeground = false;
    private Button login, poweroff;
    private EditText employid;
    private EditText pwd_edit;
    private UpdateInfo info;
    private TextView employ_name;
    private TextView device_id;
    private TextView version_id;
    private TextView dept_name;
    private ImageView logo;
    private ArrayList<String> siteNameList;
    private ProgressDialog pBar;
    private AlertDialog powedialong;
    /**
     * Kind of saved work being resumed, read from the saveTpye preference: 1 and 2 are
     * piece-by-piece and waybill-by-waybill stock clearing, 3 and 4 are loading and unloading
     * against a task. It selects the restore path, the scan type and the target screen.
     */
    private int saveType;

    /**
     * Waybill list being restored for saveType 3 or 4. It is filled from the local database or the
     * download callback, extended by addQueryData, and published to AppData in turnToActivity.
     */
    private PdaEwbListEntity listEntity;
    /**
     * Clean-task rows for saveType 1 or 2. Its first element supplies the task number, so
     * turnToActivity and addCleanData need it to be non-empty.
     */
    private List<CleanTaskEntity> cleanList;
    /**
     * Scan records of the clean task, kept so that addCleanData can apply per-waybill counts to
     * entries added after a server query.
     */
    private List<ScanDataEntity> scanLists;
    /**
     * Number of 500-item batches still to be requested by qurayAllData. It counts down to zero and
     * also selects which slice is sent next.
     */
    private int pageSize;
    /**
     * Picture attachments read back from the saved text file by getImageData. It keeps its
     * previous value when the read throws.
     */
    private UpPictureEntity attachList;
    private TextView tv_bottom_logo;

    private List<UpPictureEntity> upPictureEntity;

    /**
     * The order matters: the redirect check runs before any view setup, and createDB must run
     * before initview because initview reads the last user from the database. When the bWorking
     * flag is set, the startup maintenance (update check, site sync, file and database cleanup) is
     * skipped and the saved task is resumed instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        if (!turnToMaininterface()) {
            createDB();
            initview();
            // bWorking marks unfinished scanning work. login2 checks it too, so a login attempt
            // made while it is set also resumes the task instead of logging in.
            if (SPTools.getInstance().getBoolenValue("bWorking")) {
                resumeWorkState();
            } else {
                checkVersion();
                //发送站点查询
                updateSiteData();
                FileHandle.deleteFile();
                //数据恢复
                restoreData();
                //删除扫描库数据
                deleteDatebase();
            }

        }


    }

    //更新网点数据
    private void updateSiteData() {
        // Requests only sites changed since the newest lastTime already stored, so an empty site
        // table falls back to a fixed early timestamp and downloads everything. The payload is
        // DES3-decoded before it is parsed as a JSON array of Site. An empty list means nothing
        // changed, and nothing is inserted.
        try {
            String lastTime = "";
            Cursor cursor = AppData.getDBInstance().QuerySQL("SELECT max(lastTime) FROM com_pelvaro_pda_entiy_Site");
            // The aggregate returns a single row, so the loop keeps that one max value. It is null
            // or empty when the table has no rows, which the check below catches.
            while (cursor.moveToNext()) {
                lastTime = cursor.getString(cursor.getColumnIndex("max(lastTime)"));
            }
            cursor.close();
            if (StringUtils.isEmpty(lastTime)) {
                lastTime = "2000-08-15 14:37:11";
            }
            Map<String, String> params = new HashMap<>();
            params.put("lastTime", Utils.paresDate(lastTime));
            Progress.showProgress(this, "下载更新网点数据中");
            Api.siteSyncService(params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Integer resultFlag = response.getInteger("resultFlag");
                    // A resultFlag of 1 means success. Any other value shows the server's
                    // failureReason and closes the progress dialog.
                    if (resultFlag == 1) {
                        try {
                            String responseStr = DES3.decode(response.getString("responseStr"));
                            List<Site> list = JSON.parseArray(responseStr, Site.class);
                            if (list == null || list.size() <= 0) {
                                ToastTools.show(MainActivity.this, "当前网点数据已是最新！");
                                Progress.dismissProgress();
                                return;
                            }
                            ToastTools.show(MainActivity.this, "下载成功，正在更新数据！");
                            SiteLogic.insertSite(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Progress.dismissProgress();
                    } else {
                        Utils.toast(response.getString("failureReason"), MainActivity.this);
                        Progress.dismissProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Progress.dismissProgress();
                    ToastTools.show(MainActivity.this, "网络连接异常，请检查网络！");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Progress.dismissProgress();
        }
    }

    //恢复保存的扫描数据
    private void restoreData() {
        // Pictures are restored first, so AppData holds them before any offline screen starts. The
        // offline task itself is read back from the offTaskData preference as Gson JSON.
        String taskNo = SPTools.getInstance().getStringValue("date");//获取要恢复的离线装卸车单号
        getPicturedata(taskNo);
        String temp = SPTools.getInstance().getStringValue("offTaskData");
        OffTaskData offData;
        // When no offline task was saved, nothing happens. Otherwise the screen starts LoadService
        // and finishes itself even when the task type is neither 5 nor 6 and no screen was opened.
        if (!StringUtils.isEmpty(temp)) {
            offData = new com.google.gson.Gson().fromJson(temp, OffTaskData.class);
            if (temp != null) {
                // Adds the number of saved hewbList entries to AppData.unLoadCount. For example, a
                // counter of 3 with 12 saved entries becomes 15.
                AppData.unLoadCount = AppData.unLoadCount + offData.getHewbList().size();
                switch (offData.getTaskType()) {
                    case 5: {
                        // 进入离线装车
                        Intent intent = new Intent(this, OfflineloadingActivity.class);
                        intent.putExtra("OffTaskData", offData);
                        startActivity(intent);
                    }
                    break;
                    case 6: {
                        // 进入离线卸车
                        Intent intent = new Intent(this, UnOfflinetruckActivity.class);
                        intent.putExtra("OffTaskData", offData);
                        startActivity(intent);
                    }
                    break;
                    default:
                        break;
                }
                startService(new Intent(this, LoadService.class));
                AppManagerTools.getAppManager().finishActivity(this);
            }
        }
    }

    /**
     * 从assets复制数据库
     */
    private void createDB() {
        // The copy happens only when the database file is missing, so an existing database and its
        // data are never overwritten. The first copy also sets the HAS_DEPT and HAS_UPDATE
        // preferences to true.
        InputStream source = null;
        OutputStream target = null;
        try {
            File file = new File(Constants.DB_PATH, "PDA.db");
            if (!file.exists()) {
                // The parent directories are created first so that createNewFile and the output
                // stream can open the target path.
                File filePath = new File(Constants.DB_PATH);
                filePath.mkdirs();
                file.createNewFile();
                source = this.getAssets().open("PDA.db");
                target = new FileOutputStream(file);
                IOUtils.copy(source, target);
                SPTools.getInstance().saveSetValue(Constants.HAS_DEPT, true);
                SPTools.getInstance().saveSetValue(Constants.HAS_UPDATE, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so a failed copy still releases them. A failure
            // while closing is only logged.
            try {
                if (target != null) {
                    target.close();
                }
                if (source != null) {
                    source.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the department label each time the screen comes back, so a site name stored
     * elsewhere shows up here. JPushInterface.onResume pairs with the onPause call below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String siteStr = SPTools.getInstance().getStringValue("siteName");
        if (!StringUtils.isEmpty(siteStr)) {
            dept_name.setText(siteStr);
        }
        JPushInterface.onResume(this);
        // Publishes a message through the MQ factory naming this screen each time it becomes
        // visible.
        AneMqFactory.getInstance().publishMessage(this, "登录", "登录界面");
    }

    /**
     * Releases the views and both dialogs held in fields. pBar and powedialong are still null if
     * no download or power dialog was ever shown.
     */
    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(login, poweroff, employid, pwd_edit, employ_name, device_id, version_id, dept_name, logo);
        ReleaseResUtil.releaseDialog(pBar);
        ReleaseResUtil.releaseDialog(powedialong);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * 工作状态恢复
     */
    private void resumeWorkState() {
        // Reads the saved task number and saveType. Types 1 and 2 go through resumeCleanData and
        // types 3 and 4 through resumeEwbData. An empty task number or any other type leaves the
        // login screen showing.
        String taskNo = SPTools.getInstance().getStringValue("taskNo");
        saveType = SPTools.getInstance().getIntValue("saveTpye");
        if (!StringUtils.isEmpty(taskNo)) {
            if (saveType > 0 && saveType < 3) {
                resumeCleanData(taskNo);
            } else if (saveType > 2 && saveType < 5) {
                //获取评估库备份数据
                resumeEwbData(taskNo);
            }
        }
    }

    /**
     * Binds the login views, fills in the device number and version, labels the footer by build
     * environment, prefills the last logged-in user from UserLoginLogic, and installs a watcher
     * that looks up the employee name as the number is typed.
     */
    private void initview() {
        employid = (EditText) findViewById(R.id.employid);
        pwd_edit = (EditText) findViewById(R.id.pwd_edit);
        logo = (ImageView) findViewById(R.id.logo);
        poweroff = (Button) findViewById(R.id.poweroff);
        logo.setOnClickListener(this);
        poweroff.setOnClickListener(this);
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(this);
        employ_name = (TextView) findViewById(R.id.employ_name);
        device_id = (TextView) findViewById(R.id.device_id);
        device_id.setText(DeviceUtil.getDeviceNo(this));
        version_id = (TextView) findViewById(R.id.version_id);
        version_id.setText(AppData.getInstance().getVersionName());

        dept_name = (TextView) findViewById(R.id.dept_name);

        tv_bottom_logo = (TextView) findViewById(R.id.tv_bottom_logo);
        // Debug is checked before pre-production, so a build flagged as both shows the test label.
        if (AppData.getInstance().isDebug()) {
            tv_bottom_logo.setText("倚 天 Test");
        } else if (AppData.getInstance().isPreProduction()) {
            tv_bottom_logo.setText("倚 天（预生产）");
        } else {
            tv_bottom_logo.setText("倚 天");
        }

        // Query("") may run up to three times here. Only the first row is used as the prefilled
        // user.
        if (UserLoginLogic.Query("") != null && UserLoginLogic.Query("").size() > 0) {
            User user = (User) UserLoginLogic.Query("").get(0);
            if (user != null) {
                employ_name.setText(user.getEmployeeName());
                employid.setText(user.getEmployeeNo());
            }
        }
        Utils.hideSoftInputMethod(this, employid);
        Utils.hideSoftInputMethod(this, pwd_edit);
        pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        employid.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String employeeNo = "";
                // The name is looked up only once six or more characters are entered, and only
                // among active users (rdStatus 1, blUse 1). Such a number with no match clears the
                // name, and login2 then rejects it. A shorter or empty entry leaves the previous
                // name in place.
                if (!employid.getText().toString().equals("")) {
                    employeeNo = employid.getText().toString();
                    if (employeeNo.length() >= 6) {
                        try {
                            // 转义单引号，防止SQL注入
                            List<User> lists = UserLogic.Query("employeeNo='" + employeeNo.replace("'", "''") + "' and rdStatus = 1 and blUse = 1");
                            if (lists.size() > 0) {
                                employ_name.setText(lists.get(0).getEmployeeName());
                            } else {
                                employ_name.setText("");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void getChart(String string) {
        char c = string.charAt(2);
    }


    /**
     * The ok and cancel ids belong to the power-off dialog built in displaypowedialog, which
     * registers this activity as their listener. Ok closes the dialog and asks ScanApi to shut the
     * device down.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.login:
                login2();
                break;
            case R.id.logo:
                intent = new Intent(MainActivity.this, SystemsettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.poweroff:
                // displaypowedialog builds the dialog once and returns the same instance on later
                // clicks.
                displaypowedialog().show();
                AneMqFactory.getInstance().publishMessage(this, "登录界面", "关机");
                break;
            case R.id.ok_btn:
                powedialong.dismiss();
                ScanApi.pdaShutDown(this);
                break;
            case R.id.cancel_btn:
                powedialong.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and the first match wins. A fixed number and password pair exits
     * the app. A set bWorking flag resumes the saved task. Then the department, the employee
     * number and the looked-up name must all be non-empty. Only after that is the password
     * checked, offline, by comparing its MD5 with pdaPwd in the local user table.
     */
    private void login2() {
        String ursename = employid.getText().toString().trim();
        String password = pwd_edit.getText().toString().trim();
        if (ursename.equals("2017") && password.equals("666666")) {
            AppManagerTools.getAppManager().exitApp(this);
        } else if (SPTools.getInstance().getBoolenValue("bWorking")) {
            resumeWorkState();
        } else if (dept_name.getText().toString().equals("")) {
            SoundAndVibratorUtil.playHimiOgg();
            Utils.toast("请先选择部门", this);
        } else if (ursename.equals("")) {
            SoundAndVibratorUtil.playHimiOgg();
            ToastTools.show(getApplicationContext(), "员工工号不能为空！");
        } else if (StringUtils.isEmpty(employ_name.getText().toString())) {
            SoundAndVibratorUtil.playHimiOgg();
            ToastTools.show(getApplicationContext(), "员工姓名不能为空，请重新输入工号！");

        } else {
            try {
                String pdaPwd = MD5Util.encryption(password);
                // 转义单引号，防止SQL注入
                List<User> lists = UserLogic.Query("employeeNo='" + ursename.replace("'", "''") + "' and pdaPwd='" + pdaPwd + "' and rdStatus = 1 and blUse = 1");

                if (lists.size() > 0) {
                    // On success, the user and a request entity holding the entered credentials
                    // and the device number are stored in AppData. The team screen then opens,
                    // LoadService starts and this screen is finished.
                    AppData.getInstance().setUser(lists.get(0));
                    RequestDecodeEntity rdEntity = new RequestDecodeEntity();
                    rdEntity.setPassword(password);
                    rdEntity.setUserCode(ursename);
                    rdEntity.setDeviceNo(DeviceUtil.getDeviceNo(this));
                    AppData.getInstance().setRequestEntity(rdEntity);
                    Intent intent = new Intent(MainActivity.this, TeammanagementActivity.class);
                    startActivity(intent);
                    startService(new Intent(this, LoadService.class));
                    // 结束
                    AppManagerTools.getAppManager().finishActivity(this);
                } else {
                    SoundAndVibratorUtil.playHimiOgg();
                    Utils.toast("用户名或密码错误", this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                SoundAndVibratorUtil.playHimiOgg();
                Utils.toast("登陆失败", this);
            }
        }
    }

    /**
     * Relies on info having been set by checkVersion. The dialog cannot be cancelled by back or
     * outside touch. When isForce is 1 no cancel button is added, so only the confirm button
     * remains.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("请升级APP至版本" + info.getVersion());
        builder.setMessage(info.getContent());
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 判断SD卡是否存在
                boolean sdExist = android.os.Environment.getExternalStorageState()
                        .equals(android.os.Environment.MEDIA_MOUNTED);
                // The APK is written to external storage, so the download starts only when that
                // storage is mounted.
                if (sdExist) {
                    downFile(info.getUrl(), info.getAppLength());
                } else {
                    Toast.makeText(MainActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        if (info.getIsForce() != 1) {
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
        builder.create().show();
    }

    /**
     * 从服务器中下载APK
     */
    private void downFile(final String url, final int length) {
        // Shows a horizontal progress dialog and downloads on a new thread with Apache HttpClient.
        // The dialog maximum is the length given by the update info, and the progress is the
        // running byte total. For example, after three full 2048-byte reads it shows 6144.
        pBar = new ProgressDialog(this);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setProgress(0);
        pBar.show();
        pBar.setCancelable(false);
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);

                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    pBar.setMax(length);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // The file is always written to ANDPDA.apk in the external storage root,
                        // replacing any earlier download. update() opens the same path.
                        File file = new File(Environment.getExternalStorageDirectory(),
                                "ANDPDA.apk");
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[2048];
                        int ch = -1;
                        int process = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            pBar.setProgress(process);
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Success hands off to down(), which closes the dialog and starts
                    // installation. Protocol and I/O errors go to downFailed instead.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    downFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    downFailed();
                }

            }

        }.start();
    }

    /**
     * Runs on the download thread once the file has been written.
     */
    private void down() {
        pBar.cancel();
        update();
    }

    /**
     * The toast is posted with runOnUiThread because this method runs on the download thread.
     */
    private void downFailed() {
        pBar.cancel();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastTools.show(MainActivity.this, "下载失败，请稍后重试");
            }
        });
    }

    /**
     * Opens the downloaded file with the package-archive MIME type so the system installer handles
     * it, then clears HAS_UPDATE.
     */
    private void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ANDPDA.apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
        SPTools.getInstance().saveSetValue(Constants.HAS_UPDATE, false);
    }

    /**
     * Created lazily on first use and cached in powedialong, so later calls return the same dialog
     * with its listeners already set. The window is three quarters of the screen width, so 480 px
     * becomes 360 px, and its height is the dialog_width dimension.
     */
    private AlertDialog displaypowedialog() {
        if (powedialong == null) {
            powedialong = new AlertDialog.Builder(MainActivity.this).show();
            powedialong.setCancelable(false);
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.ok_dialog, null);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            powedialong.getWindow().setContentView(view);
            powedialong.getWindow().setLayout(3 * width / 4,
                    (int) getResources().getDimension(R.dimen.dialog_width));
            TextView message_tv = (TextView) view.findViewById(R.id.message_tv);
            Button btn_ok = (Button) view.findViewById(R.id.ok_btn);
            Button btn_cancel = (Button) view.findViewById(R.id.cancel_btn);
            message_tv.setTextColor(Color.BLACK);
            message_tv.setText("确定关机吗");
            btn_ok.setText("确定");
            btn_cancel.setText("取消");
            btn_ok.setOnClickListener(this);
            btn_cancel.setOnClickListener(this);
        }
        return powedialong;
    }

    /**
     * Builds the intent for the saved work type and starts it with bSave true, then starts
     * LoadService and finishes this screen. Types 1 and 2 open the stock-clearing scanner with
     * cleanList, the site names and a mode label. Types 3 and 4 open the task loading or unloading
     * scanner with the list number, the offline list, the revoke map, the upload counts and any
     * saved tray info.
     */
    protected void turnToActivity() {
        Intent intent = null;

        switch (saveType) {
            case 1:
            case 2: {
                intent = new Intent(MainActivity.this, StockScaningActivity.class);
                intent.putExtra("cleanList", (Serializable) cleanList);
                // The task number comes from the first clean row, so cleanList must be non-empty
                // here. resumeCleanData reaches this point only when it has rows.
                intent.putExtra("taskNo", cleanList.get(0).getTaskNo());
                intent.putExtra("activityTpye", saveType == 1 ? "逐件清仓" : "逐票清仓");
                intent.putExtra("siteNameList", siteNameList);
                intent.putExtra("bSave", true);
            }
            break;
            case 3: //有任务装车
            case 4: { //有任务卸车
                //恢复评估库扫描数据
                try {
                    if (saveType == 3) {
                        intent = new Intent(MainActivity.this, LoadinghastaskscanActivity.class);
                    } else {   // 有任务卸车
                        intent = new Intent(MainActivity.this, UnLoadinghastaskscanActivity.class);
                    }
                    Type type = new TypeToken<List<PdaEwbInfoEntity>>() {
                    }.getType();
                    Gson gosn = new Gson();
                    // The offline list is restored from the offPdaLists preference as Gson JSON,
                    // separately from the database rows held in listEntity.
                    List<PdaEwbInfoEntity> offList = gosn.fromJson(SPTools.getInstance().getStringValue("offPdaLists"), type);

                    //获取撤销界面数据
                    HashMap<String, Integer> revokeMap = new HashMap<>();
                    // The revoke state and both upload counters are keyed by the list number, so
                    // the scanner continues from its earlier counts.
                    revokeMap = RevokeMapUtil.recoveryRevokeMap(revokeMap, listEntity.getEwbsListNo());
                    int mainUploadCount = RevokeMapUtil.getScanUploadCount(listEntity.getEwbsListNo());
                    int partialUploadCount = RevokeMapUtil.getRevokeUploadCount(listEntity.getEwbsListNo());
                    intent.putExtra("revokeMap", revokeMap);
                    intent.putExtra("scanUploadCount", mainUploadCount);
                    intent.putExtra("revokeUploadCount", partialUploadCount);

                    // The whole list is published through AppData, while only its number goes into
                    // the intent.
                    AppData.getInstance().setPdaEwbListEntity(listEntity);
                    intent.putExtra("taskid", listEntity.getEwbsListNo());
                    intent.putExtra("offInfo", (Serializable) offList);
                    intent.putExtra("bSave", true);
                    TaryBean taryBean = TaryBeanDataLogic.Query(listEntity.getEwbsListNo());
                    if (taryBean != null) {
                        intent.putExtra("taryInfo", taryBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }

        startActivity(intent);
        startService(new Intent(this, LoadService.class));
        // 结束
        AppManagerTools.getAppManager().finishActivity(this);

    }

    /**
     * 恢复有任务装卸车数据
     */
    private void resumeEwbData(String taskNo) {
        // Rebuilds a loading or unloading task entirely from the local database: the list row, its
        // waybills and their sub-bills, all excluding level 50 rows. If no list row exists for the
        // task number, AppData.setbWorking(false, ...) is called and the login screen stays.
        try {
            getPicturedata(taskNo);
            // The same query can run up to three times. Only the first row is used.
            if (PdaEwbListLogic.Query("ewbsListNo='" + taskNo + "'") != null && PdaEwbListLogic.Query("ewbsListNo='" + taskNo + "'").size() > 0) {
                listEntity = (PdaEwbListEntity) PdaEwbListLogic.Query("ewbsListNo='" + taskNo + "'").get(0);
            }
            if (listEntity == null) {
                AppData.setbWorking(false, "", 0, "");
            } else {
                List<PdaEwbInfoEntity> ewbList = PdaEwbInfoLogic.Query("ewbsListNo='" + taskNo + "' and level!=50");
                if (ewbList != null && ewbList.size() > 0) {
                    for (PdaEwbInfoEntity ewb : ewbList) {
                        List<HewbList> hewbList = HewbListLogic.Query("ewbNo='" + ewb.getEwbNo() + "' and level!=50");
                        ewb.setHewbList(hewbList);
                        // Only waybills not flagged bAdd get a separate scanned list (bScan=1),
                        // and it is set only when the query returns non-null.
                        if (!ewb.isbAdd()) {
                            List<HewbList> scanList = HewbListLogic.Query("ewbNo='" + ewb.getEwbNo() + "' and level!=50 and bScan=1");
                            if (scanList != null) {
                                ewb.setScanHewbList(scanList);
                            }
                        }
                    }
                    listEntity.setEwbInfoList(ewbList);
                    turnToActivity();
                } else {
                    listEntity.setEwbInfoList(new ArrayList<PdaEwbInfoEntity>());
                    turnToActivity();
                }
                // The recovery note is exported after turnToActivity has already started the
                // scanner and asked for this screen to finish.
                FileHandle.exportTxt(listEntity.getEwbsListNo() + "扫描数据恢复");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 恢复扫描数据并跳转扫描页面
     */
    private void getEwbScanList() {

        // Replays saved scan records onto listEntity without any network call. Scan type 02 is
        // used for loading (saveType 3) and 03 otherwise. Each record marks the first unscanned
        // sub-bill with its number in the first waybill with the same bill code and adds one to
        // outPiece. For example, records W/A, W/A on waybill W with sub-bills A and B leave A
        // scanned and raise outPiece by one.
        try {
            String scanType;
            if (saveType == 3) {
                scanType = "02";//装车
            } else {//卸车
                scanType = "03";
            }
            List<ScanDataEntity> scanLists = ScanDataLogic.Query("taskCode='" + listEntity.getEwbsListNo() + "' and scanType='" + scanType + "'");
            if (scanLists != null && scanLists.size() > 0) {
                FileHandle.exportTxt("恢复扫描数据" + scanLists.size());
                for (ScanDataEntity scan : scanLists) {
                    for (PdaEwbInfoEntity info : listEntity.getEwbInfoList()) {
                        // The loop breaks after the first waybill whose number matches, even when
                        // none of its sub-bills matched.
                        if (scan.getBillCode().equals(info.getEwbNo())) {
                            for (HewbList hewb : info.getHewbList()) {
                                if (scan.getSubBillCode().equals(hewb.getHewbNo()) && !hewb.isbScan()) {
                                    hewb.setbScan(true);
                                    info.setOutPiece(info.getOutPiece() + 1);
                                    Log.i(TAG, hewb.getHewbNo() + "   " + info.getOutPiece());
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
            turnToActivity();
        } catch (Exception e) {
            e.printStackTrace();
            Progress.dismissProgress();
        }
    }

    /**
     * 获取逐票，逐件清仓扫描数据
     */
    protected void getCleanListEntity() {

        // Applies the saved scan records of the clean task to cleanList, then closes the progress
        // dialog and opens the scanner. Piece by piece (saveType 1), each record marks every
        // matching sub-bill scanned and adds one to clearPiece per match. Waybill by waybill
        // (saveType 2), clearPiece becomes stockPiece plus the record's diffCount, so the last
        // record for a waybill wins; stock 10 and diffCount 2 give 12.
        try {

            // Records are queried by task number only, with no scan-type filter, and kept in the
            // field for addCleanData.
            scanLists = ScanDataLogic.Query("taskCode='" + cleanList.get(0).getTaskNo() + "'");
            if (scanLists != null && scanLists.size() > 0) {
                if (saveType == 1) {
                    for (ScanDataEntity scan : scanLists) {
                        for (CleanTaskEntity info : cleanList) {
                            if (scan.getBillCode().equals(info.getEwbNo())) {

                                for (HewbList hewb : info.getHewbList()) {
                                    if (scan.getSubBillCode().equals(hewb.getHewbNo())) {
                                        hewb.setbScan(true);
                                        info.setClearPiece(info.getClearPiece() + 1);
                                    }
                                }
                            }
                        }
                    }
                } else if (saveType == 2) {
                    //逐票扫描
                    for (ScanDataEntity scan : scanLists) {
                        for (CleanTaskEntity info : cleanList) {
                            if (scan.getBillCode().equals(info.getEwbNo())) {
                                int count = scan.getDiffCount() + info.getStockPiece();
                                info.setClearPiece(count);
                            }
                        }
                    }
                }
            }
            Progress.dismissProgress();
            turnToActivity();
        } catch (Exception e1) {
            e1.printStackTrace();
            Progress.dismissProgress();
        }

    }


    /**
     * Merges saved scan records of the list into listEntity and queues the sub-bill numbers that
     * could not be placed, for qurayAllData to fetch from the server. A record is placed when its
     * waybill's stored scanned list already contains the sub-bill. For a waybill with no such
     * list, it is placed when a matching sub-bill exists, which is then marked scanned and counted
     * in outPiece. Any other record is queued, including one with an unknown waybill or a sub-bill
     * missing from the scanned list.
     */
    private void getEwbListEntity() {
        try {
            String scanType;
            if (saveType == 3) {
                scanType = "02";//装车
            } else {//卸车
                scanType = "03";
            }
            List<ScanDataEntity> scanLists = ScanDataLogic.Query("taskCode='" + listEntity.getEwbsListNo() + "' and scanType='" + scanType + "'");
            if (scanLists != null && scanLists.size() > 0) {
                FileHandle.exportTxt("恢复扫描数据" + scanLists.size());

                List<String> hewlists = new ArrayList<>();
                if (listEntity.getEwbInfoList() != null && listEntity.getEwbInfoList().size() > 0) {
                    for (ScanDataEntity scan : scanLists) {
                        // bAdd starts true and is cleared only when the record is placed. The
                        // break after the first bill-code match means later waybills with the same
                        // number are never checked.
                        boolean bAdd = true;
                        for (PdaEwbInfoEntity ewb : listEntity.getEwbInfoList()) {
                            if (scan.getBillCode().equals(ewb.getEwbNo())) {
                                if (ewb.getScanHewbList() != null && ewb.getScanHewbList().size() > 0) {
                                    for (HewbList scanHewb : ewb.getScanHewbList()) {
                                        if (scan.getSubBillCode().equals(scanHewb.getHewbNo())) {
                                            bAdd = false;
                                            break;
                                        }
                                    }
                                    break;
                                } else {
                                    for (HewbList hewb : ewb.getHewbList()) {
                                        if (scan.getSubBillCode().equals(hewb.getHewbNo())) {
                                            hewb.setbScan(true);
                                            bAdd = false;
                                            ewb.setOutPiece(ewb.getOutPiece() + 1);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        if (bAdd) {
                            hewlists.add(scan.getSubBillCode());
                        }
                    }
                } else {//无运单数据时全部加入查询
                    // When the list holds no waybills, every scanned sub-bill number is queued as
                    // it is.
                    for (ScanDataEntity scan : scanLists) {
                        hewlists.add(scan.getSubBillCode());
                    }
                }
                if (hewlists.size() > 0) {
                    //每批最多查询500条，分批请求
                    pageSize = (int) Math.ceil(hewlists.size() / 500.0);
                    qurayAllData(hewlists);
                } else {
                    Progress.dismissProgress();
                    turnToActivity();
                }
            } else {
                Progress.dismissProgress();
                turnToActivity();
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            Progress.dismissProgress();
        }
    }


    /**
     * 增加查询网络恢复数据
     */
    private synchronized void addQueryData(PdaEwbInfo info, List<String> hewbLists) {
        // Converts one waybill returned by the server query into a PdaEwbInfoEntity flagged bAdd
        // and appends it to listEntity. Every sub-bill whose number appears anywhere in the full
        // queued list, not just the current batch, is marked scanned and adds one to outPiece. For
        // example, sub-bills A, B, C against queued A and C add two. It is synchronized with
        // addCleanData on this activity.
        PdaEwbInfoEntity infoEntity = new PdaEwbInfoEntity();
        infoEntity.setEwbNo(info.getEwbNo());
        infoEntity.setMainWeight(info.getMainWeight());
        infoEntity.setSonWeight(info.getWeight());
        infoEntity.setMainVol(info.getMainVol());
        infoEntity.setSonVol(info.getVol());
        infoEntity.setPiece(info.getPiece());
        infoEntity.setEwbDate(info.getEwbDate());
        infoEntity.setSendSiteName(info.getSendSiteName());
        infoEntity.setSendSiteCode(info.getSendSiteCode());
        infoEntity.setDispatchSiteName(info.getDispatchSiteName());
        infoEntity.setDispatchSiteCode(info.getDispatchSiteCode());
        infoEntity.setDisCenterSiteName(info.getDisCenterSiteName());
        infoEntity.setDisCenterSiteCode(info.getDisCenterSiteCode());
        // The confirm time is taken from the device clock in Date.toString format.
        infoEntity.setInConfirmTime(new Date().toString());
        infoEntity.setCalcWeight(info.getCalcWeight());
        infoEntity.setServicesType(info.getServicesType());
        infoEntity.setHewbList(info.getHewbList());
        infoEntity.setEwbstock(info.getEwbstock());
        infoEntity.setbAdd(true);
        for (HewbList hewb : info.getHewbList()) {
            for (String no : hewbLists) {
                if (hewb.getHewbNo().equals(no)) {
                    hewb.setbScan(true);
                    infoEntity.setOutPiece(infoEntity.getOutPiece() + 1);
                }
            }
        }
        listEntity.getEwbInfoList().add(infoEntity);
    }

    /**
     * 增加查询的离线清仓增加数据
     */
    protected synchronized void addCleanData(PdaEwbInfo info, List<String> hewbLists) {
        // Builds a CleanTaskEntity for a waybill that the server returned for a queued sub-bill
        // number. The task number and site are copied from the first existing row, the employee
        // comes from AppData, errStatus is the literal 是, and clearPiece starts at 0. Piece by
        // piece, each of its sub-bills found in the queued list adds one. Waybill by waybill,
        // clearPiece becomes stock plus the diffCount of the last matching saved record; stock 4
        // and diffCount 1 give 5.
        CleanTaskEntity cleanEntity = new CleanTaskEntity();
        cleanEntity.setTaskNo(cleanList.get(0).getTaskNo());
        cleanEntity.setSiteName(cleanList.get(0).getSiteName());
        cleanEntity.setDispatchSiteName(info.getDispatchSiteName());
        cleanEntity.setEwbNo(info.getEwbNo());
        cleanEntity.setHewbList(info.getHewbList());
        cleanEntity.setServiceType(info.getServicesType());
        cleanEntity.setStockPiece(info.getEwbstock());
        cleanEntity.setClearPiece(0);
        cleanEntity.setErrStatus("是");
        cleanEntity.setClearEmployee(AppData.getInstance().getUser_2().getEmployeeName());
        cleanEntity.setCreatedTime(new Date().toString());
        cleanEntity.setWeight(info.getMainWeight());
        cleanEntity.setVol(info.getMainVol());
        if (saveType == 1) {//逐件
            for (HewbList hewb : info.getHewbList()) {
                for (String no : hewbLists) {
                    if (hewb.getHewbNo().equals(no)) {
                        hewb.setbScan(true);
                        cleanEntity.setClearPiece(cleanEntity.getClearPiece() + 1);
                    }
                }
            }
        } else if (saveType == 2 && scanLists != null && scanLists.size() > 0) {
            for (ScanDataEntity scan : scanLists) {
                if (cleanEntity.getEwbNo().equals(scan.getBillCode())) {
                    cleanEntity.setClearPiece(cleanEntity.getStockPiece() + scan.getDiffCount());
                }
            }
        }
        cleanList.add(cleanEntity);
    }


    /**
     * 恢复离线清仓数据
     */
    private void resumeCleanData(String taskNo) {
        // Shows the progress dialog, loads the task's clean rows and their sub-bills (excluding
        // level 50), restores the site names from the siteNameList preference, and continues in
        // getCleanListEntity, which closes the dialog. With no rows, the dialog is closed and
        // AppData.setbWorking(false, ...) is called.
        try {
            Progress.showProgress(this, "数据恢复中...");
            cleanList = CleanTaskLogic.Query("taskNo='" + taskNo + "' and level!=50");
            if (cleanList != null && cleanList.size() > 0) {
                for (CleanTaskEntity cleanEntity : cleanList) {
                    List<HewbList> listHewb = HewbListLogic.Query("ewbNo='" + cleanEntity.getEwbNo() + "' and level!=50");
                    cleanEntity.setHewbList(listHewb);
                }
                Type type1 = new TypeToken<List<String>>() {
                }.getType();
                siteNameList = new Gson().fromJson(SPTools.getInstance().getStringValue("siteNameList"), type1);
                //获取离线清仓数据
                getCleanListEntity();
            } else {
                Progress.dismissProgress();
                AppData.setbWorking(false, "", 0, "");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Progress.dismissProgress();
        }


    }

    /**
     * Loads the saved picture attachments for the task into attachList and, when there are any,
     * publishes them through AppData. A failure while publishing is ignored.
     */
    private void getPicturedata(String taskNo) {
        //恢复图片数据
        com.google.gson.Gson gson = new com.google.gson.Gson();
        getImageData(taskNo, gson);      //获取图片数据
        if (attachList != null) {
            try {
                AppData.getInstance().setUpPictureEntity(attachList);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The file name is ZXPZ_ followed by the task number. Gson returns null for null or empty
     * input, which sets attachList to null, while an exception leaves it unchanged.
     */
    private void getImageData(String taskNo, com.google.gson.Gson gson) {
        try {
            String  string = FileHandle.importSaveTxt("ZXPZ_" + taskNo);
            attachList = gson.fromJson(string, UpPictureEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 数据去重
     */
    protected void distinctData() {
        // Removes waybills with repeated numbers, keeping the first occurrence and the original
        // order. It works on listEntity for types 3 and 4 and on cleanList for types 1 and 2. The
        // list is cleared and refilled in place, and the nested scan is quadratic in its size. For
        // example, W1, W2, W1 leaves W1, W2.
        if (saveType > 2 && saveType < 5) {
            List<PdaEwbInfoEntity> addList = new ArrayList<>();
            for (PdaEwbInfoEntity info : listEntity.getEwbInfoList()) {
                boolean bAdd = true;
                for (PdaEwbInfoEntity advanceInfo : addList) {
                    if (info.getEwbNo().equals(advanceInfo.getEwbNo())) {
                        bAdd = false;
                        break;
                    }
                }
                if (bAdd) {
                    addList.add(info);
                }
            }
            listEntity.getEwbInfoList().clear();
            listEntity.getEwbInfoList().addAll(addList);
        } else if (saveType > 0 && saveType < 3) {

            List<CleanTaskEntity> addList = new ArrayList<>();
            for (CleanTaskEntity info : cleanList) {
                boolean bAdd = true;
                for (CleanTaskEntity advanceInfo : addList) {
                    if (info.getEwbNo().equals(advanceInfo.getEwbNo())) {
                        bAdd = false;
                        break;
                    }
                }
                if (bAdd) {
                    addList.add(info);
                }
            }
            cleanList.clear();
            cleanList.addAll(addList);
        }
    }


    /**
     * Downloads the task list from the server instead of reading the local database. The saveType
     * parameter, which hides the field, picks the loading or unloading task type code. On success
     * (resultFlag 1 and resultType 0), the first entity becomes listEntity, takes the platform
     * code saved in the platcode preference, and getEwbListEntity merges the saved scans. Result
     * types 1 to 3 show their messages and close the dialog.
     */
    private void resumeEwbData(String taskNo, final int saveType) {
        String mTaskType;
        if (saveType == 3) { //装车
            mTaskType = "23";
        } else {     //卸车
            mTaskType = "22";
        }
        try {
            Progress.showProgress(this, "数据恢复中...");
            Api.pdaEwbsDownloadService(taskNo, mTaskType, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    ResultBean bean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                    android.util.Log.i(TAG, bean.toString());
                    if (bean.getResultFlag() == 1) {
                        PdaEwbResponseEntity list = JSONObject.parseObject(bean.getResponseStr(), PdaEwbResponseEntity.class);
                        if (list == null) {
                            ToastTools.show(MainActivity.this, "未获取到数据");
                            Progress.dismissProgress();
                            return;
                        } else {

                            final Integer result = list.getResultType(); //返回结果标识
                            list.setData(JSON.toJSONString(list.getPdaEwbsInfoEntity()));
                            if (result == 0) {
                                //下载单据清单成功
                                listEntity = (PdaEwbListEntity) list.getPdaEwbsInfoEntity().get(0);
                                //判断是否非法数据
                                if (listEntity != null) {
                                    String pladcode = SPTools.getInstance().getStringValue("platcode");
                                    listEntity.setPlatformCode(pladcode);
                                    getEwbListEntity();
                                }
                            } else if (result == 1) {
                                ToastTools.show(getApplicationContext(), "下载任务清单失败");
                                Progress.dismissProgress();
                            } else if (result == 2) {
                                ToastTools.show(getApplicationContext(), "交接清单已卸车");
                                Progress.dismissProgress();
                            } else if (result == 3) {
                                ToastTools.show(getApplicationContext(), "不允许未发车的清单号卸车");
                                Progress.dismissProgress();
                            }
                        }
                    } else {
                        if (bean.getFailureReason().equals("用户会话过期,请重新登录")) {
                            ToastTools.show(MainActivity.this, "用户会话过期,请重新登录");
                        } else {
                            ToastTools.show(MainActivity.this, bean.getFailureReason());
                        }
                        Progress.dismissProgress();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastTools.show(MainActivity.this, "网络连接异常，请检查网络！");
                    Progress.dismissProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Progress.dismissProgress();
        }

    }

    /**
     * Compares versions by removing the dots and comparing the digits as integers. For example,
     * local 1.2.3 becomes 123 and server 1.2.4 becomes 124, so the update dialog appears. Parse
     * failures and network errors are only logged, and startup continues without a prompt.
     */
    private void checkVersion() {
        try {
            Api.versionUpdateService(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        if (bean.getResultFlag() == 1) {
                            boolean b = false;
                            info = JSONObject.parseObject(bean.getResponseStr(), UpdateInfo.class);
                            String v = info.getVersion().replace(".", "");
                            if (Integer.valueOf(AppData.getInstance().getVersionName().replace(".", "")) < Integer.valueOf(v)) {
                                b = true;
                            }
                            if (b) {
                                showUpdateDialog();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    android.util.Log.i(TAG, error.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加离线数据
     */
    protected void qurayAllData(List<String> hewlists) {
        // Sends one batch of queued sub-bill numbers per call, starting with the last slice and
        // recursing from the response callback until pageSize reaches zero, so requests never
        // overlap. With 1203 numbers and pageSize 3, the slices are 1000 to 1203, then 500 to
        // 1000, then 0 to 500. Each returned waybill goes to addQueryData or addCleanData
        // depending on saveType. After the last batch, the dialog closes, duplicates are removed
        // when 500 or more numbers were queued, and the scanner opens.
        try {
            List<String> querylist = new ArrayList<>();
            // Only the first call has pageSize times 500 at or above the size, and it takes the
            // final, possibly shorter slice. Every later call takes a full 500-item slice.
            if (pageSize * 500 >= hewlists.size()) {
                querylist = hewlists.subList((pageSize - 1) * 500, hewlists.size());
            } else {
                querylist = hewlists.subList((pageSize - 1) * 500, pageSize * 500);
            }
            final List<String> finalHewlists = hewlists;
            Api.searchMainBillService(querylist, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        android.util.Log.i(TAG, bean.toString());
                        if (bean.getResultFlag() == 1) {
                            List<PdaEwbInfo> mList = JSONArray.parseArray(bean.getResponseStr(), PdaEwbInfo.class);
                            if (saveType > 2 && saveType < 5) {
                                for (PdaEwbInfo info : mList) {
                                    addQueryData(info, finalHewlists);
                                }
                            } else if (saveType > 0 && saveType < 3) {
                                for (PdaEwbInfo info : mList) {
                                    addCleanData(info, finalHewlists);
                                }
                            }

                            pageSize--;
                            if (pageSize > 0) {
                                qurayAllData(finalHewlists);
                            } else {
                                Progress.dismissProgress();
                                if (finalHewlists.size() >= 500) {
                                    distinctData();
                                }
                                turnToActivity();
                            }

                        } else {
                            ToastTools.show(MainActivity.this, bean.getFailureReason());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastTools.show(MainActivity.this, "网络连接异常，请检查网络！");
                    android.util.Log.i(TAG, error.toString());
                    Progress.dismissProgress();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Progress.dismissProgress();
        }

    }


    /**
     * 删除扫描库数据
     */
    private void deleteDatebase() {
        // Runs the purge on the AppData cache pool so the database deletes do not block the UI
        // thread. Any exception is only logged.
        AppData.getCachePool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //删除扫描库数据
                    deletePdaDatebase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 删除扫描库
     */
    protected void deletePdaDatebase() throws Exception {
        //获取七天前时间
        String Day = TimeUtils.getTimeBeforeDays(7);
        // Lists created more than seven days ago are deleted together with their waybills,
        // sub-bills and scan records. The list rows are read before the delete so their keys are
        // still available. The keys are joined into a quoted, comma-separated list for SQL in
        // clauses and the trailing comma is cut, so L1 and L2 give 'L1','L2'.
        List<PdaEwbListEntity> list = PdaEwbListLogic.Query("createdTime" + "<'" + Day + "'");
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            String deleteEwb = "";
            StringBuilder sbInfo = new StringBuilder();
            String deleteEwbInfo = "";
            for (PdaEwbListEntity bean : list) {
                sb.append("'" + bean.getEwbsListNo() + "',");
                if (bean.getEwbInfoList() != null) {
                    for (PdaEwbInfoEntity pdaEwbInfoEntity : bean.getEwbInfoList()) {
                        sbInfo.append("'" + pdaEwbInfoEntity.getEwbNo() + "',");
                    }
                }

            }
            // Any builder with at least one key has at least three characters (two quotes and a
            // comma), so this check holds whenever a key was appended.
            if (sb.length() > 2) {
                deleteEwb = sb.substring(0, sb.length() - 1);
            }
            if (sbInfo.length() > 2) {
                deleteEwbInfo = sbInfo.substring(0, sbInfo.length() - 1);
            }

            PdaEwbListLogic.Delete("createdTime" + "<'" + Day + "'");

            PdaEwbInfoLogic.Delete("ewbsListNo" + " in (" + deleteEwb + ")");
            HewbListLogic.Delete("ewbNo" + " in (" + deleteEwbInfo + ")");
            // Scan records are matched on taskCode using the same list numbers.
            ScanDataLogic.Delete("taskCode" + " in (" + deleteEwb + ")");
        }

        //删除七天前已上传的数据
        long day = TimeUtils.getTimeBeforeDaysLong(7);

        // The second cutoff is a long value. Only rows already uploaded (uploadStatus 1) are
        // removed from these four tables, so rows not yet uploaded stay.
        FocusTrayLogic.delete("uploadStatus = 1 and palletTime < '" + day + "'");

        SortingOperatingLogic.delete("uploadStatus = 1 and sortTime < '" + day + "'");

        ExpressTransferLogic.delete("uploadStatus = 1 and moveScanTime < '" + day + "'");

        SealSubmitLogic.delete("uploadStatus = 1 and createTime < '" + day + "'");
    }

    /**
     * 删除清仓扫描库
     */
    protected void deleteCleanDatebase() throws Exception {
        //获取七天前时间
        String day = TimeUtils.getTimeBeforeDays(7);
        // Applies the same pattern to stock clearing. Saved clean tasks older than seven days are
        // deleted, then their scan records and submit rows, matched by task number.
        List<SaveCleanInfoBean> ewbInfoList = SaveCleanInfoLogic.Query("saveTime<'" + day + "'");
        if (ewbInfoList != null && ewbInfoList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            String deleteEwb = "";
            for (SaveCleanInfoBean bean : ewbInfoList) {
                sb.append("'" + bean.getTaskNo() + "',");
            }
            if (sb.length() > 2) {
                deleteEwb = sb.substring(0, sb.length() - 1);
            }
            SaveCleanInfoLogic.Delete("saveTime<'" + day + "'");
            ScanDataLogic.Delete("taskCode" + " in (" + deleteEwb + ")");
            SubmitLogic.Delete("taskNo" + " in (" + deleteEwb + ")");

        }
    }

    /**
     * Returns true only when the launch intent carries sourceData kdpda and the preferences hold a
     * user with a non-empty name. In that case it has already opened the main interface and
     * finished this screen, and onCreate skips all setup.
     */
    private boolean turnToMaininterface() {
        boolean bTurn = false;
        Intent intent = getIntent();
        String sourceData = intent.getStringExtra("sourceData");
        if (!StringUtils.isEmpty(sourceData) && sourceData.equals("kdpda")) {
            com.pelvaro.pda.entiy.User user = SPTools.getInstance().getUser();

            if (user != null && !StringUtils.isEmpty(user.getEmployeeName())) {
                bTurn = true;
                MaininterfaceActivity.startAC(this);
                AppManagerTools.getAppManager().finishActivity(this);
            }
        }
        return bTurn;
    }
}
