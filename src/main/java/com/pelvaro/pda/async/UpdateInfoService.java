/*
 * Asks the server at Constants.BASE_URL for update information by sending the current version name
 * and a fixed app name under the interface type "versionUpdateService". It then decrypts the
 * response string and parses it into UpdateInfo. Any exception is printed and swallowed, so a
 * failure returns null on a fresh instance or the updateInfo value kept from an earlier success.
 */
package com.pelvaro.pda.async;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.common.Constants;
import com.pelvaro.pda.entiy.RequestDecodeEntity;
import com.pelvaro.pda.entiy.ResponseParameterEntity;
import com.pelvaro.pda.entiy.UpdateInfo;
import com.pelvaro.pda.utils.DES3;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;

public class UpdateInfoService {

    /**
     * Kept across calls on the same instance, so a failed call returns the value from the last
     * successful one.
     */
    UpdateInfo updateInfo = null;

    /**
     * The context argument is not stored or used.
     */
    public UpdateInfoService(Context context) {
    }

    @SuppressWarnings("resource")
    public UpdateInfo getUpDateInfo() throws Exception {
        String path = Constants.BASE_URL;
        StringBuffer sb = new StringBuffer();
        BufferedReader reader = null;
        try {
            RequestDecodeEntity decodeEntity = new RequestDecodeEntity();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("version", AppData.getInstance().getVersionName());
            map.put("appName", "android PDA");
            decodeEntity.setData(map);
            // The cast selects the overload that returns null on failure; a null then throws on
            // the next line, and the catch below absorbs it.
            ResponseParameterEntity parameterTOJSONString = HttpClientUtils.sendHttpRequest(path, (Object) decodeEntity, "versionUpdateService");
            String encodeStr = parameterTOJSONString.getResponseStr();
            String sourceStr = DES3.decode(encodeStr);
            updateInfo = JSON.parseObject(sourceStr, UpdateInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return updateInfo;
    }
}
