/*
 * Keeps seal submissions in com_pelvaro_pda_seal_submit and tracks whether each one has been
 * uploaded. insert turns a CommitSealInfo into one row, joining its seal codes with commas and
 * stamping createTime from the system clock. queryAll reads rows back and splits the codes again.
 * update then marks records as uploaded by matching every stored field, including that createTime,
 * against rows whose uploadStatus is not yet 1. The join in insert and the join in update must
 * stay identical, or update stops finding the rows that insert wrote.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.db.DBAdapter;
import com.pelvaro.pda.entiy.CommitSealInfo;
import com.pelvaro.pda.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores seal submissions in com_pelvaro_pda_seal_submit. The list of seal codes is kept as a single
 * comma-joined string and split again on read.
 */
public class SealSubmitLogic {
    public static boolean query(String whereSql){
        // The result is true only when exactly one row matches. Zero rows and several rows both
        // give false.
        Cursor cs = AppData.getDBInstance().QueryRows(whereSql, null, "com_pelvaro_pda_seal_submit");
        boolean result = false;
        if (null != cs) {
            if (cs.getCount() == 1) {
                result = true;
            }
            cs.close();
        }
        return result;
    }

    public static ArrayList<CommitSealInfo> queryAll(String whereSql){
        Cursor cs = AppData.getDBInstance().QueryRows(whereSql, null, "com_pelvaro_pda_seal_submit");

        ArrayList<CommitSealInfo> list = new ArrayList<>();

        try {
            // Each row becomes one CommitSealInfo. If an exception occurs part way, the records
            // already added are still returned.
            while (cs.moveToNext()){
                CommitSealInfo et = new CommitSealInfo();

                String sealCodes = cs.getString(cs.getColumnIndex("sealCodes"));
                List<String> sealCodeslist = new ArrayList<>();
                if (!StringUtils.isEmpty(sealCodes)){
                    // "A,B" splits into ["A","B"]. A null or empty column gives an empty list
                    // rather than [""].
                    String[] splits = sealCodes.split(",");
                    for (int i=0;i<splits.length;i++){
                        sealCodeslist.add(splits[i]);
                    }
                }
                et.setSeal_codes(sealCodeslist);
                et.setSeal_date(cs.getString(cs.getColumnIndex("sealTime")));
                et.setSeal_location_name(cs.getString(cs.getColumnIndex("siteName")));
                et.setSeal_type(cs.getString(cs.getColumnIndex("sealType")));
                et.setSeal_user(cs.getString(cs.getColumnIndex("userName")));
                et.setTaskno(cs.getString(cs.getColumnIndex("taskNo")));
                // createTime is read back as the long value that insert stored. update needs this
                // exact value to find the row again.
                et.setCreatTime(cs.getLong(cs.getColumnIndex("createTime")));
                et.setUploadStatus(cs.getInt(cs.getColumnIndex("uploadStatus")));

                list.add(et);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return list;
    }

    /**
     * 插入一条封签提交记录
     *
     * @param et
     * @return 插入成功返回true
     */
    public static boolean insert(CommitSealInfo et) {
        boolean result = false;
        if (et != null) {
            try {
                ContentValues cv = new ContentValues();
                // Codes are joined with a trailing comma and then the last character is cut off,
                // so ["A","B"] gives "A,B," and then "A,B". A null or empty list stores "".
                String sealCodes = "";
                if (et.getSeal_codes() != null && et.getSeal_codes().size() > 0){
                    for (String sealCode : et.getSeal_codes()){
                        sealCodes += sealCode + ",";
                    }
                }

                if (sealCodes.length() > 0) {
                    sealCodes = sealCodes.substring(0, sealCodes.length()-1);
                }

                cv.put("sealCodes",sealCodes);
                cv.put("sealTime",et.getSeal_date());
                cv.put("siteName",et.getSeal_location_name());
                cv.put("sealType",et.getSeal_type());
                cv.put("userName",et.getSeal_user());
                cv.put("taskNo",et.getTaskno());
                // createTime comes from the clock at insert time, not from the entity's creatTime.
                cv.put("createTime",System.currentTimeMillis());
                cv.put("uploadStatus",et.getUploadStatus());
                // result becomes true once insertTitle2 returns without throwing. Its own return
                // value is not examined.
                AppData.getDBInstance().insertTitle2(cv,"com_pelvaro_pda_seal_submit");
                result = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The whole batch shares one transaction. Each insert catches its own exceptions, so a failed
     * row neither stops the rest nor keeps the transaction from being marked successful.
     */
    public static void insert(ArrayList<CommitSealInfo> etList) {
        if (etList == null || etList.size() == 0) {
            return;
        }
        try {
            AppData.getDBInstance().beginTransaction();
            for (CommitSealInfo et : etList) {
                SealSubmitLogic.insert(et);
            }
            AppData.getDBInstance().setTransactionSuccessful();
            AppData.getDBInstance().endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     *
     * @param list 更新数据
     */
    public static void update(ArrayList<CommitSealInfo> list) {
        String whereSql;
        // inTransaction makes endTransaction run only when beginTransaction did. A null list
        // starts no transaction and changes nothing.
        boolean inTransaction = false;
        try {
            if (list != null) {
                AppData.getDBInstance().beginTransaction();
                inTransaction = true;
                for (CommitSealInfo entity : list) {
                    //按记录各字段匹配尚未标记上传的数据，标记为已上传
                    ContentValues cv = new ContentValues();
                    cv.put("uploadStatus", 1);
                    String sealCodes = "";
                    if (entity.getSeal_codes() != null && entity.getSeal_codes().size() > 0){
                        for (String sealCode : entity.getSeal_codes()){
                            sealCodes += sealCode + ",";
                        }
                    }

                    if (sealCodes.length() > 0) {
                        sealCodes = sealCodes.substring(0,sealCodes.length()-1);
                    }

                    // The codes are rejoined exactly as insert does, so order matters: ["B","A"]
                    // gives "B,A" and will not match a row stored as "A,B".
                    whereSql = "sealCodes = " + "'" + escapeSql(sealCodes) + "'" + " and ";
                    whereSql += DBAdapter.sqlEquals("sealTime", entity.getSeal_date()) + " and ";
                    whereSql += DBAdapter.sqlEquals("siteName", entity.getSeal_location_name()) + " and ";
                    whereSql += DBAdapter.sqlEquals("sealType", entity.getSeal_type()) + " and ";
                    whereSql += DBAdapter.sqlEquals("userName", entity.getSeal_user()) + " and ";
                    whereSql += DBAdapter.sqlEquals("taskNo", entity.getTaskno()) + " and ";
                    // createTime must equal the stored value to the millisecond, so the records
                    // passed in should be the ones queryAll returned.
                    whereSql += "createTime = " + "'" + entity.getCreatTime() + "'" + " and ";
                    // Rows already at 1 are excluded, so repeating update for the same record
                    // changes nothing.
                    whereSql += "uploadStatus != " + "'1'";
                    AppData.getDBInstance().updateSQL2(whereSql, cv, "com_pelvaro_pda_seal_submit");
                }
                AppData.getDBInstance().setTransactionSuccessful();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inTransaction) {
                AppData.getDBInstance().endTransaction();
            }
        }
    }

    public static void delete(String whereSql){
        try {
            // Any exception from deleteTitle is printed and swallowed, so callers cannot tell
            // whether rows were removed.
            AppData.getDBInstance().deleteTitle(whereSql,"com_pelvaro_pda_seal_submit");
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
