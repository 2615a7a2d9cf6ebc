/*
 * Extends OffTaskData with a site code, adding one field and its accessors.
 */
package com.pelvaro.pda.entiy;

/**
 * 离线任务数据（OffDataUpLoad 使用）：OffTaskData 加上网点编码 siteCode。
 */
public class OffData extends OffTaskData {
    private static final long serialVersionUID = 1L;

    /** 网点编码 */
    private String siteCode;

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }
}
