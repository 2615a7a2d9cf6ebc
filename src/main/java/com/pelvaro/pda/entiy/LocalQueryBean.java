/*
 * Holds one row of a local operation query: waybill number, sub-bill number, scan time and scan
 * type. All four are plain strings.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 本地操作查询的一行
 */
public class LocalQueryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 运单号 */
    private String ewbNo;
    /** 子单号 */
    private String hewbNo;
    /** 扫描时间 */
    private String scanTime;
    /** 扫描类型 */
    private String scanType;

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getHewbNo() {
        return hewbNo;
    }

    public void setHewbNo(String hewbNo) {
        this.hewbNo = hewbNo;
    }

    /**
     * Scan time is text, so it is shown or sorted as written.
     */
    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }
}
