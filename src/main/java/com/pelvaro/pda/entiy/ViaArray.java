/*
 * Describes one intermediate stop on a route: its type, site name, mileage, arrival time and stay
 * time. Each field is boxed and null until set, with plain getters and setters.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;

/**
 * 中转实体
 */
public class ViaArray implements Serializable {
    /**
     * Explicit serialization version; keep it unchanged so stored or transmitted instances still
     * deserialize.
     */
    private static final long serialVersionUID = -9033170589235552730L;
    // 途经类型
    private Integer viaType;
    //中转站名称
    private String viaSiteName;
    //到达里程
    private Double arriveMileage;
    //到达时间
    private Integer arriveTime;
    //停留时间
    private Integer stayTime;

    public Integer getViaType() {
        return viaType;
    }

    public void setViaType(Integer viaType) {
        this.viaType = viaType;
    }

    public String getViaSiteName() {
        return viaSiteName;
    }

    public void setViaSiteName(String viaSiteName) {
        this.viaSiteName = viaSiteName;
    }

    /**
     * Mileage is a Double, and unboxing a null value throws NullPointerException.
     */
    public Double getArriveMileage() {
        return arriveMileage;
    }

    public void setArriveMileage(Double arriveMileage) {
        this.arriveMileage = arriveMileage;
    }

    /**
     * Integer with no unit defined in this class.
     */
    public Integer getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(Integer arriveTime) {
        this.arriveTime = arriveTime;
    }

    public Integer getStayTime() {
        return stayTime;
    }

    public void setStayTime(Integer stayTime) {
        this.stayTime = stayTime;
    }
}
