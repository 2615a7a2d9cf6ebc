/*
 * Stores internal-distribution problem types in a local table and reads them back. Query maps the
 * rows for a raw where clause onto entities field by field. insertSite upserts a list of entities
 * in one transaction that is ended in a finally block. Money amounts and the required flag are
 * read back as strings.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ErrorTypeInner;
import com.pelvaro.pda.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

//内配问题件
public class ErrorTypeInnerLogic {
    /**
     * Returns an empty list rather than null when there are no rows, when the cursor is null, or
     * when mapping throws before the first row is added.
     */
    public static List<ErrorTypeInner> Query(String whereSql) {
        List<ErrorTypeInner> userList = new ArrayList<ErrorTypeInner>();
        Cursor c = AppData.getDBInstance().QueryRows(whereSql, null,
                "com_pelvaro_pda_entiy_Inner_SaveErrorType");
        try {
            if (c != null) {
                // An empty result returns before the loop; finally still closes the cursor.
                if (c.getCount() == 0) return userList;

                while (c.moveToNext()) {

                    ErrorTypeInner user = new ErrorTypeInner();
                    user.setTypeCode(c.getString(c.getColumnIndex("typeCode")));
                    user.setNumberCode(c.getString(c.getColumnIndex("numberCode")));
                    user.setSpellCode(c.getString(c.getColumnIndex("spellCode")));
                    user.setTypeName(c.getString(c.getColumnIndex("typeName")));
                    user.setIsused(c.getString(c.getColumnIndex("isused")));
                    user.setCategoryName(c.getString(c.getColumnIndex("categoryName")));
                    // Reward and penalty amounts are read as text, with no numeric parsing here.
                    user.setPunishMoney(c.getString(c.getColumnIndex("punishMoney")));
                    user.setRewardMoney(c.getString(c.getColumnIndex("rewardMoney")));
                    user.setDescription(c.getString(c.getColumnIndex("description")));
                    user.setLastUpdateTime(c.getString(c.getColumnIndex("lastUpdateTime")));
                    user.setIsRequired(c.getString(c.getColumnIndex("isRequired")));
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
     * @category 插入内配问题件类型
     */
    static public int insertSite(List<ErrorTypeInner> lstAll) {
        int count = 0;
        AppData.getDBInstance();
        TimeUtils.getCurrentTimeInString();
        // The transaction is begun outside the try, so the finally block ends exactly this
        // transaction whether the loop completes or throws.
        AppData.getDBInstance().beginTransaction();
        try {
        for (ErrorTypeInner p : lstAll) {
            ContentValues values = new ContentValues();
            values.put("typeCode", p.getTypeCode());
            values.put("numberCode", p.getNumberCode());
            values.put("isused", p.getIsused());
            values.put("spellCode", p.getSpellCode());
            values.put("typeName", p.getTypeName());
            values.put("categoryName", p.getCategoryName());
            values.put("punishMoney", p.getPunishMoney());
            values.put("rewardMoney", p.getRewardMoney());
            values.put("description", p.getDescription());
            values.put("lastUpdateTime", p.getLastUpdateTime());
            values.put("isRequired", p.getIsRequired());

            // count accumulates the value updateOrInsertOneData returns for each entity; for an
            // empty list it stays 0.
            count += AppData.getDBInstance()
                    .updateOrInsertOneData(values, "com_pelvaro_pda_entiy_Inner_SaveErrorType");
        }
        // This is reached only when every entity was written. An exception skips it, so the
        // transaction ends unmarked and the exception reaches the caller.
        AppData.getDBInstance().setTransactionSuccessful();
        } finally {
        AppData.getDBInstance().endTransaction();
        }

        return count;
    }
}
