/*
 * Saves per-task summary rows in com_pelvaro_pda_entiy_PauseDataBean: dispatch site name and code,
 * number and piece totals, a save type, and a save time. Query builds PauseDataBean objects from
 * rows read through QueryRows. insertSite writes a list in one transaction with
 * updateOrInsertOneData and returns the summed results. Delete removes rows through deleteTitle.
 * saveTime is set when the row is written, so the bean's own value is not stored.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.PauseDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PauseDataLogic
 * @Description: 暂存数据保存辅助类
 */
public class PauseDataLogic {
	/**
	 * 根据sql条件查询暂存数据的信息
	 * @param sql
	 * @return List<PauseDataBean>暂存数据表信息
	 */
	public static List<PauseDataBean> Query(String sql) {
		Cursor cursor = AppData.getDBInstance().QueryRows(sql, null, "com_pelvaro_pda_entiy_PauseDataBean");
		// Never null; a null cursor's exception is caught below and leaves it empty.
		List<PauseDataBean> beans = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				PauseDataBean bean = new PauseDataBean();
				bean.setTaskNo(cursor.getString(cursor.getColumnIndex("taskNo")));
				bean.setDispatchSiteName(cursor.getString(cursor.getColumnIndex("dispatchSiteName")));
				bean.setDispatchSiteCode(cursor.getString(cursor.getColumnIndex("dispatchSiteCode")));
				bean.setTotalNum(cursor.getInt(cursor.getColumnIndex("totalNum")));
				bean.setTotalPiece(cursor.getInt(cursor.getColumnIndex("totalPiece")));
				bean.setSaveType(cursor.getInt(cursor.getColumnIndex("saveType")));
				bean.setSaveTime(cursor.getString(cursor.getColumnIndex("saveTime")));
				beans.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return beans;
	}
	
	public static int insertSite(List<PauseDataBean> pauseDataBeans) {
		int rs = 0;
		// Ended in the finally, so a failing write skips setTransactionSuccessful and the
		// exception still reaches the caller.
		AppData.getDBInstance().beginTransaction();
		try {
		for (PauseDataBean pauseDataBean : pauseDataBeans) {
			ContentValues cv = new ContentValues();
			cv.put("taskNo", pauseDataBean.getTaskNo());
			cv.put("dispatchSiteName", pauseDataBean.getDispatchSiteName());
			cv.put("dispatchSiteCode", pauseDataBean.getDispatchSiteCode());
			cv.put("totalNum", pauseDataBean.getTotalNum());
			cv.put("totalPiece", pauseDataBean.getTotalPiece());
			cv.put("saveType", pauseDataBean.getSaveType());
			// Milliseconds since the epoch stored as decimal text, which Query reads back as a
			// string.
			cv.put("saveTime",String.valueOf(System.currentTimeMillis()));
			rs += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_entiy_PauseDataBean");
		}
		AppData.getDBInstance().setTransactionSuccessful();
		} finally {
		AppData.getDBInstance().endTransaction();
		}
		return rs;
	}
	
	public static boolean Delete(String sql) {
		// Returns deleteTitle's result unchanged.
		return AppData.getDBInstance().deleteTitle(sql, "com_pelvaro_pda_entiy_PauseDataBean");
	}
}
