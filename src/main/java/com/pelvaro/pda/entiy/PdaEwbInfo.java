/*
 * Serializable view of one waybill in a pickup task: site codes and names, weights, volumes, piece
 * counts, status strings, its sub-waybill list and route information, each held in a field with a
 * getter and setter. Only getEwbstock alters what it returns, clamping negative stored values to
 * zero; every other getter hands back the stored value or reference unchanged. Wrapper fields such
 * as piece, weight and vol stay null until set, whereas the int fields read as 0.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.List;

public class PdaEwbInfo implements Serializable {
    /**
     * Fixed at 1L; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 接货任务运单编号
     */
    private String ewbNo;

    /**
     * Primitive counter that reads as 0 until setCountRetrent is called.
     */
    private int countRetrent;

    private String dispatchParentSiteName;

    private String packageType;

    private String dispatchFirstBelongName;
    /**
     *  接货任务站编码
     */
    private String dispatchSiteCode;

    /**
     * 接货任务站名称
     */
    private String dispatchSiteName;
    /**
     * 发件站编码
     */
    private String sendSiteCode;
    /**
     * 发件站名称
     */
    private String sendSiteName;
    /**
     * 运单主任务优化重量
     */
    private Double mainWeight;
    /**
     * 总优化实际重量
     */
    private Double weight;
    /**
     * 运单主任务优化体积
     */
    private Double mainVol;
    /**
     * 总优化体积
     */
    private Double vol;
    /**
     * 总件数
     */
    private Integer piece;
    /**
     * 开单日期
     */
    private String ewbDate;
    /**
     * 分拨中心站编码
     */
    private String disCenterSiteCode;
    /**
     * 分拨中心站名称
     */
    private String disCenterSiteName;
    /*重量*/
    private Double calcWeight;
    /*状态*/
    private String servicesType;
    /*运单明细信息*/
    private List<HewbList> hewbList;
    /*任务状态*/
    private int ewbstock;
    /*转厂标识*/
    private int isTurnEwb;


    /*扫描后件数*/
    private int outPiece;
    /*重复扫描标识 0：重复扫描 1：不重复扫描*/
    private String isRepeatScan;
    /*路由导航信息*/
    private RtLine rtLine;
    /*任务颜色类型*/
    private int colorType;

    /**
     * isRepeatScan is held as a String, so code compares it as text; it is null while neither
     * value has been set.
     */
    public String getIsRepeatScan() {
        return isRepeatScan;
    }

    public void setIsRepeatScan(String isRepeatScan) {
        this.isRepeatScan = isRepeatScan;
    }

    public String getDispatchFirstBelongName() {
        return dispatchFirstBelongName;
    }

    public void setDispatchFirstBelongName(String dispatchFirstBelongName) {
        this.dispatchFirstBelongName = dispatchFirstBelongName;
    }

    public int getCountRetrent() {
        return countRetrent;
    }

    public void setCountRetrent(int countRetrent) {
        this.countRetrent = countRetrent;
    }

    public String getDispatchParentSiteName() {
        return dispatchParentSiteName;
    }

    public void setDispatchParentSiteName(String dispatchParentSiteName) {
        this.dispatchParentSiteName = dispatchParentSiteName;
    }

    /**
     * An int flag that reads as 0 until set; the meaning of non-zero values is left to callers.
     */
    public int getIsTurnEwb() {
        return isTurnEwb;
    }

    public void setIsTurnEwb(int isTurnEwb) {
        this.isTurnEwb = isTurnEwb;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    /**
     * Clamps to zero: a stored -1 reads as 0 and a stored 3 reads as 3. setEwbstock keeps the raw
     * value, so the field itself may still hold a negative number.
     */
    public int getEwbstock() {
        return ewbstock > 0 ? ewbstock : 0;
    }

    public void setEwbstock(int ewbstock) {
        this.ewbstock = ewbstock;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getOutPiece() {
        return outPiece;
    }

    public void setOutPiece(int outPiece) {
        this.outPiece = outPiece;
    }

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getDispatchSiteName() {
        return dispatchSiteName;
    }

    public void setDispatchSiteName(String dispatchSiteName) {
        this.dispatchSiteName = dispatchSiteName;
    }

    public String getDispatchSiteCode() {
        return dispatchSiteCode;
    }

    public void setDispatchSiteCode(String dispatchSiteCode) {
        this.dispatchSiteCode = dispatchSiteCode;
    }

    public String getSendSiteName() {
        return sendSiteName;
    }

    public void setSendSiteName(String sendSiteName) {
        this.sendSiteName = sendSiteName;
    }

    public String getSendSiteCode() {
        return sendSiteCode;
    }

    public void setSendSiteCode(String sendSiteCode) {
        this.sendSiteCode = sendSiteCode;
    }

    public Double getMainWeight() {
        return mainWeight;
    }

    public void setMainWeight(Double mainWeight) {
        this.mainWeight = mainWeight;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getMainVol() {
        return mainVol;
    }

    public void setMainVol(Double mainVol) {
        this.mainVol = mainVol;
    }

    public Double getVol() {
        return vol;
    }

    public void setVol(Double vol) {
        this.vol = vol;
    }

    /**
     * Returns the Integer itself, which can be null. Unlike getEwbstock there is no clamp, so
     * negative or missing counts reach the caller as stored; the weight and volume getters
     * likewise return their Double fields unchanged.
     */
    public Integer getPiece() {
        return piece;
    }

    public void setPiece(Integer piece) {
        this.piece = piece;
    }

    public String getEwbDate() {
        return ewbDate;
    }

    public void setEwbDate(String ewbDate) {
        this.ewbDate = ewbDate;
    }

    public String getDisCenterSiteName() {
        return disCenterSiteName;
    }

    public void setDisCenterSiteName(String disCenterSiteName) {
        this.disCenterSiteName = disCenterSiteName;
    }

    public String getDisCenterSiteCode() {
        return disCenterSiteCode;
    }

    public void setDisCenterSiteCode(String disCenterSiteCode) {
        this.disCenterSiteCode = disCenterSiteCode;
    }

    public Double getCalcWeight() {
        return calcWeight;
    }

    public void setCalcWeight(Double calcWeight) {
        this.calcWeight = calcWeight;
    }

    public String getServicesType() {
        return servicesType;
    }

    public void setServicesType(String servicesType) {
        this.servicesType = servicesType;
    }

    /**
     * Returns the stored list object, so adding or removing through it changes this waybill's
     * detail list. Default serialization also writes this list and its HewbList elements, so
     * writing the waybill succeeds only if they are serializable.
     */
    public List<HewbList> getHewbList() {
        return hewbList;
    }

    public void setHewbList(List<HewbList> hewbList) {
        this.hewbList = hewbList;
    }

    /**
     * rtLine is written by default serialization too, so RtLine objects carry the same
     * serializability requirement as the list elements.
     */
    public RtLine getRtLine() {
        return rtLine;
    }

    public void setRtLine(RtLine rtLine) {
        this.rtLine = rtLine;
    }
}
