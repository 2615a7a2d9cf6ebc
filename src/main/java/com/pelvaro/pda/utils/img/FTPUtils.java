/*
 * Uploads local attachment files to an FTP server through one FTPClient held by a lazily created
 * shared instance. uploadMultiFile and uploadMultiFile2 split the first entity's remote path into
 * a folder and a file name. They connect, log in and change into that folder through
 * initFTPSetting when no connection is open, then store each local file through
 * uploadSingleFileSetp and finally log out and disconnect. Each stage is reported to an
 * UploadProgressListener with the status constants, and the number of files stored is returned.
 */
package com.pelvaro.pda.utils.img;

import android.util.Log;

import com.pelvaro.pda.common.Constants;
import com.pelvaro.pda.entiy.GlobalAttachmentEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP图片上传
 */
public class FTPUtils {
	public static final String upLoadFolder = "/slip/";// FTP服务器点签照片文件夹位置
	public static final String upLoadFolder2 = "/errorFdm/";// FTP服务器应急配送签收照片文件夹位置
	public static final String upLoadFolder3 = "/upload/";// FTP服务器通用上传本地文件夹后缀
	private static final String UserName = "ftp_user";
	private static final String UserPassword = "YOUR_FTP_PASSWORD";

	/**
	 * Values passed as currentStep: connection failure or success come from initFTPSetting, and
	 * per-file failure or success come from the upload loops.
	 */
	public static final int FTP_CONNECT_FAIL = -1; // FTP连接失败
	public static final int FTP_CONNECT_SUCCESSS = 1; // FTP连接成功
	public static final int FTP_UPLOAD_FAIL = -2; // FTP上传失败
	public static final int FTP_UPLOAD_LOADING = 0; // FTP上传中...
	public static final int FTP_UPLOAD_SUCCESS = 2;// FTP上传结束
	/**
	 * Created on the first getInstance call and reused afterwards, so every caller shares one
	 * ftpClient and its connection state.
	 */
	private static FTPUtils ftpUtilsInstance = null;
	private FTPClient ftpClient = null;
	SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");

	public static FTPUtils getInstance() {
		if (ftpUtilsInstance == null) {
			ftpUtilsInstance = new FTPUtils();
		}
		return ftpUtilsInstance;
	}

	private FTPUtils() {
		ftpClient = new FTPClient();
	}

	/**
	 * Returns true only when login ends with a 2xx reply; every failure path disconnects, reports
	 * FTP_CONNECT_FAIL and returns false.
	 */
	public boolean initFTPSetting(String upLoadPath, UploadProgressListener listener) {
		int reply;
		boolean flag = false;
		try {
			ftpClient.connect(Constants.ftp_host, Constants.ftp_port);
			ftpClient.login(UserName, UserPassword);
			// The reply code is read after login, so it reflects the login answer rather than the
			// connect greeting.
			reply = ftpClient.getReplyCode();
			Log.e("KJ","reply200 - 299: " + reply);
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				listener.onUploadProgress(FTP_CONNECT_FAIL, 0, null);
			} else {
				Log.e("KJ","upLoadPath: " + upLoadPath);
				// The makeDirectory result is not checked, so an already existing folder still
				// lets the change into it go ahead.
				ftpClient.makeDirectory(upLoadPath);
				ftpClient.changeWorkingDirectory(upLoadPath);
				ftpClient.setBufferSize(1024);
				ftpClient.setControlEncoding("UTF-8");
				// These settings come after connect because connecting resets the client to active
				// mode and ASCII type; binary type keeps image bytes unchanged.
				ftpClient.enterLocalPassiveMode();
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				listener.onUploadProgress(FTP_CONNECT_SUCCESSS, 0, null);
				flag = true;
			}
		} catch (SocketException e) {
			e.printStackTrace();
			disconnectQuietly();
			listener.onUploadProgress(FTP_CONNECT_FAIL, 0, null);
		} catch (IOException e) {
			e.printStackTrace();
			disconnectQuietly();
			listener.onUploadProgress(FTP_CONNECT_FAIL, 0, null);
		}
		return flag;
	}

	private void disconnectQuietly() {
		try {
			if (ftpClient.isConnected()) {
				ftpClient.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean closeFTPConnect() {
		boolean flag = false;
		try {
			if (ftpClient != null) {
				ftpClient.logout();
				ftpClient.disconnect();
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * The list must not be empty, since get(0) is read first. Every entity's path is cut at the
	 * first path's slash index, so all must share a folder of the same length. For example,
	 * "/slip/x/a.jpg" gives index 7, folder "/slip/x" and name "a.jpg".
	 */
	public int uploadMultiFile(ArrayList<GlobalAttachmentEntity> att_arr, UploadProgressListener listener) {
		boolean flag=false;
		int upSuccessCount = 0;
		//文件上传目录
		int seprator = att_arr.get(0).getAttachmentPath().lastIndexOf("/");
		// If a connection is already open, no folder change is made and files go to the current
		// working directory.
		if (!ftpClient.isConnected()) {
			String upLoadPath = att_arr.get(0).getAttachmentPath().substring(0, seprator);
			if(!initFTPSetting(upLoadPath,listener)){ 
				return upSuccessCount;
			}
		}
		for (GlobalAttachmentEntity glob : att_arr) {
			File file = new File(glob.getLocalPath());
			String ftpFileName = glob.getAttachmentPath().substring(seprator + 1);
			Log.e("KJ", "ftpFileName:" + ftpFileName);
			flag = uploadSingleFileSetp(file, ftpFileName, listener);
			if (flag) {
				upSuccessCount++;
				listener.onUploadProgress(FTP_UPLOAD_SUCCESS,0, file);
			} else {
				listener.onUploadProgress(FTP_UPLOAD_FAIL,0, file);
			}
		}
		// The connection is always closed after the loop, so the next call reconnects.
		closeFTPConnect();
		return upSuccessCount;
	}

	/**
	 * Same flow as uploadMultiFile, but the remote folder and names come from getAttachUrl.
	 */
	public int uploadMultiFile2(ArrayList<GlobalAttachmentEntity> att_arr, UploadProgressListener listener) {
		boolean flag;
		int upSuccessCount = 0;
		//文件上传目录
		int seprator = att_arr.get(0).getAttachUrl().lastIndexOf("/");
		if (!ftpClient.isConnected()) {
			String upLoadPath = att_arr.get(0).getAttachUrl().substring(0, seprator);
			if(!initFTPSetting(upLoadPath, listener)){
				return upSuccessCount;
			}
		}
		for (GlobalAttachmentEntity glob : att_arr) {
			File file = new File(glob.getLocalPath());
			// 文件名称利用图片原有名称
			String ftpFileName = glob.getAttachUrl().substring(seprator + 1);
			Log.e("KJ", "ftpFileName:" + ftpFileName);
			flag = uploadSingleFileSetp(file, ftpFileName, listener);
			if (flag) {
				upSuccessCount++;
				listener.onUploadProgress(FTP_UPLOAD_SUCCESS,0, file);
			} else {
				listener.onUploadProgress(FTP_UPLOAD_FAIL,0, file);
			}
		}
		closeFTPConnect();
		return upSuccessCount;
	}

	/**
	 * Stores the file under ftpFileName in the current working directory. A missing local file or
	 * any I/O error returns false, and the stream is closed in every case.
	 */
	public boolean uploadSingleFileSetp(File singleFile, String ftpFileName, UploadProgressListener listener) {
		boolean flag = false;
		try {
			BufferedInputStream buffIn=new BufferedInputStream(new FileInputStream(singleFile));
			try {
				ProgressInputStream inStream=new ProgressInputStream(buffIn, listener, singleFile);
				flag = ftpClient.storeFile(ftpFileName, inStream);
			} finally {
				buffIn.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * uploadSize is always 0 in this class's own calls, and file is null for the connection steps.
	 */
	public interface UploadProgressListener {
		public void onUploadProgress(int currentStep, long uploadSize, File file);
	}

	public interface DownLoadProgressListener {
		public void onDownLoadProgress(int currentStep, long downProcess, File file);
	}
}
