/*
 * Runs an HTTP server on a free loopback port in-process. handle parses each post's JSON, passes
 * its service and data to the synchronized answer, and always replies with status 200 and a {code,
 * message, data} body, where code 1 means success and an unreadable body gives -400. All state
 * sits behind the object's lock, so test threads and the server thread share it. Order numbers
 * start at 1 for each instance.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN: replaces the SDK server and the phone-bill billing server, which can't be had here. One
 * small HTTP server on 127.0.0.1 and a free port, started in-process by the tests and the example.
 * It takes the SDK's {"service", "ver", "data"} posts, keeps state from them and answers from it:
 * the menu's channels and their counts (notices that addNotice gives a sid), game data per sid, the
 * credential query, authorisation (refused after setAuthorises(false)) and login of a device, pay
 * (unpaid unless setBillingAccepts(true)) and order reports. Any other service fails.
 */
public class SdkStandInServer {
    private final HttpServer http;
    /** channel to (sid to count) */
    private final Map<String, Map<String, Integer>> notices = new TreeMap<String, Map<String, Integer>>();
    private final Map<String, JSONObject> gameData = new HashMap<String, JSONObject>();
    /** device to the credential issued for it */
    private final Map<String, String> credentials = new HashMap<String, String>();
    private final Set<String> authKeys = new HashSet<String>();
    private final List<JSONObject> reports = new ArrayList<JSONObject>();
    private final List<String> calls = new ArrayList<String>();
    private final int refreshMinutes;
    private boolean billingAccepts;
    private boolean authorises = true;
    private int orders;

    public SdkStandInServer(int refreshMinutes) throws IOException {
        this.refreshMinutes = refreshMinutes;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void addNotice(String sid, String channel) {
        notices.computeIfAbsent(channel, c -> new HashMap<String, Integer>()).merge(sid, 1, Integer::sum);
    }

    public synchronized void setBillingAccepts(boolean accepts) {
        billingAccepts = accepts;
    }

    public synchronized void setAuthorises(boolean authorises) {
        this.authorises = authorises;
    }

    public synchronized JSONObject getGameData(String sid) {
        return gameData.get(sid);
    }

    public synchronized List<JSONObject> getReports() {
        return new ArrayList<JSONObject>(reports);
    }

    /** The services called so far, in order. */
    public synchronized List<String> getCalls() {
        return new ArrayList<String>(calls);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            JSONObject data = body.optJSONObject("data");
            reply = answer(body.optString("service"), data == null ? new JSONObject() : data).toString();
        } catch (JSONException e) {
            reply = "{\"code\":-400,\"message\":\"unreadable request\"}";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String service, JSONObject data) throws JSONException {
        calls.add(service);
        String sid = data.optString("sid", "");
        String device = data.optString("deviceInfo", "");
        String kul = data.optString("kul", "");
        switch (service) {
            case "ucid.menu.channels":
                return ok(new JSONObject().put("services", new JSONArray(notices.keySet()))
                        .put("refreshMinutes", refreshMinutes));
            case "ucid.game.gameData":
                gameData.put(sid, data.optJSONObject("data"));
                return ok(null);
            case "cmcc.queryKul":
                if (credentials.containsKey(device)) {
                    return ok(new JSONObject().put("kul", credentials.get(device)));
                }
                String authKey = UUID.randomUUID().toString();
                authKeys.add(authKey);
                return ok(new JSONObject().put("authUrl", getUrl()).put("authParams", "device=" + device)
                        .put("authKey", authKey).put("loginDelay", 0));
            case "cmcc.auth":
                if (!authorises || !authKeys.remove(data.optString("authKey"))) {
                    return fail(-1, "unknown authorisation key");
                }
                credentials.put(device, UUID.randomUUID().toString());
                return ok(new JSONObject().put("kul", credentials.get(device)));
            case "cmcc.login":
                return credentials.containsValue(kul) ? ok(null) : fail(-1, "unknown credential");
            case "cmcc.pay":
                if (!credentials.containsValue(kul) || !billingAccepts) {
                    return fail(-1, "unpaid");
                }
                return ok(new JSONObject().put("orderId", "order-" + (++orders)).put("amount", data.optDouble("amount")));
            case "ucid.pay.report":
                reports.add(data);
                return ok(null);
            default:
                if (notices.containsKey(service)) {
                    return ok(new JSONObject().put("count", notices.get(service).getOrDefault(sid, 0)));
                }
                return fail(-404, "unknown service " + service);
        }
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 1).put("message", "ok").putOpt("data", data);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}
