/*
 * Reads and deletes saved list records in the com_pelvaro_pda_entiy_SaveEwbInfoBean table, each
 * keyed by ewbsListNo with a jsonData string and its saveTime.
 */
package com.pelvaro.pda.logic;

import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.SaveEwbInfoBean;

import java.util.ArrayList;
import java.util.List;

public class SaveEwbInfoLogic {

	/**
	 * A read error ends the loop with the rows built so far. The cursor is closed whenever one was
	 * returned.
	 */
	public static List<SaveEwbInfoBean> Query(String sql) {
		Cursor c = AppData.getDBInstance().QueryRows(sql, null, "com_pelvaro_pda_entiy_SaveEwbInfoBean");
		List<SaveEwbInfoBean> list = new ArrayList<SaveEwbInfoBean>();
		try {
			while (c.moveToNext()) {
				SaveEwbInfoBean item = new SaveEwbInfoBean();
				item.setEwbsListNo(c.getString(c.getColumnIndex("ewbsListNo")));
				item.setJsonData(c.getString(c.getColumnIndex("jsonData")));
				item.setSaveTime(c.getString(c.getColumnIndex("saveTime")));
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;

	}

	/**
	 * Returns true only when deleteTitle reports success for this table.
	 */
	public static boolean Delete(String sql) {
		boolean temp = false;
		if (AppData.getDBInstance().deleteTitle(sql, "com_pelvaro_pda_entiy_SaveEwbInfoBean")) {
			temp = true;
		}
		return temp;
	}

}
