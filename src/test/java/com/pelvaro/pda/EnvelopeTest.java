/*
 * Sends two requests through the app's Api and checks that ResultBean unwraps the encrypted
 * replies. The first is a site sync whose reply must contain a known site. The second is a refused
 * login, which must carry a reason and no data. Both tests share one listener: it stores the reply
 * in a one-slot array, and awaitReply idles the looper until that slot is filled. The error
 * listener turns any Volley failure into a test failure. After each test the request entity is
 * cleared.
 */
package com.pelvaro.pda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvaro.pda.common.Api;
import com.pelvaro.pda.common.AppData;
import com.pelvaro.pda.entiy.RequestDecodeEntity;
import com.pelvaro.pda.entiy.ResultBean;
import com.pelvaro.pda.entiy.Site;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request made through Api and VolleyUntil (DES3-wrapped) comes back and is unwrapped by the app's ResultBean.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {

    /**
     * One-element array so the anonymous listener can store what it receives. Null means no reply
     * has arrived yet, which is the condition awaitReply polls on.
     */
    private final JSONObject[] reply = new JSONObject[1];
    private final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            reply[0] = response;
        }
    };
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Throwing inside the callback fails the test at once rather than leaving awaitReply
            // waiting for a reply that will never come.
            throw new AssertionError(error);
        }
    };

    private ResultBean awaitReply() {
        TestSupport.idleUntil(() -> reply[0] != null);
        // The reply goes through its string form so that fastjson binds the fields onto
        // ResultBean, whose getters then expose the unwrapped flag, reason and payload.
        return JSONObject.parseObject(reply[0].toString(), ResultBean.class);
    }

    /**
     * Runs after each test so that an entity set by the login test does not leak into the next
     * test through the AppData singleton.
     */
    @After
    public void forgetEntity() {
        AppData.getInstance().setRequestEntity(null);   // as in a fresh process
    }

    @Test
    public void siteSyncRepliesAreDecoded() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("lastTime", "0");
        Api.siteSyncService(data, listener, errorListener);

        ResultBean bean = awaitReply();
        assertEquals(1, (int) bean.getResultFlag());
        // On success, responseStr holds the site list as a JSON array string, which is parsed into
        // Site objects.
        List<Site> sites = JSON.parseArray(bean.getResponseStr(), Site.class);
        boolean found = false;
        for (Site s : sites) {
            // The |= keeps found true once any site matches both code and name, so the order of
            // the list does not matter.
            found |= "SH001".equals(s.getSiteCode()) && "上海分拨中心".equals(s.getSiteName());
        }
        assertTrue(found);
    }

    @Test
    public void aRefusalCarriesItsReasonAndNoData() throws Exception {
        RequestDecodeEntity entity = new RequestDecodeEntity();   // as the login screen builds it
        entity.setUserCode("100001");
        entity.setPassword("wrong");
        entity.setDeviceNo("T1");
        AppData.getInstance().setRequestEntity(entity);
        Api.pdaLoginService("1", "1", "2", "", "上海分拨中心", listener, errorListener);

        ResultBean bean = awaitReply();
        assertEquals(0, (int) bean.getResultFlag());
        assertEquals("用户名或密码错误", bean.getFailureReason());
        // A refusal is recognised by flag 0 together with a failure reason, and no payload string
        // at all.
        assertNull(bean.getResponseStr());
    }
}
