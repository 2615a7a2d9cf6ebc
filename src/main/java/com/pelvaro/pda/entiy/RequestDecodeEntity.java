/*
 * Holds the plain request body: user code, password, device number, a millisecond request time and
 * an untyped data payload.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 请求报文（加密前）：登录信息与各接口的业务数据 data
 */
public class RequestDecodeEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 用户编码 */
    private String userCode;
    /** 密码 */
    private String password;
    /** 设备号 */
    private String deviceNo;
    /** 请求时间 */
    private long loginTime;
    /** 业务数据 */
    private Object data;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    /**
     * A long, so an unset time reads 0.
     */
    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Returns the payload untyped; the reader must know which request shape it holds and cast it.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
