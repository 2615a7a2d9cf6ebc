/*
 * Describes one file attachment: the parent record it belongs to, file name, extension, size,
 * server storage details and a string copy of the file content, plus a device-side path and
 * creation time. It only holds values. Getters and setters store and return the references they
 * are given, and no field is derived from another.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.Date;

public class GlobalAttachmentEntity implements Serializable {
    // 允许在网络上传送对象、对象持久化
    private static final long serialVersionUID = 1L;

    /** 主键ID */
    private Long globalAttId;

    /** 原附件逻辑父id，如异常件 */
    private Long dataId;

    /** 原附件父类型：1长途上报异常，2网点到件异常  3 锁号到件异常  4 末端异常  5 仓库异常 10揽件 12派件 14接货 16出港装车 */
    private Integer dataType;

    /** 文件真实的名字，如：123.jpg */
    private String realName;

    /** 文件的扩展名，如：jpg */
    private String attExt;

    /** 文件的大小单位kb */
    private Long attSize;

    /** 关联的表名，如：异常表 */
    private String attachName;

    /** 关联的附件表id，如：异常id */
    private String attachUrl;

    /** 附件base字符流 */
    private String attachFileStr;

    /** 文件存储的job id用来存储到四大服务器上 */
    private Long filesServersId;

    /** 文件存储四大服务器地址 */
    private String attachmentPath;

    /** 创建时间 */
    private Date createdTime;

    /** 逻辑删除标识：0（物理）/ 1（逻辑删除） */
    private Integer rdStatus;

    /**
     * Device-side path, kept separate from attachmentPath; the class does not keep the two in
     * step.
     */
    private String localPath;

    /**
     * Held as text, unlike createdTime which is a Date; its format is whatever the caller writes.
     */
    private String localCreatedTime;

    public String getAttachSuffix() {
        return attachSuffix;
    }

    public void setAttachSuffix(String attachSuffix) {
        this.attachSuffix = attachSuffix;
    }

    private String attachSuffix;

    /**
     * The content is held in memory as one string, so a large file makes this object, and any
     * serialized form of it, just as large.
     */
    public String getAttachFileStr() {
        return attachFileStr;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    /**
     * The id, type, size and status fields use wrapper types, so they read as null until set.
     * Unboxing one into a primitive before it is set throws NullPointerException.
     */
    public Long getGlobalAttId() {
        return globalAttId;
    }

    public void setGlobalAttId(Long globalAttId) {
        this.globalAttId = globalAttId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAttExt() {
        return attExt;
    }

    public void setAttExt(String attExt) {
        this.attExt = attExt;
    }

    public Long getAttSize() {
        return attSize;
    }

    public void setAttSize(Long attSize) {
        this.attSize = attSize;
    }

    public Long getFilesServersId() {
        return filesServersId;
    }

    public void setFilesServersId(Long filesServersId) {
        this.filesServersId = filesServersId;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Integer getRdStatus() {
        return rdStatus;
    }

    public void setRdStatus(Integer rdStatus) {
        this.rdStatus = rdStatus;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalCreatedTime() {
        return localCreatedTime;
    }

    public void setLocalCreatedTime(String localCreatedTime) {
        this.localCreatedTime = localCreatedTime;
    }

    public void setAttachFileStr(String attachFileStr) {
        this.attachFileStr = attachFileStr;
    }
}
