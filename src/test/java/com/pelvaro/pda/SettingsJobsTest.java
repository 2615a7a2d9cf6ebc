/*
 * Checks the settings grid reached from the main menu. Each test logs in through TestSupport,
 * opens settings and taps a grid item by position. As used here the positions are 0 system
 * settings, 2 server address, 3 team, 4 data download, 5 upgrade, 6 logout and 7 password. Tests
 * then check the started activity, toasts, dialogs, shared preferences and local tables. Server
 * answers arrive asynchronously, so most checks wait with idleUntil. Tests that change shared
 * server state (the published version, a user's password) restore it in finally blocks so that
 * later tests see the seed again.
 */
package com.pelvaro.pda;

import static com.pelvaro.pda.TestSupport.idle;
import static com.pelvaro.pda.TestSupport.idleUntil;
import static com.pelvaro.pda.TestSupport.login;
import static com.pelvaro.pda.TestSupport.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.activity.MaininterfaceActivity;
import com.pelvaro.pda.activity.SplashActivity;
import com.pelvaro.pda.activity.TeammanagementActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.ErrorCategoryLogic;
import com.pelvaro.pda.logic.ErrorTypeInnerLogic;
import com.pelvaro.pda.logic.ErrorTypeLogic;
import com.pelvaro.pda.logic.EwbRuleLogic;
import com.pelvaro.pda.logic.SiteLogic;
import com.pelvaro.pda.logic.UserLogic;
import com.pelvaro.pda.utils.MD5Util;
import com.pelvaro.pda.utils.SPTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Settings: main menu → 系统设置, the grid item chosen by position, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private static Activity settings(ActivityController<MaininterfaceActivity> menu) {
        // Taps the system button on the menu and returns the settings activity that the tap
        // started.
        menu.get().findViewById(R.id.mitf_btn_system).performClick();
        return next(menu.get()).get();
    }

    /** Taps grid item pos of 系统设置 and returns the screen it opened (null if none). */
    private static Activity pick(Activity settings, int pos) {
        AdapterView<?> grid = (AdapterView<?>) settings.findViewById(R.id.system_set_main_list);
        // Passes the child view, position and id, as a real tap on the grid would.
        grid.performItemClick(grid.getChildAt(pos), pos, grid.getItemIdAtPosition(pos));
        idle();
        // next gives null when the tap started nothing, for example when only a toast asks for a
        // login.
        ActivityController<Activity> c = next(settings);
        return c == null ? null : c.get();
    }

    private static void confirm() {
        // Idles first so that a dialog posted by queued work exists before its positive button is
        // clicked.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static boolean toasted(String text) {
        // Idles so that a toast posted by queued work is recorded. showedToast looks at every
        // toast shown in the test, not only the latest.
        idle();
        return ShadowToast.showedToast(text);
    }

    @Test
    public void wifiItemOpensTheSystemSettings() {
        Activity s = settings(login("100001", "123456"));
        AdapterView<?> grid = (AdapterView<?>) s.findViewById(R.id.system_set_main_list);
        // Position 0 starts the platform's settings screen, so the started intent's action is
        // checked directly.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
    }

    @Test
    public void serverAddressShowsItsTwoFields() {
        Activity a = pick(settings(login("100001", "123456")), 2);
        for (int id : new int[]{R.id.standy_server_ip, R.id.standy_server_port}) {
            EditText field = (EditText) a.findViewById(id);
            assertTrue(field.isShown());
            // Each field has no soft-keyboard input type yet stays focusable, so hardware keys can
            // still type into it.
            assertEquals("hardware keys only", InputType.TYPE_NULL, field.getInputType());
            assertTrue("takes typed text", field.isFocusable());
        }
    }

    @Test
    public void teamManagementLogsInAgainWithTheChangedCrew() {
        Activity s = settings(login("100001", "123456"));
        Activity team = pick(s, 3);
        // Opening team management finishes the settings screen behind it.
        assertTrue(s.isFinishing());
        assertEquals("the saved team", "1", ((TextView) team.findViewById(R.id.tv_dui)).getText().toString());
        team.findViewById(R.id.iv_zuzhang).performClick();   // a member row
        ListView rows = (ListView) team.findViewById(R.id.lv_zuyuan);
        // populateItems makes the ListView create its row views, so that the code field in row 0
        // can be edited.
        shadowOf(rows).populateItems();
        ((TextView) rows.getChildAt(0).findViewById(R.id.et_code)).setText("100002");
        team.findViewById(R.id.submit).performClick();
        // After submit, the app logs in again and returns to the main menu. The saved team then
        // lists both members in order. bUnLogin false shows that the login went through the
        // server.
        idleUntil(() -> shadowOf(team).peekNextStartedActivity() != null);
        assertEquals(MaininterfaceActivity.class.getName(), shadowOf(team).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("张三", "李四"), SPTools.getInstance().getTeam().getMemberList().stream()
                .map(User::getEmployeeName).collect(Collectors.toList()));
        assertFalse("server login, not deferred", AppData.bUnLogin);
    }

    /** Rows of the sites, error types, inner error categories and types, and waybill rules. */
    private static List<Integer> rows() {
        // Counts each reference table with an empty condition, in the order of the expected lists
        // below.
        return Arrays.asList(SiteLogic.Query("").size(), ErrorTypeLogic.Query("").size(), ErrorCategoryLogic.Query("").size(),
                ErrorTypeInnerLogic.Query("").size(), EwbRuleLogic.Query("").size());
    }

    @Test
    public void dataDownloadFillsTheReferenceTables() {
        Activity d = pick(settings(login("100001", "123456")), 4);
        d.findViewById(R.id.submit).performClick();
        // Submitting with no box ticked only warns that no data was chosen.
        assertTrue(toasted("请选择下载数据！"));
        ((CheckBox) d.findViewById(R.id.isCheckALL)).setChecked(true);
        // The toast count is taken before the download run, so the wait can rely on the exact
        // increase.
        int first = ShadowToast.shownToastCount();
        d.findViewById(R.id.submit).performClick();
        // Select-all runs four downloads, each ending in one toast. The tables then hold 4, 6, 2,
        // 3 and 2 rows. Sites report being current because they were loaded at start.
        assertTrue("one message a download", idleUntil(() -> ShadowToast.shownToastCount() == first + 4));
        assertEquals(Arrays.asList(4, 6, 2, 3, 2), rows());
        assertTrue(toasted("下载成功，正在更新数据！"));
        assertTrue("sites came with the start", toasted("当前网点数据已是最新！"));

        // A second run again gives four toasts, now reporting that the data is current, and leaves
        // every row count unchanged.
        d.findViewById(R.id.submit).performClick();
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() == first + 8));
        assertTrue(toasted("当前差错类型数据已是最新！"));
        assertEquals(Arrays.asList(4, 6, 2, 3, 2), rows());
    }

    @Test
    public void beforeAnyLoginTheSettingsNeedAUserAndTheServerRefusesErrorTypes() {
        // newProcess starts with no logged-in user. The splash leads to the login screen, and its
        // logo opens settings.
        TestSupport.newProcess();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity main = TestSupport.awaitNext(splash.get()).get();
        main.findViewById(R.id.logo).performClick();
        Activity s = next(main).get();
        // Team management (3) and the password screen (7) open nothing and each shows a login
        // request.
        assertEquals(null, pick(s, 3));
        assertTrue(toasted("请先登陆"));
        assertEquals(null, pick(s, 7));
        assertTrue(toasted("请先登录"));

        // Data download still opens before a login. The server answers the error-type request with
        // a session-expired message, and that table stays empty.
        Activity d = pick(s, 4);
        ((CheckBox) d.findViewById(R.id.error_type)).setChecked(true);
        d.findViewById(R.id.submit).performClick();
        assertTrue(idleUntil(() -> ShadowToast.showedToast("用户会话过期,请重新登录")));
        assertEquals(0, ErrorTypeLogic.Query("").size());
    }

    /** The server stand-in publishes a new app version (as its seed's current version). */
    private static void publishVersion(String version) throws Exception {
        // The server address comes from the pda.server system property. The body is the version
        // string in UTF-8, and HTTP 200 is expected.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("pda.server") + "/stub/version").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(version.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void upgradeFetchesTheNewerPackageForTheInstaller() throws Exception {
        Activity s = settings(login("100001", "123456"));
        pick(s, 5);
        // With the seed's version, the check only reports that the app is current.
        assertTrue(idleUntil(() -> ShadowToast.showedToast("版本已是最新")));
        publishVersion("1.1");
        try {
            // Becomes true once the newest alert is showing with a title that names version 1.1.
            // The same check is reused for each later offer.
            BooleanSupplier offered = () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && "请升级APP至版本1.1".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            pick(s, 5);
            assertTrue(idleUntil(offered));
            // With external storage removed, confirming the offer stops at the no-SD-card toast
            // before any download.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            confirm();
            assertTrue(toasted("SD卡不可用，请插入SD卡"));

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            File blocked = new File(Environment.getExternalStorageDirectory(), "ANDPDA.apk");
            assertTrue(blocked.mkdirs());   // a folder stands where the package goes: it can't be written
            pick(s, 5);
            assertTrue(idleUntil(offered));
            confirm();
            assertTrue(idleUntil(() -> ShadowToast.showedToast("下载失败，请稍后重试")));
            // The failed write also closes the download's progress dialog.
            assertFalse("the download's progress is closed", ShadowDialog.getLatestDialog().isShowing());
            assertTrue(blocked.delete());

            pick(s, 5);
            assertTrue(idleUntil(offered));
            // On the third offer the package downloads and an ACTION_VIEW intent with the
            // package-archive type is started. Its file must match the server's package byte for
            // byte.
            confirm();
            assertTrue(idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null));
            Intent install = shadowOf(s).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(Files.readAllBytes(new File("stubs/com/pelvaro/pda/server/ANDPDA.apk").toPath()),
                    Files.readAllBytes(new File(install.getData().getPath()).toPath()));

            // the login screen's own check offers it too, and its download fails alike
            assertTrue(new File(install.getData().getPath()).delete() && blocked.mkdirs());
            TestSupport.loginScreen();
            assertTrue(idleUntil(offered));
            confirm();
            assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            // Puts version 1.0 back whatever the outcome, so later tests see no update.
            publishVersion("1.0");
        }
    }

    @Test
    public void logoutOnlineReturnsToTheStartWithNoUser() {
        Activity s = settings(login("100001", "123456"));
        // Logout asks for confirmation. Online it completes at once: the splash screen starts and
        // bUnRegister stays false.
        pick(s, 6);
        confirm();
        assertTrue(idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null));
        assertEquals(SplashActivity.class.getName(), shadowOf(s).peekNextStartedActivity().getComponent().getClassName());
        assertFalse(SPTools.getInstance().getBoolenValue("bUnRegister"));

        // back at the login screen: 团队管理 and 修改密码 now ask for a login, 部门选择 is open again
        Activity main = TestSupport.awaitNext(next(s).get()).get();
        main.findViewById(R.id.logo).performClick();
        Activity again = next(main).get();
        assertEquals(null, pick(again, 3));
        assertTrue(toasted("请先登陆"));
        assertEquals(null, pick(again, 7));
        assertTrue(toasted("请先登录"));
        // No request to log out first appears, since no user is logged in any more.
        assertFalse(toasted("请先注销"));
    }

    @Test
    public void logoutOfflineIsFinishedLaterByLoadService() throws Exception {
        Activity s = settings(login("100001", "123456"));
        ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, logout still opens the splash but is deferred. bUnRegister is
        // set and the user is saved under unRegisterUesr.
        shadowOf(cm).setActiveNetworkInfo(null);
        pick(s, 6);
        confirm();
        idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue("deferred", SPTools.getInstance().getBoolenValue("bUnRegister"));
        assertEquals("100001", SPTools.getInstance().getUser("unRegisterUesr").getEmployeeNo());

        // With the network back, the upload timers from startUploads complete the logout and clear
        // both the preference and AppData.bUnRegister.
        shadowOf(cm).setActiveNetworkInfo(online);
        try {
            TestSupport.startUploads();
            assertTrue(idleUntil(() -> !SPTools.getInstance().getBoolenValue("bUnRegister")));
            assertFalse(AppData.bUnRegister);
        } finally {
            // Stops the timers whatever the outcome, so they do not keep running into other tests.
            TestSupport.stopTimers();
        }
    }

    private static void changePassword(Activity settings, String old, String pwd, String again) {
        // Opens the password screen, fills in the old, new and repeated passwords, and submits.
        Activity a = pick(settings, 7);
        type(a, R.id.used_pwd, old);
        type(a, R.id.new_pwd, pwd);
        type(a, R.id.confirm_pwd, again);
        a.findViewById(R.id.submit).performClick();
    }

    @Test
    public void changedPasswordWorksAtTheNextLocalLogin() throws Exception {
        Activity s = settings(login("100002", "123456"));
        // A repeat that differs by one digit is refused before anything is sent.
        changePassword(s, "123456", "654321", "654320");
        assertTrue(toasted("两次密码不一致"));
        try {
            changePassword(s, "123456", "654321", "654321");
            assertTrue(idleUntil(() -> ShadowToast.showedToast("密码修改成功")));
            // The local user row stores the MD5 of the new password, which the later local login
            // compares against.
            assertEquals(MD5Util.encryption("654321"), UserLogic.Query("employeeNo='100002'").get(0).getPdaPwd());

            pick(s, 6);   // log out, then log in again on the login screen
            confirm();
            idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
            Activity main = TestSupport.awaitNext(next(s).get()).get();
            type(main, R.id.employid, "100002");
            type(main, R.id.pwd_edit, "123456");
            main.findViewById(R.id.login).performClick();
            // After logout the old password is refused, and the new one opens team management.
            assertTrue(toasted("用户名或密码错误"));
            type(main, R.id.pwd_edit, "654321");
            main.findViewById(R.id.login).performClick();
            assertEquals(TeammanagementActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {   // the seed's password again, for the other tests
            boolean[] done = {false};
            // Sets the server password back whatever the outcome, and waits for either callback
            // before the test ends.
            Api.pwdUpdateService("654321", "123456", r -> done[0] = true, e -> done[0] = true);
            idleUntil(() -> done[0]);
        }
    }
}
