/*
 * Prepares offline scan data for upload. The constructor loads the HewbList rows for the OffData's
 * task number from the local database and attaches them to that same OffData. syncData() collects
 * their hewb numbers, sends them with the site code to Api.searchMainBillService, and parses a
 * successful reply into a PdaEwbResponseEntity.
 */
package com.pelvaro.pda.common;

import android.content.Context;
import android.database.DatabaseUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.entiy.OffData;
import com.pelvaro.pda.entiy.PdaEwbResponseEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.ScanDataEntity;
import com.pelvaro.pda.logic.HewbListLogic;
import com.pelvaro.pda.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OffDataUpLoad {
    private Context c;
    private OffData offData;

    public OffDataUpLoad(OffData offData, Context c) throws Exception {
        this.c = c;
        // String.valueOf turns the task number into text and DatabaseUtils.sqlEscapeString quotes
        // it, so a quote inside it stays within the SQL string literal; query errors propagate out
        // of the constructor.
        List<HewbList> hewbs = HewbListLogic.Query("taskNo=" + DatabaseUtils.sqlEscapeString(String.valueOf(offData.getTaskNo())));
        offData.setHewbList(hewbs);
        this.offData = offData;
    }


    public static boolean offDataUpload(OffData od, Context c) {
        return false;
    }

    private void syncData(OffData od) {

        // The list is built before the try block, so a null hewb list throws NullPointerException
        // out of syncData uncaught.
        List<String> childEwbNums = new ArrayList<>();
        List<HewbList> hewbList = od.getHewbList();
        for (HewbList he : hewbList) {
            childEwbNums.add(he.getHewbNo());
        }
        try {
            Api.searchMainBillService(childEwbNums, od.getSiteCode(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                    Utils.outLog(bean.toString());
                    // Only resultFlag 1 is treated as success; any other flag just logs the
                    // failure reason.
                    if (bean.getResultFlag() == 1) {
                        PdaEwbResponseEntity resultobj = JSON.parseObject(bean.getResponseStr(), PdaEwbResponseEntity.class);
                        ScanDataEntity scan = new ScanDataEntity();

                    } else {
                        Utils.outLog(bean.getFailureReason());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
