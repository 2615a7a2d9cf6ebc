/*
 * Groups one loading task: its number, dispatch site, task type, a sync flag and two lists, one of
 * HewbList entries and one of PdaEwbInfo entries. Both lists are stored and returned by reference,
 * so edits made through a getter change this object. Serializing the task writes both lists along
 * with their elements.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.List;

public class OffTaskData implements Serializable {
  //允许在网络上传送对象、对象持久化
  private static final long serialVersionUID = 6359203343284055551L;
  private int _id ;
  private String dispatchSiteName;
  private String dispatchSiteCode;
  private List<HewbList> hewbList;
  private List<PdaEwbInfo> peiList;
  private String taskNo;
  private boolean isSync;
  /**
   * 装车单任务类型  0是自有车  1是外发
   */
  private int taskType;

  public int getTaskType() {
    return taskType;
  }

  public void setTaskType(int taskType) {
    this.taskType = taskType;
  }

  /**
   * Defaults to false, so a new task reads as not synced until setSync(true) is called.
   */
  public boolean isSync() {
    return isSync;
  }

  public void setSync(boolean sync) {
    isSync = sync;
  }

  /**
   * Null until set; callers that iterate the result must handle a task built without a list.
   */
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
  public int get_id() {
    return _id;
  }
  public void set_id(int _id) {
    this._id = _id;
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
  public List<PdaEwbInfo> getPeiList() {
    return peiList;
  }
  public void setPeiList(List<PdaEwbInfo> peiList) {
    this.peiList = peiList;
  }

}
