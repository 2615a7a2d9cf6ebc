/*
 * Records one transfer scan of a bill: the bill number, scan time, employee, tray center, upload
 * state and display fields. Identity depends only on billNo and moveScanTime, so equal entities
 * collapse to one entry in hash-based sets and maps even when their other fields differ.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

public class ExpressTransferEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String billNo;
    /**
     * Kept as a Long wrapper so an absent time can be null, and equals and hashCode allow for
     * that.
     */
    private Long moveScanTime;
    private String moveScanEmpNo;
    private String moveScanEmp;
    private String moveTrayCenterNo;
    private String moveTrayCenter;
    /**
     * Primitive int, 0 until set; it has no part in equality.
     */
    private int uploadStatus;
    private String transferTime4Display;
    /**
     * Not part of equality, so two records with different type values but the same bill and time
     * count as equal.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTransferTime4Display() {
        return transferTime4Display;
    }

    public void setTransferTime4Display(String transferTime4Display) {
        this.transferTime4Display = transferTime4Display;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getMoveScanTime() {
        return moveScanTime;
    }

    public void setMoveScanTime(Long moveScanTime) {
        this.moveScanTime = moveScanTime;
    }

    public String getMoveScanEmpNo() {
        return moveScanEmpNo;
    }

    public void setMoveScanEmpNo(String moveScanEmpNo) {
        this.moveScanEmpNo = moveScanEmpNo;
    }

    public String getMoveScanEmp() {
        return moveScanEmp;
    }

    public void setMoveScanEmp(String moveScanEmp) {
        this.moveScanEmp = moveScanEmp;
    }

    public String getMoveTrayCenterNo() {
        return moveTrayCenterNo;
    }

    public void setMoveTrayCenterNo(String moveTrayCenterNo) {
        this.moveTrayCenterNo = moveTrayCenterNo;
    }

    public String getMoveTrayCenter() {
        return moveTrayCenter;
    }

    public void setMoveTrayCenter(String moveTrayCenter) {
        this.moveTrayCenter = moveTrayCenter;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once; a null or another class fails the instanceof test.
        if (this == o) return true;
        if (!(o instanceof ExpressTransferEntity)) return false;
        ExpressTransferEntity other = (ExpressTransferEntity) o;
        // Two nulls count as equal for each key field. For example, bill "A" with time null equals
        // another bill "A" with time null.
        return (getBillNo() == null ? other.getBillNo() == null : getBillNo().equals(other.getBillNo()))
                && (getMoveScanTime() == null ? other.getMoveScanTime() == null : getMoveScanTime().equals(other.getMoveScanTime()));
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals: it hashes the same two fields, and a null field adds
        // 0. Changing billNo or moveScanTime after the object is put in a HashSet or used as a
        // HashMap key leaves it under the wrong bucket.
        int result = getBillNo() == null ? 0 : getBillNo().hashCode();
        // Combines the two hashes as 31 × hash(billNo) + hash(time); both null gives 0.
        result = 31 * result + (getMoveScanTime() == null ? 0 : getMoveScanTime().hashCode());
        return result;
    }
}
