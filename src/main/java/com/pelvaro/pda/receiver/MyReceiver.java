/*
 * Handles push broadcasts from the JPush library and sends each one to an action in the app. A
 * custom message whose text is "SendMail" starts the zipped log upload in FileHandle. A
 * notification whose extras carry pushCode "1001" starts a DataSilentDownLoad sync, and any other
 * notification with extras posts an empty-string event on the default EventBus. Any exception,
 * such as a missing bundle or message text, is caught and only printed.
 */
package com.pelvaro.pda.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvaro.pda.common.DataSilentDownLoad;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        try {
            Log.e(TAG, "[MyReceiver] onReceive - " + intent.getAction());
            if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                // 打开通知时不做处理
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                String pushMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                // The match is exact and case-sensitive; any other message text is ignored.
                if (pushMsg.equals("SendMail")) {
                    FileHandle.sendAbnormalLog();
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                Log.e(TAG, "extras: " + extras);
                // Notifications with empty or missing extras post no event at all.
                if (!StringUtils.isEmpty(extras)) {
                    JSONObject jsonObject = JSON.parseObject(extras);
                    String pushCode = jsonObject.getString("pushCode");
                    if (!StringUtils.isEmpty(pushCode) && "1001".equals(pushCode)) {//静默推送，自动更新任务
                        DataSilentDownLoad.slipSync();
                    } else {
                        // Any notification with another pushCode, or with none, sends the same
                        // empty-string event, so subscribers cannot tell them apart.
                        EventBus.getDefault().post("");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
