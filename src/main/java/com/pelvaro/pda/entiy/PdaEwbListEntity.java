/*
 * Serializable group of waybills that forms one task list, such as a pickup or loading task, with
 * its task and list numbers, type and status flags, owning and next sites, vehicle plate, times
 * and the list of PdaEwbInfoEntity entries. Fields are only stored and returned; no method checks
 * the flags against their documented codes or keeps ticketCount in step with the size of
 * ewbInfoList. Serializing an instance also writes every contained entry together with its
 * sub-waybill lists.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.List;

public class PdaEwbListEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held as plain text and null until setTransportState is called.
     */
    private String transportState;

    private String taskNo;
    /*
     * 接货任务运单标识  0：复核 1：派送
     */
    private Integer ewbsType;

    /*
     * 平台编码
     */
    private String platformCode;
    /*
     * 保存时间编号
     */
    private String saveTime;

    /*
     * 运单集合标识  0：接货任务 1：装车任务
     */
    private Integer ewbListType;

    /*
     * 运单集合编号
     */
    private String ewbsListNo;

    /*
     * 运单集合状态  0：复核完毕 -1：未复核
     */
    private Integer ewbListStatus;

    /*
     * 拥有者站名称（创建运单装车线点）
     */
    private String siteName;

    /*
     * 拥有者站编号（创建运单的装车线点）
     */
    private String siteCode;

    /*
     * 下一站站名
     */
    private String nextSiteName;
    /*
     * 下一站站编码
     */
    private String nextSiteCode;
    /*
     * 车牌号
     */
    private String carNo;
    /*
     * 创建时间
     */
    private String createdTime;
    /*
     * 运单列表
     */
    private List<PdaEwbInfoEntity> ewbInfoList;

    /*运单数*/
    private Integer ticketCount;


    /**
     * Returns the stored count, not ewbInfoList.size(): adding three entries to the list leaves
     * this value unchanged, and it is null until first set.
     */
    public Integer getTicketCount() {
        return ticketCount;
    }

    public void setTicketCount(Integer ticketCount) {
        this.ticketCount = ticketCount;
    }

    public String getTransportState() {
        return transportState;
    }

    public void setTransportState(String transportState) {
        this.transportState = transportState;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    /**
     * The type, list type and list status flags are Integer wrappers. An unset flag is null, and
     * comparing it with == against an int unboxes it and throws NullPointerException.
     */
    public Integer getEwbsType() {
        return ewbsType;
    }

    public void setEwbsType(Integer ewbsType) {
        this.ewbsType = ewbsType;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    /**
     * saveTime and createdTime are text, so their format and ordering come from whatever string
     * the caller stores.
     */
    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public Integer getEwbListType() {
        return ewbListType;
    }

    public void setEwbListType(Integer ewbListType) {
        this.ewbListType = ewbListType;
    }

    public String getEwbsListNo() {
        return ewbsListNo;
    }

    public void setEwbsListNo(String ewbsListNo) {
        this.ewbsListNo = ewbsListNo;
    }

    public Integer getEwbListStatus() {
        return ewbListStatus;
    }

    public void setEwbListStatus(Integer ewbListStatus) {
        this.ewbListStatus = ewbListStatus;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getNextSiteName() {
        return nextSiteName;
    }

    public void setNextSiteName(String nextSiteName) {
        this.nextSiteName = nextSiteName;
    }

    public String getNextSiteCode() {
        return nextSiteCode;
    }

    public void setNextSiteCode(String nextSiteCode) {
        this.nextSiteCode = nextSiteCode;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this task list; a list that
     * was never set stays null rather than becoming empty.
     */
    public List<PdaEwbInfoEntity> getEwbInfoList() {
        return ewbInfoList;
    }

    public void setEwbInfoList(List<PdaEwbInfoEntity> ewbInfoList) {
        this.ewbInfoList = ewbInfoList;
    }
}
