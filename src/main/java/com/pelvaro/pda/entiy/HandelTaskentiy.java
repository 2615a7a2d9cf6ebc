/*
 * Holds the fields of a task return request: handover number, return time, returning user, reason
 * and site id. Every field is a string with no checks, so format and required values are set by
 * whoever fills it.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 任务退回请求
 */
public class HandelTaskentiy implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 交接单号 */
    private String ewbsListNo;
    /** 退回时间 */
    private String backTime;
    /** 退回人 */
    private String backUser;
    /** 退回原因 */
    private String backReason;
    /** 网点id */
    private String siteId;

    public String getEwbsListNo() {
        return ewbsListNo;
    }

    public void setEwbsListNo(String ewbsListNo) {
        this.ewbsListNo = ewbsListNo;
    }

    /**
     * Plain text, so the time format is whatever the caller writes.
     */
    public String getBackTime() {
        return backTime;
    }

    public void setBackTime(String backTime) {
        this.backTime = backTime;
    }

    public String getBackUser() {
        return backUser;
    }

    public void setBackUser(String backUser) {
        this.backUser = backUser;
    }

    public String getBackReason() {
        return backReason;
    }

    public void setBackReason(String backReason) {
        this.backReason = backReason;
    }

    /**
     * The site id is text here, not a number.
     */
    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
