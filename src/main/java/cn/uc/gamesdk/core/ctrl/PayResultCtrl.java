/*
 * Turns the data of a paid order's ApiResult into a Bundle and hands it to the game's listener
 * under code 1.
 */
package cn.uc.gamesdk.core.ctrl;

import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.net.ApiResult;

import java.util.Iterator;

import org.json.JSONObject;

/** Hands a paid order to the game. */
public class PayResultCtrl {
    /** The listener's code for a paid order; its bundle holds the order's fields as strings. */
    public static final int PAY_SUCCESS = 1;

    public static void handleResult(ApiResult result) {
        Bundle bundle = new Bundle();
        // Data that is not a JSON object, null included, gives an empty bundle, and the listener
        // is still called.
        JSONObject order = result.getData() instanceof JSONObject ? (JSONObject) result.getData() : new JSONObject();
        for (Iterator<String> keys = order.keys(); keys.hasNext();) {
            String key = keys.next();
            // optString turns numbers and nested objects into their text, so {"orderId": 7}
            // arrives as the string "7".
            bundle.putString(key, order.optString(key));
        }
        // Needs a listener set on CoreDispatcher beforehand.
        CoreDispatcher.getInstance().getSdkCallbackListener().callback(PAY_SUCCESS, bundle);
    }
}
