/*
 * Shared intent action strings. AppData registers a receiver for RECEIVE_PDA_BRAND and reads the
 * brand from its "pda_brand" extra.
 */
package com.pelvaro.pda.baseclass;

public class ANEAction {
    // 获取PDA品牌
    public static final String RECEIVE_GET_PDA_BRAND = "com.android.receive_get_pda_brand";
    public static final String RECEIVE_PDA_BRAND = "com.android.receive_pda_brand";
    public static final String RECEIVE_SCAN_ACTION = "com.android.receive_scan_action";
    public static final String SERVIEC_SETTINGS = "com.android.service_settings";
    // 接收数据
    public static final String RECEIVE_TRANSFER_DATA = "com.pelvaro.receive_transfer_data";
}
