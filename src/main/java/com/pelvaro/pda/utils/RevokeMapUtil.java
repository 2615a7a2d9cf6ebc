/*
 * Persists scan state per list number: a map saved as JSON in a text file named after the list,
 * and two upload counters in the store reached through SPTools. recoveryRevokeMap and
 * saveRevokeMap read and write the file. Each counter getter and setter pair uses matching keys,
 * and the two delete methods remove the counters and the file.
 */
package com.pelvaro.pda.utils;

import com.alibaba.fastjson.JSON;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.logic.ScanDataLogic;

import java.util.HashMap;

public class RevokeMapUtil {

    public static  HashMap<String,Integer> recoveryRevokeMap( HashMap<String,Integer> revokeMap,String ewbsListNo){
        try {
            // A stored file replaces the passed map. An empty list number, a missing or empty
            // file, or a parse error keeps the passed map. The finally block swaps in an empty map
            // if the result is null, so the result is never null.
            if (!StringUtils.isEmpty(ewbsListNo)){
                String content=FileHandle.importSaveTxt("SCAN_VERSION_"+ewbsListNo);
                if (!StringUtils.isEmpty(content)) {
                revokeMap=JSON.parseObject(content,HashMap.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (revokeMap==null) {
                revokeMap=new HashMap<>();
            }
        }
        return  revokeMap;
    }

    public static void saveRevokeMap(HashMap<String,Integer> revokeMap,String ewbsListNo){
        try {
            FileHandle.exportSaveTxt("SCAN_VERSION_"+ewbsListNo, JSON.toJSONString(revokeMap));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static  ScanDataEntity setScanVersion( String  activityType,ScanDataEntity scanData,String taskCode) {

        // activityType must not be null. The one activity name tested here queries with code 02
        // and any other name with 03. The new version is the queried one plus one, e.g. 3 becomes
        // 4.
        int scanVersion = ScanDataLogic.QueryScanVersion(activityType.equals("装车扫描")? "02":"03", scanData.getSubBillCode(), taskCode);
        scanVersion++;
        scanData.setScanVersion(scanVersion);
        return scanData;
    }

    /**
     * 获取uploadCount
     * @param  ewbsListNo
     */
    public static int  getScanUploadCount(String ewbsListNo){
          // The key is prefixed by counter kind and list number, so each list keeps its own scan
          // and revoke counts.
          return SPTools.getInstance().getIntValue("SUBMIT_SCAN_COUNT_"+ewbsListNo);
    }

    /**
     * 更新 uploadCount
     * @param ewbsListNo
     * @param scanUploadCount
     */
    public static void  setScanUploadCount(String ewbsListNo, int scanUploadCount){
            SPTools.getInstance().saveSetValue("SUBMIT_SCAN_COUNT_"+ewbsListNo, scanUploadCount);
    }

    /**
     * 获取revokeUploadCount
     * @param  ewbsListNo
     */
    public static int  getRevokeUploadCount(String  ewbsListNo){
        return SPTools.getInstance().getIntValue("SUBMIT_REVOKE_COUNT_"+ewbsListNo);
    }

    /**
     * 更新 revokeUploadCount
     * @param ewbsListNo
     * @param revokeUploadCount
     */
    public static void  setRevokeUploadCount(String ewbsListNo,int revokeUploadCount){
        SPTools.getInstance().saveSetValue("SUBMIT_REVOKE_COUNT_"+ewbsListNo,revokeUploadCount);
    }

    /**
     * 删除两个上传计数
     */
    public static void  delTwoCount(String ewbsListNo){
        SPTools.getInstance().delete("SUBMIT_SCAN_COUNT_"+ewbsListNo);
        SPTools.getInstance().delete("SUBMIT_REVOKE_COUNT_"+ewbsListNo);
    }

    /**
     * 删除扫描版本文件
     *
     * @param ewbsListNo
     */
    public static void delScanVersionFile(String ewbsListNo) {
        try {
            FileHandle.deleteSaveTxt("SCAN_VERSION_"+ ewbsListNo);
       } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
