/*
 * Serializable summary of one saved, paused task: when it was saved, its type, task number,
 * dispatch site and its waybill and parcel totals, exposed only through getters and setters with
 * no checks between them.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

public class PauseDataBean implements Serializable {
    /**
     * Fixed at 1L; serialized copies stay readable while it is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /*产生时间*/
    private String saveTime;
    /*任务类型*/
    private Integer saveType;
    /*任务代码*/
    private String taskNo;
    /*任务发站编码*/
    private String dispatchSiteCode;
    /*任务发站名称*/
    private String dispatchSiteName;
    /*任务中运单数*/
    private Integer totalNum;
    /*任务中包裹数*/
    private Integer totalPiece;

    /**
     * saveTime is plain text rather than a Date, so its format depends on the string the caller
     * stores.
     */
    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public Integer getSaveType() {
        return saveType;
    }

    public String getDispatchSiteCode() {
        return dispatchSiteCode;
    }

    public void setDispatchSiteCode(String dispatchSiteCode) {
        this.dispatchSiteCode = dispatchSiteCode;
    }

    public void setSaveType(Integer saveType) {
        this.saveType = saveType;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public String getDispatchSiteName() {
        return dispatchSiteName;
    }

    public void setDispatchSiteName(String dispatchSiteName) {
        this.dispatchSiteName = dispatchSiteName;
    }

    /**
     * The counts are Integer wrappers that stay null until set; unboxing an unset total into int
     * throws NullPointerException.
     */
    public Integer getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(Integer totalNum) {
        this.totalNum = totalNum;
    }

    public Integer getTotalPiece() {
        return totalPiece;
    }

    public void setTotalPiece(Integer totalPiece) {
        this.totalPiece = totalPiece;
    }
}
