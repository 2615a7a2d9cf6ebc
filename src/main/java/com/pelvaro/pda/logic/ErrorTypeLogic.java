/*
 * Persists problem types into a local table and reads them back through a raw where clause.
 * insertSite stamps every row of a batch with one timestamp taken at the start of the call, in
 * place of each entity's own time value. It writes the whole batch inside a single transaction.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ErrorType;
import com.pelvaro.pda.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ErrorTypeLogic {
    public static List<ErrorType> Query(String whereSql) {
        List<ErrorType> userList = new ArrayList<ErrorType>();
        Cursor c = AppData.getDBInstance().QueryRows(whereSql, null,
                "com_pelvaro_pda_entiy_SaveErrorData");
        try {
            if (c != null) {
                // With zero rows the empty list comes back immediately, and finally still closes
                // the cursor.
                if (c.getCount() == 0) return userList;

                // Ids are read with getLong and flags with getInt, so each column comes back as a
                // number rather than text.
                while (c.moveToNext()) {

                    ErrorType user = new ErrorType();
                    user.setLastTime(c.getString(c.getColumnIndex("lastTime")));
                    user.setParentId(c.getLong(c.getColumnIndex("parentId")));
                    user.setSlipTypeCode(c.getString(c.getColumnIndex("slipTypeCode")));
                    user.setSlipTypeIdLB(c.getLong(c.getColumnIndex("slipTypeIdLB")));
                    user.setSlipTypeName(c.getString(c.getColumnIndex("slipTypeName")));
                    user.setStatus(c.getInt(c.getColumnIndex("status")));
                    user.setIsOutDutySite(c.getInt(c.getColumnIndex("isOutDutySite")));
                    user.setIsPicUp(c.getInt(c.getColumnIndex("isPicUp")));
                    user.setIsPieceUse(c.getInt(c.getColumnIndex("isPieceUse")));
                    user.setIsRequiredEwbno(c.getInt(c.getColumnIndex("isRequiredEwbno")));
                    user.setIsSyncPda(c.getInt(c.getColumnIndex("isSyncPda")));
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
     * @category 插入问题件类型
     */
    static public int insertSite(List<ErrorType> lstAll) {
        int count = 0;
        AppData.getDBInstance();
        // The timestamp is taken once before the loop, so all rows written in this call share the
        // same lastTime; for example, a batch of 50 types gets one identical timestamp.
        String s2 = TimeUtils.getCurrentTimeInString();
        // The transaction spans the whole loop and is marked successful and ended only after every
        // entity is written.
        AppData.getDBInstance().beginTransaction();
        for (ErrorType p : lstAll) {
            ContentValues values = new ContentValues();
            values.put("slipTypeIdLB", p.getSlipTypeIdLB());
            values.put("slipTypeCode", p.getSlipTypeCode());
            values.put("slipTypeName", p.getSlipTypeName());
            values.put("parentId", p.getParentId());
            values.put("status", p.getStatus());
            values.put("lastTime", s2);
            values.put("isOutDutySite", p.getIsOutDutySite());
            values.put("isPicUp", p.getIsPicUp());
            values.put("isPieceUse", p.getIsPieceUse());
            values.put("isRequiredEwbno", p.getIsRequiredEwbno());
            values.put("isSyncPda", p.getIsSyncPda());

            // count sums the value updateOrInsertOneData returns for each entity. An empty list
            // returns 0 after an empty transaction.
            count += AppData.getDBInstance()
                    .updateOrInsertOneData(values, "com_pelvaro_pda_entiy_SaveErrorData");
        }
        AppData.getDBInstance().setTransactionSuccessful();
        AppData.getDBInstance().endTransaction();

        return count;
    }
}
