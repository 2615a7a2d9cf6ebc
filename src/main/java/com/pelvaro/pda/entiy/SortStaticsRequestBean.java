/*
 * Serializable request carrying a site code, sorter code and sort time, all as strings.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape and any change to the
 * fields alters it.
 */
public class SortStaticsRequestBean implements Serializable {

    private String siteCode;
    private String sortUserCode;
    private String sortTime;

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getSortUserCode() {
        return sortUserCode;
    }

    public void setSortUserCode(String sortUserCode) {
        this.sortUserCode = sortUserCode;
    }

    public String getSortTime() {
        return sortTime;
    }

    public void setSortTime(String sortTime) {
        this.sortTime = sortTime;
    }

    /**
     * Each value is wrapped in single quotes, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "SortStaticsRequestBean{" +
                "siteCode='" + siteCode + '\'' +
                ", sortUserCode='" + sortUserCode + '\'' +
                ", sortTime='" + sortTime + '\'' +
                '}';
    }
}
