/*
 * Moves clean-task records between entity objects and one local table. Query maps each row of a
 * filtered read onto a new entity. insertSite writes a list of entities inside one transaction
 * through an update-or-insert call. Delete removes rows matching a clause supplied by the caller.
 * Every method reaches the database through AppData.getDBInstance(), and each where clause is
 * forwarded unchanged.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.CleanTaskEntity;

import java.util.ArrayList;
import java.util.List;

public class CleanTaskLogic {
    /**
     * Builds one entity per row returned for whereSql. The list is created before the read, so the
     * caller gets an empty list rather than null when nothing matches or the read fails.
     */
    public static List<CleanTaskEntity> Query(String whereSql) {
        List<CleanTaskEntity> taskList = new ArrayList<CleanTaskEntity>();
        Cursor c = AppData.getDBInstance().QueryRows(whereSql, null,
                "com_pelvaro_pda_entiy_CleanTaskEntity");
        try {
            // A null cursor, or any exception while mapping such as a missing column, ends in the
            // catch block, and rows already mapped stay in the returned list.
            while (c.moveToNext()) {

                CleanTaskEntity task = new CleanTaskEntity();

                task.setTaskNo(c.getString(c.getColumnIndex("taskNo")));
                task.setSiteName(c.getString(c.getColumnIndex("siteName")));
                task.setDispatchSiteName(c.getString(c
                        .getColumnIndex("dispatchSiteName")));
                task.setDispatchSiteCode(c.getString(c
                        .getColumnIndex("dispatchSiteCode")));
                task.setClearStatus(c.getString(c
                        .getColumnIndex("clearStatus")));
                task.setEwbNo(c.getString(c.getColumnIndex("ewbNo")));
                task.setServiceType(c.getString(c.getColumnIndex("serviceType")));
                task.setStockPiece(c.getInt(c.getColumnIndex("stockPiece")));
                task.setClearPiece(c.getInt(c.getColumnIndex("clearPiece")));
                task.setErrStatus(c.getString(c.getColumnIndex("errStatus")));
                task.setClearEmployee(c.getString(c
                        .getColumnIndex("clearEmployee")));
                task.setCreatedTime(c.getString(c.getColumnIndex("createdTime")));
                task.setFinishTime(c.getString(c.getColumnIndex("finishTime")));
                task.setScanSourceId(c.getString(c
                        .getColumnIndex("scanSourceId")));
                task.setDeviceCode(c.getString(c.getColumnIndex("deviceCode")));
                task.setWeight(c.getDouble(c.getColumnIndex("weight")));
                task.setVol(c.getDouble(c.getColumnIndex("vol")));
                task.setPackageType(c.getString(c
                        .getColumnIndex("packageType")));
                task.setGoodsName(c.getString(c
                        .getColumnIndex("goodsName")));
                task.setLevel(c.getInt(c
                        .getColumnIndex("level")));
                // bScan is read as text, and any stored value other than "0" reads as true. This
                // matches insertSite, which writes 1 or 0.
                task.setbScan(!c.getString(c
                        .getColumnIndex("bScan")).equals("0"));
                taskList.add(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) {
                c.close();
            }
        }
        return taskList;
    }

    /**
     * @category 插入清仓任务，信息详情请参考CleanTaskEntity的定义
     */
    static public int insertSite(List<CleanTaskEntity> lstAll) {
        int count = 0;
        // All rows are written inside one transaction, which is marked successful only after the
        // loop and then ended.
        AppData.getDBInstance().beginTransaction();
        for (CleanTaskEntity p : lstAll) {
            ContentValues values = new ContentValues();
            values.put("taskNo", p.getTaskNo());
            values.put("siteName", p.getSiteName());
            values.put("dispatchSiteName", p.getDispatchSiteName());
            values.put("dispatchSiteCode", p.getDispatchSiteCode());
            values.put("clearStatus", p.getClearStatus());
            values.put("ewbNo", p.getEwbNo());
            values.put("serviceType", p.getServiceType());
            values.put("stockPiece", p.getStockPiece());
            values.put("clearPiece", p.getClearPiece());
            values.put("errStatus", p.getErrStatus());
            values.put("clearEmployee", p.getClearEmployee());
            values.put("createdTime", p.getCreatedTime());
            values.put("finishTime", p.getFinishTime());
            values.put("scanSourceId", p.getScanSourceId());
            values.put("deviceCode", p.getDeviceCode());
            values.put("weight", Double.valueOf(p.getWeight()));
            values.put("vol", Double.valueOf(p.getVol()));
            values.put("packageType", p.getPackageType());
            values.put("taskNo", p.getTaskNo());
            values.put("goodsName", p.getGoodsName());
            values.put("level", Integer.valueOf(p.getLevel()));
            // The boolean is stored as 1 or 0 so that Query can restore it by comparing against
            // "0".
            values.put("bScan", p.isbScan() ? 1 : 0);

            // count adds up the value updateOrInsertOneData returns for each entity, so the result
            // depends on what that call reports per row; an empty list returns 0.
            count += AppData.getDBInstance()
                    .updateOrInsertOneData(values,
                            "com_pelvaro_pda_entiy_CleanTaskEntity");
        }
        AppData.getDBInstance().setTransactionSuccessful();
        AppData.getDBInstance().endTransaction();

        return count;
    }

    /**
     * Passes whereSql straight to deleteTitle and returns its success flag.
     */
    public static boolean Delete(String whereSql) {
        boolean flag = AppData.getDBInstance().deleteTitle(whereSql,
                "com_pelvaro_pda_entiy_CleanTaskEntity");
        return flag;
    }
}
