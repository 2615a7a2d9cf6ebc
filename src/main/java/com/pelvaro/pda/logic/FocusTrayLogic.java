/*
 * Reads and writes pallet rows in the com_pelvaro_pda_focus_tray table through the shared
 * DBAdapter returned by AppData.getDBInstance(). Callers either pass raw where clauses (query,
 * queryNearestOne, queryAll and delete by string) or pass entities, whose fields become column
 * values or and-joined match clauses. Rows carry an uploadStatus flag: inserts may reset it to 0,
 * update sets it to 1 on matched rows, and updateTypeAndStatus moves matched rows to type 3 with
 * status 0 and a fresh palletTime. Batch writes run inside one transaction, and most failures are
 * caught and printed rather than thrown.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.db.DBAdapter;
import com.pelvaro.pda.entiy.FocusTrayEntity;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 取件托盘数据操作类
 */

public class FocusTrayLogic {

    /**
     * 判断数据是否存在（恰好一条）
     */
    public static boolean query(String whereSql) {

        boolean isExist = false;

        Cursor cs = AppData.getDBInstance().QueryRows(
                whereSql, null,
                "com_pelvaro_pda_focus_tray");
        // Only exactly one matching row counts as existing. Zero rows, two or more rows, or a null
        // cursor all return false, and the cursor is closed on both branches.
        if (cs != null && cs.getCount() == 1) {
            isExist = true;
            cs.close();
        } else {
            if (cs != null) {
                cs.close();
            }
            isExist = false;
        }

        return isExist;

    }

    /**
     * 获取托盘时间最近的托盘码
     */
    public static String queryNearestOne() {
        String nCode="";
        // The inserts here store palletTime as epoch milliseconds in text form. Descending order
        // with limit 0,1 keeps only the row with the greatest palletTime.
        String where="palletTime notNull order by palletTime desc limit 0,1";
        Cursor cs = AppData.getDBInstance().QueryRows(
                where, null,
                "com_pelvaro_pda_focus_tray");
        // moveToNext both positions the cursor on the single row and reports whether such a row
        // exists. An empty table or a null cursor leaves the empty string as the result.
        if (cs != null && cs.moveToNext()){
            nCode=cs.getString(cs.getColumnIndex("palletCode"));

        }
        if (cs != null) {
            cs.close();
        }
        return nCode;
    }



    /**
     * 查询所有
     */
    public static List<FocusTrayEntity> queryAll(String whereSql) {
        List<FocusTrayEntity> palletList = new ArrayList<FocusTrayEntity>();
        // If QueryRows returns null, moveToNext throws inside the try. The exception is printed,
        // and an empty list is returned.
        Cursor cs = AppData.getDBInstance().QueryRows(
                whereSql, null,
                "com_pelvaro_pda_focus_tray");
        try {
            while (cs.moveToNext()) {
                FocusTrayEntity ec = new FocusTrayEntity();
                ec.setType(cs.getString(cs.getColumnIndex("type")));
                ec.setBillCode(cs.getString(cs.getColumnIndex("billCode")));
                ec.setPalletCode(cs.getString(cs.getColumnIndex("palletCode")));
                ec.setTaskCode(cs.getString(cs.getColumnIndex("taskCode")));
                ec.setPalletUserCode(cs.getString(cs.getColumnIndex("palletUserCode")));
                ec.setPalletUserName(cs.getString(cs.getColumnIndex("palletUserName")));

                ec.setSubBillCode(cs.getString(cs.getColumnIndex("subBillCode")));
                ec.setPlatformCode(cs.getString(cs.getColumnIndex("platformCode")));
                ec.setCustomerType(cs.getString(cs.getColumnIndex("customerType")));
                ec.setDeviceNo(cs.getString(cs.getColumnIndex("deviceNo")));
                ec.setSiteCode(cs.getString(cs.getColumnIndex("siteCode")));
                ec.setServicesType(cs.getString(cs.getColumnIndex("servicesType")));
                ec.setOutPiece(cs.getInt(cs.getColumnIndex("outPiece")));
                ec.setPreSiteName(cs.getString(cs.getColumnIndex("preSiteName")));
                ec.setNextSiteName(cs.getString(cs.getColumnIndex("nextSiteName")));
                ec.setPiece(cs.getInt(cs.getColumnIndex("piece")));
                ec.setAreaCode(cs.getString(cs.getColumnIndex("areaCode")));
                ec.setPalletTime(cs.getString(cs.getColumnIndex("palletTime")));
                // The sortingOperator column fills the sortUserName field, and the insert methods
                // write it back under that same column name.
                ec.setSortUserName(cs.getString(cs.getColumnIndex("sortingOperator")));
                ec.setSonWeight(cs.getDouble(cs.getColumnIndex("sonWeight")));
                ec.setSonVol(cs.getDouble(cs.getColumnIndex("sonVol")));
                ec.setCalcWeight(cs.getDouble(cs.getColumnIndex("calcWeight")));
                ec.setPackageType(cs.getString(cs.getColumnIndex("packageType")));
                ec.setUploadStatus(cs.getInt(cs.getColumnIndex("uploadStatus")));

                palletList.add(ec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return palletList;
    }

    /**
     * 增加一条数据
     */
    public static boolean insert(FocusTrayEntity palletInfo) {
        // Returns true only when insertTitle2 reports a positive count. A null entity or any
        // exception gives false.
        boolean reSult = false;
        try {
            if (palletInfo != null) {
                DBAdapter dbAdapter = AppData.getDBInstance();
                // This single row gets its own transaction, which is committed right after
                // insertTitle2 returns.
                dbAdapter.beginTransaction();
                ContentValues cv = new ContentValues();
                cv.put("type", palletInfo.getType());
                cv.put("billCode", palletInfo.getBillCode());
                cv.put("palletCode", palletInfo.getPalletCode());
                cv.put("taskCode", palletInfo.getTaskCode());
                cv.put("palletUserCode", palletInfo.getPalletUserCode());
                cv.put("palletUserName", palletInfo.getPalletUserName());

                cv.put("subBillCode", palletInfo.getSubBillCode());
                cv.put("platformCode", palletInfo.getPlatformCode());
                cv.put("customerType", palletInfo.getCustomerType());
                cv.put("deviceNo", palletInfo.getDeviceNo());
                cv.put("siteCode", palletInfo.getSiteCode());
                cv.put("servicesType", palletInfo.getServicesType());
                cv.put("outPiece", palletInfo.getOutPiece());
                cv.put("preSiteName", palletInfo.getPreSiteName());
                cv.put("nextSiteName", palletInfo.getNextSiteName());
                cv.put("piece", palletInfo.getPiece());
                cv.put("areaCode", palletInfo.getAreaCode());
                // An empty palletTime is filled with the current time plus 1000 ms, in text form.
                // For example, a clock reading of 5000 is stored as "6000", so in queryNearestOne
                // this row ranks above rows that the batch inserts stamp within the next second.
                if (StringUtils.isEmpty(palletInfo.getPalletTime())) {
                    cv.put("palletTime", String.valueOf(System.currentTimeMillis()+1000));//多加一秒
                } else {
                    cv.put("palletTime", palletInfo.getPalletTime());
                }
                cv.put("sortingOperator", palletInfo.getSortUserName());
                cv.put("sonWeight", palletInfo.getSonWeight());
                cv.put("sonVol", palletInfo.getSonVol());
                cv.put("calcWeight", palletInfo.getCalcWeight());
                cv.put("packageType", palletInfo.getPackageType());
                cv.put("uploadStatus", palletInfo.getUploadStatus());

                // The count returned here, which is also logged below, decides the boolean result.
                int rs = AppData.getDBInstance().insertTitle2(cv, "com_pelvaro_pda_focus_tray");
                AppData.getDBInstance().setTransactionSuccessful();
                AppData.getDBInstance().endTransaction();
                Log.e("kj","step____________________insert count:"+rs);
                if (rs > 0) {
                    reSult = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reSult;
    }

    /**
     * 增加多条数据
     */
    public static void insert(List<FocusTrayEntity> ftList) {
        // A null or empty list does nothing. All rows share one transaction:
        // setTransactionSuccessful is reached only if every insertTitle2 call returns without
        // throwing, and the finally always ends the transaction. A throw therefore ends it without
        // marking it successful, and the outer catch then prints the exception.
        try {
            if (ftList != null && ftList.size() != 0) {
                AppData.getDBInstance().beginTransaction();
                try {
                for (FocusTrayEntity ft : ftList) {
                    ContentValues cv = new ContentValues();
                    cv.put("type", ft.getType());
                    cv.put("billCode", ft.getBillCode());
                    cv.put("palletCode", ft.getPalletCode());
                    cv.put("taskCode", ft.getTaskCode());
                    cv.put("palletUserCode", ft.getPalletUserCode());

                    cv.put("palletUserName", ft.getPalletUserName());
                    cv.put("subBillCode", ft.getSubBillCode());
                    cv.put("platformCode", ft.getPlatformCode());
                    cv.put("customerType", ft.getCustomerType());
                    cv.put("deviceNo", ft.getDeviceNo());
                    cv.put("siteCode", ft.getSiteCode());

                    cv.put("servicesType", ft.getServicesType());
                    cv.put("outPiece", ft.getOutPiece());
                    cv.put("preSiteName", ft.getPreSiteName());
                    cv.put("nextSiteName", ft.getNextSiteName());
                    cv.put("piece", ft.getPiece());
                    cv.put("areaCode", ft.getAreaCode());
                    if (StringUtils.isEmpty(ft.getPalletTime())) {
                        // Unlike the single insert, an empty palletTime gets the current time with
                        // no extra second. The per-row results of insertTitle2 are not checked.
                        cv.put("palletTime", String.valueOf(new Date().getTime()));
                    } else {
                        cv.put("palletTime", ft.getPalletTime());
                    }
                    cv.put("sortingOperator", ft.getSortUserName());
                    cv.put("sonWeight", ft.getSonWeight());
                    cv.put("sonVol", ft.getSonVol());
                    cv.put("calcWeight", ft.getCalcWeight());
                    cv.put("packageType", ft.getPackageType());
                    cv.put("uploadStatus", ft.getUploadStatus());

                    AppData.getDBInstance().insertTitle2(cv, "com_pelvaro_pda_focus_tray");
                }
                AppData.getDBInstance().setTransactionSuccessful();
                } finally {
                AppData.getDBInstance().endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加多条数据，type不为空时覆盖原type
     */
    public static void insert(List<FocusTrayEntity> ftList, String type) {

        try {
            if (ftList != null && ftList.size() != 0) {
                AppData.getDBInstance().beginTransaction();
                try {
                for (FocusTrayEntity ft : ftList) {
                    ContentValues cv = new ContentValues();

                    // A non-empty type replaces the type of every entity in the list. An empty or
                    // null type keeps each entity's own type.
                    if (!StringUtils.isEmpty(type)) {
                        cv.put("type", type);
                    } else {
                        cv.put("type", ft.getType());
                    }
                    cv.put("billCode", ft.getBillCode());
                    cv.put("palletCode", ft.getPalletCode());
                    cv.put("taskCode", ft.getTaskCode());
                    cv.put("palletUserCode", ft.getPalletUserCode());

                    cv.put("palletUserName", ft.getPalletUserName());
                    cv.put("subBillCode", ft.getSubBillCode());
                    cv.put("platformCode", ft.getPlatformCode());
                    cv.put("customerType", ft.getCustomerType());
                    cv.put("deviceNo", ft.getDeviceNo());
                    cv.put("siteCode", ft.getSiteCode());

                    cv.put("servicesType", ft.getServicesType());
                    cv.put("outPiece", ft.getOutPiece());
                    cv.put("preSiteName", ft.getPreSiteName());
                    cv.put("nextSiteName", ft.getNextSiteName());
                    cv.put("piece", ft.getPiece());
                    cv.put("areaCode", ft.getAreaCode());
                    // A non-empty type also forces the current time and status 0, so the copies
                    // count as new unsent rows. With an empty type, the entity's time and status
                    // are kept unless its palletTime is empty. For example, an entity timed "1000"
                    // with status 1 is stored as now and 0 under type "2", but as "1000" and 1
                    // under an empty type.
                    if (StringUtils.isEmpty(ft.getPalletTime()) || !StringUtils.isEmpty(type)) {
                        cv.put("palletTime", String.valueOf(new Date().getTime()));//传递现在的时间
                        cv.put("uploadStatus", 0);//未上传
                    } else {
                        cv.put("palletTime", ft.getPalletTime());//传递原来的时间
                        cv.put("uploadStatus", ft.getUploadStatus());
                    }

                    cv.put("sortingOperator", ft.getSortUserName());
                    cv.put("sonWeight", ft.getSonWeight());
                    cv.put("sonVol", ft.getSonVol());
                    cv.put("calcWeight", ft.getCalcWeight());
                    cv.put("packageType", ft.getPackageType());

                    AppData.getDBInstance().insertTitle2(cv, "com_pelvaro_pda_focus_tray");
                }
                AppData.getDBInstance().setTransactionSuccessful();
                } finally {
                AppData.getDBInstance().endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将匹配的数据标记为已上传
     */
    public static void update(List<FocusTrayEntity> list) {

        try {
            // A null list does nothing, but an empty list still opens and commits an empty
            // transaction. Each entity issues one updateSQL2 call that sets uploadStatus to 1.
            if (list != null) {
                AppData.getDBInstance().beginTransaction();
                try {
                for (FocusTrayEntity entity : list) {
                    ContentValues cv = new ContentValues();
                    cv.put("uploadStatus", 1);

                    StringBuilder whereSql = new StringBuilder();
                    // type is always matched. sqlValue passes through String.valueOf, so a null
                    // type becomes the quoted text 'null'.
                    whereSql.append("type = " + sqlValue(entity.getType()) + " and ");
                    // Each optional field joins the match only when it is non-empty. An empty
                    // field therefore widens the match instead of requiring an empty column.
                    if (!StringUtils.isEmpty(entity.getPalletCode())) {
                        whereSql.append("palletCode = " + sqlValue(entity.getPalletCode()) + " and ");
                    }
                    if (!StringUtils.isEmpty(entity.getTaskCode())) {
                        whereSql.append("taskCode = " + sqlValue(entity.getTaskCode()) + " and ");
                    }
                    if (!StringUtils.isEmpty(entity.getBillCode())) {
                        whereSql.append("billCode = " + sqlValue(entity.getBillCode()) + " and ");
                    }
                    if (!StringUtils.isEmpty(entity.getSubBillCode())) {
                        whereSql.append("subBillCode = " + sqlValue(entity.getSubBillCode()) + " and ");
                    }
                    if (!StringUtils.isEmpty(entity.getPalletTime())) {
                        whereSql.append("palletTime = " + sqlValue(entity.getPalletTime()) + " and ");
                    }
                    if (!StringUtils.isEmpty(entity.getPalletUserCode())) {
                        whereSql.append("palletUserCode = " + sqlValue(entity.getPalletUserCode()) + " and ");
                    }
                    if (!StringUtils.isEmpty(entity.getSiteCode())) {
                        whereSql.append("siteCode = " + sqlValue(entity.getSiteCode()) + " and ");
                    }

                    // This closing condition also completes the trailing " and " left by the
                    // clauses before it. For example, type "1" with only palletCode "P9" gives:
                    // type = '1' and palletCode = 'P9' and uploadStatus != 1.
                    whereSql.append("uploadStatus != 1");

                    AppData.getDBInstance().updateSQL2(whereSql.toString(), cv, "com_pelvaro_pda_focus_tray");
                }
                AppData.getDBInstance().setTransactionSuccessful();
                } finally {
                AppData.getDBInstance().endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将匹配数据的type改为3，并重置上传状态和时间
     */
    public static void updateTypeAndStatus(List<FocusTrayEntity> list) {
        // A null list does nothing. The row's old type is part of the match, so each entity must
        // carry the type that the stored row had before the change to 3.
        if (list != null) {
            try {
                AppData.getDBInstance().beginTransaction();
                for (FocusTrayEntity entity : list) {
                    ContentValues cv = new ContentValues();
                    cv.put("type", "3");

                    cv.put("uploadStatus", 0);
                    // The fresh palletTime and status 0 mark the row as changed and not yet
                    // uploaded, so a later update call will match it again.
                    cv.put("palletTime", String.valueOf(new Date().getTime()));

                    StringBuilder whereSql = new StringBuilder();
                    // Unlike update, all seven fields are always included. An empty field only
                    // matches rows holding that exact value, and a null field rows where it is null.
                    whereSql.append(DBAdapter.sqlEquals("type", entity.getType()) + " and ");
                    whereSql.append(DBAdapter.sqlEquals("taskCode", entity.getTaskCode()) + " and ");
                    whereSql.append(DBAdapter.sqlEquals("palletCode", entity.getPalletCode()) + " and ");
                    whereSql.append(DBAdapter.sqlEquals("billCode", entity.getBillCode()) + " and ");
                    whereSql.append(DBAdapter.sqlEquals("subBillCode", entity.getSubBillCode()) + " and ");
                    whereSql.append(DBAdapter.sqlEquals("palletUserCode", entity.getPalletUserCode()) + " and ");
                    whereSql.append(DBAdapter.sqlEquals("siteCode", entity.getSiteCode()));
                    AppData.getDBInstance().updateSQL2(whereSql.toString(), cv, "com_pelvaro_pda_focus_tray");
                }
                AppData.getDBInstance().setTransactionSuccessful();
                AppData.getDBInstance().endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按条件删除数据
     */
    public static void delete(String whereSql) {
        // The clause is passed to deleteTitle unchanged, and any exception is printed, not thrown.
        try {
            AppData.getDBInstance().deleteTitle(whereSql, "com_pelvaro_pda_focus_tray");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除数据
     *
     * @param palletInfos
     */
    public static void delete(ArrayList<FocusTrayEntity> palletInfos) {

        try {
            if (palletInfos != null && palletInfos.size() != 0) {

                // Each entity is deleted by its own deleteTitle call, with no transaction opened
                // here. If a later entity throws, the remaining entities are skipped.
                for (FocusTrayEntity entity : palletInfos) {
                    StringBuffer sbf = new StringBuffer();
                    // type and the string fields handled through sqlEquals are always matched.
                    // billCode, palletCode, taskCode, subBillCode and areaCode join the match only
                    // when non-empty.
                    sbf.append(DBAdapter.sqlEquals("type", entity.getType()) + " and ");
                    if (!StringUtils.isEmpty(entity.getBillCode())) {
                        sbf.append("billCode = " + sqlValue(entity.getBillCode()) + " and ");
                    }
                    if (!StringUtils.isEmpty(entity.getPalletCode())) {
                        sbf.append("palletCode = " + sqlValue(entity.getPalletCode()) + " and ");
                    }
                    if (!StringUtils.isEmpty(entity.getTaskCode())) {
                        sbf.append("taskCode = " + sqlValue(entity.getTaskCode()) + " and ");
                    }
                    if (!StringUtils.isEmpty(entity.getSubBillCode())) {
                        sbf.append("subBillCode = " + sqlValue(entity.getSubBillCode()) + " and ");
                    }

                    // Numeric fields are always compared, even when zero. For example, outPiece 0
                    // matches only rows whose outPiece is 0.
                    sbf.append("outPiece = " + entity.getOutPiece() + " and ");
                    if (!StringUtils.isEmpty(entity.getAreaCode())) {
                        sbf.append("areaCode = " + sqlValue(entity.getAreaCode()) + " and ");
                    }
                    sbf.append(DBAdapter.sqlEquals("preSiteName", entity.getPreSiteName()) + " and ");
                    sbf.append(DBAdapter.sqlEquals("nextSiteName", entity.getNextSiteName()) + " and ");
                    sbf.append(DBAdapter.sqlEquals("palletUserCode", entity.getPalletUserCode()) + " and ");

                    sbf.append(DBAdapter.sqlEquals("palletUserName", entity.getPalletUserName()) + " and ");
                    sbf.append("piece = " + entity.getPiece() + " and ");
                    sbf.append(DBAdapter.sqlEquals("platformCode", entity.getPlatformCode()) + " and ");
                    sbf.append(DBAdapter.sqlEquals("siteCode", entity.getSiteCode()) + " and ");
                    sbf.append(DBAdapter.sqlEquals("servicesType", entity.getServicesType()) + " and ");

                    // Doubles are appended using Java's Double.toString and compared for exact
                    // equality with the stored value. For example, 2.5 gives "sonWeight = 2.5".
                    sbf.append("sonWeight = " + entity.getSonWeight() + " and ");
                    sbf.append("sonVol = " + entity.getSonVol() + " and ");
                    sbf.append("calcWeight = " + entity.getCalcWeight() + " and ");
                    sbf.append(DBAdapter.sqlEquals("packageType", entity.getPackageType()));

                    AppData.getDBInstance().deleteTitle(sbf.toString(), "com_pelvaro_pda_focus_tray");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a value into an SQL string literal with DatabaseUtils.sqlEscapeString, which doubles
     * any embedded single quote. For example, a'b becomes 'a''b'.
     */
    private static String sqlValue(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
