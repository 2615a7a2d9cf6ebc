/*
 * Holds one stored JSON text together with a row id _id, an int statu and a task number, through
 * plain getters and setters. Nothing here parses or checks the JSON; it is kept exactly as the
 * caller gave it.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

public class OffJsonDB implements Serializable {
  //允许在网络上传送对象、对象持久化
  private static final long serialVersionUID = -7990488268866701696L;
  private int _id ;
  private int statu;
  private String taskNo;

  public String getTaskNo() {
    return taskNo;
  }

  public void setTaskNo(String taskNo) {
    this.taskNo = taskNo;
  }

  public int getStatu() {
    return statu;
  }
  public void setStatu(int statu) {
    this.statu = statu;
  }

  public int get_id() {
    return _id;
  }
  public void set_id(int _id) {
    this._id = _id;
  }
  public String getJson() {
    return json;
  }
  public void setJson(String json) {
    this.json = json;
  }
  private String json;

}
