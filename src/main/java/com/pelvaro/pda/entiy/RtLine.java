/*
 * Serializable route summary: counts, total mileage and times as nullable wrappers plus a list of
 * ViaArray items, all set and read through plain accessors.
 */
package com.pelvaro.pda.entiy;

import java.io.Serializable;
import java.util.List;

public class RtLine implements Serializable {

    /**
     * viaCount is stored apart from viaArray, and nothing here keeps it equal to the list size.
     */
    private Integer viaCount;
    private Double totalMileage;
    private Integer totalTime;
    private Integer stayTime;
    /**
     * The getter hands back the stored list itself, so changes made through it show in this
     * object.
     */
    private List<ViaArray> viaArray;

    private static final long serialVersionUID = -6380556513000364519L;

    public Integer getViaCount() {
        return viaCount;
    }

    public void setViaCount(Integer viaCount) {
        this.viaCount = viaCount;
    }

    public Double getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(Double totalMileage) {
        this.totalMileage = totalMileage;
    }

    public Integer getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(Integer totalTime) {
        this.totalTime = totalTime;
    }

    public Integer getStayTime() {
        return stayTime;
    }

    public void setStayTime(Integer stayTime) {
        this.stayTime = stayTime;
    }

    public List<ViaArray> getViaArray() {
        return viaArray;
    }

    public void setViaArray(List<ViaArray> viaArray) {
        this.viaArray = viaArray;
    }
}
