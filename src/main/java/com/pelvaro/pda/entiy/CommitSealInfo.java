/*
 * Carries one seal submission: task number, sealing place, user, date, seal type and the list of
 * seal codes, plus a creation time and an upload state. All accessors pass fields through
 * unchanged.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.List;

/**
 * 封签提交信息实体
 */
public class CommitSealInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Primitive long, so an unset time reads as 0.
     */
    private long creatTime;
    /**
     * Primitive int, so it reads as 0 until set.
     */
    private int uploadStatus;
    private String taskno;
    private String seal_location_name;
    private String seal_user;
    private String seal_date;
    private List<String> seal_codes;
    private String seal_type;//封签类型

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getTaskno() {
        return taskno;
    }

    public void setTaskno(String taskno) {
        this.taskno = taskno;
    }

    public String getSeal_location_name() {
        return seal_location_name;
    }

    public void setSeal_location_name(String seal_location_name) {
        this.seal_location_name = seal_location_name;
    }

    public String getSeal_user() {
        return seal_user;
    }

    public void setSeal_user(String seal_user) {
        this.seal_user = seal_user;
    }

    public String getSeal_date() {
        return seal_date;
    }

    public void setSeal_date(String seal_date) {
        this.seal_date = seal_date;
    }

    public List<String> getSeal_codes() {
        return seal_codes;
    }

    /**
     * Stores the caller's list reference, so later edits to that list change this object.
     */
    public void setSeal_codes(List<String> seal_codes) {
        this.seal_codes = seal_codes;
    }

    public String getSeal_type() {
        return seal_type;
    }

    public void setSeal_type(String seal_type) {
        this.seal_type = seal_type;
    }

    @Override
    public String toString() {
        return "CommitSealInfo{" +
                "taskno='" + taskno + '\'' +
                ", seal_location_name='" + seal_location_name + '\'' +
                ", seal_user='" + seal_user + '\'' +
                ", seal_date='" + seal_date + '\'' +
                ", seal_codes=" + seal_codes +
                ", seal_type='" + seal_type + '\'' +
                '}';
    }
}
