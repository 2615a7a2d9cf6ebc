package com.pelvaro.pda.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvaro.pda.common.ScanApi;
import com.pelvaro.pda.service.LoadService;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity栈管理：BaseActivity.onCreate时入栈，用于关闭指定界面和退出程序
 */
public class AppManagerTools {

    private static Stack<Activity> activityStack;
    private static AppManagerTools instance;

    private AppManagerTools() {
    }

    /**
     * 单一实例
     */
    public static AppManagerTools getAppManager() {
        if (instance == null) {
            instance = new AppManagerTools();
            activityStack = new Stack<>();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void addActivity(Activity activity) {
        clearFinished();
        activityStack.add(activity);
    }

    /**
     * 结束当前Activity（栈顶）
     */
    public void finishActivity() {
        clearFinished();
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定类名的所有Activity
     */
    public void finishActivity(Class<?> cls) {
        clearFinished();
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }

    /**
     * 栈中未结束的Activity数量
     */
    public int getActivityCount() {
        clearFinished();
        return activityStack.size();
    }

    /**
     * 退出应用程序：恢复状态栏和HOME键，停止上传服务，结束所有Activity
     */
    public void exitApp(Context context) {
        try {
            ScanApi.pdaStatusBar(context, "on");
            ScanApi.pdaHomeKey(context, "on");
            context.stopService(new Intent(context, LoadService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearFinished();
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    /**
     * 移除在栈外已经结束（finish）的Activity
     */
    private void clearFinished() {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            }
        }
    }
}
