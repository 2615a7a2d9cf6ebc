/*
 * Reads and writes image path records in com_pelvaro_pda_LocalImages through
 * AppData.getDBInstance(). The batch methods write each entity with updateOrInsertOneData inside
 * one transaction and return the sum of its results. The single-entity methods call insertTitle2
 * and report success only when it returns 1. GlobalAttachmentEntity rows keep localPath and
 * attachmentPath separate, while InnerExceptionAttachEntity rows store the attach URL in both.
 * Each write stamps localCreatedTime with the current time; queryImgs reads back four of the five
 * written columns and leaves out rdStatus.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.GlobalAttachmentEntity;
import com.pelvaro.pda.entiy.InnerExceptionAttachEntity;
import com.pelvaro.pda.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description: 本地图片
 */
public class LocalImgLogic {
    /**
     * 查询数据库表
     *
     * @param whereSql
     * @return
     */
    @SuppressWarnings("static-access")
    public static List<GlobalAttachmentEntity> queryImgs(String whereSql) {
        // Created before the query so the method never returns null.
        List<GlobalAttachmentEntity> lEntities = new ArrayList<GlobalAttachmentEntity>();
        Cursor cursor = AppData.getDBInstance().QueryRows(whereSql, null, "com_pelvaro_pda_LocalImages");
        try {
            // If QueryRows returns null, moveToNext throws a NullPointerException, the catch
            // prints it, and an empty list is returned.
            while (cursor.moveToNext()) {
                GlobalAttachmentEntity lEntity = new GlobalAttachmentEntity();

                lEntity.setDataType(cursor.getInt(cursor.getColumnIndex("dataType")));

                lEntity.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));

                lEntity.setAttachmentPath(cursor.getString(cursor.getColumnIndex("attachmentPath")));

                lEntity.setLocalCreatedTime(cursor.getString(cursor.getColumnIndex("localCreatedTime")));

                lEntities.add(lEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lEntities;

    }

    /**
     * 将数据插入数据库表
     *
     * @param local_imglEntities
     * @return
     */
    public static int insertOrUpdateImgs(List<GlobalAttachmentEntity> local_imglEntities) {
        // Sum of updateOrInsertOneData results over all entities.
        int result = 0;
        // Returns before beginTransaction, so nothing is opened for an empty list.
        if (local_imglEntities == null || local_imglEntities.size() == 0) {
            return result;
        }
        AppData.getDBInstance().beginTransaction();
        for (GlobalAttachmentEntity local_imgEntity : local_imglEntities) {
            ContentValues cv = new ContentValues();
            cv.put("dataType", local_imgEntity.getDataType());
            cv.put("localPath", local_imgEntity.getLocalPath());

            cv.put("attachmentPath", local_imgEntity.getAttachmentPath());
            // Formatted inside the loop, so rows of one call can get different times when the
            // clock crosses a unit of the format.
            String time = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
            cv.put("localCreatedTime", time);
            // Each entity supplies its own status here; the overload below applies one status to
            // every row.
            cv.put("rdStatus", local_imgEntity.getRdStatus());

            result += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_LocalImages");
        }
        AppData.getDBInstance().setTransactionSuccessful();
        AppData.getDBInstance().endTransaction();

        return result;
    }

    /**
     * Same write as the overload above, but every row gets the rdStatus argument in place of the
     * entity's value.
     */
    public static int insertOrUpdateImgs(List<GlobalAttachmentEntity> entities, int rdStatus) {
        int result = 0;
        if (entities == null || entities.size() == 0) {
            return result;
        }
        AppData.getDBInstance().beginTransaction();
        for (GlobalAttachmentEntity entity : entities) {
            ContentValues cv = new ContentValues();
            cv.put("dataType", entity.getDataType());
            cv.put("localPath", entity.getLocalPath());
            cv.put("attachmentPath", entity.getAttachmentPath());
            String time = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
            cv.put("localCreatedTime", time);
            cv.put("rdStatus", rdStatus);
            result += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_LocalImages");
        }
        AppData.getDBInstance().setTransactionSuccessful();
        AppData.getDBInstance().endTransaction();
        return result;
    }

    /**
     * 将数据插入数据库表
     *
     * @param local_imgEntity
     * @return
     */
    public static boolean insertOrUpdateImg(GlobalAttachmentEntity local_imgEntity) {
        boolean isSuccess = false;
        if (local_imgEntity == null) {
            return isSuccess;
        }
        ContentValues cv = new ContentValues();
        cv.put("dataType", local_imgEntity.getDataType());
        cv.put("localPath", local_imgEntity.getLocalPath());

        cv.put("attachmentPath", local_imgEntity.getAttachmentPath());
        String time = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
        cv.put("localCreatedTime", time);
        cv.put("rdStatus", local_imgEntity.getRdStatus());

        // Counts as success only when insertTitle2 returns exactly 1; a null entity returns false
        // without touching the database.
        isSuccess = AppData.getDBInstance().insertTitle2(cv, "com_pelvaro_pda_LocalImages") == 1 ? true : false;

        return isSuccess;

    }

    /**
     * Counterpart of insertOrUpdateImgs(List, int) for InnerExceptionAttachEntity. Like
     * insertOrUpdateImg(InnerExceptionAttachEntity), both path columns take the attach URL, so each
     * row replaces the one that method stored.
     */
    public static int insertOrUpdateInnerImgs(List<InnerExceptionAttachEntity> exceptionAttachEntityList, int rdStatus) {
        int result = 0;
        if (exceptionAttachEntityList == null || exceptionAttachEntityList.size() == 0) {
            return result;
        }
        AppData.getDBInstance().beginTransaction();
        for (InnerExceptionAttachEntity exceptionAttachEntity : exceptionAttachEntityList) {
            ContentValues cv = new ContentValues();
            cv.put("dataType", exceptionAttachEntity.getDataType());
            cv.put("localPath", exceptionAttachEntity.getAttachUrl());
            cv.put("attachmentPath", exceptionAttachEntity.getAttachUrl());
            String time = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
            cv.put("localCreatedTime", time);
            cv.put("rdStatus", rdStatus);
            result += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_LocalImages");
        }
        AppData.getDBInstance().setTransactionSuccessful();
        AppData.getDBInstance().endTransaction();
        return result;
    }

    /**
     * Single-entity form for InnerExceptionAttachEntity. It takes rdStatus from the entity, writes
     * with insertTitle2, and returns true only on a result of 1.
     */
    public static boolean insertOrUpdateImg(InnerExceptionAttachEntity exceptionAttachEntity) {
        boolean isSuccess = false;
        if (exceptionAttachEntity == null) {
            return isSuccess;
        }
        ContentValues cv = new ContentValues();
        cv.put("dataType", exceptionAttachEntity.getDataType());
        // Both path columns receive the attach URL here, as in insertOrUpdateInnerImgs.
        cv.put("localPath", exceptionAttachEntity.getAttachUrl());
        cv.put("attachmentPath", exceptionAttachEntity.getAttachUrl());
        String time = TimeUtils.DATE_FORMAT_NORMAL.format(new Date());
        cv.put("localCreatedTime", time);
        cv.put("rdStatus", exceptionAttachEntity.getRdStatus());

        isSuccess = AppData.getDBInstance().insertTitle2(cv, "com_pelvaro_pda_LocalImages") == 1 ? true : false;

        return isSuccess;
    }

    /**
     * 删除符合where条件的数据
     */
    public static void delUploadImgs(String where) {
        try {
            // The where text is passed to deleteTitle unchanged, and failures are only printed.
            AppData.getDBInstance().deleteTitle(where, "com_pelvaro_pda_LocalImages");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
