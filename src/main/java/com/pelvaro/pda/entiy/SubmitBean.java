/*
 * Serializable summary sent after an operation, carrying ids (uuid, task number, site id), scan
 * type and type strings, and four int fields: the load-statistics flag and the fail, scan-upload
 * and revoke-upload counts.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 操作完成后提交的数据
 */
public class SubmitBean implements Serializable{
    /**
     * Fixed at 1L so serialized copies keep loading after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * uuid, taskNo, scanType and type are free Strings with no format checks in this class.
     */
    private String uuid;

    private String taskNo;

    private String scanType;

    private String type;

    /**
     * 网点id
     */
    private String siteId;


    /**
     * 是否加载统计
     */
    private int loadStatic;

    /**
     * 失败数量
     */
    private int failCount;

    /**
     * 扫描上传数量
     */
    private int scanUploadCount;

    /**
     * 撤销上传数量
     */
    private int revokeUploadCount;


    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * loadStatic is an int, not a boolean, so any value is stored; a fresh instance holds 0.
     */
    public int getLoadStatic() {
        return loadStatic;
    }

    public void setLoadStatic(int loadStatic) {
        this.loadStatic = loadStatic;
    }

    /**
     * The counts start at 0 and each setter overwrites the value rather than adding to it.
     */
    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getScanUploadCount() {
        return scanUploadCount;
    }

    public void setScanUploadCount(int scanUploadCount) {
        this.scanUploadCount = scanUploadCount;
    }

    public int getRevokeUploadCount() {
        return revokeUploadCount;
    }

    public void setRevokeUploadCount(int revokeUploadCount) {
        this.revokeUploadCount = revokeUploadCount;
    }


    /**
     * Prints every field, with the String ones in single quotes, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "SubmitBean{" +
                "uuid='" + uuid + '\'' +
                ", taskNo='" + taskNo + '\'' +
                ", scanType='" + scanType + '\'' +
                ", type='" + type + '\'' +
                ", siteId='" + siteId + '\'' +
                ", loadStatic=" + loadStatic +
                ", failCount=" + failCount +
                ", scanUploadCount=" + scanUploadCount +
                ", revokeUploadCount=" + revokeUploadCount +
                '}';
    }
}
