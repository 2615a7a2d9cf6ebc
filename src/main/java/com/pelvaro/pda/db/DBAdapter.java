/*
 * Wraps one SQLite file for the app: DatabaseHelper opens it and walks schema steps up to
 * DATABASE_VERSION, and each DBAdapter instance holds a helper plus the handle that open()
 * obtains. Callers construct the adapter, call open() before the instance query, insert, update
 * and delete methods (they all go through db), and call close() afterwards; beginTransaction,
 * setTransactionSuccessful and endTransaction must bracket work on that same open handle. The
 * insert and update helpers turn a ContentValues map into SQL with one ? placeholder per key,
 * while several query and delete methods splice caller-supplied SQL text directly. A static lock
 * and the isBusy flag are shared by every instance, and the upgrade path also calls into
 * ProductTypeLogic and LoadAndUnloadUploadImageLogic.
 */
package com.pelvaro.pda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvaro.pda.common.Constants;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.logic.LoadAndUnloadUploadImageLogic;
import com.pelvaro.pda.logic.ProductTypeLogic;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 访问数据库基类.
 */
public class DBAdapter {
    /**
     * The row-id methods (deleteTitle, updateTitle, getTitle, getAllTitles) build their conditions
     * from this name, for example "_id=42". Every CREATE statement in this class names its primary
     * key _id, so these methods work on any of these tables.
     */
    public static final String KEY_ROWID = "_id";

    /**
     * 表明加锁&访问忙碌中
     */
    public static boolean isBusy = false;
    /**
     * One ReentrantLock is shared by every DBAdapter instance. Nothing in this class takes it by
     * itself; callers decide what it guards. Because it is reentrant, the same thread may lock
     * twice but must unlock twice, and Lock()/UnLock() must run on the same thread, since
     * unlocking from a thread that does not hold it throws IllegalMonitorStateException.
     */
    private static Lock lock = new ReentrantLock();
    public static final String TABLE_LOGIN_USER = "com_pelvaro_pda_login_user";

    public static final String TABLE_OFFJSONDB = "com_pelvaro_pda_entiy_OffJsonDB";

    /**
     * 清仓数据表实体CleanTaskEntity
     */
    public static final String TABLE_CLEAN_TASK_ENTITY = "com_pelvaro_pda_entiy_CleanTaskEntity";
    /**
     * 本地保存派件数据实体SaveCleanInfoBean
     */
    public static final String TABLE_SAVECLEANINFOBEAN = "com_pelvaro_pda_entiy_SaveCleanInfoBean";

    public static final String TABLE_EWB_RULE = "com_pelvaro_pda_ewb_rule";
    /**
     * Created only by upgrade step 28; "if not exists" lets that step run again without error.
     */
    private static final String CREATE_TABLE_EWB_RULE = "create table if not exists " + TABLE_EWB_RULE + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ",dictName TEXT"
            + ",ewbRuleValue TEXT"
            + ",remark TEXT"
            + ")";

    /**
     * 扫描类型表实体com_ane_pda_entiy_ScanDataEntity
     */
    public static final String TABLE_SCAN_DATA_ENTITY = "com_pelvaro_pda_entiy_ScanDataEntity";

    /**
     * 装载卸载信息表
     */
    public static final String TABLE_UPLOAD_IMAGE = "com_pelvaro_pda_upload_picture";
    /**
     * Created by steps 24 and 25/26 and later rebuilt by step 29, which adds AUTOINCREMENT and
     * makes operationTime UNIQUE. "if not exists" makes the repeated creates in steps 25 and 26 a
     * no-op.
     */
    private static final String CREATE_TABLE_UPLOAD_IMAGE = "create table if not exists " + TABLE_UPLOAD_IMAGE + " ("
            + "_id INTEGER PRIMARY KEY"
            + ",rdStatus INTEGER"
            + ",taskNo TEXT"
            + ",siteName TEXT"
            + ", operationType TEXT"
            + ",photoNo TEXT"
            + ",photoName TEXT"
            + ",photoUrl TEXT"
            + ",operationTime TEXT"
            + ",ewbsListNo TEXT"
            + ",Float residualVolume"
            + ")";
    /**
     * 维护的置顶单号表
     */
    public static final String TABLE_FOCUS_TRAY = "com_pelvaro_pda_focus_tray";
    /**
     * Created by step 15 and again by steps 18 to 20. "if not exists" means the second run leaves
     * the existing table and its rows untouched.
     */
    private static final String CREATE_TABLE_FOCUSTRAY = "CREATE TABLE if not exists " + TABLE_FOCUS_TRAY + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "type TEXT, "
            + "billCode TEXT, "
            + "palletCode TEXT, "
            + "taskCode TEXT, "
            + "subBillCode TEXT, "
            + "palletUserCode TEXT, "
            + "palletUserName TEXT, "
            + "platformCode TEXT, "
            + "customerType TEXT, "
            + "deviceNo TEXT, "
            + "palletTime TEXT, "
            + "siteCode TEXT, "
            + "servicesType TEXT, "
            + "outPiece INTEGER, "
            + "preSiteName TEXT, "
            + "nextSiteName TEXT, "
            + "piece INTEGER, "
            + "areaCode TEXT, "
            + "uploadStatus INTEGER, "
            + "sortingOperator TEXT, "
            + "sonWeight DOUBLE, "
            + "sonVol DOUBLE, "
            + "calcWeight DOUBLE, "
            + "packageType TEXT)";

    /**
     * 普货货品名称的表
     */
    public static final String TABLE_PRODUCT_TYPE = "com_pelvaro_pda_product_type";
    /**
     * productType is UNIQUE, so a second row with the same product name is rejected by a plain
     * insert. Step 29 creates this table, and step 30 drops, recreates and refills it.
     */
    private static final String CREATE_TABLE_PRODUCT_TYPE = "create table if not exists " + TABLE_PRODUCT_TYPE + "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
            ",productType TEXT UNIQUE" +
            ",proType TEXT" + ")";
    /**
     * Has no IF EXISTS, so it throws when the table is absent. Step 30 catches that, and the same
     * catch then also skips the create and refill that follow it in that try.
     */
    private static final String DROP_TABLE_PRODUCT_TYPE = "DROP TABLE " + TABLE_PRODUCT_TYPE;

    public static final String TABLE_SORTING_OPERATION = "com_pelvaro_pda_sorting_operation";
    /**
     * Created by step 15 and again by steps 18 to 20; the repeated create is a no-op because of
     * "if not exists".
     */
    private static final String CREATE_TABLE_SORTING_OPERATION = "CREATE TABLE if not exists " + TABLE_SORTING_OPERATION + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "type TEXT, "
            + "palletCode TEXT, "
            + "siteCode TEXT, "
            + "subBillCode TEXT, "
            + "billCode TEXT, "
            + "sortUserCode TEXT, "
            + "sortUserName TEXT, "
            + "customerType TEXT, "
            + "deviceNo TEXT, "
            + "sortTime TEXT, "
            + "uploadStatus INTEGER);";

    public static final String TABLE_EXPRESS_TRANSFER = "com_pelvaro_pda_express_transfer";
    /**
     * Created only by the shared block of steps 18, 19 and 20.
     */
    private static final String CREATE_TABLE_EXPRESS_TRANSFER = "CREATE TABLE if not exists " + TABLE_EXPRESS_TRANSFER + " ("
            + "_id INTEGER PRIMARY KEY, "
            + "billNo TEXT, "
            + "moveScanTime TEXT, "
            + "moveScanEmpNo TEXT, "
            + "moveScanEmp TEXT, "
            + "moveTrayCenterNo TEXT, "
            + "moveTrayCenter TEXT, "
            + "transferTime4Display TEXT, "
            + "uploadStatus INTEGER, "
            + "type INTEGER);";

    /**
     * 封签提交表
     */
    public static final String TABLE_SEAL_SUBMIT = "com_pelvaro_pda_seal_submit";
    /**
     * sealTime is UNIQUE. A second row with identical sealTime text makes insertTitle2 return 0,
     * while updateOrInsertOneData replaces the earlier row instead. Created by the final upgrade
     * step.
     */
    private static final String CREATE_TABLE_SEAL_SUBMIT = "CREATE TABLE if not exists " + TABLE_SEAL_SUBMIT + " ("
            + "    _id          INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "    taskNo       TEXT,"
            + "    siteName     TEXT,"
            + "    userName     TEXT,"
            + "    sealTime     TEXT UNIQUE,"
            + "    sealCodes    TEXT,"
            + "    sealType     TEXT,"
            + "    createTime   INTEGER,"
            + "    uploadStatus INTEGER);";

    public static final String TABLE_HEWB_LIST = "com_pelvaro_pda_entiy_HewbList";

    /**
     * com_pelvaro_pda_entiy_PdaEwbListEntity
     */
    public static final String TABLE_PDA_EWB_LIST_ENTITY = "com_pelvaro_pda_entiy_PdaEwbListEntity";

    /**
     * com_pelvaro_pda_entiy_PdaEwbInfoEntity
     */
    public static final String TABLE_PDA_EWB_INFO_ENTITY = "com_pelvaro_pda_entiy_PdaEwbInfoEntity";

    /**
     * com_pelvaro_pda_entiy_PauseDataBean
     */
    public static final String TABLE_PAUSE_DATA_BEAN = "com_pelvaro_pda_entiy_PauseDataBean";

    public static final String TABLE_SUBMIT_BEAN = "com_pelvaro_pda_entiy_SubmitBean";

    /**
     * The helper is built once per adapter, and db stays null until open() gets a writable handle
     * from it. close() does not reset the field, so after close() it still refers to the closed
     * handle.
     */
    private final Context context;
    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;
    private static final String TAG = "DBAdapter";

    /**
     * Blocks until the shared lock is free. Each call needs a matching UnLock() on the same
     * thread.
     */
    public static void Lock() {
        lock.lock();
    }

    /**
     * Releases one hold of the shared lock. The calling thread must currently hold it.
     */
    public static void UnLock() {
        lock.unlock();
    }

    /**
     * 当数据库文件发生变化时，升级版本数!
     */
    private static final int DATABASE_VERSION = 31;
    public static final String TABLE_USER = "com_pelvaro_pda_entiy_User";
    public static final String TABLE_SCANUPLOAD = "com_pelvaro_pda_entiy_ScanUpload";
    public static final String TABLE_SAVEERRORDATA = "com_pelvaro_pda_entiy_SaveErrorData";
    public static final String TABLE_LOCAL_IMG = "com_pelvaro_pda_LocalImages";
    /**
     * localPath is UNIQUE, so the same local file path can be recorded only once. Step 15 creates
     * this table.
     */
    private static final String CREATE_TABLE_LOCALIMAGES = "CREATE TABLE if not exists " + TABLE_LOCAL_IMG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, dataType INTEGER, localPath TEXT UNIQUE, attachmentPath TEXT, localCreatedTime TEXT, rdStatus INTEGER)";
    public static final String TABLE_SAVEEWBINFOBEAN = "com_pelvaro_pda_entiy_SaveEwbInfoBean";
    public static final String TABLE_SITE = "com_pelvaro_pda_entiy_Site";

    /**
     * 内部实现，箱件异常分类
     */
    public static final String TABLE_INNER_SAVEERRORDATA1 = "com_pelvaro_pda_entiy_Inner_SaveErrorCategory";
    /**
     * 内部实现，箱件异常类型
     */
    public static final String TABLE_INNER_SAVEERRORDATA2 = "com_pelvaro_pda_entiy_Inner_SaveErrorType";

    /**
     * 更新存放标准格式
     */
    public static final String TABLE_TRAY_BEAN_DATA = "com_pelvaro_pda_tray_bean_data";
    /**
     * Unlike most statements here it lacks "if not exists". Step 22 wraps it in its own try, so
     * running that step again swallows the "already exists" error.
     */
    private static final String CREATE_TABLE_TRAY_BEAN_DATA = "CREATE TABLE " + TABLE_TRAY_BEAN_DATA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, taskCode TEXT UNIQUE, jsonContent TEXT);";

    /**
     * 为表字段添加唯一约束：改名为临时表、建新表、复制数据、删除临时表，
     * 表中字段的顺序尽量与生成新表时保持一致，以保证升级过程中其他位置的兼容
     * 否则会有数据插入失败
     */

    private static final String UniqueSetpOne_TABLE_LOGIN_USER = "ALTER TABLE " + TABLE_LOGIN_USER + " RENAME TO sqlitestudio_temp_table";
    /**
     * Every step One renames its table to the same temporary name. That is why each table's step
     * Four drop has to run before the next table's rename; otherwise the rename would fail because
     * the name is taken.
     */
    private static final String UniqueSetpOne_TABLE_CLEAN_TASK_ENTITY = "ALTER TABLE " + TABLE_CLEAN_TASK_ENTITY + " RENAME TO sqlitestudio_temp_table";
    /**
     * In the login user table the UNIQUE column is employeeNo, while the rebuilt User table makes
     * employeeCode UNIQUE instead.
     */
    private static final String UniqueSetpTwo_TABLE_LOGIN_USER = "CREATE TABLE " + TABLE_LOGIN_USER + " (_id integer PRIMARY KEY AUTOINCREMENT, rdStatus integer, employeeNo text UNIQUE, parentSiteName text, parentSiteCode text, userId integer, lastTime integer, employeePinyin text, bLogin integer, employeeCode text, pdaPwd text, employeeName text)";
    private static final String UniqueSetpTwo_TABLE_CLEAN_TASK_ENTITY = "CREATE TABLE " + TABLE_CLEAN_TASK_ENTITY + " (_id integer PRIMARY KEY AUTOINCREMENT, taskNo text, siteName text, dispatchSiteName text, dispatchSiteCode text, clearStatus text, ewbNo text UNIQUE, serviceType text, stockPiece integer, clearPiece integer, errStatus text, clearEmployee text, createdTime text, finishTime text, scanSourceId text, deviceCode text, weight real, vol real, packageType text, goodsName text, level integer, bScan text)";
    /**
     * Both sides name their columns explicitly, so rows are copied by column name, not by
     * position. Any column of the old table that is not listed is lost when the temporary table is
     * dropped.
     */
    private static final String UniqueSetpThree_TABLE_LOGIN_USER = "INSERT INTO " + TABLE_LOGIN_USER + " (_id, rdStatus, employeeNo, parentSiteName, parentSiteCode, userId, lastTime, employeePinyin, bLogin, employeeCode, pdaPwd, employeeName) SELECT _id, rdStatus, employeeNo, parentSiteName, parentSiteCode, userId, lastTime, employeePinyin, bLogin, employeeCode, pdaPwd, employeeName FROM sqlitestudio_temp_table";
    private static final String UniqueSetpThree_TABLE_CLEAN_TASK_ENTITY = "INSERT INTO " + TABLE_CLEAN_TASK_ENTITY + " (_id, taskNo, siteName, dispatchSiteName, dispatchSiteCode, clearStatus, ewbNo, serviceType, stockPiece, clearPiece, errStatus, clearEmployee, createdTime, finishTime, scanSourceId, deviceCode, weight, vol, packageType, goodsName, level, bScan) SELECT _id, taskNo, siteName, dispatchSiteName, dispatchSiteCode, clearStatus, ewbNo, serviceType, stockPiece, clearPiece, errStatus, clearEmployee, createdTime, finishTime, scanSourceId, deviceCode, weight, vol, packageType, goodsName, level, bScan FROM sqlitestudio_temp_table";
    /**
     * Shared by every rebuild. It removes the renamed copy once its rows have been copied into the
     * new table.
     */
    private static final String UniqueSetpFour_Common = "DROP TABLE sqlitestudio_temp_table";

    private static final String UniqueSetpOne_TABLE_HEWB_LIST = "ALTER TABLE " + TABLE_HEWB_LIST + " RENAME TO sqlitestudio_temp_table";
    /**
     * hewbNo becomes UNIQUE, so step Three fails if the old table holds the same hewbNo twice.
     */
    private static final String UniqueSetpTwo_TABLE_HEWB_LIST = "CREATE TABLE " + TABLE_HEWB_LIST + "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", bScan INTEGER"
            + ", bSync INTEGER"
            + ", ewbNo TEXT"
            + ", hewbNo TEXT UNIQUE"
            + ", level INTEGER"
            + ", taskNo TEXT"
            + ", bSecond INTEGER" + ")";
    private static final String UniqueSetpThree_TABLE_HEWB_LIST = "INSERT INTO " + TABLE_HEWB_LIST + "(" +
            "_id"
            + ", bScan"
            + ", bSync"
            + ", ewbNo"
            + ", hewbNo"
            + ", level"
            + ", taskNo"
            + ", bSecond" + ") " +
            "SELECT _id, bScan, bSync, ewbNo, hewbNo, level, taskNo, bSecond FROM sqlitestudio_temp_table";

    private static final String UniqueSetpOne_TABLE_OFFJSONDB = "ALTER TABLE " + TABLE_OFFJSONDB + " RENAME TO sqlitestudio_temp_table";
    /**
     * taskNo becomes UNIQUE, so only one stored JSON row per task number is allowed.
     */
    private static final String UniqueSetpTwo_TABLE_OFFJSONDB = "CREATE TABLE " + TABLE_OFFJSONDB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, statu INTEGER, taskNo TEXT UNIQUE)";
    private static final String UniqueSetpThree_TABLE_OFFJSONDB = "INSERT INTO " + TABLE_OFFJSONDB + " (_id, json, statu, taskNo) SELECT _id, json, statu, taskNo FROM sqlitestudio_temp_table";

    private static final String UniqueSetpOne_TABLE_PDA_EWB_INFO_ENTITY = "ALTER TABLE " + TABLE_PDA_EWB_INFO_ENTITY + " RENAME TO sqlitestudio_temp_table";
    /**
     * ewbNo becomes UNIQUE, so only one row per waybill number is allowed.
     */
    private static final String UniqueSetpTwo_TABLE_PDA_EWB_INFO_ENTITY = "CREATE TABLE " + TABLE_PDA_EWB_INFO_ENTITY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleteNum INTEGER, ewbsListNo TEXT, ewbstock INTEGER, mainVol REAL, outVol REAL, calcWeight REAL, ewbNo TEXT UNIQUE, sendSiteCode TEXT, outStockPiece INTEGER, outWeight REAL, sonWeight REAL, sendSiteName TEXT, servicesType TEXT, disCenterSiteName TEXT, inConfirmTime TEXT, level INTEGER, ewbDate TEXT, outPiece INTEGER, sonVol REAL, dispatchSiteCode TEXT, bAdd INTEGER, disCenterSiteCode TEXT, dispatchSiteName TEXT, mainWeight REAL, piece INTEGER)";
    private static final String UniqueSetpThree_TABLE_PDA_EWB_INFO_ENTITY = "INSERT INTO " + TABLE_PDA_EWB_INFO_ENTITY + " (_id, deleteNum, ewbsListNo, ewbstock, mainVol, outVol, calcWeight, ewbNo, sendSiteCode, outStockPiece, outWeight, sonWeight, sendSiteName, servicesType, disCenterSiteName, inConfirmTime, level, ewbDate, outPiece, sonVol, dispatchSiteCode, bAdd, disCenterSiteCode, dispatchSiteName, mainWeight, piece) SELECT _id, deleteNum, ewbsListNo, ewbstock, mainVol, outVol, calcWeight, ewbNo, sendSiteCode, outStockPiece, outWeight, sonWeight, sendSiteName, servicesType, disCenterSiteName, inConfirmTime, level, ewbDate, outPiece, sonVol, dispatchSiteCode, bAdd, disCenterSiteCode, dispatchSiteName, mainWeight, piece FROM sqlitestudio_temp_table";

    private static final String UniqueSetpOne_TABLE_USER = "ALTER TABLE " + TABLE_USER + " RENAME TO sqlitestudio_temp_table";
    private static final String UniqueSetpTwo_TABLE_USER = "CREATE TABLE " + TABLE_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, rdStatus INTEGER, employeeNo TEXT, parentSiteName TEXT, parentSiteCode TEXT, userId INTEGER, lastTime INTEGER, employeePinyin TEXT, bLogin INTEGER, employeeCode TEXT UNIQUE, pdaPwd TEXT, employeeName TEXT)";
    private static final String UniqueSetpThree_TABLE_USER = "INSERT INTO " + TABLE_USER + " (_id, rdStatus, employeeNo, parentSiteName, parentSiteCode, userId, lastTime, employeePinyin, bLogin, employeeCode, pdaPwd, employeeName) SELECT _id, rdStatus, employeeNo, parentSiteName, parentSiteCode, userId, lastTime, employeePinyin, bLogin, employeeCode, pdaPwd, employeeName FROM sqlitestudio_temp_table";

    private static final String UniqueSetpOne_TABLE_UPLOAD_PICTURE = "ALTER TABLE " + TABLE_UPLOAD_IMAGE + " RENAME TO sqlitestudio_temp_table";
    /**
     * The literal table name is the same text as TABLE_UPLOAD_IMAGE. residualVolume is declared as
     * TEXT here, and operationTime gets the UNIQUE constraint.
     */
    private static final String UniqueSetpTwo_TABLE_UPLOAD_PICTURE = "CREATE TABLE " + "com_pelvaro_pda_upload_picture" + "(    _id           INTEGER PRIMARY KEY AUTOINCREMENT,    rdStatus       INTEGER,    taskNo         TEXT,    siteName       TEXT,    operationType  TEXT,    photoNo        TEXT,    photoName      TEXT,    photoUrl       TEXT,    operationTime  TEXT    UNIQUE,    ewbsListNo     TEXT,    residualVolume TEXT);";
    /**
     * OR IGNORE skips a row that would break the new UNIQUE on operationTime instead of aborting.
     * If three old rows share one operationTime, only one of them is copied, and the other two
     * disappear when the temporary table is dropped.
     */
    private static final String UniqueSetpThree_TABLE_UPLOAD_PICTURE = "INSERT OR IGNORE INTO " + "com_pelvaro_pda_upload_picture" + " (_id, rdStatus, taskNo, siteName, operationType, photoNo, photoName, photoUrl, operationTime, ewbsListNo, residualVolume ) SELECT _id, rdStatus, taskNo, siteName, operationType, photoNo, photoName, photoUrl, operationTime, ewbsListNo, residualVolume FROM sqlitestudio_temp_table;";


    /**
     * Only builds the helper. No file is opened and no upgrade runs until open() calls
     * getWritableDatabase.
     */
    public DBAdapter(Context context) {
        this.context = context;
        DBHelper = new DatabaseHelper(this.context);
    }

    /**
     * Hooks the app's schema steps into SQLiteOpenHelper. The helper runs onCreate or onUpgrade on
     * the first getWritableDatabase call, inside its own transaction.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // The file name is appended to Constants.DB_PATH with no separator added, so whatever
            // DB_PATH ends with decides the final path.
            super(context, Constants.DB_PATH + "PDA.db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only logs and creates no tables. For a brand-new file, SQLiteOpenHelper then records
            // version 31, so none of the onUpgrade steps ever run on it.
            Log.e(TAG, "current db version:" + db.getVersion());

        }

        /**
         * Runs one statement and discards any exception. The ALTER TABLE ADD COLUMN calls use it
         * because they throw when the column already exists, which happens whenever a step runs a
         * second time.
         */
        private static void execSQLIgnoreError(SQLiteDatabase db, String sql) {
            try {
                db.execSQL(sql);
            } catch (Exception ex) {
            }
        }

        /**
         * 当版本号发生变化时，根据版本号更新数据
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                Log.e(TAG, " Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
                // The bound is inclusive on both ends, so the step for the old version itself runs
                // again. For example, going from 29 to 31 executes cases 29, 30 and 31. Versions
                // with no case label, such as 1 to 5, fall to default and do nothing, which is why
                // most steps tolerate being repeated.
                for (int i = oldVersion; i <= newVersion; i++) {
                    switch (i) {
                        case 6:
                            // Adds bSecond to HewbList. Step 14's rebuild of HewbList copies this
                            // column, so that rebuild only works once this column exists.
                            String rawQuery = "alter table com_pelvaro_pda_entiy_HewbList add column bSecond INTEGER";
                            execSQLIgnoreError(db, rawQuery);
                            break;
                        case 10:
                            // Creates the login user table without constraints. Step 14 rebuilds
                            // it afterwards with employeeNo UNIQUE.
                            db.execSQL("create table if not exists com_pelvaro_pda_login_user(_id integer primary key autoincrement, rdStatus integer, employeeNo text, parentSiteName text, parentSiteCode text,userId integer, lastTime integer, employeePinyin text, bLogin integer, employeeCode text, pdaPwd text, employeeName text)");
                            break;
                        case 13:
                            db.execSQL("create table if not exists com_pelvaro_pda_entiy_CleanTaskEntity(_id integer primary key autoincrement, taskNo text, siteName text,dispatchSiteName text, dispatchSiteCode text, clearStatus text, ewbNo text, serviceType text, stockPiece integer, clearPiece integer,errStatus text, clearEmployee text, createdTime text, finishTime text, scanSourceId text, deviceCode text, weight real, vol real,packageType text, goodsName text, level integer, bScan text)");
                            break;
                        case 14:
                            // Rebuilds six tables one after another, each as rename, create, copy,
                            // drop. These calls are not wrapped in a try. A plain INSERT that hits
                            // a duplicate in a new UNIQUE column throws, which reaches the outer
                            // catch and becomes a RuntimeException, so SQLiteOpenHelper rolls back
                            // the upgrade transaction and keeps the old version number.
                            db.execSQL(UniqueSetpOne_TABLE_CLEAN_TASK_ENTITY);
                            db.execSQL(UniqueSetpTwo_TABLE_CLEAN_TASK_ENTITY);
                            db.execSQL(UniqueSetpThree_TABLE_CLEAN_TASK_ENTITY);
                            db.execSQL(UniqueSetpFour_Common);

                            db.execSQL(UniqueSetpOne_TABLE_HEWB_LIST);
                            db.execSQL(UniqueSetpTwo_TABLE_HEWB_LIST);
                            db.execSQL(UniqueSetpThree_TABLE_HEWB_LIST);
                            db.execSQL(UniqueSetpFour_Common);

                            db.execSQL(UniqueSetpOne_TABLE_OFFJSONDB);
                            db.execSQL(UniqueSetpTwo_TABLE_OFFJSONDB);
                            db.execSQL(UniqueSetpThree_TABLE_OFFJSONDB);
                            db.execSQL(UniqueSetpFour_Common);

                            db.execSQL(UniqueSetpOne_TABLE_PDA_EWB_INFO_ENTITY);
                            db.execSQL(UniqueSetpTwo_TABLE_PDA_EWB_INFO_ENTITY);
                            db.execSQL(UniqueSetpThree_TABLE_PDA_EWB_INFO_ENTITY);
                            db.execSQL(UniqueSetpFour_Common);

                            db.execSQL(UniqueSetpOne_TABLE_LOGIN_USER);
                            db.execSQL(UniqueSetpTwo_TABLE_LOGIN_USER);
                            db.execSQL(UniqueSetpThree_TABLE_LOGIN_USER);
                            db.execSQL(UniqueSetpFour_Common);

                            db.execSQL(UniqueSetpOne_TABLE_USER);
                            db.execSQL(UniqueSetpTwo_TABLE_USER);
                            db.execSQL(UniqueSetpThree_TABLE_USER);
                            db.execSQL(UniqueSetpFour_Common);

                            Log.e(TAG, "inner 14 unique");
                            break;
                        case 15:
                            /**
                             * 箱件异常分类
                             */
                            db.execSQL("create table if not exists com_pelvaro_pda_entiy_SaveErrorData(_id integer primary key autoincrement," +
                                    "slipTypeIdLB real unique," +
                                    "slipTypeCode text," +
                                    "slipTypeName text," +
                                    "parentId real," +
                                    "status integer," +
                                    "lastTime integer," +
                                    "isOutDutySite integer," +
                                    "isPicUp integer," +
                                    "isPieceUse integer," +
                                    "isRequiredEwbno integer," +
                                    "isSyncPda integer)");
                            /**
                             * 本地图片关联实体类
                             */
                            db.execSQL(CREATE_TABLE_LOCALIMAGES);
                            /**
                             * 运单焦点表
                             */
                            db.execSQL(CREATE_TABLE_FOCUSTRAY);
                            /**
                             * 分拣操作
                             */
                            db.execSQL(CREATE_TABLE_SORTING_OPERATION);
                            /**
                             * 用户表 添加 scanManType
                             */
                            String scanManType = "alter table com_pelvaro_pda_entiy_User add column scanManType TEXT";
                            // Step 20 repeats this same ALTER, and execSQLIgnoreError absorbs the
                            // duplicate-column error on whichever run comes second.
                            execSQLIgnoreError(db, scanManType);

                            /**
                             * 登录用户表 添加 scanManType
                             */
                            scanManType = "alter table com_pelvaro_pda_login_user add column scanManType TEXT";
                            execSQLIgnoreError(db, scanManType);
                            break;
                        // Case 16 has no statements of its own and falls through into 17, so both
                        // versions add isTurnEwb.
                        case 16:
                        case 17:
                            String pdaEwbListEntity = "alter table com_pelvaro_pda_entiy_PdaEwbInfoEntity add column isTurnEwb integer";
                            execSQLIgnoreError(db, pdaEwbListEntity);
                            break;
                        // Cases 18 and 19 fall through into 20, so one shared block serves all
                        // three versions. Every create in it uses "if not exists" and every ALTER
                        // ignores errors, so running the block again is harmless.
                        case 18:
                        case 19:
                        case 20:
                            /**
                             * 快件交接操作
                             */
                            db.execSQL(CREATE_TABLE_EXPRESS_TRANSFER);
                            /**
                             * 运单焦点表
                             */
                            db.execSQL(CREATE_TABLE_FOCUSTRAY);
                            /**
                             * 分拣操作
                             */
                            db.execSQL(CREATE_TABLE_SORTING_OPERATION);
                            /**
                             * pda数据 添加区域编码
                             */
                            String ewbInfoEntity = "alter table com_pelvaro_pda_entiy_PdaEwbInfoEntity add column areaCode TEXT";
                            execSQLIgnoreError(db, ewbInfoEntity);
                            /**
                             * pda数据 添加上一站
                             */
                            ewbInfoEntity = "alter table com_pelvaro_pda_entiy_PdaEwbInfoEntity add column preSiteName TEXT";
                            execSQLIgnoreError(db, ewbInfoEntity);
                            /**
                             * pda数据 添加下一站
                             */
                            ewbInfoEntity = "alter table com_pelvaro_pda_entiy_PdaEwbInfoEntity add column nextSiteName TEXT";
                            execSQLIgnoreError(db, ewbInfoEntity);
                            /**
                             * pda数据 添加包装类型
                             */
                            ewbInfoEntity = "alter table com_pelvaro_pda_entiy_PdaEwbInfoEntity add column packageType TEXT";
                            execSQLIgnoreError(db, ewbInfoEntity);
                            /**
                             * 提交数据 添加扫描上传次数
                             */
                            String submitBean = "alter table com_pelvaro_pda_entiy_SubmitBean add column scanUploadCount INTEGER DEFAULT (0)";
                            // DEFAULT (0) fills the new column with 0 for rows that already exist,
                            // rather than leaving it NULL.
                            execSQLIgnoreError(db, submitBean);
                            /**
                             * 提交数据 添加撤销上传次数
                             */
                            submitBean = "alter table com_pelvaro_pda_entiy_SubmitBean add column  revokeUploadCount INTEGER DEFAULT (0)";
                            execSQLIgnoreError(db, submitBean);
                            /**
                             * 用户表 添加 scanManType
                             */
                            scanManType = "alter table com_pelvaro_pda_entiy_User add column scanManType TEXT";
                            // scanManType was declared under case 15, but the whole switch body is
                            // one scope. It is assigned again here before use, so this block does
                            // not depend on case 15 having run.
                            execSQLIgnoreError(db, scanManType);

                            /**
                             * 登录用户表 添加 scanManType
                             */
                            scanManType = "alter table com_pelvaro_pda_login_user add column scanManType TEXT";
                            execSQLIgnoreError(db, scanManType);

                            // The variable is reused only as a holder for SQL text; this ALTER
                            // adds scanVersion to the scan data table, with existing rows
                            // defaulting to 0.
                            scanManType = "alter table com_pelvaro_pda_entiy_ScanDataEntity add column scanVersion INTEGER DEFAULT (0)";
                            execSQLIgnoreError(db, scanManType);
                            break;
                        case 21:
                            // Each statement in this step gets its own try, so a failure in one,
                            // such as an already-existing column, does not stop the others.
                            try {
                                scanManType = "alter table com_pelvaro_pda_entiy_PdaEwbListEntity add column ticketCount INTEGER";
                                db.execSQL(scanManType);
                            } catch (Exception ex) {

                            }
                            /**
                             * 内部实现，箱件异常分类
                             */
                            try {
                                db.execSQL("create table if not exists " + TABLE_INNER_SAVEERRORDATA1 + "(" +
                                        "_id integer primary key autoincrement," +
                                        "categoryCode text UNIQUE," +
                                        "categoryName text, " +
                                        "numberCode text," +
                                        "spellCode text," +
                                        "lastUpdateTime text ," +
                                        "isused text)");
                            } catch (Exception ex) {

                            }


                            /**
                             * 内部实现，箱件异常类型
                             */
                            try {
                                db.execSQL("create table if not exists " + TABLE_INNER_SAVEERRORDATA2 + "(" +
                                        "_id integer primary key autoincrement," +
                                        "typeCode text UNIQUE," +
                                        "numberCode text," +
                                        "spellCode text," +
                                        "typeName text," +
                                        "categoryName text," +
                                        "punishMoney text," +
                                        "rewardMoney text," +
                                        "description text," +
                                        "lastUpdateTime text," +
                                        "isRequired text," +
                                        "isused text" +
                                        ")");
                            } catch (Exception ex) {

                            }
                            break;
                        case 22:
                            /**
                             * 更新存放标准格式
                             */
                            try {
                                // This create has no "if not exists", so the catch absorbs the
                                // error when step 22 is repeated. The four ALTERs after it are
                                // also guarded one by one.
                                db.execSQL(CREATE_TABLE_TRAY_BEAN_DATA);
                            } catch (Exception ex) {
                            }
                            try {
                                db.execSQL("alter table com_pelvaro_pda_entiy_ScanDataEntity add column sonWeight REAL");
                            } catch (Exception ex) {

                            }
                            try {
                                db.execSQL("alter table com_pelvaro_pda_entiy_ScanDataEntity add column sonVol REAL");
                            } catch (Exception ex) {

                            }
                            try {
                                db.execSQL("alter table com_pelvaro_pda_entiy_ScanDataEntity add column calcWeight REAL");
                            } catch (Exception ex) {

                            }
                            try {
                                db.execSQL("alter table com_pelvaro_pda_entiy_ScanDataEntity add column platformCode TEXT");
                            } catch (Exception ex) {

                            }
                            Log.e(TAG, " Upgrading database from version 22");
                            break;
                        case 23:
                            /**
                             * 暂存数据保存时间
                             */
                            try {
                                // Adds saveTime to PauseDataBean. The empty catch absorbs the
                                // duplicate-column error when the step is repeated.
                                db.execSQL("alter table com_pelvaro_pda_entiy_PauseDataBean add column saveTime TEXT");
                            } catch (Exception ex) {

                            }
                            try {
                                // DEFAULT (1) gives every existing user row blUse = 1 once the
                                // column is added.
                                db.execSQL("alter table com_pelvaro_pda_entiy_User add column blUse INTEGER  DEFAULT (1)");
                            } catch (Exception ex) {

                            }
                            Log.e(TAG, " Upgrading database from version 23");
                            break;
                        case 24:
                            /**
                             * 新增装载卸载信息表
                             */
                            try {
                                db.execSQL(CREATE_TABLE_UPLOAD_IMAGE);
                            } catch (Exception ex) {

                            }

                            try {
                                String ewbListAdd = "alter table com_pelvaro_pda_entiy_PdaEwbListEntity add column taskNo TEXT";
                                db.execSQL(ewbListAdd);
                            } catch (Exception ex) {

                            }
                            Log.e(TAG, " Upgrading database from version 24");
                            break;
                        // Case 25 has no break and falls into 26, which repeats step 24's create
                        // and ALTER. "if not exists" and the caught ALTER make the repeat
                        // harmless.
                        case 25:

                        case 26:
                            /**
                             * 新增装载卸载信息表
                             */
                            try {
                                db.execSQL(CREATE_TABLE_UPLOAD_IMAGE);
                            } catch (Exception ex) {

                            }
                            try {
                                String ewbListAdd = "alter table com_pelvaro_pda_entiy_PdaEwbListEntity add column taskNo TEXT";
                                db.execSQL(ewbListAdd);
                            } catch (Exception ex) {

                            }
                            Log.e(TAG, " Upgrading database from version 25、26");
                            break;
                        case 27:
                            /**
                             * 体积反馈
                             */
                            try {
                                // Adds residualVolume as TEXT to the upload picture table. Step
                                // 29's rebuild copies this column by name.
                                String residualVolume = "alter table com_pelvaro_pda_upload_picture add column residualVolume TEXT";
                                db.execSQL(residualVolume);
                            } catch (Exception ex) {

                            }
                            Log.e(TAG, " Upgrading database from version 27");
                            break;
                        case 28:
                            try {
                                db.execSQL(CREATE_TABLE_EWB_RULE);
                            } catch (Exception ex) {

                            }

                            // All five ALTERs share one try, so the first that throws skips the
                            // rest. A table created by step 15 already has all five columns, so
                            // there the first ALTER throws and none run.
                            try {
                                String slipTypeAdd = "alter table com_pelvaro_pda_entiy_SaveErrorData add column isOutDutySite integer";
                                db.execSQL(slipTypeAdd);
                                slipTypeAdd = "alter table com_pelvaro_pda_entiy_SaveErrorData add column isPicUp integer";
                                db.execSQL(slipTypeAdd);
                                slipTypeAdd = "alter table com_pelvaro_pda_entiy_SaveErrorData add column isPieceUse integer";
                                db.execSQL(slipTypeAdd);
                                slipTypeAdd = "alter table com_pelvaro_pda_entiy_SaveErrorData add column isRequiredEwbno integer";
                                db.execSQL(slipTypeAdd);
                                slipTypeAdd = "alter table com_pelvaro_pda_entiy_SaveErrorData add column isSyncPda integer";
                                db.execSQL(slipTypeAdd);
                            } catch (Exception ex) {

                            }
                            Log.e(TAG, " Upgrading database from version 28");
                            break;
                        case 29:
                            // Rebuilds the upload picture table with operationTime UNIQUE. The
                            // four statements share one try, so a failure skips the remaining
                            // ones.
                            try {
                                db.execSQL(UniqueSetpOne_TABLE_UPLOAD_PICTURE);
                                db.execSQL(UniqueSetpTwo_TABLE_UPLOAD_PICTURE);
                                db.execSQL(UniqueSetpThree_TABLE_UPLOAD_PICTURE);
                                db.execSQL(UniqueSetpFour_Common);
                            } catch (Exception ex) {
                            }

                            try {
                                db.execSQL(CREATE_TABLE_PRODUCT_TYPE);
                                // Receives the handle being upgraded, so the refill happens inside
                                // the upgrade transaction on the freshly created table.
                                ProductTypeLogic.insertAllProductType(db);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Log.e(TAG, " Upgrading database from version 29");
                            break;
                        case 30:
                            try {
                                // When upgrading from 29 or earlier, case 29 has just created the
                                // table in this same loop, so the drop finds it.
                                db.execSQL(DROP_TABLE_PRODUCT_TYPE);
                                db.execSQL(CREATE_TABLE_PRODUCT_TYPE);
                                ProductTypeLogic.insertAllProductType(db);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Log.e(TAG, " Upgrading database from version 30");
                            break;
                        // This label is the version constant itself. Raising DATABASE_VERSION to
                        // 32 would move these statements to case 32 and send 31 to default, so a
                        // new step needs its own label while this block keeps a literal.
                        case DATABASE_VERSION:
                            try {
                                db.execSQL(CREATE_TABLE_SEAL_SUBMIT);
                                // Delete("") and delOpertionPictures are not passed the db being
                                // upgraded; they go through other classes. Any exception here is
                                // printed and the loop continues with the next version.
                                ProductTypeLogic.Delete("");
                                ProductTypeLogic.insertAllProductType(db);
                                delOpertionPictures();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Log.e(TAG, " Upgrading database from version 31");
                            break;
                        default:
                            break;

                    }

                }


            } catch (Exception ex) {
                ex.printStackTrace();
                // Wrapping in RuntimeException makes getWritableDatabase fail. SQLiteOpenHelper
                // then ends the upgrade transaction without success, so the stored version stays
                // at oldVersion and the upgrade is tried again on the next open.
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * 打开读写数据库
     *
     * @return 返回自己本身
     * @throws SQLException
     */
    /**
     * An equality condition for a where clause built as text: "column = 'value'" with the value's
     * quotes doubled, or "column is null" for a null value, which "= 'null'" would never match.
     */
    public static String sqlEquals(String column, Object value) {
        // For example, sqlEquals("ewbNo", "A'1") gives ewbNo = 'A''1', and a number such as 5
        // becomes the quoted text '5' through String.valueOf.
        return value == null ? column + " is null" : column + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Sets the shared isBusy flag before asking for the handle, and that call is where onUpgrade
     * runs. If it throws, the exception is dropped, db keeps its earlier value (null for a new
     * adapter), isBusy stays true, and this is still returned so calls can be chained.
     */
    public DBAdapter open() throws SQLException {
        try {
            isBusy = true;
            db = DBHelper.getWritableDatabase();

        } catch (Exception ex) {
        }
        return this;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Clears the shared isBusy flag even if another adapter is still open, then closes the
        // helper and the handle. db is not set to null.
        isBusy = false;
        DBHelper.close();

        if (db != null) {
            db.close();
        }

    }

    public boolean isOpened() {
        // Needs open() to have assigned db; on a new adapter db is null. After close() this
        // returns false because the kept handle is closed.
        return db.isOpen();
    }

    /**
     * 向数据库的表中插入一条新纪录
     */
    public long insertTitle(ContentValues initialValues, String _table) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on a UNIQUE conflict.
        return db.insert(_table, null, initialValues);
    }

    //update or insert
    public int updateOrInsertOneData(ContentValues initialValues, String _table) {
        // Returns 1 when the statement ran and 0 on an empty map or an exception. The early return
        // matters because with no keys the trailing-comma trim below would remove the "(" instead.
        int count = 0;
        if (null == initialValues || initialValues.size() == 0) {
            return count;
        }
        StringBuilder stb = new StringBuilder();
        StringBuilder valuesContent = new StringBuilder();
        Object[] objs = new Object[initialValues.size()];

        try {
            // INSERT OR REPLACE deletes any row that conflicts on the primary key or a UNIQUE
            // column, then inserts the new one. Columns missing from the map therefore end up NULL
            // or at their default, not with their old values.
            stb.append("insert or replace into ").append(_table);
            stb.append(" (");

            Iterator it = initialValues.keySet().iterator();

            int i = 0;
            while (it.hasNext()) {
                String key = it.next().toString();
                Object value = initialValues.get(key);
                stb.append(key + ",");
                valuesContent.append("?,");
                objs[i] = value;
                i++;
            }

            // Removes the trailing commas. For example, {ewbNo: "A1", level: 3} becomes "insert or
            // replace into T (ewbNo,level) values (?,?)" with arguments [A1, 3]. The key order and
            // objs order come from the same iteration, so each value lines up with its column.
            stb.deleteCharAt(stb.length() - 1).append(")");
            valuesContent.deleteCharAt(valuesContent.length() - 1);
            stb.append(" values (" + valuesContent.toString() + ")");
            Log.e("task_time:", "updateOrInsertOneData :stb.toString():" + stb.toString());
            db.execSQL(stb.toString(), objs);
            count++;
        } catch (Exception ex) {
            Log.e("upOrInsert error:", ex.getMessage());
            count = 0;
        }
        return count;
    }

    /**
     * 向数据库的表中插入一条新纪录
     */
    public int insertTitle2(ContentValues initialValues, String _table) {

        // A plain INSERT built like updateOrInsertOneData. Any conflict or SQL error is logged and
        // reported as 0, and 1 means the row was written.
        int insertCount = 0;

        if (null == initialValues || initialValues.size() == 0) {

            return insertCount;
        }

        StringBuilder stb = new StringBuilder();
        StringBuilder valuesContent = new StringBuilder();
        Object[] objs = new Object[initialValues.size()];
        try {
            stb.append("insert into ").append(_table);
            stb.append(" (");

            Iterator it = initialValues.keySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                String key = it.next().toString();
                Object value = initialValues.get(key);
                stb.append(key + ",");
                valuesContent.append("?,");
                objs[i] = value;
                i++;
            }
            stb.deleteCharAt(stb.length() - 1).append(")");
            valuesContent.deleteCharAt(valuesContent.length() - 1);
            stb.append(" values (" + valuesContent.toString() + ")");
            db.execSQL(stb.toString(), objs);
            insertCount++;
        } catch (Exception ex) {
            Log.e("insertTitle2 error:", ex.getMessage());
            insertCount = 0;
        }
        return insertCount;
    }

    /**
     * 使用指定的数据库向表中插入一条新纪录
     */
    public static int insertTitle3(ContentValues initialValues, String _table, SQLiteDatabase db) {
        // Same as insertTitle2 but static, taking the handle as an argument. That lets it run on a
        // handle that no DBAdapter has opened, such as the one given to onUpgrade.
        int insertCount = 0;
        if (null == initialValues || initialValues.size() == 0) {
            return insertCount;
        }
        StringBuilder stb = new StringBuilder();
        StringBuilder valuesContent = new StringBuilder();
        Object[] objs = new Object[initialValues.size()];
        try {
            stb.append("insert into ").append(_table);
            stb.append(" (");

            Iterator it = initialValues.keySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                String key = it.next().toString();
                Object value = initialValues.get(key);
                stb.append(key + ",");
                valuesContent.append("?,");
                objs[i] = value;
                i++;
            }
            stb.deleteCharAt(stb.length() - 1).append(")");
            valuesContent.deleteCharAt(valuesContent.length() - 1);
            stb.append(" values (" + valuesContent.toString() + ")");
            db.execSQL(stb.toString(), objs);
            insertCount++;
        } catch (Exception ex) {
            Log.e("insertTitle2 error:", ex.getMessage());
            insertCount = 0;
        }
        return insertCount;
    }

    public void deleteTable(String _table) {
        // A null where clause deletes every row but keeps the table. Nothing is returned.
        db.delete(_table, null, null);
    }

    /**
     * 从数据库表中删除一条指定rowId的记录
     */
    public boolean deleteTitle(long rowId, String _table) {
        // rowId is formatted straight into the condition, for example "_id=7". Returns true only
        // if at least one row was removed.
        return db.delete(_table, KEY_ROWID + "=" + rowId, null) > 0;
    }

    //按条件删除记录
    public boolean deleteTitle(String whereSql, String _table) {
        // whereSql is used as raw SQL with no arguments, so any values in it must already be
        // quoted, for example with sqlEquals.
        return db.delete(_table, whereSql, null) > 0;
    }

    public boolean deleteAllRow(String _table) {
        // Returns false for a table that was already empty, even though the call succeeded.
        return db.delete(_table, null, null) > 0;
    }

    //按条件删除记录
    public boolean deleteTitle(String whereSql, String[] whereValues, String _table) {
        // whereValues fill the ? placeholders in whereSql in order, so their count must match.
        return db.delete(_table, whereSql, whereValues) > 0;
    }

    //获取表中所有的数据，只获取主键ID
    public Cursor getAllTitles(String _table) {
        // Returns a cursor over only the _id column, for counting or walking row ids. The caller
        // must close it.
        return db.query(_table, new String[]{KEY_ROWID}, null, null, null,
                null, null);
    }

    //获取表中所有的特定列数据
    public Cursor getAllTitles(String[] row, String _table) {
        return db.query(_table, row, null, null, null, null, null);
    }

    //根据条件，查询表中特定列的数据
    public Cursor QueryRows(String _whereSql, String[] _row, String _table) {
        Cursor cursor = null;
        try {
            // A failing query is printed and null is returned, so callers must check for null
            // before using the cursor.
            cursor = db.query(_table, _row, _whereSql, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * sql 查询操作
     *
     * @param _Sql
     * @return
     */
    public Cursor QuerySQL(String _Sql) {
        // Runs caller-built SQL as is. The caller owns and must close the cursor.
        return db.rawQuery(_Sql, null);
    }

    //根据条件，查询表中特定列的数据
    public Cursor QuerySQLWithAnd(String[] argsNames, String tableName, String[] args) {
        // Builds one "col = ?" test per name, joined by and. For example, [ewbNo, level] gives
        // "select * from T where ewbNo = ? and level = ? ", and args must list values in the same
        // order.
        String sql = "select * from " + tableName;
        sql += " where ";
        for (int i = 0; i < argsNames.length; i++) {
            sql += argsNames[i] + " = ? and ";
        }
        // Cuts the final "and " (four characters). argsNames must not be empty: with no names the
        // cut bites into the WHERE keyword itself and the SQL fails.
        sql = sql.substring(0, sql.length() - 4);
        Log.e("KJ", "sql:" + sql);
        return db.rawQuery(sql, args);
    }

    //根据条件，查询表中特定列的数据,限制Limit
    public Cursor QueryTopRows(int topcnt, String _whereSql, String OrderCol, String _cols, String _table) {
        // LIMIT 0,n means offset 0 and count n, so topcnt 10 returns the first 10 rows in
        // ascending OrderCol. The WHERE keyword is always written, so _whereSql must not be empty.
        String sql = "select " + _cols + " from " + _table + " where " +
                _whereSql + " order by " + OrderCol + " asc limit 0," + topcnt + " ; ";
        return db.rawQuery(sql, null);
    }

    //根据条件，查询表中特定列的数据
    public Cursor QueryRows(String _whereSql, String[] _row, String _table, String having) {
        // The having argument is passed in the groupBy position of SQLiteDatabase.query, so it
        // becomes a GROUP BY clause. No having or orderBy is passed.
        return db.query(_table, _row, _whereSql, null, having, null, null);
    }

    /**
     * 根据指定rowId的记录的各字段信息存放到数据集中
     */
    public Cursor getTitle(long rowId, String _table) throws SQLException {

        // Distinct query of only _id, moved to its first row. An empty cursor (count 0) means
        // there is no row with that id.
        Cursor mCursor = db.query(true, _table, new String[]{KEY_ROWID},
                KEY_ROWID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //查询单一返回值
    public String GetSingleResult(String sql) throws SQLException {
        // Returns the first column of the first row as text, or "" when the query finds no rows. A
        // NULL in that cell comes back as null, not "". The cursor is closed here.
        String qryResult = "";
        Cursor cor = db.rawQuery(sql, null);
        if (cor.getCount() > 0) {
            cor.moveToFirst();
            qryResult = cor.getString(0);
        }
        cor.close();
        return qryResult;
    }

    /**
     * 根据指定条件查询表中的字段信息存放到数据集中
     */
    public Cursor getTitle(String rowName, String rowContent, String _table)
            throws SQLException {

        // rowContent is bound to the single ? placeholder, all columns are returned, and the
        // cursor is positioned on the first match if there is one.
        Cursor mCursor = db.query(_table, null, rowName + "=?",
                new String[]{rowContent}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * 根据条件查询表中的所有字段
     */
    public Cursor getTitle(String whereSql, String[] rowContent, String _table)
            throws SQLException {

        // rowContent fills the placeholders in whereSql in order, and the cursor is already on its
        // first row when any row matched.
        Cursor mCursor = db.query(_table, null, whereSql,
                rowContent, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * 根据指定条件查询表中的指定字段信息存放到数据集中
     */
    public Cursor getTitle2(String rowName, String rowContent, String _table)
            throws SQLException {

        // Returns only the matched column itself, which is enough to test whether a value exists.
        Cursor mCursor = db.query(_table, new String[]{rowName}, rowName
                + "=?", new String[]{rowContent}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * 更新列表中指定rowId的记录
     */
    public boolean updateTitle(long rowId, ContentValues initialValues, String _table) {
        // rowId is formatted into "_id=<n>". Returns true when at least one row changed.
        return db.update(_table, initialValues, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * 更新列表中指定sql的记录
     */
    public boolean updateSQL(String whereSQL, ContentValues initialValues, String _table) {
        // whereSQL is raw text with no bound arguments, so values in it must already be quoted.
        return db.update(_table, initialValues, whereSQL, null) > 0;
    }

    /**
     * 更新列表中指定sql的记录
     */
    public int updateSQL2(String whereSQL, ContentValues initialValues, String _table) {
        // Returns 1 when the statement ran, even if no row matched, because execSQL reports no
        // count; returns 0 on any exception. A null initialValues throws before the try, since its
        // size is read first.
        int updateCount = 0;
        StringBuilder stb = new StringBuilder();
        Object[] objs = new Object[initialValues.size()];
        try {
            stb.append("update ").append(_table).append(" set ");

            Iterator it = initialValues.keySet().iterator();
            int i = 0;
            while (it.hasNext()) {
                String key = it.next().toString();
                Object value = initialValues.get(key);
                // Each key becomes "key = ?" followed by a comma, and the comma is trimmed
                // afterwards. For example, {level: 50} with "ewbNo = 'A1'" gives "update T set
                // level = ? where ewbNo = 'A1'".
                stb.append(key + " = ?").append(",");
                objs[i] = value;
                i++;
            }
            stb.deleteCharAt(stb.length() - 1);
            stb.append(" where " + whereSQL);
            db.execSQL(stb.toString(), objs);
            updateCount++;
        } catch (Exception ex) {

        }
        return updateCount;
    }

    /**
     * 执行sql语句返回结果
     */
    public Cursor rawQuery(String _countSQL) throws SQLException {
        // Runs the SQL as given with no arguments. The caller must close the returned cursor.
        Cursor mCursor = db.rawQuery(_countSQL, null);
        return mCursor;
    }

    /**
     * 获取没有上传的ScanType
     *
     * @return
     */
    public List<String> GetNotUploadType() throws SQLException {
        ArrayList<String> typeList = new ArrayList<String>();
        // Gathers each distinct scan type that still has rows with uploadStatus other than 1.
        String sql = " select distinct scantype from tab_scandata where uploadStatus <> 1 ";
        Cursor cor = db.rawQuery(sql, null);
        if (cor.getCount() > 0) {
            // moveToNext starting from before the first row visits every row in turn. The cursor
            // is closed once the list is filled.
            while (cor.moveToNext()) {
                String ScanType = cor.getString(cor.getColumnIndex("ScanType"));
                typeList.add(ScanType);
            }
        }
        cor.close();
        return typeList;
    }

    // 根据传入的sql模糊查询
    public Cursor getBlurTitles(String sql) {
        // The SQL, including any LIKE pattern, is used as given, and the caller closes the cursor.
        return db.rawQuery(sql, null);
    }

    /**
     * 删除$num$天前已经上传过的扫描记录
     *
     * @return
     */
    public boolean DelScanData(String num) {
        try {
            // julianday subtraction gives the age in days as a real number. With num "7", a row
            // uploaded 8.5 days ago is deleted and one uploaded 6 days ago is kept, and only rows
            // with UploadStatus = 1 are touched. Returns true whenever the statement ran, even if
            // nothing was deleted.
            db.execSQL("delete from tab_ScanData where (julianday('now')-julianday(UploadTime)>CAST(? AS REAL)) and UploadStatus=1", new Object[]{num});
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * 开始数据库事务
     */
    public void beginTransaction() {
        // Starts a transaction on this adapter's handle. Later calls through the same adapter take
        // part in it until endTransaction.
        db.beginTransaction();
    }

    /**
     * 设置事务为成功
     */
    public void setTransactionSuccessful() {
        // Marks the current transaction to be committed. Nothing should write to the database
        // between this call and endTransaction.
        db.setTransactionSuccessful();
    }

    /**
     * 结束数据库事务
     */
    public void endTransaction() {
        // Commits only if setTransactionSuccessful was called after beginTransaction; otherwise
        // every change since beginTransaction is rolled back.
        db.endTransaction();
    }

    private ContentValues getHewbValue(HewbList hewb) {
        // Booleans are stored as 1 or 0 to match the INTEGER columns. taskNo and bSecond are not
        // set, so an insert from this map leaves them NULL.
        ContentValues values = new ContentValues();
        values.put("bScan", hewb.isbScan() ? 1 : 0);
        values.put("bSync", hewb.getbSync() ? 1 : 0);
        values.put("ewbNo", hewb.getEwbNo());
        values.put("hewbNo", hewb.getHewbNo());
        values.put("level", hewb.getLevel());
        return values;
    }

    private ContentValues getPdaEntityValue(PdaEwbInfoEntity entity) {
        // Fills the PdaEwbInfoEntity columns from the entity's getters, with bAdd stored as 1 or
        // 0.
        ContentValues values = new ContentValues();
        values.put("deleteNum", entity.getDeleteNum());
        values.put("ewbsListNo", entity.getEwbsListNo());
        values.put("ewbstock", entity.getEwbstock());
        values.put("mainVol", entity.getMainVol());
        values.put("outVol", entity.getOutVol());
        values.put("calcWeight", entity.getCalcWeight());
        values.put("ewbNo", entity.getEwbNo());
        values.put("sendSiteCode", entity.getSendSiteCode());
        values.put("outStockPiece", entity.getOutStockPiece());
        values.put("outWeight", entity.getOutStockPiece());
        values.put("sonWeight", entity.getSonWeight());
        values.put("sendSiteName", entity.getSendSiteName());
        values.put("servicesType", entity.getServicesType());
        values.put("disCenterSiteName", entity.getDisCenterSiteName());
        values.put("level", entity.getLevel());
        values.put("ewbDate", entity.getEwbDate());
        values.put("outPiece", entity.getOutPiece());
        values.put("sonVol", entity.getSonVol());
        values.put("dispatchSiteCode", entity.getDispatchSiteCode());
        values.put("bAdd", entity.isbAdd() ? 1 : 0);
        values.put("disCenterSiteCode", entity.getDisCenterSiteCode());
        values.put("dispatchSiteName", entity.getDispatchSiteName());
        values.put("mainWeight", entity.getMainWeight());
        values.put("piece", entity.getPiece());

        return values;
    }

    /**
     * 将PdaEwbInfo表中level设置为50，即上传成功
     *
     * @param ewbsListNo 要修改PdaEwbInfo表的该运单号所有信息
     */
    public void updatePdaEwbList(String ewbsListNo) {
        // Changes every info row of the list number, bound as a parameter, to level 50.
        String sql = "update " + TABLE_PDA_EWB_INFO_ENTITY + " set level = 50 where ewbsListNo = ?";
        db.execSQL(sql, new Object[]{ewbsListNo});
    }

    /**
     * 将HewbList表中level设置为50，即上传成功
     *
     * @param list 要修改HewbList中的该分条单号时，只修改list中存在的分条运单单号
     */
    public void updateHewbList(List<String> list) {
        StringBuffer buffer = null;
        // An empty list does nothing. For three numbers the placeholder text is "(?,?,?)", and
        // list.toArray() supplies the values in the same order.
        if (list.size() > 0) {
            buffer = new StringBuffer("(");
            for (int i = 0; i < list.size(); i++) {
                buffer.append("?,");
            }
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.append(")");
            String sql = "update " + TABLE_HEWB_LIST + " set level = 50 where ewbNo in " + buffer.toString();
            db.execSQL(sql, list.toArray());
        }
    }

    /**
     * 将PdaEwbInfo表中的该运单号信息全部删除
     *
     * @param ewbsListNo 要删除PdaEwbInfo表的该运单号所有信息
     */
    public void deletePdaEwbList(String ewbsListNo) {
        // Deletes the list rows first and then the info rows for the same list number. These are
        // two separate statements, so running them inside beginTransaction/endTransaction is what
        // keeps them all-or-nothing.
        String sql = "delete from " + TABLE_PDA_EWB_LIST_ENTITY + " where ewbsListNo = ?";
        db.execSQL(sql, new Object[]{ewbsListNo});
        sql = "delete from " + TABLE_PDA_EWB_INFO_ENTITY + " where ewbsListNo = ?";
        db.execSQL(sql, new Object[]{ewbsListNo});
    }

    /**
     * 将HewbList表中的该运单号信息全部删除
     *
     * @param list 要删除HewbList中的该分条单号时，只删除list中存在的分条运单单号
     */
    public void deleteHewbList(List<String> list) {
        // An empty list does nothing. The same "(?,?,...)" text and argument array serve both
        // deletes that follow.
        StringBuffer buffer = null;
        if (list.size() > 0) {
            buffer = new StringBuffer("(");
            for (int i = 0; i < list.size(); i++) {
                buffer.append("?,");
            }
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.append(")");
            // Rows already at level 50 are kept; only rows with other levels are removed.
            String sql = "delete from " + TABLE_HEWB_LIST + " where ewbNo in " +
                    buffer.toString() + " and level != 50";
            db.execSQL(sql, list.toArray());

            /**
             * 运单关联清除扫描信息
             */
            sql = "delete from " + TABLE_SCAN_DATA_ENTITY + " where billCode in " +
                    buffer.toString() + " and updator isNull";
            // Removes scan rows whose billCode is in the list and whose updator is NULL; "isNull"
            // is SQLite's postfix form of IS NULL.
            db.execSQL(sql, list.toArray());
        }
    }

    /**
     * Reads all upload picture records through LoadAndUnloadUploadImageLogic, deletes the image
     * files they point to, then deletes the records. If no records come back it returns before the
     * record delete.
     */
    private static void delOpertionPictures() {
        List<UpPictureEntity> list = LoadAndUnloadUploadImageLogic.queryImgs("");

        if (null == list || list.size() == 0) return;

        try {
            for (UpPictureEntity glob : list) {
                if (!StringUtils.isEmpty(glob.getPhotoUrl())) {
                    // photoUrl can hold several paths joined by commas, for example "a.jpg,b.jpg"
                    // removes two files. A missing file is skipped, and the result of delete is
                    // ignored.
                    String photoUrls[] = glob.getPhotoUrl().split(",");
                    for (int i = 0; i < photoUrls.length; i++) {
                        File filePic = new File(photoUrls[i]);
                        if (filePic.exists())
                            filePic.delete();
                    }
                }
            }
            // Runs only after every file loop has finished. An exception earlier in the loop skips
            // it, and exceptions are printed rather than thrown.
            LoadAndUnloadUploadImageLogic.delUploadImgs("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
