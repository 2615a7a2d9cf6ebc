/*
 * Stand-in for the JPush client (cn.jpush.android.api.JPushInterface). The served SDK
 * (io.github.jpush:jiguang-sdk) is an Android library that works only with the vendor's push
 * servers, and since 3.0.7 it sets an alias with a sequence number instead of the TagAliasCallback
 * form that the app calls. Only the members the app calls. It keeps locally what it is given (the
 * initialisation, the alias, the stopped/resumed state and the screen in front) and reports the
 * alias result to the callback; it reaches no push server. Messages reach the app's MyReceiver as
 * ordinary broadcasts with the actions and extras below (pushMessage / pushNotification deliver one).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** Result codes given to TagAliasCallback. */
    static final int RESULT_OK = 0;
    static final int RESULT_NOT_INITED = 1;
    static final int RESULT_PUSH_STOPPED = 2;
    static final int RESULT_INVALID_ALIAS = 3;

    /** Longest alias accepted, in UTF-8 bytes. */
    private static final int MAX_ALIAS_BYTES = 40;

    private static Context appContext;
    private static boolean stopped = true;
    private static String alias;
    private static Context resumed;

    /** Starts the push service: the client is initialised and push runs. */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        stopped = false;
    }

    /** Records the screen that came to the front. */
    public static synchronized void onResume(Context context) {
        resumed = context;
    }

    /** Forgets the screen when it leaves the front. */
    public static synchronized void onPause(Context context) {
        if (resumed == context) {
            resumed = null;
        }
    }

    /** True while push is not running (before init, or after it was stopped). */
    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    /** Runs push again; an uninitialised client is initialised with this context. */
    public static synchronized void resumePush(Context context) {
        if (appContext == null) {
            init(context);
        }
        stopped = false;
    }

    /**
     * Sets the alias pushes are addressed to. An empty alias clears it. The result goes to the
     * callback: 0 when the alias was kept, otherwise the reason it was refused.
     */
    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        int code;
        synchronized (JPushInterface.class) {
            if (appContext == null) {
                code = RESULT_NOT_INITED;
            } else if (stopped) {
                code = RESULT_PUSH_STOPPED;
            } else if (newAlias != null && newAlias.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > MAX_ALIAS_BYTES) {
                code = RESULT_INVALID_ALIAS;
            } else {
                alias = (newAlias == null || newAlias.length() == 0) ? null : newAlias;
                code = RESULT_OK;
            }
        }
        if (callback != null) {
            callback.gotResult(code, newAlias, Collections.<String>emptySet());
        }
    }

    /**
     * A custom message pushed to an alias, delivered as the push service does (see deliver).
     */
    public static boolean pushMessage(String toAlias, String message) {
        return deliver(toAlias, new Intent(ACTION_MESSAGE_RECEIVED).putExtra(EXTRA_MESSAGE, message));
    }

    /**
     * A notification pushed to an alias, with its extras (a JSON object), delivered as the push
     * service does (see deliver).
     */
    public static boolean pushNotification(String toAlias, String extras) {
        return deliver(toAlias, new Intent(ACTION_NOTIFICATION_RECEIVED).putExtra(EXTRA_EXTRA, extras));
    }

    /**
     * Reaches the device only when its alias is toAlias and push runs; then the push arrives as a
     * broadcast to the app's package, with the package as category. False when it would not.
     */
    private static boolean deliver(String toAlias, Intent intent) {
        Context context;
        synchronized (JPushInterface.class) {
            if (appContext == null || stopped || alias == null || !alias.equals(toAlias)) {
                return false;
            }
            context = appContext;
        }
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        return true;
    }
}
