/*
 * Caches category records in a local table. Query reads the rows matching a raw where clause into
 * entities, and insertSite upserts a list of them in one transaction.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ErrorCategory;
import com.pelvaro.pda.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ErrorCategoryLogic {
    public static List<ErrorCategory> Query(String whereSql) {
        List<ErrorCategory> userList = new ArrayList<ErrorCategory>();
        Cursor c = AppData.getDBInstance().QueryRows(whereSql, null,
                "com_pelvaro_pda_entiy_Inner_SaveErrorCategory");
        try {
            if (c != null) {
                // With zero rows the empty list is returned at once; the finally block still
                // closes the cursor.
                if (c.getCount() == 0) return userList;

                // A null cursor skips the loop, and an exception while mapping keeps the rows
                // already added, so the caller always receives a list.
                while (c.moveToNext()) {

                    ErrorCategory user = new ErrorCategory();
                    user.setCategoryCode(c.getString(c.getColumnIndex("categoryCode")));
                    user.setNumberCode(c.getString(c.getColumnIndex("numberCode")));
                    user.setIsused(c.getString(c.getColumnIndex("isused")));
                    user.setSpellCode(c.getString(c.getColumnIndex("spellCode")));
                    user.setCategoryName(c.getString(c.getColumnIndex("categoryName")));
                    user.setLastUpdateTime(c.getString(c.getColumnIndex("lastUpdateTime")));
                    userList.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return userList;
    }

    /**
     * @category 插入问题件分类
     */
    static public int insertSite(List<ErrorCategory> lstAll) {
        int count = 0;
        AppData.getDBInstance();
        TimeUtils.getCurrentTimeInString();
        // The transaction is begun before the try so that the finally block can always end it.
        AppData.getDBInstance().beginTransaction();
        // If any write throws, setTransactionSuccessful is never reached. The transaction then
        // ends without being marked successful, and the exception propagates to the caller.
        try {
        for (ErrorCategory p : lstAll) {
            ContentValues values = new ContentValues();
            values.put("categoryCode", p.getCategoryCode());
            values.put("isused", p.getIsused());
            values.put("numberCode", p.getNumberCode());
            values.put("spellCode", p.getSpellCode());
            values.put("categoryName", p.getCategoryName());
            values.put("lastUpdateTime", p.getLastUpdateTime());

            // Each entity goes to updateOrInsertOneData, and count sums what it returns; an empty
            // list yields 0.
            count += AppData.getDBInstance()
                    .updateOrInsertOneData(values, "com_pelvaro_pda_entiy_Inner_SaveErrorCategory");
        }
        AppData.getDBInstance().setTransactionSuccessful();
        } finally {
        AppData.getDBInstance().endTransaction();
        }

        return count;
    }
}
