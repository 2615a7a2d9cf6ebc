/*
 * Serializable main record for one slip, naming its waybill, car, discoverer, applicant site,
 * handling state and audit text, and owning three child lists: duty sites, attachments and handle
 * steps. Callers fill it through setters and read it back the same way; none of the accessors
 * check or copy values. The child lists stay null until set, unlike the lazily created collections
 * in TaryBean, so readers must test for null before iterating.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/***
 * 异单-主表实体
 */
public class SlipMainEntity implements Serializable {

    /**
     * Same literal as in SlipDutysiteEntity and SlipHandleEntity; each class's UID is compared on
     * its own during deserialization.
     */
    private static final long serialVersionUID = 5454155825314635342L;

    private String slipId;

    private Long slipTypeId;

    private String ewbNo;

    private String carNo;

    private Integer abnormalNo;

    private String discovererCode;

    private String discoverSiteCode;

    private Long applySiteId;

    private String applyReason;

    private String applyContents;

    private Integer handleStatus;

    private Date handleTime;

    /**
     * createdBy is a String while modifiedBy is a Long, so the two audit fields cannot be compared
     * or swapped directly.
     */
    private String createdBy;

    private Date createdTime;

    private Long modifiedBy;

    private Date modifiedTime;

    private Integer rdStatus;

    private Double calcWeight;

    private String auditErrorInfo;

    /**
     * Serializing this object also serializes the runtime list objects in these fields and their
     * elements; SlipDutysiteEntity and SlipHandleEntity implement Serializable, and the list
     * implementations set here must too, or writeObject throws NotSerializableException.
     */
    private List<SlipDutysiteEntity> slipDutyList;

    private List<GlobalAttachmentEntity> globalAttachmentList;

    private List<SlipHandleEntity> slipHandleList;


    /**
     * Returns the stored list itself; adding or removing through it changes this entity's list.
     */
    public List<SlipDutysiteEntity> getSlipDutyList() {
        return slipDutyList;
    }

    public void setSlipDutyList(List<SlipDutysiteEntity> slipDutyList) {
        this.slipDutyList = slipDutyList;
    }

    public List<SlipHandleEntity> getSlipHandleList() {
        return slipHandleList;
    }

    public void setSlipHandleList(List<SlipHandleEntity> slipHandleList) {
        this.slipHandleList = slipHandleList;
    }

    public List<GlobalAttachmentEntity> getGlobalAttachmentList() {
        return globalAttachmentList;
    }

    public void setGlobalAttachmentList(
            List<GlobalAttachmentEntity> globalAttachmentList) {
        this.globalAttachmentList = globalAttachmentList;
    }

    /**
     * getCreatedBy sits apart from setCreatedBy further down; both touch the same field.
     */
    public String getCreatedBy() {
        return createdBy;
    }

    public String getAuditErrorInfo() {
        return auditErrorInfo;
    }

    public void setAuditErrorInfo(String auditErrorInfo) {
        this.auditErrorInfo = auditErrorInfo;
    }

    public String getSlipId() {
        return slipId;
    }

    public void setSlipId(String slipId) {
        this.slipId = slipId;
    }

    public Long getSlipTypeId() {
        return slipTypeId;
    }

    public void setSlipTypeId(Long slipTypeId) {
        this.slipTypeId = slipTypeId;
    }

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public Integer getAbnormalNo() {
        return abnormalNo;
    }

    public void setAbnormalNo(Integer abnormalNo) {
        this.abnormalNo = abnormalNo;
    }

    public String getDiscovererCode() {
        return discovererCode;
    }

    public void setDiscovererCode(String discovererCode) {
        this.discovererCode = discovererCode;
    }

    public String getDiscoverSiteCode() {
        return discoverSiteCode;
    }

    public void setDiscoverSiteCode(String discoverSiteCode) {
        this.discoverSiteCode = discoverSiteCode;
    }

    /**
     * setApplyReason and setApplyReson further down both write applyReason, so either spelling
     * updates the same value.
     */
    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getApplyContents() {
        return applyContents;
    }

    public void setApplyContents(String applyContents) {
        this.applyContents = applyContents;
    }

    public Long getApplySiteId() {
        return applySiteId;
    }

    public void setApplySiteId(Long applySiteId) {
        this.applySiteId = applySiteId;
    }

    public Integer getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(Integer handleStatus) {
        this.handleStatus = handleStatus;
    }

    /**
     * handleTime, createdTime and modifiedTime are returned as the same mutable Date objects that
     * were stored.
     */
    public Date getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(Date handleTime) {
        this.handleTime = handleTime;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Long getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(Long modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Date getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Integer getRdStatus() {
        return rdStatus;
    }

    public void setRdStatus(Integer rdStatus) {
        this.rdStatus = rdStatus;
    }

    /**
     * Static read of the serialVersionUID constant, not tied to any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * calcWeight is a nullable Double; no unit or rounding is applied here.
     */
    public Double getCalcWeight() {
        return calcWeight;
    }

    public void setCalcWeight(Double calcWeight) {
        this.calcWeight = calcWeight;
    }

    public String getApplyReason() {
        return applyReason;
    }

    /**
     * Second setter for applyReason, matching setApplyReason above in effect.
     */
    public void setApplyReson(String applyReason) {
        this.applyReason = applyReason;
    }

}
