/*
 * Holds the outcome of a platform check as a success flag and a message.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 月台验证结果
 */
public class PlatformEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A boolean, so an unset result reads false.
     */
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
