/*
 * Reads and writes pending package submission rows in com_pelvaro_pda_entiy_SubmitBean. Query
 * turns each row that matches a raw condition into a SubmitBean. insert upserts a whole list
 * through updateOrInsertOneData, and Delete removes rows by a raw condition and passes on the
 * adapter's result.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.SubmitBean;
import com.pelvaro.pda.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 包裹待提交数据DA
 * 
 */
public class SubmitLogic
{
	/**
	 * 查询本地数据库提交数据表
	 * 
	 * @param where 查询条件
	 */
	public static List<SubmitBean> Query(String where)
	{
		Cursor cs = AppData.getDBInstance().QueryRows(where, null,
				"com_pelvaro_pda_entiy_SubmitBean");
		List<SubmitBean> list = new ArrayList<SubmitBean>();
		try
		{
			// Every column is copied by name. loadStatic, failCount and the two upload counters
			// are read as ints, and the other columns as strings.
			while (cs.moveToNext())
			{
				SubmitBean ent = new SubmitBean();
				ent.setUuid(cs.getString(cs
						.getColumnIndex("uuid")));
				ent.setTaskNo(cs.getString(cs
						.getColumnIndex("taskNo")));
				ent.setScanType(cs.getString(cs
						.getColumnIndex("scanType")));
				ent.setType(cs.getString(cs
						.getColumnIndex("type")));
				ent.setSiteId(cs.getString(cs
						.getColumnIndex("siteId")));
				ent.setLoadStatic(cs.getInt(cs
						.getColumnIndex("loadStatic")));
				ent.setFailCount(cs.getInt(cs
						.getColumnIndex("failCount")));
				ent.setScanUploadCount(cs.getInt(cs.getColumnIndex("scanUploadCount")));
				ent.setRevokeUploadCount(cs.getInt(cs.getColumnIndex("revokeUploadCount")));
				
				list.add(ent);
			}
		} catch (Exception e)
		{
			// A failure while reading still returns the beans collected up to that point.
			e.printStackTrace();
		} finally
		{
			if (cs != null)
			{
				cs.close();
			}
		}

		return list;
	}

	/**
	 * 添加任务提交数据
	 * 
	 * @param list 提交数据集合
	 * @return 更新或插入的条数
	 */
	public static int insert(List<SubmitBean> list)
	{
		// The result adds up what updateOrInsertOneData returns for each row. All rows share one
		// transaction, which is always ended, and any exception still reaches the caller.
		int code = 0;
		AppData.getDBInstance().beginTransaction();
		try
		{
		for (SubmitBean ent : list)
		{
			ContentValues cv = new ContentValues();
			cv.put("uuid", ent.getUuid());
			cv.put("taskNo", ent.getTaskNo());
			cv.put("scanType", ent.getScanType());
			cv.put("type", ent.getType());
			// A bean with an empty siteId is saved with the current site from the AppData
			// instance, so stored rows take the device's site by default.
			if (StringUtils.isEmpty(ent.getSiteId()))
			{
				cv.put("siteId", AppData.getInstance()
						.getSiteId());
			} else
			{
				cv.put("siteId", ent.getSiteId());
			}
			cv.put("loadStatic", ent.getLoadStatic());
			cv.put("failCount", ent.getFailCount());
			cv.put("scanUploadCount", ent.getScanUploadCount());
			cv.put("revokeUploadCount", ent.getRevokeUploadCount());
			code += AppData.getDBInstance().updateOrInsertOneData(cv,
					"com_pelvaro_pda_entiy_SubmitBean");
		}
		AppData.getDBInstance().setTransactionSuccessful();
		} finally
		{
			AppData.getDBInstance().endTransaction();
		}
		return code;
	}

	/**
	 * 删除任务提交数据
	 * 
	 * @param where 删除条件
	 */
	public static boolean Delete(String where)
	{
		// Unlike Query, this method does not catch exceptions, so any failure reaches the caller.
		return AppData.getDBInstance().deleteTitle(where, "com_pelvaro_pda_entiy_SubmitBean");
	}

}
