/*
 * Extends the session-only body from BaseRequest.toJson with the game's data object, taken as set,
 * under its own key.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

/** The game's own data, sent as {"sid", "data"}. */
public class GameDataRequest extends BaseRequest {
    private JSONObject data;

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jo = super.toJson();
        try {
            // With no data set, putOpt omits the key, so the body holds only the sid.
            jo.putOpt("data", data);
        } catch (JSONException e) {
            // putOpt throws only for a null key.
        }
        return jo;
    }
}
