/*
 * Wraps one private SharedPreferences file named by TITLE, with typed getters and setters, removal
 * helpers and fastjson storage of entities as JSON strings. The preferences handle is a static
 * field set only by init, so init must run with a Context before any other method, or every read
 * and write throws NullPointerException. Each write makes its own editor and calls commit, which
 * writes to disk before returning. Object getters parse stored JSON and fall back to an empty
 * object, an empty list or null. Booleans saved under Constants.HAS_UPDATE are also logged with
 * their caller.
 */
package com.pelvaro.pda.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.pelvaro.pda.common.Constants;
import com.pelvaro.pda.entiy.RequestDecodeEntity;
import com.pelvaro.pda.entiy.TeamBean;
import com.pelvaro.pda.entiy.User;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences(SP)工具类
 */
public class SPTools {
    private static SPTools spTools;
    //抬头
    private static final String TITLE = "PDA";

    public static final String TYPE_SEAL = "SEAL_";

    public static final String TYPE_JT = "JT_";

    public static final String TYPE_ZXPZ = "ZXPZ_";
    public static final String TYPE_ZXPZ_PAUSE = "ZXPZ_P_";

    public static final String TYPE_FIRST = "FIRST_";

    public static final String TYPE_SCAN_VERSION = "SCAN_VERSION_";

    public static final String TYPE_SUBMIT_SCAN_COUNT = "SUBMIT_SCAN_COUNT_";

    public static final String TYPE_SUBMIT_REVOKE_COUNT = "SUBMIT_REVOKE_COUNT_";

    private static SharedPreferences sp;

    /**
     * Lazily creates the single instance on the first call; the instance holds no state of its
     * own, since the preferences handle is static.
     */
    public static SPTools getInstance() {
        if (spTools == null) {
            spTools = new SPTools();
        }
        return spTools;
    }

    /**
     * 初始化，指定SharedPreferences的名称
     *
     * @param context
     */
    public void init(Context context) {
        // Calling init again replaces the handle, but Android returns the same preferences file
        // for the same name, so stored values survive.
        sp = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
    }

    public String getStringValue(String name) {
        return sp.getString(name, "");
    }

    public int getIntValue(String name) {
        return sp.getInt(name, 0);
    }

    /**
     * Returns 4 when the key is absent, unlike getIntValue, which returns 0.
     */
    public int getIntValueDefault4(String name) {
        return sp.getInt(name, 4);
    }

    public boolean getBoolenValue(String name) {
        return sp.getBoolean(name, false);
    }

    public boolean getBoolenValueTrue(String name) {
        return sp.getBoolean(name, true);
    }

    /**
     * Reads a float written by the Float overload of saveSetValue and widens it to double, so
     * values keep only float precision, e.g. 0.1f reads back as about 0.10000000149.
     */
    public double getDouble(String name) {
        return sp.getFloat(name, 0.0f);
    }

    public void saveSetValue(String name, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, value);
        editor.commit();
    }

    public void saveSetValue(String name, int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public void saveSetValue(String name, boolean b) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(name, b);
        editor.commit();

        // The check runs after commit, so the log records a value already on disk.
        if (name.equals(Constants.HAS_UPDATE)) {
            recordLogInfo(b);
        }
    }

    public void saveSetValue(String name, Float b) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(name, b);
        editor.commit();
    }

    public void delSetValue(String name) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(name);
        editor.commit();
    }

    public void setRequestDecodeEntity(RequestDecodeEntity re) {
        SharedPreferences.Editor editor = sp.edit();
        // The second argument turns on pretty formatting; the getter parses the result regardless
        // of whitespace.
        String str = JSON.toJSONString(re, true);
        editor.putString("DecodeEntity", str);
        editor.commit();
    }

    public RequestDecodeEntity getRequestDecodeEntity() {
        RequestDecodeEntity ui = new RequestDecodeEntity();
        String str = sp.getString("DecodeEntity", "");
        try {
            // 未保存过（首次安装）时返回空实体，不返回null
            if (str.length() > 0) ui = JSON.parseObject(str, RequestDecodeEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ui;
    }

    public void setUser(User user) {
        SharedPreferences.Editor editor = sp.edit();
        String str = JSON.toJSONString(user, true);
        editor.putString("User", str);
        editor.commit();
    }

    public User getUser() {
        User user = new User();
        String str = sp.getString("User", "");
        try {
            // Unlike getRequestDecodeEntity there is no length check here; if parsing throws, the
            // empty User created above is returned.
            user = JSON.parseObject(str, User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public void delUser() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("User");
        editor.commit();
    }

    public void setUsers(List<User> list) {
        SharedPreferences.Editor editor = sp.edit();
        String str = JSON.toJSONString(list, true);
        editor.putString("UserGroups", str);
        editor.commit();
    }

    public List<User> getUsers() {
        List<User> user = new ArrayList<>();
        String str = sp.getString("UserGroups", "");
        try {
            // Only a non-empty string is parsed, so an absent key yields an empty ArrayList.
            if (str.length() > 0) user = JSON.parseArray(str, User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public void setTeam(TeamBean user) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            String str = JSON.toJSONString(user, true);
            editor.putString("Team", str);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TeamBean getTeam() {
        // Starts as null, so a parse exception returns null rather than an empty TeamBean.
        TeamBean user = null;
        String str = sp.getString("Team", "");
        try {
            user = JSON.parseObject(str, TeamBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 清除SharedPreferences中key对应的内容
     *
     * @param key
     */
    public void clear(String key) {
        SharedPreferences.Editor editor = sp.edit();
        // Stores an empty string instead of removing the key, so contains still reports the key;
        // getters that check length, such as getRequestDecodeEntity, then treat it as never saved.
        editor.putString(key, "");
        editor.commit();
    }

    /**
     * 清除所有SharedPreferences中的内容
     */
    public void clearAll() {
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the file, including the user, team and decode entity JSON.
        editor.clear();
        editor.commit();
    }

    /**
     * 删除SharedPreferences中的指定key的内容
     *
     * @param key
     */
    public void delete(String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }
    public void setUser(String key,String keyFlag,User user) {
        SharedPreferences.Editor editor = sp.edit();
        String str = JSON.toJSONString(user, true);
        editor.putString(key, str);
        // The JSON and the flag go into one commit, so they are saved together.
        editor.putBoolean(keyFlag,true);
        editor.commit();
    }
    public User getUser(String key) {
        User user = null;
        String str = sp.getString(key, "");
        try {
            user = JSON.parseObject(str, User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }
    public void setSingedCode(List<String> list) {
        SharedPreferences.Editor editor = sp.edit();
        String str = JSON.toJSONString(list, true);
        editor.putString("SingedCode", str);
        editor.commit();
    }
    public List<String> getSingedCode() {
        List<String> list = new ArrayList<>();
        String str = sp.getString("SingedCode", "");
        try {
            // An absent or empty value returns the empty ArrayList created above.
            if (str.length() > 0) list = JSON.parseObject(str,List.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /***
     * 记录当前SharedPreferences中的值的变化
     * @param hasUpdate
     */
    private void recordLogInfo(boolean hasUpdate) {
        // Any exception, including one from FileHandle.exportTxt, is swallowed, so logging cannot
        // disturb the save that triggered it.
        try {
            // Index 0 is this method and index 1 is saveSetValue, so index 2 is the method that
            // called saveSetValue.
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            FileHandle.exportTxt("Constants.HAS_UPDATE监控 " + "被置为：" + hasUpdate + "   " + caller.getClassName() + "\n\t" + caller.getMethodName() + "    行：" + caller.getLineNumber());
        } catch (Exception e) {
        }
    }


}
