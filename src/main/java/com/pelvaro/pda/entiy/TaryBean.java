/*
 * Serializable state for one jtCode: two counts, focus maps, the sub bill list and a task code.
 * getFocusDirectionData and getSubBills create and keep empty containers when unset, so callers
 * can add to what they get back. setJtCode and setSubBills write their caller's class, method and
 * line to a file through FileHandle when given an empty value.
 */
package com.pelvaro.pda.entiy;

import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaryBean implements Serializable{
    /**
     * 集包号
     */
    private String jtCode;

    /**
     * tp扫描的数量
     */
    private int tpNum;

    /**
     * 集包中实际子单数量
     */
    private int jtNum;

    /**
     * 需要关注的单号
     */
    private HashMap<String,String> focusHewbData;

    /**
     * Maps a key to a list of Strings; its getter builds it on first read, so it can be null only
     * until then.
     */
    private HashMap<String,ArrayList<String>> focusDirectionData;

    /**
     * 集包内的子单号
     */
    private ArrayList<String> subBills;

    private String taskCode;


    public TaryBean() {
    }

    /**
     * Leaves jtCode null and skips the setters, so no trace is written even if subBills is null or
     * empty here.
     */
    public TaryBean(int tpNum, int jtNum, HashMap<String, String> focusHewbData, ArrayList<String> subBills, String taskCode, HashMap<String, ArrayList<String>> focusDirectionData) {
        this.tpNum = tpNum;
        this.jtNum = jtNum;
        this.focusHewbData = focusHewbData;
        this.subBills = subBills;
        this.taskCode = taskCode;
        this.focusDirectionData = focusDirectionData;
    }

    public String getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }

    public String getJtCode() {
        return jtCode;
    }

    public void setJtCode(String jtCode) {
        this.jtCode = jtCode;
        if(StringUtils.isEmpty(this.jtCode)){
            recordLogInfo();
        }
    }

    public int getTpNum() {
        return tpNum;
    }

    public void setTpNum(int tpNum) {
        this.tpNum = tpNum;
    }

    public int getJtNum() {
        return jtNum;
    }

    public void setJtNum(int jtNum) {
        this.jtNum = jtNum;
    }

    public HashMap<String, String> getFocusHewbData() {
        return focusHewbData;
    }

    public void setFocusHewbData(HashMap<String, String> focusHewbData) {
        this.focusHewbData = focusHewbData;
    }

    public HashMap<String, ArrayList<String>> getFocusDirectionData() {
        if(focusDirectionData == null){
            focusDirectionData = new HashMap<>();
        }
        return focusDirectionData;
    }

    public void setFocusDirectionData(HashMap<String, ArrayList<String>> focusDirectionData) {
        this.focusDirectionData = focusDirectionData;
    }

    /**
     * Returns the stored ArrayList through the List type; callers get the live list, not a copy.
     */
    public List<String> getSubBills() {
        if(subBills == null){
            subBills = new ArrayList<>();
        }
        return subBills;
    }

    /**
     * Empty and null both trigger the trace, after the value is already stored.
     */
    public void setSubBills(ArrayList<String> subBills) {
        this.subBills = subBills;
        if(null == this.subBills ||  this.subBills.size() == 0){
            recordLogInfo();
        }
    }

    /**
     * Omits taskCode and focusDirectionData from the output.
     */
    @Override
    public String toString() {
        return "TaryBean{" +
                "jtCode='" + jtCode + '\'' +
                ", tpNum=" + tpNum +
                ", jtNum=" + jtNum +
                ", focusHewbData=" + focusHewbData +
                ", subBills=" + subBills +
                '}';
    }

    /**
     * Any failure, such as a stack shorter than three frames or a FileHandle error, is caught and
     * dropped so the setter still returns normally.
     */
    private void recordLogInfo(){
        try{
            // index 2 is the code that called the setter
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[2];
            FileHandle.exportTxt("trayBean异常监控： "+stackTraceElement.getClassName()+"\n\t"+stackTraceElement.getMethodName() +"    行："+stackTraceElement.getLineNumber());
        }catch(Exception e){

        }
    }
}
