/*
 * Holds one login time as a primitive long, which reads 0 until setLoginTime is called.
 */
package com.pelvaro.pda.entiy;

public class Responselogin {
    private long loginTime;

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
