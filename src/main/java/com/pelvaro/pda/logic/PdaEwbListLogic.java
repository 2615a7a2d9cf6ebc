/*
 * Maps rows of the com_pelvaro_pda_entiy_PdaEwbListEntity table to PdaEwbListEntity objects and
 * back, using the shared database from AppData. Query reads each row into an entity. insertSite
 * upserts a whole list in one transaction and stamps each row with the current save time. Delete
 * passes a caller's condition to the helper.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.PdaEwbListEntity;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of the com_pelvaro_pda_entiy_PdaEwbListEntity table.
 */
public class PdaEwbListLogic {

    /**
     * Any exception while reading ends the loop and returns the rows already built, and the cursor
     * is closed either way. The saveTime column written by insertSite is not read back here.
     */
    public static List<PdaEwbListEntity> Query(String sql) {
        Cursor c = AppData.getDBInstance().QueryRows(sql, null, "com_pelvaro_pda_entiy_PdaEwbListEntity");
        List<PdaEwbListEntity> list = new ArrayList<PdaEwbListEntity>();
        try {
            while (c.moveToNext()) {
                PdaEwbListEntity item = new PdaEwbListEntity();
                item.setEwbsListNo(c.getString(c.getColumnIndex("ewbsListNo")));
                item.setEwbListStatus(c.getInt(c.getColumnIndex("ewbListStatus")));
                item.setSiteName(c.getString(c.getColumnIndex("siteName")));
                item.setSiteCode(c.getString(c.getColumnIndex("siteCode")));
                item.setNextSiteName(c.getString(c.getColumnIndex("nextSiteName")));
                item.setNextSiteCode(c.getString(c.getColumnIndex("nextSiteCode")));
                item.setCreatedTime(c.getString(c.getColumnIndex("createdTime")));
                item.setCarNo(c.getString(c.getColumnIndex("carNo")));
                item.setEwbListType(c.getInt(c.getColumnIndex("ewbListType")));
                item.setEwbsType(c.getInt(c.getColumnIndex("ewbsType")));
                item.setPlatformCode(c.getString(c.getColumnIndex("platformCode")));
                item.setTicketCount(c.getInt(c.getColumnIndex("ticketCount")));
                // taskNo has its own try, so if this column cannot be read the row is still added
                // with taskNo left unset, rather than ending the whole read.
                try {
                    item.setTaskNo(c.getString(c.getColumnIndex("taskNo")));
                } catch (Exception e) {
                }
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
     * Upserts each entity in a single transaction and returns the summed results of
     * updateOrInsertOneData. The list must not be null. An empty list still begins and ends an
     * empty transaction and returns 0.
     */
    public static int insertSite(List<PdaEwbListEntity> list) {
        int i = 0;
        AppData.getDBInstance().beginTransaction();
        long time_onesingle = System.currentTimeMillis();
        for (PdaEwbListEntity item : list) {
            ContentValues cv = new ContentValues();
            cv.put("ewbsListNo", item.getEwbsListNo());
            cv.put("ewbListStatus", item.getEwbListStatus());
            cv.put("siteName", item.getSiteName());
            cv.put("siteCode", item.getSiteCode());
            cv.put("nextSiteName", item.getNextSiteName());
            cv.put("nextSiteCode", item.getNextSiteCode());
            cv.put("createdTime", item.getCreatedTime());
            cv.put("carNo", item.getCarNo());
            cv.put("ewbListType", item.getEwbListType());
            cv.put("ewbsType", item.getEwbsType());
            cv.put("platformCode", item.getPlatformCode());
            cv.put("ticketCount", item.getTicketCount());
            // saveTime is not a field of the entity; every row in one call is stamped with the
            // time it was written.
            cv.put("saveTime", TimeUtils.getCurrentTimeInString());
            cv.put("taskNo", item.getTaskNo());
            i += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_entiy_PdaEwbListEntity");
        }
        AppData.getDBInstance().setTransactionSuccessful();
        AppData.getDBInstance().endTransaction();
        // Logs the elapsed milliseconds measured from time_onesingle for the whole batch.
        Log.e("task_time:", "com_pelvaro_pda_entiy_PdaEwbListEntity--" + (System.currentTimeMillis() - time_onesingle));
        return i;
    }

    public static boolean Delete(String sql) {
        return AppData.getDBInstance().deleteTitle(sql, "com_pelvaro_pda_entiy_PdaEwbListEntity");
    }

}
