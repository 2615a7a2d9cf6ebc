/*
 * Carries one internal exception report for a waybill: who reported it and when, the reporting
 * site, the discrepancy type, category and code, the responsible person, and a list of picture
 * attachments held as InnerExceptionAttachEntity objects. The report and its attachments travel
 * together, so serializing a report also writes every attachment in its list, content strings
 * included. No method checks fields or links them to each other.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class InnerExceptionReportEntity implements Serializable {
    // 允许在网络上传送对象、对象持久化
    private static final long serialVersionUID = 1L;

    /**
     * 运单号
     */
    private String ewbNo;

    /**
     * 上报站点名称
     */
    private String reportSiteName;

    /**
     * 操作人
     */
    private String creator;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 上报人名字
     */
    private String reportManName;
    /**
     * 上报人code
     */
    private String reportManCode;
    /**
     * 上报时间
     */
    private Date reportTime;

    /**
     * The type and category ids are Strings; nothing here checks that a category belongs to its
     * type.
     */
    private String discrepancyTypeId;

    private String discrepancyCategoryId;

    /**
     * 责任人编号
     */
    private String responsibleManCode;

    /**
     * 责任人名称
     */
    private String responsibleManName;
    /**
     * 业务编码
     */
    private String discrepancyCode;

    public String getDiscrepancyCode() {
        return discrepancyCode;
    }

    public void setDiscrepancyCode(String discrepancyCode) {
        this.discrepancyCode = discrepancyCode;
    }

    public String getResponsibleManCode() {
        return responsibleManCode;
    }

    public void setResponsibleManCode(String responsibleManCode) {
        this.responsibleManCode = responsibleManCode;
    }

    public String getResponsibleManName() {
        return responsibleManName;
    }

    public void setResponsibleManName(String responsibleManName) {
        this.responsibleManName = responsibleManName;
    }

    public String getDiscrepancyTypeId() {
        return discrepancyTypeId;
    }

    public void setDiscrepancyTypeId(String discrepancyTypeId) {
        this.discrepancyTypeId = discrepancyTypeId;
    }

    public String getDiscrepancyCategoryId() {
        return discrepancyCategoryId;
    }

    public void setDiscrepancyCategoryId(String discrepancyCategoryId) {
        this.discrepancyCategoryId = discrepancyCategoryId;
    }

    /**图片附件列表*/
    private List<InnerExceptionAttachEntity> attachList;

    public String getReportSiteName() {
        return reportSiteName;
    }

    public void setReportSiteName(String reportSiteName) {
        this.reportSiteName = reportSiteName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * createTime and reportTime are separate Dates, and neither is filled in automatically.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getReportManCode() {
        return reportManCode;
    }

    public void setReportManCode(String reportManCode) {
        this.reportManCode = reportManCode;
    }

    public String getReportManName() {
        return reportManName;
    }

    public void setReportManName(String reportManName) {
        this.reportManName = reportManName;
    }

    public Date getReportTime() {
        return reportTime;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this report; it is null
     * until setAttachList is called.
     */
    public List<InnerExceptionAttachEntity> getAttachList() {
        return attachList;
    }

    public void setAttachList(List<InnerExceptionAttachEntity> attachList) {
        this.attachList = attachList;
    }
}
