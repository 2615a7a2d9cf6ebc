package com.pelvaro.pda.utils;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常捕获：程序崩溃时把异常信息写入当天的日志文件，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 初始化，设置为程序默认的异常处理器
     */
    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复初始化时不把自己当成默认处理器
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 保存崩溃信息到日志文件
     */
    private void saveCrashInfo(Thread thread, Throwable ex) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            pw.close();
            String version = "";
            if (mContext != null) {
                version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            }
            FileHandle.exportTxt("程序崩溃 线程:" + thread.getName() + " 版本:" + version
                    + " 机型:" + Build.MODEL + " 系统:" + Build.VERSION.RELEASE + "\r\n" + sw.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
