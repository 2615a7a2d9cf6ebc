package com.pelvaro.pda;

import static com.pelvaro.pda.TestSupport.forward;
import static com.pelvaro.pda.TestSupport.idle;
import static com.pelvaro.pda.TestSupport.idleUntil;
import static com.pelvaro.pda.TestSupport.photo;
import static com.pelvaro.pda.TestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvaro.pda.activity.LoadingsuccessActivity;
import com.pelvaro.pda.activity.MaininterfaceActivity;
import com.pelvaro.pda.activity.PalletReviseBindingActivity;
import com.pelvaro.pda.activity.UnLoadinghastaskscanActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.logic.ErrorTypeLogic;
import com.pelvaro.pda.logic.FocusTrayLogic;
import com.pelvaro.pda.logic.PdaEwbListLogic;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.utils.SPTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Arrival unloading through the real screens: main menu → 卸车 → 有计划卸车, against the
 * server stand-in, with barcodes from the scanner stand-in and photos from a camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnloadingJobsTest {

    /**
     * Finds the view by id and casts it to TextView; a missing id fails with a
     * NullPointerException at getText.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly rather than through key events, so the field's text watchers still
     * run but the keyboard does not.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Taps a view and opens the screen it starts. */
    private static <T extends Activity> ActivityController<T> tap(ActivityController<?> from, int id) {
        // The click runs its listener at once; forward then hands back the controller of the
        // screen it started, and the cast to T is only checked where the caller uses the result.
        from.get().findViewById(id).performClick();
        return forward(from);
    }

    /** Back on a screen that another one covered. */
    private static void back(ActivityController<?> c) {
        // A covered screen was stopped, so it first gets onRestart and onStart, then onResume, and
        // a screen that reloads on resume reloads here.
        c.restart().resume();
    }

    /** 卸车 → 有计划卸车: the unloading task list, loaded from the stand-in. */
    private static ActivityController<Activity> taskList(ActivityController<MaininterfaceActivity> menu) {
        // Two taps: the menu's 卸车 button, then 有计划卸车 on the screen it opens.
        ActivityController<Activity> list = tap(tap(menu, R.id.mitf_btn_unload), R.id.unload_car_has_task);
        AdapterView<?> rows = (AdapterView<?>) list.get().findViewById(R.id.list_infor_listview);
        // Waits until the list has at least one row; a timeout is not asserted here, so it shows
        // up later as a failed lookup.
        idleUntil(() -> rows.getAdapter().getCount() > 0, 10);
        return list;
    }

    /** Row of a task in the list, or -1. */
    private static int row(Activity list, String taskNo) {
        AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.list_infor_listview);
        // Matches on each row's TaskRecord.getEwbsListNo, in adapter order, and returns the first
        // match.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (taskNo.equals(((TaskRecord) rows.getAdapter().getItem(i)).getEwbsListNo())) {
                return i;
            }
        }
        return -1;
    }

    private static void select(Activity list, String taskNo) {
        AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.list_infor_listview);
        int i = row(list, taskNo);
        // Passes the adapter position as the child index, which holds only while the list shows
        // its first row at the top; the task must be listed, since row returns -1 otherwise.
        rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
    }

    @Before
    public void handheld() {
        TestSupport.handheld();
    }

    /** Timers of earlier tests (the upload service's, the queue poll's) outlive their screens: stop them. */
    @Before
    @After
    public void stopTimers() {
        TestSupport.stopTimers();
    }

    /** 处理任务 on a listed task; the handover list downloads and is shown. */
    private static ActivityController<Activity> fetch(ActivityController<Activity> list, String taskNo) {
        select(list.get(), taskNo);
        ActivityController<Activity> setup = tap(list, R.id.tv_deal_task);
        // car_id is filled only once the handover list has downloaded, so a non-empty plate marks
        // the setup screen as ready.
        idleUntil(() -> text(setup.get(), R.id.car_id).length() > 0, 10);
        return setup;
    }

    /** 处理任务's submit: platform, residual space and a photo (the origin is a 分拨 site) → the scan screen. */
    private static ActivityController<UnLoadinghastaskscanActivity> toScan(ActivityController<Activity> c) throws Exception {
        Activity setup = c.get();
        type(setup, R.id.et_xg, "2");
        // btn_xg takes the platform typed into et_xg before the residual space is entered.
        setup.findViewById(R.id.btn_xg).performClick();
        type(setup, R.id.et_space_position, "10");
        // Submit is pressed once before photo and once after it: the photo is taken between the
        // two presses, and only the second press is expected to reach the scan screen.
        setup.findViewById(R.id.submit).performClick();
        photo(setup);
        setup.findViewById(R.id.submit).performClick();
        return forward(c);
    }

    /** Message of the latest dialog when DialogUtil built it, else "". */
    private static String shown() {
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv);
        // A dialog built without a message_tv gives "" instead of failing.
        return message == null ? "" : message.getText().toString();
    }

    /** Presses the button a layout wires by android:onClick, found by its label. */
    private static void press(View v, String label) {
        // Requires a click listener so that a plain label with the same text is skipped; the
        // search does not stop at a match, so every matching button in the tree is pressed.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                press(((ViewGroup) v).getChildAt(i), label);
            }
        }
    }

    private static String piece(String ewbNo, int n) {
        // Appends the piece number as four digits, e.g. piece("8000001304", 7) gives
        // "80000013040007".
        return ewbNo + String.format("%04d", n);
    }

    /** Types the code into the check dialog and presses 确定. */
    private static void type(Dialog check, String code) {
        ((TextView) check.findViewById(R.id.validation)).setText(code);
        // idle lets the check's result (closing the dialog or keeping it open) take effect before
        // the caller asserts.
        check.findViewById(R.id.q_d).performClick();
        idle();
    }

    @Test
    public void plannedUnloadFromTheTaskListToSubmit() throws Exception {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        // The unsent-count badge is read on the menu before anything is scanned, to be compared on
        // the setup screen.
        String badge = text(menu.get(), R.id.unsend_count);
        ActivityController<Activity> setup = fetch(taskList(menu), "JJD20240613000001");
        Activity s = setup.get();
        assertEquals("浙A67890", text(s, R.id.car_id));
        assertEquals("杭州分拨中心", text(s, R.id.forward_station));
        assertEquals("1票/2件", text(s, R.id.d_s_d));
        assertEquals("1票/1件", text(s, R.id.mini));
        assertEquals("the unsent badge", badge, text(s, R.id.unsend_count));

        ActivityController<UnLoadinghastaskscanActivity> c = toScan(setup);
        UnLoadinghastaskscanActivity scan = c.get();
        assertEquals("杭州分拨中心", text(scan, R.id.station));
        // Two barcodes, piece 0001 of two different waybill numbers, go onto the first pallet;
        // cp_mini then reads 2/2, and 1/50 later after fifty pieces of one waybill.
        scan("80000013010001");
        scan("80000013020001");
        assertEquals("2/2", text(scan, R.id.cp_mini));
        assertEquals("1 托", text(scan, R.id.tv_tuopan_number));
        assertEquals("2 件", text(scan, R.id.tv_jituo_number));

        TestSupport.startUploads();
        // Waits until every queued scan has been sent, before the submit.
        assertTrue(idleUntil(() -> AppData.getInstance().getScanLists().isEmpty(), 30));
        scan.findViewById(R.id.submit).performClick();
        // The submit opens a confirmation dialog; ok_btn confirms it and the success screen opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        LoadingsuccessActivity done = (LoadingsuccessActivity) forward(c).get();
        assertEquals("卸车成功", text(done, R.id.submit));
        assertEquals("JJD20240613000001", text(done, R.id.et_mission_code));

        // once the submit is uploaded the task is no longer listed
        assertTrue(idleUntil(() -> AppData.getInstance().getSubmitLists().isEmpty(), 30));
        back(menu);
        // The list is opened again from the menu, so its rows come from a fresh download.
        assertEquals(-1, row(taskList(menu).get(), "JJD20240613000001"));
    }

    @Test
    public void returnATaskAndTheUnloadingQueue() {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        Activity list = taskList(menu).get();
        // No row is selected yet, so 处理任务 is refused with a toast.
        list.findViewById(R.id.tv_deal_task).performClick();
        assertEquals("请先选择任务", ShadowToast.getTextOfLatestToast());

        // The queue is refused while tasks are listed; the poll shows the queue length
        assertTrue(idleUntil(() -> text(list, R.id.tv_detail).startsWith("未排队"), 10));
        list.findViewById(R.id.bt_quary).performClick();
        // The queue stays refused while the list still holds tasks.
        assertEquals("还有未执行的任务，无法进入卸车排队", ShadowToast.getTextOfLatestToast());

        // 退回任务 with a reason
        select(list, "JJD20240613000002");
        // 退回任务 on the selected task opens the reason dialog.
        list.findViewById(R.id.tv_back_task).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) reason.findViewById(R.id.Spinner01)).setSelection(3);
        // idle lets the spinner's selection (index 3) reach its listener before OK is pressed.
        idle();
        reason.findViewById(R.id.ok_btn).performClick();
        assertTrue(idleUntil(() -> "退回成功！".equals(ShadowToast.getTextOfLatestToast()), 10));
        assertEquals(-1, row(list, "JJD20240613000002"));
        back(menu);
        assertEquals(-1, row(taskList(menu).get(), "JJD20240613000002"));
    }

    @Test
    public void pauseResumeAndGiveUp() throws Exception {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        ActivityController<UnLoadinghastaskscanActivity> c = toScan(fetch(taskList(menu), "JJD20240613000003"));
        // One piece of the third task, so the pause set has something to hold.
        scan("80000013030001");
        assertEquals("1/1", text(c.get(), R.id.cp_mini));

        // 暂存 → the unloading pause set
        c.get().findViewById(R.id.temp_save).performClick();
        // Confirms the pause; the scan screen finishes and the pause set screen opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        ActivityController<Activity> paused = forward(c);
        assertTrue(c.get().isFinishing());
        AdapterView<?> rows = (AdapterView<?>) paused.get().findViewById(R.id.list_tmp_task);
        assertEquals(1, rows.getAdapter().getCount());

        // a paused task cannot be processed from the list
        paused.pause().stop();
        // The pause set screen was stopped just before, so the menu is the screen in front again.
        back(menu);
        Activity list = taskList(menu).get();
        select(list, "JJD20240613000003");
        list.findViewById(R.id.tv_deal_task).performClick();
        assertEquals("该任务数据已暂存，请从卸车暂存集执行！", ShadowToast.getTextOfLatestToast());

        // resume from the pause set: the counters come back
        back(paused);
        // Ticks the paused task's check box in the first row before submit resumes it.
        rows.getChildAt(0).findViewById(R.id.item_cb_section).performClick();
        paused.get().findViewById(R.id.submit).performClick();
        UnLoadinghastaskscanActivity resumed = (UnLoadinghastaskscanActivity) forward(paused).get();
        assertEquals("1/1", text(resumed, R.id.cp_mini));
        assertEquals("1 托", text(resumed, R.id.tv_tuopan_number));

        // 放弃: only the supervisor code closes the check
        resumed.findViewById(R.id.cancel).performClick();
        // 放弃 opens the supervisor code check.
        Dialog check = ShadowDialog.getLatestDialog();
        // A wrong code leaves the check open and the task untouched.
        type(check, "123");
        assertTrue(check.isShowing());
        type(check, "159357");
        assertFalse(check.isShowing());
        assertTrue(resumed.isFinishing());
        // The check closed: the task's local handover rows are deleted.
        assertTrue(PdaEwbListLogic.Query("ewbsListNo = 'JJD20240613000003'").isEmpty());
        // Uploads were not started in this test, so the revoke is still first in the submit queue.
        SubmitBean revoke = AppData.getInstance().getSubmitLists().get(0);
        assertEquals("JJD20240613000003 revoke 03", revoke.getTaskNo() + " " + revoke.getType() + " " + revoke.getScanType());
    }

    @Test
    public void palletLimitsAndDuplicateScans() throws Exception {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        UnLoadinghastaskscanActivity scan = toScan(fetch(taskList(menu), "JJD20240613000004")).get();
        // Fifty pieces of one waybill, numbers 0001 to 0050, all on the first pallet.
        for (int n = 1; n <= 50; n++) {
            scan(piece("8000001304", n));
        }
        assertEquals("1/50", text(scan, R.id.cp_mini));
        assertEquals("50 件", text(scan, R.id.tv_jituo_number));

        // a full pallet drops the scan and asks
        scan(piece("8000001304", 51));
        // The 51st piece is not counted; the dialog asks instead.
        assertEquals("该托已达50件，是否继续？", shown());
        // Cancel drops the piece, so the counts stay at 1/50.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertEquals("1/50", text(scan, R.id.cp_mini));

        // a piece scanned twice is counted and recorded once
        scan(piece("8000001304", 7));
        assertEquals("重复添加", ShadowToast.getTextOfLatestToast());
        assertEquals("1/50", text(scan, R.id.cp_mini));
        // The local scan table holds a single row for the repeated piece.
        assertEquals(1, ScanDataLogic.Query("subBillCode = '80000013040007'").size());

        // the next pallet takes it
        scan.findViewById(R.id.btn_focus_tray).performClick();
        // Confirms 集新托, so the pallet count goes from 1 to 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("2 托", text(scan, R.id.tv_tuopan_number));
        scan(piece("8000001304", 51));
        assertEquals("1/51", text(scan, R.id.cp_mini));
        // The pallet counter now counts only the new pallet, while cp_mini keeps the task's
        // totals.
        assertEquals("1 件", text(scan, R.id.tv_jituo_number));

        // direction limit (the site's setting, here 2): 上海分拨中心 and 苏州网点 fit, 南京分拨中心 not
        SPTools.getInstance().saveSetValue("directionCount", 2);
        scan(piece("8000001305", 1));
        // Waits, because the new waybill's direction is checked before the count changes.
        assertTrue(idleUntil(() -> "2/52".equals(text(scan, R.id.cp_mini)), 10));
        scan(piece("8000001306", 1));
        assertTrue(idleUntil(() -> "该托已达上限2个方向，不允许再集其他方向货物！".equals(shown()), 10));
        // The refused piece is counted neither in the task nor on the pallet.
        assertEquals("2/52", text(scan, R.id.cp_mini));
        assertEquals("2 件", text(scan, R.id.tv_jituo_number));
    }

    @Test
    public void newPalletAndPalletRevise() throws Exception {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        ActivityController<UnLoadinghastaskscanActivity> c = toScan(fetch(taskList(menu), "JJD20240613000005"));
        UnLoadinghastaskscanActivity scan = c.get();
        scan.findViewById(R.id.btn_focus_tray).performClick();
        // Before any scan, 集托 is refused with a toast and no dialog.
        assertEquals("任务未开始", ShadowToast.getTextOfLatestToast());
        scan("80000013080001");
        assertEquals("1 托", text(scan, R.id.tv_tuopan_number));

        scan.findViewById(R.id.btn_focus_tray).performClick();
        // With a piece on the pallet, 集托 asks first.
        assertEquals("是否开始集新托？", shown());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals("2 托", text(scan, R.id.tv_tuopan_number));
        // The new pallet starts empty.
        assertEquals("0 件", text(scan, R.id.tv_jituo_number));
        scan.findViewById(R.id.btn_focus_tray).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // A second new pallet is refused while the current one is empty.
        assertEquals("请先扫描再点集托", shown());
        scan("80000013080002");

        // the pallets reach the stand-in, then 集托修改 shows the current one
        TestSupport.startUploads();
        assertTrue(idleUntil(() -> FocusTrayLogic.queryAll("uploadStatus != 1").isEmpty(), 30));
        PalletReviseBindingActivity revise = (PalletReviseBindingActivity) tap(c, R.id.btn_focus_revision).get();
        assertTrue(idleUntil(() -> "1件".equals(text(revise, R.id.tv_total_count)), 10));

        // 插入 a piece of another waybill, 拆除 the scanned one, each saved to the stand-in
        revise.findViewById(R.id.insert).performClick();
        // After 插入, the scan picks the piece to insert.
        scan("80000013090001");
        // selectEntity is private, so it is read by reflection; a non-null palletCode shows the
        // scanned piece has been looked up.
        Field picked = PalletReviseBindingActivity.class.getDeclaredField("selectEntity");
        picked.setAccessible(true);
        assertTrue(idleUntil(() -> {
            try {
                return ((FocusTrayEntity) picked.get(revise)).getPalletCode() != null;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }, 10));
        // 保存 is wired through android:onClick, so it is found by its label rather than by id.
        press(revise.getWindow().getDecorView(), "保存");
        assertTrue(idleUntil(() -> "2件".equals(text(revise, R.id.tv_total_count)), 10));
        revise.findViewById(R.id.dismantle).performClick();
        // After 拆除, scanning the pallet's own piece marks it for removal.
        scan("80000013080002");
        press(revise.getWindow().getDecorView(), "保存");
        assertTrue(idleUntil(() -> "1件".equals(text(revise, R.id.tv_total_count)), 10));

        press(revise.getWindow().getDecorView(), "返回");
        // Robolectric does not route the result itself, so the revise screen's result code and
        // intent are handed back to the scan screen here.
        shadowOf(scan).receiveResult(revise.getIntent(), shadowOf(revise).getResultCode(), shadowOf(revise).getResultIntent());
        back(c);
        // After the insert and the dismantle the current pallet again holds one piece, and the
        // pallet count is unchanged.
        assertEquals("1 件", text(scan, R.id.tv_jituo_number));
        assertEquals("2 托", text(scan, R.id.tv_tuopan_number));
    }

    @Test
    public void discrepancyReportWithAPhoto() throws Exception {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        // 系统设置 → 5.数据下载 → 差错类型
        ActivityController<Activity> settings = tap(menu, R.id.mitf_btn_system);
        AdapterView<?> grid = (AdapterView<?>) settings.get().findViewById(R.id.system_set_main_list);
        // The fifth entry of the settings grid (index 4), 数据下载.
        grid.performItemClick(grid.getChildAt(4), 4, grid.getItemIdAtPosition(4));
        ActivityController<Activity> download = forward(settings);
        ((CompoundButton) download.get().findViewById(R.id.error_type)).setChecked(true);
        // Only the error-type box is ticked, so submit downloads just those types.
        download.get().findViewById(R.id.submit).performClick();
        // Rows with status 1 show the download has been stored locally.
        assertTrue(idleUntil(() -> ErrorTypeLogic.Query("status = 1").size() > 0, 10));
        // Stops the download screen so that the menu can be brought back in front.
        download.pause().stop();
        back(menu);

        ActivityController<UnLoadinghastaskscanActivity> c = toScan(fetch(taskList(menu), "JJD20240613000006"));
        // 差错上报 from the scan screen.
        Activity report = tap(c, R.id.btn_slip_report).get();
        idle();
        // The plate is filled in from the task.
        assertEquals("浙A67890", text(report, R.id.et_car_text));
        report.findViewById(R.id.bt_upload).performClick();
        idle();
        // The checks run in order: waybill number, then photo, then error count, each refusing
        // with its own toast.
        assertEquals("请先填写运单号", ShadowToast.getTextOfLatestToast());
        scan("80000013100001");
        // Scanning a piece fills in the waybill number, the barcode's first ten digits.
        assertTrue(idleUntil(() -> "8000001310".equals(text(report, R.id.et_taskNo)), 10));
        report.findViewById(R.id.bt_upload).performClick();
        idle();
        assertEquals("请先拍照，至少上传一张照片", ShadowToast.getTextOfLatestToast());
        // The camera icon opens the camera, and photo returns a picture to the report.
        report.findViewById(R.id.iv_camera).performClick();
        photo(report);
        report.findViewById(R.id.bt_upload).performClick();
        idle();
        assertEquals("差错件数不允许为空", ShadowToast.getTextOfLatestToast());
        type(report, R.id.et_error_count, "1");
        report.findViewById(R.id.bt_upload).performClick();
        assertTrue(idleUntil(() -> "差错申报成功".equals(ShadowToast.getTextOfLatestToast()), 10));
        // A successful report closes the screen.
        assertTrue(report.isFinishing());
    }
}
