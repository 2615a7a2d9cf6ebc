/*
 * Checks input rules (plates, seal numbers, transfer codes, the platform field and the site sync)
 * by building single screens directly with Robolectric.buildActivity, without passing through the
 * menu. Each test feeds values into the screen's fields or its scanner and reads the effect back
 * from toasts, shown dialogs, alert messages or the fields themselves. Requests that need a
 * signed-in user read the user from SP, which signedIn fills; the @After hook clears the cached
 * entity so that each test starts as a fresh process would.
 */
package com.pelvaro.pda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.pda.activity.ExpressTransferActivity;
import com.pelvaro.pda.activity.LoadingscanActivity;
import com.pelvaro.pda.activity.MainActivity;
import com.pelvaro.pda.activity.OpenLableActivity;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.device.ScannerDevice;
import com.pelvaro.pda.entiy.ExpressTransferEntity;
import com.pelvaro.pda.entiy.RequestDecodeEntity;
import com.pelvaro.pda.utils.SPTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * RegularUtil's plate and code rules and Utils' date and number checks, through the screens that use them.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    private static String latestTips() {
        // The message of the latest AlertDialog, read through its shadow; it fails if no alert has
        // been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** the request entity kept in SP by an earlier login (TeammanagementActivity) */
    private static void signedIn() {
        RequestDecodeEntity entity = new RequestDecodeEntity();
        entity.setUserCode("100001");
        entity.setPassword("123456");
        SPTools.getInstance().setRequestDecodeEntity(entity);
        // Clearing the cached entity makes the next request load the one just saved to SP.
        AppData.getInstance().setRequestEntity(null);   // read from SP on the next request
    }

    @After
    public void forgetEntity() {
        AppData.getInstance().setRequestEntity(null);   // as in a fresh process
    }

    @Test
    public void onlyAWholePlateLooksUpTheTasks() {
        OpenLableActivity screen = Robolectric.buildActivity(OpenLableActivity.class).setup().get();
        EditText car = (EditText) screen.findViewById(R.id.et_car_no);
        // The field holds focus, as it would while being typed into.
        car.requestFocus();
        // None of these three plates starts a lookup, so no dialog appears.
        for (String plate : new String[]{"沪A1234", "沪AI2345", "XA12345"}) {
            car.setText(plate);
        }
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        car.setText("沪A12345");
        // A seven-character plate starts the lookup, which shows a loading dialog.
        assertEquals("the lookup's loading dialog", 1, ShadowDialog.getShownDialogs().size());
        car.setText("沪AD12345");   // new-energy plate
        // The count rises to 2 because the shown-dialogs list keeps the earlier dialog; the
        // eight-character plate starts a lookup too.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sealNumbersAreEightDistinctDigits() {
        signedIn();
        // The extras open the screen in its unloading mode, for that task, vehicle and handover
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenLableActivity.class)
                .putExtra("fromUnload", true).putExtra("taskNo", "XL2024060100002")
                .putExtra("carNo", "浙A67890").putExtra("ewbsListNo", "JJD20240601000002");
        OpenLableActivity screen = Robolectric.buildActivity(OpenLableActivity.class, intent).setup().get();
        EditText seal1 = (EditText) screen.findViewById(R.id.et_close_lable1);
        EditText seal2 = (EditText) screen.findViewById(R.id.et_close_lable2);

        // A scanned value with a letter is refused by toast and leaves the first seal field empty.
        ScannerDevice.scan(screen, "1234567A");
        TestSupport.idle();
        assertEquals("请输入正确解签号", ShadowToast.getTextOfLatestToast());
        assertEquals("", seal1.getText().toString());
        ScannerDevice.scan(screen, "12345678");
        TestSupport.idle();
        assertEquals("12345678", seal1.getText().toString());

        // A second seal equal to the first is refused the same way as one that contains a letter.
        seal2.setText("12345678");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("请输入正确的解签号", latestTips());
        seal2.setText("1234567O");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("请输入正确的解签号", latestTips());

        seal2.setText("87654321");   // passes on to the comparison with the seal record
        screen.findViewById(R.id.submit).performClick();
        // Waits until a DialogUtil-style dialog (one with message_tv) is the latest alert.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_tv) != null);
        TextView result = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message_tv);
        assertTrue(result.getText().toString().startsWith("封签号不一致"));
    }

    @Test
    public void transferCodesAreWaybillsOrPackages() {
        ExpressTransferActivity screen = Robolectric.buildActivity(ExpressTransferActivity.class).setup().get();
        EditText number = (EditText) screen.findViewById(R.id.et_number);
        ListView rows = (ListView) screen.findViewById(R.id.lv_data);
        // A null expectation means the code is accepted, and then the toast is not checked.
        String[][] cases = {{" ", "单号为空"}, {"800000000", "不是快递单号或包号"}, {"ABCD123456", "不是快递单号或包号"},
                {"8000000001", null}, {"AB123456", null}};
        for (String[] c : cases) {
            number.setText(c[0]);
            screen.findViewById(R.id.btn_transfer).performClick();
            if (c[1] != null) {
                assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            }
        }
        // Only the two accepted codes are listed; 8000000001, entered first, is in row 1 and
        // AB123456 in row 0.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("a package", 1, ((ExpressTransferEntity) rows.getAdapter().getItem(0)).getType());
        assertEquals("a waybill", 0, ((ExpressTransferEntity) rows.getAdapter().getItem(1)).getType());
    }

    @Test
    public void thePlatformTakesDigitsOnly() {
        LoadingscanActivity screen = Robolectric.buildActivity(LoadingscanActivity.class).setup().get();
        EditText platform = (EditText) screen.findViewById(R.id.et_xg);
        platform.setText("4x2");
        // Letters are dropped as they are entered, leaving "42".
        assertEquals("42", platform.getText().toString());
        screen.findViewById(R.id.btn_xg).performClick();   // pads it as a number
        // btn_xg pads the number to three digits, so "42" becomes "042".
        assertEquals("042", platform.getText().toString());
    }

    @Test
    public void theSiteSyncAsksOnlyForChangesSinceTheStoredTime() {
        // Starts from a fresh process, with no stored sites and no stored time.
        TestSupport.newProcess();
        int shown = ShadowToast.shownToastCount();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("下载成功，正在更新数据！", awaitSiteToast(shown));
        shown = ShadowToast.shownToastCount();
        // The first start has stored the sites and their time, so the second start gets the
        // up-to-date reply.
        Robolectric.buildActivity(MainActivity.class).setup();   // now sends the stored sites' time
        assertEquals("当前网点数据已是最新！", awaitSiteToast(shown));
    }

    /**
     * The count taken beforehand keeps an older toast from matching; only a new toast with either
     * of the two texts ends the wait.
     */
    private static String awaitSiteToast(final int shownBefore) {
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shownBefore
                && ShadowToast.getTextOfLatestToast().matches("下载成功，正在更新数据！|当前网点数据已是最新！"));
        return ShadowToast.getTextOfLatestToast();
    }
}
