/*
 * Posts a cmcc.auth request with the auth params, key and device info to the auth address, using
 * timeouts from the config. It keeps the credential the reply gives, for getCredential.
 */
package cn.uc.gamesdk.core.ctrl.pay;

import cn.uc.gamesdk.core.model.PayConfig;
import cn.uc.gamesdk.core.net.ApiResult;
import cn.uc.gamesdk.core.net.ServerClient;
import cn.uc.gamesdk.core.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the phone-bill authorisation, which gives the credential (KUL), from the auth address. */
public class PayRequest {
    /** The steps that execute() can fail at. */
    public static final int STEP_REQUEST = 1;
    public static final int STEP_CREDENTIAL = 2;

    private final String authUrl;
    private final String authParams;
    private final String authKey;
    /**
     * Empty until setConfig is called, so by default no device info is sent and both timeouts fall
     * back to 30 s.
     */
    private PayConfig config = new PayConfig();
    private String credential;

    public PayRequest(String authUrl, String authParams, String authKey) {
        this.authUrl = authUrl;
        this.authParams = authParams;
        this.authKey = authKey;
    }

    /** Takes the timeouts and device info of the config. */
    public void setConfig(PayConfig config) {
        this.config = config;
    }

    /** -1 on success, else the step that failed. */
    public int execute() {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("authParams", authParams);
            data.putOpt("authKey", authKey);
            data.putOpt("deviceInfo", config.getDeviceInfo());
        } catch (JSONException e) {
            return STEP_REQUEST;
        }
        // A null authUrl posts to GlobalVars.serverUrl; a timeout of 0 or less becomes 30 s, so
        // connectTimeout 0 and readTimeout 10 give 30 and 10.
        ApiResult result = ServerClient.post(authUrl, "cmcc.auth", data.toString(), "core_3.3.9",
                config.getConnectTimeout() > 0 ? config.getConnectTimeout() : 30,
                config.getReadTimeout() > 0 ? config.getReadTimeout() : 30);
        if (!result.isSuccess()) {
            return STEP_REQUEST;
        }
        // Non-object data reads as a missing kul, which gives the empty default and
        // STEP_CREDENTIAL.
        credential = JsonUtil.optString(result.getData() instanceof JSONObject ? (JSONObject) result.getData() : null, "kul", "");
        return credential.length() > 0 ? -1 : STEP_CREDENTIAL;
    }

    /**
     * null until an execute has read a reply.
     */
    public String getCredential() {
        return credential;
    }
}
