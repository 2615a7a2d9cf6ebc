/*
 * Drives the app's background jobs end to end under Robolectric. Each test logs in through the
 * real screens and seeds local queues, files or tables. It then replays the LoadService intent
 * that login recorded, fires the scheduled alarm, or sends a push. runFor advances the main
 * looper's clock a second at a time, and await only drains work that is already due, until the
 * database, preferences, files or the server's kept records show the outcome. Timers are stopped
 * before each service start and after each test, because they are static and would otherwise run
 * into the next test.
 */
package com.pelvaro.pda;

import static com.pelvaro.pda.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvaro.pda.activity.MainActivity;
import com.pelvaro.pda.activity.MaininterfaceActivity;
import com.pelvaro.pda.activity.SplashActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.Constants;
import com.pelvaro.pda.entiy.AttachmentEntity;
import com.pelvaro.pda.entiy.CommitSealInfo;
import com.pelvaro.pda.entiy.ExpressTransferEntity;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.entiy.GlobalAttachmentEntity;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.logic.ErrorTypeLogic;
import com.pelvaro.pda.logic.EwbRuleLogic;
import com.pelvaro.pda.logic.ExpressTransferLogic;
import com.pelvaro.pda.logic.FocusTrayLogic;
import com.pelvaro.pda.logic.LoadAndUnloadUploadImageLogic;
import com.pelvaro.pda.logic.LocalImgLogic;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.logic.SealSubmitLogic;
import com.pelvaro.pda.logic.SubmitLogic;
import com.pelvaro.pda.service.LoadService;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.SPTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import cn.jpush.android.api.JPushInterface;

/**
 * Background jobs as the app starts them, against the server stand-in: the upload
 * service on its timers (run on Robolectric's clock), the periodic alarm, pushes, behaviour
 * records, the log and crash capture.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /** Starts LoadService as Android does for the intent the app sent, its timers on the device's clock. */
    private void startService(Intent intent) throws Exception {
        // Stopping here clears timers left by an earlier start in the same process, so a second
        // set of timers does not drain the same queues alongside this one.
        TestSupport.stopTimers();
        TestSupport.startService(intent, 1);
    }

    /** The service's timers are static and would outlive the test: stop them, as the process's end would. */
    @After
    public void stopService() {
        TestSupport.stopTimers();
    }

    /** Lets up to max pass on the device's clock, a second a step with the stand-in's replies in between, until cond holds. */
    private static boolean runFor(Duration max, BooleanSupplier cond) throws InterruptedException {
        // cond is checked before every step, so a condition that already holds costs no clock
        // time. max is read in whole seconds: 20.9 s gives at most 20 steps, and anything under 1
        // s gives none. The check after the loop lets the last step's effect count.
        for (long s = 0; s < max.getSeconds() && !cond.getAsBoolean(); s++) {
            step(Duration.ofSeconds(1));
        }
        return cond.getAsBoolean();
    }

    /** Waits (10 s at most, the clock stands) for work on other threads: the app's pool, the stand-in. */
    private static boolean await(BooleanSupplier cond) throws InterruptedException {
        // The 500 zero-length steps, each followed by a 15 ms sleep in step, make about 7.5 s of
        // sleeping plus looper time. The device clock does not advance here, so only work already
        // due runs.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            step(Duration.ZERO);
        }
        return cond.getAsBoolean();
    }

    /** Runs the main looper for d (TestSupport.idleFor lets a twice-finished broadcast pass), then sleeps a little. */
    private static void step(Duration d) throws InterruptedException {
        TestSupport.idleFor(d);
        // The real-time sleep gives threads outside the main looper time to finish and post their
        // results before the next looper pass.
        Thread.sleep(15);
    }

    /** What the stand-in kept of one kind of upload (behavior, photo, kdSort, submit, mail), with these field values (name, value, ...). */
    private static List<JSONObject> kept(String kind, String... fields) {
        List<JSONObject> out = new ArrayList<>();
        // Fetches the server's whole list for that kind from the host named by the pda.server
        // property, then filters it locally. The list keeps growing across tests, so callers
        // either compare with a count taken earlier or filter on values unique to their own test.
        try (InputStream in = new URL("http://" + System.getProperty("pda.server") + "/stub/kept?kind=" + kind).openStream()) {
            for (Object o : JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                boolean match = true;
                // fields is read as name/value pairs. An odd-length array throws
                // ArrayIndexOutOfBoundsException, which the catch wraps in a RuntimeException. A
                // record without the field gives null from getString, and equals rejects that, so
                // the record does not match.
                for (int i = 0; i < fields.length; i += 2) {
                    match &= fields[i + 1].equals(((JSONObject) o).getString(fields[i]));
                }
                if (match) {
                    out.add((JSONObject) o);
                }
            }
        } catch (Exception e) {
            // Any network or parse failure fails the test at once, instead of returning an empty
            // list that a size check could misread.
            throw new RuntimeException(e);
        }
        return out;
    }

    /** Login at 杭州分拨中心 (its direction count, 3, differs from the app's fallback 4) → the main menu. */
    private static ActivityController<MaininterfaceActivity> login() {
        ActivityController<MainActivity> main = TestSupport.loginScreen();
        TestSupport.chooseDepartment(main, "HZ001");
        ActivityController<Activity> team = TestSupport.teamScreen(main, "200001", "123456");
        TestSupport.text(team.get(), R.id.tv_dui).setText("1");
        TestSupport.text(team.get(), R.id.tv_zu).setText("1");
        team.get().findViewById(R.id.submit).performClick();
        // forward returns the activity that the submit click started. Closing the team screen
        // afterwards leaves the menu as the only open screen from this flow.
        ActivityController<MaininterfaceActivity> menu = TestSupport.forward(team);
        TestSupport.close(team);
        return menu;
    }

    // ---------------------------------------------------------------- uploads

    @Test
    public void uploadServiceSendsEachQueueOnItsTimer() throws Exception {
        ActivityController<MaininterfaceActivity> menu = login();
        // Robolectric records the service login started but does not run it. The intent is kept
        // here and replayed by startService once every queue is seeded.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LoadService.class.getName(), started.getComponent().getClassName());
        // what the screens leave queued: a scan, a submit, a pallet row, a transfer, a photo, a seal
        ScanDataEntity scan = JSON.parseObject("{scanType:'02',subBillCode:'UP000001',taskCode:'UPTASK',scanMan:'200001'}", ScanDataEntity.class);
        scan.setScanTime(new Date());
        AppData.getInstance().insertScanData(scan);
        AppData.getInstance().addSubmitData(JSON.parseObject("{uuid:'UP',taskNo:'UPTASK',scanType:'02',type:'submit',siteId:'102'}", SubmitBean.class));
        FocusTrayLogic.insert(JSON.parseObject("{type:'1',palletCode:'TPUP',subBillCode:'UP000001',palletTime:'2024-06-17 08:00:00'}", FocusTrayEntity.class));
        ExpressTransferLogic.insert(JSON.parseObject("{billNo:'KDUP',moveScanTime:1718582400000,moveScanEmpNo:'200001',moveScanEmp:'王五',moveTrayCenterNo:'HZ001',moveTrayCenter:'杭州分拨中心',transferTime4Display:'2024-06-17 08:00:00',type:1}", ExpressTransferEntity.class));
        // The photo has to exist on disk, because the photo step below is judged by the file being
        // deleted after upload.
        File photo = new File(FileHandle.PHOTO_PATH, "j52.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        UpPictureEntity pic = JSON.parseObject("{taskNo:'XL2024061700001',ewbsListNo:'UPLIST',operationType:'装车'}", UpPictureEntity.class);
        pic.setOperationAttachList(new ArrayList<>(JSON.parseArray("[{attachUrl:'" + photo + "'}]", AttachmentEntity.class)));
        LoadAndUnloadUploadImageLogic.insertImg(pic);
        // the seal the stand-in already holds (a resend after a lost reply)
        SealSubmitLogic.insert(JSON.parseObject("{taskno:'XL2024060100002',seal_type:'seal',seal_codes:['10000001','10000002'],seal_date:'2024-06-01 06:00:00',seal_location_name:'杭州分拨中心',seal_user:'王五'}", CommitSealInfo.class));
        // Emptying the rule table and zeroing directionCount make the rule download (2 rows) and
        // the later direction refresh (3) show up as changes made by the service.
        EwbRuleLogic.Delete("");
        SPTools.getInstance().saveSetValue("directionCount", 0);
        // The submit row reaches its table asynchronously, so the test waits for it. Pausing and
        // resuming the menu then makes it recount the unsent badge from the seeded queues.
        await(() -> SubmitLogic.Query("taskNo = 'UPTASK'").size() > 0);
        menu.pause().resume();
        assertEquals("2", TestSupport.text(menu.get(), R.id.unsend_count).getText().toString());

        // runFor time adds up across the waits below. Each limit bounds only the extra clock a
        // queue may need once the earlier checks have passed: 20 s for scan and pallet, 60 s for
        // submit and photo, 30 s for transfer, and 3 min for the seal.
        startService(started);
        assertTrue("rules", await(() -> EwbRuleLogic.Query("").size() == 2));
        assertTrue("scan", runFor(Duration.ofSeconds(20), () -> ScanDataLogic.QueryCount("subBillCode = 'UP000001' and loadStatic = 1") == 1));
        assertTrue("pallet", runFor(Duration.ofSeconds(20), () -> FocusTrayLogic.query("palletCode = 'TPUP' and uploadStatus = 1")));
        assertTrue("submit", runFor(Duration.ofSeconds(60), () -> SubmitLogic.Query("taskNo = 'UPTASK' and loadStatic = 1").size() == 1));
        // kept confirms the server received this submit exactly once, not just that the local row
        // reached loadStatic 1.
        assertEquals(1, kept("submit", "taskNo", "UPTASK").size());
        assertTrue("transfer", runFor(Duration.ofSeconds(30), () -> ExpressTransferLogic.query("billNo = 'KDUP' and uploadStatus = 1")));
        assertEquals(1, kept("kdSort", "billNo", "KDUP").size());
        assertTrue("photo", runFor(Duration.ofSeconds(60), () -> !photo.exists()));
        assertEquals(1, kept("photo", "ewbsListNo", "UPLIST").size());
        // Once uploaded, the photo's queue entry is removed, so the query gives null rather than
        // an empty list.
        assertNull(LoadAndUnloadUploadImageLogic.queryImgs("ewbsListNo = 'UPLIST'"));
        // This seal is already on the server. Reaching uploadStatus 1 therefore shows that
        // resending a seal the server already holds still ends as uploaded on the device.
        assertTrue("seal", runFor(Duration.ofMinutes(3), () -> SealSubmitLogic.query("taskNo = 'XL2024060100002' and uploadStatus = 1")));
        // the unsent badge followed the service's broadcasts
        assertEquals("0", TestSupport.text(menu.get(), R.id.unsend_count).getText().toString());
        // the direction count comes 4 h after the start
        TestSupport.idleFor(Duration.ofHours(4).minusMinutes(5));
        assertTrue("direction", runFor(Duration.ofMinutes(10), () -> SPTools.getInstance().getIntValue("directionCount") == 3));
    }

    /** Rules of the scan step: a batch the server keeps refusing is retried each tick, then marked failed (2) after 10 tries and leaves the badge. */
    @Test
    public void refusedScansAreMarkedFailedAfterTenTries() throws Exception {
        ActivityController<MaininterfaceActivity> menu = login();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ScanDataEntity bad = JSON.parseObject("{subBillCode:'UP000002',taskCode:'UPTASK2',scanMan:'200001'}", ScanDataEntity.class);
        bad.setScanTime(new Date());
        AppData.getInstance().insertScanData(bad);     // no scan type: the stand-in refuses the batch
        startService(started);
        // The first 90 s must not yet produce the failed state, and the next 60 s (150 s in all)
        // must. Together these pin the tenth refused try between those two points. The row must
        // never be marked sent in between.
        assertFalse(runFor(Duration.ofSeconds(90), () -> ScanDataLogic.QueryCount("subBillCode = 'UP000002' and loadStatic = 2") == 1));
        assertEquals(0, ScanDataLogic.QueryCount("subBillCode = 'UP000002' and loadStatic = 1"));
        assertTrue(runFor(Duration.ofSeconds(60), () -> ScanDataLogic.QueryCount("subBillCode = 'UP000002' and loadStatic = 2") == 1));
        // The failure count read at the moment the row turns failed equals the ten tries.
        assertEquals(10, ScanDataLogic.Query("subBillCode = 'UP000002'").get(0).getFailCount());
        menu.pause().resume();
        // After the recount the badge is 0, so a row marked failed no longer counts as unsent.
        assertEquals("0", TestSupport.text(menu.get(), R.id.unsend_count).getText().toString());
    }

    /** Rules of the pallet timer: a pallet's close (type 5) goes only after its own rows (type 1–3) are in. */
    @Test
    public void palletCloseWaitsForItsRows() throws Exception {
        login();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The close row is inserted first, so holding it back must come from the rule and not from
        // insert order.
        FocusTrayLogic.insert(JSON.parseObject("{type:'5',palletCode:'TPUPB',palletTime:'2024-06-17 08:00:00'}", FocusTrayEntity.class));
        FocusTrayLogic.insert(JSON.parseObject("{type:'1',palletCode:'TPUPB',subBillCode:'UP000003',palletTime:'2024-06-17 08:00:01'}", FocusTrayEntity.class));
        startService(started);
        assertTrue(runFor(Duration.ofSeconds(10), () -> FocusTrayLogic.query("palletCode = 'TPUPB' and type = '1' and uploadStatus = 1")));
        // Checked right after row type 1 went up: the close is still unsent at that moment, and it
        // must follow within the next 10 s.
        assertTrue(FocusTrayLogic.query("palletCode = 'TPUPB' and type = '5' and uploadStatus = 0"));
        assertTrue(runFor(Duration.ofSeconds(10), () -> FocusTrayLogic.query("palletCode = 'TPUPB' and type = '5' and uploadStatus = 1")));
    }

    /** Rules of the login step: a team login made offline is finished by the service once the network is back. */
    @Test
    public void deferredLoginIsSentByTheService() throws Exception {
        ActivityController<MainActivity> main = TestSupport.loginScreen();
        TestSupport.chooseDepartment(main, "HZ001");
        ActivityController<Activity> team = TestSupport.teamScreen(main, "200001", "123456");
        TestSupport.text(team.get(), R.id.tv_dui).setText("1");
        TestSupport.text(team.get(), R.id.tv_zu).setText("1");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is saved for restoring later, then removed, so the team submit takes
        // the offline path and sets bUnLogin.
        shadowOf(cm).setActiveNetworkInfo(null);
        team.get().findViewById(R.id.submit).performClick();
        TestSupport.forward(team);
        assertTrue(SPTools.getInstance().getBoolenValue("bUnLogin"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        startService(started);
        // With no network the service must leave the flag set for all 30 s. assertFalse expects
        // this wait to time out.
        assertFalse(runFor(Duration.ofSeconds(30), () -> !AppData.bUnLogin));
        shadowOf(cm).setActiveNetworkInfo(network);
        assertTrue(runFor(Duration.ofSeconds(30), () -> !AppData.bUnLogin));
        // Both copies of the flag are cleared: the static AppData.bUnLogin and the persisted
        // bUnLogin preference.
        assertFalse(SPTools.getInstance().getBoolenValue("bUnLogin"));
    }

    // ---------------------------------------------------------------- pushes

    @Test
    public void alarmRefreshesDirectionCountAndRemovesUploadedImages() throws Exception {
        login();
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // peekNextScheduledAlarm reads the alarm that login scheduled without removing it.
        // fireAlarm then delivers its intent as though the alarm went off.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(12 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        File done = new File(FileHandle.PHOTO_PATH, "j53done.jpg");
        File pending = new File(FileHandle.PHOTO_PATH, "j53pending.jpg");
        done.getParentFile().mkdirs();
        done.createNewFile();
        pending.createNewFile();
        // The two rows differ only in rdStatus: 1 for done and 0 for pending. After the alarm only
        // the rdStatus 1 file and its row are gone, which leaves one row.
        List<GlobalAttachmentEntity> images = JSON.parseArray("[{dataType:1,rdStatus:1,localPath:'" + done + "'},{dataType:1,rdStatus:0,localPath:'" + pending + "'}]", GlobalAttachmentEntity.class);
        LocalImgLogic.insertOrUpdateImgs(images);
        SPTools.getInstance().saveSetValue("directionCount", 0);
        shadowOf(am).fireAlarm(alarm);
        assertTrue(await(() -> SPTools.getInstance().getIntValue("directionCount") == 3));
        assertFalse(done.exists());
        assertTrue(pending.exists());
        assertEquals(1, LocalImgLogic.queryImgs("").size());
    }

    // ---------------------------------------------------------------- error log

    @Test
    public void pushedSendMailMailsTheZippedLogs() throws Exception {
        login();
        // A marker is written into today's log so the mailed zip can be tied to this run.
        FileHandle.exportTxt("log marker");
        int before = kept("mail").size();
        // pushMessage returns true only for a push addressed to the logged-in number. The same
        // holds for pushNotification in the next test, where 200002 is turned away.
        assertTrue(JPushInterface.pushMessage("200001", "SendMail"));
        idle();
        assertTrue(await(() -> kept("mail").size() > before));
        JSONObject mail = kept("mail").get(before);
        // The server keeps the raw message as a string. Encoding it as ISO-8859-1 turns each char
        // back into one byte, which MimeMessage can parse.
        MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mail.getString("message").getBytes(StandardCharsets.ISO_8859_1)));
        // The zip is expected as the second part, index 1, and its expected name ends with the
        // logged-in number.
        BodyPart zip = ((MimeMultipart) msg.getContent()).getBodyPart(1);
        assertEquals("aneKY200001.zip", zip.getFileName());
        String log = null;
        try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries are matched by prefix because the log file's name carries the day. If
                // several match, the last one read wins.
                if (e.getName().startsWith("log/pdalog")) {
                    log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        // The log text is passed as the failure message, so a miss shows what was actually mailed.
        assertTrue(log, log.contains("log marker"));
    }

    /** Rules of pushes: code 1001 syncs the error types without a screen; any other notification reloads an open task list; others' pushes don't arrive. */
    @Test
    public void pushCodesSyncErrorTypesOrReloadTaskLists() throws Exception {
        ActivityController<MaininterfaceActivity> menu = login();
        // Emptying the saved error-type table means the six types found afterwards can only come
        // from the sync.
        AppData.getDBInstance().deleteTitle("", "com_pelvaro_pda_entiy_SaveErrorData");
        assertFalse(JPushInterface.pushNotification("200002", "{\"pushCode\":\"1001\"}"));
        assertTrue(JPushInterface.pushNotification("200001", "{\"pushCode\":\"1001\"}"));
        assertTrue(await(() -> ErrorTypeLogic.Query("").size() == 6));
        // Code 1001 must do its work without opening a screen, so the menu has started nothing.
        assertNull(shadowOf(menu.get()).getNextStartedActivity());

        menu.get().findViewById(R.id.mitf_btn_loading).performClick();
        ActivityController<Activity> loading = TestSupport.forward(menu);
        loading.get().findViewById(R.id.loading_car_has_task).performClick();
        ActivityController<Activity> list = TestSupport.forward(loading);
        AdapterView<?> rows = list.get().findViewById(R.id.lv_load_task);
        try {
            // Waits for the first load to fill the list and its loading dialog to close, so the
            // dialog count is taken from a settled screen.
            assertTrue(await(() -> rows.getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing()));
            int shown = ShadowDialog.getShownDialogs().size();
            assertTrue(JPushInterface.pushNotification("200001", "{\"pushCode\":\"2001\"}"));
            idle();
            // One more shown dialog right after the push proves the list began reloading. The next
            // wait sees that dialog close with rows present again.
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing() && rows.getCount() > 0));
        } finally {
            list.destroy();     // task lists stay on the process-wide EventBus until destroyed
        }
    }

    // ---------------------------------------------------------------- behaviour records

    /** The login screen posts as a guest; the main menu's 出发装车 as the user, with the record's fixed fields. */
    @Test
    public void screensPostBehaviourRecords() throws Exception {
        String[] guest = {"loginName", "00000000", "userName", "游客", "visitMenu", "登录界面"};
        String[] user = {"loginName", "200001", "userName", "王五", "menuModule", "主菜单界面", "visitMenu", "出发装车", "visitSystem", "倚天PDA", "orgName", "分拨操作员"};
        // Counts are taken before login because the server's records persist across tests. The
        // user record must rise by exactly one, while the guest records must only rise.
        int guests = kept("behavior", guest).size();
        int users = kept("behavior", user).size();
        ActivityController<MaininterfaceActivity> menu = login();
        menu.get().findViewById(R.id.mitf_btn_loading).performClick();
        TestSupport.forward(menu);
        assertTrue(await(() -> kept("behavior", user).size() == users + 1));
        assertTrue(kept("behavior", guest).size() > guests);
    }

    // ---------------------------------------------------------------- crashes

    @Test
    public void dailyLogKeepsFifteenDaysAndCrashesAreWritten() throws Exception {
        TestSupport.newProcess();
        File dir = new File(Constants.ROOT_PATH, "log");
        dir.mkdirs();
        File old = new File(dir, "pdalog2024-05-01.log");
        File recent = new File(dir, "pdalog2024-05-20.log");
        old.createNewFile();
        recent.createNewFile();
        long now = System.currentTimeMillis();
        // Only modification times are set. 16 days back lies beyond the fifteen days kept, and 14
        // days back lies within them.
        old.setLastModified(now - 16 * AlarmManager.INTERVAL_DAY);
        recent.setLastModified(now - 14 * AlarmManager.INTERVAL_DAY);
        ActivityController<SplashActivity> splash = TestSupport.open(SplashActivity.class, null);
        TestSupport.awaitNext(splash.get());     // the login screen starts: old logs are removed
        assertFalse(old.exists());
        assertTrue(recent.exists());

        // An uncaught exception on a plain thread goes to the default handler. join returns only
        // after that handler has finished on the dying thread, so today's log can be read straight
        // away.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("test crash");
        }, "j56-worker");
        worker.start();
        worker.join();
        File today = FileHandle.getExportFile();
        String log = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("程序崩溃 线程:j56-worker"));
        assertTrue(log.contains("java.lang.IllegalStateException: test crash"));
    }
}
