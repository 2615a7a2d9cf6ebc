-- Rebuild PDA.db from this file (run in src/main/assets):
-- rm -f PDA.db && python3 -c "import sqlite3;c=sqlite3.connect('PDA.db');c.executescript(open('PDA.sql',encoding='utf-8').read());c.close()"
--
-- Schema of the shipped database. MainActivity.createDB copies it to Constants.DB_PATH + "PDA.db" on the
-- first start; DBAdapter.DatabaseHelper (DATABASE_VERSION 31) then runs onUpgrade(20, 31), whose loop runs
-- steps 20..31 (it starts at oldVersion itself).
--
-- Why user_version 20:
--  * 0 would run the empty onCreate only, so nothing that onUpgrade creates would exist.
--  * 20 lets DBAdapter create as many tables as it can (steps 20..31).
-- So this file holds the schema as it stands before step 20:
--  * the tables that no code creates (asset only), and
--  * the tables that only steps below 20 create or rebuild (10, 13, 14, 15, 17), in the form those
--    steps give them.
-- Columns that steps 20..31 add are left out here, so that each ALTER TABLE adds them once.
-- The tables that steps 20..31 create (express_transfer, focus_tray, sorting_operation, Inner_SaveErrorCategory,
-- Inner_SaveErrorType, tray_bean_data, upload_picture, ewb_rule, product_type, seal_submit) are left to DBAdapter.

-- ===== asset only =====

-- ScanDataLogic; insertSite/insertSanSite write "insert or replace", keyed by uuidKey.
-- ScanDataLogic puts the key "localStatus " (trailing blank): it goes into the raw SQL as a column name,
-- where the blank is only white space, so the column is localStatus.
-- Added by onUpgrade: scanVersion (step 20), sonWeight, sonVol, calcWeight, platformCode (step 22).
CREATE TABLE com_pelvaro_pda_entiy_ScanDataEntity (
    _id           INTEGER PRIMARY KEY AUTOINCREMENT,
    uuidKey       TEXT UNIQUE,
    customerType  TEXT,
    version       TEXT,
    checkType     INTEGER,
    scanType      TEXT,
    subBillCode   TEXT,
    billCode      TEXT,
    scanMan       TEXT,
    scanSite      TEXT,
    scanTime      INTEGER,
    operateStatus INTEGER,
    taskCode      TEXT,
    teamName      TEXT,
    groupName     TEXT,
    membersStr    TEXT,
    receiveMan    TEXT,
    problemType   TEXT,
    problemDesc   TEXT,
    signName      TEXT,
    nextSite      TEXT,
    dispatchMan   TEXT,
    remainMan     TEXT,
    prevSite      TEXT,
    owerBagNo     TEXT,
    classesNo     TEXT,
    remainCause   TEXT,
    destination   TEXT,
    weight        TEXT,
    deviceNo      TEXT,
    localStatus   TEXT,
    diffCount     INTEGER,
    creator       TEXT,
    updator       TEXT,
    loadStatic    INTEGER,
    failCount     INTEGER
);

-- SiteLogic; insertSite writes "insert or replace", keyed by siteCode.
CREATE TABLE com_pelvaro_pda_entiy_Site (
    _id            INTEGER PRIMARY KEY AUTOINCREMENT,
    siteId         INTEGER,
    siteCode       TEXT UNIQUE,
    siteName       TEXT,
    sitePinyin     TEXT,
    siteType       TEXT,
    parentSiteCode TEXT,
    rdStatus       INTEGER,
    lastTime       TEXT,
    isDownload     TEXT
);

-- SubmitLogic; insert writes "insert or replace", keyed by uuid.
-- Added by onUpgrade: scanUploadCount, revokeUploadCount (step 20).
CREATE TABLE com_pelvaro_pda_entiy_SubmitBean (
    _id        INTEGER PRIMARY KEY AUTOINCREMENT,
    uuid       TEXT UNIQUE,
    taskNo     TEXT,
    scanType   TEXT,
    type       TEXT,
    siteId     TEXT,
    loadStatic INTEGER,
    failCount  INTEGER
);

-- PauseDataLogic; insertSite writes "insert or replace", keyed by taskNo.
-- Added by onUpgrade: saveTime (step 23).
CREATE TABLE com_pelvaro_pda_entiy_PauseDataBean (
    _id              INTEGER PRIMARY KEY AUTOINCREMENT,
    taskNo           TEXT UNIQUE,
    dispatchSiteName TEXT,
    dispatchSiteCode TEXT,
    totalNum         INTEGER,
    totalPiece       INTEGER,
    saveType         INTEGER
);

-- PdaEwbListLogic; insertSite writes "insert or replace", keyed by ewbsListNo.
-- Added by onUpgrade: ticketCount (step 21), taskNo (step 24).
CREATE TABLE com_pelvaro_pda_entiy_PdaEwbListEntity (
    _id           INTEGER PRIMARY KEY AUTOINCREMENT,
    ewbsListNo    TEXT UNIQUE,
    ewbListStatus INTEGER,
    siteName      TEXT,
    siteCode      TEXT,
    nextSiteName  TEXT,
    nextSiteCode  TEXT,
    createdTime   TEXT,
    carNo         TEXT,
    ewbListType   INTEGER,
    ewbsType      INTEGER,
    platformCode  TEXT,
    saveTime      TEXT
);

-- SaveEwbInfoLogic (read and delete only).
CREATE TABLE com_pelvaro_pda_entiy_SaveEwbInfoBean (
    _id        INTEGER PRIMARY KEY AUTOINCREMENT,
    ewbsListNo TEXT,
    jsonData   TEXT,
    saveTime   TEXT
);

-- SaveCleanInfoLogic (read and delete only).
CREATE TABLE com_pelvaro_pda_entiy_SaveCleanInfoBean (
    _id      INTEGER PRIMARY KEY AUTOINCREMENT,
    taskNo   TEXT,
    jsonData TEXT,
    saveTime TEXT
);

-- ===== created by onUpgrade steps below 20 (as DBAdapter gives them) =====

-- step 14 (UniqueSetpTwo_TABLE_LOGIN_USER). Added by onUpgrade: scanManType (step 20).
CREATE TABLE com_pelvaro_pda_login_user (_id integer PRIMARY KEY AUTOINCREMENT, rdStatus integer, employeeNo text UNIQUE, parentSiteName text, parentSiteCode text, userId integer, lastTime integer, employeePinyin text, bLogin integer, employeeCode text, pdaPwd text, employeeName text);

-- step 14 (UniqueSetpTwo_TABLE_USER). Added by onUpgrade: scanManType (step 20), blUse (step 23).
CREATE TABLE com_pelvaro_pda_entiy_User (_id INTEGER PRIMARY KEY AUTOINCREMENT, rdStatus INTEGER, employeeNo TEXT, parentSiteName TEXT, parentSiteCode TEXT, userId INTEGER, lastTime INTEGER, employeePinyin TEXT, bLogin INTEGER, employeeCode TEXT UNIQUE, pdaPwd TEXT, employeeName TEXT);

-- step 14 (UniqueSetpTwo_TABLE_CLEAN_TASK_ENTITY).
CREATE TABLE com_pelvaro_pda_entiy_CleanTaskEntity (_id integer PRIMARY KEY AUTOINCREMENT, taskNo text, siteName text, dispatchSiteName text, dispatchSiteCode text, clearStatus text, ewbNo text UNIQUE, serviceType text, stockPiece integer, clearPiece integer, errStatus text, clearEmployee text, createdTime text, finishTime text, scanSourceId text, deviceCode text, weight real, vol real, packageType text, goodsName text, level integer, bScan text);

-- step 14 (UniqueSetpTwo_TABLE_HEWB_LIST).
CREATE TABLE com_pelvaro_pda_entiy_HewbList (_id INTEGER PRIMARY KEY AUTOINCREMENT, bScan INTEGER, bSync INTEGER, ewbNo TEXT, hewbNo TEXT UNIQUE, level INTEGER, taskNo TEXT, bSecond INTEGER);

-- step 14 (UniqueSetpTwo_TABLE_OFFJSONDB).
CREATE TABLE com_pelvaro_pda_entiy_OffJsonDB (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, statu INTEGER, taskNo TEXT UNIQUE);

-- step 14 (UniqueSetpTwo_TABLE_PDA_EWB_INFO_ENTITY) + isTurnEwb (step 17).
-- Added by onUpgrade: areaCode, preSiteName, nextSiteName, packageType (step 20).
CREATE TABLE com_pelvaro_pda_entiy_PdaEwbInfoEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleteNum INTEGER, ewbsListNo TEXT, ewbstock INTEGER, mainVol REAL, outVol REAL, calcWeight REAL, ewbNo TEXT UNIQUE, sendSiteCode TEXT, outStockPiece INTEGER, outWeight REAL, sonWeight REAL, sendSiteName TEXT, servicesType TEXT, disCenterSiteName TEXT, inConfirmTime TEXT, level INTEGER, ewbDate TEXT, outPiece INTEGER, sonVol REAL, dispatchSiteCode TEXT, bAdd INTEGER, disCenterSiteCode TEXT, dispatchSiteName TEXT, mainWeight REAL, piece INTEGER, isTurnEwb integer);

-- step 15. Added by onUpgrade: isOutDutySite, isPicUp, isPieceUse, isRequiredEwbno, isSyncPda (step 28).
CREATE TABLE com_pelvaro_pda_entiy_SaveErrorData (_id integer primary key autoincrement, slipTypeIdLB real unique, slipTypeCode text, slipTypeName text, parentId real, status integer, lastTime integer);

-- step 15 (CREATE_TABLE_LOCALIMAGES).
CREATE TABLE com_pelvaro_pda_LocalImages (_id INTEGER PRIMARY KEY AUTOINCREMENT, dataType INTEGER, localPath TEXT UNIQUE, attachmentPath TEXT, localCreatedTime TEXT, rdStatus INTEGER);

PRAGMA user_version = 20;
