/*
 * Tests ApiRequest, which signs its parameters, and SimpleRequest, which does not. setUp makes
 * sure the TestSupport server is running and starts a JDK HttpServer on a free port that answers
 * with JSON holding code 0 plus the query and body it received, or with plain text under /text;
 * tearDown stops it after each test. Relative paths such as account/visitor are resolved against
 * the configured apiDomain, and full URLs are used as given.
 */
package com.sf.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sf.sdk.SFPlatform;
import com.sf.sdk.TestSupport;
import com.sf.sdk.TestSupport.Result;
import com.sf.sdk.core.SFSDKContext;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Signed requests against the SF server stand-in, and unsigned ones against a local echo server
 * that answers what it received (or text that is not JSON under /text).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private HttpServer echo;
    private String echoUrl;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // Port 0 lets the system pick a free port, which is read back from getAddress to build
        // echoUrl.
        echo = HttpServer.create(new InetSocketAddress(0), 0);
        echo.createContext("/", exchange -> {
            // The \A delimiter makes the whole body a single token; an empty body has no token, so
            // body becomes "".
            Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = in.hasNext() ? in.next() : "";
            // String.valueOf turns a missing query into the text null, and JSONObject.quote
            // escapes both strings so the answer stays valid JSON.
            String answer = exchange.getRequestURI().getPath().startsWith("/text") ? "not json" : "{\"code\":0,\"query\":"
                    + JSONObject.quote(String.valueOf(exchange.getRequestURI().getQuery())) + ",\"body\":" + JSONObject.quote(body) + "}";
            // The length header must be the UTF-8 byte count, which can differ from the string's
            // char count.
            exchange.sendResponseHeaders(200, answer.getBytes("UTF-8").length);
            exchange.getResponseBody().write(answer.getBytes("UTF-8"));
            exchange.close();
        });
        echo.start();
        echoUrl = "http://localhost:" + echo.getAddress().getPort();
    }

    @After
    public void tearDown() {
        echo.stop(0);
    }

    @Test
    public void signedRequestReachesApiDomainAndSyncsTime() throws Exception {
        // The trailing slashes in apiDomain must not stop account/visitor from reaching the
        // server.
        SFSDKContext.getInstance().setConfig(TestSupport.config().put("apiDomain", "http://localhost:18780///"));
        long before = System.currentTimeMillis();
        Result<JSONObject> result = new Result<>();
        new ApiRequest.Builder("account/visitor").addParam("deviceId", "device-api").build().post(result);
        JSONObject json = result.await().value;
        assertEquals(0, json.getInt("code"));
        assertFalse(json.getJSONObject("data").getString("uid").isEmpty());
        // The answer updates the shared server time sync, so server time is at least the time
        // before the call and the offset stays under a minute.
        assertTrue(SFSDKContext.getInstance().getServerTimeSync().getServerTime() >= before);
        assertTrue(Math.abs(SFSDKContext.getInstance().getServerTimeSync().getOffset()) < 60000);
    }

    @Test
    public void wrongAppKeyIsRefusedAndReported() throws Exception {
        // With the wrong key the server answers code 1 with sign not matched, and the failure is
        // also logged as a sign_not_matched event.
        SFSDKContext.getInstance().setConfig(TestSupport.config().put("appKey", "not-the-key"));
        Result<JSONObject> result = new Result<>();
        new ApiRequest.Builder("account/visitor").build().post(result);
        result.await();
        assertEquals(1, result.code);
        assertEquals("sign not matched", result.msg);
        TestSupport.waitLogged("ThinkingAnalytics", "sign_not_matched");
    }

    @Test
    public void noAnswerAndNonJsonAnswerFail() {
        Result<JSONObject> stopped = new Result<>();
        // Nothing listens on this port, so the call fails with -3.
        new ApiRequest.Builder("http://localhost:18799/account/visitor").build().get(stopped);
        assertEquals(-3, stopped.await().code);
        Result<JSONObject> text = new Result<>();
        new ApiRequest.Builder(echoUrl + "/text").build().get(text);
        // A 200 answer that is not JSON fails with -4 and logs a response_parse_error event.
        assertEquals(-4, text.await().code);
        TestSupport.waitLogged("ThinkingAnalytics", "response_parse_error");
    }

    @Test
    public void signedRequestCarriesPlatformParams() throws Exception {
        SFPlatform.getInstance().setPlatform("channel", "store");
        // A null platform value is left out of the query entirely.
        SFPlatform.getInstance().setPlatform("referrer", null);
        Result<JSONObject> result = new Result<>();
        new ApiRequest.Builder(echoUrl + "/echo").build().get(result);
        String query = result.await().value.getString("query");
        // Platform params and appID are added to the query along with sign.
        assertTrue(query, query.contains("channel=store") && query.contains("sign=") && query.contains("appID=10001") && !query.contains("referrer"));
        // An unset value leaves the sign matching on the server.
        Result<JSONObject> signed = new Result<>();
        new ApiRequest.Builder("account/visitor").addParam("deviceId", "device-platform").build().post(signed);
        assertEquals(0, signed.await().code);
        // Platform params are shared state, so they are cleared to keep channel out of later
        // tests.
        SFSDKContext.getInstance().getPlatformParams().clear();
    }

    @Test
    public void simpleRequestsAreUnsigned() throws Exception {
        Result<JSONObject> get = new Result<>();
        new SimpleRequest.Builder(echoUrl + "/echo").addParam("a", "1").build().get(get);
        String query = get.await().value.getString("query");
        // SimpleRequest adds rn to the query but never a sign.
        assertTrue(query, query.contains("a=1") && query.contains("rn=") && !query.contains("sign"));
        Result<JSONObject> post = new Result<>();
        new SimpleRequest.Builder(echoUrl + "/echo").addParam("a", "1").build().post(post);
        // A form POST's body holds only the given parameter.
        assertEquals("a=1", post.await().value.getString("body"));
        Result<JSONObject> json = new Result<>();
        new SimpleRequest.Builder(echoUrl + "/echo").addParam("a", "1").build().postJson(json);
        JSONObject body = new JSONObject(json.await().value.getString("body"));
        // postJson puts the parameters, rn included, into the JSON body without a sign.
        assertTrue(body.toString(), body.getString("a").equals("1") && body.has("rn") && !body.has("sign"));
    }
}
