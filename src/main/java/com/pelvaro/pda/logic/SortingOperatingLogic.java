/*
 * Stores sorting records on the device and moves them between upload states. insert writes rows
 * stamped with the current time, update marks matching rows as uploaded, and updateTypeAndStatus
 * rewrites the type to "3" together with a new status and time. query reports whether exactly one
 * row matches a raw condition, and queryAll turns every matching row into a SortingEntity. The
 * insert and update methods wrap their writes in a transaction on the shared AppData database
 * instance, and every method except query prints and swallows exceptions instead of passing them
 * on.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.db.DBAdapter;
import com.pelvaro.pda.entiy.SortingEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for the com_pelvaro_pda_sorting_operation table. Rows are matched on type, palletCode,
 * siteCode, subBillCode, billCode and sortUserCode. An uploadStatus of 1 marks a row as uploaded
 * and 0 as waiting to upload.
 */
public class SortingOperatingLogic {
	
	/**
	 * 根据条件查询数据是否存在（仅一条时为存在）
	 * @param where 查询条件
	 */
	public static boolean query(String where) {
		// The result starts true and is cleared in the else branch, so zero matches and two or
		// more matches both give false; a count of 2, for example, returns false.
		boolean result = true;
		Cursor cs = AppData.getDBInstance().QueryRows(where, null, "com_pelvaro_pda_sorting_operation");
		// The cursor is closed on both branches, so no path leaves it open.
		if(cs != null && cs.getCount() == 1) {
			cs.close();
		} else {
			if (cs != null){
				cs.close();
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * 根据条件查询所有数据
	 * @param where 查询条件
	 */
	public static List<SortingEntity> queryAll(String where) {
		List<SortingEntity> list = new ArrayList<SortingEntity>();
		Cursor cs = AppData.getDBInstance().QueryRows(where, null, "com_pelvaro_pda_sorting_operation");
		try {
		// Each row becomes a new entity, and its columns are looked up by name. sortTime comes
		// back as the string of milliseconds that insert wrote.
		while (cs.moveToNext()) {
			SortingEntity task = new SortingEntity();
			task.setType(cs.getString(cs.getColumnIndex("type")));
			task.setPalletCode(cs.getString(cs.getColumnIndex("palletCode")));
			task.setSiteCode(cs.getString(cs.getColumnIndex("siteCode")));
			task.setSubBillCode(cs.getString(cs.getColumnIndex("subBillCode")));
			task.setBillCode(cs.getString(cs.getColumnIndex("billCode")));
			task.setSortUserCode(cs.getString(cs.getColumnIndex("sortUserCode")));
			task.setSortUserName(cs.getString(cs.getColumnIndex("sortUserName")));
			task.setCustomerType(cs.getString(cs.getColumnIndex("customerType")));
			task.setDeviceNo(cs.getString(cs.getColumnIndex("deviceNo")));
			task.setSortTime(cs.getString(cs.getColumnIndex("sortTime")));
			task.setUploadStatus(cs.getInt(cs.getColumnIndex("uploadStatus")));
			list.add(task);
		}
		} catch (Exception e) {
			// An exception partway through the loop still returns the rows already added, so the
			// list can be partial.
			e.printStackTrace();
		}finally{
			if (cs!=null) {
				cs.close();
			}
		}
		return list;
	}

	/**
	 * 添加分拣数据
	 * 
	 * @param task 分拣信息
	 * @return 是否添加成功
	 */
	public static boolean insert(SortingEntity task) {

		boolean result = false;
		if (null != task) {
			try {
				// Even a single row is written inside a transaction, so it is committed only after
				// setTransactionSuccessful is called.
				AppData.getDBInstance().beginTransaction();
				try {
				ContentValues cv = new ContentValues();

				cv.put("type", task.getType());
				cv.put("palletCode", task.getPalletCode());
				cv.put("siteCode", task.getSiteCode());
				cv.put("subBillCode", task.getSubBillCode());
				cv.put("billCode", task.getBillCode());
				cv.put("sortUserCode", task.getSortUserCode());
				cv.put("sortUserName", task.getSortUserName());
				cv.put("customerType", task.getCustomerType());
				cv.put("deviceNo", task.getDeviceNo());
				// The stored sortTime is always the current time in milliseconds as a decimal
				// string, and any sortTime already on the task is ignored.
				cv.put("sortTime", String.valueOf(new Date().getTime()));
				cv.put("uploadStatus", task.getUploadStatus());

				AppData.getDBInstance().insertTitle2(cv, "com_pelvaro_pda_sorting_operation");
				AppData.getDBInstance().setTransactionSuccessful();
				} finally {
					// endTransaction runs even when insertTitle2 throws, but in that case
					// setTransactionSuccessful has not been called first.
					AppData.getDBInstance().endTransaction();
				}
				// true is reached only when no exception was thrown; the return value of
				// insertTitle2 is not checked.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
		
	}

	/**
	 * 批量插入
	 * @param tasks 分拣信息集合
	 */
	public static void insert(List<SortingEntity> tasks) {
		// A null or empty list does nothing and opens no transaction.
		if (null != tasks && tasks.size()!=0) {
			try {
				AppData.getDBInstance().beginTransaction();
				for (SortingEntity task : tasks) {
					ContentValues cv = new ContentValues();
					cv.put("type", task.getType());
					cv.put("palletCode", task.getPalletCode());
					cv.put("siteCode", task.getSiteCode());
					cv.put("subBillCode", task.getSubBillCode());
					cv.put("billCode", task.getBillCode());
					cv.put("sortUserCode", task
							.getSortUserCode());
					cv.put("sortUserName", task
							.getSortUserName());
					cv.put("customerType", task
							.getCustomerType());
					cv.put("deviceNo", task.getDeviceNo());
					// Each row gets its own time stamp in the same millisecond-string format as
					// the single insert, so rows in one batch can differ slightly.
					cv.put("sortTime", String.valueOf(System.currentTimeMillis()));
					cv.put("uploadStatus", task.getUploadStatus());
					AppData.getDBInstance().insertTitle2(cv, "com_pelvaro_pda_sorting_operation");
				}
				// All rows in the batch are committed together once the loop has finished.
				AppData.getDBInstance().setTransactionSuccessful();
				AppData.getDBInstance().endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 修改数据上传状态
	 * @param tasks 分拣实体集合
	 */
	public static void update(List<SortingEntity> tasks) {
		// A null list is skipped, but an empty list still opens and commits a transaction that
		// contains no updates.
		if (null != tasks) {
			try {
				AppData.getDBInstance().beginTransaction();
				try {
				for (SortingEntity task : tasks) {
					ContentValues cv = new ContentValues();
					cv.put("uploadStatus", 1);
					StringBuilder sb = new StringBuilder();
					// Each value is passed through sqlEquals, so a quote inside a value cannot end
					// the literal early. A null value matches only rows where it is null.
					sb.append(DBAdapter.sqlEquals("type", task.getType()) + " and ");
					sb.append(DBAdapter.sqlEquals("palletCode", task.getPalletCode()) + " and ");
					sb.append(DBAdapter.sqlEquals("siteCode", task.getSiteCode()) + " and ");
					sb.append(DBAdapter.sqlEquals("subBillCode", task.getSubBillCode()) + " and ");
					sb.append(DBAdapter.sqlEquals("billCode", task.getBillCode()) + " and ");
					sb.append(DBAdapter.sqlEquals("sortUserCode", task.getSortUserCode()) + " and ");
					sb.append("uploadStatus != '1'"); //如果已经上传成功则不进行修改
					// One update runs for each task, and rows that match all six keys and are not
					// yet uploaded get uploadStatus 1.
					AppData.getDBInstance().updateSQL2(sb.toString(), cv, "com_pelvaro_pda_sorting_operation");
				}
				AppData.getDBInstance().setTransactionSuccessful();
				} finally {
					AppData.getDBInstance().endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新分拣类型为3，并置为待上传
	 * 
	 * @param list 需要修改的分拣数据
	 */
	public static void updateTypeAndStatus(List<SortingEntity> list) {
		// Each entity is matched on its current six key values, including its old type.
		if (list != null) {
			try {
				AppData.getDBInstance().beginTransaction();
				try {
				for (SortingEntity task : list) {
					ContentValues cv = new ContentValues();
					// The update itself overwrites type. Afterwards the passed entity no longer
					// matches its row by type unless its type was already "3".
					cv.put("type", "3");
					cv.put("uploadStatus", 0);
					cv.put("sortTime", String.valueOf(new Date().getTime()));
					StringBuilder sb = new StringBuilder();
					sb.append(DBAdapter.sqlEquals("type", task.getType()) + " and ");
					sb.append(DBAdapter.sqlEquals("palletCode", task.getPalletCode()) + " and ");
					sb.append(DBAdapter.sqlEquals("siteCode", task.getSiteCode()) + " and ");
					sb.append(DBAdapter.sqlEquals("subBillCode", task.getSubBillCode()) + " and ");
					sb.append(DBAdapter.sqlEquals("billCode", task.getBillCode()) + " and ");
					sb.append(DBAdapter.sqlEquals("sortUserCode", task.getSortUserCode()));
					AppData.getDBInstance().updateSQL2(sb.toString(), cv,
							"com_pelvaro_pda_sorting_operation");
				}
				AppData.getDBInstance().setTransactionSuccessful();
				} finally {
					AppData.getDBInstance().endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新分拣类型为3，并置为已上传
	 * @param st 需要修改的分拣数据
	 */
	public static void updateTypeAndStatus(SortingEntity st) {
		// Unlike the list version, which sets uploadStatus to 0, this version sets it to 1, and it
		// also refreshes sortTime.
		if (st != null) {
			try {
				AppData.getDBInstance().beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("type", "3");
				cv.put("uploadStatus", 1);
				cv.put("sortTime", String.valueOf(new Date().getTime()));
				StringBuilder sb = new StringBuilder();
				sb.append(DBAdapter.sqlEquals("type", st.getType()) + " and ");
				sb.append(DBAdapter.sqlEquals("palletCode", st.getPalletCode()) + " and ");
				sb.append(DBAdapter.sqlEquals("siteCode", st.getSiteCode()) + " and ");
				sb.append(DBAdapter.sqlEquals("subBillCode", st.getSubBillCode()) + " and ");
				sb.append(DBAdapter.sqlEquals("billCode", st.getBillCode()) + " and ");
				sb.append(DBAdapter.sqlEquals("sortUserCode", st.getSortUserCode()));
				AppData.getDBInstance().updateSQL2(sb.toString(), cv,"com_pelvaro_pda_sorting_operation");
				AppData.getDBInstance().setTransactionSuccessful();
				AppData.getDBInstance().endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除分拣数据
	 * @param where 删除条件
	 */
	public static void delete(String where) {
		try {
			// The condition is used unchanged, so any values inside it must already be quoted by
			// the caller, for example with DBAdapter.sqlEquals as update does.
			AppData.getDBInstance().deleteTitle(where, "com_pelvaro_pda_sorting_operation");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
