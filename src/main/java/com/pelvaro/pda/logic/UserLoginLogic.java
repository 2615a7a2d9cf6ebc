/*
 * Mirrors the user cache for the logged-in user in com_pelvaro_pda_login_user. Query turns rows
 * into User objects, insertUser upserts a list in one transaction, Delete removes rows by a raw
 * condition, and UpdatePwd changes pdaPwd by employee number. This table holds no blUse column, so
 * neither reading nor writing touches it.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.User;
import com.pelvaro.pda.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户信息本地操作数据库
 * 
 */
public class UserLoginLogic {

	/**
	 * 查询登录用户信息
	 * 
	 * @param where 查询条件
	 */
	public static List<User> Query(String where) {
		Cursor cs = AppData.getDBInstance().QueryRows(where, null,
				"com_pelvaro_pda_login_user");
		List<User> list = new ArrayList<User>();
		try {
			// A null cursor or one with no rows gives an empty list without entering the loop.
			if (cs != null && cs.getCount() != 0) {
				while (cs.moveToNext()) {
					User ent = new User();
					ent.set_id(cs.getInt(cs.getColumnIndex("_id")));
					ent.setUserId(cs.getInt(cs.getColumnIndex("userId")));
					ent.setEmployeeName(cs.getString(cs
							.getColumnIndex("employeeName")));
					ent.setEmployeeNo(cs.getString(cs.getColumnIndex("employeeNo")));
					ent.setEmployeeCode(cs.getString(cs.getColumnIndex("employeeCode")));
					ent.setEmployeePinyin(cs.getString(cs.getColumnIndex("employeePinyin")));
					ent.setScanManType(cs.getString(cs
							.getColumnIndex("scanManType")));
					ent.setParentSiteCode(cs.getString(cs.getColumnIndex("parentSiteCode")));
					ent.setParentSiteName(cs.getString(cs.getColumnIndex("parentSiteName")));
					ent.setPdaPwd(cs.getString(cs.getColumnIndex("pdaPwd")));
					ent.setRdStatus((cs.getInt(cs
							.getColumnIndex("rdStatus"))));
					ent.setLastTime((cs
							.getLong(cs.getColumnIndex("lastTime"))));
					// Any nonzero stored value means logged in.
					ent.setbLogin(cs.getInt(cs.getColumnIndex("bLogin")) != 0);
					list.add(ent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return list;
	}

	
	/**
	 * 添加登录用户信息到本地数据库
	 * @param list 用户集合
	 * @return 更新或插入的条数
	 */
	public static int insertUser(List<User> list) {
		int code = 0;
		// The transaction is always ended in finally and is marked successful only after every row
		// has been upserted. Exceptions reach the caller.
		AppData.getDBInstance().beginTransaction();
		try {
		for (int i = 0; i < list.size(); i++) {
			User user = list.get(i);
			ContentValues cv = new ContentValues();
			cv.put("userId", user.getUserId());
			cv.put("employeeName", user.getEmployeeName());
			cv.put("employeeNo", user.getEmployeeNo());
			cv.put("employeeCode", user.getEmployeeCode());
			cv.put("employeePinyin", user.getEmployeePinyin());
			cv.put("parentSiteCode", user.getParentSiteCode());
			cv.put("parentSiteName", user.getParentSiteName());
			cv.put("pdaPwd", user.getPdaPwd());
			cv.put("rdStatus", user.getRdStatus());
			cv.put("lastTime", user.getLastTime());
			// The boolean is saved as 1 or 0, which matches the != 0 check in Query.
			cv.put("bLogin", user.isbLogin());
			cv.put("scanManType",
					StringUtils.isEmpty(user.getScanManType()) ? "2" : user
							.getScanManType());
			// The result sums the values returned by updateOrInsertOneData for each user.
			code += AppData.getDBInstance().updateOrInsertOneData(cv,
					"com_pelvaro_pda_login_user");
		}
		AppData.getDBInstance().setTransactionSuccessful();
		} finally {
			AppData.getDBInstance().endTransaction();
		}
		return code;
	}

	/**
	 * 删除本地数据库登录用户信息
	 * 
	 * @param where 删除条件
	 */
	public static boolean Delete(String where) {
		return AppData.getDBInstance().deleteTitle(where, "com_pelvaro_pda_login_user");
	}

	/**
	 * 修改登录用户密码
	 * 
	 * @param user 用户实体
	 */
	public static boolean UpdatePwd(User user) {
		ContentValues values = new ContentValues();
		values.put("pdaPwd", user.getPdaPwd());
		// The employee number is escaped before it is placed in the quoted condition, and every
		// row with that number is updated.
		return AppData.getDBInstance().updateSQL(
				"employeeNo='" + escape(user.getEmployeeNo()) + "'", values,
				"com_pelvaro_pda_login_user");
	}

	// 转义单引号，防止拼接的SQL条件被值中的引号破坏
	private static String escape(String value) {
		// Quotes are doubled, so A'1 becomes A''1. A null value turns into the text "null".
		return String.valueOf(value).replace("'", "''");
	}
}
