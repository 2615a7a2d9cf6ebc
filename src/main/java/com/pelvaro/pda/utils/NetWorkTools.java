/*
 * Reports whether the device has a connected active network, treating a null context, a missing
 * connectivity service or no active network as offline.
 */
package com.pelvaro.pda.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetWorkTools {

    /**
     * 判断当前是否有可用网络
     */
    public static boolean isNetAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network that is still connecting returns false; only isConnected() counts as
        // available.
        return info != null && info.isConnected();
    }
}
