/*
 * Tests stock clearance by walking the real screens, feeding barcodes through ScannerDevice and
 * checking labels, toasts, dialogs and AppData's queued scans. downloadScreen logs in and opens
 * one mode's download screen. scanScreen loads a task there and submits to reach scanning, and
 * kept finds a piece among the queued scans. Upload timers are stopped around every test, so scans
 * stay local until a test calls startUploads itself.
 */
package com.pelvaro.pda;

import static com.pelvaro.pda.TestSupport.forward;
import static com.pelvaro.pda.TestSupport.scan;
import static com.pelvaro.pda.TestSupport.idle;
import static com.pelvaro.pda.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.activity.ClearstocksuccessActivity;
import com.pelvaro.pda.activity.MaininterfaceActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.device.ScannerDevice;
import com.pelvaro.pda.entiy.PauseDataBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.logic.PauseDataLogic;
import com.pelvaro.pda.utils.SPTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stock clearance through the real screens: main menu → 仓库管理 → 逐件/逐票清仓, against the
 * server stand-in, barcodes from the scanner stand-in. Seed clearance tasks QC20240614000x and waybills
 * 80000014xx are this class's own: QC202406140001 = 8000001401 (定时达, 3 件 → 杭州), 8000001402 (MiNi, 2 件
 * → 南京), 8000001403 (no product type, 1 件 → 苏州); QC202406140002 = 8000001404 (2 件), 8000001405 (1 件),
 * both → 杭州; 8000001406 (2 件 → 南京) is in stock but on no task.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearanceJobsTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Each click drains the main looper, so the screen's reaction is visible to the next
        // assertion.
        idle();
    }

    /** The confirm dialog (ok_dialog) on show, or null; loading dialogs don't count. */
    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog with a message_tv counts. When a loading dialog is the latest one, this
        // returns null.
        return d != null && d.isShowing() && d.findViewById(R.id.message_tv) != null ? d : null;
    }

    private static String message() {
        return ((TextView) shownDialog().findViewById(R.id.message_tv)).getText().toString();
    }

    /** The destinations listed on the download screen. */
    private static List<Object> destinations(Activity a) {
        ListAdapter ad = ((ListView) a.findViewById(R.id.end_edt)).getAdapter();
        List<Object> out = new ArrayList<>();
        // An unset adapter gives an empty list instead of failing, so idleUntil can poll before
        // the task has loaded.
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            out.add(ad.getItem(i));
        }
        return out;
    }

    /** Main menu → 仓库管理 → 逐件清仓 (btn_bypiece) or 逐票清仓 (btn_bybundle): the download screen. */
    private static ActivityController<Activity> downloadScreen(int mode) {
        ActivityController<MaininterfaceActivity> menu = TestSupport.login("100001", "123456");
        ScannerDevice.install(menu.get());
        click(menu.get(), R.id.mitf_btn_warehouse);
        ActivityController<Activity> stock = forward(menu);
        click(stock.get(), mode);
        return forward(stock);
    }

    /** 清仓 for a task, then 确定: the clearance scan screen. */
    private static ActivityController<Activity> scanScreen(int mode, String task) {
        ActivityController<Activity> down = downloadScreen(mode);
        scan(task);
        // Waits for at least one destination, the sign that the task's data has arrived, before
        // pressing 确定. Submitting earlier only brings the 请先下载清仓数据！ toast.
        assertTrue(idleUntil(() -> !destinations(down.get()).isEmpty()));
        click(down.get(), R.id.submit);
        return forward(down);
    }

    /** Its timers are static: stop them, as a new process would, so no other test's service uploads this one's scans. */
    @Before
    @After
    public void stopUploads() {
        TestSupport.stopTimers();
    }

    private static ScanDataEntity kept(String piece) {
        // Returns the first queued scan for the piece barcode, or null when that piece is not
        // queued.
        for (ScanDataEntity e : AppData.getInstance().getScanLists()) {
            if (piece.equals(e.getSubBillCode())) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void downloadAClearanceTask() {
        ActivityController<Activity> down = downloadScreen(R.id.btn_bybundle);
        Activity d = down.get();
        click(d, R.id.load_task_id);
        // An empty task number and a submit before any download are both refused with a toast.
        assertEquals("请扫描或输入清仓编号！", ShadowToast.getTextOfLatestToast());
        click(d, R.id.submit);
        assertEquals("请先下载清仓数据！", ShadowToast.getTextOfLatestToast());

        scan("QC202406140003");
        assertTrue(idleUntil(() -> destinations(d).size() == 1));
        PauseDataBean paused = new PauseDataBean();
        paused.setTaskNo("QC202406140002");
        paused.setSaveType(1);
        // This marks QC202406140002 as saved on the device with saveType 1, so the next scan of
        // that number is turned away.
        PauseDataLogic.insertSite(Arrays.asList(paused));
        scan("QC202406140002");   // paused on this device: the loaded task is revoked, this one not loaded
        assertTrue(idleUntil(() -> ShadowToast.showedToast("该任务号已暂存，请从任务暂存集执行！")));
        scan("QC202406140003");
        assertTrue(idleUntil(() -> destinations(d).size() == 1));
        scan("QC202406140001");   // another number: the loaded task is revoked, the new one loaded
        assertTrue(idleUntil(() -> destinations(d).size() == 3));
        // The order follows the seed waybills: 8000001401 → 杭州, 8000001402 → 南京, 8000001403 → 苏州.
        assertEquals("[杭州分拨中心, 南京分拨中心, 苏州网点]", destinations(d).toString());
        // From the seed, 8000001401 is 定时达 with 3 件 and 8000001403 has no product type. The
        // counter therefore shows 1 ticket / 3 pieces, not 2 tickets / 4 pieces.
        assertEquals("a waybill of no product type is no 定时达", "1票 / 3件", text(d, R.id.d_s_d));
        assertEquals("1票 / 2件", text(d, R.id.mini));

        click(d, R.id.submit);
        Activity s = forward(down).get();
        assertEquals("逐票清仓", text(s, R.id.title));
        // 3/6 is the 3 waybills with 3 + 2 + 1 pieces; the scan counter starts at 0/0.
        assertEquals("3/6", text(s, R.id.total_ticket_item));
        assertEquals("0/0", text(s, R.id.scanning_piece));
        assertTrue("the work-state lock is set", SPTools.getInstance().getBoolenValue("bWorking"));
    }

    @Test
    public void clearanceScanAndSubmit() throws Exception {
        ActivityController<Activity> scanning = scanScreen(R.id.btn_bypiece, "QC202406140002");
        Activity s = scanning.get();
        // From the seed, 8000001404 has 2 pieces and 8000001405 has 1.
        assertEquals("2/3", text(s, R.id.total_ticket_item));
        scan("80000014040001");
        assertEquals("1/1", text(s, R.id.scanning_piece));
        scan("80000014040001");
        assertEquals("重复扫描", ShadowToast.getTextOfLatestToast());

        scan("80000014060001");   // on no task, bound for 南京: confirm, then added with stock 0
        assertTrue(idleUntil(() -> shownDialog() != null));
        assertEquals("请核对正确目的站，是否清仓？", message());
        click(shownDialog(), R.id.ok_btn);
        // Adding 8000001406 with its 2 pieces moves the totals from 2/3 to 3/5, and the scanned
        // counter now counts both pieces.
        assertEquals("3/5", text(s, R.id.total_ticket_item));
        assertEquals("2/2", text(s, R.id.scanning_piece));
        // diffCount is the counted pieces minus stock. Here one piece was scanned against stock 0,
        // while the manual-add test gets 1 − 2 for the same waybill from server stock.
        assertEquals(1 - 0, kept("80000014060001").getDiffCount());

        // Uploads start only now, so the two scans are sent and the local list must empty before
        // submit. The wait is tried twice, which allows two idleUntil periods.
        TestSupport.startUploads();
        assertTrue(idleUntil(() -> AppData.getInstance().getScanLists().isEmpty())
                || idleUntil(() -> AppData.getInstance().getScanLists().isEmpty()));
        click(s, R.id.submit);
        assertEquals("提交任务后，不可继续扫描，是否继续？", message());
        click(shownDialog(), R.id.ok_btn);
        ActivityController<Activity> done = forward(scanning);
        assertTrue(done.get() instanceof ClearstocksuccessActivity);
        assertEquals("QC202406140002", text(done.get(), R.id.et_list_code));
        assertEquals("杭州分拨中心", ((ListView) done.get().findViewById(R.id.et_destination)).getAdapter().getItem(0));
        // Submitting released the bWorking lock that leaving the download screen had set.
        assertFalse(SPTools.getInstance().getBoolenValue("bWorking"));
        click(done.get(), R.id.btn_submit);
        assertEquals(MaininterfaceActivity.class.getName(), shadowOf(done.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manualAddDuringClearance() {
        ActivityController<Activity> scanning = scanScreen(R.id.btn_bypiece, "QC202406140001");
        Activity s = scanning.get();
        click(s, R.id.add_view);
        // The request intent is kept so the add screen's result can be delivered back by hand
        // below.
        ShadowActivity.IntentForResult started = shadowOf(s).peekNextStartedActivityForResult();
        Activity add = forward(scanning).get();
        click(add, R.id.submit);
        assertEquals("添加数据不能为空！", ShadowToast.getTextOfLatestToast());

        ((TextView) add.findViewById(R.id.et_code)).setText("80000014010002");
        click(add, R.id.btn_add);
        click(add, R.id.btn_add);
        assertEquals("重复添加", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.et_code)).setText("80000014060002");   // on no task, bound for 南京 (listed)
        click(add, R.id.btn_add);
        assertTrue(idleUntil(() -> "2/2".equals(text(add, R.id.tv_hand_count))));
        click(add, R.id.submit);

        assertEquals(1, shadowOf(add).getResultCode());
        // Robolectric does not hand results back on its own. The scan screen is restarted, given
        // the add screen's code and intent, then resumed, which mirrors the lifecycle around a
        // returning activity.
        scanning.restart();
        shadowOf(s).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        scanning.resume();
        // 4/8 is the task's 3 waybills and 6 pieces plus 8000001406 and its 2 pieces. 8000001401
        // is already on the task, so it adds no waybill.
        assertEquals("stock of the added waybill from the server", "4/8", text(s, R.id.total_ticket_item));
        assertEquals("2/2", text(s, R.id.scanning_piece));
        // Each added piece counts 1 against its stock: 3 for 8000001401 and 2 for 8000001406.
        assertEquals(1 - 3, kept("80000014010002").getDiffCount());
        assertEquals(1 - 2, kept("80000014060002").getDiffCount());
    }

    /** 逐票: the counted pieces are asked for, must be 1..pieces, and replace the earlier count. */
    @Test
    public void byWaybillAsksForTheCountedPieces() {
        Activity s = scanScreen(R.id.btn_bybundle, "QC202406140001").get();
        click(s, R.id.submit);
        assertEquals("尚未扫描过子单，不能提交！", ShadowToast.getTextOfLatestToast());

        scan("80000014010001");
        Dialog count = ShadowDialog.getLatestDialog();
        // The dialog shows the waybill number, which is the piece barcode without its last four
        // digits.
        assertEquals("8000001401", ((TextView) count.findViewById(R.id.et_main_code)).getText().toString());
        click(count, R.id.yes);
        assertEquals("请输入清仓件数", ShadowToast.getTextOfLatestToast());
        // 0 and 4 fall just outside the allowed 1..3 for this 3-piece waybill, so both are
        // refused.
        for (String wrong : new String[]{"0", "4"}) {
            ((TextView) count.findViewById(R.id.et_piece)).setText(wrong);
            click(count, R.id.yes);
            assertEquals("清仓件数不能为零或超过开单数，请重新输入！", ShadowToast.getTextOfLatestToast());
        }
        ((TextView) count.findViewById(R.id.et_piece)).setText("2");
        click(count, R.id.yes);
        assertFalse(count.isShowing());
        assertEquals("1/2", text(s, R.id.scanning_piece));

        // Another piece of the same waybill opens the same count dialog. The 3 entered replaces
        // the earlier 2, so the counter reads 1/3 rather than 1/5, and the diff is 3 − 3 = 0.
        scan("80000014010003");
        ((TextView) count.findViewById(R.id.et_piece)).setText("3");
        click(count, R.id.yes);
        assertEquals("1/3", text(s, R.id.scanning_piece));
        assertEquals(3 - 3, kept("80000014010003").getDiffCount());
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }
}
