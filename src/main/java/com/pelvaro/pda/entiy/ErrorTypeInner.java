/*
 * Holds one problem-type sub-category as a row of string fields: type, number and spelling codes,
 * name, parent category name, penalty and reward amounts, description, last update time, and
 * required and in-use flags. Every value is kept as text, including the amounts and the flags, and
 * the class has only getters and setters. Any parsing, defaulting or comparison of these values
 * therefore falls to callers, which must allow for null as well as for text that is not numeric.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 问题件类型（小类），表 com_pelvaro_pda_entiy_Inner_SaveErrorType
 */
public class ErrorTypeInner implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 类型编码 */
    private String typeCode;
    /** 编号 */
    private String numberCode;
    /** 拼音缩略 */
    private String spellCode;
    /** 类型名称 */
    private String typeName;
    /** 所属大类名称 */
    private String categoryName;
    /** 罚款金额 */
    private String punishMoney;
    /** 奖励金额 */
    private String rewardMoney;
    /** 描述 */
    private String description;
    /**
     * Plain text with no format fixed here.
     */
    private String lastUpdateTime;
    /** 是否必填 */
    private String isRequired;
    /** 是否使用 */
    private String isused;

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getNumberCode() {
        return numberCode;
    }

    public void setNumberCode(String numberCode) {
        this.numberCode = numberCode;
    }

    public String getSpellCode() {
        return spellCode;
    }

    public void setSpellCode(String spellCode) {
        this.spellCode = spellCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Returns the amount as stored text; a caller needing a number must parse it and handle null
     * or non-numeric text.
     */
    public String getPunishMoney() {
        return punishMoney;
    }

    public void setPunishMoney(String punishMoney) {
        this.punishMoney = punishMoney;
    }

    /**
     * Like the penalty, the reward is text and may be null.
     */
    public String getRewardMoney() {
        return rewardMoney;
    }

    public void setRewardMoney(String rewardMoney) {
        this.rewardMoney = rewardMoney;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Returns the flag as text with no default; it is null when never set.
     */
    public String getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(String isRequired) {
        this.isRequired = isRequired;
    }

    /**
     * Text flag like isRequired; this class does not interpret its value.
     */
    public String getIsused() {
        return isused;
    }

    public void setIsused(String isused) {
        this.isused = isused;
    }
}
