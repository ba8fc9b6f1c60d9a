/*
 * Drives a phone-bill payment as a series of server steps that share one PayConfig. The credential
 * comes from SharedPreferences through loadSavedKul or from the server through queryKul. When the
 * server has none, queryKul fills the config with the auth address, params and key that
 * PayRequest's constructor takes, and the credential PayRequest obtains can be put back with
 * setCredential. login and pay then post with the credential that call() attaches, and saveConfig
 * writes the config back so that the next loadSavedKul finds it.
 */
package cn.uc.gamesdk.core.ctrl.pay;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.PayConfig;
import cn.uc.gamesdk.core.net.ApiResult;
import cn.uc.gamesdk.core.net.ServerClient;
import cn.uc.gamesdk.core.util.AmountFormatter;
import cn.uc.gamesdk.core.util.DeviceUtil;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.PaymentInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The steps of a phone-bill payment against the server. The config, with the credential (KUL) that
 * authorisation gave, is kept in the app's SharedPreferences. -1 is the success code of each step.
 */
public class PayFlow {
    private static final String TAG = "PayFlow";
    private static final String PREFS = "gamesdk_pay_config";
    private static final String VER = "core_3.3.9";

    /**
     * Shared by every step: call() sends its kul and deviceInfo, so later steps depend on what
     * earlier ones stored here.
     */
    private PayConfig config = new PayConfig();

    /** -1 when a saved credential is now in the config; 0 when none is saved. */
    public int loadSavedKul() {
        SharedPreferences sp = prefs();
        String kul = sp.getString("kul", null);
        // When the saved credential is empty nothing else is read, so a config left by an earlier
        // step stays as it was.
        if (AmountFormatter.isEmpty(kul)) {
            return 0;
        }
        config.setKul(kul);
        config.setAuthUrl(sp.getString("authUrl", null));
        config.setAuthParams(sp.getString("authParams", null));
        config.setAuthKey(sp.getString("authKey", null));
        // Numeric settings default to 0 when absent; PayRequest treats a timeout of 0 as 30 s.
        config.setLoginDelay(sp.getInt("loginDelay", 0));
        config.setDeviceInfo(sp.getString("deviceInfo", null));
        config.setConnectTimeout(sp.getInt("connectTimeout", 0));
        config.setReadTimeout(sp.getInt("readTimeout", 0));
        return -1;
    }

    /**
     * Asks the server for this device's credential: -1 it gave one; 0 it has none, and the config
     * now says where to get authorisation; 1 the request failed.
     */
    public int queryKul() {
        // Set before the call so that call() sends this device's info with the query.
        config.setDeviceInfo(DeviceUtil.getDeviceInfo(GlobalVars.context));
        ApiResult result = call("cmcc.queryKul", new JSONObject());
        if (!result.isSuccess() || !(result.getData() instanceof JSONObject)) {
            return 1;
        }
        JSONObject data = (JSONObject) result.getData();
        // An empty kul counts as none; only then are the auth fields read, each null or 0 when the
        // reply lacks it.
        if (data.optString("kul", "").length() > 0) {
            config.setKul(data.optString("kul"));
            return -1;
        }
        config.setAuthUrl(data.optString("authUrl", null));
        config.setAuthParams(data.optString("authParams", null));
        config.setAuthKey(data.optString("authKey", null));
        config.setLoginDelay(data.optInt("loginDelay", 0));
        return 0;
    }

    /** -1 when the server accepts the credential, else 1. */
    public int login() {
        return call("cmcc.login", new JSONObject()).isSuccess() ? -1 : 1;
    }

    /** The server's answer; its data holds the orderId of a paid order. */
    public ApiResult pay(float amount, PaymentInfo paymentInfo) {
        JSONObject order = new JSONObject();
        try {
            order.put("amount", (double) amount);
            // putOpt skips null values, so a missing custom info, server id or role id is left out
            // of the order; paymentInfo itself must not be null.
            order.putOpt("customInfo", paymentInfo.getCustomInfo());
            order.putOpt("serverId", paymentInfo.getServerId());
            order.putOpt("roleId", paymentInfo.getRoleId());
        } catch (JSONException e) {
            return ApiResult.error(e.getMessage());
        }
        return call("cmcc.pay", order);
    }

    public PayConfig getConfig() {
        return config;
    }

    public void setCredential(String credential) {
        config.setKul(credential);
    }

    public void saveConfig() {
        // putString with null removes the key, so saving a config without a credential makes the
        // next loadSavedKul return 0; commit writes before returning.
        prefs().edit().putString("kul", config.getKul()).putString("authUrl", config.getAuthUrl())
                .putString("authParams", config.getAuthParams()).putString("authKey", config.getAuthKey())
                .putInt("loginDelay", config.getLoginDelay()).putString("deviceInfo", config.getDeviceInfo())
                .putInt("connectTimeout", config.getConnectTimeout()).putInt("readTimeout", config.getReadTimeout())
                .commit();
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE keeps the preferences file to this app.
        return GlobalVars.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Posts data with the session, credential and device added. */
    private ApiResult call(String service, JSONObject data) {
        try {
            // putOpt leaves out null values, so without a session, credential or device info those
            // keys are simply absent.
            data.putOpt("sid", GlobalVars.currentSid);
            data.putOpt("kul", config.getKul());
            data.putOpt("deviceInfo", config.getDeviceInfo());
        } catch (JSONException e) {
            // A JSON failure is only logged; the request is still posted with whatever was added.
            Logger.logException(TAG, service, "json", e.getMessage(), e, 2, VER);
        }
        return ServerClient.post(null, service, data.toString(), VER);
    }
}
