/*
 * Refreshes the locally stored error types in the background. slipSync() reads the newest lastTime
 * from the SaveErrorData table and sends it through Api.slipSyncService. On a success flag it
 * parses the reply into ErrorType records and inserts them on AppData's thread pool. Every
 * failure, whether in the query, the request, the server result or the parsing, is logged and
 * written out through FileHandle.exportTxt instead of reaching the caller.
 */
package com.pelvaro.pda.common;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.entiy.ErrorType;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.logic.ErrorTypeLogic;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据的静默下载
 */

public class DataSilentDownLoad {
    public static final String TAG = "DataSilentDownLoad";

    public static void slipSync() {
        try {
            // max() over the whole table returns exactly one row, NULL when the table is empty, so
            // the loop runs once, and an empty or null value falls back to a fixed early
            // timestamp.
            String sql = "SELECT max(lastTime) FROM com_pelvaro_pda_entiy_SaveErrorData";
            Cursor cr = AppData.getDBInstance().QuerySQL(sql);
            String lastTime = "";
            try {
                while (cr.moveToNext()) {
                    // The column is looked up by the literal expression text, so this string must
                    // change together with the select list above.
                    lastTime = cr.getString(cr.getColumnIndex("max(lastTime)"));
                    if (StringUtils.isEmpty(lastTime)) {
                        lastTime = "2000-08-08 08:08:08";
                    }
                }
            } finally {
                cr.close();
            }
            Map<String, String> map = new HashMap<>();
            map.put("lastTime", Utils.paresDate(lastTime));
            Api.slipSyncService(map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ResultBean bean = JSONObject.parseObject(response.toString(), ResultBean.class);
                    Log.i(TAG, bean.toString());
                    if (bean.getResultFlag() == 1) {
                        // Parsing and the database insert run on the cache pool rather than inside
                        // the response callback.
                        AppData.getCachePool().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<ErrorType> sites = JSON.parseArray(bean.getResponseStr(), ErrorType.class);
                                    // A null or empty list skips the insert and leaves the table
                                    // untouched here.
                                    if (sites != null && sites.size() > 0) {
                                        ErrorTypeLogic.insertSite(sites);
                                        Log.e(TAG, "sites:" + sites.get(0).toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "Exception:" + e.getMessage());
                                    FileHandle.exportTxt("DataSilentDownLoad--slipSync()：" + e.getMessage());
                                }

                            }
                        });
                    } else {
                        Log.e(TAG, "FailureReason:" + bean.getFailureReason());
                        // Every failure reason is logged, but only non-empty ones are written to
                        // the file.
                        if (!StringUtils.isEmpty(bean.getFailureReason())) {
                            FileHandle.exportTxt("DataSilentDownLoad--slipSync()：" + bean.getFailureReason());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "VolleyError:" + error.getMessage());
                    FileHandle.exportTxt("DataSilentDownLoad--slipSync()：" + error.getMessage());
                }
            });
        } catch (Exception e) {
            // This catch covers the query and sending the request; errors inside the callbacks are
            // handled there, since those run later.
            e.printStackTrace();
            FileHandle.exportTxt("DataSilentDownLoad--slipSync()：" + e.getMessage());
        }
    }
}
