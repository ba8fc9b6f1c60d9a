/*
 * Sends every SDK request as one JSON POST and turns the answer into an ApiResult. post wraps the
 * service, ver and data into a body, writes it as UTF-8, reads the whole reply and hands it to
 * ApiResult.fromReply. Any exception or non-200 status becomes ApiResult.error. postAsync runs the
 * same post on a new thread.
 */
package cn.uc.gamesdk.core.net;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.net.request.BaseRequest;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * All HTTP of the SDK. A call posts {"service", "ver", "data"} as JSON and reads the reply into an
 * ApiResult. A failed request or an unreadable reply gives a failed result, never an exception.
 */
public class ServerClient {
    private static final String TAG = "ServerClient";
    private static final int DEFAULT_TIMEOUT_SECONDS = 15;

    /** Blocking; a null url means GlobalVars.serverUrl. */
    public static ApiResult post(String url, String service, String data, String ver) {
        // 15 s for connecting and 15 s for reading.
        return post(url, service, data, ver, DEFAULT_TIMEOUT_SECONDS, DEFAULT_TIMEOUT_SECONDS);
    }

    /** The same post with timeouts of its own, in seconds. */
    public static ApiResult post(String url, String service, String data, String ver,
            int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("service", service);
            body.put("ver", ver);
            // data must be JSON object text; anything else throws here and comes back as an error
            // result, while null sends an empty object.
            body.put("data", data == null ? new JSONObject() : new JSONObject(data));
            conn = (HttpURLConnection) new URL(url != null ? url : GlobalVars.serverUrl).openConnection();
            // Seconds to milliseconds: 30 becomes 30000; 0 means no timeout for HttpURLConnection.
            conn.setConnectTimeout(connectTimeout * 1000);
            conn.setReadTimeout(readTimeout * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status but 200, e.g. 500, returns error "HTTP 500" without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ApiResult.error("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // A reply that is not JSON or lacks code throws and is turned into an error result
            // below.
            return ApiResult.fromReply(reply.toString("UTF-8"));
        } catch (Exception e) {
            Logger.warn(TAG, "post", service + " failed: " + e);
            // String.valueOf turns a null exception message into "null".
            return ApiResult.error(String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                // Runs on every path, early return included.
                conn.disconnect();
            }
        }
    }

    /** The same post to GlobalVars.serverUrl on a background thread; the callback gets the result. */
    public static void postAsync(final String service, final BaseRequest request,
            final ResultCallback callback, final String ver) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback runs on the new thread, not the caller's; each call starts a thread
                // of its own.
                callback.onResult(post(null, service, request.toJson().toString(), ver));
            }
        }).start();
    }
}
