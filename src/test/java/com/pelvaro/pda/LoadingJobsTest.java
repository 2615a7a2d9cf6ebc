/*
 * Drives planned loading end to end under Robolectric. The path runs through login, the loading
 * task list, task download with a platform number and the loading scan screen. Assertions check
 * scans, revokes, manual adds, offline pieces, photos, pausing, giving up, crews and submitting
 * against database tables, shared preferences and on-screen counts. startLoading chains the whole
 * way in, and the click and dialog helpers idle after each tap so that queued replies run before
 * any assertion. Static state is shared across the class: menu, the task lists kept for @After to
 * destroy, and media, set by cameraReady and read by takePhoto.
 */
package com.pelvaro.pda;

import static com.pelvaro.pda.TestSupport.forward;
import static com.pelvaro.pda.TestSupport.idle;
import static com.pelvaro.pda.TestSupport.idleUntil;
import static com.pelvaro.pda.TestSupport.network;
import static com.pelvaro.pda.TestSupport.scan;
import static com.pelvaro.pda.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvaro.pda.activity.ChildrenInfoActivity;
import com.pelvaro.pda.activity.LoadTaskActivity;
import com.pelvaro.pda.activity.LoadinghastaskscanActivity;
import com.pelvaro.pda.activity.LoadingscanActivity;
import com.pelvaro.pda.activity.LoadingsuccessActivity;
import com.pelvaro.pda.activity.PauseSaveActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.device.ScannerDevice;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.entiy.TaskRecord;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.EwbRuleLogic;
import com.pelvaro.pda.logic.LoadAndUnloadUploadImageLogic;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.logic.PdaEwbListLogic;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.service.LoadService;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.RevokeMapUtil;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Planned loading through the real screens: main menu → 装车 → 有计划装车, against the
 * server stand-in, barcodes from the scanner stand-in. The seed's tasks JJD20240611000001…5 and
 * waybills 80000011xx are this class's own; only the submit test uploads anything.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingJobsTest {
    static final String T1 = "JJD20240611000001";   // 上海 → 杭州: 8000001101 (3 件), 8000001102 (2 件)
    static final String T2 = "JJD20240611000002";   // 上海 → 杭州, returned from the task list
    static final String T3 = "JJD20240611000003";   // 上海 → 南京: 8000001103 (2 件), submitted by the submit test
    static final String T4 = "JJD20240611000004";   // 杭州 → 南京 (another site's list)
    static final String T5 = "JJD20240611000005";   // 上海 → 苏州网点 (not a 分拨 line): 8000001106 (1 件)

    // ---------------------------------------------------------------- screens

    /** A child screen that set its result closes; its parent gets the result and comes back. */
    static void back(ActivityController<?> parent, ActivityController<?> child) {
        // The child must already be finishing. It is torn down first, then the parent receives the
        // child's result code and result intent, keyed by the child's own intent, and is resumed.
        Activity c = child.get();
        assertTrue(c.isFinishing());
        child.pause().stop().destroy();
        shadowOf(parent.get()).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        parent.restart().resume();
        idle();
    }

    static void click(ActivityController<?> c, int id) {
        c.get().findViewById(id).performClick();
        idle();
    }

    static TextView view(ActivityController<?> c, int id) {
        return (TextView) c.get().findViewById(id);
    }

    static String text(ActivityController<?> c, int id) {
        return view(c, id).getText().toString();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing counts. A dismissed latest dialog yields null, so callers
        // can check that a dialog has closed.
        return d != null && d.isShowing() ? d : null;
    }

    static String dialogText() {
        Dialog d = dialog();
        // Dialogs without a message_tv view give null instead of throwing.
        TextView tv = d == null ? null : (TextView) d.findViewById(R.id.message_tv);
        return tv == null ? null : tv.getText().toString();
    }

    static void dialogButton(int id) {
        // Assumes a dialog is showing; with none, dialog() returns null and the click throws a
        // NullPointerException.
        dialog().findViewById(id).performClick();
        idle();
    }

    /** The supervisor-code dialog (layout validation): type a code, tap 确定. */
    static void enterCode(String code) {
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.validation)).setText(code);
        d.findViewById(R.id.q_d).performClick();
        idle();
    }

    static boolean played(int rawId) {
        try {
            // The sound pool is a private static field of SoundAndVibratorUtil, read by
            // reflection.
            Field f = SoundAndVibratorUtil.class.getDeclaredField("pool");
            f.setAccessible(true);
            ShadowSoundPool pool = shadowOf((SoundPool) f.get(null));
            boolean played = pool.wasResourcePlayed(rawId);
            // Clearing after each check means the next call sees only sounds played since then: a
            // duplicate scan followed by played(scan_abnormal) returns true once.
            pool.clearPlayed();
            return played;
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * MediaStore stand-in: the media provider. With target SDK 22 on a current Android, starting
     * ACTION_IMAGE_CAPTURE registers the file:// output with it (scan_file) and hands the camera a
     * content:// uri; ImageUtils.deleteLatestPhoto then queries and deletes the newest image.
     */
    public static class MediaStand extends ContentProvider {
        /**
         * Index i holds the file registered with id i + 1. Entries are only appended, so ids are
         * never reused.
         */
        final List<File> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Each registered path gets the new list size as its id: the first call answers with
            // …/images/media/1.
            images.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size()));
            return out;
        }

        File file(Uri uri) {
            // The reverse of call: id 1 maps to images.get(0).
            return images.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ids are walked from highest to lowest, and files already deleted are skipped, so a
            // deleted image never comes back as the newest.
            MatrixCursor c = new MatrixCursor(projection);   // _id, datetaken: newest first
            for (int id = images.size(); id > 0; id--) {
                if (images.get(id - 1).exists()) {
                    c.addRow(new Object[]{id, id});
                }
            }
            return c;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The selection is read as "name=N": the text after '=' is the id. For example "_id=1"
            // deletes images.get(0), and the method returns 1 if the file was deleted, otherwise
            // 0.
            return file(ContentUris.withAppendedId(uri, Long.parseLong(selection.substring(selection.indexOf('=') + 1)))).delete() ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Set by cameraReady; takePhoto looks up the output file through it, so cameraReady must run
     * first.
     */
    static MediaStand media;

    /** The handheld has a camera, a mounted SD card and its media store. */
    static void cameraReady() {
        // Adds one camera, marks external storage as mounted and registers MediaStand under the
        // media authority.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media = Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
    }

    /** Camera stand-in: answers the screen's ACTION_IMAGE_CAPTURE with a photo written to EXTRA_OUTPUT. */
    static void takePhoto(ActivityController<?> c) throws Exception {
        // Takes the pending startActivityForResult intent and checks that it is an image capture.
        Intent cam = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        // Seed 1 gives the same pixels on every run.
        Random r = new Random(1);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) {
                img.setRGB(x, y, r.nextInt());
            }
        }
        // The JPEG is written to the file behind the EXTRA_OUTPUT uri, found through media.file.
        // That uri must therefore have come from MediaStand.call.
        ImageIO.write(img, "jpg", media.file((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // RESULT_OK is sent with no data intent; the image is already in the output file.
        shadowOf(c.get()).receiveResult(cam, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * The background uploader (LoadService, started by the app at login) runs until done holds.
     * Its timers are static and would outlive this test, so they are stopped afterwards.
     */
    static void upload(BooleanSupplier done) throws Exception {
        TestSupport.startUploads();
        try {
            // If idleUntil times out the assertion fails, but the finally block still stops the
            // timers.
            assertTrue("uploads done", idleUntil(done));
        } finally {
            TestSupport.stopTimers();
        }
    }

    // ---------------------------------------------------------------- the way in

    static ActivityController<?> menu;

    /** Login → main menu → 装车 → 有计划装车: the loading task list with its first reply in. */
    static ActivityController<LoadTaskActivity> taskList() {
        // Kept static so that taskListFromMenu and later steps can start again from the same menu.
        menu = TestSupport.login("100001", "123456");
        ScannerDevice.install(menu.get());
        return taskListFromMenu();
    }

    static ActivityController<LoadTaskActivity> taskListFromMenu() {
        // Goes 装车 → 有计划装车, records the list for cleanup, then waits for the first non-empty reply.
        // The wait is not asserted, so an empty list still returns.
        click(menu, R.id.mitf_btn_loading);
        ActivityController<?> loading = forward(menu);
        click(loading, R.id.loading_car_has_task);
        ActivityController<LoadTaskActivity> list = forward(loading);
        lists.add(list);
        idleUntil(() -> tasks(list).length() > 0);
        return list;
    }

    /** Task lists stay subscribed to EventBus (a process-wide bus) until destroyed. */
    static final List<ActivityController<LoadTaskActivity>> lists = new ArrayList<>();

    @After
    public void closeTaskLists() {
        for (ActivityController<LoadTaskActivity> list : lists) {
            // Destroying each list before the next test means a later post on the process-wide bus
            // cannot reach a list from an earlier test.
            list.destroy();
        }
        lists.clear();
    }

    /** The task numbers the list shows, comma separated. */
    static String tasks(ActivityController<LoadTaskActivity> list) {
        // Every number is followed by a comma, so contains(T + ",") matches a whole task number
        // only.
        AdapterView<?> lv = list.get().findViewById(R.id.lv_load_task);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) {
            sb.append(((TaskRecord) lv.getItemAtPosition(i)).getEwbsListNo()).append(',');
        }
        return sb.toString();
    }

    static void select(ActivityController<LoadTaskActivity> list, String taskNo) {
        AdapterView<?> lv = list.get().findViewById(R.id.lv_load_task);
        for (int i = 0; i < lv.getCount(); i++) {
            if (taskNo.equals(((TaskRecord) lv.getItemAtPosition(i)).getEwbsListNo())) {
                lv.performItemClick(lv.getChildAt(i), i, i);
                return;
            }
        }
        // If the task is missing, the error lists what the screen does show.
        throw new AssertionError(taskNo + " not in " + tasks(list));
    }

    /** 执行 on the task list → download, platform 001 → the loading scan screen of the task. */
    static ActivityController<LoadinghastaskscanActivity> startLoading(String taskNo) {
        ActivityController<LoadTaskActivity> list = taskList();
        select(list, taskNo);
        click(list, R.id.btn_execute_task);
        ActivityController<LoadingscanActivity> down = forward(list);
        idleUntil(() -> text(down, R.id.car_id).length() > 0);
        // btn_xg pads the platform to three digits, so "1" becomes 001, as
        // fetchAndValidateAnotherSitesList shows with 9 → 009.
        view(down, R.id.et_xg).setText("1");
        click(down, R.id.btn_xg);
        click(down, R.id.submit);
        return forward(down);
    }

    static List<ScanDataEntity> scans(String where) {
        // where is a raw SQL condition passed to ScanDataLogic.Query.
        return ScanDataLogic.Query(where);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void taskListExecuteRefreshReturn() {
        ActivityController<LoadTaskActivity> list = taskList();
        assertTrue(tasks(list).contains(T1 + ",") && tasks(list).contains(T2 + ","));
        assertFalse("another site's list is no task here", tasks(list).contains(T4));
        click(list, R.id.btn_execute_task);
        // Execute with nothing selected is refused.
        assertEquals("请先选择任务", toast());

        select(list, T2);
        // Returning asks for confirmation. The task leaves the list once the return succeeds.
        click(list, R.id.btn_back_task);
        assertEquals("确定删除该条任务吗？", dialogText());
        dialogButton(R.id.ok_btn);
        assertTrue(idleUntil(() -> "退回成功！".equals(toast())));
        assertFalse(tasks(list).contains(T2));

        select(list, T1);
        // The observer records whether the adapter was reloaded when an empty-string event is
        // posted on the bus.
        boolean[] reloaded = {false};
        ((AdapterView<?>) list.get().findViewById(R.id.lv_load_task)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        EventBus.getDefault().post("");   // a push: the list reloads and the selection is gone
        assertTrue(idleUntil(() -> reloaded[0]));
        assertFalse("the returned task stays away", tasks(list).contains(T2));
        // After the reload the earlier selection of T1 is gone, so execute is refused again.
        click(list, R.id.btn_execute_task);
        assertEquals("请先选择任务", toast());
    }

    @Test
    public void fetchAndValidateAnotherSitesList() {
        ActivityController<LoadTaskActivity> list = taskList();
        // btn_load_no_task opens the download screen without a task.
        click(list, R.id.btn_load_no_task);
        ActivityController<LoadingscanActivity> down = forward(list);
        click(down, R.id.submit);
        assertEquals("请输入任务号", toast());

        view(down, R.id.task_id).setText("JJD20249999999999");
        // load_task_id checks with the server that the task exists before downloading it.
        click(down, R.id.load_task_id);
        assertTrue(idleUntil(() -> "任务不存在".equals(toast())));
        scan("JJD20249999999999");              // a scan downloads without the check
        assertTrue(idleUntil(() -> "未获取到数据".equals(toast())));
        assertTrue("下拉 works again after a failed download", view(down, R.id.load_task_id).isEnabled());

        // T4 was sent from another site, so the server's warning and a second confirmation must
        // both be accepted.
        view(down, R.id.task_id).setText(T4);   // the server asks to confirm
        click(down, R.id.load_task_id);
        assertTrue(idleUntil(() -> dialogText() != null && dialogText().startsWith("该交接单不是本站发出")));
        dialogButton(R.id.ok_btn);
        assertTrue(idleUntil(() -> "不是本站交接单号，是否装车？".equals(dialogText())));
        dialogButton(R.id.ok_btn);
        assertEquals("沪A12345", text(down, R.id.car_id));
        assertEquals("南京分拨中心", text(down, R.id.next_station_text));
        // The normal field shows weight/volume as 40.00/0.40.
        assertEquals("40.00/0.40", text(down, R.id.normal));

        click(down, R.id.submit);
        // Submitting with no platform is refused. Typing 9 and pressing btn_xg pads it to 009.
        assertEquals("月台号不能为空", toast());
        view(down, R.id.et_xg).setText("9");
        click(down, R.id.btn_xg);
        assertEquals("009", text(down, R.id.et_xg));
        click(down, R.id.submit);
        // A platform unknown at this site needs confirmation before continuing.
        assertTrue(idleUntil(() -> "上海分拨中心没有009号月台，是否继续？".equals(dialogText())));
        dialogButton(R.id.ok_btn);
        ActivityController<LoadinghastaskscanActivity> scan = forward(down);
        assertEquals("南京分拨中心", text(scan, R.id.station));
        // The chosen platform is stored with the task's list row.
        assertEquals("009", PdaEwbListLogic.Query("ewbsListNo='" + T4 + "'").get(0).getPlatformCode());
    }

    @Test
    public void plannedLoadingScan() {
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T1);
        // mini_p counts waybills/pieces still to load: T1 has 8000001101 (3 pieces) and 8000001102
        // (2), giving 2/5. cp_mini counts scanned waybills/pieces, 0/0 before any scan.
        assertEquals("2/5", text(scan, R.id.mini_p));
        assertEquals("0/0", text(scan, R.id.cp_mini));

        scan("80000011010001");
        // One piece of one waybill gives 1/1.
        assertEquals("1/1", text(scan, R.id.cp_mini));
        assertEquals("30.00", text(scan, R.id.jz_v));
        assertTrue(played(R.raw.scan_new0));
        ScanDataEntity row = scans("subBillCode='80000011010001'").get(0);
        // Loading scans are type 02, and each row carries the task, the next site and the
        // platform.
        assertEquals("02", row.getScanType());
        assertEquals(T1, row.getTaskCode());
        assertEquals("HZ001", row.getNextSite());
        assertEquals("001", row.getPlatformCode());
        // The task number is kept in preferences. The FIRST_ flag turns false once the first-scan
        // notice has been sent.
        assertEquals(T1, SPTools.getInstance().getStringValue("taskNo"));
        assertTrue("the first-scan notice went out", idleUntil(() -> !SPTools.getInstance().getBoolenValueTrue("FIRST_" + T1)));

        // Scanning the same piece again is refused and plays the abnormal sound.
        scan("80000011010001");
        assertEquals("重复添加", toast());
        assertTrue(played(R.raw.scan_abnormal));

        scan("80000011040001");   // a signed waybill
        assertTrue(idleUntil(() -> "该运单已签收，不可进行装车扫描".equals(dialogText())));
        assertTrue(played(R.raw.scan_abnormal));
        dialogButton(R.id.single_btn);

        // Cancelling the wrong-destination prompt keeps the counts at 1/1.
        scan("80000011030001");   // bound for 南京, not for this task's 杭州
        assertTrue(idleUntil(() -> "请核对正确目的站，是否装车？".equals(dialogText())));
        assertTrue(played(R.raw.scan_wrong));
        dialogButton(R.id.cancel_btn);
        assertEquals("1/1", text(scan, R.id.cp_mini));

        // A piece that is not on the list but bound for the same city is added and recorded under
        // T1, so the count becomes 2 waybills and 2 pieces.
        scan("80000011050001");   // not on the list, but bound for 杭州: added at the top
        idleUntil(() -> "2/2".equals(text(scan, R.id.cp_mini)));
        assertEquals("2/2", text(scan, R.id.cp_mini));
        assertEquals(1, scans("subBillCode='80000011050001' and taskCode='" + T1 + "'").size());
    }

    @Test
    public void manualAddKeepsTheRevokeCount() {
        // One piece is scanned and then revoked, so the task's revoke count is 1.
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T1);
        scan("80000011010001");
        click(scan, R.id.delete_view);
        ActivityController<?> del = forward(scan);
        scan("80000011010001");
        click(del, R.id.submit);
        back(scan, del);
        assertEquals(1, RevokeMapUtil.getRevokeUploadCount(T1));

        click(scan, R.id.add_view);
        ActivityController<?> add = forward(scan);
        view(add, R.id.et_code).setText("80000011020001");
        // A second add of the same number is refused.
        click(add, R.id.btn_add);
        assertEquals("0/1", text(add, R.id.tv_hand_count));
        click(add, R.id.btn_add);
        assertEquals("重复添加", toast());
        click(add, R.id.submit);
        back(scan, add);
        assertEquals("1/1", text(scan, R.id.cp_mini));
        // Per the assertion message, operateStatus=1 marks a manually added piece.
        assertEquals("manual", 1, scans("subBillCode='80000011020001' and scanType='02' and operateStatus=1").size());
        assertEquals("the revoke count survives a manual add", 1, RevokeMapUtil.getRevokeUploadCount(T1));
    }

    @Test
    public void revokeScannedPieces() {
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T1);
        scan("80000011010001");
        scan("80000011010002");
        scan("80000011020001");
        // Two waybills and three pieces have been scanned.
        assertEquals("2/3", text(scan, R.id.cp_mini));
        click(scan, R.id.delete_view);
        ActivityController<?> del = forward(scan);
        // Submitting the revoke screen with nothing in it is refused.
        click(del, R.id.submit);
        assertEquals("撤销数据不能为空！", toast());
        // Scanning an unscanned piece or an unknown piece is refused with its own toast.
        scan("80000011010003");
        assertEquals("重复删除", toast());
        scan("80000011990001");
        assertEquals("未查询到此子单", toast());
        // Revoking piece 0001 of 8000001102 gives 1/1.
        scan("80000011020001");
        assertEquals("1/1", text(del, R.id.tv_revoke_count));
        // 撤销 adds every scanned piece of the typed waybill: pieces 0001 and 0002 of 8000001101.
        // With 8000001102 already in, the count becomes 2 waybills and 3 pieces.
        view(del, R.id.et_code).setText("80000011010001");   // 撤销: every scanned piece of the waybill
        click(del, R.id.btn_revoke);
        assertEquals("2/3", text(del, R.id.tv_revoke_count));
        click(del, R.id.submit);
        back(scan, del);
        assertEquals("0/0", text(scan, R.id.cp_mini));
        // Each revoked piece leaves a type 30 record, three in all. The two added by 撤销 have
        // operateStatus=1, and the revoke count is 3.
        assertEquals(3, scans("scanType='30' and taskCode='" + T1 + "'").size());
        assertEquals(2, scans("scanType='30' and billCode='8000001101' and operateStatus=1").size());
        assertEquals(3, RevokeMapUtil.getRevokeUploadCount(T1));
    }

    @Test
    public void syncUnresolvedPieces() {
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T1);
        click(scan, R.id.syn_data);
        // With no unresolved pieces, sync only shows a toast.
        assertEquals("当前没有未查询到主单的子单", toast());
        network(false);
        scan("80000011050001");
        network(true);
        // Scanned offline, the piece counts but its waybill is unknown, giving 0/1. It is kept in
        // offPdaLists.
        assertEquals("0/1", text(scan, R.id.cp_mini));
        scan("80000011050001");
        assertEquals("重复添加", toast());
        assertTrue(SPTools.getInstance().getStringValue("offPdaLists").contains("80000011050001"));

        // Sync resolves the piece to waybill 8000001105, which gives 1/1, and empties the offline
        // list.
        click(scan, R.id.syn_data);
        assertTrue(idleUntil(() -> "1/1".equals(text(scan, R.id.cp_mini))));
        assertEquals(1, scans("subBillCode='80000011050001' and scanType='02' and billCode='8000001105'").size());
        assertTrue(SPTools.getInstance().getStringValue("offPdaLists").isEmpty());

        // Of two offline pieces, only the one the server knows is resolved; the other stays in
        // offPdaLists.
        network(false);
        scan("80000012010001");
        scan("80000099990001");                                                // unknown to the server
        network(true);
        click(scan, R.id.syn_data);
        assertTrue("only the resolved piece leaves the offline list", idleUntil(() ->
                SPTools.getInstance().getStringValue("offPdaLists").contains("80000099990001")
                        && !SPTools.getInstance().getStringValue("offPdaLists").contains("80000012010001")));
    }

    @Test
    public void photosAndResidualSpace() throws Exception {
        // cameraReady must run before the camera is tapped, so that takePhoto finds MediaStand.
        cameraReady();
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T1);
        AdapterView<?> grid = scan.get().findViewById(R.id.gv_imgs);
        // The residual space is typed before the photo, so that it goes into the same save text.
        view(scan, R.id.et_space_position).setText("12");
        click(scan, R.id.iv_camera);
        takePhoto(scan);
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse("the camera's own copy is gone from the gallery", media.images.get(0).exists());
        // The photo and residual space are saved as text under ZXPZ_ plus the task number.
        String saved = FileHandle.importSaveTxt("ZXPZ_" + T1);
        assertTrue(saved, saved.contains("\"residualVolume\":12") && saved.contains("operationAttachList"));

        // A long press asks for confirmation, and the positive button removes the photo from the
        // grid.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void noPhotosOffTheTrunkLine() {
        cameraReady();
        // T5 goes to a branch rather than a trunk-line site, so the camera is refused and nothing
        // is started.
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T5);
        click(scan, R.id.iv_camera);
        assertEquals("不是干线不允许拍照", toast());
        assertNull(shadowOf(scan.get()).getNextStartedActivity());
    }

    @Test
    public void submitTheTask() throws Exception {
        cameraReady();
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T3);
        // Submit checks in order: at least one scan, then no pending uploads. The uploads are then
        // run until the scan queue is empty.
        click(scan, R.id.submit);
        assertEquals("尚未扫描过子单，不能提交！", toast());
        // T3 has 1 waybill with 2 pieces.
        assertEquals("1/2", text(scan, R.id.mini_p));
        scan("80000011030001");
        click(scan, R.id.submit);
        assertEquals("当前有未上传数据，请等扫描数为0后再提交！", toast());
        upload(() -> AppData.getInstance().getScanLists().isEmpty());

        click(scan, R.id.btn_refresh);   // 刷新: the server's stock now lacks the loaded piece
        // After refreshing, the remaining count drops to 1/1.
        assertTrue(idleUntil(() -> "1/1".equals(text(scan, R.id.mini_p))));

        // Submit then needs a residual space, then a photo, then confirmation.
        click(scan, R.id.submit);
        assertEquals("请输入剩余仓位！", toast());
        view(scan, R.id.et_space_position).setText("20");
        click(scan, R.id.submit);
        takePhoto(scan);   // at a 分拨 site the first submit opens the camera
        click(scan, R.id.submit);
        assertEquals("提交任务后，不可继续扫描，是否继续？", dialogText());
        dialogButton(R.id.ok_btn);
        ActivityController<LoadingsuccessActivity> ok = forward(scan);
        // The success screen gets type 3 in its intent.
        assertEquals("planned loading, not offline", 3, ok.get().getIntent().getIntExtra("type", 0));
        assertEquals("装车成功", text(ok, R.id.submit));
        assertEquals(T3, text(ok, R.id.et_mission_code));
        assertEquals("南京分拨中心", text(ok, R.id.et_arrived_dep));
        assertEquals("10.00", text(ok, R.id.et_load_weight));
        // Recreating the activity must restore its fields from the task.
        ok.recreate();   // turned: the screen comes back with the task's fields
        assertEquals(T3, text(ok, R.id.et_mission_code));
        // After the submit the working flag is cleared.
        assertFalse(SPTools.getInstance().getBoolenValue("bWorking"));

        // The residual space is stored on the task's image row as 20.
        assertEquals(20f, LoadAndUnloadUploadImageLogic.queryImgs("ewbsListNo='" + T3 + "'").get(0).getResidualVolume(), 0);
        // Waits until the submit queue is empty and no unsent image rows remain; queryImgs gives
        // null when nothing matches.
        upload(() -> AppData.getInstance().getSubmitLists().isEmpty()
                && LoadAndUnloadUploadImageLogic.queryImgs("rdStatus = 0") == null);   // photo and residual space sent
        ok.get().back(null);   // 完成: the main menu
        forward(ok).pause().stop();
        // Once departed, T3 is gone from a freshly opened task list.
        assertFalse("departed: no longer a loading task", tasks(taskListFromMenu()).contains(T3));
    }

    @Test
    public void pauseAndResume() throws Exception {
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T1);
        scan("80000011010001");
        click(scan, R.id.temp_save);
        // Pausing asks for confirmation, clears the working flag and stores a type 3 pause record.
        assertEquals("此任务需要暂时保存，稍后再次执行？", dialogText());
        dialogButton(R.id.ok_btn);
        ActivityController<PauseSaveActivity> paused = forward(scan);
        assertFalse(SPTools.getInstance().getBoolenValue("bWorking"));
        assertEquals(1, PauseDataLogic.Query("taskNo='" + T1 + "' and saveType=3").size());

        paused.get().back(null);   // 返回 opens 装车
        ActivityController<?> loading = forward(paused);
        click(loading, R.id.loading_car_has_task);
        ActivityController<LoadTaskActivity> list = forward(loading);
        lists.add(list);
        idleUntil(() -> tasks(list).contains(T1));
        select(list, T1);
        click(list, R.id.btn_execute_task);
        // A paused task cannot be executed from the task list.
        assertEquals("该任务数据已暂存，请从装车暂存集执行！", toast());
        // The list is only stopped here; it is in lists, so @After destroys it.
        list.pause().stop();

        loading.restart().resume();
        click(loading, R.id.task_save);
        ActivityController<PauseSaveActivity> set = forward(loading);
        AdapterView<?> rows = set.get().findViewById(R.id.list_tmp_task);
        // The paused set has one row. A tick must survive rebuilding the row view.
        assertEquals(1, rows.getCount());
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.item_cb_section)).performClick();
        assertTrue("scrolled back, the row is still ticked",
                ((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_cb_section)).isChecked());
        String saved = FileHandle.importSaveTxt(T1);
        // With the save text deleted, submit restores nothing and the pause record stays.
        FileHandle.deleteSaveTxt(T1);   // its save text is gone: nothing is restored, the row stays
        click(set, R.id.submit);
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(1, PauseDataLogic.Query("taskNo='" + T1 + "'").size());
        // With the text written back, submit reopens the scan screen at 1/1, deletes the pause
        // record and sets the working flag again. A rescan is then a duplicate.
        FileHandle.exportSaveTxt(T1, saved);
        click(set, R.id.submit);
        ActivityController<LoadinghastaskscanActivity> again = forward(set);
        assertEquals("1/1", text(again, R.id.cp_mini));
        assertEquals(0, PauseDataLogic.Query("taskNo='" + T1 + "'").size());
        assertTrue(SPTools.getInstance().getBoolenValue("bWorking"));
        scan("80000011010001");
        assertEquals("重复添加", toast());
    }

    @Test
    public void giveUpNeedsTheSupervisorCode() {
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T1);
        scan("80000011010001");
        // One scan uploaded for T1.
        assertEquals(1, RevokeMapUtil.getScanUploadCount(T1));
        click(scan, R.id.cancel);
        // A wrong code keeps the dialog open, and q_x hides it without leaving the screen.
        enterCode("123456");
        assertTrue("a wrong code keeps the dialog", dialog() != null);
        dialog().findViewById(R.id.q_x).performClick();   // 取消 only hides it
        assertFalse(scan.get().isFinishing());
        click(scan, R.id.cancel);
        // 159357 is accepted here. The task's list row is deleted, and a revoke entry of type 02
        // for T1 is queued. The counters and the working flag are cleared.
        enterCode("159357");
        assertTrue(scan.get().isFinishing());
        assertEquals(0, PdaEwbListLogic.Query("ewbsListNo='" + T1 + "'").size());
        SubmitBean bean = AppData.getInstance().getSubmitLists().get(0);
        assertEquals("revoke", bean.getType());
        assertEquals(T1, bean.getTaskNo());
        assertEquals("02", bean.getScanType());
        assertEquals("the counters are cleared", 0, RevokeMapUtil.getScanUploadCount(T1));
        assertFalse(SPTools.getInstance().getBoolenValue("bWorking"));
    }

    @Test
    public void crewOfTheCurrentJob() {
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T1);
        click(scan, R.id.btn_huoliang);
        ActivityController<?> crew = forward(scan);
        assertEquals("100001", text(crew, R.id.tv_zuzhang_id));
        // btn_add toggles the leader's tick. With no one ticked, submit is refused.
        click(crew, R.id.btn_add);   // untick the leader
        click(crew, R.id.submit);
        assertEquals("至少选择一名员工", toast());
        click(crew, R.id.btn_add);
        // With the leader ticked again, submit closes the screen, and the team holds only the
        // leader.
        click(crew, R.id.submit);
        assertTrue(crew.get().isFinishing());
        List<User> members = AppData.getInstance().getmTeam().getMemberList();
        assertEquals(1, members.size());
        assertEquals("100001", members.get(0).getEmployeeNo());
    }

    @Test
    public void pieceDetailsOfAWaybill() {
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T1);
        scan("80000011010002");
        AdapterView<?> rows = scan.get().findViewById(R.id.list_infor_listview);
        // The scanned waybill is the top row. A double tap on it opens its details: 3 pieces, 1
        // scanned, 2 not.
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 0, 0);   // a double tap
        ActivityController<ChildrenInfoActivity> info = forward(scan);
        assertEquals("8000001101", text(info, R.id.et_main_code));
        assertEquals("3", text(info, R.id.tv_total_count));
        assertEquals("1", text(info, R.id.tv_already_scan));
        assertEquals("2", text(info, R.id.tv_not_scan));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void submitWithUnsyncedPiecesNeedsTheCode() throws Exception {
        ActivityController<LoadinghastaskscanActivity> scan = startLoading(T5);
        // One piece is uploaded first; then a second is scanned offline, so it stays unsynced at
        // submit.
        scan("80000011060001");
        upload(() -> AppData.getInstance().getScanLists().isEmpty());
        network(false);
        scan("80000011050001");
        network(true);
        click(scan, R.id.submit);
        TextView prompt = dialog().findViewById(R.id.tv);
        // Unsynced pieces make submit ask for the code shown in the prompt.
        assertEquals("有未同步的子单，确定提交请输入:159357", prompt.getText().toString());
        // An empty code and the five-digit prefix are both refused; only 159357 goes on.
        enterCode("");
        enterCode("15935");
        assertTrue("only the exact code goes on", dialog() != null);
        enterCode("159357");
        ActivityController<LoadingsuccessActivity> ok = forward(scan);
        // The offline piece was resolved before the submit, giving 2 waybills and 2 pieces.
        assertEquals("the unsynced piece was resolved before the submit", "2/2", text(scan, R.id.cp_mini));
        assertEquals(1, scans("subBillCode='80000011050001' and scanType='02'").size());
        assertEquals("submit", AppData.getInstance().getSubmitLists().get(0).getType());
        assertEquals(T5, text(ok, R.id.et_mission_code));
    }

    @Test
    public void waybillRulesFromTheDataDownload() {
        menu = TestSupport.login("100001", "123456");
        ScannerDevice.install(menu.get());
        click(menu, R.id.mitf_btn_system);
        ActivityController<?> settings = forward(menu);
        AdapterView<?> grid = settings.get().findViewById(R.id.system_set_main_list);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        ActivityController<?> download = forward(settings);
        ((CheckBox) download.get().findViewById(R.id.ewb_rule)).setChecked(true);
        click(download, R.id.submit);
        assertTrue(idleUntil(() -> EwbRuleLogic.Query("dictName = '子单'").size() > 0));

        menu.restart().resume();
        ActivityController<LoadTaskActivity> list = taskListFromMenu();
        select(list, T1);
        click(list, R.id.btn_execute_task);
        ActivityController<LoadingscanActivity> down = forward(list);
        idleUntil(() -> text(down, R.id.car_id).length() > 0);
        // The platform is typed already padded as 001, so btn_xg is not needed.
        view(down, R.id.et_xg).setText("001");
        click(down, R.id.submit);
        ActivityController<LoadinghastaskscanActivity> scan = forward(down);
        // A waybill number, a fifteen-digit number, a different leading digit and a trailing
        // letter are each refused.
        for (String bad : new String[]{"8000001101", "800000110100011", "90000011010001", "8000001101000A"}) {
            // Toasts are reset so that each round's check sees only the toast from that scan.
            ShadowToast.reset();
            scan(bad);
            assertEquals(bad, "不符合运单规则", toast());
        }
        // No refused number was counted. A valid piece then gives 1/1.
        assertEquals("0/0", text(scan, R.id.cp_mini));
        scan("80000011010001");
        assertEquals("1/1", text(scan, R.id.cp_mini));
    }
}
