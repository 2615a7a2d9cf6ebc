/*
 * Maps rows of the com_pelvaro_pda_entiy_HewbList table to HewbList entities and back, through the
 * shared DBAdapter from AppData.getDBInstance(). The booleans bScan and bSync are written as 1 or
 * 0, and reads treat any non-zero value as true.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.HewbList;
import com.pelvaro.pda.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the com_pelvaro_pda_entiy_HewbList table.
 */
public class HewbListLogic {
	public static List<HewbList> Query(String whereSql) {
		Cursor cs = AppData.getDBInstance().QueryRows(whereSql, null,
				"com_pelvaro_pda_entiy_HewbList");

		List<HewbList> list = new ArrayList<HewbList>();
		try {
			// A null cursor makes moveToNext throw. The exception is printed, and an empty list is
			// returned.
			while (cs.moveToNext()) {
				HewbList ent = new HewbList();

				ent.setID(cs.getInt(cs.getColumnIndex("_id")));
				ent.setHewbNo(cs.getString(cs.getColumnIndex("hewbNo")));
				ent.setEwbNo(cs.getString(cs.getColumnIndex("ewbNo")));
				ent.setbScan(cs.getInt(cs.getColumnIndex("bScan")) == 0 ? false
						: true);
				ent.setTaskNo(cs.getString(cs.getColumnIndex("taskNo")));
				ent.setLevel(cs.getInt(cs.getColumnIndex("level")));
				ent.setbSync(cs.getInt(cs.getColumnIndex("bSync")) == 0 ? false
						: true);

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

	public static int insertHewblist(List<HewbList> list) {
		int resNum = 0;
		// A null or empty list returns 0 without opening a transaction. Otherwise every row goes
		// through updateOrInsertOneData inside one transaction.
		if (list != null && list.size() != 0) {
			AppData.getDBInstance().beginTransaction();
			long startTime = System.currentTimeMillis();

			String[] strings = new String[2];
			strings[0] = "ewbNo";
			strings[1] = "hewbNo";

			for (HewbList hl : list) {

				ContentValues cv = new ContentValues();

				cv.put("hewbNo", hl.getHewbNo());
				cv.put("ewbNo", hl.getEwbNo());
				cv.put("bScan", hl.isbScan() ? 1 : 0);
				cv.put("taskNo", hl.getTaskNo());
				cv.put("level", hl.getLevel());
				cv.put("bSync", hl.getbSync() ? 1 : 0);

				int num = AppData.getDBInstance().updateOrInsertOneData(
						cv, "com_pelvaro_pda_entiy_HewbList");
				// The result is the sum of the values returned by updateOrInsertOneData across all
				// rows.
				resNum += num;
			}

			AppData.getDBInstance().setTransactionSuccessful();
			AppData.getDBInstance().endTransaction();

			// Logs the batch's elapsed milliseconds, tagged with the table name.
			Log.e("task_time_long:", "com_pelvaro_pda_entiy_HewbList" + (System.currentTimeMillis() - startTime));
		}

		return resNum;

	}

	public static boolean Delete(String whereSql) {

		// Returns deleteTitle's own result for the raw where clause, and exceptions are not caught
		// here.
		boolean bResult = AppData.getDBInstance().deleteTitle(whereSql,
				"com_pelvaro_pda_entiy_HewbList");

		return bResult;
	}

}
