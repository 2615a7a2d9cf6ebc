/*
 * Maps waybill rows between the com_pelvaro_pda_entiy_PdaEwbInfoEntity table and PdaEwbInfoEntity
 * objects, using the shared database from AppData. Query turns each cursor row into an entity.
 * insertInfo writes a batch of entities inside one transaction by upserting each one. Delete hands
 * a caller's condition straight to the database helper. Column names are written out as literals
 * in both Query and insertInfo, so a renamed or added column has to be changed in both places for
 * a row to round-trip.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.PdaEwbInfoEntity;
import com.pelvaro.pda.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of the com_pelvaro_pda_entiy_PdaEwbInfoEntity table, one entity per row.
 */
public class PdaEwbInfoLogic {

    /**
     * Walks the cursor row by row and copies every column into a new entity. Any exception while
     * reading is printed and ends the loop, so the caller gets the rows built up to that point,
     * possibly an empty list. The cursor is closed whenever one was returned.
     */
    public static List<PdaEwbInfoEntity> Query(String sql) {
        Cursor c = AppData.getDBInstance().QueryRows(sql, null,
                "com_pelvaro_pda_entiy_PdaEwbInfoEntity");
        List<PdaEwbInfoEntity> list = new ArrayList<PdaEwbInfoEntity>();
        try {
            while (c.moveToNext()) {
                PdaEwbInfoEntity item = new PdaEwbInfoEntity();
                // _id is read here but never put by insertInfo, so its value comes from the
                // database itself.
                item.setID(c.getInt(c.getColumnIndex("_id")));
                item.setEwbNo(c.getString(c.getColumnIndex("ewbNo")));
                item.setMainWeight(c.getDouble(c.getColumnIndex("mainWeight")));
                item.setSonWeight(c.getDouble(c.getColumnIndex("sonWeight")));
                item.setMainVol(c.getDouble(c.getColumnIndex("mainVol")));
                item.setSonVol(c.getDouble(c.getColumnIndex("sonVol")));
                item.setPiece(c.getInt(c.getColumnIndex("piece")));
                item.setEwbDate(c.getString(c.getColumnIndex("ewbDate")));
                item.setSendSiteName(c.getString(c.getColumnIndex("sendSiteName")));
                item.setSendSiteCode(c.getString(c.getColumnIndex("sendSiteCode")));
                item.setDispatchSiteName(c.getString(c.getColumnIndex("dispatchSiteName")));
                item.setDispatchSiteCode(c.getString(c.getColumnIndex("dispatchSiteCode")));
                item.setDisCenterSiteName(c.getString(c.getColumnIndex("disCenterSiteName")));
                item.setDisCenterSiteCode(c.getString(c.getColumnIndex("disCenterSiteCode")));
                item.setOutStockPiece(c.getInt(c.getColumnIndex("outStockPiece")));
                item.setInConfirmTime(c.getString(c.getColumnIndex("inConfirmTime")));
                item.setCalcWeight(c.getDouble(c.getColumnIndex("calcWeight")));
                item.setServicesType(c.getString(c.getColumnIndex("servicesType")));
                item.setOutPiece(c.getInt(c.getColumnIndex("outPiece")));
                item.setOutWeight(c.getDouble(c.getColumnIndex("outWeight")));
                item.setOutVol(c.getDouble(c.getColumnIndex("outVol")));
                item.setEwbstock(c.getInt(c.getColumnIndex("ewbstock")));
                item.setLevel(c.getInt(c.getColumnIndex("level")));
                item.setDeleteNum(c.getInt(c.getColumnIndex("deleteNum")));
                item.setEwbsListNo(c.getString(c.getColumnIndex("ewbsListNo")));
                // bAdd is read back as text, so a stored "0" means false and any other value means
                // true.
                item.setbAdd(!c.getString(c.getColumnIndex("bAdd")).equals("0"));
                item.setAreaCode(c.getString(c.getColumnIndex("areaCode")));
                item.setPreSiteName(c.getString(c.getColumnIndex("preSiteName")));
                item.setNextSiteName(c.getString(c.getColumnIndex("nextSiteName")));
                item.setPackageType(c.getString(c.getColumnIndex("packageType")));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The sql string is passed through unchanged, and the helper's boolean result is returned as
     * is.
     */
    public static boolean Delete(String sql) {
        return AppData.getDBInstance().deleteTitle(sql, "com_pelvaro_pda_entiy_PdaEwbInfoEntity");
    }

    /**
     * Upserts every entity of the list in one transaction and returns the sum of what
     * updateOrInsertOneData reports for each row. A null or empty list returns 0 without touching
     * the database. If any upsert throws, setTransactionSuccessful is skipped, the finally block
     * still ends the transaction, and the exception reaches the caller with no count returned.
     */
    public static int insertInfo(List<PdaEwbInfoEntity> list) {
        int i = 0;
        if (list != null && list.size() != 0) {
            AppData.getDBInstance().beginTransaction();
            // Start time for the elapsed milliseconds logged after the batch; a batch that
            // finishes 350 ms after this line logs "...----350".
            long time_oneinfo = System.currentTimeMillis();
            try {
            for (PdaEwbInfoEntity item : list) {
                ContentValues cv = new ContentValues();
                cv.put("ewbNo", item.getEwbNo());
                cv.put("mainWeight", item.getMainWeight());
                cv.put("sonWeight", item.getSonWeight());
                cv.put("mainVol", item.getMainVol());
                cv.put("sonVol", item.getSonVol());
                cv.put("piece", item.getPiece());
                cv.put("ewbDate", item.getEwbDate());
                cv.put("sendSiteName", item.getSendSiteName());
                cv.put("sendSiteCode", item.getSendSiteCode());
                cv.put("dispatchSiteName", item.getDispatchSiteName());
                cv.put("dispatchSiteCode", item.getDispatchSiteCode());
                cv.put("disCenterSiteName", item.getDisCenterSiteName());
                cv.put("disCenterSiteCode", item.getDisCenterSiteCode());
                cv.put("outStockPiece", item.getOutStockPiece());
                cv.put("inConfirmTime", item.getInConfirmTime());
                cv.put("calcWeight", item.getCalcWeight());
                cv.put("servicesType", item.getServicesType());
                cv.put("outPiece", item.getOutPiece());
                cv.put("outWeight", item.getOutWeight());
                cv.put("outVol", item.getOutVol());
                cv.put("ewbstock ", item.getEwbstock());
                cv.put("level", item.getLevel());
                cv.put("deleteNum", item.getDeleteNum());
                cv.put("ewbsListNo", item.getEwbsListNo());
                // Stored from the boolean flag; Query turns it back into a boolean by comparing
                // the stored text with "0".
                cv.put("bAdd", item.isbAdd());
                cv.put("areaCode", item.getAreaCode());
                cv.put("preSiteName", item.getPreSiteName());
                cv.put("nextSiteName", item.getNextSiteName());
                cv.put("packageType", item.getPackageType());

                i += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_entiy_PdaEwbInfoEntity");
            }
            AppData.getDBInstance().setTransactionSuccessful();
            } finally {
                // Runs even when an upsert throws, so the database is not left inside an open
                // transaction.
                AppData.getDBInstance().endTransaction();
            }
            Log.e("task_time: ", "com_pelvaro_pda_entiy_PdaEwbInfoEntity----" + (System.currentTimeMillis() - time_oneinfo));
            return i;
        } else {
            return 0;
        }
    }
}
