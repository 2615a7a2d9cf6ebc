/*
 * Holds one scanned entry of a task: the numbers it was scanned under, scan and sync flags, filter
 * settings, a task number and the scan time. isTray marks whether the entry is a pallet number
 * rather than a waybill. It defaults to false, so a new entry counts as a waybill until
 * setTray(true) is called.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.Date;

public class HewbList implements Serializable {
  //允许在网络上传送对象、对象持久化
  private static final long serialVersionUID = 3256563408970927593L;
  private int _id ;
  //PDA运单号（并发使用）
  private String ewbNo;
  //托盘装车使用
  private String hewbNo;
  //运单状态, true已扫描, false 未扫描
  private boolean bScan;
  //是否同步服务器, true已同步,false 未同步,默认为false
  private boolean bSync;
  //是否需要秒杀  0全部 1需要 2不需要
  private int bSecond;
  //最底层可切换按件/按单   0:全部 1:一层 2:二层
  private int level;
  private String taskNo;
  private Date scanTime;

  public Date getScanTime() {
    return scanTime;
  }

  public void setScanTime(Date scanTime) {
    this.scanTime = scanTime;
  }

  public boolean getbSync() {
    return bSync;
  }
  public void setbSync(boolean bSync) {
    this.bSync = bSync;
  }
  public int getbSecond() {
    return bSecond;
  }
  public void setbSecond(int bSeconds) {
    this.bSecond = bSeconds;
  }
  public int getLevel() {
    return level;
  }
  public void setLevel(int level) {
    this.level = level;
  }
  /**
   * Exposes _id under the name ID, so accessor-based mapping sees a property called ID rather than
   * _id.
   */
  public int getID() {
    return _id;
  }
  public void setID(int ID) {
    this._id = ID;
  }
  public String getTaskNo() {
    return taskNo;
  }
  public void setTaskNo(String taskNo) {
    this.taskNo = taskNo;
  }
  /**
   * Static, so it belongs to the class and is not an instance property.
   */
  public static long getSerialversionuid() {
    return serialVersionUID;
  }
  public boolean isbScan() {
    return bScan;
  }
  public void setbScan(boolean bScan) {
    this.bScan = bScan;
  }
  public String getEwbNo() {
    return ewbNo;
  }
  public void setEwbNo(String ewbNo) {
    this.ewbNo = ewbNo;
  }

  public String getHewbNo() {
    return hewbNo;
  }

  public void setHewbNo(String hewbNo) {
    this.hewbNo = hewbNo;
  }


  public boolean isTray() {
    return isTray;
  }

  public void setTray(boolean tray) {
    isTray = tray;
  }


  /**
   * 是否是托盘货号  默认是运单
   */
  private boolean isTray;

  /**
   * Prints only ewbNo, hewbNo, bScan and taskNo; _id, bSync, bSecond, level, scanTime and isTray
   * are left out.
   */
  @Override
  public String toString() {
    return "HewbList [ ewbNo=" + ewbNo + ", hewbNo="
        + hewbNo + ", bScan=" + bScan
        + ", taskNo=" + taskNo + "]";
  }

}
