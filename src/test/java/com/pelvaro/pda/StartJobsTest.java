/*
 * Covers the path from launcher to main menu through the real screens: the splash and site sync,
 * department choice, the login checks, the team screen, and the menu itself. Screens are built and
 * followed with TestSupport helpers. Transitions are checked through Robolectric shadows of
 * started activities and services, and kept state through SPTools, the logic query helpers and the
 * AppData flags. Two tests restart the process to check that state kept on the device survives and
 * decides where the app resumes.
 */
package com.pelvaro.pda;

import static com.pelvaro.pda.TestSupport.toast;
import static com.pelvaro.pda.TestSupport.awaitNext;
import static com.pelvaro.pda.TestSupport.close;
import static com.pelvaro.pda.TestSupport.forward;
import static com.pelvaro.pda.TestSupport.idle;
import static com.pelvaro.pda.TestSupport.idleUntil;
import static com.pelvaro.pda.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.activity.LoadinghastaskscanActivity;
import com.pelvaro.pda.activity.MainActivity;
import com.pelvaro.pda.activity.MaininterfaceActivity;
import com.pelvaro.pda.activity.SplashActivity;
import com.pelvaro.pda.activity.TeammanagementActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.device.ScannerDevice;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.logic.PdaEwbListLogic;
import com.pelvaro.pda.logic.SiteLogic;
import com.pelvaro.pda.logic.UserLogic;
import com.pelvaro.pda.service.LoadService;
import com.pelvaro.pda.utils.SPTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;

/**
 * The start and the jobs from the launcher to the main menu, through the real screens
 * against the server stand-in; then the login and team rules.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private static void tap(Activity a, int id) {
        // Each tap lets queued work run before the test reads toasts or started activities.
        a.findViewById(id).performClick();
        idle();
    }

    /** The splash (and the site sync at the start): ignores BACK, counts down, and hands over to the login screen. */
    @Test
    public void splashMovesOnToTheLoginScreen() {
        // A fresh process means the splash runs from a clean state.
        TestSupport.newProcess();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both halves of a BACK press leave the splash open.
        assertFalse(splash.get().isFinishing());
        ActivityController<MainActivity> main = awaitNext(splash.get());
        assertTrue(splash.get().isFinishing());
        assertNotNull(main.get().findViewById(R.id.login));
        // This wait's result is not asserted. The site count below is the real check that the sync
        // finished.
        idleUntil(() -> "下载成功，正在更新数据！".equals(toast()));
        // The sync stores four sites with rdStatus 1.
        assertEquals(4, SiteLogic.Query("rdStatus = 1").size());
    }

    /** Department choice on a fresh device: settings → department choice → search SH001 → download its employees. */
    @Test
    public void freshDeviceChoosesItsDepartment() {
        ActivityController<MainActivity> main = TestSupport.loginScreen();
        // On a fresh device no department is shown until one is chosen.
        assertEquals("", text(main.get(), R.id.dept_name).getText().toString());
        TestSupport.chooseDepartment(main, "SH001");
        assertEquals("上海分拨中心", text(main.get(), R.id.dept_name).getText().toString());
        assertEquals("SH001", SPTools.getInstance().getStringValue("siteCode"));
        // Choosing the department downloads three employees for that site.
        assertEquals(3, UserLogic.Query("parentSiteCode='SH001'").size());
        text(main.get(), R.id.employid).setText("100002");
        // The name fills in as soon as the number is typed, with no idle step.
        assertEquals("李四", text(main.get(), R.id.employ_name).getText().toString());
    }

    /** The login's rules: department, number, name (unknown or disabled), then the password. */
    @Test
    public void localLoginChecksInOrder() {
        ActivityController<MainActivity> main = TestSupport.loginScreen();
        // The checks run in order, and each step below fixes one check and hits the next.
        tap(main.get(), R.id.login);
        assertEquals("请先选择部门", toast());
        TestSupport.chooseDepartment(main, "SH001");
        tap(main.get(), R.id.login);
        assertEquals("员工工号不能为空！", toast());
        text(main.get(), R.id.employid).setText("999999");
        tap(main.get(), R.id.login);
        assertEquals("员工姓名不能为空，请重新输入工号！", toast());
        // Employee 100003 exists but is disabled, so no name fills in.
        text(main.get(), R.id.employid).setText("100003");     // blUse = 0
        assertEquals("", text(main.get(), R.id.employ_name).getText().toString());
        text(main.get(), R.id.employid).setText("100001");
        text(main.get(), R.id.pwd_edit).setText("654321");
        tap(main.get(), R.id.login);
        assertEquals("用户名或密码错误", toast());
        // A wrong password starts no screen.
        assertNull(shadowOf(main.get()).peekNextStartedActivity());
        text(main.get(), R.id.pwd_edit).setText("123456");
        tap(main.get(), R.id.login);
        // A successful login opens the team screen, starts LoadService and finishes itself.
        assertEquals(TeammanagementActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoadService.class.getName(), shadowOf(main.get()).getNextStartedService().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    private static ActivityController<Activity> teamScreen(String site, String employeeNo) {
        ActivityController<MainActivity> main = TestSupport.loginScreen();
        TestSupport.chooseDepartment(main, site);
        return TestSupport.teamScreen(main, employeeNo, "123456");
    }

    private static void member(ActivityController<Activity> team, int row, String employeeNo) {
        ListView list = (ListView) team.get().findViewById(R.id.lv_zuyuan);
        // The test waits until the list has laid out the wanted row, because member() writes into
        // that row's visible view.
        idleUntil(() -> list.getChildCount() > row);
        ((TextView) list.getChildAt(row).findViewById(R.id.et_code)).setText(employeeNo);
        idle();
    }

    /** The team rules, in the order checkLogin applies them, and the member limit. */
    @Test
    public void teamRulesAreChecked() {
        ActivityController<Activity> team = teamScreen("SH001", "100001");
        assertEquals("张三", text(team.get(), R.id.tv_zuzhang_name).getText().toString());
        // The team checks run in order: team and group, leader, at least one member who is not the
        // leader, then no repeats.
        tap(team.get(), R.id.submit);
        assertEquals("请选择队和组！", toast());
        text(team.get(), R.id.tv_dui).setText("1");
        text(team.get(), R.id.tv_zu).setText("2");
        text(team.get(), R.id.tv_zuzhang_id).setText("");
        tap(team.get(), R.id.submit);
        assertEquals("请选择组长！", toast());
        text(team.get(), R.id.tv_zuzhang_id).setText("100001");
        tap(team.get(), R.id.iv_zuzhang);
        tap(team.get(), R.id.submit);
        assertEquals("请选择组员或者组员不能和组长相同！", toast());
        member(team, 0, "100001");
        // The toast is reset so the next check sees a new toast rather than the identical one from
        // before.
        ShadowToast.reset();
        tap(team.get(), R.id.submit);
        assertEquals("请选择组员或者组员不能和组长相同！", toast());
        member(team, 0, "100002");
        tap(team.get(), R.id.iv_zuzhang);
        member(team, 1, "100002");
        tap(team.get(), R.id.submit);
        assertEquals("组员不能重复！", toast());
        // Each tap of iv_zuzhang adds a member row. Two taps came earlier, so seventeen more make
        // 19.
        for (int i = 2; i < 19; i++) {
            tap(team.get(), R.id.iv_zuzhang);
        }
        assertEquals(19, ((AdapterView<?>) team.get().findViewById(R.id.lv_zuyuan)).getCount());
        tap(team.get(), R.id.iv_zuzhang);
        // The leader plus 19 member rows is already 20, so a further row is refused and the count
        // stays 19.
        assertEquals("团队成员最多仅允许添加20位！", toast());
        assertEquals(19, ((AdapterView<?>) team.get().findViewById(R.id.lv_zuyuan)).getCount());
    }

    /** Team login online: the team logs in at the server; the main menu follows, the team and the site's pallet directions are kept. */
    @Test
    public void teamLogsInAtTheServer() {
        ActivityController<Activity> team = teamScreen("HZ001", "200001");
        text(team.get(), R.id.tv_dui).setText("1");
        text(team.get(), R.id.tv_zu).setText("2");
        tap(team.get(), R.id.iv_zuzhang);
        member(team, 0, "200002");
        tap(team.get(), R.id.submit);
        ActivityController<MaininterfaceActivity> menu = forward(team);
        assertTrue(team.get().isFinishing());
        assertEquals("王五", text(menu.get(), R.id.user_name).getText().toString());
        assertEquals("2", SPTools.getInstance().getTeam().getGroup());
        // The stored team has two entries after one member row was filled in.
        assertEquals(2, SPTools.getInstance().getTeam().getMemberList().size());
        // An online login clears the deferred-login flag.
        assertFalse(AppData.bUnLogin);
        // The site's pallet directions arrive after the menu opens, so the test waits for the
        // stored count of 3.
        assertTrue(idleUntil(() -> SPTools.getInstance().getIntValue("directionCount") == 3));
        // 部门选择 now asks to log out first
        tap(menu.get(), R.id.mitf_btn_system);
        ActivityController<Activity> settings = forward(menu);
        AdapterView<?> grid = (AdapterView<?>) settings.get().findViewById(R.id.system_set_main_list);
        // Item 1 of the settings grid is department choice. It is refused while the team is logged
        // in.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("请先注销", toast());
    }

    /** Team login offline: the login is deferred and flagged, and the flag outlives a restart. */
    @Test
    public void offlineLoginIsDeferredAndKeptOverARestart() {
        ActivityController<Activity> team = teamScreen("SH001", "100001");
        text(team.get(), R.id.tv_dui).setText("1");
        text(team.get(), R.id.tv_zu).setText("1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.CONNECTIVITY_SERVICE);
        // With no active network, the login cannot reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(team.get(), R.id.submit);
        // The menu still opens, and the deferred-login flag is set.
        assertNotNull(forward(team));
        assertTrue(AppData.bUnLogin);
        TestSupport.restartProcess();
        // The flag survives a process restart.
        assertTrue(AppData.bUnLogin);
    }

    /** A planned loading left open is resumed at the next start, without a login. */
    @Test
    public void interruptedWorkResumesAtStart() {
        // The login screen is closed first so the restart below starts from the splash alone.
        close(TestSupport.loginScreen());
        PdaEwbListEntity task = new PdaEwbListEntity();
        task.setEwbsListNo("JJD20990101000001");
        task.setSiteCode("SH001");
        task.setCreatedTime("2099-01-01 08:00:00");
        PdaEwbListLogic.insertSite(Collections.singletonList(task));
        // A loading task for this site is marked as in progress, with the same number as the task
        // inserted above.
        AppData.setbWorking(true, "JJD20990101000001", 3, "001");
        TestSupport.restartProcess();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<MainActivity> main = awaitNext(splash.get());
        Intent resumed = shadowOf(main.get()).getNextStartedActivity();
        // After the restart, the login screen passes straight to the loading scan screen. It
        // carries the task number and bSave set to true, and the login screen finishes.
        assertEquals(LoadinghastaskscanActivity.class.getName(), resumed.getComponent().getClassName());
        assertEquals("JJD20990101000001", resumed.getStringExtra("taskid"));
        assertTrue(resumed.getBooleanExtra("bSave", false));
        assertTrue(main.get().isFinishing());
    }

    /** 关机 asks, then tells the device to shut down; 2017/666666 gives the device back and closes the app. */
    @Test
    public void powerOffAndMaintenanceExit() {
        // The device is installed on the Application rather than on a screen, so its settings can
        // be read after the login screen closes.
        ScannerDevice device = ScannerDevice.install(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = TestSupport.loginScreen();
        tap(main.get(), R.id.poweroff);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确定关机吗", ((TextView) dialog.findViewById(R.id.message_tv)).getText().toString());
        dialog.findViewById(R.id.ok_btn).performClick();
        idle();
        // Confirming the dialog writes the shutdown value into the device settings.
        assertEquals("shutdown", device.getSetting("pda_shutdown"));
        text(main.get(), R.id.employid).setText("2017");
        text(main.get(), R.id.pwd_edit).setText("666666");
        // This number and password pair is not a normal login. The screen closes, the status bar
        // and home key are switched back on, and LoadService is stopped.
        tap(main.get(), R.id.login);
        assertTrue(main.get().isFinishing());
        assertEquals("on", device.getSetting("pda_statusbar"));
        assertEquals("on", device.getSetting("pda_key_home"));
        assertEquals(LoadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** Out to the express app (or its message when missing), and in from it without a login. */
    @Test
    public void switchesToAndFromTheExpressApp() {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, starting an intent that no activity resolves throws, which the
        // app turns into the install message.
        shadowOf(app).checkActivities(true);
        tap(menu.get(), R.id.tv_turn_to_kd);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("请先安装快递应用程序", toast());
        ComponentName express = new ComponentName("com.pelvaro.expresspda", "com.pelvaro.expresspda.ui.LoginActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(express);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        // The target activity is registered with a MAIN and DEFAULT intent filter so the second
        // attempt resolves.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(express, main);
        tap(menu.get(), R.id.tv_turn_to_kd);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        Intent out = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(express, out.getComponent());
        // The outgoing intent names the target activity and tags its source in the sourceData
        // extra.
        assertEquals("kypda", out.getStringExtra("sourceData"));
        ActivityController<MainActivity> in = TestSupport.open(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("sourceData", "kdpda"));
        assertEquals(MaininterfaceActivity.class.getName(), shadowOf(in.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(in.get().isFinishing());
    }

    /** The menu shows the user, the unsent badge and the server's count of open tasks. */
    @Test
    public void mainMenuShowsUserBadgeAndTasks() {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100002", "123456");
        assertEquals("李四", text(menu.get(), R.id.user_name).getText().toString());
        assertEquals("0", text(menu.get(), R.id.unsend_count).getText().toString());
        // The open task count comes from the server, so the test waits until it shows a positive
        // number.
        assertTrue(idleUntil(() -> text(menu.get(), R.id.tv_task_bum).getText().toString().matches("未执行任务数：[1-9]\\d*")));
        ScanDataEntity scan = new ScanDataEntity();
        scan.setBillCode("8000000001");
        scan.setSubBillCode("80000000010001");
        // A scan with loadStatic 0 counts as unsent.
        scan.setLoadStatic(0);
        scan.setScanTime(new Date());
        AppData.getInstance().insertScanData(scan);
        // The badge is refreshed on resume, so pausing and resuming makes the new scan show as 1.
        menu.pause().resume();
        assertEquals("1", text(menu.get(), R.id.unsend_count).getText().toString());
    }
}
