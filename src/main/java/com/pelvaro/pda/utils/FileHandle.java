/*
 * Static helpers for files under Constants.ROOT_PATH and external storage. They append lines to a
 * daily text log, then prune and upload those logs. They also write, read, rename and delete
 * per-task data files in a data folder and clear photo folders. Most methods create their
 * directory first, so callers need not check whether it exists. sendAbnormalLog zips the aneKY
 * folder and emails the archive on a pool thread.
 */
package com.pelvaro.pda.utils;

import android.os.Environment;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;

/**
 * txt文件的导入与导出功能
 */
public class FileHandle {

	/**
	 * Maximum log age checked in deleteFile; it is compared with the value TimeUtils.getTempTime
	 * gives for each file's last-modified time.
	 */
	private static final long FILETIME = 1296000000;
	private static final String FILE_PATH = Constants.ROOT_PATH + "log/";
	private static final String ZIP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aneKY";
	private static final String SAVE_PATH = Constants.ROOT_PATH + "data/";
	public static final String PHOTO_PATH = Constants.ROOT_PATH + "photos/";
	//相册文件
	public static final String INNER_PHOTO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/GalleryFinal/";

	//txt输出方法
	public static void exportTxt(String message) {
		BufferedWriter fw = null;
		try {
			File savedir = new File(FILE_PATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			File file = new File(savedir, "pdalog" + TimeUtils.getCurrentTimeInStringByDay() + ".log");
			// if file doesnt exists, then create it
			if (!file.exists()) {
				// 创建目标文件
				file.createNewFile();
			}
			// true = append file
			fw = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
			// Each call appends one line: the message, a tab, the current time and CRLF, encoded
			// as UTF-8. A new log file starts each day because the file name includes the day.
			fw.write(message + "\t" + TimeUtils.getCurrentTimeInString() + "\r\n");
			fw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();//关闭输出流
				}
			}
		}
	}

	/**
	 * Returns the same daily log file that exportTxt writes to, creating it empty if needed.
	 */
	public static File getExportFile() throws Exception {
		File savedir = new File(FILE_PATH);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		File file = new File(savedir, "pdalog" + TimeUtils.getCurrentTimeInStringByDay() + ".log");
		// if file doesnt exists, then create it
		if (!file.exists()) {
			// 创建目标文件
			file.createNewFile();
		}
		return file;
	}

	//存储信息
	public static boolean exportSaveTxt(String taskNo, String data) throws Exception {
		File savedir = new File(SAVE_PATH);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		File file = new File(savedir, taskNo + ".txt");
		// if file doesnt exists, then create it
		if (!file.exists()) {
			// 创建目标文件
			file.createNewFile();
		}
		// The stream opens without append, so an existing task file is replaced by data.
		BufferedWriter fw = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		try {
			fw.write(data);
			fw.flush();
		} finally {
			fw.close();
		}
		return true;
	}

	/**
	 * Renames type+ewbNo.txt to type+p_ewbNo.txt. It returns true whenever the source exists, even
	 * if renameTo fails.
	 */
	public static boolean renameSaveTxt(String type, String ewbNo, String p_ewbNo) {
		File savedir = new File(SAVE_PATH);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		File file = new File(savedir, type + ewbNo + ".txt");
		if (file.exists()) {
			file.renameTo(new File(savedir, type + p_ewbNo + ".txt"));
			return true;
		}
		return false;
	}

	/**
	 * Lines are joined with no separator, so line breaks are lost. A missing file gives an empty
	 * string.
	 */
	public static String importSaveTxt(String ewbNo) throws Exception {
		StringBuffer sbf = new StringBuffer();
		File savedir = new File(SAVE_PATH);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		File file = new File(savedir, ewbNo + ".txt");
		if (file.exists()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			String s = null;
			try {
				while ((s = in.readLine()) != null) {
					sbf.append(s);
				}
			} finally {
				in.close();
			}
		}
		return sbf.toString();
	}

	public static boolean deleteSaveTxt(String ewbNo) throws Exception {
		File savedir = new File(SAVE_PATH);
		if (savedir.exists()) {
			File file = new File(savedir, ewbNo + ".txt");
			if (file.exists()) {
				file.delete();
			}
		}
		return true;
	}

	/**
	 * Targets the whole gallery directory, which File.delete removes only when it is empty. It
	 * always returns true.
	 */
	public static boolean deleteInnerSaveTxt(String ewbNo) throws Exception {
		File savedir = new File(INNER_PHOTO_PATH);
		if (savedir.exists()) {
			savedir.delete();
		}
		return true;
	}

	//递归删除目录下所有文件
	public static void deleteAllFiles(File root) {
		// listFiles returns null for a plain file, so the recursive call on a file does nothing.
		// The root itself is never deleted.
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) { // 判断是否存在
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
	}

	private static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			size = fis.available();
		}
		return size;
	}

	/**
	 * Deletes each file in the log folder whose age passes the FILETIME limit; directories stay in
	 * place if they still hold files.
	 */
	public static void deleteFile() {
		File savedir = new File(FILE_PATH);
		if (savedir.exists()) {
			try {
				File fs[] = savedir.listFiles();
				for (File log : fs) {
					if (TimeUtils.getTempTime(log.lastModified()) > FILETIME)
						log.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//异常日志
	public static void sendAbnormalLog() {
		AppData.getCachePool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Reading the employee number throws when no user is logged in; the catch then
					// ends the task and nothing is sent.
					String filePath = ZIP_PATH + "/aneKY" + AppData.getInstance().getUser_2().getEmployeeNo() + ".zip";
					File zipFile = new File(filePath);
					File srcdir = new File(ZIP_PATH);
					if (!srcdir.exists()) {
						srcdir.mkdir();
					}
					// The old archive is deleted before zipping because it sits inside the folder
					// being zipped.
					if (zipFile.exists()) {
						zipFile.delete();
					}
					Project prj = new Project();
					Zip zip = new Zip();
					zip.setProject(prj);
					zip.setDestFile(zipFile);
					FileSet fileSet = new FileSet();
					fileSet.setProject(prj);
					if (srcdir.isDirectory()) {
						fileSet.setDir(srcdir);
					} else {
						fileSet.setFile(srcdir);
					}
					zip.addFileset(fileSet);
					zip.execute();
					// The archive is emailed only if zipping produced a non-empty file.
					if (zipFile.exists() && zipFile.length() > 0) {
						SendEmail<MyAuthenticator> send = new SendEmail<>();
						send.send(zipFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
