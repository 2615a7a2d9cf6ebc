/*
 * Serializable scan record pairing a HewbList with its scan type and two plain fields, statu and
 * lastTime, which read 0 until set.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 扫描上传
 */

public class ScanUpload implements Serializable {
    /**
     * 快件信息
     */
    private HewbList hewbList;
    /**
     * 快件扫描类型
     */
    private String scanType;
    /**
     * 是否是离线扫描
     */
    private int statu;
    /**
     * 上次走状态的扫描时间
     */
    private long lastTime;

    private static final long serialVersionUID = 2589204048746191259L;

    public HewbList getHewbList() {
        return hewbList;
    }

    public void setHewbList(HewbList hewbList) {
        this.hewbList = hewbList;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    /**
     * Reads statu; callers use isStatu, not getStatu, and get an int rather than a boolean.
     */
    public int isStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
