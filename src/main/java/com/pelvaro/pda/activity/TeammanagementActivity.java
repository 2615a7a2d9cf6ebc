/*
 * Lets a user set up a work team before signing in: team and group numbers, a leader looked up by
 * employee number, and member rows edited through TeamGroupsAdapter. On start it restores the team
 * saved in SPTools only if the logged-in user is among its members. Otherwise it fills the leader
 * fields from that user. Submit validates the fields, fills the user's parent site name and scan
 * type, then logs in through the server, or offline when there is no network or the request fails.
 * Every successful path ends in successToLogin, which saves the team with the leader at index 0
 * and opens the main interface.
 */
package com.pelvaro.pda.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.adapter.TeamGroupsAdapter;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.ScanApi;
import com.pelvaro.pda.entiy.RequestDecodeEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.entiy.TeamBean;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.SiteLogic;
import com.pelvaro.pda.logic.UserLogic;
import com.pelvaro.pda.logic.UserLoginLogic;
import com.pelvaro.pda.mq.AneMqFactory;
import com.pelvaro.pda.utils.AppManagerTools;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeammanagementActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_zuzhang_name;
    private ListView mListView;
    private EditText tv_dui;
    private EditText tv_zu;
    private EditText tv_zuzhang_id;

    /**
     * Team size cap including the leader: the add button refuses once the member list holds
     * MAX_COUNT - 1 rows, so 19 members plus the leader make 20.
     */
    private final int MAX_COUNT = 20;

    private Button iv_zuzhang;

    private Button submit;
    private TeamGroupsAdapter mAdapter;
    private List<User> userList;
    /**
     * Scan-man type read from the local user table in setUserAttribute and sent with the login
     * request; it stays null if no matching user row is found.
     */
    private String type;

    private TeammanagementActivity teammanagementActivity;
    /**
     * 登录后的组员
     */
    public static String membersStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoliang_manager_layout);
        initview();
        initValue();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes a visit to this screen, with its menu path and caption, through the MQ factory
        // each time the screen resumes.
        AneMqFactory.getInstance().publishMessage(this, "系统设置", "团队管理");
    }


    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(tv_zuzhang_name, tv_zuzhang_id, tv_dui, tv_zu, submit, iv_zuzhang, mListView);
        ReleaseResUtil.releaseAdapter(mAdapter);
    }

    private void initview() {
        title("团队管理");
        tv_zuzhang_name = (TextView) findViewById(R.id.tv_zuzhang_name);
        tv_zuzhang_id = (EditText) findViewById(R.id.tv_zuzhang_id);
        tv_dui = (EditText) findViewById(R.id.tv_dui);
        tv_zu = (EditText) findViewById(R.id.tv_zu);
        iv_zuzhang = (Button) findViewById(R.id.iv_zuzhang);
        submit = (Button) findViewById(R.id.submit);
        tv_dui.requestFocus();
        mListView = (ListView) findViewById(R.id.lv_zuyuan);
        Utils.hideSoftInputMethod(TeammanagementActivity.this, tv_zuzhang_id);
        // With TYPE_NULL these two fields take no input-method text; Utils.checkInputByNumber is
        // then applied to both.
        tv_dui.setInputType(InputType.TYPE_NULL);
        tv_zu.setInputType(InputType.TYPE_NULL);
        Utils.checkInputByNumber(tv_dui);
        Utils.checkInputByNumber(tv_zu);
        tv_zuzhang_id.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The leader is looked up only once at least six characters are entered; shorter
                // input clears the name, so checkLogin rejects a partial number because the name
                // is empty.
                String id = s.toString();
                if (id.length() >= 6) {
                    try {
                        // 根据id查询数据库获取组长
                        List<User> users = UserLogic.Query("employeeNo='" + id.replace("'", "''") + "' and rdStatus = 1 and blUse = 1");
                        // The query doubles single quotes so the typed number stays inside the SQL
                        // literal, and it matches only rows with rdStatus and blUse equal to 1;
                        // the first match supplies the name, and no match clears it.
                        if (users != null && users.size() > 0) {
                            tv_zuzhang_name.setText(users.get(0).getEmployeeName());
                        } else {
                            tv_zuzhang_name.setText("");
                        }
                    } catch (Exception e) {
                        // A failed query is only logged, and the name field keeps its previous
                        // text.
                        e.printStackTrace();
                    }
                } else {
                    tv_zuzhang_name.setText("");
                }
            }

        });
    }

    private void initValue() {
        teammanagementActivity = this;
        mAdapter = new TeamGroupsAdapter(this, teammanagementActivity);
        mListView.setAdapter(mAdapter);
        User user = AppData.getInstance().getUser_2();
        //判断本地是否有保留的数据
        TeamBean bean = SPTools.getInstance().getTeam();
        // bSave becomes true only when the saved team lists a member whose employee number equals
        // the logged-in user's, so a team saved by another user is not restored.
        boolean bSave = false;
        if (bean != null && bean.getMemberList() != null && bean.getMemberList().size() > 0) {
            for (User u : bean.getMemberList()) {
                if (user != null && !StringUtils.isEmpty(user.getEmployeeNo()) && u.getEmployeeNo().equals(user.getEmployeeNo())) {
                    bSave = true;
                    break;
                }
            }
        }

        if (bSave) {
            updataData(bean);
        } else {
            // Without a restorable team the leader defaults to the logged-in user.
            tv_zuzhang_id.setText(AppData.getInstance()
                    .getUser_2().getEmployeeNo());
            tv_zuzhang_name.setText(AppData.getInstance()
                    .getUser_2().getEmployeeName());
        }


    }

    private void initListener() {
        iv_zuzhang.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    private void updataData(TeamBean bean) {
        // Team and group come from the saved bean, while the leader fields always come from the
        // logged-in user; members are restored only when the saved list holds more than the single
        // leader entry written by successToLogin.
        tv_dui.setText(bean.getTeam());
        tv_zu.setText(bean.getGroup());
        tv_zuzhang_id.setText(AppData.getInstance()
                .getUser_2().getEmployeeNo());
        tv_zuzhang_name.setText(AppData.getInstance()
                .getUser_2().getEmployeeName());
        if (bean.getMemberList().size() > 1) {
            userList = bean.getMemberList();
            User user = AppData.getInstance().getUser_2();
            if (userList != null && userList.size() > 0) {
                for (User u : userList) {
                    // The first entry whose number equals the logged-in user's takes the number
                    // and name of entry 0; if that entry is entry 0 itself, nothing changes.
                    if (user != null && !StringUtils.isEmpty(user.getEmployeeNo()) && u.getEmployeeNo().equals(user.getEmployeeNo())) {
                        u.setEmployeeNo(userList.get(0).getEmployeeNo());
                        u.setEmployeeName(userList.get(0).getEmployeeName());
                        break;
                    }
                }
            }
            // Duplicates are dropped by the elements' equals and hashCode, keeping first
            // occurrences. Then entry 0, the leader stored by successToLogin, is removed so the
            // adapter shows members only; for example, saved [leader, A, B] becomes [A, B].
            removeDuplicateWithOrder(userList);
            userList.remove(0);
            mAdapter.setData(userList);
            mListView.smoothScrollToPosition(userList.size() - 1);
        }

    }


    @Override
    public void back(View view) {
        // A user who is already logged in just closes this screen; otherwise it opens MainActivity
        // and finishes this activity through the app manager.
        if (AppData.getInstance().getUser_2().isbLogin()) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            AppManagerTools.getAppManager().finishActivity(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_zuzhang:
                // Refuses a new row at MAX_COUNT - 1 rows, leaving room for the leader; otherwise
                // it appends an empty User, creating the list on the first add.
                if (userList != null && userList.size() >= (MAX_COUNT - 1)) {
                    ToastTools.show(TeammanagementActivity.this, "团队成员最多仅允许添加" + MAX_COUNT + "位！");
                } else {
                    User user = new User();
                    if (userList == null) {
                        userList = new ArrayList<User>();
                    }
                    userList.add(user);
                    mAdapter.setData(userList);
                    mListView.smoothScrollToPosition(userList.size() - 1);
                }
                break;
            case R.id.submit:
                checkLogin();
                break;
            default:
                break;
        }

    }


    /***
     * 验证信息
     */

    private void checkLogin() {
        String dui = tv_dui.getText().toString();
        String zu = tv_zu.getText().toString();
        String user_code = tv_zuzhang_id.getText().toString();
        String user_name = tv_zuzhang_name.getText().toString();
        // Checks run in order: team and group, then leader number and name, then each member row.
        // Each failure shows a toast, plays the error sound and returns before any login.
        if (StringUtils.isEmpty(dui) || StringUtils.isEmpty(zu)) {
            ToastTools.show(TeammanagementActivity.this, "请选择队和组！");
            SoundAndVibratorUtil.playHimiOgg();
            return;
        } else if (StringUtils.isEmpty(user_code) || StringUtils.isEmpty(user_name)) {
            ToastTools.show(TeammanagementActivity.this, "请选择组长！");
            SoundAndVibratorUtil.playHimiOgg();
            return;
        }
        // Members are taken from the adapter, so rows added but never filled in fail on their
        // empty name.
        userList = mAdapter.getData();
        if (userList != null && userList.size() > 0) {
            Set<String> set = new LinkedHashSet<>();
            for (User u : userList) {
                // A row fails when its name is empty or its number equals the leader's; the
                // LinkedHashSet then counts distinct numbers, so numbers A, B, A give a set of 2
                // against 3 rows and fail as duplicates.
                if (StringUtils.isEmpty(u.getEmployeeName()) || u.getEmployeeNo().equals(user_code)) {
                    ToastTools.show(TeammanagementActivity.this, "请选择组员或者组员不能和组长相同！");
                    SoundAndVibratorUtil.playHimiOgg();
                    return;
                }
                set.add(u.getEmployeeNo());
            }
            if (set.size() < userList.size()) {
                ToastTools.show(TeammanagementActivity.this, "组员不能重复！");
                SoundAndVibratorUtil.playHimiOgg();
                return;
            }
        }
        // Runs before either login path so the parent site name and type are in place for the
        // request and for the saved user.
        setUserAttribute();

        if (Utils.isNetWork(this)) {
            longin(dui, zu);
        } else {
            // With no network the login proceeds offline: bUnLogin is set in memory and in
            // settings, a note is written through FileHandle, and the device clock supplies the
            // login time.
            AppData.bUnLogin = true;
            SPTools.getInstance().saveSetValue("bUnLogin", true);
            FileHandle.exportTxt("没有网登录失败");
            successToLogin(new Date().getTime());
        }
    }


    /***
     * 登录成功后调用
     */
    private void successToLogin(Long loginTime) {
        // Stamps the login time, either the server's value or the device time for offline logins,
        // on the request entity and the current user, and marks the user logged in.
        RequestDecodeEntity entity = AppData.getInstance()
                .getRequestEntity();
        entity.setLoginTime(loginTime);
        AppData.getInstance().setRequestEntity(entity);
        AppData.getInstance().getUser_2().setLastTime(loginTime);
        AppData.getInstance().getUser_2().setbLogin(true);
        // Entry 0 becomes the leader built from the leader fields, which is what updataData strips
        // on the next restore; with no members the list holds only the current user.
        if (userList != null && userList.size() > 0) {
            User u = new User();
            u.setEmployeeNo(tv_zuzhang_id.getText().toString().trim());
            u.setEmployeeName(tv_zuzhang_name.getText().toString().trim());
            userList.add(0, u);
        } else {
            userList = new ArrayList<>();
            userList.add(AppData.getInstance()
                    .getUser_2());
        }


        TeamBean bean = new TeamBean();
        bean.setTeam(tv_dui.getText().toString());
        bean.setGroup(tv_zu.getText().toString());
        bean.setMemberList(userList);
        // The same bean is kept in AppData and written to SPTools below, which is what initValue
        // reads back.
        AppData.getInstance().setmTeam(bean);
        //保存到本地
        SPTools.getInstance().setUser(
                AppData.getInstance()
                        .getUser_2());
        // 清空登录表
        UserLoginLogic.Delete("");
        // After the delete call, the login table receives the current user as its only inserted
        // row.
        List<User> list = new ArrayList<>();
        list.add(AppData.getInstance()
                .getUser_2());
        UserLoginLogic.insertUser(list);
        SPTools.getInstance().setRequestDecodeEntity(entity);
        SPTools.getInstance().setTeam(bean);
        // Opens the main interface and finishes this screen through the app manager.
        startActivity(new Intent(this, MaininterfaceActivity.class));
        AppManagerTools.getAppManager().finishActivity(this);
    }

    /****
     * 网络登录
     */
    public void longin(String dui, String zu) {
        // Shows a loading dialog while the request runs; each listener and the outer catch dismiss
        // it.
        final Dialog d = Utils.createLoadingDialog(this, "登录中");
        d.show();
        try {
            if (mAdapter.getData() != null) {
                userList = mAdapter.getData();
            } else {
                userList = new ArrayList<>();
            }
            // The current user is placed at index 0 only so it is included in membersStr; each
            // response path removes it before successToLogin, which inserts its own leader entry,
            // so the leader does not appear twice.
            userList.add(0, AppData
                    .getInstance().getUser_2());
            setMembersList(userList);
            Api.pdaLoginService(dui, zu, type, membersStr, AppData
                    .getInstance().getUser_2().getParentSiteName(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ResultBean bean = JSONObject.parseObject(
                                response.toString(), ResultBean.class);
                        Log.i(TAG, bean.toString());
                        // Flag 1 means success: responseStr holds JSON whose loginTime sets the
                        // device time through ScanApi, and the direction count is requested before
                        // the login completes.
                        if (bean.getResultFlag() == 1) {
                            //去掉请求前插入到首位的组长
                            userList.remove(0);
                            String res = bean.getResponseStr();
                            JSONObject obj = JSONObject.parseObject(res);
                            Long loginTime = obj.getLong("loginTime");

                            ScanApi.setDataTime(TeammanagementActivity.this, loginTime);
                            Date date = new Date();
                            date.setTime(loginTime);
                            Log.i(TAG, date.toString());
                            FileHandle.exportTxt("登录成功");
                            getPalletDirectionCount(AppData.getInstance().getSiteName());
                            successToLogin(loginTime);
                        } else {
                            // Any other flag removes the temporary entry and shows the server's
                            // failure reason, leaving the user on this screen.
                            userList.remove(0);
                            ToastTools.show(TeammanagementActivity.this, bean.getFailureReason());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a parsing error, the first entry is removed only if it is still the
                        // same current-user object, since the success branch may already have
                        // removed it.
                        if (userList != null && !userList.isEmpty() && userList.get(0) == AppData.getInstance().getUser_2()) {
                            userList.remove(0);
                        }
                        ToastTools.show(TeammanagementActivity.this, "登录失败！");
                        d.dismiss();
                    }
                    d.dismiss();
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error counts as an offline login: bUnLogin is set, the temporary
                    // entry is removed and the device time is used.
                    ToastTools.show(TeammanagementActivity.this, "网络连接异常，请检查网络！");
                    AppData.bUnLogin = true;
                    SPTools.getInstance().saveSetValue("bUnLogin", true);
                    userList.remove(0);
                    successToLogin(new Date().getTime());
                    Log.i(TAG, error.toString());
                    d.dismiss();
                }
            });
        } catch (Exception e) {
            // If building or sending the request throws, only the dialog is closed.
            e.printStackTrace();
            d.dismiss();
        }

    }

    /**
     * 获取线路定义的方向数
     */

    private void getPalletDirectionCount(String siteName) {
        // Saves the route's direction count under directionCount, with 4 stored on every failure
        // path.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("siteName", siteName);
            Api.getPalletDirectionCount(map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    int count = 4;
                    try {
                        ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                        if (bean.getResultFlag() == 1) {
                            String res = bean.getResponseStr();
                            // For example, responseStr "6" stores 6, while a non-numeric string
                            // throws NumberFormatException and the catch stores 4; a flag other
                            // than 1 logs the reason and stores 4.
                            count = Integer.parseInt(res);
                        } else {
                            Log.e(TAG, bean.getFailureReason());
                        }
                        SPTools.getInstance().saveSetValue("directionCount", count);
                    } catch (Exception e) {
                        e.printStackTrace();
                        SPTools.getInstance().saveSetValue("directionCount", 4);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    int count = 4;
                    SPTools.getInstance().saveSetValue("directionCount", count);
                    if (volleyError != null) {
                        Log.e(TAG, volleyError.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            int count = 4;
            SPTools.getInstance().saveSetValue("directionCount", count);
        }
    }


    /**
     * Builds membersStr from employee names, not numbers, in list order with repeated names
     * dropped and joined by commas, so names Li, Wang, Li give "Li,Wang"; null or empty input
     * leaves membersStr unchanged.
     */
    public static void setMembersList(List<User> list) {
        List<String> numberList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (User user : list) {
                numberList.add(user.getEmployeeName());
            }
            removeDuplicateWithOrder(numberList);
            membersStr = "";
            for (int i = 0; i < numberList.size(); i++) {
                membersStr = membersStr + numberList.get(i) + ",";
            }
            // Cuts the trailing comma added after the last name.
            membersStr = membersStr.substring(0, membersStr.lastIndexOf(","));
        }

    }

    /***
     * 去掉list中重复的值
     *
     * @param list
     */
    public static void removeDuplicateWithOrder(List list) {
        // Keeps the first occurrence of each element by HashSet membership, then refills the same
        // list in place, so callers see the result through their own reference.
        Set set = new HashSet();
        List newList = new ArrayList();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
    }

    private void setUserAttribute() {
        User user = AppData
                .getInstance().getUser_2();
        // A missing parent site name is taken from the stored siteName setting, or else from the
        // local site table by parentSiteCode; the result, possibly empty, is set on the user.
        if (user != null && StringUtils.isEmpty(user.getParentSiteName())) {
            String siteName = SPTools
                    .getInstance().getStringValue("siteName");
            if (StringUtils.isEmpty(siteName)) {
                List<Site> lists = SiteLogic.Query("siteCode ='"
                        + user.getParentSiteCode() + "'");
                if (lists != null && lists.size() > 0) {
                    siteName = lists.get(0).getSiteName();
                }
            }
            AppData.getInstance()
                    .getUser_2().setParentSiteName(siteName);
        }
        if (user != null) {

            //用工号取用户并设置type
            List<User> userlist = UserLogic
                    .Query("employeeNo ='" + user.getEmployeeNo()
                            + "' and rdStatus = 1 and blUse = 1");
            // type changes only when an active user row matches; otherwise it keeps its previous
            // value.
            if (userlist != null && userlist.size() > 0) {
                type = userlist.get(0).getScanManType();
                AppData.getInstance().getUser_2().setScanManType(type);
            }
        }
    }

}
