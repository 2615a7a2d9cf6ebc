/*
 * A started, unbound service that keeps itself running and writes queued scan records to storage.
 * onStartCommand puts it in the foreground and returns START_STICKY, so the system recreates it
 * after killing it. onDestroy starts it again. saveData drains the shared AppData scan-save list
 * in batches of at most 250 and passes them to ScanDataLogic.
 */
package com.pelvaro.pda.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SaveService extends Service {
    private static final String TAG = "SaveService";

    public SaveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only used through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            FileHandle.exportTxt("SaveService   onStart");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 服务将一直运行，直到stopService或stopSelf被调用
        Notification notification = new Notification();
        // startId is used as the foreground notification id, so the id changes with each start
        // request.
        startForeground(startId, notification);
        return START_STICKY;
    }

    private void startSaveThread() {
        AppData.getCachePool().execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The method is synchronized on the service instance, so two calls on this instance cannot
     * take the same batch from the shared list.
     */
    protected synchronized void saveData() {
        try {
            List<ScanDataEntity> daolist = new ArrayList<ScanDataEntity>();
            List<ScanDataEntity> savelist = new ArrayList<ScanDataEntity>();
            List<ScanDataEntity> updatelist = new ArrayList<ScanDataEntity>();

            // Caps one pass at 250 entries. With 600 queued, the first 250 are handled and 350
            // stay for the next call.
            if (AppData.getInstance().getScanSaveLists().size() > 250) {
                daolist = AppData.getInstance().getScanSaveLists().subList(0, 250);
            } else if (AppData.getInstance().getScanSaveLists().size() > 0) {
                daolist.addAll(AppData.getInstance().getScanSaveLists());
            }
            Log.i(TAG, "开始分类" + daolist.size());
            for (ScanDataEntity scanDataEntity : daolist) {
                // A load status of 0 puts a record in the save group; any other value puts it in
                // the update group.
                if (scanDataEntity.getLoadStatic() == 0) {
                    savelist.add(scanDataEntity);
                } else {
                    updatelist.add(scanDataEntity);
                }
            }
            Log.i(TAG, "分类结束" + daolist.size());
            if (savelist.size() > 0) {
                Log.i(TAG, "开始保存" + daolist.size());
                int savecount = savelist.size();
                ScanDataLogic.insertSite(savelist);
                Log.i(TAG, "保存结束" + savecount);
            }
            if (updatelist.size() > 0) {
                Log.i(TAG, "开始更新" + daolist.size());
                int upcount = updatelist.size();
                // Both groups are written through the same insertSite call; they differ only in
                // their log messages.
                ScanDataLogic.insertSite(updatelist);
                Log.i(TAG, "更新结束" + upcount);
            }
            // Entries leave the shared list only after both writes return. If a write throws, the
            // catch skips this step and the whole batch stays queued.
            AppData.getInstance().getScanSaveLists().removeAll(savelist);
            AppData.getInstance().getScanSaveLists().removeAll(updatelist);
        } catch (Exception e) {
            e.printStackTrace();
            FileHandle.exportTxt("SaveService" + e.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Starting the service from its own onDestroy brings it straight back after a normal
            // stop.
            Intent sevice = new Intent(SaveService.this,
                    SaveService.class);
            startService(sevice);
            FileHandle.exportTxt("SaveService   onDestroy");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
