/*
 * Checks waybill-number validation through EwbRuleUtil.checkRules against rules stored by
 * EwbRuleLogic. With no rules stored, every number passes. Once a ten-digit main rule and a
 * fourteen-digit sub rule are inserted, the type argument chooses the rule: "2" checks against the
 * main rule, "1" against the sub rule, and "0" accepts either. An empty number returns 2 instead
 * of 1 or 0.
 */
package com.pelvaro.pda;

import static org.junit.Assert.assertEquals;

import com.pelvaro.pda.activity.MainActivity;
import com.pelvaro.pda.entiy.EwbRule;
import com.pelvaro.pda.logic.EwbRuleLogic;
import com.pelvaro.pda.utils.EwbRuleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Waybill rules: stored through EwbRuleLogic in the shipped database, checked by EwbRuleUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class EwbRuleTest {

    /**
     * Builds an unsaved rule with only its dictionary name and its regular expression set;
     * insertEwbRule stores the list.
     */
    private static EwbRule rule(String dictName, String value) {
        EwbRule r = new EwbRule();
        r.setDictName(dictName);
        r.setEwbRuleValue(value);
        return r;
    }

    @Test
    public void numbersAreCheckedAgainstTheStoredRules() {
        Robolectric.buildActivity(MainActivity.class).setup();   // copies the shipped PDA.db
        assertEquals("no rules yet: every number passes", 1, EwbRuleUtil.checkRules("X1", "2"));

        List<EwbRule> rules = new ArrayList<>();
        rules.add(rule("主单", "\\d{10}"));
        rules.add(rule("子单", "\\d{14}"));
        EwbRuleLogic.insertEwbRule(rules);

        assertEquals(2, EwbRuleUtil.checkRules("", "2"));
        assertEquals(1, EwbRuleUtil.checkRules("8000000001", "2"));
        // An eleven-digit number fails the ten-digit rule, so the pattern must cover the whole
        // string rather than match a prefix.
        assertEquals("the whole number must match", 0, EwbRuleUtil.checkRules("80000000010", "2"));
        assertEquals("a piece number is no waybill", 0, EwbRuleUtil.checkRules("80000000010001", "2"));
        assertEquals(1, EwbRuleUtil.checkRules("80000000010001", "1"));
        assertEquals("either kind", 1, EwbRuleUtil.checkRules("80000000010001", "0"));
    }
}
