/*
 * Stores, reads back and marks photo records for loading and unloading in the
 * com_pelvaro_pda_upload_picture table. insertImg writes one record whose photoUrl column joins
 * its attachment paths with commas. queryImgs reads rows back and rebuilds each attachment list by
 * splitting that column and Base64-encoding every file through dealPhoto. UpdateImgs sets rdStatus
 * to 1 on a row only when all its stored columns equal the entity's values, as they do for
 * entities read by queryImgs. Every method goes through the shared AppData.getDBInstance() helper.
 */
package com.pelvaro.pda.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.AttachmentEntity;
import com.pelvaro.pda.entiy.UpPictureEntity;
import com.pelvaro.pda.utils.Base64;
import com.pelvaro.pda.utils.FileHandle;
import com.pelvaro.pda.utils.StringUtils;
import com.pelvaro.pda.utils.TimeUtils;
import com.pelvaro.pda.utils.img.FileUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: LoadAndUnloadUploadImageLogic
 * @Description: 装卸车图片上传数据处理类
 */
public class LoadAndUnloadUploadImageLogic {
	/**
	 * 查询所有需要上传的图片
	 * 
	 * @param sql
	 * @return
	 */
	public static List<UpPictureEntity> queryImgs(String sql) {
		Cursor mCursor = AppData.getDBInstance().QueryRows(sql, null, "com_pelvaro_pda_upload_picture");
		// Stays null when the cursor is null or has no rows, so callers get null rather than an
		// empty list in that case.
		List<UpPictureEntity> entities = null;
		try {
			if (mCursor != null && mCursor.getCount() > 0) {
				entities = new ArrayList<UpPictureEntity>();
				String[] splitURL;
				while (mCursor.moveToNext()) {
					UpPictureEntity entity = new UpPictureEntity();
					entity.setRdStatus(mCursor.getInt(mCursor.getColumnIndex("rdStatus")));
					entity.setTaskNo(mCursor.getString(mCursor.getColumnIndex("taskNo")));
					entity.setEwbsListNo(mCursor.getString(mCursor.getColumnIndex("ewbsListNo")));
					entity.setSiteName(mCursor.getString(mCursor.getColumnIndex("siteName")));
					entity.setOperationType(mCursor.getString(mCursor.getColumnIndex("operationType")));
					entity.setPhotoNo(mCursor.getString(mCursor.getColumnIndex("photoNo")));
					entity.setPhotoName(mCursor.getString(mCursor.getColumnIndex("photoName")));
					entity.setPhotoUrl(mCursor.getString(mCursor.getColumnIndex("photoUrl")));
					entity.setOperationTime(mCursor.getString(mCursor.getColumnIndex("operationTime")));
					entity.setResidualVolume(mCursor.getFloat(mCursor.getColumnIndex("residualVolume")));
					// 处理附件表
					String photoUrl = entity.getPhotoUrl();// 需要上传的图片
					if (!StringUtils.isEmpty(photoUrl)) {
						// Splits the comma-joined column written by insertImg or UpdateImgs, so
						// "/p/a.jpg,/p/b.jpg" gives two attachments.
						splitURL = photoUrl.split(",");
						AttachmentEntity attachment;
						ArrayList<AttachmentEntity> attachments = new ArrayList<AttachmentEntity>();
						for (int i = 0; i < splitURL.length; i++) {
							attachment = new AttachmentEntity();
							attachment.setAttachUrl(splitURL[i]);
							attachment.setAttachSuffix("jpg");
							int lastIndexOf = splitURL[i].lastIndexOf("/");
							// Takes the text after the last slash and drops the last four
							// characters, so "/p/b12.jpg" gives "b12". With no slash, lastIndexOf
							// is -1 and the name starts at index 0. A tail shorter than four
							// characters throws, and the catch below then ends the whole read.
							attachment.setAttachName(splitURL[i].substring(lastIndexOf + 1, splitURL[i].length() - 4));
							String[] data = dealPhoto(splitURL[i]);// 获取二进制流、大小
							// dealPhoto leaves data[0] null when the file cannot be read or
							// encoded. The break keeps the attachments already built for this row
							// and skips the remaining paths.
							if (StringUtils.isEmpty(data[0])) {
								break;
							}
							attachment.setAttachFileStr(data[0]);
							// data[1] is the kilobyte count as text, computed by integer division
							// in dealPhoto.
							attachment.setAttSize(Long.valueOf(data[1]));
							attachments.add(attachment);
						}
						// Set even when the first file failed, in which case the list is empty.
						entity.setOperationAttachList(attachments);
					}
					entities.add(entity);
				}
			}
		} catch (Exception e) {
			// Any exception ends the loop, and the rows added so far are returned.
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return entities;
	}

	/**
	 * 将图片转换为Base64字符串，并计算大小
	 * 
	 * @param photoUrl
	 * @return
	 */
	private static String[] dealPhoto(String photoUrl) {
		// Returns {Base64 text, size in KB}. If reading the file throws, both entries stay null.
		String encodeResult = "";
		String[] datas = new String[2];
		try {
			byte[] data = FileUtil.getBytes(photoUrl);
			encodeResult = Base64.encode(data);
			datas[0] = encodeResult;
			// Integer division by 1000, so 2500 bytes gives "2" and anything under 1000 bytes
			// gives "0".
			datas[1] = String.valueOf(data.length / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * 将每一条拍照记录插入数据库
	 */
	public static int insertImg(UpPictureEntity entity) {
		// Holds the result of updateOrInsertOneData, and stays 0 for a null entity.
		int rs = 0;
		if (entity != null) {
			try {
				AppData.getDBInstance().beginTransaction();
				ContentValues cv = new ContentValues();
				ArrayList<AttachmentEntity> operationAttachList = entity.getOperationAttachList();// 拍照附件表
				// With no attachments the photoUrl column is left out of the values entirely.
				if (operationAttachList != null && operationAttachList.size() > 0) {
					StringBuffer buffer = new StringBuffer();
					for (AttachmentEntity attachmentEntity : operationAttachList) {
						buffer.append(attachmentEntity.getAttachUrl() + ",");
					}
					// Removes the trailing comma, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
					buffer.deleteCharAt(buffer.length() - 1);
					cv.put("photoUrl", buffer.toString());
				}
				cv.put("rdStatus", entity.getRdStatus());
				cv.put("taskNo", entity.getTaskNo());
				// operationTime is the current time, not the entity's value. queryImgs reads it
				// back, and UpdateImgs later matches on it.
				String time = TimeUtils.DEFAULT_DATE_FORMAT.format(new Date());
				cv.put("operationTime", time);
				cv.put("siteName", entity.getSiteName());
				cv.put("operationType", entity.getOperationType());
				// 图片名字
				cv.put("photoName", entity.getPhotoName());
				// 图片编号
				cv.put("photoNo", entity.getPhotoNo());

				// 交接单号
				cv.put("ewbsListNo", entity.getEwbsListNo());
				// 车剩余容量
				cv.put("residualVolume", entity.getResidualVolume());

				rs += AppData.getDBInstance().updateOrInsertOneData(cv, "com_pelvaro_pda_upload_picture");
				AppData.getDBInstance().setTransactionSuccessful();
				AppData.getDBInstance().endTransaction();
			} catch (Exception e) {
				// The exception is printed and the count reached so far is returned.
				e.printStackTrace();
			}
		}
		return rs;
	}

	/**
	 * 更新上传图片状态
	 * 
	 * @param entities
	 * @return
	 */
	public static int UpdateImgs(List<UpPictureEntity> entities) {
		// Sum of updateSQL2 results, or 0 for a null or empty list or after any exception.
		int i = 0;
		try {
			if (entities == null || entities.size() == 0) {
				// Returns before beginTransaction, so no transaction is opened for an empty list.
				return i;
			}
			AppData.getDBInstance().beginTransaction();
			for (UpPictureEntity picture : entities) {
				//拼接图片路径
				StringBuffer buffer = null;
				ArrayList<AttachmentEntity> operationAttachList = picture.getOperationAttachList();// 拍照附件表
				ContentValues cv = new ContentValues();
				if (picture != null && operationAttachList != null && operationAttachList.size() > 0) {
					buffer = new StringBuffer();
					for (AttachmentEntity attachmentEntity : operationAttachList) {
						buffer.append(attachmentEntity.getAttachUrl() + ",");
					}
					buffer.deleteCharAt(buffer.length() - 1);
					cv.put("photoUrl", buffer.toString());
				}
				if (!StringUtils.isEmpty(picture.getTaskNo())) {
					cv.put("taskNo", picture.getTaskNo());
				}
				// Marks the row as done; the rdStatus != 1 term in the where clause keeps rows
				// already marked from being matched again.
				cv.put("rdStatus", 1);
				cv.put("operationTime", picture.getOperationTime());
				cv.put("siteName", picture.getSiteName());
				cv.put("operationType", picture.getOperationType());
				// 图片编号
				cv.put("photoNo", picture.getPhotoNo());
				// 图片名字
				cv.put("photoName", picture.getPhotoName());
				// 交接单号
				cv.put("ewbsListNo", picture.getEwbsListNo());
				// 车剩余容量
				cv.put("residualVolume", picture.getResidualVolume());
				
				// The clause matches on every stored column, so only a row equal in all of them is
				// updated. Through quote, a null field becomes the text 'null'.
				StringBuilder where = new StringBuilder();
				if (!StringUtils.isEmpty(picture.getTaskNo())) {
					where.append("taskNo = " + quote(picture.getTaskNo()) + " and ");
				}
				// The entity's own photoUrl wins over the rejoined attachment paths and replaces
				// any value put earlier.
				String storedUrl = !StringUtils.isEmpty(picture.getPhotoUrl()) ? picture.getPhotoUrl() : (buffer != null ? buffer.toString() : null);
				if (!StringUtils.isEmpty(storedUrl)) {
					cv.put("photoUrl", storedUrl);
					where.append("photoUrl = " + quote(storedUrl) + " and ");
				}
				where.append("operationTime = " + quote(picture.getOperationTime()) + " and ");
				where.append("siteName = " + quote(picture.getSiteName()) + " and ");
				where.append("operationType = " + quote(picture.getOperationType()) + " and ");
				where.append("photoNo = " + quote(picture.getPhotoNo()) + " and ");
				where.append("photoName = " + quote(picture.getPhotoName()) + " and ");
				where.append("ewbsListNo = " + quote(picture.getEwbsListNo()) + " and ");
				where.append(picture.getResidualVolume() == null ? "residualVolume is null and "
						: "residualVolume = " + (double) picture.getResidualVolume() + " and ");
				where.append("rdStatus != 1");
				// Passes a summary line with task number, list number and operation type to
				// FileHandle.exportTxt for each picture.
				i += AppData.getDBInstance().updateSQL2(where.toString(), cv, "com_pelvaro_pda_upload_picture");
				FileHandle.exportTxt(
						picture.getTaskNo() + "  交接单：" + picture.getEwbsListNo() + "  " + picture.getOperationType() + "拍照上传运营支撑系统成功");
			}
			// Skipped when any row throws; endTransaction below runs on both paths.
			AppData.getDBInstance().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure discards the count, so callers see 0 even if some rows were updated before
			// it.
			i = 0;
		}
		AppData.getDBInstance().endTransaction();
		return i;
	}

	private static String quote(Object value) {
		// sqlEscapeString wraps the text in single quotes and doubles any inner quote, so ab'c
		// becomes 'ab''c'. Non-string values go through String.valueOf first.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * 删除符合where条件的数据
	 */
	public static void delUploadImgs(String where) {
		try {
			// The where text goes to deleteTitle unchanged, and failures are only printed.
			AppData.getDBInstance().deleteTitle(where, "com_pelvaro_pda_upload_picture");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
