/*
 * Serializable holder for one duty-site row tied to a slip by slipId, with site, charge item,
 * amount, handling and score fields. Every field is a wrapper or reference type, so any of them
 * can be null when the source left it out. Plain getters and setters move values in and out with
 * no checks, and toString prints them all on one line.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.Date;

/***
 * 责任部门实体
 */
public class SlipDutysiteEntity implements Serializable {

    private static final long serialVersionUID = 5454155825314635342L;

    private String slipId;

    private String siteCode;

    /**
     * chargeItemId, slipDutyId and slipDutyEmpId are Long ids, kept apart from the String slipId
     * and siteCode.
     */
    private Long chargeItemId;

    private Double amount;

    private Long slipDutyId;

    private Integer siteType;

    /**
     * The getter returns the stored Date object itself, so a caller that changes it also changes
     * this entity.
     */
    private Date handedate;

    private Integer handleType;

    private Integer scoreMode;

    private Double handleScore;

    private Long slipDutyEmpId;

    public String getSlipId() {
        return slipId;
    }

    public void setSlipId(String slipId) {
        this.slipId = slipId;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public Long getChargeItemId() {
        return chargeItemId;
    }

    public void setChargeItemId(Long chargeItemId) {
        this.chargeItemId = chargeItemId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Long getSlipDutyId() {
        return slipDutyId;
    }

    public void setSlipDutyId(Long slipDutyId) {
        this.slipDutyId = slipDutyId;
    }

    public Integer getSiteType() {
        return siteType;
    }

    public void setSiteType(Integer siteType) {
        this.siteType = siteType;
    }

    public Date getHandedate() {
        return handedate;
    }

    public void setHandedate(Date handedate) {
        this.handedate = handedate;
    }

    public Integer getHandleType() {
        return handleType;
    }

    public void setHandleType(Integer handleType) {
        this.handleType = handleType;
    }

    public Integer getScoreMode() {
        return scoreMode;
    }

    public void setScoreMode(Integer scoreMode) {
        this.scoreMode = scoreMode;
    }

    public Double getHandleScore() {
        return handleScore;
    }

    public void setHandleScore(Double handleScore) {
        this.handleScore = handleScore;
    }

    public Long getSlipDutyEmpId() {
        return slipDutyEmpId;
    }

    public void setSlipDutyEmpId(Long slipDutyEmpId) {
        this.slipDutyEmpId = slipDutyEmpId;
    }

    /**
     * Static accessor that exposes the serialVersionUID constant; it belongs to the class, not to
     * any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * The printed label reads SlipDutysiteVO rather than the class name, so searches of log output
     * need that prefix.
     */
    @Override
    public String toString() {
        return "SlipDutysiteVO [slipId=" + slipId + ", siteCode=" + siteCode
                + ", chargeItemId=" + chargeItemId + ", amount=" + amount
                + ", slipDutyId=" + slipDutyId + ", siteType=" + siteType
                + ", handedate=" + handedate + ", handleType=" + handleType
                + ", scoreMode=" + scoreMode + ", handleScore=" + handleScore
                + ", slipDutyEmpId=" + slipDutyEmpId
                + "]";
    }
}
