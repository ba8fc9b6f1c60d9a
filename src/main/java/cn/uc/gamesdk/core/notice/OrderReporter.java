/*
 * Copies a PaymentRecord and the current session into one JSON body and posts it on the calling
 * thread through ServerClient under ucid.pay.report. A refusal from the server is only logged as a
 * warning, and a JSON error is logged as an exception, so report never throws these to its caller.
 */
package cn.uc.gamesdk.core.notice;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.net.ApiResult;
import cn.uc.gamesdk.core.net.ServerClient;
import cn.uc.gamesdk.core.record.PaymentRecord;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/** Posts a paid order to the SDK server. Blocking; a failure is only logged. */
public class OrderReporter {
    private static final String TAG = "OrderReporter";

    /** state is the order's state as the server knows it, 0 for paid. */
    public static void report(int state, PaymentRecord record) {
        try {
            JSONObject jo = new JSONObject();
            // putOpt leaves the sid out when nobody is signed in, rather than failing the report.
            jo.putOpt("sid", GlobalVars.currentSid);
            jo.put("state", state);
            jo.put("orderId", record.getOrderId());
            // The float is widened to double: 10f becomes exactly 10.0, while 0.1f would be sent
            // as 0.10000000149011612.
            jo.put("amount", (double) record.getAmount());
            jo.put("payType", record.getPayType());
            jo.put("payTypeName", record.getPayTypeName());
            ApiResult result = ServerClient.post(null, "ucid.pay.report", jo.toString(), "core_3.3.9");
            // A refused report is not retried; only the warning with the order id is left.
            if (!result.isSuccess()) {
                Logger.warn(TAG, "report", "order " + record.getOrderId() + " not reported: " + result);
            }
        } catch (JSONException e) {
            Logger.logException(TAG, "report", "json", e.getMessage(), e, 2, "core_3.3.9");
        }
    }
}
