/*
 * Drives the sorting screens through real clicks and barcodes passed to scan(), then checks
 * toasts, view text and the rows kept through the logic classes' query helpers. Almost every test
 * starts at center(), which logs in and opens the sorting menu. From there open() clicks a button
 * and follows to the screen that starts, and report() chains two such steps. Much of the screens'
 * work finishes later, so checks wait with idleUntil on the latest toast, on a view's text, or on
 * a private field read by reflection. The offline tests swap the process-wide default
 * ProxySelector and put it back in a finally block.
 */
package com.pelvaro.pda;

import static com.pelvaro.pda.TestSupport.photo;
import static com.pelvaro.pda.TestSupport.scan;
import static com.pelvaro.pda.TestSupport.idle;
import static com.pelvaro.pda.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.activity.MaininterfaceActivity;
import com.pelvaro.pda.device.ScannerDevice;
import com.pelvaro.pda.entiy.ExpressTransferEntity;
import com.pelvaro.pda.entiy.PalletDataEntity;
import com.pelvaro.pda.logic.ExpressTransferLogic;
import com.pelvaro.pda.logic.SortingOperatingLogic;
import com.pelvaro.pda.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sorting through the real screens: main menu → 分拣操作, against the server stand-in, barcodes
 * from the scanner stand-in, photos from the camera stand-in. Seed waybills
 * 8000001501…10 and pallets JT1500000001…7 are this class's own; JT1500000005 was sorted by 赵六.
 */
@RunWith(RobolectricTestRunner.class)
public class SortingJobsTest {

    /** Logs in and opens 分拣操作 (the sorting menu). */
    private static ActivityController<Activity> center(String user) {
        // Every caller but the tests that open screens directly goes through here with the shared
        // password, so a wrong password would fail the whole class at this step.
        ActivityController<MaininterfaceActivity> menu = TestSupport.login(user, "123456");
        // The scanner device is installed on the menu activity before any sorting screen opens, so
        // it is set up before the first scan() in each test.
        ScannerDevice.install(menu.get());
        // This button leads to the sorting menu, which holds the sorting, express transfer,
        // statistics and error upload entries used below.
        menu.get().findViewById(R.id.mitf_btn_query).performClick();
        // The returned controller is typed as a plain Activity, so tests read views by id rather
        // than through the screen's own class.
        return TestSupport.forward(menu);
    }

    /** Taps a button and follows to the screen it opens. */
    private static ActivityController<Activity> open(ActivityController<?> from, int id) {
        // The click must start an activity for forward to follow. Nesting calls walks several
        // screens deep, as report() does.
        from.get().findViewById(id).performClick();
        return TestSupport.forward(from);
    }

    /** 分拣操作 → 异常上报 → 货区错放 / 绑托错误. */
    private static ActivityController<Activity> report(int id) {
        // Both error report screens are reached from the error upload entry of the sorting menu,
        // always logged in as employee 100002.
        return open(open(center("100002"), R.id.btn_error_upload), id);
    }

    private static boolean toast(String text) {
        // Only the most recent toast is compared. A matching toast that a later one replaces
        // before the wait ends makes this return false.
        return idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity a, int id) {
        // A view that is missing or is not a TextView makes this throw instead of returning text.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the button with this label (the XML onClick buttons have no id). */
    private static void tap(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT the match is case-insensitive and on contained text, so a
        // longer label that contains this one can also be found. get(0) takes the first match in
        // tree order and throws when nothing matches.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Taps row i of the screen's list. */
    private static void row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.list_infor_listview);
        // getChildAt counts only the rows currently laid out, so i must be a row visible on
        // screen. The adapter position and id passed alongside are those of row i.
        lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
        idle();
    }

    /** Fills the row dialog's fields in order and presses 确定. */
    private static void dialog(String... values) {
        // Values go to the dialog's EditTexts in the depth-first order edits() finds them. Fields
        // beyond the values keep their text, and more values than fields throws. For example,
        // dialog("A01", "2") puts A01 in the first field and 2 in the second, while dialog("A02",
        // "") leaves the second field blank.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        edits(d.getWindow().getDecorView(), fields);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The walk is depth-first pre-order. The instanceof test inside the loop condition makes it
     * run zero times for a view that is not a ViewGroup.
     */
    private static void edits(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            edits(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The message of the tip dialog in front. */
    private static String tip() {
        // This reads the latest dialog of any kind, not only AlertDialogs, and expects it to hold
        // a message_tv TextView.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_tv)).getText().toString();
    }

    /**
     * getDeclaredField searches only the object's own runtime class, so a field declared in a
     * superclass fails with NoSuchFieldException. That exception is rethrown unchecked so the
     * idleUntil lambdas can call this.
     */
    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The selector in place when the class loads is captured, so offline(false) can put it back.
     */
    private static final ProxySelector NET = ProxySelector.getDefault();

    /** The handheld's network is down (true) or back (false): connections to the server are refused. */
    private static void offline(boolean down) {
        // While down, every URI is routed through an HTTP proxy at the local host, port 1.
        // Connections from clients that consult the default selector therefore fail.
        ProxySelector.setDefault(!down ? NET : new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            // Failures are ignored, so the selector keeps returning the same proxy.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    // ---------------------------------------------------------------- sorting scan

    @Test
    public void sortingScan() {
        ActivityController<Activity> center = center("100002");
        // The logged-in user may sort here. The gate test below checks the opposite case.
        assertTrue(center.get().findViewById(R.id.btn_sorting_operation).isEnabled());
        Activity v2 = open(center, R.id.btn_sorting_operation).get();
        scan("80000015010001");
        assertTrue(toast("该条数据分拣成功"));
        // One scan reports the count of the whole pallet the piece belongs to, not one piece.
        assertEquals("3件", text(v2, R.id.tv_total_count));
        assertEquals("李四", text(v2, R.id.tv_sorting_operator));
        // A successful sort is stored with type '1' and the pallet the piece was found on.
        assertTrue(SortingOperatingLogic.query("subBillCode = '80000015010001' and palletCode = 'JT1500000001' and type = '1'"));
    }

    /** Gate 9: only scan-man types 3 and 4 may sort; 张三 (type 2) finds the entry greyed out. */
    @Test
    public void sortingScanOnlyForScanManTypes3And4() {
        ActivityController<Activity> center = center("100001");
        // Employee 100001 finds sorting disabled while express transfer stays available, so only
        // the sorting entry is gated.
        assertFalse(center.get().findViewById(R.id.btn_sorting_operation).isEnabled());
        assertTrue(center.get().findViewById(R.id.btn_express_transfer).isEnabled());
    }

    /** The sorting scan's answers: unfinished pallet, no pallet, others on the pallet sorted, already sorted; only new sorts are kept. */
    @Test
    public void sortingScanStatesOfThePallet() {
        Activity v2 = open(center("100002"), R.id.btn_sorting_operation).get();
        scan("80000015030001");
        assertTrue(toast("集托未完成，请稍后分拣"));
        // The refused scan for an unfinished pallet leaves the count at zero.
        assertEquals("0件", text(v2, R.id.tv_total_count));
        scan("80000015040001");
        assertTrue(toast("未集托，请核实集托，分拣无绩效提成"));
        // A piece that is not on a pallet is also flagged in a tip line on the screen itself.
        assertEquals("未集托，分拣无绩效提成", text(v2, R.id.tv_tips_one));

        scan("80000015050001");
        assertTrue(toast("该条数据分拣成功"));
        // This is the second piece of the same waybill. Its pallet is now partly sorted, so the
        // screen sends the user to insertion under revise instead of sorting it.
        scan("80000015050002");
        assertTrue(toast("该子单所在托其他子单已被分拣，请在分拣修改中插入该子单"));
        scan("80000015070001");
        assertTrue(toast("已被分拣，请核实并上报货区错放"));
        // For a piece already sorted, the operator field shows whoever sorted it, in red, rather
        // than the current user.
        assertEquals("赵六", text(v2, R.id.tv_sorting_operator));
        assertEquals(v2.getResources().getColor(R.color.red), ((TextView) v2.findViewById(R.id.tv_sorting_operator)).getCurrentTextColor());
        // None of the refused scans leaves a row, including the one for the unpalletized piece.
        assertFalse(SortingOperatingLogic.query("subBillCode in ('80000015050002', '80000015070001', '80000015030001')"));
    }

    // ---------------------------------------------------------------- sorting detail and revise

    @Test
    public void sortingDetailAndRevise() {
        ActivityController<Activity> v2 = open(center("100002"), R.id.btn_sorting_operation);
        scan("80000015060001");
        assertTrue(toast("该条数据分拣成功"));
        ListView rows = v2.get().findViewById(R.id.lv_data);
        // getView builds a fresh row that is never shown, and clicking its part opens the detail.
        // This works only because the adapter wires the click listener inside getView.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_son_two).performClick();
        ActivityController<Activity> detail = TestSupport.forward(v2);
        Activity d = detail.get();
        // The detail fills in after its load finishes, so the test waits for the pallet code
        // before reading the other fields.
        assertTrue(idleUntil(() -> "JT1500000004".equals(text(d, R.id.tv_focus_number))));
        assertEquals("张三", text(d, R.id.tv_unload_operator));
        assertEquals("2件", text(d, R.id.tv_total_count));

        tap(d, "分拣修改");
        // The start intent is peeked, which does not consume it, and kept so the revise result can
        // be delivered to the detail screen by hand later.
        Intent toRevise = shadowOf(d).peekNextStartedActivityForResult().intent;
        ActivityController<Activity> revise = TestSupport.forward(detail);
        Activity r = revise.get();
        r.findViewById(R.id.insert).performClick();
        scan("80000015060003");
        // selectEntity becomes non-null once the revise screen has accepted the scanned piece.
        // Saving before that would have nothing to store.
        assertTrue(idleUntil(() -> field(r, "selectEntity") != null));
        tap(r, "保存");
        // Inserting one piece raises the pallet from 2 to 3. The dismantle below brings it back to
        // 2.
        assertTrue(idleUntil(() -> "3件".equals(text(r, R.id.tv_total_count))));
        r.findViewById(R.id.dismantle).performClick();
        scan("80000015060002");
        tap(r, "保存");
        assertTrue(idleUntil(() -> "2件".equals(text(r, R.id.tv_total_count))));
        // Inserts are stored as type '2' with the target pallet, and dismantles as type '3'.
        assertTrue(SortingOperatingLogic.query("subBillCode = '80000015060003' and type = '2' and palletCode = 'JT1500000004'"));
        assertTrue(SortingOperatingLogic.query("subBillCode = '80000015060002' and type = '3'"));

        tap(r, "返回");
        // Going back finishes the revise screen with result code 1.
        assertEquals(1, shadowOf(r).getResultCode());
        detail.restart().resume();
        // The detail is restarted and then given the revise result, and it must then show the
        // count after both changes.
        shadowOf(d).receiveResult(toRevise, 1, shadowOf(r).getResultIntent());
        assertEquals("2件", text(d, R.id.tv_total_count));
        scan("80000015060003");                                 // inserted, so sorted onto the pallet
        // No toast is awaited here, because the expected text may already be the latest toast. The
        // test waits for the detail to stop being busy and then reads the toast directly.
        assertTrue(idleUntil(() -> !(Boolean) field(d, "isBusy")));
        assertEquals("已被分拣，请核实并上报货区错放", ShadowToast.getTextOfLatestToast());
        scan("80000015060002");
        // The dismantled piece now counts as off any pallet.
        assertTrue(toast("未集托，请核实集托，分拣无绩效提成"));
    }

    /** No revise without a pallet; insert refuses a piece on the pallet, dismantle one that is not. */
    @Test
    public void reviseRefusesWhatDoesNotFitThePallet() {
        ActivityController<Activity> v2 = open(center("100002"), R.id.btn_sorting_operation);
        scan("80000015040001");
        assertTrue(toast("未集托，请核实集托，分拣无绩效提成"));
        ListView rows = v2.get().findViewById(R.id.lv_data);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_son_two).performClick();
        ActivityController<Activity> detail = TestSupport.forward(v2);
        Activity d = detail.get();
        // For an unpalletized piece, the pallet field shows a message instead of a code, and
        // revise is refused as an abnormal case.
        assertTrue(idleUntil(() -> "未集托，请核实".equals(text(d, R.id.tv_focus_number))));
        tap(d, "分拣修改");
        assertEquals("当前为异常情况，无法修改", ShadowToast.getTextOfLatestToast());

        // Scanning on the detail screen loads that piece's pallet into the same screen.
        scan("80000015070001");
        assertTrue(idleUntil(() -> "JT1500000005".equals(text(d, R.id.tv_focus_number))));
        assertEquals("赵六", text(d, R.id.tv_sorting_operator));
        tap(d, "分拣修改");
        Activity r = TestSupport.forward(detail).get();
        r.findViewById(R.id.insert).performClick();
        scan("80000015070002");
        // Insert refuses a piece already on this pallet and dismantle refuses one that is not.
        // Both refusals appear in the tip dialog, not as a toast.
        assertEquals("已是本托数据，不能重复插入！", tip());
        r.findViewById(R.id.dismantle).performClick();
        scan("80000015010002");
        assertEquals("不是本托数据，无法拆除！", tip());
        // Both refusals queued nothing, so save has nothing to store.
        tap(r, "保存");
        assertEquals("没有需要保存的数据", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- cargo and binding error reports

    @Test
    public void reportMisplacedCargoArea() throws Exception {
        TestSupport.handheld();
        ActivityController<Activity> cargo = report(R.id.bt_cargo_error);
        Activity c = cargo.get();
        scan("80000015070001");
        // The report screen fills in from the scanned piece. The waits target the pallet code and
        // the names of the piece's unloader and sorter.
        assertTrue(idleUntil(() -> "JT1500000005".equals(text(c, R.id.tv_palletCode))));
        assertEquals("张三", text(c, R.id.tv_name));
        assertEquals("赵六", text(c, R.id.tv_selecter));
        row(c, 0);
        // The selected row gets its current location A01 and actual count 2.
        dialog("A01", "2");
        c.findViewById(R.id.iv_camera).performClick();
        // The camera is opened first and a photo is then supplied to the same screen.
        photo(cargo.get());
        c.findViewById(R.id.bt_upload).performClick();
        assertTrue(toast("异常申报成功"));
        // A successful report closes the screen.
        assertTrue(c.isFinishing());
    }

    /** Cargo error: the checks before the report goes, in order; a row with only the area typed lacks its count. */
    @Test
    public void cargoErrorChecksBeforeReporting() throws Exception {
        TestSupport.handheld();
        ActivityController<Activity> cargo = report(R.id.bt_cargo_error);
        Activity c = cargo.get();
        // The checks come in a fixed order: waybill, sorter, photo, a selected row, then location
        // and count. Each step below satisfies one check and hits the next.
        c.findViewById(R.id.bt_upload).performClick();
        assertEquals("运单号为空", ShadowToast.getTextOfLatestToast());
        scan("80000015080001");
        assertTrue(idleUntil(() -> "JT1500000006".equals(text(c, R.id.tv_palletCode))));
        c.findViewById(R.id.bt_upload).performClick();
        assertEquals("分拣人为空", ShadowToast.getTextOfLatestToast());
        // The first piece's pallet gives no sorter. Scanning a piece from an already sorted pallet
        // fills the sorter field.
        scan("80000015070002");
        assertTrue(idleUntil(() -> "赵六".equals(text(c, R.id.tv_selecter))));
        c.findViewById(R.id.bt_upload).performClick();
        assertTrue(toast("请先拍照，至少上传一张照片"));
        c.findViewById(R.id.iv_camera).performClick();
        photo(cargo.get());
        c.findViewById(R.id.bt_upload).performClick();
        assertEquals("请至少选择一条数据", ShadowToast.getTextOfLatestToast());
        row(c, 0);
        // With the count left empty the row is incomplete, so the last check still refuses the
        // upload.
        dialog("A02", "");
        c.findViewById(R.id.bt_upload).performClick();
        assertEquals("现位置或实数不能为空", ShadowToast.getTextOfLatestToast());
    }

    /** Binding error: every row needs its actual count; fewer pieces than on the pallet is type 3, else type 2. */
    @Test
    public void reportPalletBindingError() throws Exception {
        TestSupport.handheld();
        ActivityController<Activity> bind = report(R.id.bt_bind_error);
        Activity b = bind.get();
        scan("80000015100001");
        assertTrue(idleUntil(() -> "JT1500000006".equals(text(b, R.id.tv_bind_number))));
        assertEquals("张三", text(b, R.id.tv_name));
        ListView lv = b.findViewById(R.id.list_infor_listview);
        assertEquals(2, lv.getAdapter().getCount());
        // Rows may come in either order, so the index of the row whose pallet piece count is 2 is
        // found first.
        int two = ((PalletDataEntity) lv.getAdapter().getItem(0)).getPalletPiece() == 2 ? 0 : 1;
        row(b, two);
        // Actual count 1 against 2 on the pallet is fewer, so this row becomes type "3".
        dialog("1");
        b.findViewById(R.id.iv_camera).performClick();
        photo(bind.get());
        b.findViewById(R.id.bt_upload).performClick();
        // Every row needs an actual count, so with one row filled the upload is still refused.
        assertEquals("实数不能为空", ShadowToast.getTextOfLatestToast());
        row(b, 1 - two);
        // This row's actual count 1 is not fewer than its pallet count, so it becomes type "2".
        dialog("1");
        assertEquals("3", ((PalletDataEntity) lv.getAdapter().getItem(two)).getType());
        assertEquals("2", ((PalletDataEntity) lv.getAdapter().getItem(1 - two)).getType());
        b.findViewById(R.id.bt_upload).performClick();
        assertTrue(toast("异常申报成功"));
        assertTrue(b.isFinishing());
    }

    // ---------------------------------------------------------------- express transfer and statistics

    @Test
    public void expressTransfer() {
        ActivityController<Activity> transfer = open(center("100002"), R.id.btn_express_transfer);
        Activity t = transfer.get();
        // A scanned number and a typed one both go in, and the wait below expects both rows stored
        // as sent.
        scan("1234567890");
        ((EditText) t.findViewById(R.id.et_number)).setText("AB123456");
        t.findViewById(R.id.btn_transfer).performClick();
        assertTrue(idleUntil(() -> ExpressTransferLogic.queryAll("uploadStatus = 1").size() == 2));
        ExpressTransferEntity pkg = ExpressTransferLogic.queryAll("billNo = 'AB123456'").get(0);
        // The typed waybill row carries type 1 and is stamped with the logged-in user and the
        // user's site.
        assertEquals(1, pkg.getType());
        assertEquals("李四", pkg.getMoveScanEmp());
        assertEquals("上海分拨中心", pkg.getMoveTrayCenter());
        // Back closes the screen at once when every row has been sent.
        t.findViewById(R.id.tv_left).performClick();
        assertTrue(t.isFinishing());
    }

    @Test
    public void sortingStatistics() {
        ActivityController<Activity> center = center("100002");
        ActivityController<Activity> stats = open(center, R.id.btn_sorting_statistics);
        Activity s = stats.get();
        // The count is read only after the first query has finished.
        assertTrue(idleUntil(() -> !(Boolean) field(s, "isBusy")));
        int before = Integer.parseInt(text(s, R.id.tv_statistics_count));
        s.findViewById(R.id.tv_left).performClick();
        // The statistics screen is closed and the menu restarted so that opening statistics again
        // runs a fresh query.
        TestSupport.close(stats);
        center.restart().resume();
        ActivityController<Activity> v2 = open(center, R.id.btn_sorting_operation);
        scan("80000015090001");
        assertTrue(toast("该条数据分拣成功"));
        v2.get().findViewById(R.id.tv_left).performClick();
        TestSupport.close(v2);
        center.restart().resume();

        Activity again = open(center, R.id.btn_sorting_statistics).get();
        // One new sort today must raise the count by exactly one.
        assertTrue(idleUntil(() -> String.valueOf(before + 1).equals(text(again, R.id.tv_statistics_count))));
        String today = text(again, R.id.tv_date_display);
        again.findViewById(R.id.btn_pre).performClick();
        // Stepping back one day changes the shown date by one day and runs a new query, which
        // finds nothing for that day.
        assertEquals(TimeUtils.getPreOrNextDate(today, -1), text(again, R.id.tv_date_display));
        assertTrue(idleUntil(() -> "0".equals(text(again, R.id.tv_statistics_count))));
    }

    /** Express transfer: what is not a waybill or package is refused; a row the server did not get is resent in the background. */
    @Test
    public void expressTransferKeepsAndResendsUnsentRows() throws Exception {
        ActivityController<Activity> transfer = open(center("100002"), R.id.btn_express_transfer);
        Activity t = transfer.get();
        t.findViewById(R.id.btn_transfer).performClick();
        // An empty number and one in the wrong format are both refused before anything is stored.
        assertEquals("单号为空", ShadowToast.getTextOfLatestToast());
        scan("12AB");
        assertEquals("不是快递单号或包号", ShadowToast.getTextOfLatestToast());
        // The network is restored in finally even if the check fails, since the default selector
        // is process-wide and later tests need it.
        offline(true);
        try {
            scan("XY7654321");
            // With the server unreachable, the row is still kept, with uploadStatus 0.
            assertTrue(idleUntil(() -> ExpressTransferLogic.query("billNo = 'XY7654321' and uploadStatus = 0")));
        } finally {
            offline(false);
        }
        t.findViewById(R.id.tv_left).performClick();
        // Unsent rows make back ask for confirmation, and cancel keeps the screen open.
        assertEquals("数据未全部上传，是否退出该界面？", tip());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertFalse(t.isFinishing());

        // LoadingJobsTest's upload helper is given the condition that the row is now stored as
        // sent.
        LoadingJobsTest.upload(() -> ExpressTransferLogic.query("billNo = 'XY7654321' and uploadStatus = 1"));
        ListView lv = t.findViewById(R.id.lv_data);
        // The list row itself must show the new upload status, not only the stored row.
        assertTrue(idleUntil(() -> ((ExpressTransferEntity) lv.getAdapter().getItem(0)).getUploadStatus() == 1));
        t.findViewById(R.id.tv_left).performClick();
        assertTrue(t.isFinishing());
    }

    /** Statistics: no query without network; while a query runs the date cannot change. */
    @Test
    public void statisticsNeedNetworkAndWaitForTheQuery() {
        ActivityController<Activity> center = center("100002");
        // The network is off only while the screen opens, so just the first query sees it.
        TestSupport.network(false);
        Activity s = open(center, R.id.btn_sorting_statistics).get();
        TestSupport.network(true);
        assertEquals("网络连接异常，请检查网络！", ShadowToast.getTextOfLatestToast());
        String today = text(s, R.id.tv_date_display);
        s.findViewById(R.id.btn_pre).performClick();
        // Previous starts a query, and next pressed while it runs is refused. The date therefore
        // stays one day back.
        s.findViewById(R.id.btn_next).performClick();
        assertEquals("请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(TimeUtils.getPreOrNextDate(today, -1), text(s, R.id.tv_date_display));
        // The test waits for the running query to finish so it does not outlive the test.
        assertTrue(idleUntil(() -> !(Boolean) field(s, "isBusy")));
    }
}
