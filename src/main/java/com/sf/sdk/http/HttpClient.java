/*
 * Sends HTTP requests on a shared cached thread pool and reports the body or a failure to an
 * HttpCallback on that pool thread. get puts the params in the query string. post and execute send
 * a POST whose body format depends on which shared instance is used: form-encoded for getInstance,
 * one JSON object for getJsonClient. Every request has 15-second connect and read timeouts and
 * reads the whole answer as UTF-8 text.
 */
package com.sf.sdk.http;

import com.sf.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * HTTP over HttpURLConnection, off the main thread. The default client posts form bodies; the
 * JSON client posts the params as one JSON object.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient(false);
    private static final HttpClient JSON_CLIENT = new HttpClient(true);
    /**
     * A cached pool starts a new thread whenever none is idle and reuses idle ones, so a slow
     * request never makes another wait in a queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final boolean json;

    private HttpClient(boolean json) {
        this.json = json;
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * An instance method that returns the shared JSON instance, whichever instance it is called
     * on.
     */
    public HttpClient getJsonClient() {
        return JSON_CLIENT;
    }

    /**
     * The params are sent as the query string.
     */
    public void get(String url, Map params, HttpCallback callback) {
        String query = encode(params);
        request("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, null, callback);
    }

    public void post(String url, Map params, HttpCallback callback) {
        execute(url, params, callback);
    }

    public void execute(String url, Map params, HttpCallback callback) {
        if (json) {
            request("POST", url, "application/json; charset=utf-8", new JSONObject(params).toString(), callback);
        } else {
            request("POST", url, "application/x-www-form-urlencoded; charset=utf-8", encode(params), callback);
        }
    }

    private static String encode(Map params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Object key : params.keySet()) {
                try {
                    // Keys and values both pass through String.valueOf, so a null value is sent as
                    // the text "null". Pairs follow the map's iteration order.
                    sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(key), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this is not
                    // expected; it is rethrown unchecked instead of being declared.
                    throw new IllegalStateException(e);
                }
            }
        }
        return sb.toString();
    }

    private void request(final String method, final String url, final String contentType, final String body, final HttpCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod(method);
                    // Only POST passes a body; GET passes null and so never opens an output
                    // stream.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes("UTF-8"));
                        }
                    }
                    // HttpURLConnection.getInputStream throws for status codes of 400 and above,
                    // so such answers reach onFailure rather than onResponse.
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] b = new byte[4096];
                        // read returns -1 at the end of the stream, and the > 0 test ends the loop
                        // there.
                        for (int n; (n = in.read(b)) > 0; ) {
                            buf.write(b, 0, n);
                        }
                        result = buf.toString("UTF-8");
                    } finally {
                        // Runs whether reading succeeded or not, releasing the connection before
                        // any callback is called.
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    Logger.error("SFSDK", "The http request failed. url:" + url + "; " + e);
                    callback.onFailure();
                    return;
                }
                // Called outside the try, so an exception thrown by the callback is not turned
                // into an onFailure for the same request.
                callback.onResponse(result, System.currentTimeMillis());
            }
        });
    }
}
