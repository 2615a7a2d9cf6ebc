/*
 * Holds one employee's details as a serializable bean: identifiers, names and codes, parent site,
 * the pdaPwd string, status values, a last-time stamp and two flags. Accessors read or assign
 * fields directly with no checks, boxed fields read null until set, and toString renders every
 * field on one line.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

public class User implements  Serializable{
    /**
     * Fixed serialization version; altering it breaks deserialization of instances written with
     * 1L.
     */
    private static final long serialVersionUID = 1L;
    /**
     * id
     */
    private int _id;

    /**
     * Boxed user id, null until set; kept apart from the primitive _id, which reads 0 until set_id
     * is called.
     */
    private Integer userId;
    private String employeeName;
    private String employeeNo;
    private String employeeCode;
    private String employeePinyin;
    private String scanManType;
    /**
     * Boxed Integer, so null marks unset; unboxing it into an int throws NullPointerException.
     */
    private Integer blUse;
    private String parentSiteCode;
    private String parentSiteName;
    private String pdaPwd;
    private Integer rdStatus;
    /**
     * Stored as a boxed Long with no unit fixed in this class; null until setLastTime is called.
     */
    private Long lastTime;
    /**
     * Defaults to false; its accessors isbLogin and setbLogin keep the field's own spelling.
     */
    private boolean bLogin;
    /**
     * Starts true, so a new User counts as checked until setCheck(false) is called; because the
     * field is named isCheck, its accessors are isCheck() and setCheck(), giving a JavaBeans
     * property named check.
     */
    private boolean isCheck = true;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public boolean isbLogin() {
        return bLogin;
    }

    public void setbLogin(boolean bLogin) {
        this.bLogin = bLogin;
    }

    public String getParentSiteName() {
        return parentSiteName;
    }

    public void setParentSiteName(String parentSiteName) {
        this.parentSiteName = parentSiteName;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getScanManType() {
        return scanManType;
    }

    public void setScanManType(String scanManType) {
        this.scanManType = scanManType;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public String getEmployeePinyin() {
        return employeePinyin;
    }

    public void setEmployeePinyin(String employeePinyin) {
        this.employeePinyin = employeePinyin;
    }

    public String getParentSiteCode() {
        return parentSiteCode;
    }

    public void setParentSiteCode(String parentSiteCode) {
        this.parentSiteCode = parentSiteCode;
    }

    public String getPdaPwd() {
        return pdaPwd;
    }

    public void setPdaPwd(String pdaPwd) {
        this.pdaPwd = pdaPwd;
    }

    public String getEmployeeNo() {
        return employeeNo;
    }

    public void setEmployeeNo(String employeeNo) {
        this.employeeNo = employeeNo;
    }

    public Integer getRdStatus() {
        return rdStatus;
    }

    public void setRdStatus(Integer rdStatus) {
        this.rdStatus = rdStatus;
    }

    public Long getLastTime() {
        return lastTime;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }

    public Integer getBlUse() {
        return blUse;
    }

    public void setBlUse(Integer blUse) {
        this.blUse = blUse;
    }


    /**
     * Lists every field and quotes the String ones; boxed fields left unset print as null, and the
     * two flags print true or false.
     */
    @Override
    public String toString() {
        return "User{" +
                "_id=" + _id +
                ", userId=" + userId +
                ", employeeName='" + employeeName + '\'' +
                ", employeeNo='" + employeeNo + '\'' +
                ", employeeCode='" + employeeCode + '\'' +
                ", employeePinyin='" + employeePinyin + '\'' +
                ", scanManType='" + scanManType + '\'' +
                ", blUse=" + blUse +
                ", parentSiteCode='" + parentSiteCode + '\'' +
                ", parentSiteName='" + parentSiteName + '\'' +
                ", pdaPwd='" + pdaPwd + '\'' +
                ", rdStatus=" + rdStatus +
                ", lastTime=" + lastTime +
                ", bLogin=" + bLogin +
                ", isCheck=" + isCheck +
                '}';
    }
}
