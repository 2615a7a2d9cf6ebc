package com.pelvaro.pda.common;

/**
 * push code在此定义
 */
public class PushCode {

    // 异常类型更新通知
    public static final String LB_ERROR_TYPE_CHANGED = "1001";

}
