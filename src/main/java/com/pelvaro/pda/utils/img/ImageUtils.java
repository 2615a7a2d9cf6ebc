/*
 * Shrinks, rotates and re-encodes photos. The path version of ChangeBitmapSize decodes at reduced
 * scale and rotates by the EXIF angle from readPictureDegree through rotateBitmap.
 * saveCompressBitmap and compressImageBitmap lower JPEG quality until the encoded bytes fit
 * MAX_ALLOWED_IMAGE_SIZE, then either write the bytes to a file or decode them back to a Bitmap.
 * deleteLatestPhoto removes the newest image from the device media store.
 */
package com.pelvaro.pda.utils.img;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;

import com.pelvaro.pda.utils.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩略
 */
public class ImageUtils {
	/**
	 * 51200 bytes. This static field is not final, so changing it affects both compression loops.
	 */
	public static int MAX_ALLOWED_IMAGE_SIZE = 50 * 1024;// 50KB  
	/** 
	 * 更改图片大小读取图片
	 * @param fis     
	 * @return 缩小后的图片
	 */
	public static Bitmap ChangeBitmapSize(FileInputStream fis) {
		BitmapFactory.Options factoryOptions =new BitmapFactory.Options();
		// Each side is divided by 4, so a 4000x3000 photo decodes to 1000x750, one sixteenth of
		// the pixels.
		factoryOptions.inSampleSize = 4;	
		return BitmapFactory.decodeStream(fis, null, factoryOptions);
	}
	/**
	 * 重载
	 * @param fis
	 */
	public static Bitmap ChangeBitmapSize(String fis){
		Bitmap thumbnail;
		//读取照片方向
		int degree=readPictureDegree(fis);
		BitmapFactory.Options factoryOptions =new BitmapFactory.Options();
		factoryOptions.inSampleSize = 4;
		thumbnail=BitmapFactory.decodeFile(fis,factoryOptions);
		thumbnail=rotateBitmap(degree, thumbnail);
		return thumbnail;
	}
	 
	/** 
	 * 保存图片文件 
	 * @param bitmap 
	 * @param path 
	 * @return 文件大小（KB）
	 */ 	
	public static long saveCompressBitmap(Bitmap bitmap, String path) {
		// Returns whole kilobytes, truncated, so 51199 bytes gives 49. A null bitmap or a write
		// error returns 0.
		long fileSize = 0;
		byte[] bytes = null;
		if (bitmap != null) {
			bytes = compressImageBytes(bitmap);
			Log.e("saveBitmap", "压缩最终返回的字节数组大小" + (bytes == null ? 0 : bytes.length));
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(path);
				BufferedOutputStream bos = new BufferedOutputStream(fout);
				bos.write(bytes);
				bos.flush();
				bos.close();
				fileSize = bytes == null ? 0 : bytes.length / 1024;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return fileSize;
	}
	/**
	 * If even quality 0 stays above the limit, those bytes are still returned.
	 */
	private static byte[] compressImageBytes(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first pass uses quality 90. Because options starts at 100 and drops before each
		// retry, retries use 90, 80, 70 and so on down to 0, where the loop stops.
		image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		int options = 100;
		while (baos.toByteArray().length > MAX_ALLOWED_IMAGE_SIZE && options > 0) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			Log.e("saveBitmap",
					"目前压缩字节数组大小"
							+ (baos.toByteArray() == null ? 0 : baos
									.toByteArray().length));
		}
		return baos.toByteArray();
	}

	/**
	 * Recycles the input bitmap, so the caller must not use it afterwards; any exception makes the
	 * method return null.
	 */
	public static Bitmap compressImageBitmap(Bitmap image) {
		ByteArrayInputStream isBm;
		Bitmap resultBitmap = null;
		ByteArrayOutputStream baos = null;
		try {
			 baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int options = 100;
			Log.e("ImageUtil", "" + "baos.size() :" + baos.size());
			while (baos.toByteArray().length > MAX_ALLOWED_IMAGE_SIZE) {
				baos.reset();
				options -= 10;
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			if (image != null && image != null && !image.isRecycled()) {
				image.recycle();
			}
			isBm = new ByteArrayInputStream(baos.toByteArray());
			// The decoded bitmap keeps the original pixel size; the limit bounds only the JPEG
			// bytes, not the bitmap's memory.
			resultBitmap = BitmapFactory.decodeStream(isBm, null, null);
			baos.close();
			isBm.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultBitmap;
	}

	/**
	 * 删除最后照片（用于清理掉无效的照片）
	 * 
	 * @param ac
	 */
	public static void deleteLatestPhoto(Activity ac) {
		// Sorts images by DATE_TAKEN descending and deletes the first row by its _ID. With no
		// images, getString throws, the exception is printed, and nothing is deleted.
		Cursor cursor = null;
		String[] projection = new String[] { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATE_TAKEN };
		try {
			cursor = ac.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
			if (cursor != null) {
				cursor.moveToFirst();
				ContentResolver cr = ac.getContentResolver();
				// 最终删除拍摄的照片
				cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=" + cursor.getString(0), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// 4.0以下需要关闭
			if (android.os.Build.VERSION.SDK_INT < 14 && null != cursor) {
				cursor.close();
			}
		}

	}

 /**
  * 读取照片exif信息中的旋转角度
  * 
  * @param path
  *            照片路径
  * @return角度
  */
 public static int readPictureDegree(String path) {
     // Returns 0 for normal orientation, a missing tag, any other orientation value or a read
     // failure.
     int degree = 0;
     try {
             ExifInterface exifInterface = new ExifInterface(path);
             int orientation = exifInterface.getAttributeInt(
                             ExifInterface.TAG_ORIENTATION,
                             ExifInterface.ORIENTATION_NORMAL);
             switch (orientation) {
             case ExifInterface.ORIENTATION_ROTATE_90:
                     degree = 90;
                     break;
             case ExifInterface.ORIENTATION_ROTATE_180:
                     degree = 180;
                     break;
             case ExifInterface.ORIENTATION_ROTATE_270:
                     degree = 270;
                     break;
             }
     } catch (IOException e) {
             e.printStackTrace();
     }
     return degree;
 }
 
 /**
  * 将图片按照某个角度进行旋转
  * 
  * @param degree
  *            旋转角度
  * @param bm
  *            需要旋转的图片
  * @return 旋转后的图片，图片为空时返回原值
  */
 public static Bitmap rotateBitmap(int degree, Bitmap bm) {
     // 根据旋转角度，生成旋转矩阵
     Matrix matrix = new Matrix();
     // A null bitmap is returned as null without rotation.
     matrix.postRotate(degree);
     // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
     return bm != null ? Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                     bm.getHeight(), matrix, true) : bm;
 }
}
