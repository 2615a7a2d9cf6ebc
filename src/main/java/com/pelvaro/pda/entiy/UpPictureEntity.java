package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 装车/卸车拍照记录，表 com_pelvaro_pda_upload_picture（photoUrl 为各附件 attachUrl 以逗号拼接）
 */
public class UpPictureEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 1 已上传 */
    private int rdStatus;
    private String taskNo;
    /** 交接单号 */
    private String ewbsListNo;
    private String siteName;
    /** 装车/卸车 */
    private String operationType;
    /** 拍照人编号 */
    private String photoNo;
    /** 拍照人 */
    private String photoName;
    /** 图片路径，逗号分隔 */
    private String photoUrl;
    private String operationTime;
    /** 车剩余容量 */
    private Float residualVolume;
    /** 拍照附件 */
    private ArrayList<AttachmentEntity> operationAttachList;

    public int getRdStatus() {
        return rdStatus;
    }

    public void setRdStatus(int rdStatus) {
        this.rdStatus = rdStatus;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public String getEwbsListNo() {
        return ewbsListNo;
    }

    public void setEwbsListNo(String ewbsListNo) {
        this.ewbsListNo = ewbsListNo;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getPhotoNo() {
        return photoNo;
    }

    public void setPhotoNo(String photoNo) {
        this.photoNo = photoNo;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(String operationTime) {
        this.operationTime = operationTime;
    }

    public Float getResidualVolume() {
        return residualVolume;
    }

    public void setResidualVolume(Float residualVolume) {
        this.residualVolume = residualVolume;
    }

    public ArrayList<AttachmentEntity> getOperationAttachList() {
        return operationAttachList;
    }

    public void setOperationAttachList(ArrayList<AttachmentEntity> operationAttachList) {
        this.operationAttachList = operationAttachList;
    }
}
