package com.pelvaro.pda.entiy;

/**
 * 本地保存的清仓数据，表 com_pelvaro_pda_entiy_SaveCleanInfoBean。
 * jsonData、saveTime 同 SaveEwbInfoBean，以清仓任务号 taskNo 代替交接单号。
 */
public class SaveCleanInfoBean extends SaveEwbInfoBean {
    private String taskNo;

    public String getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(String taskNo) {
        this.taskNo = taskNo;
    }
}
