package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 网点，表 com_pelvaro_pda_entiy_Site
 */
public class Site implements Serializable {
    private static final long serialVersionUID = 1L;

    private int siteId;
    /** 网点编码 */
    private String siteCode;
    /** 网点名称 */
    private String siteName;
    /** 拼音 */
    private String sitePinyin;
    /** 网点类型 */
    private String siteType;
    /** 上级网点编码 */
    private String parentSiteCode;
    /** 1 可用 */
    private int rdStatus;
    /** 本地更新时间 */
    private String lastTime;
    /** 1 已下载员工 */
    private String isDownload;

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSitePinyin() {
        return sitePinyin;
    }

    public void setSitePinyin(String sitePinyin) {
        this.sitePinyin = sitePinyin;
    }

    public String getSiteType() {
        return siteType;
    }

    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }

    public String getParentSiteCode() {
        return parentSiteCode;
    }

    public void setParentSiteCode(String parentSiteCode) {
        this.parentSiteCode = parentSiteCode;
    }

    public int getRdStatus() {
        return rdStatus;
    }

    public void setRdStatus(int rdStatus) {
        this.rdStatus = rdStatus;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(String isDownload) {
        this.isDownload = isDownload;
    }
}
