/*
 * Describes one problem-item type node. parentId links it to a parent type, and the flag fields
 * hold Integer codes such as whether a waybill must be created. Every accessor passes its field
 * through unchanged, and toString prints every field except _id.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

public class ErrorType implements Serializable {
    /**
     * Changing this value breaks reading back instances serialized with the old value.
     */
    private static final long serialVersionUID = 5017671180631995100L;

    /**
     * Plain int defaulting to 0, unlike the wrapper-typed fields.
     */
    private int _id;

    /**
     * 问题件问题类型ID
     */
    private Long slipTypeIdLB;

    /**
     * 问题件问题类型代码
     */
    private String slipTypeCode;

    /**
     * 问题件问题类型名称
     */
    private String slipTypeName;

    /**
     * 上级问题件类型id
     */
    private Long parentId;

    /**
     * 问题件类型最后一次更新时间
     */
    private String lastTime;

    /**
     * 是否有页面上的数据：0：没有  1：有  2：子节点非子节点（需要去选择子节点数据）
     */
    public Integer status;

    /**
     * This flag and the ones after it are Integer wrappers that stay null until set, so callers
     * must check for null before unboxing or comparing with ==.
     */
    private Integer isSyncPda;

    private Integer isOutDutySite;

    private Integer isPicUp;

    private Integer isPieceUse;

    /**
     * 是否自建运单 0：非自建 1：自建
     */
    private Integer isRequiredEwbno;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public Long getSlipTypeIdLB() {
        return slipTypeIdLB;
    }

    public void setSlipTypeIdLB(Long slipTypeIdLB) {
        this.slipTypeIdLB = slipTypeIdLB;
    }

    public String getSlipTypeCode() {
        return slipTypeCode;
    }

    public void setSlipTypeCode(String slipTypeCode) {
        this.slipTypeCode = slipTypeCode;
    }

    public String getSlipTypeName() {
        return slipTypeName;
    }

    public void setSlipTypeName(String slipTypeName) {
        this.slipTypeName = slipTypeName;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public Integer getStatus() {
        // May return null; unboxing it into an int throws NullPointerException.
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getIsOutDutySite() {
        return isOutDutySite;
    }

    public void setIsOutDutySite(Integer isOutDutySite) {
        this.isOutDutySite = isOutDutySite;
    }

    public Integer getIsSyncPda() {
        return isSyncPda;
    }

    public void setIsSyncPda(Integer isSyncPda) {
        this.isSyncPda = isSyncPda;
    }

    public Integer getIsPicUp() {
        return isPicUp;
    }

    public void setIsPicUp(Integer isPicUp) {
        this.isPicUp = isPicUp;
    }

    public Integer getIsPieceUse() {
        return isPieceUse;
    }

    public void setIsPieceUse(Integer isPieceUse) {
        this.isPieceUse = isPieceUse;
    }

    public Integer getIsRequiredEwbno() {
        return isRequiredEwbno;
    }

    public void setIsRequiredEwbno(Integer isRequiredEwbno) {
        this.isRequiredEwbno = isRequiredEwbno;
    }

    @Override
    public String toString() {
        return "ErrorType{" +
                "slipTypeIdLB=" + slipTypeIdLB +
                ", slipTypeCode='" + slipTypeCode + '\'' +
                ", slipTypeName='" + slipTypeName + '\'' +
                ", parentId=" + parentId +
                ", lastTime='" + lastTime + '\'' +
                ", status=" + status +
                ", isSyncPda=" + isSyncPda +
                ", isOutDutySite=" + isOutDutySite +
                ", isPicUp=" + isPicUp +
                ", isPieceUse=" + isPieceUse +
                ", isRequiredEwbno=" + isRequiredEwbno +
                '}';
    }
}
