/*
 * Holds one pallet operation record as plain fields with getters and setters: order, pallet, task
 * and batch identifiers, operator and site, piece counts, area codes, the operation time as text
 * and an upload status. Callers fill it through setters and read it back through getters. Nothing
 * in the class validates a field or derives one field from another, so any agreement between
 * fields, such as piece counts fitting the operation type, is up to the code that builds it. Being
 * Serializable, it can be written out and read back as a whole.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * The fixed serialVersionUID lets instances serialized earlier still be read after fields are
 * added; under Java serialization, the new fields then take their default values.
 */
public class FocusTrayEntity implements Serializable{
    //允许在网络上传送对象、对象持久化
    private static final long serialVersionUID = 1L;
    //建与服务器交互的业务标识,取消 CANCEL,交件 HANDIN,加入LOAD,拔接TAKEOUT
    private String type;
    //订单号
    private String billCode;
    //托盘码
    private String palletCode;
    //任务单号
    private String taskCode;
    //批次号(outStockCode)
    private String subBillCode;
    // 操作人编号
    private String palletUserCode;
    //操作员姓名
    private String palletUserName;
    //操作站点编号
    private String platformCode;
    //客户类型, 0 对私客户 1 对公客户 2 VIP 客户
    private String customerType;
    //设备号
    private String deviceNo;
    /**
     * Site identifier stored apart from platformCode; nothing here ties the two together, and
     * toString prints both.
     */
    private String siteCode;
    // 业务类型
    private String servicesType;
    /**
     * 建包件数或者是拔接的件数
     */
    private int outPiece;
    /**
     * 上一站点名称
     */
    private String preSiteName;
    /**
     * 下一站点名称
     */
    private String nextSiteName;
    /**
     * 装车件数
     */
    private int piece;
    /**
     * 区块号
     */
    private String areaCode;
    /**
     * 建包或者拔接的时间
     */
    private String palletTime;
    /**
     * 上传状态判断
     */
    private int uploadStatus;
    /**
     * toString leaves out every field from here down to areaMaintainStatus, so a logged instance
     * shows none of them even when they are set.
     */
    private String sortUserName;
    private String sortUserCode;
    /**
     * Primitive int, so an unset count reads as 0 and cannot be told apart from a real zero; the
     * same holds for productType, directionProductType, advantageGoods and advantageCount.
     */
    private int palletCount;
    private String packageType;
    private int productType;
    /**
     * The weight and volume fields are doubles that default to 0.0; the class never computes
     * calcWeight from sonWeight or sonVol, so callers must set each one.
     */
    private double sonWeight;
    private double sonVol;
    private double calcWeight;

    /**
     * Stored as one string beside advantageAreaCode and nonAdvantageAreaCode; no code here splits
     * it or checks it against them.
     */
    private String allAreaCode;
    /**
     * 是否优先区块
     */
    private String advantageAreaCode;
    /**
     * 非优先区块编码
     */
    private String nonAdvantageAreaCode;
    /**
     * 货类方向性质说明
     */
    private int directionProductType;
    /**
     * Both default to 0, and nothing in this class links them to advantageAreaCode.
     */
    private int advantageGoods;
    private int advantageCount;
    /**
     *     上传对象 0: 无需维护 1: 需要维护
     */
    private String areaMaintainStatus;

    public String getAllAreaCode() {
        return allAreaCode;
    }

    public void setAllAreaCode(String allAreaCode) {
        this.allAreaCode = allAreaCode;
    }

    public String getAdvantageAreaCode() {
        return advantageAreaCode;
    }

    public void setAdvantageAreaCode(String advantageAreaCode) {
        this.advantageAreaCode = advantageAreaCode;
    }

    public String getNonAdvantageAreaCode() {
        return nonAdvantageAreaCode;
    }

    public void setNonAdvantageAreaCode(String nonAdvantageAreaCode) {
        this.nonAdvantageAreaCode = nonAdvantageAreaCode;
    }

    public int getDirectionProductType() {
        return directionProductType;
    }

    public void setDirectionProductType(int directionProductType) {
        this.directionProductType = directionProductType;
    }

    public int getAdvantageGoods() {
        return advantageGoods;
    }

    public void setAdvantageGoods(int advantageGoods) {
        this.advantageGoods = advantageGoods;
    }

    public int getAdvantageCount() {
        return advantageCount;
    }

    public void setAdvantageCount(int advantageCount) {
        this.advantageCount = advantageCount;
    }

    /**
     * The maintain flag is kept as text, so callers must compare it with the string "1", not the
     * int 1.
     */
    public String getAreaMaintainStatus() {
        return areaMaintainStatus;
    }

    public void setAreaMaintainStatus(String areaMaintainStatus) {
        this.areaMaintainStatus = areaMaintainStatus;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public double getSonWeight() {
        return sonWeight;
    }

    public void setSonWeight(double sonWeight) {
        this.sonWeight = sonWeight;
    }

    public double getSonVol() {
        return sonVol;
    }

    public void setSonVol(double sonVol) {
        this.sonVol = sonVol;
    }

    public double getCalcWeight() {
        return calcWeight;
    }

    public void setCalcWeight(double calcWeight) {
        this.calcWeight = calcWeight;
    }

    public String getSortUserName() {
        return sortUserName;
    }

    public void setSortUserName(String sortUserName) {
        this.sortUserName = sortUserName;
    }

    public String getSortUserCode() {
        return sortUserCode;
    }

    public void setSortUserCode(String sortUserCode) {
        this.sortUserCode = sortUserCode;
    }

    public int getPalletCount() {
        return palletCount;
    }

    public void setPalletCount(int palletCount) {
        this.palletCount = palletCount;
    }

    /**
     * Returns the raw type text; nothing here limits it to the four listed codes, so an unknown or
     * null value passes through unchanged.
     */
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getBillCode() {
        return billCode;
    }
    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }
    public String getPalletCode() {
        return palletCode;
    }
    public void setPalletCode(String palletCode) {
        this.palletCode = palletCode;
    }
    public String getTaskCode() {
        return taskCode;
    }
    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }
    public String getSubBillCode() {
        return subBillCode;
    }
    public void setSubBillCode(String subBillCode) {
        this.subBillCode = subBillCode;
    }
    public String getPalletUserCode() {
        return palletUserCode;
    }
    public void setPalletUserCode(String palletUserCode) {
        this.palletUserCode = palletUserCode;
    }
    public String getPalletUserName() {
        return palletUserName;
    }
    public void setPalletUserName(String palletUserName) {
        this.palletUserName = palletUserName;
    }
    public String getPlatformCode() {
        return platformCode;
    }
    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }
    /**
     * Customer type is held as a String containing a digit, for example "2" for a VIP customer,
     * rather than as an int.
     */
    public String getCustomerType() {
        return customerType;
    }
    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getDeviceNo() {
        return deviceNo;
    }
    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }
    public String getSiteCode() {
        return siteCode;
    }
    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }
    public String getServicesType() {
        return servicesType;
    }
    public void setServicesType(String servicesType) {
        this.servicesType = servicesType;
    }
    public int getOutPiece() {
        return outPiece;
    }
    public void setOutPiece(int outPiece) {
        this.outPiece = outPiece;
    }
    public String getNextSiteName() {
        return nextSiteName;
    }
    public void setNextSiteName(String nextSiteName) {
        this.nextSiteName = nextSiteName;
    }
    /**
     * piece and outPiece are independent counts; setting one leaves the other unchanged.
     */
    public int getPiece() {
        return piece;
    }
    public void setPiece(int piece) {
        this.piece = piece;
    }
    public String getAreaCode() {
        return areaCode;
    }
    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
    /**
     * The time is kept as text in whatever format the caller used; nothing parses or checks it.
     */
    public String getPalletTime() {
        return palletTime;
    }

    public void setPalletTime(String palletTime) {
        this.palletTime = palletTime;
    }

    /**
     * A new instance reads 0 here; this class assigns no meaning to any value.
     */
    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }


    public String getPreSiteName() {
        return preSiteName;
    }

    public void setPreSiteName(String preSiteName) {
        this.preSiteName = preSiteName;
    }

    /**
     * Builds a one-line dump that quotes string fields, for example type='LOAD'. A null string
     * prints as 'null' inside the quotes, and int fields appear unquoted.
     */
    @Override
    public String toString() {
        return "FocusTrayEntity{" +
                "type='" + type + '\'' +
                ", billCode='" + billCode + '\'' +
                ", palletCode='" + palletCode + '\'' +
                ", taskCode='" + taskCode + '\'' +
                ", subBillCode='" + subBillCode + '\'' +
                ", palletUserCode='" + palletUserCode + '\'' +
                ", palletUserName='" + palletUserName + '\'' +
                ", platformCode='" + platformCode + '\'' +
                ", customerType='" + customerType + '\'' +
                ", deviceNo='" + deviceNo + '\'' +
                ", siteCode='" + siteCode + '\'' +
                ", servicesType='" + servicesType + '\'' +
                ", outPiece=" + outPiece +
                ", preSiteName='" + preSiteName + '\'' +
                ", nextSiteName='" + nextSiteName + '\'' +
                ", piece=" + piece +
                ", areaCode='" + areaCode + '\'' +
                ", palletTime='" + palletTime + '\'' +
                ", uploadStatus=" + uploadStatus +
                '}';
    }
}
