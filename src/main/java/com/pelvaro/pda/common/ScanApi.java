/*
 * Controls device features by broadcast: each method builds an Intent with a fixed action plus
 * extras and sends it with Context.sendBroadcast, so none of them waits for or learns whether any
 * receiver acted. Five methods share the com.android.service_settings action and differ only in
 * their extras; receiveGetPdaBrand sends its own action with no extras.
 */
package com.pelvaro.pda.common;

import android.content.Context;
import android.content.Intent;

/**
 * 扫描调用的接口
 */
public class ScanApi {

    //动态设置扫描器是否伴随震动功能
    public static void pdaScanStatic(Context context, boolean b) {
        Intent intent = new Intent("com.android.service_settings");
        // Sound and continuous scanning are switched off on every call; only vibration follows the
        // argument.
        intent.putExtra("scanner_sound_play", false); // 是否伴随声音功能
        intent.putExtra("scanner_vibrate", b); // 是否伴随震动功能
        intent.putExtra("scanner_scan_continue", false); // 是否连续扫描
        context.sendBroadcast(intent);
    }

    //设置系统时间
    public static void setDataTime(Context context, long b) {
        Intent intent = new Intent("com.android.service_settings");
        // The time goes out as a decimal string, so 1000 becomes "1000" rather than a long extra.
        intent.putExtra("pda_systime", b + ""); // 设置系统时间
        context.sendBroadcast(intent);
    }

    //设置状态栏
    public static void pdaStatusBar(Context context, String b) {
        Intent intent = new Intent("com.android.service_settings");
        intent.putExtra("pda_statusbar", b); // 设置状态栏
        context.sendBroadcast(intent);
    }


    //虚拟按键HOME键
    public static void pdaHomeKey(Context context, String s) {
        Intent intent = new Intent("com.android.service_settings");
        intent.putExtra("pda_key_home", s); // 设置HOME键
        context.sendBroadcast(intent);
    }

    //pda关机
    public static void pdaShutDown(Context context) {
        Intent intent = new Intent("com.android.service_settings");
        intent.putExtra("pda_shutdown", "shutdown");
        context.sendBroadcast(intent);
    }

    //获取PDA品牌
    public static void receiveGetPdaBrand(Context context) {
        Intent intent = new Intent("com.android.receive_get_pda_brand");
        context.sendBroadcast(intent);
    }

}
