/*
 * Shows toasts through one shared static Toast. Each call cancels the toast still on screen before
 * showing the new text, so rapid messages replace each other instead of queuing.
 */
package com.pelvaro.pda.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示工具类
 */
public class ToastTools {

    private static Toast toast;

    /**
     * 短时间显示，新的提示替换正在显示的提示
     */
    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 短时间显示字符串资源
     */
    public static void show(Context context, int resId) {
        show(context, context.getResources().getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * 长时间显示
     */
    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        // Building the toast from the application context keeps the static field from referencing
        // the caller's Activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast.show();
    }
}
