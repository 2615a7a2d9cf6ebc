/*
 * Runs one encrypted request off the UI thread and reports its outcome through a CallBack: Start
 * before the request, then Success with the decrypted response text when the result flag is "1",
 * otherwise Fail with a reason. Without an explicit url, Constants.BASE_URL is used. setCallback
 * must be called before execute, since onPreExecute and onPostExecute call the callback without a
 * null check.
 */
package com.pelvaro.pda.async;

import android.os.AsyncTask;

import com.pelvaro.pda.common.Constants;
import com.pelvaro.pda.entiy.RequestDecodeEntity;
import com.pelvaro.pda.entiy.ResponseParameterEntity;
import com.pelvaro.pda.utils.DES3;
import com.pelvaro.pda.utils.Utils;

/**
 * 异步任务
 */
public class MyAsyncTask extends AsyncTask<RequestDecodeEntity, Object, ResponseParameterEntity> {
	private CallBack callback;
	private String url;
	private String type;

	/**
	 * 自定义服务地址
	 * 
	 * @param url
	 */
	public MyAsyncTask(String url, String type) {
		this.url = url;
		this.type = type;
	}

	/**
	 * 提交给管理服务器的地址
	 * 
	 */
	public MyAsyncTask(String type) {
		this.url = Constants.BASE_URL;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		callback.Start();
	}

	@Override
	protected ResponseParameterEntity doInBackground(RequestDecodeEntity... params) {
		ResponseParameterEntity result = null;
		// Only params[0] is sent; executing with no argument throws here, outside the try.
		Utils.outLog("请求参数:" + url + "  " + params[0].toString());
		try {
			result = HttpClientUtils.sendHttpRequest(url, params[0], type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null result throws inside this try, is caught, and null is returned, which
		// onPostExecute reports as an empty result.
		try {
			String str = DES3.decode(result.getResponseStr());
			result.setResponseStr(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseParameterEntity result) {
		super.onPostExecute(result);
		if (result == null) {
			Utils.outLog("返回结果为空");
			callback.Fail("返回结果为空");
			return;
		}
		// Any flag other than "1", including the "0" set by HttpClientUtils on a network error,
		// goes to Fail with failureReason.
		if (result.getResultFlag().equals("1")) {
			try {
				Utils.outLog("返回结果:" + result.getResponseStr());
				callback.Success(result.getResponseStr(), result.getResultFlag());
			} catch (Exception e) {
				Utils.outLog("返回结果:" + result.getResponseStr());
				callback.Fail(e.toString());
				e.printStackTrace();
			}
		} else {
			Utils.outLog("返回结果:" + result.getFailureReason());
			callback.Fail(result.getFailureReason());
		}
	}

	public interface CallBack {
		public void Start();

		public void Success(String responseStr, String resultFlag);

		public void Fail(String str);
	}

	public CallBack getCallback() {
		return callback;
	}

	public void setCallback(CallBack callback) {
		this.callback = callback;
	}
}
