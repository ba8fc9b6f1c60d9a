/*
 * Posts a ucid.menu.channels request for the current session and blocks for the reply. It turns
 * the reply's services array and refresh interval into a ChannelList.
 */
package cn.uc.gamesdk.core.ctrl.loader;

import cn.uc.gamesdk.core.model.menu.channel.ChannelList;
import cn.uc.gamesdk.core.net.ApiResult;
import cn.uc.gamesdk.core.net.ServerClient;
import cn.uc.gamesdk.core.net.request.BaseRequest;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Loads the menu's channel list from the SDK server. */
public class ChannelLoader {

    /** null when the server can't be reached or its reply holds no channel list. */
    public ChannelList load() {
        BaseRequest req = new BaseRequest();
        req.setSid(GlobalVars.currentSid);
        // A blocking call on the calling thread to GlobalVars.serverUrl, with the default 15 s
        // timeouts.
        ApiResult result = ServerClient.post(null, "ucid.menu.channels", req.toJson().toString(), "core_3.3.9");
        JSONObject data = result.isSuccess() && result.getData() instanceof JSONObject ? (JSONObject) result.getData() : null;
        JSONArray services = data == null ? null : data.optJSONArray("services");
        // Also null when services is present but not an array; an empty array gives an empty list
        // instead.
        if (services == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < services.length(); i++) {
            // optString keeps non-string entries as their text, so 5 becomes "5".
            list.add(services.optString(i));
        }
        // refreshMinutes is 0 when the reply leaves it out.
        return new ChannelList(list, data.optInt("refreshMinutes", 0));
    }
}
