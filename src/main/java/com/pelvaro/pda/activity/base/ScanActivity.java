/*
 * Delivers hardware-scanner broadcasts to a screen only while it is in the foreground. onResume
 * registers the receiver and onPause unregisters it, with a flag so neither step happens twice.
 * Each accepted broadcast is trimmed and passed to scanData, which subclasses override; the
 * default only logs. A static helper prunes a list of offline sub-bill codes against the sub bills
 * a sync marked as scanned.
 */
package com.pelvaro.pda.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvaro.pda.baseclass.ANEAction;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描界面基类：界面在前台时(onResume..onPause)接收扫描头的广播
 * (ANEAction.RECEIVE_SCAN_ACTION)，把去掉首尾空白的条码交给scanData。
 * 子类覆盖scanData处理条码。
 */
public abstract class ScanActivity extends BaseActivity
{
    /**
     * 扫描广播里条码的extra名
     */
    public static final String SCAN_DATA_EXTRA = "scannerdata";

    /**
     * Tracks whether scanReceiver is registered, so onResume never registers it twice and onPause
     * never unregisters a receiver that is not registered, which the platform rejects with an
     * exception.
     */
    private boolean scanRegistered = false;

    private BroadcastReceiver scanReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter already admits only this action; this check is a second guard against any
            // other intent reaching scanData.
            if (!ANEAction.RECEIVE_SCAN_ACTION.equals(intent.getAction()))
            {
                return;
            }
            String data = intent.getStringExtra(SCAN_DATA_EXTRA);
            // 空条码不交给界面
            if (data == null || data.trim().length() == 0)
            {
                return;
            }
            // The trimmed code is passed on, so a scan of "  A123 " reaches scanData as "A123".
            scanData(data.trim());
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!scanRegistered)
        {
            registerReceiver(scanReceiver, new IntentFilter(ANEAction.RECEIVE_SCAN_ACTION));
            scanRegistered = true;
        }
    }

    @Override
    protected void onPause()
    {
        if (scanRegistered)
        {
            // Unregistering before super.onPause means no scan reaches a screen that is leaving
            // the foreground.
            unregisterReceiver(scanReceiver);
            scanRegistered = false;
        }
        super.onPause();
    }

    /**
     * 扫描结果
     */
    public void scanData(String data)
    {
        // Default handling only logs the code; a subclass that does not override this ignores
        // scans.
        Log.i(TAG, "scanData: " + data);
    }

    /**
     * Takes out of the offline codes those that a sync resolved: a scanned sub bill of the task's
     * waybills. The codes the server did not know stay for the next sync.
     */
    protected static void removeResolvedHewb(List<String> hewbLists, List<PdaEwbInfoEntity> ewbInfoList)
    {
        // Matches are collected first and removed after the loops, because removing from hewbLists
        // while iterating over it would throw ConcurrentModificationException.
        List<String> resolved = new ArrayList<>();
        for (String hewbNo : hewbLists)
        {
            for (PdaEwbInfoEntity entity : ewbInfoList)
            {
                for (HewbList hewb : entity.getHewbList())
                {
                    // A code counts as resolved only when some waybill lists it as a sub bill and
                    // that sub bill is flagged as scanned; an unscanned match keeps the code.
                    if (hewb.isbScan() && hewbNo.equals(hewb.getHewbNo()))
                    {
                        resolved.add(hewbNo);
                    }
                }
            }
        }
        // removeAll drops every occurrence of each resolved code, so with codes [A, B, A] and only
        // A scanned the list becomes [B]; a code found under several waybills is added to resolved
        // more than once without changing the result.
        hewbLists.removeAll(resolved);
    }
}
