/*
 * Stores product type pairs, a productType key with its proType value, in the
 * com_pelvaro_pda_product_type table. Query reads them back. insertProductType adds one pair
 * through the AppData database. insertAllProductType seeds the table from the ProductType map
 * using a SQLiteDatabase that the caller supplies.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.db.DBAdapter;
import com.pelvaro.pda.entiy.ProductTypes;
import com.pelvaro.pda.utils.ProductType;

public class ProductTypeLogic {

	/**
	 * Every row overwrites the same object, so with several matching rows only the last one's
	 * values are returned. With no rows, the result is a fresh ProductTypes with nothing set.
	 */
	public static ProductTypes Query(String sql) {
		Cursor c = AppData.getDBInstance().QueryRows(sql, null,
				"com_pelvaro_pda_product_type");
		ProductTypes productType = new ProductTypes();
		try {
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					productType.setProductType(c.getString(c.getColumnIndex("productType")));
					productType.setProType(c.getString(c.getColumnIndex("proType")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return productType;
	}

	public static int insertProductType(ProductTypes productType) {
		int i = 0;
			AppData.getDBInstance().beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("productType", productType.getProductType());
			cv.put("proType", productType.getProType());
			// The count is whatever insertTitle2 returns for this single row.
			i += AppData.getDBInstance().insertTitle2(cv, "com_pelvaro_pda_product_type");
			AppData.getDBInstance().setTransactionSuccessful();
			AppData.getDBInstance().endTransaction();
		
		return i;
	}

	public static boolean Delete(String sql) {
		boolean temp = false;
		if (AppData.getDBInstance().deleteTitle(sql, "com_pelvaro_pda_product_type")) {
			temp = true;
		}
		return temp;
	}

	/**
	 * Inserts one row per entry of the ProductType map, with the key as productType and the value
	 * as proType, in one transaction on db. Any exception sets the count to 0, and the transaction
	 * then ends without being marked successful, which rolls the inserts back.
	 */
	public static int insertAllProductType(SQLiteDatabase db) {
		int i = 0;
		try {
			db.beginTransaction();
			for (String key : ProductType.getInstance().getMap_p().keySet()) {
				ProductTypes productTypes = new ProductTypes();
				productTypes.setProductType(key);
				productTypes.setProType(ProductType.getInstance().getMap_p().get(key));
				ContentValues cv = new ContentValues();
				cv.put("productType", productTypes.getProductType());
				cv.put("proType", productTypes.getProType());
				i += DBAdapter.insertTitle3(cv, "com_pelvaro_pda_product_type", db);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			i = 0;
		} finally {
			db.endTransaction();
		}
		return i;
	}

}
