/*
 * Carries one transport task as a serializable bean. It holds the vehicle, the route from a
 * departure site to a destination site, and the planned start and end times. It also holds rated
 * and actual capacity, task status, the people who assigned, ran or sent back the task, and audit
 * and sync fields. Each field is private and reached only through a getter and setter that return
 * or assign it directly, with no checks, conversion or shared state, so nulls and any values are
 * stored as given. toString renders all fields on one line.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.Date;

/**
 * 任务实体类
 */
public class TaskRecord implements Serializable {
    /**
     * Fixed serialization version; changing it makes streams written with the old value fail to
     * deserialize with InvalidClassException, so keep it unless the serialized form is meant to
     * break.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Numeric identifier kept apart from the String id below; the class never links the two, and
     * it stays 0 until set_id is called.
     */
    private int _id;
    /**
     * Text identifier with no format check; it stays null until setId is called.
     */
    private String id;  //id
    private String taskRecordCode;  //TaskRecordCode
    /**
     * Stored as an opaque String; no parsing or format check happens in this class.
     */
    private String ewbsListNo;  // EwbsListNo
    /**
     *  车牌号
     */
    private String carNo;  // CarNo
    private String platformCode;  //PlatformCode
    /**
     *  	任务编号
     */
    private String taskNo;  //TaskNo
    /**
     *  	任务类型
     */
    private String taskType;  //TaskType
    /**
     *  	路线
     */
    private String planLine;  //PlanLine
    /**
     *  	任务开始时间
     */
    private Date taskStartTime;  //TaskStartTime
    /**
     *  任务结束时间
     */
    private Date taskEndTime;  //TaskEndTime
    /**
     *  	发车网点
     */
    private int siteId;  //SiteId
    /**
     * Name of the departure site, stored independently of siteId, so nothing here keeps the two
     * consistent and callers must set both.
     */
    private String siteName;  //SiteName
    /**
     *  	目的网点
     */
    private int nextSiteId;  //NextSiteId
    /**
     * Destination site name, likewise independent of nextSiteId; an unset nextSiteId reads as 0
     * while an unset name reads as null.
     */
    private String nextSiteName;  //NextSiteName
    /**
     *  车辆类型
     */
    private String carType;  //CarType
    /**
     *  	额定体积
     */
    private String carRatedVolume;  //CarRatedVolume
    /**
     *  	额定重量
     */
    private String carRatedWeight;  //CarRatedWeight
    /**
     *  	实际吨位
     */
    private String weight;  //Weight
    /**
     *  	实际体积
     */
    private String volume;  //Volume
    /**
     *  任务状态
     */
    private int taskStatus;  //TaskStatus
    /**
     *  	任务分配人
     */
    private String distributeUser;  //DistributeUser
    /**
     *  	任务分配人id
     */
    private String distributeUserId;  //DistributeUserId
    /**
     *  	分配时间
     */
    private Date distributeTime;  //DistributeTime
    /**
     *  	任务执行者
     */
    private String executeUser;  //ExecuteUser
    /**
     *  	任务执行者id
     */
    private String executeUserId;  //ExecuteUserId
    /**
     *  	任务回退人
     */
    private String backUser;  //BackUser
    /**
     *  	任务回退人id
     */
    private String backUserId;  //BackUserId
    /**
     *  	任务回退理由
     */
    private String backReason;  //backReason
    /**
     *  	回退时间
     */
    private Date backTime;  //backTime
    /**
     *  版本
     */
    private String versions;  //Versions
    /**
     *  	网点权限id
     */
    private int permissionsSiteId;  //PermissionsSiteId
    /**
     *  	网点权限name
     */
    private String permissionsSiteName;  //PermissionsSiteName
    /**
     *  	网点权限code
     */
    private String permissionsSiteCode;  //PermissionsSiteCode
    /**
     *  	逻辑删除
     */
    private Integer deleted;  //Deleted
    /**
     *  	更新人
     */
    private String updateUser;  //UpdateUser
    /**
     *  	更新时间
     */
    private Date updateTime;  //UpdateTime
    /**
     *  	创建人
     */
    private String createUser;
    /**
     *  	创建时间
     */
    private Date createTime; //CreateTime
    /**
     *  	同步状态
     */
    private int syncStatus;
    /**
     * Boxed so it can be null before it is set, unlike the int fields which read 0; unboxing a
     * null value into an int throws NullPointerException.
     */
    private Integer ewbsVotes;

    /**
     * 到达时间
     */
    private Date arrivalTime;

    /**
     * Primitive int, so a record that never had setSyncStatus called reports 0 rather than null,
     * and callers cannot tell unset from an explicit 0.
     */
    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskRecordCode() {
        return taskRecordCode;
    }

    public void setTaskRecordCode(String taskRecordCode) {
        this.taskRecordCode = taskRecordCode;
    }

    public String getEwbsListNo() {
        return ewbsListNo;
    }

    public void setEwbsListNo(String ewbsListNo) {
        this.ewbsListNo = ewbsListNo;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getPlanLine() {
        return planLine;
    }

    public void setPlanLine(String planLine) {
        this.planLine = planLine;
    }

    /**
     * Returns the stored Date object itself, not a copy, so changing it with setTime alters this
     * record's start time too.
     */
    public Date getTaskStartTime() {
        return taskStartTime;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that object show up in this record.
     */
    public void setTaskStartTime(Date taskStartTime) {
        this.taskStartTime = taskStartTime;
    }

    public Date getTaskEndTime() {
        return taskEndTime;
    }

    public void setTaskEndTime(Date taskEndTime) {
        this.taskEndTime = taskEndTime;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    /**
     * Destination site id; it reads 0 when never set, the same value a real id of 0 would give.
     */
    public int getNextSiteId() {
        return nextSiteId;
    }

    public void setNextSiteId(int nextSiteId) {
        this.nextSiteId = nextSiteId;
    }

    public String getNextSiteName() {
        return nextSiteName;
    }

    public void setNextSiteName(String nextSiteName) {
        this.nextSiteName = nextSiteName;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarRatedVolume() {
        return carRatedVolume;
    }

    public void setCarRatedVolume(String carRatedVolume) {
        this.carRatedVolume = carRatedVolume;
    }

    public String getCarRatedWeight() {
        return carRatedWeight;
    }

    public void setCarRatedWeight(String carRatedWeight) {
        this.carRatedWeight = carRatedWeight;
    }

    /**
     * Actual weight is held as text, so any arithmetic needs parsing by the caller; the same holds
     * for volume and the rated capacity fields, and a null or non-numeric value is stored without
     * complaint.
     */
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * Status is a bare int with no allowed range enforced here; it reads 0 until set.
     */
    public int getTaskStatus() {
        return taskStatus;
    }

    /**
     * No check is made, so any int, negative ones included, is accepted and later returned
     * unchanged by getTaskStatus.
     */
    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getDistributeUser() {
        return distributeUser;
    }

    public void setDistributeUser(String distributeUser) {
        this.distributeUser = distributeUser;
    }

    public String getDistributeUserId() {
        return distributeUserId;
    }

    public void setDistributeUserId(String distributeUserId) {
        this.distributeUserId = distributeUserId;
    }

    /**
     * Null until a distribution time is assigned; nothing in this class ties it to distributeUser
     * or distributeUserId.
     */
    public Date getDistributeTime() {
        return distributeTime;
    }

    public void setDistributeTime(Date distributeTime) {
        this.distributeTime = distributeTime;
    }

    public String getExecuteUser() {
        return executeUser;
    }

    public void setExecuteUser(String executeUser) {
        this.executeUser = executeUser;
    }

    public String getExecuteUserId() {
        return executeUserId;
    }

    public void setExecuteUserId(String executeUserId) {
        this.executeUserId = executeUserId;
    }

    public String getBackUser() {
        return backUser;
    }

    public void setBackUser(String backUser) {
        this.backUser = backUser;
    }

    public String getBackUserId() {
        return backUserId;
    }

    public void setBackUserId(String backUserId) {
        this.backUserId = backUserId;
    }

    public String getBackReason() {
        return backReason;
    }

    public void setBackReason(String backReason) {
        this.backReason = backReason;
    }

    /**
     * Null unless a send-back time was recorded through setBackTime; the send-back fields are set
     * independently of taskStatus.
     */
    public Date getBackTime() {
        return backTime;
    }

    public void setBackTime(Date backTime) {
        this.backTime = backTime;
    }

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    /**
     * Permission site id reads 0 until set, while its name and code read null; the three are set
     * separately.
     */
    public int getPermissionsSiteId() {
        return permissionsSiteId;
    }

    public void setPermissionsSiteId(int permissionsSiteId) {
        this.permissionsSiteId = permissionsSiteId;
    }

    public String getPermissionsSiteName() {
        return permissionsSiteName;
    }

    public void setPermissionsSiteName(String permissionsSiteName) {
        this.permissionsSiteName = permissionsSiteName;
    }

    public String getPermissionsSiteCode() {
        return permissionsSiteCode;
    }

    public void setPermissionsSiteCode(String permissionsSiteCode) {
        this.permissionsSiteCode = permissionsSiteCode;
    }

    /**
     * Boxed Integer: null means never set, distinct from 0, and assigning the result to an int
     * throws NullPointerException when it is null.
     */
    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public Integer getEwbsVotes() {
        return ewbsVotes;
    }

    public void setEwbsVotes(Integer ewbsVotes) {
        this.ewbsVotes = ewbsVotes;
    }

    /**
     * Arrival time, null until setArrivalTime is called; like the other Date getters it hands back
     * the stored object.
     */
    public Date getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(Date arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    /**
     * Builds a single-line dump of every field. String fields are wrapped in single quotes,
     * numbers and Dates are not, and nulls print as the word null, so an unset id shows as
     * id='null' while an unset taskStartTime shows as taskStartTime=null. Dates use Date.toString,
     * which depends on the default time zone.
     */
    @Override
    public String toString() {
        return "TaskRecord{" +
                "_id=" + _id +
                ", id='" + id + '\'' +
                ", taskRecordCode='" + taskRecordCode + '\'' +
                ", ewbsListNo='" + ewbsListNo + '\'' +
                ", carNo='" + carNo + '\'' +
                ", platformCode='" + platformCode + '\'' +
                ", taskNo='" + taskNo + '\'' +
                ", taskType='" + taskType + '\'' +
                ", planLine='" + planLine + '\'' +
                ", taskStartTime=" + taskStartTime +
                ", taskEndTime=" + taskEndTime +
                ", siteId=" + siteId +
                ", siteName='" + siteName + '\'' +
                ", nextSiteId=" + nextSiteId +
                ", nextSiteName='" + nextSiteName + '\'' +
                ", carType='" + carType + '\'' +
                ", carRatedVolume='" + carRatedVolume + '\'' +
                ", carRatedWeight='" + carRatedWeight + '\'' +
                ", weight='" + weight + '\'' +
                ", volume='" + volume + '\'' +
                ", taskStatus=" + taskStatus +
                ", distributeUser='" + distributeUser + '\'' +
                ", distributeUserId='" + distributeUserId + '\'' +
                ", distributeTime=" + distributeTime +
                ", executeUser='" + executeUser + '\'' +
                ", executeUserId='" + executeUserId + '\'' +
                ", backUser='" + backUser + '\'' +
                ", backUserId='" + backUserId + '\'' +
                ", backReason='" + backReason + '\'' +
                ", backTime=" + backTime +
                ", versions='" + versions + '\'' +
                ", permissionsSiteId=" + permissionsSiteId +
                ", permissionsSiteName='" + permissionsSiteName + '\'' +
                ", permissionsSiteCode='" + permissionsSiteCode + '\'' +
                ", deleted=" + deleted +
                ", updateUser='" + updateUser + '\'' +
                ", updateTime=" + updateTime +
                ", createUser='" + createUser + '\'' +
                ", createTime=" + createTime +
                ", syncStatus=" + syncStatus +
                ", ewbsVotes=" + ewbsVotes +
                ", arrivalTime=" + arrivalTime +
                '}';
    }
}
