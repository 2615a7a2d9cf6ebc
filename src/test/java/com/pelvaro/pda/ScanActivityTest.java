/*
 * Checks two screens under Robolectric. A barcode pushed through ScannerDevice.scan reaches the
 * transfer screen's number field and list only while that screen is resumed. The splash screen's
 * timer starts the login screen at the four-second mark and then finishes itself.
 */
package com.pelvaro.pda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvaro.pda.activity.ExpressTransferActivity;
import com.pelvaro.pda.activity.MainActivity;
import com.pelvaro.pda.activity.SplashActivity;
import com.pelvaro.pda.device.ScannerDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Scans reach the resumed screen's scanData through ScanActivity; the splash countdown moves on to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Idles after the scan so that the handling the scan queued has run before the row count is
     * checked.
     */
    private static void scan(ExpressTransferActivity screen, String code) {
        ScannerDevice.scan(screen, code);
        TestSupport.idle();
    }

    @Test
    public void aScanReachesOnlyTheResumedScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();   // copies the shipped PDA.db
        ActivityController<ExpressTransferActivity> c = Robolectric.buildActivity(ExpressTransferActivity.class).setup();
        ExpressTransferActivity screen = c.get();
        ListView rows = (ListView) screen.findViewById(R.id.lv_data);

        // Surrounding spaces are trimmed: the field shows the bare number, and one row is added.
        scan(screen, " 8000000001 ");
        assertEquals("8000000001", ((EditText) screen.findViewById(R.id.et_number)).getText().toString());
        assertEquals(1, rows.getAdapter().getCount());

        // While the screen is paused the scan is dropped and the count stays at 1. After resume,
        // the next scan raises it to 2.
        c.pause();
        scan(screen, "8000000002");
        assertEquals(1, rows.getAdapter().getCount());

        c.resume();
        scan(screen, "8000000003");
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void theSplashCountdownOpensTheLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // At 3900 ms nothing has started yet. The extra 100 ms reaches 4000 ms, when the login
        // screen opens.
        TestSupport.idleFor(Duration.ofMillis(3900));   // 1 s delay + 3 s counting
        assertNull(shadowOf(splash).getNextStartedActivity());

        TestSupport.idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
