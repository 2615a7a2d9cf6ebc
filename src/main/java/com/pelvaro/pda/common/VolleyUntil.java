/*
 * Sends the app's HTTP requests through one static Volley RequestQueue, which init must create
 * before any send or image method runs. The POST helpers pass postParam through DES3.encode and
 * wrap the result with the service name as the "requestStr" and "type" fields. JSON replies are
 * decoded as UTF-8 and parsed into a fastjson JSONObject. The urlType picks the timeout, and POSTs
 * are never retried. Requests given a tag can later be dropped with cancelRequest.
 */
package com.pelvaro.pda.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelvaro.pda.utils.DES3;
import com.pelvaro.pda.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class VolleyUntil {

    private static final int TIMEOUT = 15000;
    private static final int TIMEOUT_LONG = 100000;
    private static final int TIMEOUT_LONG_SUBMIT = 10000;
    private static final int TIMEOUT_MAIN = 180000;
    private static final int TIMEOUT_SECOND_30 = 30000;
    private static final int TIMEOUT_SHORT = 40000;
    private static final int TIMEOUT_TARY_AND_SORTING = 4000;

    /**
     * Shared by every method and null until init runs; all methods but cancelRequest call it
     * without a null check.
     */
    private static RequestQueue mQueue;

    /**
     * Calling this again replaces the queue, so later requests go to the new one.
     */
    public static void init(Context context) {
        mQueue = Volley.newRequestQueue(context);
    }

    public static void getStringRequest(String url, Response.Listener listener,
                                        Response.ErrorListener errorListener) {
        StringRequest sq = new StringRequest(url, listener, errorListener);
        // The policy allows one retry, and Volley grows the timeout by timeout × multiplier, so
        // the second attempt waits up to 30000 ms.
        sq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 1, 1.0f));
        mQueue.add(sq);
    }

    /**
     * Skips a null array and null entries. Each remaining tag cancels every queued request whose
     * tag equals it, and Volley delivers no callback for a cancelled request.
     */
    public static void cancelRequest(Object... tags) {
        if (mQueue == null || tags == null) {
            return;
        }
        for (Object tag : tags) {
            if (tag != null) {
                mQueue.cancelAll(tag);
            }
        }
    }

    /**
     * 发送post请求   JSON数据形式
     */
    public static void postJsonRequest(String url, Object tag, String urlType, String postParam,
                                       Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener) throws Exception {

        // The server receives only the encoded string and the service type, never postParam
        // itself.
        String tmp = DES3.encode(postParam);
        JSONObject params = new JSONObject();
        params.put("requestStr", tmp);
        params.put("type", urlType);

        Log.e("KJ", "DES3 str:" + params.toJSONString());
        // JsonRequest sends the JSON text as the request body with a JSON content type.
        JsonRequest<JSONObject> request = new JsonRequest<JSONObject>(Request.Method.POST,
                url, params.toJSONString(), listener, errorListener) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> result;
                try {
                    // Decodes as UTF-8 whatever charset the response headers declare.
                    String jsonString = new String(response.data,
                            "UTF-8");
                    // Cache headers are parsed so the queue's cache can keep the reply as the
                    // server's headers allow.
                    result = Response.success(JSONObject.parseObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    result = Response.error(new ParseError(je));
                }
                return result;
            }
        };
        // urlType must be non-null because equals is called on it. Every branch sets zero retries;
        // for example "palletUploadService" gets 4000 ms, and an unlisted type gets 15000 ms.
        if (urlType.equals("scanSubListService")) {  // 扫描上传
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_LONG, 0, 1.0f));
        } else if (urlType.equals("taskSubmitService")) { // 任务提交接口
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_LONG_SUBMIT, 0, 1.0f));
        } else if (urlType.equals("cleanTaskService") || urlType.equals("pdaEwbsDownloadService")) {// 交接清单下载及同步清仓任务
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_LONG, 0, 1.0f));
        } else if (urlType.equals("searchMainBillService")) { //主单查询接口
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MAIN, 0, 1.0f));
        } else if (urlType.equals("palletUploadService")) { //托/笼上传
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_TARY_AND_SORTING, 0, 1.0f));
        } else if (urlType.equals("palletDownloadService")) { //托/笼下载
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_SECOND_30, 0, 1.0f));
        } else {
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        }
        // URL, type and raw parameter are joined with no separator.
        Log.i("postJsonRequest", request.getUrl() + urlType + postParam);
        // Without a tag, cancelRequest cannot reach this request.
        if (tag != null) {
            request.setTag(tag);
        }
        // Volley calls the listeners on the main thread once the reply is parsed.
        mQueue.add(request);
    }

    /**
     * 发送post请求   JSON数据形式
     */
    public static void postJsonRequest(String urlType, String postParam,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) throws Exception {
        String tmp = DES3.encode(postParam);
        JSONObject params = new JSONObject();
        params.put("requestStr", tmp);
        params.put("type", urlType);

        // The URL is BASE_URL1 only when AppData exists, is not in debug mode and the type is one
        // of the three listed. For example, "searchMainBillService" in a release run goes to
        // BASE_URL1 with a 180000 ms timeout, while the same type in debug mode goes to BASE_URL.
        String address = Constants.BASE_URL;
        if (AppData.getInstance() != null && !AppData.getInstance().isDebug()
                && ("scanDataService".equals(urlType) || "searchMainBillService"
                .equals(urlType) || "palletUploadService".equals(urlType))) {
            address = Constants.BASE_URL1;
        }

        // Parses the reply the same way as the tagged overload.
        JsonRequest<JSONObject> request = new JsonRequest<JSONObject>(Request.Method.POST,
                address, params.toJSONString(), listener, errorListener) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> result;
                try {
                    String jsonString = new String(response.data,
                            "UTF-8");
                    result = Response.success(JSONObject.parseObject(jsonString),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    result = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    result = Response.error(new ParseError(je));
                }
                return result;
            }
        };
        // Same timeout table as the tagged overload.
        if (urlType.equals("scanSubListService")) {  // 扫描上传
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_LONG, 0, 1.0f));
        } else if (urlType.equals("taskSubmitService")) { // 任务提交接口
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_LONG_SUBMIT, 0, 1.0f));
        } else if (urlType.equals("cleanTaskService") || urlType.equals("pdaEwbsDownloadService")) {// 交接清单下载及同步清仓任务
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_LONG, 0, 1.0f));
        } else if (urlType.equals("searchMainBillService")) { //主单查询接口
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MAIN, 0, 1.0f));
        } else if (urlType.equals("palletUploadService")) { //托/笼上传
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_TARY_AND_SORTING, 0, 1.0f));
        } else if (urlType.equals("palletDownloadService")) { //托/笼下载
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_SECOND_30, 0, 1.0f));
        } else {
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        }
        Log.i("postJsonRequest", request.getUrl() + urlType + postParam);
        // Sets no tag, so this request runs until it completes or times out.
        mQueue.add(request);
    }


    /**
     * 发送post请求
     */
    public static void postStringRequest(final String urlType, String postParam,
                                         Response.Listener<String> listener,
                                         Response.ErrorListener errorListener) throws Exception {

        String tmp = DES3.encode(postParam);
        // Always posts to BASE_URL, whatever the AppData debug state.
        StringRequest sq = new StringRequest(Request.Method.POST, Constants.BASE_URL,
                listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("requestStr", tmp);
                params.put("type", urlType);
                Log.i("postStringRequest", params.toString());
                return params;
            }
        };
        // Fixed 15000 ms timeout with no retry.
        sq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
        Log.i("postStringRequest", sq.getUrl() + postParam.toString());
        mQueue.add(sq);
    }


    public static void getBitmap(String url, int maxwidth, int maxHeight, final ImageLoader.ImageListener listener) {
        // Builds a new loader on each call, with a cache that never stores or returns a bitmap, so
        // every call sends a request through mQueue.
        ImageLoader imageloader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String s) {
                return null;
            }

            @Override
            public void putBitmap(String s, Bitmap bitmap) {

            }
        });
        if (maxwidth == 0) {
            // Volley's ImageLoader.get must be called on the main thread.
            imageloader.get(url, listener);
        } else {
            imageloader.get(url, listener);
        }
    }

}
