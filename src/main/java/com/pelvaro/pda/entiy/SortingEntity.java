/*
 * Serializable record of one sorting scan: sort type, pallet, destination site, sub and main bill
 * codes, sorter identity, customer type, device and time, plus an upload status flag. Every field
 * except uploadStatus is a String, so format and code checks fall to the code that fills it. A
 * fresh instance has uploadStatus 0, the not-uploaded state, until setUploadStatus changes it.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * app端分拣实体类
 */
public class SortingEntity implements Serializable {

    /**
     * Fixed at 1; keeping the same UID lets older serialized copies still load after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1;

    /**
     * 分拣类型：
     * 0：集包
     * 1：整单出港
     * 2：支线集包
     */
    private String type;


    /**
     * 托盘
     */
    private String palletCode;

    /**
     * 目的地三级码
     */
    private String siteCode;

    /**
     * desp 子单号
     */
    private String subBillCode;

    /**
     * desp 主单号
     */
    private String billCode;

    /**
     * 分拣人工号
     */
    private String sortUserCode;

    /**
     * 分拣人姓名
     */
    private String sortUserName;

    /**
     * 客户服务类型
     */
    private String customerType;

    /**
     * 扫描枪imei
     */
    private String deviceNo;

    /**
     * 扫描时间
     */
    private String sortTime;


    /**
     * 0 : 未上传成功，1：已上传成功
     */
    private int uploadStatus;


    /**
     * sortTime is a plain String; its layout is whatever the caller supplies.
     */
    public String getSortTime() {
        return sortTime;
    }

    public void setSortTime(String sortTime) {
        this.sortTime = sortTime;
    }

    /**
     * type is not checked against the listed codes; any String is accepted.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The pallet and destination codes are stored as given, with no trimming or case change.
     */
    public String getPalletCode() {
        return palletCode;
    }

    public void setPalletCode(String palletCode) {
        this.palletCode = palletCode;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getSubBillCode() {
        return subBillCode;
    }

    public void setSubBillCode(String subBillCode) {
        this.subBillCode = subBillCode;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getSortUserCode() {
        return sortUserCode;
    }

    public void setSortUserCode(String sortUserCode) {
        this.sortUserCode = sortUserCode;
    }

    public String getSortUserName() {
        return sortUserName;
    }

    public void setSortUserName(String sortUserName) {
        this.sortUserName = sortUserName;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }


    /**
     * Any int is accepted here; only 0 and 1 carry the meanings noted on the field.
     */
    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * Lists every field except sortTime, so log lines built from it do not show when the scan
     * happened.
     */
    @Override
    public String toString() {
        return "SortingEntity{" +
                "type='" + type + '\'' +
                ", palletCode='" + palletCode + '\'' +
                ", siteCode='" + siteCode + '\'' +
                ", subBillCode='" + subBillCode + '\'' +
                ", billCode='" + billCode + '\'' +
                ", sortUserCode='" + sortUserCode + '\'' +
                ", sortUserName='" + sortUserName + '\'' +
                ", customerType='" + customerType + '\'' +
                ", deviceNo='" + deviceNo + '\'' +
                ", uploadStatus=" + uploadStatus +
                '}';
    }
}
