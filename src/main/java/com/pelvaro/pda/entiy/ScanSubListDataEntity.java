package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 交接单首次扫描通知
 */
public class ScanSubListDataEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 交接单号 */
    private String ewbsListNo;
    /** 0 装车 1 卸车 */
    private String type;
    /** 首单扫描时间 */
    private String firstBillDate;
    private String userCode;
    private String userName;
    /** 月台号 */
    private String platformCode;
    /** 发出网点 */
    private String outSiteName;
    private int outSiteId;
    private String siteName;
    /** 下一站 */
    private String nextSiteName;
    private int nextSiteId;
    private String createdTime;
    /** 网点id */
    private String siteId;

    public String getEwbsListNo() {
        return ewbsListNo;
    }

    public void setEwbsListNo(String ewbsListNo) {
        this.ewbsListNo = ewbsListNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirstBillDate() {
        return firstBillDate;
    }

    public void setFirstBillDate(String firstBillDate) {
        this.firstBillDate = firstBillDate;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getOutSiteName() {
        return outSiteName;
    }

    public void setOutSiteName(String outSiteName) {
        this.outSiteName = outSiteName;
    }

    public int getOutSiteId() {
        return outSiteId;
    }

    public void setOutSiteId(int outSiteId) {
        this.outSiteId = outSiteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getNextSiteName() {
        return nextSiteName;
    }

    public void setNextSiteName(String nextSiteName) {
        this.nextSiteName = nextSiteName;
    }

    public int getNextSiteId() {
        return nextSiteId;
    }

    public void setNextSiteId(int nextSiteId) {
        this.nextSiteId = nextSiteId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
}
