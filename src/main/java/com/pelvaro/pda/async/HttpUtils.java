/*
 * Two helpers that POST to a URL with Apache HttpClient and return the whole response body as one
 * string, or null if any exception occurs. sendPostRequest sends the given name/value pairs as a
 * UTF-8 form body. sendGetRequest also sends a POST, with an empty form body and an explicit form
 * content type. Both read the reply line by line, join the lines and close the reader in a
 * finally.
 */
package com.pelvaro.pda.async;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {

    public static String sendPostRequest(String reqUrl, List<NameValuePair> postParameters) {
        String responseContent = null;
        BufferedReader br = null;
        try {
            // A new client is built on each call, so no connection is shared between calls.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost();
            httpPost.setURI(new URI(reqUrl));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters, "UTF-8");
            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // InputStreamReader is built without a charset, so the reply is decoded with the
            // platform default, independent of the UTF-8 used for the request body.
            br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            // readLine strips line terminators and nothing is put back, so a body "a\nb" is
            // returned as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            responseContent = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // br is still null when the call fails before a reply arrives, for example on a
            // malformed URI, so only an opened reader is closed.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseContent;
    }

    public static String sendGetRequest(String reqUrl) {
        String responseContent = null;
        BufferedReader br = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // The request is built as an HttpPost, so the server receives a POST even from this
            // method.
            HttpPost httpPost = new HttpPost();
            httpPost.setURI(new URI(reqUrl));

            httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");
            // An empty parameter list produces an empty form body.
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters, "UTF-8");
            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            responseContent = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseContent;
    }
}
