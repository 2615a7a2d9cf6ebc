/*
 * Runs a settings screen whose grid entries, chosen by position, open system settings, department
 * choice, server address, team management, data download, a version check, logout and password
 * change. Logout is confirmed in a dialog and then calls the logout service when a user is logged
 * in and the device is online. A network failure, or no network, first stores the user as a
 * pending logout and still logs out locally. The version check loads UpdateInfo into the info
 * field, which showUpdateDialog then reads. On confirm, downFile fetches the APK on a worker
 * thread while updating the shared pBar, then down() launches the installer or downFailed() shows
 * an error.
 */
package com.pelvaro.pda.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.GridviewAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.Constants;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.UpdateInfo;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.NetWorkTools;
import com.pelvaro.pda.utils.Progress;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @desc 系统设置
 */
public class SystemsettingsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * 列表适配器
     */
    private GridviewAdapter adapter;
    /**
     * 确定
     */
    private Button btn_ok;

    /**
     * 下载进度条
     */
    private ProgressDialog pBar;

    /**
     * 适配版本信息
     */
    private UpdateInfo info;

    /**
     * 列表组件
     */
    private GridView system_set_main_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_set);
        // initview must run after setContentView, because it looks up the grid and button in the
        // system_set layout.
        initview();
        title("系统设置");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes the screen name and this menu entry on every resume, not only on first
        // creation.
        AneMqFactory.getInstance().publishMessage(this, "主菜单界面", "系统设置");
    }

    @Override
    protected void onDest() {
        // Releases what initview and downFile created; pBar is still null if no download was
        // started on this screen.
        ReleaseResUtil.releaseView(system_set_main_list, btn_ok);
        ReleaseResUtil.releaseAdapter(adapter);
        ReleaseResUtil.releaseDialog(pBar);
    }

    @SuppressWarnings("static-access")
    private void initview() {
        // Grid item order in GridviewAdapter must match the position cases in onItemClick.
        system_set_main_list = (GridView) findViewById(R.id.system_set_main_list);
        adapter = new GridviewAdapter(this);
        system_set_main_list.setAdapter(adapter);
        system_set_main_list.setOnItemClickListener(this);
        btn_ok = (Button) findViewById(R.id.submit);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManagerTools.getAppManager().finishActivity();
            }
        });
    }

    /**
     * Positions 0 to 7 each map to one entry; any other position does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;

        switch (position) {
            case 0:
                // SDK_INT above 10 means API 11 (Android 3.0) or later, which opens the full
                // settings screen; older devices open wireless settings.
                if (Build.VERSION.SDK_INT > 10) {
                    // 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
                    startActivity(new Intent(
                            android.provider.Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(
                            android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }
                AneMqFactory.getInstance().publishMessage(this, "系统设置",
                        "Wi-Fi设置");
                break;
            case 1:
                // Department choice is refused while a user with an employee number is logged in,
                // and also needs a working network.
                if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeNo())) {
                    ToastTools.show(this, "请先注销");
                } else {
                    if (NetWorkTools.isNetAvailable(this)) {
                        intent = new Intent(this, DepartmentchoiceActivity.class);
                        startActivity(intent);

                    } else {
                        ToastTools.show(this, "请检查网络连接！");
                    }

                }

                break;
            case 2:
                intent = new Intent(this, ServeraddressActivity.class);

                startActivity(intent);
                break;
            case 3:
                // Team management needs a logged-in user; it passes sys=1 and closes this screen.
                if (AppData.getInstance().getUser_2() == null || StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeNo())) {
                    ToastTools.show(this, "请先登陆");
                } else {
                    intent = new Intent(this, TeammanagementActivity.class);
                    intent.putExtra("sys", 1);
                    startActivity(intent);
                    finish();
                }

                break;
            case 4:
                Intent serveraddress1 = new Intent(this, DatadownloadActivity.class);
                startActivity(serveraddress1);

                break;
            case 5:
                // Only starts the check; the dialog or toast appears later in the Volley callback.
                checkVersion();
                AneMqFactory.getInstance().publishMessage(this, "系统设置",
                        "软件升级");

                break;
            case 6:
                // Only asks for confirmation; the logout itself runs from the dialog's confirm
                // button.
                showOkDialog();
                AneMqFactory.getInstance().publishMessage(this, "系统设置",
                        "注销");

                break;
            case 7:
                // Changing the password is only offered to a logged-in user.
                if (AppData.getInstance().getUser_2() == null || StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeNo())) {
                    ToastTools.show(this, "请先登录");
                } else {
                    intent = new Intent(this, ChangepasswordActivity.class);
                    startActivity(intent);
                }


                break;
            default:
                break;
        }
    }

    /**
     * 注销
     */
    private void unRegister() {
        // The loading dialog is dismissed in both the success and error callbacks.
        Dialog d = Utils.createLoadingDialog(this, "加载中");
        d.show();

        try {
            // getUser_2 is not null here, because showOkDialog only calls unRegister after
            // checking for a user with an employee number.
            Api.pdaLogoutService(AppData.getInstance().getUser_2().getEmployeeNo(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                    Log.i(TAG, bean.toString());
                    // Only result flag 1 logs out; any other flag just closes the dialog and
                    // leaves the user logged in on this screen.
                    if (bean.getResultFlag() == 1) {
                        //注销成功,处理一些数据
                        successToUnregister();

                    }
                    d.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the logout is recorded as pending and the device logs out
                    // anyway, so the local session never depends on the server answer.
                    d.dismiss();
                    savefailInfo();
                    successToUnregister();
                    ToastTools.show(SystemsettingsActivity.this, "网络连接异常，请检查网络！");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //注销成功,处理一些数据
    private void successToUnregister() {

        // 存空用户：注销后 getUser_2 不再取回登录表中的上次用户
        SPTools.getInstance().setUser(new User());
        // Clears both the persisted and the in-memory user, then returns to the splash screen and
        // finishes this activity.
        AppData.getInstance().setUser(null);

        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        AppManagerTools.getAppManager().finishActivity(SystemsettingsActivity.this);
    }

    private void savefailInfo() {
        // Stores the current user under the unRegisterUesr and bUnRegister keys and sets the flag;
        // it must run before successToUnregister, which empties the user.
        SPTools.getInstance().setUser("unRegisterUesr", "bUnRegister", AppData.getInstance().getUser_2());
        AppData.bUnRegister = true;
    }

    private void showOkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认注销吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Three cases: no logged-in user logs out locally at once, online calls the
                // server, and offline records a pending logout before logging out locally.
                if (AppData.getInstance().getUser_2() == null || StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeNo())) {
                    successToUnregister();
                } else if (Utils.isNetWork(SystemsettingsActivity.this)) {
                    unRegister();
                } else {
                    savefailInfo();
                    successToUnregister();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 版本更新
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        // info is set by checkVersion's response just before this dialog is shown, so it is not
        // null here.
        builder.setTitle("请升级APP至版本" + info.getVersion());
        builder.setMessage(info.getContent());
        // The dialog cannot be dismissed with back, so the user must pick confirm or cancel.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The APK is written to external storage, so the download only starts when that
                // storage is mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    downFile(info.getUrl(), info.getAppLength());
                } else {
                    Toast.makeText(SystemsettingsActivity.this,
                            "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; nothing is downloaded or stored.
                return;
            }
        });
        builder.create().show();
    }

    /**
     * 下载文件
     *
     * @Title: downFile
     */
    private void downFile(final String url, final int length) {
        //定义进度条样式
        pBar = new ProgressDialog(this);
        // Horizontal style shows byte progress; the maximum is set later on the worker thread,
        // from the length the server reported.
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle("正在下载");
        pBar.setMessage("请稍候...");
        pBar.setProgress(0);
        pBar.show();
        pBar.setCancelable(false);
        //新建一个线程
        new Thread() {

            @Override
            public void run() {
                // Network and file I/O run on a separate thread, since Android does not allow
                // network calls on the main thread.
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // Progress adds bytes read, so length is expected in bytes: with length 4096
                    // and two 2048-byte reads, progress goes to 2048 and then 4096.
                    pBar.setMax(length);//设置进度条的最大值

                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // Overwrites any earlier ANDPDA.apk; update() opens the same file path.
                        File file = new File(
                                Environment.getExternalStorageDirectory(), "ANDPDA.apk");
                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[2048];
                        int ch = -1;
                        int process = 0;
                        // read fills up to 2048 bytes and returns how many it read, or -1 at the
                        // end of the stream.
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
                    // Called on the worker thread once the file is closed, so the installer only
                    // sees a complete file.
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
     * 下载完成
     *
     * @Title: down
     */
    private void down() {
        // Closes the progress dialog and hands the finished file to the installer.
        pBar.cancel();
        update();
    }

    /**
     * 下载失败
     *
     * @Title: downFailed
     */
    private void downFailed() {
        pBar.cancel();
        // downFailed runs on the worker thread, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastTools.show(SystemsettingsActivity.this, "下载失败，请稍后重试");
            }
        });
    }

    /**
     * 安装下载的APK
     *
     * @Title: update
     */
    private void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the package installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), "ANDPDA.apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
        // The stored HAS_UPDATE setting is reset to false as soon as the installer is launched.
        SPTools.getInstance().saveSetValue(Constants.HAS_UPDATE, false);
    }

    /**
     * 版本检测
     *
     * @Title: checkVersion
     */
    private void checkVersion() {
        try {
            // The grid stays disabled while the check runs, so taps cannot start a second check;
            // both callbacks enable it again.
            system_set_main_list.setEnabled(false);
            Progress.showProgress(this, "检查更新");
            Api.versionUpdateService(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        Log.i(TAG, bean.toString());
                        if (bean.getResultFlag() == 1) {
                            boolean b = false;
                            info = JSONObject.parseObject(bean.getResponseStr(), UpdateInfo.class);
                            // Versions are compared as integers after the dots are removed:
                            // installed 1.2.3 gives 123, server 1.3.0 gives 130, and 123 < 130
                            // shows the update dialog.
                            String v = info.getVersion().replace(".", "");
                            if (Integer.valueOf(AppData.getInstance().getVersionName().replace(".", "")) < Integer.valueOf(v)) {
                                b = true;
                            }
                            if (b) {
                                showUpdateDialog();
                            } else {
                                ToastTools.show(SystemsettingsActivity.this, "版本已是最新");
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged; the lines after the catch still close the
                        // progress and re-enable the grid.
                        e.printStackTrace();
                    }

                    Progress.dismissProgress();
                    system_set_main_list.setEnabled(true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the progress is closed and the grid is enabled again
                    // before the toast, just as in the success path.
                    Progress.dismissProgress();
                    system_set_main_list.setEnabled(true);
                    ToastTools.show(SystemsettingsActivity.this, "网络连接异常，请检查网络！");
                    Log.e("version check error", "服务端:" + error.getMessage() + "---客户端：" + error.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
