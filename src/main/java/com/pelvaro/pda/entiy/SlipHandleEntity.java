/*
 * Serializable record of one handling step on a slip, keyed by handleId and linked by slipId, with
 * status, creator, time, standard, description and reason fields. All fields are wrapper or
 * reference types and may be null; the accessors copy nothing and check nothing.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.Date;

public class SlipHandleEntity implements Serializable {

    /**
     * Holds the same literal as SlipDutysiteEntity and SlipMainEntity; serialization checks each
     * class's UID on its own, so the match ties nothing together.
     */
    private static final long serialVersionUID = 5454155825314635342L;

    private Long handleId;

    private String slipId;

    private String handleSiteCode;

    private Integer handleStatus;

    private String createdBy;

    /**
     * getCreatedTime returns this Date object itself, not a copy.
     */
    private Date createdTime;

    private String handleStandard;

    private String handleDesc;

    private Integer slipReason;

    public Long getHandleId() {
        return handleId;
    }

    public void setHandleId(Long handleId) {
        this.handleId = handleId;
    }

    public String getSlipId() {
        return slipId;
    }

    public void setSlipId(String slipId) {
        this.slipId = slipId;
    }

    public String getHandleSiteCode() {
        return handleSiteCode;
    }

    public void setHandleSiteCode(String handleSiteCode) {
        this.handleSiteCode = handleSiteCode;
    }

    public Integer getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(Integer handleStatus) {
        this.handleStatus = handleStatus;
    }

    public String getCreatedBy() {
        return createdBy;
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

    public String getHandleStandard() {
        return handleStandard;
    }

    public void setHandleStandard(String handleStandard) {
        this.handleStandard = handleStandard;
    }

    public String getHandleDesc() {
        return handleDesc;
    }

    public void setHandleDesc(String handleDesc) {
        this.handleDesc = handleDesc;
    }

    public Integer getSlipReason() {
        return slipReason;
    }

    public void setSlipReason(Integer slipReason) {
        this.slipReason = slipReason;
    }

    /**
     * Static access to the UID constant. With no toString override, instances print in Object's
     * default class name and hash code form.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }



}
