/*
 * Carries one server reply: entity text, result flag, failure reason and a response string stored
 * encoded and decoded with DES3 each time it is read.
 */
package com.pelvaro.pda.entiy;

import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.utils.DES3;
import com.pelvaro.pda.utils.Log;
import com.pelvaro.pda.utils.StringUtils;

public class ResultBean {

	/** 每次请求返回的实体 */
	private String responseEntity;

	/** 每次请求返回的字符串数据 */
	private String responseStr;

	/** 服务器结果标识 */
	private Integer resultFlag;

	/** 失败原因或者错误信息 */
	private String failureReason;


    public String getResponseEntity() {
		return responseEntity;
	}

	public void setResponseEntity(String responseEntity) {
		this.responseEntity = responseEntity;
	}

	/**
	 * Returns the DES3-decoded text, or null if decoding or logging throws; in debug mode with a
	 * non-empty string the text is decoded once for the log and again for the return.
	 */
	public String getResponseStr() {
		try{
				if(!StringUtils.isEmpty(responseStr) && AppData.getInstance().isDebug()){
					Log.e(ResultBean.class.getSimpleName(), "解密后响应实体："+DES3.decode(responseStr));
				}
				return DES3.decode(responseStr);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}

	public Integer getResultFlag() {
		return resultFlag;
	}

	public void setResultFlag(Integer resultFlag) {
		this.resultFlag = resultFlag;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}


	@Override
	public String toString() {
		// Goes through getResponseStr, so the output shows decoded text, or null when decoding
		// fails.
		return "ResultBean [responseEntity=" + responseEntity
				+ ", responseStr=" + getResponseStr() + ", resultFlag="
				+ resultFlag + ", failureReason=" + failureReason + "]";
	}

}
