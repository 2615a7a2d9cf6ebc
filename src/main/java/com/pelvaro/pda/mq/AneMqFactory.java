/*
 * Reports a menu visit by uploading a record of the current user and visit time. publishMessage
 * hands the work to the shared AppData cache pool, so the caller never waits on the network. On
 * that worker thread, makePushString builds the PushBean, Api.userBehaviorMonitorUpload sends it,
 * and the callbacks only log the outcome.
 */
package com.pelvaro.pda.mq;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.mq.entity.PushBean;
import com.pelvaro.pda.utils.DeviceUtil;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.StringUtils;

public class AneMqFactory {
    private static AneMqFactory aneMqFactory = null;

    /**
     * Lazily creates the single instance on first call; later calls return the same object.
     */
    public static AneMqFactory getInstance() {
        if (aneMqFactory == null) {
            aneMqFactory = new AneMqFactory();
        }
        return aneMqFactory;
    }

    public void publishMessage(final Context ctx, final String menuModule, final String visitMenu) {
        try {
            AppData.getInstance();
            // The bean is built inside the task, so the IP lookup and user reads also run off the
            // calling thread.
            AppData.getCachePool().execute(new Runnable() {
                @Override
                public void run() {
                    final PushBean pushBean = makePushString(ctx, menuModule, visitMenu);
                    try {
                        // Any exception thrown while sending is swallowed here, so a failed upload
                        // never reaches the pool thread or the caller.
                        Api.userBehaviorMonitorUpload(pushBean, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                ResultBean resultBean = JSONObject.parseObject(response.toString(), ResultBean.class);
                                // A result flag of 1 counts as success; any other value logs the
                                // server's failure reason.
                                if (resultBean.getResultFlag() == 1) {
                                    Log.e("TAG_Publish", "成功");
                                } else {
                                    Log.e("TAG_Publish", "失败0：" + resultBean.getFailureReason());
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Log.e("TAG_Publish", "onErrorResponse" + volleyError.toString());
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the bean field by field; if any step throws, the partly filled bean is still returned
     * and uploaded.
     */
    private PushBean makePushString(Context ctx, String menuModule, String visitMenu) {
        PushBean pushBean = new PushBean();
        try {
            pushBean.setIp(DeviceUtil.getIPAddress(ctx));
            // Both a logged-in user and a non-empty employee number are needed; otherwise the
            // fixed guest login name and user name are used.
            if (AppData.getInstance().getUser_2() != null && !StringUtils.isEmpty(AppData.getInstance().getUser_2().getEmployeeNo())) {

                pushBean.setLoginName(AppData.getInstance().getUser_2().getEmployeeNo());
                pushBean.setUserName(AppData.getInstance().getUser_2().getEmployeeName());
            } else {
                pushBean.setLoginName("00000000");
                pushBean.setUserName("游客");
            }
            pushBean.setMenuModule(menuModule);
            pushBean.setVisitMenu(visitMenu);
            pushBean.setVisitSystem("倚天PDA");
            pushBean.setOrgName("分拨操作员");
            // The visit time is taken when the bean is built on the worker thread, not when
            // publishMessage was called.
            pushBean.setVisitTime(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushBean;
    }


}
