/*
 * Caches the employee list locally in com_pelvaro_pda_entiy_User. Query turns matching rows into
 * User objects, and QueryUser only counts them. insertUser upserts a list in one transaction and
 * sums the counts, Delete removes rows by a raw condition, and UpdatePwd changes pdaPwd for one
 * employee number. Raw where strings are used as given, and only UpdatePwd builds its own
 * condition through escape.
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
 * 当前用户数据DA
 * 
 */
public class UserLogic {

	/**
	 * 查询本地数据库用户
	 * 
	 * @param where 查询条件
	 */
	public static List<User> Query(String where) {
		Cursor cs = AppData.getDBInstance().QueryRows(where, null,
				"com_pelvaro_pda_entiy_User");
		List<User> list = new ArrayList<User>();
		try {
			while (cs.moveToNext()) {
				User ent = new User();
				// _id is read back here, but insertUser never writes it.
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
				ent.setBlUse(cs.getInt(cs.getColumnIndex("blUse")));
				// bLogin is stored as a number, and any nonzero value means true.
				ent.setbLogin(cs.getInt(cs.getColumnIndex("bLogin")) != 0);
				list.add(ent);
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
	 * 查询本地数据库用户数量
	 * 
	 * @param where 查询条件
	 */
	public static int QueryUser(String where) {
		Cursor cs = AppData.getDBInstance().QueryRows(where, null,
				"com_pelvaro_pda_entiy_User");
		// The count is taken before the cursor is closed, and it is the only thing returned.
		int count = cs.getCount();
		if (cs != null){
			cs.close();
		}

		return count;
	}
	
	/**
	 * 添加用户信息到本地数据库
	 * 
	 * @param list 用户集合
	 * @return 更新或插入的条数
	 */
	public static int insertUser(List<User> list) {
		int code = 0;
		// The transaction is always ended in finally, and it is marked successful only if every
		// row went through. Exceptions are not caught here, so they reach the caller.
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
			// The boolean is stored as 1 or 0, which matches how Query reads it back with != 0.
			cv.put("bLogin", user.isbLogin());
			cv.put("scanManType",
					StringUtils.isEmpty(user.getScanManType()) ? "2" : user
							.getScanManType());
			// A null blUse is saved as 0 so the column always gets a number.
			cv.put("blUse", (user.getBlUse() == null ? 0 : user
					.getBlUse().intValue()));
			code += AppData.getDBInstance().updateOrInsertOneData(cv,
					"com_pelvaro_pda_entiy_User");
		}
		AppData.getDBInstance().setTransactionSuccessful();
		} finally {
		AppData.getDBInstance().endTransaction();
		}
		return code;
	}

	/**
	 * 删除本地数据库用户信息
	 * 
	 * @param where 删除条件
	 */
	public static boolean Delete(String where) {
		return AppData.getDBInstance().deleteTitle(where, "com_pelvaro_pda_entiy_User");
	}

	/**
	 * 修改密码
	 * 
	 * @param user 用户实体
	 */
	public static boolean UpdatePwd(User user) {
		ContentValues values = new ContentValues();
		values.put("pdaPwd", user.getPdaPwd());
		// Every row with this employee number gets the new password, and the adapter's boolean
		// result is returned as is.
		return AppData.getDBInstance().updateSQL(
				"employeeNo='" + escape(user.getEmployeeNo()) + "'", values,
				"com_pelvaro_pda_entiy_User");
	}

	// 转义单引号，防止拼接的SQL条件被值中的引号破坏
	private static String escape(String value) {
		// Quotes are doubled so the value stays inside its literal. A null employee number becomes
		// the text "null".
		return String.valueOf(value).replace("'", "''");
	}
}
