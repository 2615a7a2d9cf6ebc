/*
 * Checks a waybill number against the regex rules stored through EwbRuleLogic.
 */
package com.pelvaro.pda.utils;

import com.pelvaro.pda.entiy.EwbRule;
import com.pelvaro.pda.logic.EwbRuleLogic;

import java.util.List;

public class EwbRuleUtil {

    /**
     * Returns 2 for an empty number, 1 if any selected rule fully matches, and 0 if rules exist
     * but none match. It also returns 1 when no rules are found or the lookup throws, for example
     * when whereSql is null. With a single rule \d{10}, "1234567890" gives 1 and "12345" gives 0.
     */
    public static int checkRules(String ewb, String whereSql) {
        int ewbStatic = 0;
        if (StringUtils.isEmpty(ewb)) {
            ewbStatic = 2;
        } else {
            try {
                List<EwbRule> EwbRules;
                if (whereSql.equals("1"))//子单
                    EwbRules = EwbRuleLogic.Query("dictName = '子单'");
                else if (whereSql.equals("2"))//主单
                    EwbRules = EwbRuleLogic.Query("dictName = '主单'");
                else//子单 主单 全匹配
                    EwbRules = EwbRuleLogic.Query("dictName = '主单' or dictName = '子单'");
                if (EwbRules != null && EwbRules.size() > 0) {
                    for (EwbRule rule : EwbRules) {
                        // String.matches needs the whole number to match the pattern, not just
                        // part of it.
                        if (ewb.matches(rule.getEwbRuleValue())) {
                            ewbStatic = 1;
                            break;
                        }
                    }
                } else {
                    ewbStatic = 1;
                }
            } catch (Exception e) {
                ewbStatic = 1;
                e.printStackTrace();
            }
        }
        return ewbStatic;
    }
}
