/*
 * Mutable, serializable record of one waybill as handled on the device, holding its totals, site
 * data, scan results, sub-waybill lists and local bookkeeping such as a row id and an added flag.
 * Identity is the waybill number alone: equals and hashCode both read only ewbNo, so lists, sets
 * and maps treat two entries with the same number as one regardless of their counts or weights.
 * Most numeric getters clamp what they return to zero while the setters store raw values. clone
 * gives a shallow field copy to code in this package or in subclasses.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PdaEwbInfoEntity implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    /**
     * 父运单号码
     */
    private String ewbNo;
    /**
     * 总主重量
     */
    private double mainWeight;
    /**
     * 总子重量
     */
    private double sonWeight;
    /**
     * 总主体积
     */
    private double mainVol;
    /**
     * 总子体积
     */
    private double sonVol;

    /*
     * 件数
     */
    private int piece;
    /*
     * 开票日期
     */
    private String ewbDate;
    /*
     * 发件站编码
     */
    private String sendSiteCode;
    /*
     * 发件站名称
     */
    private String sendSiteName;
    /*
     * 接货任务站名称
     */
    private String dispatchSiteName;

    /*
     * 接货任务站编码
     */
    private String dispatchSiteCode;
    /*
     * 分拨中心站名称
     */
    private String disCenterSiteName;

    /*
     * 分拨中心站编码
     */
    private String disCenterSiteCode;
    /*接货任务运单标识  0：已扫 1：未扫*/
    private Integer ewbstock = 0;
    /*复核后件数*/
    private int outStockPiece;
    /**
     * Stored as text, unlike scanTime, which is a Date.
     */
    private String inConfirmTime;
    /*重量*/
    private double calcWeight;
    /*状态*/
    private String servicesType;
    /*数据标识*/
    private boolean bAdd;
    /*主表ID*/
    private int _id;
    /*前一站名称*/
    private String preSiteName;

    /*扫描后件数*/
    private int outPiece;

    /*扫描后重量*/
    private double outWeight;

    /*扫描后体积*/
    private double outVol;
    /*运单集合*/
    private String ewbsListNo;
    /*子运单号*/
    private List<HewbList> hewbList;
    /*子运单号*/
    private List<HewbList> scanHewbList;
    /*下一站站名*/
    private String nextSiteName;
    /*业务区划编码*/
    private String areaCode;

    private int isTurnEwb;

    /**
     * deleteNum and level are plain ints that read as 0 until set, and their getters do not clamp
     * them, unlike the one for piece.
     */
    private int deleteNum;
    private int level;

    private String packageType;
    private Date scanTime;

    public Date getScanTime() {
        return scanTime;
    }

    public void setScanTime(Date scanTime) {
        this.scanTime = scanTime;
    }

    public int getIsTurnEwb() {
        return isTurnEwb;
    }

    public void setIsTurnEwb(int isTurnEwb) {
        this.isTurnEwb = isTurnEwb;
    }

    /**
     * Object.clone copies fields one level deep, so the copy shares both HewbList lists and the
     * scanTime Date with the original; editing a shared list through either object shows in both.
     * Being protected, it can be called only from this package and from subclasses.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public String getNextSiteName() {
        return nextSiteName;
    }

    public void setNextSiteName(String nextSiteName) {
        this.nextSiteName = nextSiteName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPreSiteName() {
        return preSiteName;
    }

    public void setPreSiteName(String preSiteName) {
        this.preSiteName = preSiteName;
    }

    /**
     * The accessors for bAdd are isbAdd and setbAdd; the flag is false until set.
     */
    public boolean isbAdd() {
        return bAdd;
    }

    public void setbAdd(boolean bAdd) {
        this.bAdd = bAdd;
    }

    /**
     * ewbstock starts at 0 rather than null. As an Integer it becomes null after
     * setEwbstock(null), and this getter then returns null without clamping.
     */
    public Integer getEwbstock() {
        return ewbstock;
    }

    public void setEwbstock(Integer ewbstock) {
        this.ewbstock = ewbstock;
    }

    public String getEwbsListNo() {
        return ewbsListNo;
    }

    public void setEwbsListNo(String ewbsListNo) {
        this.ewbsListNo = ewbsListNo;
    }

    public int getDeleteNum() {
        return deleteNum;
    }

    public void setDeleteNum(int deleteNum) {
        this.deleteNum = deleteNum;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    /**
     * Clamps to zero: a stored -1.5 reads as 0.0, and NaN also reads as 0.0 because NaN > 0 is
     * false; the raw value remains in the field.
     */
    public double getMainWeight() {
        return mainWeight > 0 ? mainWeight : 0.0;
    }

    public void setMainWeight(double mainWeight) {
        this.mainWeight = mainWeight;
    }

    public double getSonWeight() {
        return sonWeight > 0 ? sonWeight : 0.0;
    }

    public void setSonWeight(double sonWeight) {
        this.sonWeight = sonWeight;
    }

    public double getMainVol() {
        return mainVol > 0 ? mainVol : 0.0;
    }

    public void setMainVol(double mainVol) {
        this.mainVol = mainVol;
    }

    public double getSonVol() {
        return sonVol > 0 ? sonVol : 0.0;
    }

    public void setSonVol(double sonVol) {
        this.sonVol = sonVol;
    }

    /**
     * _id is read and written only through getID and setID, so it stays 0 until setID is called.
     */
    public int getID() {
        return _id;
    }

    public void setID(int ID) {
        this._id = ID;
    }

    /**
     * The same clamp applies to counts: after setPiece(-2) this returns 0, while after setPiece(5)
     * it returns 5; outStockPiece and outPiece behave alike.
     */
    public int getPiece() {
        return piece > 0 ? piece : 0;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    public String getEwbDate() {
        return ewbDate;
    }

    public void setEwbDate(String ewbDate) {
        this.ewbDate = ewbDate;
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

    public int getOutStockPiece() {
        return outStockPiece > 0 ? outStockPiece : 0;
    }

    public void setOutStockPiece(int outStockPiece) {
        this.outStockPiece = outStockPiece;
    }

    public String getInConfirmTime() {
        return inConfirmTime;
    }

    public void setInConfirmTime(String inConfirmTime) {
        this.inConfirmTime = inConfirmTime;
    }

    public double getCalcWeight() {
        return calcWeight > 0 ? calcWeight : 0.0;
    }

    public void setCalcWeight(double calcWeight) {
        this.calcWeight = calcWeight;
    }

    public String getServicesType() {
        return servicesType;
    }

    public void setServicesType(String servicesType) {
        this.servicesType = servicesType;
    }

    public int getOutPiece() {
        return outPiece > 0 ? outPiece : 0;
    }

    public void setOutPiece(int outPiece) {
        this.outPiece = outPiece;
    }

    /**
     * Scanned weight and volume follow the clamp too, so a sum built from these getters is never
     * below zero for any entry.
     */
    public double getOutWeight() {
        return outWeight > 0 ? outWeight : 0.0;
    }

    public void setOutWeight(double outWeight) {
        this.outWeight = outWeight;
    }

    public double getOutVol() {
        return outVol > 0 ? outVol : 0.0;
    }

    public void setOutVol(double outVol) {
        this.outVol = outVol;
    }

    /**
     * Returns the stored list itself, so callers that add or remove sub-waybills alter this entity
     * and any clone that shares the list.
     */
    public List<HewbList> getHewbList() {
        return hewbList;
    }

    public void setHewbList(List<HewbList> hewbList) {
        this.hewbList = hewbList;
    }

    /**
     * scanHewbList is a separate list: nothing here keeps it a subset of hewbList or in step with
     * outPiece.
     */
    public List<HewbList> getScanHewbList() {
        return scanHewbList;
    }

    public void setScanHewbList(List<HewbList> scanHewbList) {
        this.scanHewbList = scanHewbList;
    }

    /**
     * Null or an argument of any other type than PdaEwbInfoEntity gives false. Two entries whose
     * ewbNo are both null count as equal.
     */
    @Override
    public boolean equals(Object ewbInfo) {
        // 两条记录运单号相同即视为同一运单
        if (!(ewbInfo instanceof PdaEwbInfoEntity)) {
            return false;
        }
        // The cast cannot fail after the instanceof test, which also lets subclasses compare
        // equal.
        String otherEwbNo = ((PdaEwbInfoEntity) ewbInfo).getEwbNo();
        return this.getEwbNo() == null ? otherEwbNo == null : this.getEwbNo().equals(otherEwbNo);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal numbers give equal hashes, and a null number hashes to 0.
        // Changing ewbNo while the entry sits in a HashSet or as a HashMap key changes its hash,
        // and the collection can then no longer find it.
        return this.getEwbNo() == null ? 0 : this.getEwbNo().hashCode();
    }


}
