/*
 * Runs as a sticky foreground Android service that uses several java.util.Timer schedules to
 * upload locally queued PDA records through Api, then marks, moves or deletes them when the server
 * answers with resultFlag 1. The main 10-second loop sends in-memory scan data first, then the
 * head of the submit queue, then a pending login or unregister, and it also pushes
 * express-transfer rows on each tick. Separate timers push pallet rows every 5 seconds, operation
 * photos every minute and seal records every 15 minutes, refresh the rule list daily and refresh
 * the pallet direction count every 4 hours. The bLoad, bPalletLoad and bTransferLoad flags are set
 * before a request and cleared in its listeners, which holds back the callers that check them. The
 * timers are static, so stopTimer must cancel and null them before onStartCommand can build fresh
 * ones, and onDestroy restarts the service.
 */
package com.pelvaro.pda.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.activity.TeammanagementActivity;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.CommitSealInfo;
import com.pelvaro.pda.entiy.EwbRule;
import com.pelvaro.pda.entiy.ExpressTransferEntity;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.EwbRuleLogic;
import com.pelvaro.pda.logic.ExpressTransferLogic;
import com.pelvaro.pda.logic.FocusTrayLogic;
import com.pelvaro.pda.logic.LoadAndUnloadUploadImageLogic;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.logic.SealSubmitLogic;
import com.pelvaro.pda.logic.SubmitLogic;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoadService extends Service {

    /**
     * Drives the main upload loop; it is static, so it outlives a single service instance until
     * stopTimer cancels it.
     */
    private static Timer mTimer;
    /**
     * Kept and reused across starts: startTimer builds a task only when this is null, and
     * stopTimer cancels and clears it.
     */
    private static TimerTask mTimerTask;
    private static final String TAG = "LoadService";
    /**
     * Counts main-loop ticks for the liveness log. At 10 seconds a tick, the reset fires when the
     * count passes LIVE_COUNT (240), so a line is written every 241 ticks, about 2410 seconds.
     */
    private static int timerCount;
    //每24小时检查运转图
    private static final int RULE_COUNT = 1000 * 60 * 60 * 24;
    //约每40分钟进行存活确认
    private static final int LIVE_COUNT = 60 * 4;
    //订单失败达到10轮，标记为失败
    private static final int FAIL_COUNT = 10;
    /**
     * Each secondary job has its own Timer, and so its own background thread, so a slow task on
     * one does not delay the others.
     */
    private static Timer ewbRuleTimer;
    private static Timer palletTimer;
    private static Timer palletDirectionTimer;
    private static Timer uploadPictureTimer;
    private static Timer sealTimer;
    /**
     * Busy flag shared by the scan, submit, login, unregister and photo uploads. It is set before
     * a request goes out and cleared in both the response and the error listener. Only the main
     * loop and the picture timer check it, so they skip their turn while any of these is pending.
     * Pallet and transfer uploads use their own flags below; seal uploads do not wait.

     */
    private boolean bLoad;
    /**
     * Set while a pallet batch is in flight; uploadPalletData sends nothing while it is true, and
     * both listeners clear it.
     */
    private boolean bPalletLoad;
    /**
     * Plays the same role for express-transfer uploads in upLoadTransferData.
     */
    private boolean bTransferLoad;

    /**
     * Public accessors for the shared busy flag; the upload code in this class reads and writes
     * the field directly.
     */
    public boolean isbLoad() {
        return bLoad;
    }

    public void setbLoad(boolean bLoad) {
        this.bLoad = bLoad;
    }

    /**
     * Binding is not supported; returning null means the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // All starts share one try block, so if one of them throws, the starts after it are not
        // run and the exception is only printed.
        try {
            startTimer();
            startTimerPallet();
            startTimerPalletDirection();
            startUploadPictureTimer();
            startEwbRuleTimer();
            startSealTimer();
            FileHandle.exportTxt("LoadService   onStart");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Promotes the service to the foreground, using startId as the notification id.
        Notification notification = new Notification();
        startForeground(startId, notification);
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onStartCommand again and with it the timer starts.
        return START_STICKY;
    }

    /**
     * 定时检查运转图
     */
    private void startEwbRuleTimer() {
        // An existing timer is reused, but a new TimerTask is scheduled on every call.
        if (ewbRuleTimer == null) {
            ewbRuleTimer = new Timer();
        }
        // Runs at once and then every RULE_COUNT = 1000*60*60*24 = 86,400,000 ms, which is 24
        // hours.
        ewbRuleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getEwbRule();
            }
        }, 0, RULE_COUNT);
    }

    /**
     * 获取运转图
     */
    private void getEwbRule() {
        try {
            // A resultFlag of 1 means success here, as in the other handlers in this class;
            // responseStr then holds a JSON object whose ruleArray field is the rule list.
            Api.getEwbRule(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                    Log.i(TAG, resultBean.toString());
                    if (resultBean.getResultFlag() == 1) {
                        JSONObject json = JSONObject.parseObject(resultBean.getResponseStr());
                        // A null or empty object leaves the stored rules untouched.
                        if (json != null && json.size() > 0) {
                            List<EwbRule> datas = JSON.parseArray(json.getString("ruleArray"), EwbRule.class);
                            // Only a non-empty list replaces the stored rules, so an empty
                            // ruleArray keeps the previous set.
                            if (datas.size() != 0 || datas.size() != 0) {
                                try {
                                    // Delete runs before the insert inside one try; a failure in
                                    // either one is only printed.
                                    EwbRuleLogic.Delete("");
                                    EwbRuleLogic.insertEwbRule(datas);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // A rejected request is only logged; the next attempt comes on the next
                        // daily tick.
                        Log.e(TAG, "FailureReason:" + resultBean.getFailureReason());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "VolleyError:" + error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startUploadPictureTimer() {
        if (uploadPictureTimer == null) {
            uploadPictureTimer = new Timer();
        }
        // Fires immediately and then every 60 seconds; a tick is skipped while bLoad is held by
        // any other upload.
        uploadPictureTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!bLoad) {
                    getPictureData();
                }
            }
        }, 0, 60000);
    }

    private void getPictureData() {
        try {
            // Picks at most two pending photo records (rdStatus = 0) per tick, so at most two
            // records go up each minute.
            List<UpPictureEntity> list = LoadAndUnloadUploadImageLogic.queryImgs("rdStatus = 0 limit 2");
            loadImageData(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImageData(final List<UpPictureEntity> list) {
        if (list != null && list.size() > 0) {
            // bLoad is raised before the request and lowered in both listeners and in the catch,
            // so the main loop and the next picture tick wait for this upload.
            bLoad = true;
            try {
                Api.operationPhotoUpload(list, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject loginResult) {
                                bLoad = false;
                                if (loginResult != null) {
                                    ResultBean resultBean = JSONObject.parseObject(loginResult.toString(), ResultBean.class);
                                    Log.i(TAG, "loadData" + resultBean.toString());
                                    // Only a resultFlag of 1 deletes the local files and rows.
                                    // Otherwise nothing changes rdStatus here, so the same records
                                    // can be picked again on a later tick.
                                    if (resultBean.getResultFlag() == 1) {
                                        delOpertionPictures(list);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i(TAG, error.toString());
                                bLoad = false;
                            }
                        }
                );
            } catch (Exception e) {
                bLoad = false;
            }
        }
    }

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // A TimerTask can be scheduled only once, so stopTimer cancels and nulls it, and the next
        // start builds a fresh one here.
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        timerCount++;
                        if (timerCount > LIVE_COUNT) {
                            timerCount = 0;
                            FileHandle.exportTxt("LoadService   startTimer live");
                        }
                        Log.e(TAG, "bLoad: " + bLoad);
                        // Nothing is sent while another bLoad upload is pending or the device has
                        // no network; the transfer upload at the end is also inside this check.
                        if (!bLoad && Utils.isNetWork(LoadService.this)) {
                            // At most one of the four branches runs per tick, in priority order:
                            // scan data, then the head of the submit queue, then a pending login,
                            // then a pending unregister. For example, with three scans and two
                            // submit beans queued, this tick sends the scans and the submits wait.
                            List<ScanDataEntity> list = AppData.getInstance().getScanLists();
                            Log.i("当前条数为", "" + (list != null ? list.size() : 0));
                            if (list != null && list.size() > 0) {
                                //当前有扫描数据，首先把扫描数据传回
                                loadData(list);
                            } else if (AppData.getInstance().getSubmitLists().size() > 0) {
                                //没有扫描数据时提交第一条提交数据
                                SubmitBean submitBean = AppData.getInstance().getSubmitLists().get(0);
                                submitData(submitBean);
                            } else if (AppData.bUnLogin) {
                                // The network was already checked above, so this repeats the test
                                // just before logging in.
                                if (Utils.isNetWork(LoadService.this)) {
                                    login();
                                }
                            } else if (AppData.bUnRegister) {
                                // The user to unregister is read from SPTools under
                                // unRegisterUesr. If none is stored, or it is the current user,
                                // the flag is cleared locally without a server call.
                                User user = SPTools.getInstance().getUser("unRegisterUesr");
                                if (user == null || user.getEmployeeNo().equals(AppData.getInstance().getUser_2().getEmployeeNo())) {
                                    successToRegister();
                                } else {
                                    unRegister(user.getEmployeeNo());
                                }
                            }
                            // Runs on every tick after the chain, whichever branch ran, because
                            // transfers use their own bTransferLoad flag; each batch holds at most
                            // 500 rows whose uploadStatus is not 1.
                            ArrayList<ExpressTransferEntity> transferDatas = ExpressTransferLogic.queryAll("uploadStatus != 1  limit 500");
                            upLoadTransferData(transferDatas);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 1000 * 2, 1000 * 10);
    }

    private void startTimerPallet() {
        if (palletTimer == null) {
            palletTimer = new Timer();
        }
        palletTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Type 4 rows not yet uploaded go first, as one batch ordered by palletTime;
                    // the lower branches run only when no such rows are found.
                    List<FocusTrayEntity> rdList = FocusTrayLogic.queryAll("type = '4' and uploadStatus != 1 order by palletTime");
                    if (rdList != null && rdList.size() > 0) {
                        //type为4的数据优先上传
                        uploadPalletData(rdList);
                    } else {
                        List<FocusTrayEntity> listEnd = FocusTrayLogic.queryAll("type = '5' and uploadStatus != 1 order by palletTime");
                        if (listEnd != null && listEnd.size() > 0) {
                            // For each pending type 5 row, the other pending rows with the same
                            // palletCode are sent, and the type 5 row goes alone only on a tick
                            // when that query finds none. For example, a type 5 row for pallet P
                            // with two pending type 1 rows on P sends those two rows instead.
                            for (FocusTrayEntity trayEntity : listEnd) {
                                // The palletCode is placed in a SQL literal with each single quote
                                // doubled, so A'1 becomes 'A''1'.
                                List<FocusTrayEntity> trayEntityList = FocusTrayLogic.queryAll("type != '5' and uploadStatus != 1 and palletCode is not null  and palletCode = '" + String.valueOf(trayEntity.getPalletCode()).replace("'", "''") + "'");
                                if (trayEntityList != null && trayEntityList.size() > 0) {
                                    // uploadPalletData sends nothing while bPalletLoad is still
                                    // set, so further calls in this loop made during an in-flight
                                    // batch have no effect.
                                    uploadPalletData(trayEntityList);
                                } else {
                                    List<FocusTrayEntity> list = new ArrayList<>();
                                    list.add(trayEntity);
                                    uploadPalletData(list);
                                }
                            }

                        } else {
                            // Otherwise, up to 500 type 1, 2 or 3 rows that have a palletCode are
                            // sent, ordered by palletTime.
                            List<FocusTrayEntity> trayList = FocusTrayLogic.queryAll("type in('1','2','3') and palletCode is not null and uploadStatus != 1 order by palletTime limit 500");
                            uploadPalletData(trayList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000 * 2, 1000 * 5);
    }

    private void startTimerPalletDirection() {
        if (palletDirectionTimer == null) {
            palletDirectionTimer = new Timer();
        }
        // First run comes after 4 hours and then one every 4 hours: 1000*60*60*4 = 14,400,000 ms.
        palletDirectionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getPalletDirectionCount();
            }
        }, 1000 * 60 * 60 * 4, 1000 * 60 * 60 * 4);
    }

    private void startSealTimer() {
        if (sealTimer == null) {
            sealTimer = new Timer();
        }
        // First run comes 2 minutes after start, then one every 15 minutes; seal uploads check no
        // busy flag.
        sealTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                submitSealData();
            }
        }, 1000 * 60 * 2, 1000 * 60 * 15);
    }

    /**
     * Cancels each timer and clears the static references. A cancelled Timer cannot schedule
     * again, so the null lets the start methods create new ones.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (palletTimer != null) {
            palletTimer.cancel();
            palletTimer.purge();
            palletTimer = null;
        }
        if (palletDirectionTimer != null) {
            palletDirectionTimer.cancel();
            palletDirectionTimer.purge();
            palletDirectionTimer = null;
        }
        if (ewbRuleTimer != null) {
            ewbRuleTimer.cancel();
            ewbRuleTimer = null;
        }
        if (uploadPictureTimer != null) {
            uploadPictureTimer.cancel();
            uploadPictureTimer = null;
        }
        if (sealTimer != null) {
            sealTimer.cancel();
            sealTimer = null;
        }
        // The main task is cancelled and nulled as well, because startTimer reuses a non-null task
        // and a cancelled TimerTask cannot be scheduled.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timers are stopped before the restart below, so the new onStartCommand builds new timers
        // instead of reaching cancelled ones.
        stopTimer();
        try {
            // Starting the service again from onDestroy brings it back right after it is
            // destroyed.
            Intent sevice = new Intent(this, LoadService.class);
            startService(sevice);
            FileHandle.exportTxt("LoadService   onDestroy");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存存入数据库
     *
     * @param scanDataLists
     */
    private void saveData(final List<ScanDataEntity> scanDataLists, final boolean bSuccess) {
        // The database work runs on the shared cache pool, off the timer thread. The entries are
        // taken out of the in-memory scan list, matched by equals, and stored with
        // ScanDataLogic.insertSite.
        AppData.getCachePool().execute(new Runnable() {
            @Override
            public void run() {
                if (scanDataLists != null && scanDataLists.size() > 0) {
                    try {
                        AppData.getInstance().getScanLists().removeAll(scanDataLists);
                        ScanDataLogic.insertSite(scanDataLists);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only successful batches lower AppData.unLoadCount by the batch size and send
                    // the ordered UpDataUnLoadCount broadcast; a count of 12 and a batch of 3
                    // leaves 9.
                    if (bSuccess) {
                        AppData.unLoadCount -= scanDataLists.size();
                        Intent intent = new Intent("com.pelvaro.pda.UpDataUnLoadCount");
                        sendOrderedBroadcast(intent, null);
                    }
                }
            }
        });
    }

    private void saveScanData(final List<ScanDataEntity> scanDataLists, final boolean bSuccess) {
        // Works like saveData but stores through ScanDataLogic.insertSanSite; loadData uses it for
        // scans the server has just accepted.
        AppData.getCachePool().execute(new Runnable() {
            @Override
            public void run() {
                if (scanDataLists != null && scanDataLists.size() > 0) {
                    try {
                        AppData.getInstance().getScanLists().removeAll(scanDataLists);
                        ScanDataLogic.insertSanSite(scanDataLists);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bSuccess) {
                        AppData.unLoadCount -= scanDataLists.size();
                        Intent intent = new Intent("com.pelvaro.pda.UpDataUnLoadCount");
                        sendOrderedBroadcast(intent, null);
                    }
                }
            }
        });
    }

    /**
     * 成功注册状态变更
     */
    private void successToRegister() {
        // Clears the pending-unregister flag both in memory and under bUnRegister in SPTools, so
        // the main loop stops trying to unregister.
        AppData.bUnRegister = false;
        SPTools.getInstance().saveSetValue("bUnRegister", AppData.bUnRegister);
    }

    /**
     * 更新提交数据
     *
     * @param submitBean
     * @param bSuccess
     */
    private void updateSubmitData(SubmitBean submitBean, boolean bSuccess) {
        // The bean leaves the in-memory queue first, so the main loop's next get(0) moves on to
        // the following bean.
        AppData.getInstance().getSubmitLists().remove(submitBean);
        //按提交结果设置状态后保存
        if (bSuccess) {
            // loadStatic 1 marks success and 2 marks failure; the bean is then stored through
            // SubmitLogic.insert as a one-element list.
            submitBean.setLoadStatic(1);
        } else {
            submitBean.setLoadStatic(2);
        }
        try {
            List<SubmitBean> list = new ArrayList<>();
            list.add(submitBean);
            SubmitLogic.insert(list);
            // For a submit with scanType 02, scans of the same task whose updator is still null
            // get the bean's siteId as updator and are stored again; the task number is quoted
            // with single quotes doubled.
            if (submitBean.getType().equals("submit") && submitBean.getScanType().equals("02")) {
                List<ScanDataEntity> taskScans = ScanDataLogic.Query("updator is null and taskCode='" + String.valueOf(submitBean.getTaskNo()).replace("'", "''") + "'");
                for (ScanDataEntity scanData : taskScans) {
                    scanData.setUpdator(submitBean.getSiteId());
                }
                ScanDataLogic.insertSite(taskScans);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 传回数据
     *
     * @param loadList
     */
    private void loadData(final List<ScanDataEntity> loadList) throws Exception {
        final List<ScanDataEntity> datas = new ArrayList<>();
        final List<ScanDataEntity> succeList = new ArrayList<>();
        final List<ScanDataEntity> faiList = new ArrayList<>();
        // Entries are split by loadStatic: 1 is already uploaded, 0 and 4 still need uploading,
        // and any other value counts as failed. For example, statuses 1, 0, 2 and 4 give one
        // success, one failure and two entries to send.
        for (ScanDataEntity scanData : loadList) {
            if (scanData.getLoadStatic() == 1) {
                succeList.add(scanData);
            } else if (scanData.getLoadStatic() != 0 && scanData.getLoadStatic() != 4) {
                faiList.add(scanData);
            } else {
                datas.add(scanData);
            }
        }
        Log.i(TAG, "loadData   " + datas.size());
        //保存传成功的数据
        if (succeList.size() > 0) {
            saveData(succeList, true);
        }
        // Failed entries are stored without touching unLoadCount.
        if (faiList.size() > 0) {
            saveData(faiList, false);
        }
        if (datas.size() > 0) {
            // bLoad stays set until one of the listeners runs, which holds back the main loop and
            // the picture timer.
            bLoad = true;
            Api.scanDataService(datas, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject loginResult) {
                            bLoad = false;
                            if (loginResult != null) {
                                ResultBean resultBean = JSONObject.parseObject(loginResult.toString(), ResultBean.class);
                                Log.i(TAG, "loadData" + resultBean.toString());
                                if (resultBean.getResultFlag() == 1) {
                                    Log.i(TAG, "startSaveData   " + datas.size());
                                    saveScanData(datas, true);
                                } else {
                                    // On a rejected batch, each entry's failCount grows by one,
                                    // and an entry that reaches FAIL_COUNT (10) is marked
                                    // loadStatic 2 and stored as failed. For example, failCount 9
                                    // becomes 10 and the entry is marked, while failCount 3
                                    // becomes 4 and the entry stays in datas.
                                    List<ScanDataEntity> failList = new ArrayList<>();
                                    for (final ScanDataEntity fa : datas) {
                                        fa.setFailCount(fa.getFailCount() + 1);
                                        try {
                                            FileHandle.exportTxt(resultBean.getFailureReason() + fa.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (fa.getFailCount() >= FAIL_COUNT) {
                                            //当前扫描已经失败多次
                                            fa.setLoadStatic(2);
                                            failList.add(fa);
                                        }
                                    }
                                    if (failList.size() > 0) {
                                        // Marked entries leave datas, so the save below covers
                                        // only those still being retried.
                                        datas.removeAll(failList);
                                        saveData(failList, false);
                                    }
                                    // The entries still being retried are stored with their new
                                    // failCount, since the queue is read from the database each tick.
                                    saveData(datas, false);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error only clears the flag; nothing removes the entries
                            // from the scan list, so they are offered again on a later tick with
                            // an unchanged failCount.
                            Log.i(TAG, error.toString());
                            bLoad = false;
                        }
                    }
            );
        }
    }

    /**
     * 提交数据
     *
     * @param submitBean
     */
    private void submitData(final SubmitBean submitBean) {
        try {
            bLoad = true;
            Api.taskSubmitService(submitBean, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject loginResult) {
                            try {
                                ResultBean resultBean = JSONObject.parseObject(loginResult.toString(), ResultBean.class);
                                Log.i(TAG, "提交" + resultBean.toString());
                                if (resultBean.getResultFlag() == 1) {
                                    updateSubmitData(submitBean, true);
                                    FileHandle.exportTxt("提交成功" + submitBean.toString());
                                } else {
                                    // On rejection the bean's failCount grows and the bean moves
                                    // to the end of the queue by remove then add. For example,
                                    // queue A, B with A rejected becomes B, A, so the next tick
                                    // tries B.
                                    submitBean.setFailCount(submitBean.getFailCount() + 1);
                                    FileHandle.exportTxt(resultBean.getFailureReason() + submitBean.toString());
                                    AppData.getInstance().getSubmitLists().remove(submitBean);
                                    AppData.getInstance().getSubmitLists().add(submitBean);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // bLoad is cleared after the handling even when it throws, since the
                            // catch above absorbs the error.
                            bLoad = false;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i(TAG, error.toString());
                            bLoad = false;
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录操作
     */
    private void login() {
        try {
            bLoad = true;
            // The current team's members are passed to TeammanagementActivity.setMembersList
            // before its static membersStr is read; an empty membersStr means no request is sent.
            List<User> members = AppData.getInstance().getmTeam().getMemberList();
            TeammanagementActivity.setMembersList(members);
            if (!StringUtils.isEmpty(TeammanagementActivity.membersStr)) {
                // The team, group, scan-man type, member string and parent site name come from
                // AppData's current team and its second user.
                Api.pdaLoginService(AppData.getInstance().getmTeam().getTeam(), AppData.getInstance().getmTeam().getGroup(),
                        AppData.getInstance().getUser_2().getScanManType(), TeammanagementActivity.membersStr, AppData.getInstance().getUser_2().getParentSiteName(), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject loginResult) {
                                try {
                                    ResultBean resultBean = JSONObject.parseObject(loginResult.toString(), ResultBean.class);
                                    Log.i(TAG, resultBean.toString());
                                    // On success the pending-login flag is cleared in memory and
                                    // saved under bUnLogin in SPTools, so later ticks skip login.
                                    if (resultBean.getResultFlag() == 1) {
                                        AppData.bUnLogin = false;
                                        SPTools.getInstance().saveSetValue("bUnLogin", AppData.bUnLogin);
                                        FileHandle.exportTxt("登录成功");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                bLoad = false;
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                bLoad = false;
                                Log.i(TAG, error.toString());
                            }
                        }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs out the given employee number; a resultFlag of 1 clears the pending-unregister flag
     * through successToRegister.
     */
    private void unRegister(final String unRegisterUesr) {
        try {
            bLoad = true;
            Api.pdaLogoutService(unRegisterUesr, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject loginResult) {
                    ResultBean resultBean = JSONObject.parseObject(loginResult.toString(), ResultBean.class);
                    Log.i(TAG, resultBean.toString());
                    if (resultBean.getResultFlag() == 1) {
                        successToRegister();
                    }
                    bLoad = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    bLoad = false;
                    Log.i(TAG, error.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void uploadPalletData(final List<FocusTrayEntity> trayList) {
        try {
            // A null or empty list, or a call made during an in-flight batch, returns without a
            // request.
            if (trayList != null && trayList.size() != 0 && !bPalletLoad) {
                bPalletLoad = true;
                Api.palletUploadService(trayList, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        bPalletLoad = false;
                        ResultBean resultBean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                        // On success the batch size comes off AppData.unLoadCount, the count
                        // broadcast is sent and the rows go to FocusTrayLogic.update. On failure
                        // the rows stay pending for the pallet timer's next query.
                        if (resultBean.getResultFlag() == 1) {
                            Log.e(TAG, "inner uploadPalletData Response......");
                            AppData.unLoadCount -= trayList.size();
                            Intent intent = new Intent("com.pelvaro.pda.UpDataUnLoadCount");
                            sendOrderedBroadcast(intent, null);
                            FocusTrayLogic.update(trayList);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        bPalletLoad = false;
                    }
                });
            }
        } catch (Exception e) {
            // The catch also clears the flag, so a call that throws does not block later batches.
            bPalletLoad = false;
            e.printStackTrace();
        }
    }

    private void upLoadTransferData(final ArrayList<ExpressTransferEntity> list) {
        try {
            if (list != null && list.size() != 0 && !bTransferLoad) {
                bTransferLoad = true;
                Api.KDTransferUploadService(list, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        bTransferLoad = false;
                        ResultBean resultBean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                        // On success the rows go to ExpressTransferLogic.update, and the same list
                        // is then broadcast.
                        if (resultBean.getResultFlag() == 1) {
                            ExpressTransferLogic.update(list);
                            sendTransferData(list);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        bTransferLoad = false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 广播已上传的转运数据
     *
     * @param list
     */
    private void sendTransferData(ArrayList<ExpressTransferEntity> list) {
        // The list travels as a Serializable extra named transferData with action
        // com.pelvaro.receive_transfer_data; unlike the count updates, this is a normal broadcast,
        // not an ordered one.
        Intent intent = new Intent();
        intent.putExtra("transferData", list);
        intent.setAction("com.pelvaro.receive_transfer_data");
        sendBroadcast(intent);
    }

    /**
     * Stores the site's direction count in SPTools under directionCount. Any outcome other than a
     * success whose responseStr parses as an int stores 4: responseStr 6 stores 6, while a
     * non-number or a network error stores 4. With an empty site name, nothing is requested or
     * stored.
     */
    private void getPalletDirectionCount() {
        try {
            if (!StringUtils.isEmpty(AppData.getInstance().getSiteName())) {

                Map<String, String> map = new HashMap<>();
                map.put("siteName", AppData.getInstance().getSiteName());
                Api.getPalletDirectionCount(map, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            ResultBean resultBean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                            int nubm = 4;
                            if (resultBean.getResultFlag() == 1) {
                                nubm = Integer.parseInt(resultBean.getResponseStr());
                            }
                            SPTools.getInstance().saveSetValue("directionCount", nubm);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SPTools.getInstance().saveSetValue("directionCount", 4);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        SPTools.getInstance().saveSetValue("directionCount", 4);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            SPTools.getInstance().saveSetValue("directionCount", 4);
        }
    }

    private void delOpertionPictures(List<UpPictureEntity> list) {
        if (list != null && list.size() != 0) {
            try {
                for (UpPictureEntity glob : list) {
                    FileHandle.exportTxt(glob.getTaskNo() + "  交接单：" + glob.getEwbsListNo() + "  " + glob.getOperationType() + "拍照上传运营支撑系统成功");
                    if (!StringUtils.isEmpty(glob.getPhotoUrl())) {
                        // photoUrl holds comma-separated file paths; for example, a.jpg,b.jpg
                        // deletes two files, each only if it exists.
                        String[] photos = glob.getPhotoUrl().split(",");
                        for (int i = 0; i < photos.length; i++) {
                            File file = new File(photos[i]);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    // The record's rows are deleted by operationTime and ewbsListNo, each quoted
                    // with single quotes doubled.
                    LoadAndUnloadUploadImageLogic.delUploadImgs("operationTime = '" + String.valueOf(glob.getOperationTime()).replace("'", "''") + "' and ewbsListNo = '" + String.valueOf(glob.getEwbsListNo()).replace("'", "''") + "'");
                }
            } catch (Exception e) {
                // An exception ends the whole loop, so the remaining records and their files stay
                // in place.
                e.printStackTrace();
            }
        }
    }

    private void submitSealData() {
        try {
            // Reads up to 50 pending seal records, oldest createTime first; a success passes the
            // same list to SealSubmitLogic.update.
            final ArrayList<CommitSealInfo> list = SealSubmitLogic.queryAll("uploadStatus != 1 order by createTime limit 50");
            Api.closeOrOpenLableSubmit(list, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        ResultBean resultBean = JSONObject.parseObject(jsonObject.toString(), ResultBean.class);
                        Log.i(TAG, resultBean.toString());
                        if (resultBean.getResultFlag() == 1) {
                            SealSubmitLogic.update(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Errors are ignored; the records stay pending and are sent again on the next
                // 15-minute tick.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
