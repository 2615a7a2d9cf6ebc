/*
 * Drives the offline loading and unloading screens end to end under Robolectric and checks what
 * each leaves behind: toasts, on-screen counters, and rows in the local scan, waybill and photo
 * stores. Each test logs in, then walks from the menu into an offline screen with the helpers
 * open, back, site, submit and bind. Those helpers keep the order Android itself uses: tap, wait
 * for the started intent, pause the parent, build the child, and once the child finishes deliver
 * its result and resume the parent. Per-test state is set up by handheld and torn down by end.
 */
package com.pelvaro.pda;

import static com.pelvaro.pda.TestSupport.idle;
import static com.pelvaro.pda.TestSupport.idleUntil;
import static com.pelvaro.pda.TestSupport.network;
import static com.pelvaro.pda.TestSupport.photo;
import static com.pelvaro.pda.TestSupport.scan;
import static com.pelvaro.pda.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvaro.pda.activity.MaininterfaceActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.entiy.TeamBean;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.LoadAndUnloadUploadImageLogic;
import com.pelvaro.pda.logic.PdaEwbInfoLogic;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.service.LoadService;
import com.pelvaro.pda.utils.SPTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Offline loading and unloading through the real screens: main menu → 装车/卸车 → 无网络…,
 * barcodes from the scanner stand-in, photos from a camera stand-in, the network switched off and
 * on. The seed's tasks JJD20240612000001 (上海 → 杭州) / …0002 (杭州 → 上海, departed) and waybills
 * 80000012xx are this class's own.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {
    /**
     * A loading handover list; tests scan it as a barcode in the binding screen and query stored
     * rows by it as taskCode.
     */
    static final String LOAD = "JJD20240612000001";
    static final String UNLOAD = "JJD20240612000002";

    // ---------------------------------------------------------------- screens and devices

    /** Taps a view and opens the screen it starts; the tapped screen goes to the background. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> from, int id) {
        from.get().findViewById(id).performClick();
        // The click may start the screen from posted work, so this idles until an intent appears;
        // peeking leaves the intent queued for TestSupport.next to read.
        idleUntil(() -> shadowOf(from.get()).peekNextStartedActivity() != null);
        // Pausing the parent first reproduces what Android does when a new screen covers it, so
        // the parent's onPause code has run before the child is built.
        from.pause();
        return TestSupport.next(from.get());
    }

    /** A screen has closed: its result goes to the screen below, which comes back. */
    static void back(ActivityController<?> parent, Activity child) {
        // Only a finished screen's result is final, so this fails fast if the child has not called
        // finish.
        assertTrue(child.isFinishing());
        // Robolectric matches the child's intent to the parent's startActivityForResult request
        // and calls onActivityResult with the code and data the child set.
        shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // onActivityResult runs before onResume, as on a device; idle then lets work posted by
        // either callback finish.
        parent.resume();
        idle();
    }

    static void click(ActivityController<?> c, int id) {
        // idle drains the main looper, so handlers posted by the click have run before the caller
        // asserts.
        c.get().findViewById(id).performClick();
        idle();
    }

    static String text(ActivityController<?> c, int id) {
        // Works for buttons and edit fields too, since both extend TextView; any other view type
        // throws ClassCastException.
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    /**
     * No idle here: text watchers run at once, but anything they post waits for the next click or
     * idle.
     */
    static void type(ActivityController<?> c, int id, String s) {
        ((TextView) c.get().findViewById(id)).setText(s);
    }

    /** 下一站/上一站 查询: type four letters of the site code, tap the site, 确认. */
    static void site(ActivityController<?> screen, String code) {
        ActivityController<Activity> sel = open(screen, R.id.btn_search);
        type(sel, R.id.search_key, code);
        AdapterView<?> sites = (AdapterView<?>) sel.get().findViewById(R.id.dept_listview);
        // Taps the first laid-out row, so the typed code must match at least one site; otherwise
        // getChildAt(0) returns null.
        sites.performItemClick(sites.getChildAt(0), 0, 0);
        idle();
        // The row tap raises a confirmation AlertDialog; its positive button accepts the site.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        back(screen, sel.get());
    }

    /** 提交 and its confirmation (the code 159357 when asked for it). */
    static void submit(ActivityController<?> c) {
        click(c, R.id.submit);
        // getLatestDialog returns the last dialog shown in this test, so this relies on 提交 having
        // just opened the code dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.validation)).setText("159357");
        // q_d is the dialog's confirm button; idle lets the lookup and the start of the binding
        // screen it triggers run.
        d.findViewById(R.id.q_d).performClick();
        idle();
    }

    /** Scan the handover number on 离线任务号 and confirm; the screen hands the task number back. */
    static void bind(ActivityController<?> screen, String taskNo) {
        // The binding screen is started by submit's confirmation, so this waits for its intent
        // before pausing the offline screen.
        idleUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        screen.pause();
        ActivityController<Activity> dlg = TestSupport.next(screen.get());
        scan(taskNo);
        // tv_site1 fills only once the scanned list has been looked up and accepted, so confirming
        // earlier would be refused.
        idleUntil(() -> text(dlg, R.id.tv_site1).length() > 0);
        click(dlg, R.id.tv_y);
        click(dlg, R.id.tv_y);                                                 // a second tap before it closes
        // The screen may close from posted work after the tap, so this waits until it finishes
        // before handing its result back.
        idleUntil(() -> dlg.get().isFinishing());
        back(screen, dlg.get());
    }

    @Before
    public void handheld() {
        TestSupport.handheld();
    }

    /** LoadService's timers are static and would outlive the test: stop them, as the process's end would. */
    @After
    public void end() {
        TestSupport.stopTimers();
    }

    // ---------------------------------------------------------------- jobs

    /** Offline loading, from the main menu to the success screen; the scans wait for upload. */
    @Test
    public void offlineLoading() throws Exception {
        // Employee 100001 is the logged-in user whose number later appears as the crew on each
        // scan row.
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        // The network is off before the menu tap, so this job goes through the offline screens.
        network(false);
        ActivityController<Activity> loading = open(menu, R.id.mitf_btn_loading);
        ActivityController<Activity> off = open(loading, R.id.no_net_loading_car);
        scan("80000012010001");
        // A scan taken before any destination is chosen is refused with a toast and not counted.
        assertEquals("请先选择目的地", toast());

        site(off, "HZ00");
        assertEquals("杭州分拨中心", text(off, R.id.station));
        scan("80000012010001");
        scan("80000012020001");
        scan("80000012010001");
        // The third scan repeats the first piece, so only two distinct pieces are held at this
        // point.
        assertEquals("重复扫描", toast());

        ActivityController<Activity> add = open(off, R.id.add_view);          // 手加件
        type(add, R.id.et_code, "80000012010002");
        click(add, R.id.btn_add);
        click(add, R.id.submit);
        back(off, add.get());
        ActivityController<Activity> del = open(off, R.id.delete_view);       // 手减件
        scan("80000012010001");
        click(del, R.id.submit);
        back(off, del.get());
        // Worked count: 2 distinct scans, plus 80000012010002 added by hand, minus 80000012010001
        // removed = 2 pieces; the left number stays 0 because nothing has been synced yet.
        assertEquals("0/2", text(off, R.id.sz_v));

        ActivityController<Activity> crew = open(off, R.id.btn_huoliang);     // 货量管理
        click(crew, R.id.submit);
        back(off, crew.get());

        click(off, R.id.iv_camera);
        photo(off.get());
        assertEquals(1, ((AdapterView<?>) off.get().findViewById(R.id.gv_imgs)).getAdapter().getCount());
        // The residual space is typed as 12 and is checked below as the stored value 12.0.
        type(off, R.id.et_space_position, "12");

        click(off, R.id.syn_data);
        // Syncing while offline is refused with a toast, and the counter stays at 0/2.
        assertEquals("无网络", toast());
        network(true);
        click(off, R.id.syn_data);
        // idleUntil returns whether the condition was met, so assertTrue fails if the sync never
        // brings the counter to 2/2.
        assertTrue(idleUntil(() -> text(off, R.id.sz_v).equals("2/2")));
        assertEquals("1/1", text(off, R.id.tv_dp));   // 定时达: 1 waybill, 1 piece
        assertEquals("1/1", text(off, R.id.tv_xp));   // MiNi电商小包

        submit(off);
        bind(off, LOAD);
        ActivityController<Activity> done = TestSupport.awaitNext(off.get());
        assertEquals("装车成功", text(done, R.id.submit));
        assertEquals(LOAD, text(done, R.id.et_mission_code));
        assertEquals("杭州分拨中心", text(done, R.id.et_arrived_dep));
        assertEquals("15.00", text(done, R.id.et_load_weight));

        // Ordering by subBillCode puts 80000012010002 before 80000012020001, so row 0 is the piece
        // added by hand.
        List<ScanDataEntity> rows = ScanDataLogic.Query("taskCode='" + LOAD + "' order by subBillCode");
        assertEquals(2, rows.size());
        assertEquals("80000012010002", rows.get(0).getSubBillCode());
        // Loading rows carry scan type 02; the unloading test expects 03.
        assertEquals("02", rows.get(0).getScanType());
        assertEquals("100001", rows.get(1).getMembersStr());
        // The newest submission entry must describe this task, with scan type 02 and both pieces
        // counted.
        SubmitBean sb = AppData.getInstance().getSubmitLists().get(AppData.getInstance().getSubmitLists().size() - 1);
        assertEquals(LOAD + "/02/2", sb.getTaskNo() + "/" + sb.getScanType() + "/" + sb.getScanUploadCount());
        // rdStatus = 0 selects photo records not yet uploaded; this job's record is expected to be
        // first.
        UpPictureEntity pic = LoadAndUnloadUploadImageLogic.queryImgs("rdStatus = 0").get(0);
        assertEquals("装车/12.0/1", pic.getOperationType() + "/" + pic.getResidualVolume() + "/" + pic.getOperationAttachList().size());
    }

    /**
     * Offline unloading at a 分拨 site (the camera opens on choosing it), paused and resumed
     * from 任务暂存集, submitted once the network is back; the background upload then closes the task.
     */
    @Test
    public void offlineUnloading() throws Exception {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        network(false);
        ActivityController<Activity> unload = open(menu, R.id.mitf_btn_unload);
        ActivityController<Activity> off = open(unload, R.id.no_net_unload_car);
        // The same screen layout serves unloading, with the site label changed to 上一站.
        assertEquals("上一站", text(off, R.id.key_txt));
        // The space is typed before the site is chosen, so choosing the distribution site goes
        // straight to the camera.
        type(off, R.id.et_space_position, "8");
        site(off, "HZ00");
        photo(off.get());
        scan("80000012030001");
        scan("80000012030002");
        ActivityController<Activity> add = open(off, R.id.add_view);
        scan("80000012040001");
        click(add, R.id.submit);
        back(off, add.get());
        // Three pieces: two scanned and one scanned on the 手加件 screen, none of them synced yet.
        assertEquals("0/3", text(off, R.id.sz_v));

        click(off, R.id.temp_save);                                            // 暂存
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok_btn).performClick();
        // After the confirmation, the offline screen finishes and opens the saved-jobs list.
        idleUntil(() -> shadowOf(off.get()).peekNextStartedActivity() != null);
        assertTrue(off.get().isFinishing());
        ActivityController<Activity> set = TestSupport.next(off.get());
        AdapterView<?> rows = (AdapterView<?>) set.get().findViewById(R.id.list_tmp_task);
        ((TextView) rows.getChildAt(0).findViewById(R.id.item_cb_section)).performClick();
        ActivityController<Activity> again = open(set, R.id.submit);         // resumed
        assertEquals("杭州分拨中心", text(again, R.id.et_next_station));
        // The space typed as 8 comes back as 8.0, so it was stored as a number and not as the
        // text.
        assertEquals("8.0", text(again, R.id.et_space_position));
        assertEquals(1, ((AdapterView<?>) again.get().findViewById(R.id.gv_imgs)).getAdapter().getCount());

        network(true);
        // The pieces were never synced, so submit enters the confirmation code.
        submit(again);                                                         // unsynced: code 159357
        bind(again, UNLOAD);
        ActivityController<Activity> done = TestSupport.awaitNext(again.get());
        assertEquals("卸车成功", text(done, R.id.submit));
        assertEquals(UNLOAD, text(done, R.id.et_mission_code));
        // Each of the three pieces is stored as an unloading row, with scan type 03, under the
        // bound list.
        assertEquals(3, ScanDataLogic.Query("taskCode='" + UNLOAD + "' and scanType='03'").size());

        assertEquals("卸车", LoadAndUnloadUploadImageLogic.queryImgs("ewbsListNo='" + UNLOAD + "'").get(0).getOperationType());

        TestSupport.startUploads();
        // queryImgs returns null once no unuploaded photo remains; the wait lasts until both
        // queues are empty, with 40 passed as the limit.
        assertTrue(idleUntil(() -> AppData.getInstance().getSubmitLists().isEmpty()
                && LoadAndUnloadUploadImageLogic.queryImgs("rdStatus = 0") == null, 40));
        // The unloading screen stays paused in the back stack, so its task-list button can still
        // be tapped.
        ActivityController<Activity> list = open(unload, R.id.unload_car_has_task);
        AdapterView<?> tasks = (AdapterView<?>) list.get().findViewById(R.id.list_infor_listview);
        idleUntil(() -> tasks.getAdapter().getCount() > 0);
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            // The uploaded list must no longer be offered as an open unloading task.
            assertNotEquals(UNLOAD, ((TaskRecord) tasks.getAdapter().getItem(i)).getEwbsListNo());
        }
    }

    /**
     * Binding an offline loading job to its handover list. Unsynced pieces need the code
     * 159357; the list must be downloaded and be a loading list; only synced pieces are recorded,
     * and the photo record goes with the bound list.
     */
    @Test
    public void offlineJobIsBoundToItsTask() {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        ActivityController<Activity> loading = open(menu, R.id.mitf_btn_loading);
        ActivityController<Activity> off = open(loading, R.id.no_net_loading_car);
        // No network(false) here, so the network stays on; a 网点 site such as 苏州网点 asks for no
        // photo.
        site(off, "SZ00");                                                      // 苏州网点: no photo needed
        scan("80000012010001");
        scan("80000012020001");
        scan("80000099990001");                                                // unknown to the server
        // A residual space is typed, so a photo record is made even without a photo.
        type(off, R.id.et_space_position, "5");                                // a space position makes a photo record
        click(off, R.id.submit);
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.validation)).setText("123456");
        code.findViewById(R.id.q_d).performClick();
        // A wrong code leaves the dialog open and starts no screen.
        assertTrue("a wrong code keeps the dialog", code.isShowing());
        ((TextView) code.findViewById(R.id.validation)).setText("159357");
        code.findViewById(R.id.q_d).performClick();

        idleUntil(() -> shadowOf(off.get()).peekNextStartedActivity() != null);
        off.pause();
        ActivityController<Activity> dlg = TestSupport.next(off.get());
        // Confirming before any list is scanned is refused with a toast.
        click(dlg, R.id.tv_y);
        assertEquals("请先下拉任务数据", toast());
        scan(UNLOAD);
        // An unloading list is refused; the toast arrives after the lookup, so the test waits for
        // it.
        idleUntil(() -> "该任务号为卸车类型，请使用到达卸车".equals(toast()));
        click(dlg, R.id.tv_y);
        assertEquals("a refused list is not bound", "请先下拉任务数据", toast());
        scan(LOAD);
        idleUntil(() -> text(dlg, R.id.tv_site1).length() > 0);
        // tv_site1 shows the list's destination and tv_site2 the site chosen on the offline
        // screen.
        assertEquals("杭州分拨中心/苏州网点", text(dlg, R.id.tv_site1) + "/" + text(dlg, R.id.tv_site2));
        scan(UNLOAD);                                                          // refused: the loading list stays
        idleUntil(() -> "该任务号为卸车类型，请使用到达卸车".equals(toast()));
        click(dlg, R.id.tv_y);
        idleUntil(() -> dlg.get().isFinishing());
        back(off, dlg.get());
        ActivityController<Activity> done = TestSupport.awaitNext(off.get());
        // The success screen shows the site chosen offline, not the destination of the list.
        assertEquals("苏州网点", text(done, R.id.et_arrived_dep));
        assertEquals(LOAD + " 沪A12345", text(done, R.id.et_mission_code) + " " + text(done, R.id.et_car_info));

        // Three pieces were scanned but only two rows are stored: the piece unknown to the server
        // is dropped.
        assertEquals(2, ScanDataLogic.Query("taskCode='" + LOAD + "'").size());
        // The waybill 8000001202 shares its first ten digits with the scanned piece
        // 80000012020001; its record is written by background work, hence the wait.
        assertTrue(idleUntil(() -> PdaEwbInfoLogic.Query("ewbNo='8000001202'").size() > 0));
        assertEquals("the waybill's dispatch site", "苏州网点", PdaEwbInfoLogic.Query("ewbNo='8000001202'").get(0).getDispatchSiteName());
        assertEquals(LOAD, PdaEwbInfoLogic.Query("ewbNo='8000001202'").get(0).getEwbsListNo());
        assertEquals("the photo record goes with the bound list", LOAD,
                LoadAndUnloadUploadImageLogic.queryImgs("rdStatus = 0").get(0).getEwbsListNo());
    }

    // ---------------------------------------------------------------- rules

    /**
     * Leaving 手加件 by 取消, or adding a piece already scanned, no longer stops scanning.
     * The crew chosen in 货量管理 comes back to the offline screen and goes with its scans.
     */
    @Test
    public void addAndCrewScreensHandTheJobBack() {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        ActivityController<Activity> loading = open(menu, R.id.mitf_btn_loading);
        ActivityController<Activity> off = open(loading, R.id.no_net_loading_car);
        site(off, "SZ00");
        scan("80000012010001");
        ActivityController<Activity> add = open(off, R.id.add_view);
        // Leaving by 取消 must still give scanning back to the offline screen, as the next scan
        // shows.
        click(add, R.id.cancel);
        back(off, add.get());
        scan("80000012010002");
        assertEquals("scanning goes on after 取消", "0/2", text(off, R.id.sz_v));
        add = open(off, R.id.add_view);
        type(add, R.id.et_code, "80000012010001");
        click(add, R.id.btn_add);
        click(add, R.id.submit);
        back(off, add.get());
        // A piece added by hand that was already scanned is refused with the same toast as a
        // repeated scan.
        assertEquals("重复扫描", toast());
        scan("80000012020001");
        // Worked count: 80000012010001, 80000012010002 and 80000012020001 make 3; the repeated
        // hand-added piece adds none.
        assertEquals("and after a repeated piece", "0/3", text(off, R.id.sz_v));

        TeamBean team = SPTools.getInstance().getTeam();                     // a crew of two
        User li = new User();
        li.setEmployeeNo("100002");
        li.setEmployeeName("李四");
        li.setCheck(true);
        // Marks the first saved member and appends a second, already marked, so both are chosen
        // when the crew screen opens.
        team.getMemberList().get(0).setCheck(true);
        team.getMemberList().add(li);
        SPTools.getInstance().setTeam(team);
        ActivityController<Activity> crew = open(off, R.id.btn_huoliang);
        ((CheckBox) crew.get().findViewById(R.id.btn_add)).setChecked(false);   // the leader is not on this truck
        click(crew, R.id.submit);
        back(off, crew.get());
        submit(off);
        bind(off, LOAD);
        for (ScanDataEntity row : ScanDataLogic.Query("taskCode='" + LOAD + "'")) {
            // Every stored row must carry only the remaining crew member.
            assertEquals("100002", row.getMembersStr());
        }
    }

    /**
     * Offline unloading from a 分拨 site: the residual space comes first, then a photo, before any
     * piece is taken; on this screen too, 手减件 left by 取消 does not stop scanning.
     */
    @Test
    public void unloadingAtADistributionCentreNeedsSpaceAndPhotoFirst() throws Exception {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        ActivityController<Activity> unload = open(menu, R.id.mitf_btn_unload);
        ActivityController<Activity> off = open(unload, R.id.no_net_unload_car);
        site(off, "HZ00");
        // Choosing a distribution site without a space entered gives this toast and opens no
        // camera.
        assertEquals("请输入剩余仓位！", toast());
        // getNextStartedActivity takes the queued intent, so this checks that no screen at all was
        // started.
        assertNull("no camera yet", shadowOf(off.get()).getNextStartedActivity());
        scan("80000012030001");
        // Scans stay refused until a space is entered, and then until a photo is taken.
        assertEquals("请输入剩余仓位！", toast());
        type(off, R.id.et_space_position, "5");
        scan("80000012030001");
        assertEquals("请先进行拍照！", toast());
        click(off, R.id.iv_camera);
        photo(off.get());
        ActivityController<Activity> del = open(off, R.id.delete_view);
        click(del, R.id.cancel);
        back(off, del.get());
        scan("80000012030001");
        // The piece refused twice is now taken, so the counter shows one unsynced piece.
        assertEquals("0/1", text(off, R.id.sz_v));
    }

    /** Offline loading: what 提交 asks for first, the snapshot kept for a restart, and 放弃 with the code. */
    @Test
    public void submitChecksAndGivingUp() {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        network(false);
        ActivityController<Activity> loading = open(menu, R.id.mitf_btn_loading);
        ActivityController<Activity> off = open(loading, R.id.no_net_loading_car);
        click(off, R.id.submit);
        assertEquals("请先选择目的地", toast());
        site(off, "SZ00");
        click(off, R.id.submit);
        // The order of checks is destination, then network, then scanned pieces: each toast
        // appears only once the one before is cleared.
        assertEquals("网络异常，请联系管理人员！", toast());
        network(true);
        click(off, R.id.submit);
        assertEquals("尚未扫描子单，不能提交", toast());
        scan("80000099990001");                                                // unknown to the server
        submit(off);
        // The only piece is unknown to the server, so the lookup fails and no binding screen
        // starts.
        assertNull("a failed lookup opens no task screen", shadowOf(off.get()).peekNextStartedActivity());
        scan("80000012010001");
        // offTaskData is the snapshot kept in shared preferences, and it holds every scanned
        // piece, including the one the lookup failed on.
        assertTrue(SPTools.getInstance().getStringValue("offTaskData").contains("80000099990001"));
        assertTrue(SPTools.getInstance().getStringValue("offTaskData").contains("80000012010001"));

        // Giving up needs the same confirmation code, then closes the screen and clears the
        // snapshot.
        click(off, R.id.cancel);                                               // 放弃
        Dialog code = ShadowDialog.getLatestDialog();
        ((TextView) code.findViewById(R.id.validation)).setText("159357");
        code.findViewById(R.id.q_d).performClick();
        idle();
        assertTrue(off.get().isFinishing());
        assertTrue(SPTools.getInstance().getStringValue("offTaskData").isEmpty());
    }
}
