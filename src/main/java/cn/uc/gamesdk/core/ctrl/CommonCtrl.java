/*
 * Two static helpers. One posts a JSON request to the SDK server with the current sid added. The
 * other wraps a UI-business Intent in a Bundle and hands it to the dispatcher's SDK callback
 * listener instead of starting it.
 */
package cn.uc.gamesdk.core.ctrl;

import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.net.ApiResult;
import cn.uc.gamesdk.core.net.ServerClient;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共控制器
 * 
 */

public class CommonCtrl {

	/** TAG */
	private static final String TAG = "CommonCtrl";

	/**
	 * 访问SDKServer
	 * 
	 * @param paramObj
	 *            相关参数
	 * @return ApiResult
	 */
	public static ApiResult callSdkServer(JSONObject paramObj) {
		ApiResult apiResult = null;

		try {

			// A missing url stays null and a missing service becomes "", and both go to
			// ServerClient.post unchanged.
			String url = paramObj.optString("url", null);
			String service = paramObj.optString("service");

			JSONObject data = paramObj.optJSONObject("data");
			if (data == null) {
				data = new JSONObject();
				Logger.warn(TAG, "callSdkServer", "paramObj 没有data传递");
			}
			// The current sid overwrites any sid the caller put in data.
			data.put("sid", GlobalVars.currentSid);

			apiResult = ServerClient.post(url, service, data.toString(),
					"core_3.3.9");

		} catch (JSONException je) {
			Logger.report(TAG, "callSdkServer", "json", je.getMessage(), je,
					2, "core_3.3.9");
			// A JSON failure is logged and becomes an error result with an empty message.
			apiResult = ApiResult.error("");
		}

		return apiResult;
	}

	/**
	 * 启动一个UI业务,如支付、交易记录。
	 * 
	 * @param uiBusiness
	 *            ui业务标识符
	 * @param url
	 *            Webview打开的Url地址
	 */
	public static void startUiBusiness(String uiBusiness, String url) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("uiBusiness", uiBusiness);
		data.putString("url", url);
		data.putInt("activity_work_type", 2);
		data.putString("from", "core");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// The payload Bundle sits under "data" in the Intent, and the Intent sits under "intent"
		// in the Bundle passed with callback code 0.
		intent.putExtra("data", data);

		Bundle bundle = new Bundle();
		bundle.putParcelable("intent", intent);
		CoreDispatcher.getInstance()
				.getSdkCallbackListener()
				.callback(0, bundle);
	}
}
