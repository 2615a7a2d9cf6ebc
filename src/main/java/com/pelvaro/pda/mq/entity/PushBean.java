package com.pelvaro.pda.mq.entity;

import java.io.Serializable;

/**
 * 用户行为监控上报实体（userBehaviorMonitorService）
 */
public class PushBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 设备IP
     */
    private String ip;
    /**
     * 登录工号
     */
    private String loginName;
    /**
     * 用户姓名
     */
    private String userName;
    /**
     * 功能模块
     */
    private String menuModule;
    /**
     * 访问菜单
     */
    private String visitMenu;
    /**
     * 访问系统
     */
    private String visitSystem;
    /**
     * 组织名称
     */
    private String orgName;
    /**
     * 访问时间（毫秒）
     */
    private long visitTime;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMenuModule() {
        return menuModule;
    }

    public void setMenuModule(String menuModule) {
        this.menuModule = menuModule;
    }

    public String getVisitMenu() {
        return visitMenu;
    }

    public void setVisitMenu(String visitMenu) {
        this.visitMenu = visitMenu;
    }

    public String getVisitSystem() {
        return visitSystem;
    }

    public void setVisitSystem(String visitSystem) {
        this.visitSystem = visitSystem;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public long getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(long visitTime) {
        this.visitTime = visitTime;
    }
}
