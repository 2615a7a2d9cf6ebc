/*
 * Holds a saved record: a list number, its JSON text and a save time kept as a string.
 */
package com.pelvaro.pda.entiy;

public class SaveEwbInfoBean {
    /**
     * _id has no getter or setter in this class, so callers cannot reach it through these
     * accessors.
     */
    private int _id;
    private String ewbsListNo;
    private String jsonData;
    private String saveTime;

    public String getEwbsListNo() {
        return ewbsListNo;
    }

    public void setEwbsListNo(String ewbsListNo) {
        this.ewbsListNo = ewbsListNo;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }
}
