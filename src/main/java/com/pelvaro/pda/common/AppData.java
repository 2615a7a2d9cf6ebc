/*
 * An Android Application subclass. At start it sets up analytics, push, networking, preferences,
 * sound, crash handling, the gallery picker and the database, and it listens for the PDA brand
 * broadcast. It also acts as a shared store: most of its state sits in static fields that are
 * filled lazily from SPTools preferences or from Logic-class queries, then cached. Scan records go
 * into the database through addScanData, insertScanData and addScanLists, and unLoadCount tracks
 * how many are waiting for upload. onCreate must run first, because it sets mContext, which the
 * database, SPTools and package helpers use.
 */
package com.pelvaro.pda.common;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.jpush.android.api.JPushInterface;

import com.pelvaro.pda.baseclass.ANEAction;
import com.pelvaro.pda.db.DBAdapter;
import com.pelvaro.pda.entiy.PdaEwbInfo;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.entiy.RequestDecodeEntity;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.entiy.TeamBean;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.logic.ScanDataLogic;
import com.pelvaro.pda.logic.SiteLogic;
import com.pelvaro.pda.logic.SubmitLogic;
import com.pelvaro.pda.logic.UserLoginLogic;
import com.pelvaro.pda.utils.CrashHandler;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.SPTools;
import com.pelvaro.pda.utils.SoundAndVibratorUtil;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.alarm.AlarmUtil;
import com.pelvaro.pda.view.UILImageLoader;
import com.pelvaro.pda.view.UILPauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppData extends Application {
    /**
     * Assigned in onCreate. getDBInstance and the package-info helpers read it, so they fail if
     * called before onCreate.
     */
    public static Context mContext;
    public static int failCount = 0;
    /**
     * Count of scan rows waiting for upload. The insert methods and the first getScanLists load
     * add to it, and cleanScanInfo resets it to failCount.
     */
    public static int unLoadCount = 0;
    private static final String TAG = "AppData";
    /**
     * Cached across calls. getSiteId fills it from preferences or the site table, and setSiteId
     * replaces it directly.
     */
    private static String siteId;
    private static AppData appData;//定义一个全局的自身实例
    private boolean isDebug = false; /* 开启调试模式 */
    private boolean isPreProduction = true; /* 预生产环境 */
    private int debugEnvironment = 0;/*测试环境 */
    public static boolean bSave = false;/*记录已保存数据或还未扫描*/
    public static boolean bUnLogin = false;
    public static boolean bUnRegister = false;
    private static String customerType; // 厂商类型 -- kaicom：349, iData：27

    public List<PdaEwbInfo> getOffLinePdaEwbInfoList() {
        return offLinePdaEwbInfoList;
    }

    public void setOffLinePdaEwbInfoList(List<PdaEwbInfo> offLinePdaEwbInfoList) {
        this.offLinePdaEwbInfoList = offLinePdaEwbInfoList;
    }

    /**
     * No lazy creation, so the getter returns null until setOffLinePdaEwbInfoList is called.
     */
    private List<PdaEwbInfo> offLinePdaEwbInfoList;
    private static DBAdapter dbadapter;
    private static ExecutorService cachePool;/*线程池*/
    private static List<ScanDataEntity> scanLists;// 扫描清单
    /**
     * Guards getScanLists so only its first successful query adds rows to unLoadCount, not every
     * re-query.
     */
    private static boolean scanListsCounted = false;// 已计入未上传数
    private static List<ScanDataEntity> scanSaveLists;// 已扫描
    private static List<SubmitBean> submitLists;// 提交的清单
    private static RequestDecodeEntity requestEntity;// 产未加密的解密控制实体类
    private static User user;//用户登录信息
    private static TeamBean mTeam;//分拣小组信息
    private UpPictureEntity upPictureEntity;//图片上传编码及称重信息
    private PdaEwbListEntity pdaEwbListEntity;

    public UpPictureEntity getUpPictureEntity() {
        return upPictureEntity;
    }

    public void setUpPictureEntity(UpPictureEntity upPictureEntity) {
        this.upPictureEntity = upPictureEntity;
    }

    public PdaEwbListEntity getPdaEwbListEntity() {
        return pdaEwbListEntity;
    }

    public void setPdaEwbListEntity(PdaEwbListEntity pdaEwbListEntity) {
        this.pdaEwbListEntity = pdaEwbListEntity;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isPreProduction() {
        return isPreProduction;
    }

    public int getDebugEnvironment() {
        return debugEnvironment;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the init calls below, because each of them passes mContext to a library.
        mContext = this;
        getInstance();
        openUmengBugCatch();
        initRegister();
        initValue();
        // 初始化Gallery
        initImage();

        if (isDebug) {
            Runtime rt = Runtime.getRuntime();
            long maxMemory = rt.maxMemory();
            // Integer division to megabytes; for example, a maxMemory of 268435456 bytes logs
            // "256m".
            android.util.Log.i("maxMemory:", Long.toString((long) (maxMemory / (1024 * 1024))) + "m");
        }

    }

    /**
     * 初始化Camera配置功能
     */
    private void initImage() {
        //设置主题样式
        ThemeConfig theme = new ThemeConfig.Builder().build();
        // Camera capture, crop and rotate are turned off; editing and preview stay on.
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(false)
                .setEnableEdit(true)
                .setEnableCrop(false)
                .setEnableRotate(false)
                .setCropSquare(false)
                .setEnablePreview(true)
                .setCropReplaceSource(false)
                .setRotateReplaceSource(false)
                .build();
        ImageLoader imageloader = new UILImageLoader();
        CoreConfig coreConfig = new CoreConfig.Builder(mContext, imageloader, theme)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(new UILPauseOnScrollListener(false, true))
                .build();
        GalleryFinal.init(coreConfig);
    }

    private void openUmengBugCatch() {
        try {
            MobclickAgent.setCatchUncaughtExceptions(true);
            MobclickAgent.setDebugMode(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data.getAction().equals(ANEAction.RECEIVE_PDA_BRAND)) {
                String type = data.getStringExtra("pda_brand");
                // "kaicom" maps to "349" and "iData" to "27". The code is saved so later launches
                // read it in initValue. Any other brand leaves customerType unchanged but is still
                // logged.
                if (type.equals("kaicom")) {
                    customerType = "349";
                    SPTools.getInstance().saveSetValue("customerType", customerType);
                } else if (type.equals("iData")) {
                    customerType = "27";
                    SPTools.getInstance().saveSetValue("customerType", customerType);
                }
                Log.e(TAG, "customerType: " + type);
            }
        }
    };

    private void initRegister() {
        IntentFilter myIntentFilter = new IntentFilter();

        myIntentFilter.addAction(ANEAction.RECEIVE_PDA_BRAND);

        registerReceiver(dataReceiver, myIntentFilter);
    }

    // 采用单例模式
    public static AppData getInstance() {
        // Creates and caches one instance in the static field on first use; later calls return
        // that same object.
        if (appData == null) {
            appData = new AppData();
        }
        return appData;
    }

    public static DBAdapter getDBInstance() {
        if (dbadapter == null) {
            dbadapter = new DBAdapter(mContext);
        }
        // open() runs on every call, not only at creation, so each caller gets an opened adapter.
        dbadapter.open();
        return dbadapter;
    }

    /**
     * 获取线程池
     *
     * @return ExecutorService
     */
    public static ExecutorService getCachePool() {
        /*从线程池中获取已建立的线程*/
        if (null == cachePool) {
            // Created on first request. The pool grows threads as needed and reuses idle ones;
            // addSubmitData queues its database inserts here.
            cachePool = Executors.newCachedThreadPool();
        }
        return cachePool;
    }

    private void initValue() {
        JPushInterface.init(mContext);
        VolleyUntil.init(mContext);
        // SPTools must be initialised before the preference reads further down in this method.
        SPTools.getInstance().init(mContext);
        SoundAndVibratorUtil.init(mContext);

        ScanApi.pdaStatusBar(mContext, "off");
        ScanApi.pdaHomeKey(mContext, "off");
        ScanApi.pdaScanStatic(mContext, true);

        CrashHandler.getInstance().init(mContext);
        // Restores flags and the brand code saved by an earlier run.
        bUnLogin = SPTools.getInstance().getBoolenValue("bUnLogin");
        bUnRegister = SPTools.getInstance().getBoolenValue("bUnRegister");
        customerType = SPTools.getInstance().getStringValue("customerType");
        // Opens the database once at startup.
        getDBInstance();
        Constants.init();

        AlarmUtil.setRepeatAlarm(this, 12);
        // With no stored brand, asks the device for it. The reply arrives later through
        // dataReceiver, which fills customerType.
        if (StringUtils.isEmpty(customerType))
            // 获取PDA品牌
            ScanApi.receiveGetPdaBrand(mContext);
    }

    /**
     * Task details are written only when bWorking is true. Passing false clears just the flag and
     * leaves the previous taskNo, saveTpye and platcode in preferences.
     */
    public static void setbWorking(boolean bWorking, String taskNo, int savetpye, String platcode) {
        SPTools.getInstance().saveSetValue("bWorking", bWorking);
        if (bWorking) {
            SPTools.getInstance().saveSetValue("taskNo", taskNo);
            SPTools.getInstance().saveSetValue("saveTpye", savetpye);
            SPTools.getInstance().saveSetValue("platcode", platcode);
        }
    }

    /**
     * Falls back to preferences and then sends a new brand request. Because the reply is an
     * asynchronous broadcast, this call can still return an empty value.
     */
    public String getCustomerType() {
        if (StringUtils.isEmpty(customerType)) {
            customerType = SPTools.getInstance().getStringValue("customerType");
            if (StringUtils.isEmpty(customerType)) {
                ScanApi.receiveGetPdaBrand(mContext);
            }
        }
        return customerType;
    }

    public String getSiteCode() {
        // The site code comes from the logged-in user's parent site; it is null when getUser_2
        // finds no user.
        return getUser_2() != null ? getUser_2().getParentSiteCode() : null;
    }

    public String getSiteName() {
        return getUser_2() != null ? getUser_2().getParentSiteName() : null;
    }

    public String getSiteId() {
        // Looks in memory first, then preferences, then the site table by the user's parent site
        // code. With no matching site it stores "", so later calls skip the query. If the lookup
        // throws, siteId stays null and the next call tries again.
        if (AppData.siteId == null) {
            AppData.siteId = SPTools.getInstance().getStringValue("siteId");
        }
        if (AppData.siteId == null) {
            try {
                List<Site> site = SiteLogic.Query("siteCode='" + getUser_2().getParentSiteCode() + "'");
                if (site.size() > 0) {
                    AppData.siteId = site.get(0).getSiteId() + "";
                } else {
                    AppData.siteId = "";
                }
                SPTools.getInstance().saveSetValue("siteId", AppData.siteId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return AppData.siteId;
    }

    public static void setSiteId(String siteId) {
        AppData.siteId = siteId;
    }

    /**
     * getScanLists re-queries and may add to unLoadCount, but that count is then overwritten with
     * failCount.
     */
    public void cleanScanInfo() {
        // Clears only the lists held in memory; this method deletes no database rows.
        getScanLists().clear();
        getScanSaveLists().clear();
        unLoadCount = failCount;
        // Passing false stores bWorking=false and leaves the other task keys as they were.
        setbWorking(false, "", 0, "");
    }

    public int getSiteId(String siteName) {
        int siteId = 0;
        List<Site> site = null;
        // 转义单引号，避免拼接SQL时被注入
        String safeName = siteName == null ? null : siteName.replace("'", "''");
        try {
            site = SiteLogic.Query("siteName='" + safeName + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 when the query throws or finds no site.
        if (site != null && site.size() > 0) {
            siteId = site.get(0).getSiteId();
        }
        return siteId;
    }

    public List<SubmitBean> getSubmitLists() {
        // Loads the loadStatic=0 rows once and keeps them. A null result or an exception gives an
        // empty list instead.
        if (submitLists == null) {
            try {
                submitLists = SubmitLogic.Query("loadStatic=0");
                if (submitLists == null) {
                    submitLists = new ArrayList<SubmitBean>();
                }
            } catch (Exception e) {
                e.printStackTrace();
                submitLists = new ArrayList<SubmitBean>();
            }
        }
        return submitLists;
    }

    public void setSubmitLists(List<SubmitBean> submitLists) {
        this.submitLists = submitLists;
    }

    public void addSubmitData(final SubmitBean submitBean) {
        // The in-memory list updates at once, while the database insert runs later on the pool.
        // The two can differ briefly, and an insert failure is only printed.
        getSubmitLists().add(submitBean);
        getCachePool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SubmitBean> list = new ArrayList<>();
                    list.add(submitBean);
                    SubmitLogic.insert(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public List<ScanDataEntity> getScanSaveLists() {
        // Held in memory only; no query ever fills it.
        if (scanSaveLists == null) {
            scanSaveLists = new ArrayList<ScanDataEntity>();
            //如果为空就实体化一个已分拣扫描List
        }
        return scanSaveLists;
    }

    /**
     * Every call re-queries: at most 500 rows with loadStatic 0 or 4, oldest scanTime first,
     * replacing scanLists; the row count is added to unLoadCount only on the first successful load.
     */
    public List<ScanDataEntity> getScanLists() {
        try {
            scanLists = ScanDataLogic.Query("loadStatic=0 or loadStatic=4 order by scanTime limit 500");
            if (scanLists == null) {
                scanLists = new ArrayList<ScanDataEntity>();
                //如果为空就实体化一个上传List
            } else {
                // Splits the comma-separated membersStr into the members array, so "a,b" becomes
                // ["a","b"]. Rows with an empty membersStr keep members unset.
                for (ScanDataEntity entity : scanLists) {
                    if (!TextUtils.isEmpty(entity.getMembersStr())) {
                        String[] members = entity.getMembersStr().split(",");
                        entity.setMembers(members);
                    }
                }
            }
            if (!scanListsCounted) {
                unLoadCount += scanLists.size();
                scanListsCounted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure it returns an empty list and adds nothing to unLoadCount.
            scanLists = new ArrayList<ScanDataEntity>();
            //如果发生异常，也实体化一个上传List
        }
        return scanLists;
    }

    public void setScanLists(List<ScanDataEntity> scanLists) {
        this.scanLists = scanLists;
    }

    public void addScanData(ScanDataEntity scanDataEntity) {
        // A new random key is set on every call, so adding the same entity twice gives two keys.
        // If copyEntity throws, the row is still inserted and counted.
        scanDataEntity.setUuidKey(UUID.randomUUID().toString());
        try {
            getScanSaveLists().add(scanDataEntity.copyEntity());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        ScanDataLogic.insertSite(scanDataEntity);
        unLoadCount++;
    }

    public void insertScanData(ScanDataEntity scanDataEntity) {
        // Database only; nothing is added to scanSaveLists. The count rises even when the insert
        // throws.
        scanDataEntity.setUuidKey(UUID.randomUUID().toString());
        try {
            ScanDataLogic.insertSite(scanDataEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        unLoadCount++;
    }

    public void insertScanData(List<ScanDataEntity> scanList) {

        try {
            // Unlike the single-entity overload, this sets no uuid keys. A null list adds 0 to the
            // count.
            ScanDataLogic.insertSite(scanList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (scanList != null) {
            unLoadCount += scanList.size();
        }
    }

    /*批量添加扫描数据*/
    public void addScanLists(List<ScanDataEntity> scanLists, boolean addCount) {
        try {
            // The copies are collected before addAll, so one failing copy leaves the whole batch
            // out of scanSaveLists. The insert still happens, and so does the count when addCount
            // is true.
            List<ScanDataEntity> list = new ArrayList<>();
            for (ScanDataEntity entry : scanLists) {
                list.add(entry.copyEntity());
            }
            getScanSaveLists().addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ScanDataLogic.insertSite(scanLists);
        if (addCount) {
            unLoadCount += scanLists.size();
        }
    }

    public RequestDecodeEntity getRequestEntity() {

        // Read from preferences once. loginTime is then overwritten with the current epoch
        // milliseconds on every call.
        if (requestEntity == null) {
            requestEntity = SPTools.getInstance().getRequestDecodeEntity();
        }
        requestEntity.setLoginTime(new Date().getTime());
        return requestEntity;
    }

    public void setRequestEntity(RequestDecodeEntity requestEntity) {
        this.requestEntity = requestEntity;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser_2() {
        // Tries memory, then preferences, then the first row of the user table. Returns null if
        // all of them are empty.
        if (user == null) {
            user = SPTools.getInstance().getUser();
            if (user == null) {
                List<User> users = UserLoginLogic.Query("");
                if (users != null && users.size() > 0) {
                    user = users.get(0);
                }
            }
        }
        return user;
    }

    public TeamBean getmTeam() {
        // Reloads from preferences when no team is cached or its member list is empty. A cached
        // team whose member list is null is kept.
        if (mTeam == null || (mTeam != null && mTeam.getMemberList() != null && mTeam.getMemberList().size() <= 0)) {
            mTeam = SPTools.getInstance().getTeam();
        }
        return mTeam;
    }

    public void setmTeam(TeamBean mTeam) {
        AppData.mTeam = mTeam;
    }

    /**
     * Reads this app's own PackageInfo with flags 0 to get versionName. The two static helpers
     * below use the same lookup for the package name and versionCode.
     */
    public String getVersionName() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    //获取包名
    public static String getAppName() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.packageName;
    }

    public static int getVersionCode() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }

}
