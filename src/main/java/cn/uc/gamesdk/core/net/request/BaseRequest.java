/*
 * Builds the JSON body of a request to the SDK server. toJson starts an object holding the session
 * id, and subclasses add their own keys to it through super.toJson.
 */
package cn.uc.gamesdk.core.net.request;

import org.json.JSONException;
import org.json.JSONObject;

/** A request to the SDK server: the session id, and what a subclass adds to toJson. */
public class BaseRequest {
    protected String sid;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            // A null sid leaves the key out of the body.
            jo.putOpt("sid", sid);
        } catch (JSONException e) {
            // putOpt throws only for a null key.
        }
        return jo;
    }
}
