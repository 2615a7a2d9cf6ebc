/*
 * Records transfer scans in a local table and tracks whether each one has been uploaded. Entities
 * are inserted singly or as a list, read back with queryAll, and checked for presence with query.
 * update marks them as uploaded by matching a stored row on all its descriptive fields plus an
 * uploadStatus other than 1, and delete removes rows by a raw where clause. insert, queryAll,
 * update and delete print and swallow exceptions, so callers see only a false result or an empty
 * list.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.db.DBAdapter;
import com.pelvaro.pda.entiy.ExpressTransferEntity;

import java.util.ArrayList;

/**
 * 对中转操作的记录进行增、删、查、改的逻辑
 */
public class ExpressTransferLogic {
    /**
     * 查询中转实体是否存在
     *
     * @param whereClause  查询条件
     */
    public static boolean query(String whereClause) {
        // The result is true only when the clause matches exactly one row. Zero matches, or two
        // duplicate rows for the same clause, both give false.
        boolean result;

        Cursor cursor = AppData.getDBInstance().QueryRows(whereClause,
                null, "com_pelvaro_pda_express_transfer");

        // The cursor is closed on both branches before the result is returned.
        if (cursor != null && cursor.getCount() == 1) {
            result = true;
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            result = false;
        }
        return result;
    }

    /**
     * 增加中转
     */
    public static boolean insert(ExpressTransferEntity expressTransferEntity) {

        // A null entity returns false without touching the database.
        if (expressTransferEntity != null) {

            try {

                ContentValues cv = new ContentValues();
                cv.put("billNo", expressTransferEntity.getBillNo());
                cv.put("moveScanTime", expressTransferEntity.getMoveScanTime());
                cv.put("moveScanEmpNo", expressTransferEntity.getMoveScanEmpNo());
                cv.put("moveScanEmp", expressTransferEntity.getMoveScanEmp());
                cv.put("moveTrayCenterNo", expressTransferEntity.getMoveTrayCenterNo());
                cv.put("moveTrayCenter", expressTransferEntity.getMoveTrayCenter());
                cv.put("transferTime4Display", expressTransferEntity.getTransferTime4Display());
                cv.put("type", expressTransferEntity.getType());
                cv.put("uploadStatus", expressTransferEntity.getUploadStatus());

                // true means insertTitle2 returned without throwing; its return value plays no
                // part in the result.
                AppData.getDBInstance().insertTitle2(cv, "com_pelvaro_pda_express_transfer");

                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 批量增加中转
     */
    public static void insert(ArrayList<ExpressTransferEntity> expressTransferEntities) {

        // A null or empty list does nothing. Rows are inserted one at a time without a
        // transaction, so an exception stops the loop and skips the remaining entities.
        if (expressTransferEntities != null && expressTransferEntities.size() != 0) {
            try {
                for (ExpressTransferEntity entity : expressTransferEntities) {

                    ContentValues cv = new ContentValues();
                    cv.put("billNo", entity.getBillNo());
                    cv.put("moveScanTime", entity.getMoveScanTime());
                    cv.put("moveScanEmpNo", entity.getMoveScanEmpNo());
                    cv.put("moveScanEmp", entity.getMoveScanEmp());
                    cv.put("moveTrayCenterNo", entity.getMoveTrayCenterNo());
                    cv.put("moveTrayCenter", entity.getMoveTrayCenter());
                    cv.put("transferTime4Display", entity.getTransferTime4Display());
                    cv.put("type", entity.getType());
                    cv.put("uploadStatus", entity.getUploadStatus());

                    AppData.getDBInstance().insertTitle2(cv, "com_pelvaro_pda_express_transfer");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询中转实体
     */
    public static ArrayList<ExpressTransferEntity> queryAll(String whereClause) {
        ArrayList<ExpressTransferEntity> entities = new ArrayList<>();
        // Returns a new list, empty when nothing matches. A null cursor or mapping error is
        // caught, and the rows read so far are returned.
        Cursor cursor = AppData.getDBInstance().QueryRows(whereClause, null,
                "com_pelvaro_pda_express_transfer");
        try {
            while (cursor.moveToNext()) {
                ExpressTransferEntity expressTransferEntity = new ExpressTransferEntity();
                expressTransferEntity.setBillNo(cursor.getString(cursor.getColumnIndex("billNo")));
                // moveScanTime is restored as a long, and type and uploadStatus as ints.
                expressTransferEntity.setMoveScanTime(cursor.getLong(cursor.getColumnIndex("moveScanTime")));
                expressTransferEntity.setMoveScanEmpNo(cursor.getString(cursor.getColumnIndex("moveScanEmpNo")));
                expressTransferEntity.setMoveScanEmp(cursor.getString(cursor.getColumnIndex("moveScanEmp")));
                expressTransferEntity.setMoveTrayCenterNo(cursor.getString(cursor.getColumnIndex("moveTrayCenterNo")));
                expressTransferEntity.setMoveTrayCenter(cursor.getString(cursor.getColumnIndex("moveTrayCenter")));
                expressTransferEntity.setTransferTime4Display(cursor.getString(cursor.getColumnIndex("transferTime4Display")));
                expressTransferEntity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                expressTransferEntity.setUploadStatus(cursor.getInt(cursor.getColumnIndex("uploadStatus")));
                entities.add(expressTransferEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entities;
    }

    /**
     * 更新待同步中转
     */
    public static void update(ArrayList<ExpressTransferEntity> entities) {
        // A null list is ignored. Each entity issues its own update, with no shared transaction.
        if (entities == null) return;
        try {
            for (ExpressTransferEntity entity : entities) {
                ContentValues cv = new ContentValues();
                // Only uploadStatus changes, and setting it to 1 marks the matching row as synced.
                cv.put("uploadStatus", 1);
                // Each string value is escaped before being quoted into the clause. A null field
                // is matched with "is null" against the SQL NULL column.
                StringBuilder sql = new StringBuilder(DBAdapter.sqlEquals("billNo", entity.getBillNo()) + " and ");
                // Numeric fields are placed directly inside quotes. For example, moveScanTime 1700
                // and type 2 add "moveScanTime = '1700' and" and "type = '2' and".
                sql.append("moveScanTime = '" + entity.getMoveScanTime() + "' and ");
                sql.append(DBAdapter.sqlEquals("moveScanEmpNo", entity.getMoveScanEmpNo()) + " and ");
                sql.append(DBAdapter.sqlEquals("moveScanEmp", entity.getMoveScanEmp()) + " and ");
                sql.append(DBAdapter.sqlEquals("moveTrayCenterNo", entity.getMoveTrayCenterNo()) + " and ");
                sql.append(DBAdapter.sqlEquals("moveTrayCenter", entity.getMoveTrayCenter()) + " and ");
                sql.append(DBAdapter.sqlEquals("transferTime4Display", entity.getTransferTime4Display()) + " and ");
                sql.append("type = '" + entity.getType() + "' and ");
                // Rows already at 1 are excluded, so a second call with the same entities changes
                // nothing, while two identical unsynced rows are both updated.
                sql.append("uploadStatus != '1'");
                AppData.getDBInstance().updateSQL2(sql.toString(), cv, "com_pelvaro_pda_express_transfer");
            }
        } catch (Exception e) {
            // An exception stops the loop, so the entities after the failing one stay unsynced;
            // the exception is printed, not rethrown.
            e.printStackTrace();
        }
    }

    // 转义单引号，使值可安全放入 SQL 字符串字面量中
    /**
     * 删除中转实体
     */
    public static void delete(String whereClause) {
        // Failures from deleteTitle are printed and swallowed. Unlike the Delete methods of the
        // other logic classes, this method gives the caller no success flag.
        try {
            AppData.getDBInstance().deleteTitle(whereClause, "com_pelvaro_pda_express_transfer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
