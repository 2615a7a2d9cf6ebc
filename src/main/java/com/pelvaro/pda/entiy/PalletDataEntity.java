/*
 * Mutable serializable record for one pallet-related scan, holding the sorting, loading and pallet
 * staff, the sites, area codes, times and piece counts, each read and written only through its
 * getter and setter. The one behaviour beyond storage is copyEntity, which makes a field-by-field
 * copy through Object.clone. Nothing here checks or links the fields, so callers keep piece,
 * palletPiece, outPiece and actualPiece consistent themselves.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.Date;

public class PalletDataEntity implements Serializable, Cloneable {

	/**
	 * Fixed stream identifier: a serialized instance is read back only by a class with the same
	 * value, so changing it makes earlier serialized copies fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 6359203343284055551L;
    //0：代表供包任务；1：代表包件配载任务
	private String type;
	/**
	 * type is a String, so the task kind is compared as text such as "0" or "1"; it is null until
	 * setType is called.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Object.clone copies fields one level deep. The three Date fields are shared with the copy,
	 * so calling setTime on a Date from either object changes both, while reassigning a field
	 * through a setter affects only one. The checked exception stays in the signature, and callers
	 * must catch or rethrow it.
	 */
	public PalletDataEntity copyEntity() throws CloneNotSupportedException {
        return (PalletDataEntity)this.clone();
	}

    /**
     * Accessor for reportTime, whose field is declared further down. It returns the stored Date
     * object itself, so changes made to it through setTime show in this entity.
     */
    public Date getReportTime() {
        return reportTime;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

	/*
	 * 装车日期
	 */
	private Date reportTime;

    /*
	 * 分拣人代码
	 */
	private String sortUserCode;

	/*
	 * 分拣人姓名
	 */
	private String sortUserName;

	/*
	 * 装车人代码
	 */
	private String reportUserCode;

	/*
	 * 装车人姓名
	 */
	private String reportUserName;

	/*
	 * 当前网点区划编码
	 */
	private String currentAreaCode;

	/*
	 * 分拣日期
	 */
	private Date sortTime;

	/**
	 * piece, palletPiece and outPiece are primitive and read as 0 when unset. This field is an
	 * Integer that stays null until set, and unboxing a null result into int throws
	 * NullPointerException.
	 */
	private Integer actualPiece;
	/*
	 * 运单号
	 */
	private String billCode;
	/*
	 * 服务类型
	 */
	private String servicesType;
	/*
	 * 件数
	 */
	private int piece;
	/*
	 * 托盘件数
	 */
	private int palletPiece;
	/*
	 * 下一站站点名称
	 */
	private String nextSiteName;
	/*
	 * 托盘号
	 */
	private String palletCode;
	/*
	 * 配载人代码
	 */
	private String palletUserCode;
	/*
	 * 配载人姓名
	 */
	private String palletUserName;
	/*
	 * 配载日期
	 */
	private Date palletTime;
	/*
	 * 生成新子单号
	 */
	private String subBillCode;
	/*
	 * 打包任务号
	 */
	private String taskCode;
	/*
	 * 当前站点代码
	 */
	private String siteCode;
	/*
	 * 出港件数
	 */
	private int outPiece;
	/*
	 * 前一站名称
	 */
	private String preSiteName;
	/*
	 * 下一站区划编码
	 */
	private String areaCode;

	public String getSortUserCode() {
		return sortUserCode;
	}

	public void setSortUserCode(String sortUserCode) {
		this.sortUserCode = sortUserCode;
	}

	public String getSortUserName() {
		return sortUserName;
	}

	public void setSortUserName(String sortUserName) {
		this.sortUserName = sortUserName;
	}

	public String getReportUserCode() {
		return reportUserCode;
	}

	public void setReportUserCode(String reportUserCode) {
		this.reportUserCode = reportUserCode;
	}

	public String getReportUserName() {
		return reportUserName;
	}

	public void setReportUserName(String reportUserName) {
		this.reportUserName = reportUserName;
	}

	public String getCurrentAreaCode() {
		return currentAreaCode;
	}

	public void setCurrentAreaCode(String currentAreaCode) {
		this.currentAreaCode = currentAreaCode;
	}

	public Date getSortTime() {
		return sortTime;
	}

	public void setSortTime(Date sortTime) {
		this.sortTime = sortTime;
	}

	public Integer getActualPiece() {
		return actualPiece;
	}

	public void setActualPiece(Integer actualPiece) {
		this.actualPiece = actualPiece;
	}

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public String getServicesType() {
		return servicesType;
	}

	public void setServicesType(String servicesType) {
		this.servicesType = servicesType;
	}

	public int getPiece() {
		return piece;
	}

	public void setPiece(int piece) {
		this.piece = piece;
	}

	public int getPalletPiece() {
		return palletPiece;
	}

	public void setPalletPiece(int palletPiece) {
		this.palletPiece = palletPiece;
	}

	public String getNextSiteName() {
		return nextSiteName;
	}

	public void setNextSiteName(String nextSiteName) {
		this.nextSiteName = nextSiteName;
	}

	public String getPalletCode() {
		return palletCode;
	}

	public void setPalletCode(String palletCode) {
		this.palletCode = palletCode;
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

	public Date getPalletTime() {
		return palletTime;
	}

	public void setPalletTime(Date palletTime) {
		this.palletTime = palletTime;
	}

	public String getSubBillCode() {
		return subBillCode;
	}

	public void setSubBillCode(String subBillCode) {
		this.subBillCode = subBillCode;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public int getOutPiece() {
		return outPiece;
	}

	public void setOutPiece(int outPiece) {
		this.outPiece = outPiece;
	}

	public String getPreSiteName() {
		return preSiteName;
	}

	public void setPreSiteName(String preSiteName) {
		this.preSiteName = preSiteName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
}
