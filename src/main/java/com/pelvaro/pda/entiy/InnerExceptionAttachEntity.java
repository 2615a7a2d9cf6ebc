/*
 * Describes one picture attached to an internal exception report; InnerExceptionReportEntity
 * carries a list of these. Its fields repeat those of GlobalAttachmentEntity and add photoId,
 * while its dataType comment lists only codes 1 to 5. Every member is stored and returned as
 * given, with no checks.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.Date;

public class InnerExceptionAttachEntity implements Serializable {
    // 允许在网络上传送对象、对象持久化
    private static final long serialVersionUID = 1L;


    /** 主键ID */
    private Long globalAttId;

    /** 原附件逻辑父id，如异常件 */
    private Long dataId;

    /** 原附件父类型：1长途上报异常，2网点到件异常  3 锁号到件异常  4 末端异常  5 仓库异常 */
    private Integer dataType;

    /** 文件真实的名字，如：123.jpg */
    private String realName;

    /** 文件的扩展名，如：jpg */
    private String attExt;

    /** 文件的大小 */
    private Long attSize;

    /** 文件存储的job id用来存储到四大服务器上 */
    private Long filesServersId;

    /** 文件存储四大服务器地址 */
    private String attachmentPath;

    /** 创建时间 */
    private Date createdTime;

    /** 逻辑删除标识：0（物理）/ 1（逻辑删除） */
    private Integer rdStatus;

    private String attachName;

    private String attachUrl;

    private String attachFileStr;

    private String attachSuffix;

    /**
     * photoId is a primitive int, so it reads 0 when never set, while globalAttId and the other
     * wrapper fields read null.
     */
    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    private int photoId;

    /**
     * The local path and local time are plain strings kept apart from attachmentPath and
     * createdTime; setting one pair leaves the other unchanged.
     */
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

    private String localPath;

    private String localCreatedTime;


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

    /**
     * No unit is stated for this size, unlike in GlobalAttachmentEntity; the value is returned
     * exactly as stored.
     */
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

    /**
     * Null until set. The field comment gives 0 and 1 as its values, but nothing here rejects
     * other values.
     */
    public Integer getRdStatus() {
        return rdStatus;
    }

    public void setRdStatus(Integer rdStatus) {
        this.rdStatus = rdStatus;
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
     * The file content travels inside the object, so a large file makes each copy of the entity
     * large, including serialized ones.
     */
    public String getAttachFileStr() {
        return attachFileStr;
    }

    public void setAttachFileStr(String attachFileStr) {
        this.attachFileStr = attachFileStr;
    }

    public String getAttachSuffix() {
        return attachSuffix;
    }

    public void setAttachSuffix(String attachSuffix) {
        this.attachSuffix = attachSuffix;
    }
}
