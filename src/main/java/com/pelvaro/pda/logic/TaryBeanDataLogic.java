/*
 * Keeps one Gson-serialized TaryBean per task code in com_pelvaro_pda_tray_bean_data. insert
 * stores the bean as JSON under its taskCode through an upsert, Query reads the JSON back and
 * deserializes it, and delete removes the row. Task codes pass through escape before they are
 * placed in a SQL condition.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.TaryBean;
import com.pelvaro.pda.utils.StringUtils;
import com.google.gson.Gson;

/**
 * 保存任务或批次数据（以JSON形式存储）
 * 
 */
public class TaryBeanDataLogic {

	/**
	 * 查询任务或批次实体
	 * 
	 * @param task 任务编号
	 */
	public static TaryBean Query(String task) {
		String where = "taskCode = '" + escape(task) + "'";
		Cursor cs = AppData.getDBInstance().QueryRows(where, null,
				"com_pelvaro_pda_tray_bean_data");
		// If there is no row, the JSON is blank, or parsing fails, the caller gets this fresh
		// empty bean instead of an exception.
		TaryBean taryBean = new TaryBean();
		try {
			if (cs.getCount() > 0) {
				// Only the first matching row is read, even when several rows share the task code.
				cs.moveToNext();
				String data = cs.getString(cs
						.getColumnIndex("jsonContent"));
				if (!StringUtils.isEmpty(data)) {
					taryBean = new Gson().fromJson(data, TaryBean.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
		}
		return taryBean;
	}

	/**
	 * 添加任务或批次
	 * 
	 * @param bean 任务或批次实体
	 * @return 是否保存成功
	 */
	public static boolean insert(TaryBean bean) {
		boolean result = false;
		try {
			if (bean != null) {
				ContentValues cv = new ContentValues();
				cv.put("taskCode", bean.getTaskCode());
				Gson gson = new Gson();
				String json = gson.toJson(bean);
				cv.put("jsonContent",
						json);
				long count = AppData.getDBInstance().updateOrInsertOneData(cv,
						"com_pelvaro_pda_tray_bean_data");
				// Success means updateOrInsertOneData reported a count above zero.
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除任务或批次实体
	 * 
	 * @param task 任务编号
	 */
	public static void delete(String task) {
		try {
			String where = "taskCode = '" + escape(task) + "'";

			AppData.getDBInstance().deleteTitle(where, "com_pelvaro_pda_tray_bean_data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 转义单引号，防止拼接的SQL条件被值中的引号破坏
	private static String escape(String value) {
		// Quotes are doubled, so A'1 becomes A''1. String.valueOf turns null into the text "null",
		// so a null code matches the literal code null.
		return String.valueOf(value).replace("'", "''");
	}
}
