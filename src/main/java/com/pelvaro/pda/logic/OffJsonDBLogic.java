/*
 * Query maps each row read through QueryRows to an OffJsonDB holding taskNo, json and statu.
 * insertSite writes a list in one transaction with updateOrInsertOneData and returns the summed
 * results. Delete hands its where text to deleteTitle and returns that boolean.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.OffJsonDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores JSON text with a status per taskNo in com_pelvaro_pda_entiy_OffJsonDB.
 */
public class OffJsonDBLogic {

	public static List<OffJsonDB> Query(String sql) {
		Cursor cursor = AppData.getDBInstance().QueryRows(sql, null, "com_pelvaro_pda_entiy_OffJsonDB");
		// Never null; it is empty when nothing is read, and a null cursor's exception is caught
		// below.
		List<OffJsonDB> offJsonDBs = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				OffJsonDB offJsonDB = new OffJsonDB();
				offJsonDB.setTaskNo(cursor.getString(cursor.getColumnIndex("taskNo")));
				offJsonDB.setJson(cursor.getString(cursor.getColumnIndex("json")));
				offJsonDB.setStatu(cursor.getInt(cursor.getColumnIndex("statu")));
				offJsonDBs.add(offJsonDB);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return offJsonDBs;
	}
	
	public static int insertSite(List<OffJsonDB> offJsonDBs) {
		int rs = 0;
		// Begun before the try so the finally always ends it. If a write throws,
		// setTransactionSuccessful is skipped and the exception reaches the caller; a null list
		// throws inside the try as well.
		AppData.getDBInstance().beginTransaction();
		try {
			for (OffJsonDB offJsonDB : offJsonDBs) {
				ContentValues cv = new ContentValues();
				cv.put("json", offJsonDB.getJson());
				cv.put("statu", offJsonDB.getStatu());
				cv.put("taskNo", offJsonDB.getTaskNo());
				rs += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_entiy_OffJsonDB");
			}
			AppData.getDBInstance().setTransactionSuccessful();
		} finally {
			AppData.getDBInstance().endTransaction();
		}
		return rs;
	}
	
	public static boolean Delete(String sql) {
		return AppData.getDBInstance().deleteTitle(sql, "com_pelvaro_pda_entiy_OffJsonDB");
	}
}
