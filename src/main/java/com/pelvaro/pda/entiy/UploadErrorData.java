package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 托盘异常上报
 */
public class UploadErrorData implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<PalletDataEntity> palletList;
    private String reportUserName;
    private String reportUserCode;
    private Date reportTime;
    private String siteName;
    private int siteId;
    /** 附件 */
    private ArrayList<GlobalAttachmentEntity> attachList;

    public List<PalletDataEntity> getPalletList() {
        return palletList;
    }

    public void setPalletList(List<PalletDataEntity> palletList) {
        this.palletList = palletList;
    }

    public String getReportUserName() {
        return reportUserName;
    }

    public void setReportUserName(String reportUserName) {
        this.reportUserName = reportUserName;
    }

    public String getReportUserCode() {
        return reportUserCode;
    }

    public void setReportUserCode(String reportUserCode) {
        this.reportUserCode = reportUserCode;
    }

    public Date getReportTime() {
        return reportTime;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public ArrayList<GlobalAttachmentEntity> getAttachList() {
        return attachList;
    }

    public void setAttachList(ArrayList<GlobalAttachmentEntity> attachList) {
        this.attachList = attachList;
    }
}
