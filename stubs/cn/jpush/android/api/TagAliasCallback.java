/*
 * Stand-in for the JPush client's TagAliasCallback (cn.jpush.android.api), the alias callback form
 * that the app calls; the served SDK sets aliases without it (see JPushInterface). Only the member
 * the app uses.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of a tag/alias registration: responseCode 0 means success.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
