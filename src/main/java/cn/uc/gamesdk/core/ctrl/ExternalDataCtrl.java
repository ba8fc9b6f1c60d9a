/*
 * Sends a game-data record asynchronously. The key becomes "category" and the JSON becomes
 * "content" of a payload sent with the current sid, and the callback only logs failures.
 */
package cn.uc.gamesdk.core.ctrl;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.net.ApiResult;
import cn.uc.gamesdk.core.net.ResultCallback;
import cn.uc.gamesdk.core.net.ServerClient;
import cn.uc.gamesdk.core.net.request.GameDataRequest;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalDataCtrl {

    protected static final String TAG="ExternalDataCtrl";
    
	public  static void submitExternalData(String key,JSONObject dataJson){
		
		GameDataRequest gdr = new GameDataRequest();
		gdr.setSid(GlobalVars.currentSid);
		try {
			gdr.setData(buildPayload(key, dataJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ServerClient.postAsync("ucid.game.gameData", gdr, new ResultCallback() {
			@Override
			public void onResult(ApiResult result) {
	            if (!result.isSuccess()) {
	                Logger.warn(TAG, "submitExternalData", "游戏数据收集接口出错,出错代码:"+result.getCode()+",出错信息:"+result.getMessage());
	            }
			}
		}, "core_3.3.9");
	}
	
	  private static JSONObject buildPayload(String key, JSONObject dataJson) throws JSONException {
	        JSONObject jo = new JSONObject();
	        // With org.json, a null dataJson removes the "content" key rather than storing null.
	        jo.put("content", dataJson);
	        jo.put("category", key);
	        return jo;
	    }
}
