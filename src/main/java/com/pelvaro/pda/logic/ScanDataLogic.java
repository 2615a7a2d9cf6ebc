/*
 * Reads and writes scan records in the com_pelvaro_pda_entiy_ScanDataEntity table through the
 * adapter returned by AppData.getDBInstance(). The queries either take a raw where clause or build
 * one from escaped literals, and they map each cursor row column by column onto a ScanDataEntity.
 * The three write methods turn entities back into ContentValues and hand each one to
 * updateOrInsertOneData inside a transaction. QueryScanVersion reports the highest scanVersion
 * stored for one scan type, sub-bill and task. Delete passes its where clause straight to the
 * adapter.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.db.DBAdapter;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers for the table com_pelvaro_pda_entiy_ScanDataEntity, using the shared database
 * instance from AppData. Every read closes its cursor in finally. Read errors are printed and
 * swallowed, so callers get the default result (-1, 0 or a list) instead of an exception.
 */
public class ScanDataLogic {

    /**
     * 查询指定扫描类型、子单号和任务号的最大scanVersion
     *
     * @param scanType
     * @param subBillCode
     * @param taskCode
     * @return 最大scanVersion，没有数据时返回-1
     */
    public static int QueryScanVersion(String scanType,String subBillCode,String taskCode) {
        // The three filters are joined with "and", so a row must match scanType, subBillCode and
        // taskCode at once. Each value goes through escapeSql because it is spliced into a quoted
        // literal.
        StringBuffer sbf = new StringBuffer();
        sbf.append("select max(scanVersion) from com_pelvaro_pda_entiy_ScanDataEntity where ");
        sbf.append("scanType = '" + escapeSql(scanType) + "'");
        sbf.append(" and ");
        sbf.append("subBillCode = '" + escapeSql(subBillCode) + "'");
        sbf.append(" and ");
        sbf.append("taskCode = '" + escapeSql(taskCode) + "'");
        // -1 is the answer whenever nothing usable is read: no matching rows, a null cursor, or a
        // parse failure caught below.
        int maxScanVersion = -1;
        Cursor cs = AppData.getDBInstance().QuerySQL(sbf.toString());
        try {
            if (null != cs) {
                if (cs.moveToNext()){
                    // max() over zero matching rows still returns one row, and that row holds
                    // NULL, so this read must cope with an absent value. For example, matching
                    // versions 1 and 3 give "3" here, and 3 is returned.
                    String scanVersion = cs.getString(0);
                    // Only a value that StringUtils.isEmpty rejects reaches parseInt. A
                    // non-numeric string throws NumberFormatException, which the catch prints, and
                    // -1 is kept.
                    if (!StringUtils.isEmpty(scanVersion)){
                        maxScanVersion = Integer.parseInt(scanVersion);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the cursor in finally releases it on every path, including after a caught
            // exception.
            if (cs != null) {
                cs.close();
            }
        }

        return maxScanVersion;

    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubling each single quote keeps the value inside its SQL literal, so ab'c becomes
        // ab''c. A null input stays null. String concatenation in the callers then writes the four
        // letters null between the quotes, so the query compares against that text.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据sql语句查询数据库，统计行数
     *
     * @param whereSql
     * @return
     */
    public static int QueryCount(String whereSql) {
        // whereSql is handed unchanged to QueryRows along with the table name, so the caller owns
        // its syntax and any escaping.
        Cursor cs = AppData.getDBInstance().QueryRows(whereSql, null, "com_pelvaro_pda_entiy_ScanDataEntity");
        int count = 0;
        try {
            if (null != cs) {
                // The count comes from the cursor's row total rather than from count(*), so every
                // matching row is fetched. A null cursor leaves 0.
                count = cs.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }

        return count;

    }

    /**
     * 查询ScanData
     *
     * @param whereSql
     * @return
     */
    public static List<ScanDataEntity> Query(String whereSql) {
        Cursor cs = AppData.getDBInstance().QueryRows(whereSql, null, "com_pelvaro_pda_entiy_ScanDataEntity");
        // The list is created before the try, so every path, including a null cursor or an
        // exception, returns a list rather than null.
        List<ScanDataEntity> list = new ArrayList<>();
        try {
            if (null != cs) {
                // The early return still runs the finally block, so the empty cursor is closed
                // before the empty list is returned.
                if (cs.getCount() == 0) {
                    return list;
                }
                // Each row becomes one entity. If a column read throws, the loop stops and the
                // rows mapped so far are still returned.
                while (cs.moveToNext()) {

                    ScanDataEntity ent = new ScanDataEntity();
                    ent.setUuidKey(cs.getString(cs.getColumnIndex("uuidKey")));
                    ent.setCustomerType(cs.getString(cs.getColumnIndex("customerType")));
                    ent.setVersion(cs.getString(cs.getColumnIndex("version")));
                    // checkType, operateStatus, diffCount, loadStatic, failCount and scanVersion
                    // are read with getInt. The remaining text columns are read with getString.
                    ent.setCheckType(cs.getInt(cs.getColumnIndex("checkType")));
                    ent.setScanType(cs.getString(cs.getColumnIndex("scanType")));
                    ent.setSubBillCode(cs.getString(cs.getColumnIndex("subBillCode")));
                    ent.setBillCode(cs.getString(cs.getColumnIndex("billCode")));
                    ent.setScanMan(cs.getString(cs.getColumnIndex("scanMan")));
                    ent.setScanSite(cs.getString(cs.getColumnIndex("scanSite")));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd/ HH:mm:ss");
                    // scanTime is stored as epoch milliseconds, because the writers put
                    // Date.getTime(), so it is rebuilt here with new Date(long).
                    Date dt = new Date(cs.getLong(cs.getColumnIndex("scanTime")));
                    ent.setScanTime(dt);

                    ent.setOperateStatus(cs.getInt((cs.getColumnIndex("operateStatus"))));
                    ent.setTaskCode(cs.getString(cs.getColumnIndex("taskCode")));
                    ent.setTeamName(cs.getString(cs.getColumnIndex("teamName")));
                    ent.setGroupName(cs.getString(cs.getColumnIndex("groupName")));
                    // membersStr holds one comma-separated string, so "a,b" yields members
                    // {"a","b"}. When it is null or empty, neither members nor membersStr is set,
                    // and the entity keeps its own defaults.
                    if (!TextUtils.isEmpty(cs.getString(cs.getColumnIndex("membersStr")))) {
                        String[] s = cs.getString(cs.getColumnIndex("membersStr")).split(",");
                        ent.setMembers(s);
                        ent.setMembersStr(cs.getString(cs.getColumnIndex("membersStr")));
                    }
                    ent.setReceiveMan(cs.getString(cs.getColumnIndex("receiveMan")));
                    ent.setProblemType(cs.getString(cs.getColumnIndex("problemType")));
                    ent.setProblemDesc(cs.getString(cs.getColumnIndex("problemDesc")));
                    ent.setSignName(cs.getString(cs.getColumnIndex("signName")));
                    ent.setNextSite(cs.getString(cs.getColumnIndex("nextSite")));
                    ent.setDispatchMan(cs.getString(cs.getColumnIndex("dispatchMan")));
                    ent.setRemainMan(cs.getString(cs.getColumnIndex("remainMan")));
                    ent.setPrevSite(cs.getString(cs.getColumnIndex("prevSite")));
                    ent.setOwerBagNo(cs.getString(cs.getColumnIndex("owerBagNo")));
                    ent.setClassesNo(cs.getString(cs.getColumnIndex("classesNo")));
                    ent.setRemainCause(cs.getString(cs.getColumnIndex("remainCause")));
                    ent.setDestination(cs.getString(cs.getColumnIndex("destination")));
                    ent.setWeight(cs.getString(cs.getColumnIndex("weight")));
                    ent.setDeviceNo(cs.getString(cs.getColumnIndex("deviceNo")));
                    ent.setLocalStatus(cs.getString(cs.getColumnIndex("localStatus")));
                    ent.setDiffCount(cs.getInt(cs.getColumnIndex("diffCount")));
                    ent.setCreator(cs.getString(cs.getColumnIndex("creator")));
                    ent.setUpdator(cs.getString(cs.getColumnIndex("updator")));
                    ent.setLoadStatic(cs.getInt(cs.getColumnIndex("loadStatic")));
                    ent.setFailCount(cs.getInt(cs.getColumnIndex("failCount")));
                    // This is the column that QueryScanVersion takes the maximum of.
                    ent.setScanVersion(cs.getInt(cs.getColumnIndex("scanVersion")));
                    ent.setSonWeight(cs.getDouble(cs.getColumnIndex("sonWeight")));
                    ent.setSonVol(cs.getDouble(cs.getColumnIndex("sonVol")));
                    ent.setCalcWeight(cs.getDouble(cs.getColumnIndex("calcWeight")));
                    ent.setPlatformCode(cs.getString(cs.getColumnIndex("platformCode")));
                    list.add(ent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }

        return list;

    }

    /**
     * 更新或插入ScanData表的数据
     *
     * @param list
     * @return 返回更新的条数
     */
    public static int insertSite(List<ScanDataEntity> list) {
        // count adds up whatever updateOrInsertOneData returns for each entity, so its meaning
        // follows that method.
        int count = 0;
        // All rows share one transaction. setTransactionSuccessful is reached only when the loop
        // finishes, and the finally calls endTransaction on every path, including an exception.
        AppData.getDBInstance().beginTransaction();
        try {
        for (ScanDataEntity ent : list) {
            ContentValues cv = new ContentValues();
            cv.put("uuidKey", ent.getUuidKey());
            cv.put("customerType", ent.getCustomerType());
            cv.put("version", ent.getVersion());
            cv.put("checkType", ent.getCheckType());
            cv.put("scanType", ent.getScanType());
            cv.put("subBillCode", ent.getSubBillCode());
            cv.put("billCode", ent.getBillCode());
            cv.put("scanMan", ent.getScanMan());
            cv.put("scanSite", ent.getScanSite());
            // A null scanTime throws NullPointerException here. It is not caught in this method,
            // so it reaches the caller after the finally has ended the transaction without marking
            // it successful.
            cv.put("scanTime", ent.getScanTime().getTime());
            cv.put("operateStatus", ent.getOperateStatus());
            cv.put("taskCode", ent.getTaskCode());
            cv.put("teamName", ent.getTeamName());
            cv.put("groupName", ent.getGroupName());
            cv.put("membersStr", ent.getMembersStr());
            cv.put("receiveMan", ent.getReceiveMan());
            cv.put("problemType", ent.getProblemType());
            cv.put("problemDesc", ent.getProblemDesc());
            cv.put("signName", ent.getSignName());
            cv.put("nextSite", ent.getNextSite());
            cv.put("dispatchMan", ent.getDispatchMan());
            cv.put("remainMan", ent.getRemainMan());
            cv.put("prevSite", ent.getPrevSite());
            cv.put("owerBagNo", ent.getOwerBagNo());
            cv.put("classesNo", ent.getClassesNo());
            cv.put("remainCause", ent.getRemainCause());
            cv.put("destination", ent.getDestination());
            cv.put("weight", ent.getWeight());
            cv.put("deviceNo", ent.getDeviceNo());
            cv.put("localStatus ", ent.getLocalStatus());
            cv.put("diffCount", ent.getDiffCount());
            cv.put("creator", ent.getCreator());
            cv.put("updator", ent.getUpdator());
            cv.put("loadStatic", ent.getLoadStatic());
            cv.put("failCount", ent.getFailCount());
            cv.put("scanVersion", ent.getScanVersion());
            cv.put("sonWeight", ent.getSonWeight());
            cv.put("sonVol", ent.getSonVol());
            cv.put("calcWeight", ent.getCalcWeight());
            cv.put("platformCode", ent.getPlatformCode());

            // Each entity becomes one call with the table name. Whether it updates or inserts is
            // decided inside updateOrInsertOneData.
            count += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_entiy_ScanDataEntity");
        }
        AppData.getDBInstance().setTransactionSuccessful();
        } finally {
            AppData.getDBInstance().endTransaction();
        }
        // An empty list runs no upserts and returns 0 after an empty transaction.
        return count;
    }

    /**
     * 更新或插入ScanData表的数据，loadStatic固定写入1
     *
     * @param list
     * @return 返回更新的条数
     */
    public static int insertSanSite(List<ScanDataEntity> list) {
        // Works like the list form of insertSite, except that loadStatic is always written as 1,
        // whatever the entity holds.
        int count = 0;
        DBAdapter dbAdapter = AppData.getDBInstance();
        dbAdapter.beginTransaction();
        try {
        for (ScanDataEntity ent : list) {
            ContentValues cv = new ContentValues();
            cv.put("uuidKey", ent.getUuidKey());
            cv.put("customerType", ent.getCustomerType());
            cv.put("version", ent.getVersion());
            cv.put("checkType", ent.getCheckType());
            cv.put("scanType", ent.getScanType());
            cv.put("subBillCode", ent.getSubBillCode());
            cv.put("billCode", ent.getBillCode());
            cv.put("scanMan", ent.getScanMan());
            cv.put("scanSite", ent.getScanSite());
            cv.put("scanTime", ent.getScanTime().getTime());
            cv.put("operateStatus", ent.getOperateStatus());
            cv.put("taskCode", ent.getTaskCode());
            cv.put("teamName", ent.getTeamName());
            cv.put("groupName", ent.getGroupName());
            cv.put("membersStr", ent.getMembersStr());
            cv.put("receiveMan", ent.getReceiveMan());
            cv.put("problemType", ent.getProblemType());
            cv.put("problemDesc", ent.getProblemDesc());
            cv.put("signName", ent.getSignName());
            cv.put("nextSite", ent.getNextSite());
            cv.put("dispatchMan", ent.getDispatchMan());
            cv.put("remainMan", ent.getRemainMan());
            cv.put("prevSite", ent.getPrevSite());
            cv.put("owerBagNo", ent.getOwerBagNo());
            cv.put("classesNo", ent.getClassesNo());
            cv.put("remainCause", ent.getRemainCause());
            cv.put("destination", ent.getDestination());
            cv.put("weight", ent.getWeight());
            cv.put("deviceNo", ent.getDeviceNo());
            cv.put("localStatus ", ent.getLocalStatus());
            cv.put("diffCount", ent.getDiffCount());
            cv.put("creator", ent.getCreator());
            cv.put("updator", ent.getUpdator());
            // The constant replaces ent.getLoadStatic(), so an entity with loadStatic 0 is stored
            // with 1.
            cv.put("loadStatic", 1);
            cv.put("failCount", ent.getFailCount());
            cv.put("scanVersion", ent.getScanVersion());
            cv.put("sonWeight", ent.getSonWeight());
            cv.put("sonVol", ent.getSonVol());
            cv.put("calcWeight", ent.getCalcWeight());
            cv.put("platformCode", ent.getPlatformCode());
            count += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_entiy_ScanDataEntity");
        }
        // This is reached only after every entity has been upserted. An exception skips it, and
        // the finally ends the transaction unmarked.
        dbAdapter.setTransactionSuccessful();
        } finally {
            dbAdapter.endTransaction();
        }
        return count;
    }

    /**
     * 更新或插入一条ScanData表的数据
     *
     * @param ent
     * @return 返回更新的条数
     */
    public static int insertSite(ScanDataEntity ent) {
        // A single upsert, wrapped in its own transaction the same way as the list form. count is
        // the one value updateOrInsertOneData returns.
        int count = 0;
        AppData.getDBInstance().beginTransaction();
        try {
        ContentValues cv = new ContentValues();
        cv.put("uuidKey", ent.getUuidKey());
        cv.put("customerType", ent.getCustomerType());
        cv.put("version", ent.getVersion());
        cv.put("checkType", ent.getCheckType());
        cv.put("scanType", ent.getScanType());
        cv.put("subBillCode", ent.getSubBillCode());
        cv.put("billCode", ent.getBillCode());
        cv.put("scanMan", ent.getScanMan());
        cv.put("scanSite", ent.getScanSite());
        // As in the list form, a null scanTime throws here and the transaction ends without being
        // marked successful.
        cv.put("scanTime", ent.getScanTime().getTime());
        cv.put("operateStatus", ent.getOperateStatus());
        cv.put("taskCode", ent.getTaskCode());
        cv.put("teamName", ent.getTeamName());
        cv.put("groupName", ent.getGroupName());
        cv.put("membersStr", ent.getMembersStr());
        cv.put("receiveMan", ent.getReceiveMan());
        cv.put("problemType", ent.getProblemType());
        cv.put("problemDesc", ent.getProblemDesc());
        cv.put("signName", ent.getSignName());
        cv.put("nextSite", ent.getNextSite());
        cv.put("dispatchMan", ent.getDispatchMan());
        cv.put("remainMan", ent.getRemainMan());
        cv.put("prevSite", ent.getPrevSite());
        cv.put("owerBagNo", ent.getOwerBagNo());
        cv.put("classesNo", ent.getClassesNo());
        cv.put("remainCause", ent.getRemainCause());
        cv.put("destination", ent.getDestination());
        cv.put("weight", ent.getWeight());
        cv.put("deviceNo", ent.getDeviceNo());
        cv.put("localStatus ", ent.getLocalStatus());
        cv.put("diffCount", ent.getDiffCount());
        cv.put("creator", ent.getCreator());
        cv.put("updator", ent.getUpdator());
        cv.put("loadStatic", ent.getLoadStatic());
        cv.put("failCount", ent.getFailCount());
        cv.put("scanVersion", ent.getScanVersion());
        cv.put("sonWeight", ent.getSonWeight());
        cv.put("sonVol", ent.getSonVol());
        cv.put("calcWeight", ent.getCalcWeight());
        cv.put("platformCode", ent.getPlatformCode());
        count += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_entiy_ScanDataEntity");
        AppData.getDBInstance().setTransactionSuccessful();
        } finally {
            AppData.getDBInstance().endTransaction();
        }
        return count;
    }

    /**
     * 根据sql语句删除信息
     *
     * @param whereSql
     * @return 返回是否删除成功
     */
    public static boolean Delete(String whereSql) {
        // The where clause goes unchanged to deleteTitle for this table, and its boolean is
        // returned as is.
        return AppData.getDBInstance().deleteTitle(whereSql, "com_pelvaro_pda_entiy_ScanDataEntity");
    }


}
