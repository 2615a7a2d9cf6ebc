/*
 * Stand-in for the handheld's scan engine and its settings service (system parts of the device that
 * can't be had here). Like the device it
 *  - sends a read barcode as the scan broadcast (ANEAction.RECEIVE_SCAN_ACTION, the barcode in the
 *    extra ScanActivity.SCAN_DATA_EXTRA): scan(Context, String);
 *  - answers the brand request (ANEAction.RECEIVE_GET_PDA_BRAND) with the brand broadcast
 *    (ANEAction.RECEIVE_PDA_BRAND, extra "pda_brand");
 *  - takes the settings broadcasts (ANEAction.SERVIEC_SETTINGS: scanner sound/vibrate/continue,
 *    status bar, home key, system time, shutdown) and keeps every extra they set, readable through
 *    getSetting / getSettings.
 * install(Context) registers it on a Context; the start program and tests call it, the app does not.
 */
package com.pelvaro.pda.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.pelvaro.pda.activity.base.ScanActivity;
import com.pelvaro.pda.baseclass.ANEAction;

import java.util.HashMap;
import java.util.Map;

public class ScannerDevice extends BroadcastReceiver {

    /** 本设备报给应用的品牌 */
    public static final String BRAND = "iData";

    private static ScannerDevice installed;

    private final Context context;
    private final Map<String, Object> settings = new HashMap<String, Object>();

    private ScannerDevice(Context context) {
        this.context = context;
    }

    /**
     * Registers the device on the context's application context (once per context) and returns it.
     */
    public static synchronized ScannerDevice install(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (installed != null && installed.context == app) {
            return installed;
        }
        ScannerDevice device = new ScannerDevice(app);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ANEAction.RECEIVE_GET_PDA_BRAND);
        filter.addAction(ANEAction.SERVIEC_SETTINGS);
        app.registerReceiver(device, filter);
        installed = device;
        return device;
    }

    /**
     * The installed device, or null before install.
     */
    public static ScannerDevice getInstalled() {
        return installed;
    }

    /**
     * Sends a barcode as the scanner does after a read.
     */
    public static void scan(Context context, String barcode) {
        Intent intent = new Intent(ANEAction.RECEIVE_SCAN_ACTION);
        intent.putExtra(ScanActivity.SCAN_DATA_EXTRA, barcode);
        context.sendBroadcast(intent);
    }

    /**
     * The value the settings broadcasts last set under key (e.g. "scanner_vibrate" → Boolean,
     * "pda_statusbar" → "off"), or null if none set it.
     */
    public synchronized Object getSetting(String key) {
        return settings.get(key);
    }

    /**
     * A copy of every setting received so far.
     */
    public synchronized Map<String, Object> getSettings() {
        return new HashMap<String, Object>(settings);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String action = intent.getAction();
        if (ANEAction.RECEIVE_GET_PDA_BRAND.equals(action)) {
            Intent brand = new Intent(ANEAction.RECEIVE_PDA_BRAND);
            brand.putExtra("pda_brand", BRAND);
            context.sendBroadcast(brand);
        } else if (ANEAction.SERVIEC_SETTINGS.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            synchronized (this) {
                for (String key : extras.keySet()) {
                    settings.put(key, extras.get(key));
                }
            }
        }
    }
}
