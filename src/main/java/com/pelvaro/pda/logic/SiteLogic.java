/*
 * Caches site records in com_pelvaro_pda_entiy_Site. Query maps the rows matching a caller's where
 * clause onto Site objects. insertSite upserts a batch in one transaction and stamps every row
 * with the same lastTime.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.Site;
import com.pelvaro.pda.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Local cache of site records in com_pelvaro_pda_entiy_Site.
 */
public class SiteLogic {

    /**
     * 查询网点信息
     *
     * @param whereSql 查询条件
     * @return
     */
    public static List<Site> Query(String whereSql) {
        Cursor cs = AppData.getDBInstance().QueryRows(whereSql, null, "com_pelvaro_pda_entiy_Site");
        List<Site> list = new ArrayList<Site>();
        try {
            // Each row becomes one Site. A read error stops the loop and is printed, and the sites
            // mapped so far are returned after the cursor is closed.
            while (cs.moveToNext()) {
                Site ent = new Site();
                ent.setSiteId(cs.getInt(cs.getColumnIndex("siteId")));
                ent.setSiteCode(cs.getString(cs.getColumnIndex("siteCode")));
                ent.setSiteName(cs.getString(cs.getColumnIndex("siteName")));
                ent.setSitePinyin(cs.getString(cs.getColumnIndex("sitePinyin")));
                ent.setSiteType(cs.getString(cs.getColumnIndex("siteType")));
                ent.setParentSiteCode(cs.getString(cs.getColumnIndex("parentSiteCode")));
                ent.setRdStatus(cs.getInt(cs.getColumnIndex("rdStatus")));
                ent.setLastTime(cs.getString(cs.getColumnIndex("lastTime")));
                ent.setIsDownload(cs.getString(cs.getColumnIndex("isDownload")));
                list.add(ent);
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
     * 更新或插入网点数据，lastTime写入当前时间
     *
     * @param list
     * @return 返回更新的条数
     */
    public static int insertSite(List<Site> list) {
        int count = 0;
        AppData.getDBInstance();
        // The time is taken once before the loop, so every site in one call gets the same
        // lastTime, replacing whatever the Site objects hold.
        String currentTime = TimeUtils.getCurrentTimeInString();
        // setTransactionSuccessful is reached only if every upsert completes. The finally ends the
        // transaction in all cases.
        AppData.getDBInstance().beginTransaction();
        try {
        for (Site site : list) {
            ContentValues cv = new ContentValues();
            cv.put("siteId", site.getSiteId());
            cv.put("siteCode", site.getSiteCode());
            cv.put("siteName", site.getSiteName());
            cv.put("sitePinyin", site.getSitePinyin());
            cv.put("siteType", site.getSiteType());
            cv.put("parentSiteCode", site.getParentSiteCode());
            cv.put("rdStatus", site.getRdStatus());
            cv.put("lastTime", currentTime);
            cv.put("isDownload", site.getIsDownload());
            // count sums the values updateOrInsertOneData returns, so an empty list gives 0.
            count += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_entiy_Site");
        }
        AppData.getDBInstance().setTransactionSuccessful();
        } finally {
            AppData.getDBInstance().endTransaction();
        }
        return count;
    }
}
