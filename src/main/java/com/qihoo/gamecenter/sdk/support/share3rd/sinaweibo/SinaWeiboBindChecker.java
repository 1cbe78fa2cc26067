/*
 * Checks whether the user is bound on a third-party share platform and opens a bind page when not.
 * checkBind starts an AsyncTask whose background step calls ShareRequestHelper.request with a
 * provider. That provider builds a request from the app id, nonce, access token and SDK version,
 * sends it under a fresh DES key kept in desKey, and decrypts the reply with that key. Back on the
 * UI thread, status 1 is returned to the caller with the bind URL removed. Any other status opens
 * the container activity with the bind URL, and failures or a non-zero errno pass the raw reply
 * through.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.ActionDispatcher;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpUtils;
import com.qihoo.gamecenter.sdk.login.plugin.utils.ApiRequestUtils;
import com.qihoo.gamecenter.sdk.login.plugin.utils.ApiRequestUtils.RequestParam;
import com.qihoo.gamecenter.sdk.login.plugin.utils.TokenStore;
import com.qihoo.gamecenter.sdk.support.share3rd.base.ShareRequestHelper;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 *新浪微博第三方平台的绑定查询
 */
public class SinaWeiboBindChecker implements ActionDispatcher.ActionHandler {

	/**
	 * Holds the key of the latest request; it is set and read within the same background method.
	 */
	String desKey;

	/**
	 * Requests and activity starts use this constructor context, not the context argument passed
	 * to checkBind.
	 */
	Context context;

	/**
	 * Resolved inside this app's own package, because setClassName uses context.getPackageName().
	 */
	private String containerActivityName = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

	public SinaWeiboBindChecker(Context context) {
		this.context = context;
	}

	/**
	 * Builds {"errno":0,"errmsg":"ok","data":{...}}, where data holds status 1 only when binded
	 * and is otherwise empty; returns null if building the JSON throws.
	 */
	final String genBindResString(boolean binded) {
		String result = null;
		try {
			JSONObject json = new JSONObject();
			json.put("errno", 0);
			json.put("errmsg", "ok");
			JSONObject data = new JSONObject();
			if (binded) {
				data.put("status", 1);
			}
			json.put("data", data);
			Logger.debug(
					"Plugin.CheckBindSinaWeiboTask",
					"GenBindResString result=" + json.toString());
			result = json.toString();
		} catch (Exception e) {
			Logger.error("Plugin.CheckBindSinaWeiboTask", "gen bind res error!", e);
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A missing bindurl is logged and passed on as an empty string. The callback is stored in
	 * CallbackRegistry and only its id travels in the intent, so the started activity reports back
	 * through that registry.
	 */
	private void startBindActivity(Intent data, JSONObject result,
			IDispatcherCallback callback) {
		String bindUrl = "";
		try {
			bindUrl = result.getString("bindurl");
		} catch (Exception e) {
			Logger.error("Plugin.CheckBindSinaWeiboTask", "",
					e);
		}
		Logger.debug(
				"Plugin.CheckBindSinaWeiboTask",
				"CheckBindSinaWeiboTask  BindUrl is "
						+ bindUrl);

		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(),
				containerActivityName);
		intent.putExtra("weibo_bind_url", bindUrl);
		intent.putExtra("function_code", 2071);
		// The orientation flag is copied from the incoming intent and defaults to false.
		intent.putExtra("screen_orientation",
				data.getBooleanExtra("screen_orientation", false));
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("callback_id",
				CallbackRegistry.register(callback));
		context.startActivity(intent);
	}

	/**
	 * Returns at once; the outcome arrives later through the callback, or through the bind
	 * activity.
	 */
	@Override
	public void checkBind(Context context, final Intent intent,
			final IDispatcherCallback callback) {
		Logger.debug("Plugin.CheckBindSinaWeiboTask",
				"begin CheckBindSinaWeiboTask... ");

		AsyncTask<Void, Void, String> checkBindTask = new AsyncTask<Void, Void, String>() {

			private String fetchBindStatus(Intent intent) {
				List<RequestParam> noSign = new ArrayList<RequestParam>();
				String appid = AppInfoUtils.getAppId(SinaWeiboBindChecker.this.context);
				String nonce = ApiRequestUtils.generateNonce();
				String accessToken = TokenStore.getAccessToken();
				noSign.add(new RequestParam("appid", appid));
				noSign.add(new RequestParam("nonce", nonce));
				List<RequestParam> params = new ArrayList<RequestParam>();

				params.add(new RequestParam("access_token", accessToken));
				String sdkver = ApiRequestUtils.getSdkVersion();
				params.add(new RequestParam("sdkver", sdkver));
				// The key must be set before buildUrl, because the same field is reused for
				// decrypting the reply below.
				desKey = ApiRequestUtils.generateDesKey();
				String url = ApiRequestUtils
						.buildUrl("https://relation.sdk-service.example/11/sinaweibo/gettoken?",
								noSign, params, params, desKey);
				Logger.debug("Plugin.CheckBindSinaWeiboTask",
						"appid=" + appid);
				Logger.debug("Plugin.CheckBindSinaWeiboTask",
						"nonce=" + nonce);
				Logger.debug("Plugin.CheckBindSinaWeiboTask",
						"sdkver = ", sdkver);
				Logger.debug("Plugin.CheckBindSinaWeiboTask",
						"url=" + url);
				String result = HttpUtils
						.request(SinaWeiboBindChecker.this.context, url, desKey);
				// The reply is decrypted with the key this request generated.
				result = ApiRequestUtils.decrypt(result,
						desKey);
				Logger.debug("Plugin.CheckBindSinaWeiboTask",
						"result=" + result);
				return result;
			}

			private void onBindResult(String result) {
				Logger.debug(
						"Plugin.CheckBindSinaWeiboTask",
						"CheckBindSinaWeiboTask  result is " + result);
				// With a null callback nothing is reported and no bind page is opened.
				if (callback != null) {
					// A null result is reported as a 400 error JSON.
					if (result == null) {
						String errStr = ApiRequestUtils
								.buildErrorJson(400,
										"http request exception");
						Logger.debug(
								"Plugin.CheckBindSinaWeiboTask",
								"CheckBindSinaWeiboTask check result is "
										+ errStr);
						callback.onFinished(errStr);
					} else {
						Logger.debug(
								"Plugin.CheckBindSinaWeiboTask",
								"CheckBindSinaWeiboTask  Json is " + result);
						try {
							JSONObject resultJson = new JSONObject(result);
							// getInt throws when errno or status is missing or not numeric, and
							// that case falls to the catch block, which forwards the raw text.
							int errno = resultJson.getInt("errno");
							if (errno == 0) {
								JSONObject dataJson = resultJson
										.getJSONObject("data");
								int status = dataJson.getInt("status");

								if (1 == status) {
									// 已经绑定
									if (dataJson.has("bindurl")) {
										// Removes the bind URL so an already-bound reply reaches
										// the caller without it.
										dataJson.remove("bindurl");
									}
									Logger.debug(
											"Plugin.CheckBindSinaWeiboTask",
											"CheckBindSinaWeiboTask  result is "
													+ resultJson.toString());
									callback.onFinished(resultJson.toString());
								} else if (-11 == status) {
									// Status -11 and every other status other than 1 take the same
									// path: wrap the caller's callback and open the bind page.
									IDispatcherCallback bindCallback = new IDispatcherCallback() {

										@Override
										public void onFinished(String data) {
											callback.onFinished(data);
										}
									};
									startBindActivity(intent, dataJson,
											bindCallback);
								} else {
									// 未绑定
									IDispatcherCallback bindCallback = new IDispatcherCallback() {
										@Override
										public void onFinished(String data) {
											callback.onFinished(data);
										}
									};
									startBindActivity(intent, dataJson,
											bindCallback);
								}
							} else {
								Logger.debug(
										"Plugin.CheckBindSinaWeiboTask",
										"CheckBindSinaWeiboTask  result is "
												+ result);
								// A non-zero errno is forwarded to the caller unchanged.
								callback.onFinished(result);
							}
						} catch (Exception e) {
							Logger.debug(
									"Plugin.CheckBindSinaWeiboTask",
									"CheckBindSinaWeiboTask  result is "
											+ result);
							// Parse failures also forward the decrypted text unchanged.
							callback.onFinished(result);
						}
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return runBindRequest(params);
			}

			// Runs on the background thread; ShareRequestHelper.request obtains the status JSON by
			// calling the provider, which performs the request.
			private String runBindRequest(Void... params) {
				ShareRequestHelper.ResultProvider provider = new ShareRequestHelper.ResultProvider() {
					@Override
					public String getStatusJson() {
						return fetchBindStatus(intent);
					}
				};
				return ShareRequestHelper.request(SinaWeiboBindChecker.this.context,
						provider);
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the main thread, so the callback and startActivity both
				// happen there.
				onBindResult(result);
			}
		};
		checkBindTask.execute();
	}
}
