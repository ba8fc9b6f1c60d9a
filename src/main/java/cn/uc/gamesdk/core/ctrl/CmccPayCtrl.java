/*
 * Pays a fixed amount through PayFlow, choosing a path by whether a saved KUL loads and, if not,
 * by what queryKul reports. A return of -1 from the flow and request steps is treated as success.
 * When the query reports 0, authorization and payment run on a background thread and pay() returns
 * an alert at once. PaySession's start time, set by that thread and reset to -1 when it ends,
 * blocks a second submission for 15 minutes.
 */
package cn.uc.gamesdk.core.ctrl;

import android.content.Context;

import cn.uc.gamesdk.core.ctrl.pay.PayFlow;
import cn.uc.gamesdk.core.ctrl.pay.PayRequest;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.PayConfig;
import cn.uc.gamesdk.core.net.ApiResult;
import cn.uc.gamesdk.core.notice.MessageDialog;
import cn.uc.gamesdk.core.notice.OrderReporter;
import cn.uc.gamesdk.core.record.PaymentRecord;
import cn.uc.gamesdk.core.state.PaySession;
import cn.uc.gamesdk.core.util.AmountFormatter;
import cn.uc.gamesdk.core.util.DeviceUtil;
import cn.uc.gamesdk.core.util.JsonUtil;
import cn.uc.gamesdk.global.PaymentInfo;

import org.json.JSONObject;

public class CmccPayCtrl {

	/** 支付标签 */
	private static final String TAG = "CmccPayCtrl";

	/** 上下文 */
	private Context context;
	/** 充值金额 */
	private float amount;
	/** 支付提交时提供的 一些可选信息 */
	private PaymentInfo paymentInfo;
	/** 用于在支付结果提示信息中 提示用户充值的游戏名称 */
	private String gameName;
	/** 充值结果 */
	private ApiResult result = null;

	/**
	 * 中国移动支付
	 * 
	 * @param amount
	 *            充值金额
	 * @param paymentInfo
	 *            支付提交时提供的 一些可选信息
	 * @param gameName
	 *            用于在支付结果提示信息中 提示用户充值的游戏名称
	 */
	public CmccPayCtrl(Context context, float amount, PaymentInfo paymentInfo,
			String gameName) {
		this.context = context;
		this.amount = amount;
		this.paymentInfo = paymentInfo;
		this.gameName = gameName;
		// A null paymentInfo becomes an empty PaymentInfo, so flow.pay never gets null.
		if (this.paymentInfo == null) {
			this.paymentInfo = new PaymentInfo();
		}
	}

	/**
	 * 中国移动支付
	 * 
	 * @return 充值结果
	 */
	public ApiResult pay() {

		PayFlow flow = new PayFlow();

		// When a saved KUL loads, login and payment run on this thread, and a successful result
		// also goes to PayResultCtrl.handleResult.
		if (flow.loadSavedKul() == -1) {
			if (flow.login() == -1) {
				// KUL有效,直接登录游戏
				result = flow.pay(amount, paymentInfo);

				if (result.isSuccess()) {
					PayResultCtrl.handleResult(result);
				}

			} else {
				String message = "充值失败,请稍候再次尝试";
				result = ApiResult.failure(-8, message);

				Logger.report(
						TAG,
						"pay",
						"unknown",
						"提示信息：" + message + "。\r\n失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n",
						null, 3,
						"core_3.3.9");
			}
		} else {
			// Three values are handled: 1 for a request error, 0 when verification completed but
			// failed, and -1 when it succeeded. Any other value leaves result as it was, which is
			// null on a fresh instance.
			int checkState = flow.queryKul();

			if (checkState == 1) {// 验证请求造成的异常
				String message = "充值失败,请稍候再次尝试";
				result = ApiResult.failure(-8, message);

				Logger.report(
						TAG,
						"pay",
						"unknown",
						"提示信息：" + message
								+ "。\r\n失败步骤：调用查询接口时验证失败或者查询接口网络出现问题。\r\n", null,
						3,
						"core_3.3.9");

			} else if (checkState == 0) {// 验证请求执行完成,且验证结果为失败

				// 在线程中查询并请求权限
				Thread paymentThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// 记录充值开始时间
						PaySession.setPayStartTime(System.currentTimeMillis());

						PayConfig config = flow.getConfig();
						PayRequest request = new PayRequest(config.getAuthUrl(),
								config.getAuthParams(), config.getAuthKey());
						request.setConfig(flow.getConfig());

						// Built before execute so it can be shown if authorization fails. It
						// formats the amount with String.valueOf, so 10f reads "10.0", while the
						// other tips use AmountFormatter.format.
						String failureTips = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
								+ gameName
								+ ",充值"
								+ String.valueOf(amount)
								+ "元）";

						int errorStep = request.execute();
						if (errorStep == -1) {
							// 保存权限
							flow.setCredential(request.getCredential());

							flow.saveConfig();

							// 自动登录前休眠几秒
							try {
								// The login delay is in seconds, so 3 sleeps 3000 ms. An interrupt
								// ends the wait early and login still proceeds.
								Thread.sleep(flow.getConfig().getLoginDelay() * 1000);
							} catch (InterruptedException e) {
							}
							String tips;
							if (flow.login() == -1) {
								// KUL有效,直接登录游戏
								result = flow.pay(amount, paymentInfo);

								// Only a successful payment is reported as an order, with the
								// orderId read from the result's JSON data, or "" if absent.
								if (result.isSuccess()) {
									tips = "您的充值请求已提交,正在处理中。请2-3分钟后查看游戏帐户（游戏名称："
											+ gameName
											+ ",充值"
											+ AmountFormatter.format(amount)
											+ "元）";

									PayResultCtrl.handleResult(result);
									// 上报支付结果
									PaymentRecord pr = new PaymentRecord();
									pr.setAmount(amount);
									pr.setPayType(1021);
									pr.setPayTypeName("中国移动手机话费充值");
									pr.setOrderId(JsonUtil.optString(
											(JSONObject) result.getData(),
											"orderId", ""));
									OrderReporter.report(0, pr);
								} else {
									String message = "提示信息：充值失败,请稍候再次尝试。"
											+ "\r\n失败步骤：成功获取已保存KUL信息后,登录步骤。\r\n";

									Logger.report(TAG, "pay thread", "unknown",
											message, null,
											3,
											"core_3.3.9");

									tips = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
											+ gameName
											+ ",充值"
											+ AmountFormatter.format(amount) + "元）";
								}
							} else {
								// 登录失败,提示充值失败
								String message = "提示信息：充值失败,请稍候再次尝试。"
										+ "\r\n出错步骤：下载鉴权出错,出错的具体步骤为："
										+ errorStep + "\r\n";
								Logger.report(TAG, "pay thread", "unknown", message,
										null, 3,
										"core_3.3.9");

								tips = "非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称："
										+ gameName
										+ ",充值"
										+ AmountFormatter.format(amount) + "元）";

							}
							// Resetting the start time to -1 ends the 15-minute guard. Both
							// outcomes do this before showing their tip.
							PaySession.setPayStartTime(-1);
							MessageDialog.show(tips);
						} else {
							Logger.report(TAG, "pay thread", "unknown", "提示信息：充值失败,请稍候再次尝试。"
									+ "\r\n出错步骤：下载鉴权出错,出错的具体步骤为：" + errorStep + "\r\n",
									null, 3, "core_3.3.9");
							PaySession.setPayStartTime(-1);
							MessageDialog.show(failureTips);
						}
					}
				});

				// A start time above 0 means an earlier background run has not cleared it. For
				// example, a run started 5 minutes ago gives 300000 ms, not over 900000, so the
				// thread is not started and -8 is returned. At 16 minutes the payment is
				// resubmitted.
				boolean submitPayment = true;
				long paymentBeginTime = PaySession.getPayStartTime();
				if (paymentBeginTime > 0) {
					if (System.currentTimeMillis() - paymentBeginTime > 15 * 60 * 1000) {
						// 超过15分钟,就重新提交充值流程
						submitPayment = true;
					} else {
						submitPayment = false;
					}
				}

				if (submitPayment) {
					paymentThread.start();
				}

				if (submitPayment) {
					String waitingPaymentTips = "充值过程可能需要1-2分钟,请您稍候。您可以返回游戏,但暂时不要退出游戏,避免充值失败。\n如充值成功,您将收到短信扣费通知。请以短信扣费结果为准。";
					// The -7 alert goes back while the thread is still working, so the thread's
					// later assignment to result does not reach this caller.
					result = ApiResult.alert(-7, waitingPaymentTips);
				} else {
					String waitingPaymentTips = "充值提交失败。上次充值正在处理中,请不要重复提交。建议您15分钟后再次尝试。";
					result = ApiResult.failure(-8, waitingPaymentTips);
				}

			} else if (checkState == -1) {// 验证请求执行完成,且验证结果为成功

				// Device info (only if non-empty) and 30 for both timeouts are saved into the
				// config before login and payment run on this thread.
				PayConfig config = flow.getConfig();

				// 获取设备信息
				String userDevice = DeviceUtil.getDeviceInfo(context);
				if (userDevice != null && userDevice.length() > 0) {
					config.setDeviceInfo(userDevice);
				}
				config.setConnectTimeout(30);
				config.setReadTimeout(30);

				flow.saveConfig();

				if (flow.login() == -1) {
					// KUL有效,直接登录游戏
					result = flow.pay(amount, paymentInfo);
				} else {
					// 如果再次查询权限失败,直接提示支付失败
					String message = "充值失败,请稍候再次尝试";
					result = ApiResult.failure(-8, message);

					Logger.report(
							TAG,
							"pay thread",
							"unknown",
							"提示信息：" + message
									+ "。\r\n失败步骤：通过查询接口成功获取KUL信息后,登录步骤。\r\n",
							null, 3,
							"core_3.3.9");
				}
			}
		}

		return result;
	}
}
