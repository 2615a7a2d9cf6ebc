/*
 * Holds one waybill-number rule as a name, a pattern string and a remark. The pattern is kept as
 * unparsed text.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 运单号规则，表 com_pelvaro_pda_ewb_rule（dictName 为“主单”或“子单”，ewbRuleValue 为正则）
 */
public class EwbRule implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 规则名称：主单/子单 */
    private String dictName;
    /** 规则（正则表达式） */
    private String ewbRuleValue;
    /** 备注 */
    private String remark;

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    /**
     * Returns the pattern unparsed; compiling it and matching numbers against it are left to
     * callers, as is handling a null or malformed pattern.
     */
    public String getEwbRuleValue() {
        return ewbRuleValue;
    }

    public void setEwbRuleValue(String ewbRuleValue) {
        this.ewbRuleValue = ewbRuleValue;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
