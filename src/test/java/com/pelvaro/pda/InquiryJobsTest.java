/*
 * Drives the comprehensive-inquiry screens end to end under Robolectric: the information centre,
 * the weight query, local history and the internal exception report. Barcodes are fed in through
 * ScannerDevice. Every walk follows one pattern: tap a view, forward the controller to the
 * activity it started, then idle or idleUntil so queued replies arrive before anything is
 * asserted. The exception report and waybill-rule tests need base data first, so they run the
 * data-download screen. The rule tests seed pause records or scan records directly.
 */
package com.pelvaro.pda;

import static com.pelvaro.pda.TestSupport.scan;
import static com.pelvaro.pda.TestSupport.toast;
import static com.pelvaro.pda.TestSupport.forward;
import static com.pelvaro.pda.TestSupport.idle;
import static com.pelvaro.pda.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.finalteam.galleryfinal.CameraActivity;

import com.pelvaro.pda.activity.InfObvioustask;
import com.pelvaro.pda.activity.LoadingscanActivity;
import com.pelvaro.pda.activity.MaininterfaceActivity;
import com.pelvaro.pda.activity.UnloadingScanActivity;
import com.pelvaro.pda.device.ScannerDevice;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.logic.LocalImgLogic;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.utils.FileHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Comprehensive inquiry through the real screens: main menu → 综合查询, against the server
 * stand-in, barcodes from the scanner stand-in. The seed's lists JJD20240616000001…3 and waybills
 * 80000016xx are this class's own; only JJD20240616000001 is returned.
 */
@RunWith(RobolectricTestRunner.class)
public class InquiryJobsTest {
    private static final String RETURNED = "JJD20240616000001";   // 上海 → 南京, 装车, returned in the information centre
    private static final String INBOUND = "JJD20240616000002";    // 南京 → 上海, 卸车
    private static final String OUTBOUND = "JJD20240616000003";   // 上海 → 南京, 装车: 8000001601 (2 件)

    /** Login → main menu → 综合查询. */
    private static ActivityController<Activity> inquiry() {
        // Returns the main-menu controller, already logged in as this user.
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        ScannerDevice.install(menu.get());
        return tap(menu, R.id.mitf_btn_information);
    }

    /** Taps a button and follows to the screen it starts. */
    private static <T extends Activity> ActivityController<T> tap(ActivityController<?> c, int id) {
        // The click starts the next activity, and forward hands back a controller for it, so calls
        // can be chained screen by screen.
        c.get().findViewById(id).performClick();
        return forward(c);
    }

    /** 综合查询 → 信息中心, once the task counts are in. */
    private static ActivityController<Activity> centre(ActivityController<Activity> inquiry) {
        // The inquiry screen may have been stopped under an earlier centre or list. Restarting it
        // puts it back in front before the button is tapped again.
        inquiry.restart().resume();
        ActivityController<Activity> centre = tap(inquiry, R.id.bt_task_manage);
        // The unload count stays empty until the task-count reply arrives, so non-empty text marks
        // the centre as ready. If idleUntil times out it returns false and the assertion fails.
        assertTrue(idleUntil(() -> text(centre.get(), R.id.tv_unload).length() > 0));
        return centre;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    /** Back on a screen that stayed below. */
    private static <T extends Activity> ActivityController<T> restart(ActivityController<T> c) {
        return c.restart().resume();
    }

    /** 系统设置 → 5.数据下载 → 全选 → 下载, until the four downloads have answered. */
    private static void download(ActivityController<MaininterfaceActivity> menu) {
        ActivityController<Activity> settings = tap(menu, R.id.mitf_btn_system);
        AdapterView<?> grid = settings.get().findViewById(R.id.system_set_main_list);
        // Position 4 is the fifth cell of the settings grid, the data-download entry.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        ActivityController<Activity> d = forward(settings);
        ((CheckBox) d.get().findViewById(R.id.isCheckALL)).setChecked(true);
        // The toast count is taken before submitting. Each of the four selected downloads shows
        // one toast, so a rise of exactly four means all of them have answered.
        int before = ShadowToast.shownToastCount();
        d.get().findViewById(R.id.submit).performClick();
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() == before + 4));
        // The download and settings screens are both closed so that the menu is in front again for
        // the caller's restart.
        TestSupport.close(d);
        TestSupport.close(settings);
    }

    /** Opens a drop list (the arrow right of the field) and picks the row with that text. */
    private static void pick(Activity a, int id, String name) {
        ((ViewGroup) a.findViewById(id)).getChildAt(1).performClick();
        // The drop list opened by the arrow is the most recently created ListPopupWindow.
        ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow();
        // Rows are matched on their toString text. If no row matches, the loop ends and an
        // AssertionError naming the missing text is thrown.
        for (int i = 0; i < list.getListView().getCount(); i++) {
            if (name.equals(list.getListView().getItemAtPosition(i).toString())) {
                list.performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    /** A picture in the device's DCIM folder, newer than those before. */
    private static File picture(String name) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // Each pixel gets a value computed from its coordinates before the image is written as a
        // JPEG.
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                img.setRGB(x, y, x * y * 2654435 + x);
            }
        }
        File f = new File(dir, name);
        ImageIO.write(img, "jpg", f);
        // The modification time is pushed ahead by one second for each file in the folder,
        // counting the new one. The first picture gets now + 1000 ms and the second now + 2000 ms,
        // so the latest one sorts newest even when both are written within the same clock second.
        f.setLastModified(System.currentTimeMillis() + dir.list().length * 1000L);
        return f;
    }

    /** The add cell of the photo grid, then 相册 (item_popupwindows_Photo) or 拍照 (item_popupwindows_camera). */
    private static void addPhotos(Activity r, int source) {
        GridView grid = r.findViewById(R.id.inner_gridView1);
        // Position 0 is the add cell; no row view is passed with the click.
        grid.performItemClick(null, 0, 0);
        // The chooser between album and camera is the latest popup window the app has shown; the
        // caller's id picks the button inside it.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(source).performClick();
        idle();
    }

    /** The row of a task in an information-centre list, or -1. */
    private static int row(Activity list, String taskNo) {
        // Scans the adapter's TaskRecord items and compares their list numbers.
        AdapterView<?> rows = list.findViewById(R.id.list_tmp_task1);
        for (int i = 0; i < rows.getCount(); i++) {
            if (taskNo.equals(((TaskRecord) rows.getItemAtPosition(i)).getEwbsListNo())) {
                return i;
            }
        }
        return -1;
    }

    /** Ticks a task's box (the adapter renames each box to its row number). */
    private static void tick(Activity list, String taskNo) {
        AdapterView<?> rows = list.findViewById(R.id.list_tmp_task1);
        // populateItems lays the rows out so that getChildAt returns real row views for the
        // checkbox click that follows.
        shadowOf((ListView) rows).populateItems();
        int at = row(list, taskNo);
        ((ViewGroup) rows.getChildAt(at)).getChildAt(0).performClick();
    }

    private static void doubleTap(Activity list, String taskNo) {
        AdapterView<?> rows = list.findViewById(R.id.list_tmp_task1);
        int at = row(list, taskNo);
        // Two item clicks on the same row count as a double tap, which opens the task details.
        rows.performItemClick(rows.getChildAt(at), at, at);
        rows.performItemClick(rows.getChildAt(at), at, at);
    }

    private static String started(Activity a, String extra) {
        // Takes the intent of the activity the screen started last and joins its class name and
        // the requested extra, so one assertEquals checks both.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getClassName() + ":" + i.getStringExtra(extra);
    }

    // ---------------------------------------------------------------- information centre

    @Test
    public void taskInformationCentre() {
        ActivityController<Activity> inquiry = inquiry();
        // Inside the centre, the same button id opens the loading task list.
        ActivityController<Activity> loads = tap(centre(inquiry), R.id.bt_task_manage);
        Activity l = loads.get();
        assertTrue(row(l, RETURNED) >= 0 && row(l, OUTBOUND) >= 0);
        // The inbound task is an unloading task, so it must not appear in the loading list.
        assertEquals("装车任务 only", -1, row(l, INBOUND));

        // 退回: tick, 退回, pick a reason, 确定
        tick(l, RETURNED);
        l.findViewById(R.id.tuihui).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.Spinner01)).setSelection(3);
        // Idling after the spinner selection lets the selection be handled before 确定 is pressed.
        idle();
        d.findViewById(R.id.ok_btn).performClick();
        assertTrue(idleUntil(() -> "退回成功！".equals(toast())));
        // The returned row disappears from the open list straight away, without a reload.
        assertEquals(-1, row(l, RETURNED));
        assertFalse(d.isShowing());

        // the server no longer offers it; 执行 → 装车扫描 set-up with the task
        ActivityController<Activity> centre = centre(inquiry);
        l = tap(centre, R.id.bt_task_manage).get();
        assertEquals(-1, row(l, RETURNED));
        tick(l, OUTBOUND);
        l.findViewById(R.id.zhixing).performClick();
        assertEquals(LoadingscanActivity.class.getName() + ":" + OUTBOUND, started(l, "taskNo"));
        // Executing a task both starts the loading set-up screen and finishes the list.
        assertTrue(l.isFinishing());

        // 卸车: double-tap a row for its details, then 执行
        centre.restart().resume();
        ActivityController<Activity> unloads = tap(centre, R.id.bt_ane_dynamic);
        Activity u = unloads.get();
        doubleTap(u, INBOUND);
        ActivityController<Activity> detail = forward(unloads);
        Activity t = detail.get();
        assertEquals(InfObvioustask.class, t.getClass());
        assertEquals(INBOUND, text(t, R.id.task_id));
        // The details screen shows the task's platform, vehicle plate, vehicle length and site
        // from the reply.
        assertEquals("002", text(t, R.id.et_xg));
        assertEquals("浙A67890", text(t, R.id.car_id));
        assertEquals("17.5米", text(t, R.id.d_s_d));
        assertEquals("南京分拨中心", text(t, R.id.x_y_z));
        assertEquals(View.VISIBLE, t.findViewById(R.id.up_station).getVisibility());
        // The details screen is closed and the unload list resumed before ticking, because tick
        // needs laid-out rows.
        TestSupport.close(detail);
        unloads.restart().resume();
        tick(u, INBOUND);
        u.findViewById(R.id.zhixing).performClick();
        assertEquals(UnloadingScanActivity.class.getName() + ":" + INBOUND, started(u, "taskNo"));
    }

    // ---------------------------------------------------------------- weight query

    @Test
    public void weightQueryByScannedPiece() {
        ActivityController<Activity> weight = tap(inquiry(), R.id.inquerys);
        Activity w = weight.get();
        w.findViewById(R.id.btn_query).performClick();
        // Querying before anything is scanned is refused with a toast saying that the piece number
        // may not be empty.
        assertEquals("子单号不能为空", toast());

        // Scanning a fourteen-digit piece fills in its waybill: the main code shown is the first
        // ten digits, so 80000016020002 becomes 8000001602.
        scan("80000016020002");
        assertTrue(idleUntil(() -> text(w, R.id.tv_main_code).length() > 0));
        assertEquals("8000001602", text(w, R.id.tv_main_code));
        assertEquals("零", text(w, R.id.tv_type));
        assertEquals("3", text(w, R.id.tv_open_bill));
        assertEquals("0.42", text(w, R.id.tv_volume));
        assertEquals("45.5", text(w, R.id.tv_real_weight));
        assertEquals("charged weight × pieces", "48.0", text(w, R.id.tv_he_weight));

        // Opens the list of pieces for the waybill shown.
        Activity pieces = tap(weight, R.id.btn_subcode_info).get();
        assertEquals("8000001602", text(pieces, R.id.tv_my_code));
        ListView rows = pieces.findViewById(R.id.lv_data);
        shadowOf(rows).populateItems();
        assertEquals(3, rows.getCount());
        // The third row is piece 0003, which has not been scanned.
        assertEquals("80000016020003", text(rows.getChildAt(2), R.id.sub_code));
        assertEquals("未扫描", text(rows.getChildAt(2), R.id.state));
    }

    // ---------------------------------------------------------------- local history

    @Test
    public void localOperationHistory() {
        ActivityController<Activity> inquiry = inquiry();
        // a loading scan of the device: 信息中心 → 装车 → 执行 → 装车扫描
        Activity l = tap(centre(inquiry), R.id.bt_task_manage).get();
        // Performs a real loading scan first, so that local history has a record to find.
        tick(l, OUTBOUND);
        l.findViewById(R.id.zhixing).performClick();
        ActivityController<Activity> down = TestSupport.next(l);
        assertTrue(idleUntil(() -> text(down.get(), R.id.car_id).length() > 0));
        ((TextView) down.get().findViewById(R.id.et_xg)).setText("3");
        // btn_xg applies the typed platform number before submitting the set-up.
        down.get().findViewById(R.id.btn_xg).performClick();
        ActivityController<Activity> loading = tap(down, R.id.submit);
        scan("80000016010002");
        // The scan screen is closed before returning to the inquiry menu.
        TestSupport.close(loading);

        ActivityController<Activity> local = tap(restart(inquiry), R.id.local_inquery);
        Activity n = local.get();
        // Scanning a waybill number searches local history for every piece of that waybill.
        scan("8000001601");
        ListView rows = n.findViewById(R.id.lv_record);
        assertTrue(idleUntil(() -> rows.getCount() > 0));
        shadowOf(rows).populateItems();
        // Only piece 0002 was scanned, so exactly one record is listed.
        assertEquals(1, rows.getCount());
        View r = rows.getChildAt(0);
        assertEquals("8000001601", text(r, R.id.tv_main_code));
        assertEquals("80000016010002", text(r, R.id.tv_subcode));
        // The time column shows today's date as month-day.
        assertEquals(new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date()), text(r, R.id.tv_time));
        assertEquals("装车", text(r, R.id.tv_type));

        ((TextView) n.findViewById(R.id.search_key)).setText("80000016010001");
        n.findViewById(R.id.btn_query).performClick();
        // Piece 0001 was never scanned on this device, so the query ends in a toast rather than a
        // row.
        assertTrue(idleUntil(() -> "本机未扫描！".equals(toast())));
    }

    // ---------------------------------------------------------------- internal exception report

    @Test
    public void internalExceptionReport() throws Exception {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        ScannerDevice.install(menu.get());
        // The report's categories and types come from downloaded base data. Without the download,
        // opening the report only shows a toast, as exceptionReportChecksInOrder shows.
        download(menu);
        ActivityController<Activity> report = tap(tap(restart(menu), R.id.mitf_btn_information), R.id.error_reprot);
        Activity r = report.get();
        // The category is picked before the type, matching the order in which the send checks
        // them.
        pick(r, R.id.inner_et_error_kind, "操作违规");
        pick(r, R.id.inner_et_error_type, "野蛮装卸");
        assertEquals("必填,请手输或扫描", ((TextView) r.findViewById(R.id.inner_odd_numbers)).getHint().toString());
        scan("80000016020001");
        assertEquals("80000016020001", text(r, R.id.inner_odd_numbers));
        ((TextView) r.findViewById(R.id.inner_people_master)).setText("LS");
        // Typing an employee code into the responsible-person field replaces it with that person's
        // name.
        assertEquals("李四", text(r, R.id.inner_people_master));

        // the picker's folder, where the screen keeps its compressed copies (FileHandle fixed its
        // path in the first test of this process; each Robolectric test has its own storage)
        new File(FileHandle.INNER_PHOTO_PATH).mkdirs();
        // One picture is placed in the gallery folder so that the album choice has something to
        // pick.
        picture("a.jpg");
        addPhotos(r, R.id.item_popupwindows_Photo);
        // The camera is installed before 拍照 is chosen, so that the next started activity is
        // CameraActivity.
        TestSupport.installCamera();
        addPhotos(r, R.id.item_popupwindows_camera);
        ActivityController<CameraActivity> cam = TestSupport.open(CameraActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The capture request CameraActivity sends is answered with TestSupport.takePhoto's
        // result; the camera screen then finishes.
        Intent capture = shadowOf(cam.get()).getNextStartedActivityForResult().intent;
        shadowOf(cam.get()).receiveResult(capture, Activity.RESULT_OK, TestSupport.takePhoto(capture));
        assertTrue(cam.get().isFinishing());
        GridView grid = r.findViewById(R.id.inner_gridView1);
        assertEquals("add cell + picked + taken", 3, grid.getAdapter().getCount());
        // Tapping a photo shows a dialog. A long press on cell 0 must not show a new one, so the
        // latest dialog has to be the same object afterwards.
        grid.getOnItemClickListener().onItemClick(grid, null, 1, 1);           // a tap on a photo,
        Dialog shown = ShadowDialog.getLatestDialog();
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);   // then a long press on the add cell
        assertTrue("the add cell offers no deletion", shown == ShadowDialog.getLatestDialog());
        // each pick saves every photo again under a new name: the picked one twice
        assertEquals(3, LocalImgLogic.queryImgs("").size());

        // The newspapers button sends the report.
        r.findViewById(R.id.newspapers).performClick();
        assertTrue(idleUntil(() -> "异常申报成功".equals(toast())));
        assertTrue(r.isFinishing());
        assertEquals("the sent photos' rows are gone", 1, LocalImgLogic.queryImgs("").size());
        assertEquals("the picker's folder is emptied", 0, new File(Environment.getExternalStorageDirectory(), "DCIM/GalleryFinal").list().length);
    }

    // ---------------------------------------------------------------- rules

    private static void pause(String taskNo, int saveType) {
        // Writes a pause record straight into the table. The tests use save type 3 for a loading
        // task and 4 for an unloading task; the time is fixed.
        PauseDataBean b = new PauseDataBean();
        b.setTaskNo(taskNo);
        b.setSaveType(saveType);
        b.setSaveTime("2024-06-16 10:00:00");
        PauseDataLogic.insertSite(Collections.singletonList(b));
    }

    private static boolean ticked(Activity list, String taskNo) {
        AdapterView<?> rows = list.findViewById(R.id.list_tmp_task1);
        // The checkbox is the first child of each row view.
        return ((CheckBox) ((ViewGroup) rows.getChildAt(row(list, taskNo))).getChildAt(0)).isChecked();
    }

    @Test
    public void taskListsNeedOneTickedTaskThatIsNotPaused() {
        ActivityController<Activity> inquiry = inquiry();
        ActivityController<Activity> centre = centre(inquiry);
        AdapterView<?> loadRows = tap(centre, R.id.bt_task_manage).get().findViewById(R.id.list_tmp_task1);
        Activity l = (Activity) loadRows.getContext();
        // The centre's badge must equal the number of rows in the loading list.
        assertEquals("the badge counts the list", String.valueOf(loadRows.getCount()), text(centre.get(), R.id.tv_hande));
        // With nothing ticked, both execute and return are refused with the same toast.
        l.findViewById(R.id.zhixing).performClick();
        assertEquals("请勾选装车任务", toast());
        l.findViewById(R.id.tuihui).performClick();
        assertEquals("请勾选装车任务", toast());

        // one tick at a time; a double tap needs the same row twice
        tick(l, RETURNED);
        tick(l, OUTBOUND);
        assertFalse(ticked(l, RETURNED));
        // Single clicks on two different rows must start nothing, since a double tap needs the
        // same row twice.
        loadRows.performItemClick(null, row(l, RETURNED), 0);
        loadRows.performItemClick(null, row(l, OUTBOUND), 0);
        assertEquals(null, shadowOf(l).peekNextStartedActivity());

        // Pausing OUTBOUND, which is still ticked, blocks both execute and return, and the list
        // stays open.
        pause(OUTBOUND, 3);
        l.findViewById(R.id.zhixing).performClick();
        assertEquals("该任务数据已暂存，请从装车暂存集执行！", toast());
        l.findViewById(R.id.tuihui).performClick();
        assertEquals("该任务已暂存，请先放弃任务！", toast());
        assertEquals(null, shadowOf(l).peekNextStartedActivity());
        assertFalse(l.isFinishing());

        // The unloading list follows the same rules, with its own paused message.
        restart(centre);
        Activity u = tap(centre, R.id.bt_ane_dynamic).get();
        u.findViewById(R.id.zhixing).performClick();
        assertEquals("请勾选卸车任务", toast());
        pause(INBOUND, 4);
        tick(u, INBOUND);
        u.findViewById(R.id.zhixing).performClick();
        assertEquals("该任务数据已暂存，请从卸车暂存集执行！", toast());
        u.findViewById(R.id.tuihui).performClick();
        assertEquals("该任务已暂存，请先放弃任务！", toast());
        assertEquals(null, shadowOf(u).peekNextStartedActivity());
    }

    @Test
    public void localHistoryNamesEachOperation() {
        ActivityController<Activity> local = tap(inquiry(), R.id.local_inquery);
        // Each pair is a piece suffix and a scan type, all for waybill 8000001699: pieces 0001,
        // 0002 and 0003 with five records in all.
        String[][] done = {{"0001", "03"}, {"0001", "31"}, {"0002", "28"}, {"0002", "30"}, {"0003", "99"}};
        for (String[] d : done) {
            ScanDataEntity e = new ScanDataEntity();
            e.setBillCode("8000001699");
            e.setSubBillCode("8000001699" + d[0]);
            e.setScanType(d[1]);
            e.setScanTime(new Date());
            // Records are inserted straight through AppData, with no scan screen involved.
            AppData.getInstance().insertScanData(e);
        }
        Activity n = local.get();
        ListView rows = n.findViewById(R.id.lv_record);
        // Scanning a piece lists only that piece's records; piece 0002 has two, types 28 and 30.
        scan("80000016990002");
        assertTrue(idleUntil(() -> rows.getCount() == 2));
        // Scanning the waybill number lists all five records.
        scan("8000001699");
        assertTrue(idleUntil(() -> rows.getCount() == 5));
        shadowOf(rows).populateItems();
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            types.append(text(rows.getChildAt(i), R.id.tv_type)).append(',');
        }
        // Rows come in insertion order, and each type code is shown by name: 03 卸车, 31 卸车删除, 28 清仓
        // and 30 装车删除. Code 99 has no name and is shown as it is.
        assertEquals("卸车,卸车删除,清仓,装车删除,99,", types.toString());
    }

    @Test
    public void waybillRulesOnceDownloaded() {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        ScannerDevice.install(menu.get());
        // The rules exist only after the data download, so it runs first.
        download(menu);
        ActivityController<Activity> inquiry = tap(restart(menu), R.id.mitf_btn_information);
        ActivityController<Activity> weight = tap(inquiry, R.id.inquerys);
        // The weight query expects a piece number, so a ten-digit waybill number is refused.
        scan("8000001602");
        assertEquals("a piece, not a waybill", "不符合运单规则", toast());
        TestSupport.close(weight);
        ActivityController<Activity> local = tap(restart(inquiry), R.id.local_inquery);
        // A task number fails the waybill rules, and the search field is left empty.
        scan("JJD20240616000003");
        assertEquals("不符合运单规则", toast());
        assertEquals("", text(local.get(), R.id.search_key));
    }

    @Test
    public void exceptionReportChecksInOrder() throws Exception {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        ScannerDevice.install(menu.get());
        ActivityController<Activity> inquiry = tap(menu, R.id.mitf_btn_information);
        // Before any download, opening the report shows a toast pointing to the data download, and
        // the screen is closed.
        TestSupport.close(tap(inquiry, R.id.error_reprot));
        assertEquals("请到 系统设置 → 数据下载 更新内部差错类型基础资料", toast());
        TestSupport.close(inquiry);
        // After the download the report opens normally.
        download(restart(menu));

        Activity r = tap(tap(restart(menu), R.id.mitf_btn_information), R.id.error_reprot).get();
        View send = r.findViewById(R.id.newspapers);
        new File(FileHandle.INNER_PHOTO_PATH).mkdirs();
        // The send checks run in a fixed order, each one stopping the send with its own toast: at
        // least one photo, then category, then type, then number.
        click(send);
        assertEquals("请先拍照，至少上传一张照片", toast());
        picture("b.jpg");
        addPhotos(r, R.id.item_popupwindows_Photo);
        click(send);
        assertEquals("异常类别不允许为空", toast());
        pick(r, R.id.inner_et_error_kind, "操作违规");
        click(send);
        assertEquals("异常类型不允许为空", toast());
        pick(r, R.id.inner_et_error_type, "野蛮装卸");
        click(send);
        assertEquals("请先填写单号", toast());
        // The tv_ask button shows the chosen type's description in a dialog.
        r.findViewById(R.id.tv_ask).performClick();
        assertEquals("抛扔、踩踏货物", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

        ((TextView) r.findViewById(R.id.inner_odd_numbers)).setText("12345");
        // 12345 fails the waybill rules.
        click(send);
        assertEquals("不符合运单规则", toast());
        ((TextView) r.findViewById(R.id.inner_odd_numbers)).setText("8000001602");
        TextView who = r.findViewById(R.id.inner_people_master);
        // A name that does not belong to this site is refused.
        who.setText("王八");
        click(send);
        assertEquals("责任人非本分拨，请正确填写", toast());
        // A known employee code resolves to a name in place.
        who.setText("100002");
        assertEquals("李四", who.getText().toString());
        ConnectivityManager cm = (ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the last check stops the send with a network-error toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(send);
        assertEquals("网络连接异常，请检查网络！", toast());

        // Tapping the title acts as back. Because there is unsaved input, it asks for
        // confirmation, and the screen closes only on 确定.
        r.findViewById(R.id.title).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("有记录未保存，是否返回？", ((TextView) d.findViewById(R.id.message_tv)).getText().toString());
        assertFalse(r.isFinishing());
        d.findViewById(R.id.ok_btn).performClick();
        assertTrue(r.isFinishing());
    }
}
