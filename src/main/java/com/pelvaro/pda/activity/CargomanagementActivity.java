/*
 * Lets the user pick which members of the saved team to include, then hands that selection back to
 * the calling screen. initValue reads the team from SPTools. Member 0 goes into the leader fields
 * with btn_add, and each later member gets its own inflated row and checkbox. Every checked member
 * sits in userList. Each toggle updates the member's check flag and writes the whole team back to
 * SPTools. Both back and submit go through tips(), which blocks leaving while userList is empty.
 * Submit stores userList in the AppData team and returns a copy as the "team" result.
 */
package com.pelvaro.pda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvaro.pda.R;
import com.pelvaro.pda.activity.base.BaseActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.TeamBean;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.UserLogic;
import com.pelvaro.pda.utils.ReleaseResUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.ToastTools;
import com.pelvaro.pda.view.BaseEditText;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * <pre>
 *     desc   : 货量管理
 * </pre>
 */

public class CargomanagementActivity extends BaseActivity implements OnClickListener {

    /**
     * Checkbox for the leader (member index 0); toggling it adds or removes that member from
     * userList.
     */
    private CheckBox btn_add;
    private EditText tv_dui, tv_zu;
    private EditText tv_zuzhang_id;
    private TextView tv_zuzhang_name;
    /**
     * Container that receives one inflated row per non-leader member, in member order.
     */
    private LinearLayout mListView;
    private Button submit;
    /**
     * Team loaded from SPTools; members' check flags are changed in place and the whole object is
     * saved again on every toggle.
     */
    private TeamBean team;
    /**
     * Members currently checked, in load order; submit hands this list on, and tips() rejects
     * leaving while it is empty.
     */
    private List<User> userList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_manager_layout);
        initview();
        initValue();
        initListener();
    }

    /**
     * Leaving by back is refused, with a toast, when no member is selected.
     */
    @Override
    public void back(View v) {
        if (!tips()) {
            super.back(v);
        }
    }

    @Override
    protected void onDest() {
        ReleaseResUtil.releaseView(tv_zuzhang_name, tv_zuzhang_id, tv_dui, tv_zu, submit, btn_add, mListView);
    }

    private void initview() {
        title("货量管理");
        tv_zuzhang_name = (TextView) findViewById(R.id.tv_zuzhang_name);
        tv_zuzhang_id = (EditText) findViewById(R.id.tv_zuzhang_id);
        tv_dui = (EditText) findViewById(R.id.tv_dui);
        tv_zu = (EditText) findViewById(R.id.tv_zu);
        btn_add = (CheckBox) findViewById(R.id.btn_add);
        submit = (Button) findViewById(R.id.submit);
        mListView = (LinearLayout) findViewById(R.id.ll_zuyuan);
        tv_dui.requestFocus();
        // TYPE_NULL keeps the soft keyboard from opening for these fields while they can still
        // take focus and key input.
        tv_zuzhang_id.setInputType(InputType.TYPE_NULL);
        tv_dui.setInputType(InputType.TYPE_NULL);
        tv_zu.setInputType(InputType.TYPE_NULL);
        tv_zuzhang_id.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String id = tv_zuzhang_id.getText().toString().trim();
                // A lookup runs on every text change once the number has at least 6 characters, so
                // typing "1234567" queries twice, at 6 and at 7 characters.
                if (id.length() >= 6) {
                    try {
                        // Single quotes are doubled so the number stays inside the SQL string
                        // literal; only records matching rdStatus = 1 and blUse = 1 are found.
                        List<User> users = UserLogic.Query("employeeNo='" + id.replace("'", "''") + "' and rdStatus = 1 and blUse = 1");
                        if (users != null && users.size() > 0) {
                            // The first match supplies the name; no match clears it, and
                            // exceptions are only printed, leaving the name unchanged.
                            tv_zuzhang_name.setText(users.get(0).getEmployeeName());
                        } else {
                            tv_zuzhang_name.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initValue() {
        team = SPTools.getInstance().getTeam();
        if (team != null) {
            tv_dui.setText(team.getTeam());
            tv_zu.setText(team.getGroup());
            if (team.getMemberList() != null && team.getMemberList().size() > 0) {
                for (int i = 0; i < team.getMemberList().size(); i++) {
                    final User u = team.getMemberList().get(i);
                    // The member at index 0 is always shown as the leader in the top fields rather
                    // than as a list row.
                    if (i == 0) {//组长
                        tv_zuzhang_id.setText(u.getEmployeeNo());
                        tv_zuzhang_name.setText(u.getEmployeeName());
                        if (u != null) {
                            // The stored check state is applied before the listener is attached at
                            // the next step, so restoring it does not change userList twice or
                            // save the team.
                            btn_add.setChecked(u.isCheck());
                            if (u.isCheck()) {
                                userList.add(u);
                            } else {
                                for (User user : userList) {
                                    if (user.getEmployeeNo().equals(u.getEmployeeNo())) {
                                        userList.remove(user);
                                    }
                                }
                            }
                        }
                        btn_add.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    userList.add(u);
                                } else {
                                    // List.remove(Object) drops only the first element equal to u.
                                    userList.remove(u);
                                }
                                if (u != null) {
                                    u.setCheck(isChecked);
                                }
                                // The team is saved after each toggle, so the check flags survive
                                // the next time this screen loads from SPTools.
                                SPTools.getInstance().setTeam(team);
                            }
                        });
                    } else {
                        View v = View.inflate(this, R.layout.team_manager_adapter2, null);
                        CheckBox cb = (CheckBox) v.findViewById(R.id.btn_del);
                        if (u != null) {
                            // As with the leader, the checkbox state is set before its listener
                            // exists, so only user taps reach the listener.
                            cb.setChecked(u.isCheck());
                            if (u.isCheck()) {
                                userList.add(u);
                            } else {
                                // The loop walks backwards so that removing index j does not shift
                                // entries not yet visited.
                                for (int j = userList.size() - 1; j >= 0; j--) {
                                    if (userList.get(j).getEmployeeNo().equals(u.getEmployeeNo())) {
                                        userList.remove(j);
                                    }
                                }
                            }
                        }
                        BaseEditText et = (BaseEditText) v.findViewById(R.id.et_code);
                        TextView tv = (TextView) v.findViewById(R.id.tv_name);
                        et.setText(u.getEmployeeNo());
                        tv.setText(u.getEmployeeName());
                        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    userList.add(u);
                                } else {
                                    userList.remove(u);
                                }
                                if (u != null) {
                                    u.setCheck(isChecked);
                                }
                                SPTools.getInstance().setTeam(team);
                            }
                        });
                        mListView.addView(v);
                    }
                }
            }
        } else {
            // With no saved team, nothing is listed and userList stays empty, so back and submit
            // will both be refused by tips().
            ToastTools.show(this, "团队管理错误,请重新维护团队信息");
        }
    }

    private void initListener() {
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (!tips()) {
                    // The AppData team now holds this same list object, while the result extra
                    // gets a separate ArrayList copy.
                    AppData.getInstance().getmTeam().setMemberList(userList);
                    setResult(RESULT_OK, new Intent().putExtra("team", new ArrayList<>(userList)));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true, after showing a toast, when nothing is selected; callers proceed only on
     * false.
     */
    private boolean tips() {
        boolean tips = false;
        if (userList.size() == 0) {
            ToastTools.show(this, "至少选择一名员工");
            tips = true;
        }
        return tips;
    }

    /**
     * Checks in order that team and group are filled, that the leader number and name are filled,
     * and that every member has a name and a number different from the leader's. Each failure
     * shows a toast, plays a sound and returns.
     */
    private void checkLogin() {
        String dui = tv_dui.getText().toString();
        String zu = tv_zu.getText().toString();
        String user_code = tv_zuzhang_id.getText().toString();
        String user_name = tv_zuzhang_name.getText().toString();
        if (StringUtils.isEmpty(dui) || StringUtils.isEmpty(zu)) {
            ToastTools.show(this, "请选择队和组！");
            SoundAndVibratorUtil.playHimiOgg();
            return;
        }
        if (StringUtils.isEmpty(user_code) || StringUtils.isEmpty(user_name)) {
            ToastTools.show(this, "请选择组长！");
            SoundAndVibratorUtil.playHimiOgg();
            return;
        }
        if (userList != null && userList.size() > 0) {
            Set<String> set = new LinkedHashSet<>();
            for (User user : userList) {
                if (StringUtils.isEmpty(user.getEmployeeName()) || user.getEmployeeNo().equals(user_code)) {
                    ToastTools.show(this, "请选择组员并且组员不能和组长相同！");
                    SoundAndVibratorUtil.playHimiOgg();
                    return;
                }
                set.add(user.getEmployeeNo());
            }
            // A set smaller than the list means repeated numbers: members A, B, A give a set of 2
            // against a list of 3.
            if (set.size() < userList.size()) {
                ToastTools.show(this, "组员不能重复！");
                SoundAndVibratorUtil.playHimiOgg();
                return;
            }
        }
    }

    /**
     * Builds a TeamBean from the team, group and leader fields, stores it in AppData and closes
     * the screen.
     */
    private void successToLogin() {
        if (userList != null && userList.size() > 0) {
            User u = new User();
            u.setEmployeeNo(tv_zuzhang_id.getText().toString().trim());
            u.setEmployeeName(tv_zuzhang_name.getText().toString().trim());
            // The leader is built from the text fields and inserted at index 0, keeping the rule
            // that the first member is the leader.
            userList.add(0, u);
        } else {
            // With no members selected, the list is replaced by one holding only AppData's current
            // user.
            userList = new ArrayList<>();
            userList.add(AppData.getInstance().getUser_2());
        }
        TeamBean teamBean = new TeamBean();
        teamBean.setTeam(tv_dui.getText().toString());
        teamBean.setGroup(tv_zu.getText().toString());
        teamBean.setMemberList(userList);
        AppData.getInstance().setmTeam(teamBean);
        finish();
    }

    /**
     * Returns true when u is checked and the list holds an entry with u's employee number; the
     * loop stops at the first match, so the flag can only go from false to true.
     */
    private boolean isExist(List<User> list, User u) {
        boolean bool = false;
        for (User user : list) {
            if (user.getEmployeeNo().equals(u.getEmployeeNo()) && u.isCheck()) {
                if (!bool) {
                    bool = true;
                } else {
                    bool = false;
                }
                break;
            }
        }
        return bool;
    }
}
