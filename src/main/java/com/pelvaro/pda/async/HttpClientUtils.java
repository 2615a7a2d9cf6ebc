/*
 * Sends a value to a URL as a JSON POST: the value is turned into JSON, encrypted with DES3,
 * wrapped in a RequestParameterEntity with an interface type, and the reply body is parsed into a
 * ResponseParameterEntity. The three overloads differ in how the payload becomes text and in how
 * failure is reported. The Object and JSONObject versions print any exception and return null. The
 * RequestDecodeEntity version sets a connect timeout, returns a failure entity instead of null and
 * closes idle connections afterwards. The Object and RequestDecodeEntity versions share execute,
 * which releases the connection in a finally.
 */
package com.pelvaro.pda.async;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvaro.pda.entiy.RequestDecodeEntity;
import com.pelvaro.pda.entiy.RequestParameterEntity;
import com.pelvaro.pda.entiy.ResponseParameterEntity;
import com.pelvaro.pda.utils.DES3;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.io.IOUtils;

import java.io.IOException;

public class HttpClientUtils {

	private static DES3 des3;

	/**
	 * Overload resolution picks this version only when the argument's static type has no closer
	 * match, so callers cast to Object to choose it over the RequestDecodeEntity version, as
	 * UpdateInfoService does.
	 */
	public static ResponseParameterEntity sendHttpRequest(String url, Object t, String type) {
		ResponseParameterEntity reponse1 = null;
		try {
			HttpClient client = new HttpClient();
			PostMethod method = new PostMethod(url);
			// 请求实体
			RequestParameterEntity request = new RequestParameterEntity();
			String contentrequest = JSON.toJSONString(t);
			// 请求参数加密
			String encode = des3.encode(contentrequest);
			request.setRequestStr(encode);
			request.setType(type);// 接口类型
			String content = JSON.toJSONString(request);
			RequestEntity entity = new StringRequestEntity(content, "application/json", "UTF-8");
			// 将请求实体放入post方法
			method.setRequestEntity(entity);
			reponse1 = execute(client, method);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reponse1;

	}

	public static ResponseParameterEntity sendHttpRequest(String url, JSONObject t, String type) {
		ResponseParameterEntity reponse1 = null;
		try {
			HttpClient client = new HttpClient();
			PostMethod method = new PostMethod(url);
			// 请求实体
			RequestParameterEntity request = new RequestParameterEntity();
			// The payload text comes from JSONObject.toString rather than JSON.toJSONString, and
			// the send and parse steps are written out here instead of going through execute.
			String contentrequest = t.toString();
			// 请求参数加密
			String encode = des3.encode(contentrequest);
			request.setRequestStr(encode);
			request.setType(type);// 接口类型
			String content = JSON.toJSONString(request);
			RequestEntity entity = new StringRequestEntity(content, "application/json", "UTF-8");
			// 将请求实体放入post方法
			method.setRequestEntity(entity);
			client.executeMethod(method);
			String result = IOUtils.toString(method.getResponseBodyAsStream());
			// 返回参数做解析
			reponse1 = JSON.parseObject(result, ResponseParameterEntity.class);
			method.releaseConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reponse1;

	}

	public static ResponseParameterEntity sendHttpRequest(String url, RequestDecodeEntity t, String type) {
		HttpClient client = new HttpClient();
		// 1000 * 10 ms gives a 10-second limit on opening the connection.
		client.setConnectionTimeout(1000 * 10);
		ResponseParameterEntity reponse1 = null;
		try {
			PostMethod method = new PostMethod(url);
			// 请求实体
			RequestParameterEntity request = new RequestParameterEntity();
			String contentrequest = JSON.toJSONString(t);
			// 请求参数加密
			String encode = des3.encode(contentrequest);
			request.setRequestStr(encode);
			request.setType(type);// 接口类型
			String content = JSON.toJSONString(request);
			RequestEntity entity = new StringRequestEntity(content, "application/json", "UTF-8");
			// 将请求实体放入post方法
			method.setRequestEntity(entity);
			reponse1 = execute(client, method);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers such as MyAsyncTask thus get a non-null entity whose flag "0" sends them
			// down their failure path, with the exception text as the reason.
			reponse1 = new ResponseParameterEntity();
			reponse1.setResultFlag("0");
			reponse1.setFailureReason(e.toString());
		} finally {

			// An idle time of 0 closes every idle connection of this client, on success and
			// failure alike.
			client.getHttpConnectionManager().closeIdleConnections(0);
		}
		return reponse1;

	}

	/**
	 * Sends the post and parses the reply; the connection is released whether or not it succeeds.
	 */
	private static ResponseParameterEntity execute(HttpClient client, PostMethod method) throws IOException {
		// Any exception from sending, reading or parsing reaches the caller only after the finally
		// has released the connection.
		try {
			client.executeMethod(method);
			String result = IOUtils.toString(method.getResponseBodyAsStream());
			// 返回参数做解析
			return JSON.parseObject(result, ResponseParameterEntity.class);
		} finally {
			method.releaseConnection();
		}
	}

}
