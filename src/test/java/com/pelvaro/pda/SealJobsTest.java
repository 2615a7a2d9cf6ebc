/*
 * Checks sealing and unsealing end to end. Each test logs in, opens the seal menu and one of its
 * two modes, and enters the plate either through the on-screen keyboard or by scanning a code. It
 * then scans seal numbers into the focused field and submits. Results are read from the screen,
 * from the alert, dialog and toast shadows, and from the stored seal records. In those records,
 * uploadStatus 1 marks a submit the server accepted and 0 marks one kept for later upload. The
 * open screen is held in a field so that @After can tear it down after each test.
 */
package com.pelvaro.pda;

import static com.pelvaro.pda.TestSupport.forward;
import static com.pelvaro.pda.TestSupport.scan;
import static com.pelvaro.pda.TestSupport.idle;
import static com.pelvaro.pda.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvaro.pda.activity.CloseLableActivity;
import com.pelvaro.pda.activity.MaininterfaceActivity;
import com.pelvaro.pda.activity.OpenLableActivity;
import com.pelvaro.pda.device.ScannerDevice;
import com.pelvaro.pda.entiy.CommitSealInfo;
import com.pelvaro.pda.logic.SealSubmitLogic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Seal management (sealing and unsealing) through the real screens: main menu → 封签管理, against the
 * server stand-in, barcodes from the scanner stand-in. Seed lists JJD20240614000001 (皖A14001, 上海 → 杭州)
 * and JJD20240614000002 (皖A14002, 杭州 → 上海, sealed at 杭州 with 14000021/14000022) are this class's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.DeviceTabHost.class, TestSupport.DeviceTabSpec.class})
public class SealJobsTest {

    // Holds the seal screen most recently reached by open; close destroys it at the end of the
    // test.
    private ActivityController<Activity> screen;

    /** The seal screens listen on the app-wide EventBus until destroyed: close them, as leaving does. */
    @After
    public void close() {
        // Runs the lifecycle in order (pause, stop, then destroy) so that the screen unregisters
        // the way leaving it would.
        screen.pause().stop().destroy();
    }

    /** Main menu → 封签管理 → 封签 (bt_close_lable) or 解签 (bt_open_lable). */
    private ActivityController<Activity> open(int mode) {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        // Installs the scanner on the menu so that later scan calls have a receiver.
        ScannerDevice.install(menu.get());
        menu.get().findViewById(R.id.bt_close_lable).performClick();
        // forward returns the activity started by the previous click: first the seal menu, whose
        // buttons choose the mode by id, then the seal screen itself.
        ActivityController<Activity> paste = forward(menu);
        paste.get().findViewById(mode).performClick();
        screen = forward(paste);
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the car field and types the plate on the on-screen plate keyboard, then 确定. */
    private static void plate(Activity a, String plate) {
        EditText car = a.findViewById(R.id.et_car_no);
        // Focus and a click on the car field open the plate keyboard dialog, which is then taken
        // as the latest dialog.
        car.requestFocus();
        car.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        List<String> cn = Arrays.asList(a.getResources().getStringArray(R.array.car_chinses));
        List<String> en = Arrays.asList(a.getResources().getStringArray(R.array.car_english));
        for (char c : plate.toCharArray()) {
            // A character found in the Chinese list is picked on tab 0 from the Chinese grid at
            // that index. Any other character uses tab 1 and its index in the English list. So a
            // leading province character that is in the Chinese list goes to tab 0, and the
            // letters and digits after it go to tab 1.
            int p = cn.indexOf(String.valueOf(c));
            ((TabHost) d.findViewById(R.id.tabhost_car)).setCurrentTab(p >= 0 ? 0 : 1);
            AdapterView<?> grid = d.findViewById(p >= 0 ? R.id.gv_chinese : R.id.gv_english);
            int at = p >= 0 ? p : en.indexOf(String.valueOf(c));
            grid.performItemClick(null, at, at);
        }
        // Confirms the plate, then idles so the lookup triggered by the new plate can start.
        d.findViewById(R.id.btn_input_carno_sure).performClick();
        idle();
    }

    private static CommitSealInfo lastRecord(String type) {
        // Sorting by createTime descending makes index 0 the record just made. The type is pasted
        // into the where clause as given. An empty result gives null.
        List<CommitSealInfo> rows = SealSubmitLogic.queryAll("sealType = '" + type + "' order by createTime desc");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String alertText() {
        // Reads the message of the newest alert dialog, which is where the pre-submit checks
        // report.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void sealAVehicle() {
        ActivityController<Activity> seal = open(R.id.bt_close_lable);
        Activity s = seal.get();
        plate(s, "皖A14001");
        Spinner tasks = s.findViewById(R.id.spinner_list);
        // The task spinner fills only after the plate lookup answers. idleUntil keeps running
        // queued work until the selection matches.
        assertTrue(idleUntil(() -> "XL2024061400001".equals(tasks.getSelectedItem())));
        scan("14000011");
        scan("14000012");
        // The second scan is expected in the second seal field without any focus change by the
        // test.
        assertEquals("14000012", text(s, R.id.et_close_lable2));
        s.findViewById(R.id.submit).performClick();

        // Submit finishes asynchronously, so the test waits for the main menu to start. It then
        // checks the stored record: the task, both codes in scan order, the location and status 1.
        assertTrue(idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null));
        assertEquals(MaininterfaceActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        CommitSealInfo kept = lastRecord("seal");
        assertEquals("XL2024061400001", kept.getTaskno());
        assertEquals(Arrays.asList("14000011", "14000012"), kept.getSeal_codes());
        assertEquals("上海分拨中心", kept.getSeal_location_name());
        assertEquals(1, kept.getUploadStatus());
    }

    @Test
    public void unsealAVehicle() {
        ActivityController<Activity> unseal = open(R.id.bt_open_lable);
        Activity u = unseal.get();
        plate(u, "皖A14002");
        assertTrue(idleUntil(() -> "XL2024061400002".equals(text(u, R.id.et_car_line))));
        // These are scanned in the reverse of the sealed order (14000021, then 14000022). The
        // record is still expected to be accepted with status 1.
        scan("14000022");
        u.findViewById(R.id.et_close_lable2).requestFocus();   // a scan goes to the focused field
        scan("14000021");
        u.findViewById(R.id.submit).performClick();

        assertTrue(idleUntil(() -> shadowOf(u).peekNextStartedActivity() != null));
        assertEquals(MaininterfaceActivity.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
        CommitSealInfo kept = lastRecord("unseal");
        assertEquals("XL2024061400002", kept.getTaskno());
        assertEquals(1, kept.getUploadStatus());
    }

    /** Sealing: the checks before submit; the handover list fills task and car, and clearing it drops both. */
    @Test
    public void sealChecksTaskAndSealNumbers() {
        ActivityController<Activity> seal = open(R.id.bt_close_lable);
        CloseLableActivity s = (CloseLableActivity) seal.get();
        // Submitting with nothing filled raises the first check, which asks for the task
        // information.
        s.findViewById(R.id.submit).performClick();
        assertEquals("请输入相关信息，带出车线任务号", alertText());

        // Scanning a handover list number fills both the task spinner and the plate from that
        // list's seed data.
        scan("JJD20240614000001");
        Spinner tasks = s.findViewById(R.id.spinner_list);
        assertTrue(idleUntil(() -> "XL2024061400001".equals(tasks.getSelectedItem())));
        assertEquals("皖A14001", text(s, R.id.et_car_no));
        s.findViewById(R.id.submit).performClick();
        assertEquals("请输入封签号", alertText());

        // A seven-digit code is rejected at scan time with a toast. The eight-digit 14000013 is
        // accepted.
        scan("1400001");
        assertEquals("请输入正确封签号", ShadowToast.getTextOfLatestToast());
        scan("14000013");
        ((EditText) s.findViewById(R.id.et_close_lable2)).setText("14000013");
        s.findViewById(R.id.submit).performClick();
        assertEquals("duplicate seals", "请输入正确的封签号", alertText());
        ((EditText) s.findViewById(R.id.et_close_lable2)).setText("1400001A");
        s.findViewById(R.id.submit).performClick();
        assertEquals("请输入正确的封签号", alertText());

        ((EditText) s.findViewById(R.id.et_content_ewbno)).setText("");
        idle();
        assertEquals("", text(s, R.id.et_car_no));
        assertEquals("", tasks.getSelectedItem());
    }

    /**
     * Unsealing: a seal number finds task and car (clearing it drops them again); codes that differ from the
     * seal are shown for confirmation; a refused submit is kept for upload (status 0) and the screen is left.
     */
    @Test
    public void unsealComparesCodesAndKeepsRefusedRecords() {
        ActivityController<Activity> unseal = open(R.id.bt_open_lable);
        OpenLableActivity u = (OpenLableActivity) unseal.get();
        // A seal number scanned into the focused first field looks up the task and car it was
        // sealed with.
        scan("14000021");
        assertTrue(idleUntil(() -> "XL2024061400002".equals(text(u, R.id.et_car_line))));
        assertEquals("皖A14002", text(u, R.id.et_car_no));
        u.findViewById(R.id.et_close_lable2).requestFocus();
        // 14000029 takes the place of the expected 14000022. The confirmation therefore names
        // 14000022 as missing and 14000029 as extra.
        scan("14000029");
        u.findViewById(R.id.submit).performClick();
        // This confirmation is a custom dialog with message_tv and its own buttons, so it is read
        // through ShadowDialog rather than as an alert.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals("封签号不一致，缺少[14000022]，多出[14000029]", ((TextView) tips.findViewById(R.id.message_tv)).getText().toString());
        // Cancel keeps the screen open with its fields, so the test can go on editing.
        tips.findViewById(R.id.cancel_btn).performClick();

        EditText first = u.findViewById(R.id.et_close_lable1);
        first.requestFocus();
        // Emptying the focused first field clears the task and car that the lookup had filled in.
        first.setText("");
        assertEquals("", text(u, R.id.et_car_line));
        assertEquals("", text(u, R.id.et_car_no));

        ((EditText) u.findViewById(R.id.et_car_line)).setText("XL2024061499999");
        u.findViewById(R.id.submit).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != tips && ShadowDialog.getLatestDialog().isShowing()));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("未查询到该任务的施封记录，确定提交吗？", ((TextView) ask.findViewById(R.id.message_tv)).getText().toString());
        ask.findViewById(R.id.ok_btn).performClick();
        assertTrue(idleUntil(() -> shadowOf(u).peekNextStartedActivity() != null));
        // The server refuses the unknown task with a toast, and the screen is still left. The
        // record keeps the typed task and the remaining code 14000029 with status 0, for later
        // upload.
        assertEquals("车线任务不存在：XL2024061499999", ShadowToast.getTextOfLatestToast());
        CommitSealInfo kept = lastRecord("unseal");
        assertEquals("XL2024061499999", kept.getTaskno());
        assertEquals(Arrays.asList("14000029"), kept.getSeal_codes());
        assertEquals(0, kept.getUploadStatus());
    }
}
