/*
 * Holds a sort area's code and its line text; the line text is a single comma-separated string
 * that this class never splits, so any parsing happens in callers.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 分拣区域：区域编码与该区域的线路（逗号分隔的目的网点名称）
 */
public class AreaEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 区域编码 */
    private String areaCode;
    /** 线路名称，多个以逗号分隔 */
    private String lineName;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }
}
