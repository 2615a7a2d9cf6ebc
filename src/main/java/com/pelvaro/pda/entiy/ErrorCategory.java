/*
 * Describes one top-level problem-item category with its code, name, in-use flag, number code,
 * pinyin abbreviation and update time. The fields are public and also have getters and setters, so
 * direct field access and the accessors read and write the same values.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 问题件类型（大类）
 */
public class ErrorCategory implements Serializable {
    private static final long serialVersionUID = 1L;
    public String categoryCode;
    public String categoryName;
    /**
     * Held as a String, not a boolean, so callers compare text values.
     */
    public String isused;//是否使用
    public String numberCode;//编号
    public String spellCode;//拼音缩略
    public String lastUpdateTime;

    public String getIsused() {
        return isused;
    }

    public void setIsused(String isused) {
        this.isused = isused;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
