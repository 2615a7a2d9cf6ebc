/*
 * Keeps waybill rules in a local table. Query reads the matching rows as name, value and remark
 * triples. insertEwbRule upserts a list of rules in one transaction, and Delete removes rows
 * matching a raw where clause.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.EwbRule;

import java.util.ArrayList;
import java.util.List;

/**
 * 运单规则逻辑处理
 */
public class EwbRuleLogic {
    /**
     * Returns an empty list when nothing matches. A null cursor or a mapping exception is caught,
     * and the rows already read are kept.
     */
    public static List<EwbRule> Query(String whereSql) {
        List<EwbRule> ewbRuleList = new ArrayList<>();
        Cursor c = AppData.getDBInstance().QueryRows(whereSql, null,
                "com_pelvaro_pda_ewb_rule");
        try {
            // Each row becomes a new EwbRule holding only the three stored columns.
            while (c.moveToNext()) {
                EwbRule ewbRule = new EwbRule();
                ewbRule.setDictName(c.getString(c.getColumnIndex("dictName")));
                ewbRule.setEwbRuleValue(c.getString(c.getColumnIndex("ewbRuleValue")));
                ewbRule.setRemark(c.getString(c.getColumnIndex("remark")));
                ewbRuleList.add(ewbRule);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ewbRuleList;
    }

    public static int insertEwbRule(List<EwbRule> lstEwbRule) {
        int count = 0;
        // All rules are written in one transaction, which is marked successful only after the loop
        // finishes.
        AppData.getDBInstance().beginTransaction();
        for (EwbRule p : lstEwbRule) {
            ContentValues values = new ContentValues();
            values.put("ewbRuleValue", p.getEwbRuleValue());
            values.put("dictName", p.getDictName());
            values.put("remark", p.getRemark());
            // count adds up what updateOrInsertOneData returns for each rule, so an empty list
            // gives 0.
            count += AppData.getDBInstance().updateOrInsertOneData(values,
                    "com_pelvaro_pda_ewb_rule");
        }
        AppData.getDBInstance().setTransactionSuccessful();
        AppData.getDBInstance().endTransaction();

        return count;
    }

    public static boolean Delete(String whereSql) {
        // Returns the flag that deleteTitle reports for the clause.
        boolean flag = AppData.getDBInstance().deleteTitle(whereSql,
                "com_pelvaro_pda_ewb_rule");
        return flag;
    }
}
