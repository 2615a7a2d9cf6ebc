/*
 * Carries one scan record with every column its table holds: who scanned what, where and when, for
 * which task, plus team, problem, route, weight and upload-tracking fields. Apart from getters and
 * setters it has three behaviours. copyEntity makes a shallow clone, setMembersList also rebuilds
 * the comma-joined membersStr from each user's employee number, and toString prints a short
 * summary. members and membersStr are separate fields, and no method here fills members from
 * membersStr.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 扫描记录，表 com_pelvaro_pda_entiy_ScanDataEntity（属性名即列名）
 */
public class ScanDataEntity implements Serializable, Cloneable {
    /**
     * Fixed at 1, so Java serialization treats stored or sent copies as the same class as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 唯一标识 */
    private String uuidKey;
    /** PDA品牌 */
    private String customerType;
    /** 版本号 */
    private String version;
    /**
     * An int with no comment or check here, so an unset record holds 0.
     */
    private int checkType;
    /** 扫描类型：02 装车 03 卸车 28 清仓 30/31 撤销 */
    private String scanType;
    /** 子单号 */
    private String subBillCode;
    /** 运单号 */
    private String billCode;
    /** 扫描人 */
    private String scanMan;
    /** 扫描网点 */
    private String scanSite;
    /** 扫描时间，库中存毫秒数 */
    private Date scanTime;
    /** 0 扫描 1 手输 */
    private int operateStatus;
    /** 任务号（交接单号/清仓任务号） */
    private String taskCode;
    /** 班组 */
    private String teamName;
    /** 小组 */
    private String groupName;
    /** 组员（由 membersStr 拆分，不入库） */
    private String[] members;
    /** 组员，逗号分隔 */
    private String membersStr;
    /** 组员（不入库） */
    private List<User> membersList;
    private String receiveMan;
    private String problemType;
    private String problemDesc;
    private String signName;
    /** 下一站 */
    private String nextSite;
    private String dispatchMan;
    private String remainMan;
    /** 上一站 */
    private String prevSite;
    private String owerBagNo;
    private String classesNo;
    private String remainCause;
    private String destination;
    /**
     * Weight is stored as text, unlike the double weight fields further down, so it may be null or
     * non-numeric.
     */
    private String weight;
    /** 设备号 */
    private String deviceNo;
    /**
     * Text, with no value range fixed by this class.
     */
    private String localStatus;
    /** 清仓差异数 */
    private int diffCount;
    private String creator;
    private String updator;
    /** 上传状态：0 未传 1 已传 2 失败 */
    private int loadStatic;
    /** 上传失败次数 */
    private int failCount;
    /** 扫描版本 */
    private int scanVersion;
    /**
     * sonWeight, sonVol and calcWeight are doubles, so an unset value reads 0.0, not null, and
     * cannot be told apart from a real zero.
     */
    private double sonWeight;
    private double sonVol;
    private double calcWeight;
    /** 月台号 */
    private String platformCode;

    /**
     * 复制一份（浅拷贝），用于保存队列
     */
    public ScanDataEntity copyEntity() throws CloneNotSupportedException {
        // Object.clone copies each field, so the copy shares the same Date, members array and
        // membersList. Changing that Date or either collection in place affects both records,
        // while assigning a new value to a field on one does not. Because the class implements
        // Cloneable the exception is not raised here, but callers must still handle it.
        return (ScanDataEntity) super.clone();
    }

    public String getUuidKey() {
        return uuidKey;
    }

    public void setUuidKey(String uuidKey) {
        this.uuidKey = uuidKey;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public String getSubBillCode() {
        return subBillCode;
    }

    public void setSubBillCode(String subBillCode) {
        this.subBillCode = subBillCode;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getScanMan() {
        return scanMan;
    }

    public void setScanMan(String scanMan) {
        this.scanMan = scanMan;
    }

    public String getScanSite() {
        return scanSite;
    }

    public void setScanSite(String scanSite) {
        this.scanSite = scanSite;
    }

    /**
     * Returns the stored Date object itself, so changing it in place alters this record and any
     * copy made by copyEntity.
     */
    public Date getScanTime() {
        return scanTime;
    }

    public void setScanTime(Date scanTime) {
        this.scanTime = scanTime;
    }

    public int getOperateStatus() {
        return operateStatus;
    }

    public void setOperateStatus(int operateStatus) {
        this.operateStatus = operateStatus;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public String[] getMembers() {
        return members;
    }

    public void setMembers(String[] members) {
        this.members = members;
    }

    public String getMembersStr() {
        return membersStr;
    }

    /**
     * Sets only the joined text; members and membersList are left as they are.
     */
    public void setMembersStr(String membersStr) {
        this.membersStr = membersStr;
    }

    public List<User> getMembersList() {
        return membersList;
    }

    public void setMembersList(List<User> membersList) {
        this.membersList = membersList;
        // 组员工号以逗号连接，随记录入库（membersStr）
        if (membersList != null) {
            // Puts a comma only between entries. Users with numbers 101 and 102 give "101,102",
            // one user gives "101", and an empty list gives an empty string.
            StringBuilder sb = new StringBuilder();
            for (User u : membersList) {
                sb.append(sb.length() == 0 ? "" : ",").append(u.getEmployeeNo());
            }
            // Replaces any membersStr set earlier; a null list leaves membersStr unchanged rather
            // than clearing it.
            membersStr = sb.toString();
        }
    }

    public String getReceiveMan() {
        return receiveMan;
    }

    public void setReceiveMan(String receiveMan) {
        this.receiveMan = receiveMan;
    }

    public String getProblemType() {
        return problemType;
    }

    public void setProblemType(String problemType) {
        this.problemType = problemType;
    }

    public String getProblemDesc() {
        return problemDesc;
    }

    public void setProblemDesc(String problemDesc) {
        this.problemDesc = problemDesc;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getNextSite() {
        return nextSite;
    }

    public void setNextSite(String nextSite) {
        this.nextSite = nextSite;
    }

    public String getDispatchMan() {
        return dispatchMan;
    }

    public void setDispatchMan(String dispatchMan) {
        this.dispatchMan = dispatchMan;
    }

    public String getRemainMan() {
        return remainMan;
    }

    public void setRemainMan(String remainMan) {
        this.remainMan = remainMan;
    }

    public String getPrevSite() {
        return prevSite;
    }

    public void setPrevSite(String prevSite) {
        this.prevSite = prevSite;
    }

    public String getOwerBagNo() {
        return owerBagNo;
    }

    public void setOwerBagNo(String owerBagNo) {
        this.owerBagNo = owerBagNo;
    }

    public String getClassesNo() {
        return classesNo;
    }

    public void setClassesNo(String classesNo) {
        this.classesNo = classesNo;
    }

    public String getRemainCause() {
        return remainCause;
    }

    public void setRemainCause(String remainCause) {
        this.remainCause = remainCause;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(String localStatus) {
        this.localStatus = localStatus;
    }

    public int getDiffCount() {
        return diffCount;
    }

    public void setDiffCount(int diffCount) {
        this.diffCount = diffCount;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getUpdator() {
        return updator;
    }

    public void setUpdator(String updator) {
        this.updator = updator;
    }

    /**
     * Nothing here limits the value to the 0, 1 and 2 codes listed on the field.
     */
    public int getLoadStatic() {
        return loadStatic;
    }

    public void setLoadStatic(int loadStatic) {
        this.loadStatic = loadStatic;
    }

    public int getFailCount() {
        return failCount;
    }

    /**
     * Sets the count outright; this class never increments it.
     */
    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getScanVersion() {
        return scanVersion;
    }

    public void setScanVersion(int scanVersion) {
        this.scanVersion = scanVersion;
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

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    @Override
    public String toString() {
        // Prints only identifying and upload fields. Team, members, weights and the other columns
        // are left out, so two records can log alike while differing elsewhere. scanTime is
        // printed through Date.toString, not as milliseconds.
        return "ScanDataEntity [uuidKey=" + uuidKey + ", scanType=" + scanType + ", taskCode=" + taskCode
                + ", billCode=" + billCode + ", subBillCode=" + subBillCode + ", scanMan=" + scanMan
                + ", scanSite=" + scanSite + ", scanTime=" + scanTime + ", loadStatic=" + loadStatic
                + ", failCount=" + failCount + "]";
    }
}
