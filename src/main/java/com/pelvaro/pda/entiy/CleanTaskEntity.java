/*
 * Holds one clearance task record as a Serializable bean. It carries site names, a status code,
 * piece counts, a list of HewbList children and goods details, and the tree level and scan-button
 * flag fields serve its display. Every accessor reads or writes its field directly except
 * getStockPiece, which turns a missing or non-positive count into zero.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.List;

public class CleanTaskEntity implements Serializable {
    /**
     * Changing this value breaks reading back instances serialized with the old value.
     */
    private static final long serialVersionUID = 5017671180631995100L;

    /**
     * Plain int, so an unset id reads as 0.
     */
    private int _id;

    private List<HewbList> hewbList;

    private String siteName;// 网点名称

    private String dispatchSiteName;// 上级网点名称

    private String clearStatus; // 清仓任务状态 0:未扫描清仓 1：已经扫描清仓 2：已经提交

    private String ewbNo;

    private String serviceType;

    /**
     * Kept as Integer so a missing count stays null in the field; the getter hides that.
     */
    private Integer stockPiece;

    /**
     * Unlike stockPiece, this is returned as stored and may be null, so unboxing it without a
     * check can throw.
     */
    private Integer clearPiece;

    private String errStatus; // 需要自建的运单状态 0:未完成自建运单 1:自建运单成功

    private String clearEmployee;

    private String createdTime;// 下载时间

    private String finishTime;

    /**
     * The getter and setter hand over the array reference itself, so changes a caller makes to its
     * elements show in this entity.
     */
    private String[] hEwbNoArray;

    /**
     * Defaults to 0 until set.
     */
    private int level; // 父节点层级关系

    private boolean bScan; // 是否添加扫描按钮

    private String dispatchSiteCode;

    private String taskNo;// 任务单号

    private String scanSourceId;

    private String deviceCode;

    private String goodsName;

    private String packageType;

    private double vol;

    private double weight;

   /**
    * The accessors keep the field name bScan after the is/set prefix.
    */
   public boolean isbScan() {
       return bScan;
   }

   public void setbScan(boolean bScan) {
       this.bScan = bScan;
   }

    public String getDispatchSiteCode() {
        return dispatchSiteCode;
    }

    public void setDispatchSiteCode(String dispatchSiteCode) {
        this.dispatchSiteCode = dispatchSiteCode;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String[] gethEwbNoArray() {
        return hEwbNoArray;
    }

    public void sethEwbNoArray(String[] hEwbNoArray) {
        this.hEwbNoArray = hEwbNoArray;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public List<HewbList> getHewbList() {
        return hewbList;
    }

    public void setHewbList(List<HewbList> hewbList) {
        this.hewbList = hewbList;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getDispatchSiteName() {
        return dispatchSiteName;
    }

    public void setDispatchSiteName(String dispatchSiteName) {
        this.dispatchSiteName = dispatchSiteName;
    }

    public String getClearStatus() {
        return clearStatus;
    }

    public void setClearStatus(String clearStatus) {
        this.clearStatus = clearStatus;
    }

    public String getEwbNo() {
        return ewbNo;
    }

    public void setEwbNo(String ewbNo) {
        this.ewbNo = ewbNo;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public Integer getStockPiece() {
        // Clamps to zero: null gives 0, -3 gives 0, and 5 gives 5, so callers can unbox the result
        // without a null check.
        return stockPiece != null && stockPiece > 0 ? stockPiece : 0;
    }

    public void setStockPiece(Integer stockPiece) {
        this.stockPiece = stockPiece;
    }

    public Integer getClearPiece() {
        return clearPiece;
    }

    public void setClearPiece(Integer clearPiece) {
        this.clearPiece = clearPiece;
    }

    public String getErrStatus() {
        return errStatus;
    }

    public void setErrStatus(String errStatus) {
        this.errStatus = errStatus;
    }

    public String getClearEmployee() {
        return clearEmployee;
    }

    public void setClearEmployee(String clearEmployee) {
        this.clearEmployee = clearEmployee;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getScanSourceId() {
        return scanSourceId;
    }

    public void setScanSourceId(String scanSourceId) {
        this.scanSourceId = scanSourceId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
    /**
     * Primitive doubles, so an unset weight or volume reads as 0.0, not null.
     */
    public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getVol() {
		return vol;
	}

	public void setVol(double vol) {
		this.vol = vol;
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
}
