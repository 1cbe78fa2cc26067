/*
 * Checks whether the stored HTTPS certificates are due for a refresh and, if they are, fetches new
 * ones from a server on a separate thread. updateHttpsCertIfNeeded is the public entry point.
 * updateHttpsCert builds a request from the app id, a fresh nonce, a hashed device id, the locally
 * stored certificate version and the SDK version, sends it, and parses the JSON reply. When errno
 * is 0, the new version and each non-empty certificate name/value pair are written back through
 * SdkSettings, which holds the state shared between the check and the update.
 */
package com.qihoo.gamecenter.sdk.support.cert;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.SdkSettings;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.common.util.HashUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpUtils;
import com.qihoo.gamecenter.sdk.login.plugin.utils.ApiRequestUtils;
import com.qihoo.gamecenter.sdk.login.plugin.utils.ApiRequestUtils.RequestParam;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HttpsCertUpdater
{

	/**
	 * 检查是否需要更新HTTPS证书，需要时在异步线程中更新，新的证书保存到设置中
	 */
	public static void updateHttpsCertIfNeeded(final Context context) {
		// The check runs on the caller's thread; only the network request and parsing move to the
		// new thread.
		final boolean isNeed = SdkSettings.getInstance().shouldUpdateHttpsCert(context);
		if (!isNeed) {
			Logger.debug("HttpsCerUpdateTask",
					"need not execute update task!");
			return;
		}

		// Each call that passes the check starts its own separate thread.
		Thread t = new Thread(new Runnable() {

			public void run() {
				updateHttpsCert(context);
			}
		});
		t.start();
	}

	private static void updateHttpsCert(Context context) {
		Logger.debug("HttpsCerUpdateTask",
				"doUpdateHttpsCer entry!");
		// The app id and nonce go into a list kept apart from the other request parameters, and
		// buildUrl receives both lists.
		List<RequestParam> noSign = new ArrayList();
		String appid = AppInfoUtils.getAppId(context);
		String nonce = ApiRequestUtils.generateNonce();
		noSign.add(new RequestParam("appid", appid));
		noSign.add(new RequestParam("nonce", nonce));
		String mid = HashUtils.hash(
				ApiRequestUtils.getDeviceId(context));
		String localversion = SdkSettings.getInstance().getHttpsCertVersion(context);
		List<RequestParam> params = new ArrayList<RequestParam>();
		params.add(new RequestParam("mid", mid));
		params.add(new RequestParam("version", localversion));
		String sdkver = ApiRequestUtils.getSdkVersion();
		params.add(new RequestParam("sdkver", sdkver));
		// A new DES key is generated for each request, and the same key is handed to both buildUrl
		// and HttpUtils.request.
		String desKey = ApiRequestUtils.generateDesKey();
		String url = ApiRequestUtils.buildUrl(
				"https://api.sdk-service.example/10/system/updatecertificate?",
				noSign, params, params, desKey);
		Logger.debug("HttpsCerUpdateTask",
				"url = ", url);
		Logger.debug("HttpsCerUpdateTask",
				"mid = ", mid);
		Logger.debug("HttpsCerUpdateTask",
				"version = ", localversion);
		Logger.debug("HttpsCerUpdateTask",
				"appid=", appid);
		Logger.debug("HttpsCerUpdateTask",
				"nonce=", nonce);

		String ret = HttpUtils
				.request(context, url, desKey);
		Logger.debug("HttpsCerUpdateTask",
				"server ret = ", ret);
		try {
			// A null or non-JSON reply throws here and ends in the catch block, so the stored
			// version and certificates stay as they were.
			JSONObject jsonObj = new JSONObject(ret);
			// A reply without errno counts as -1, so nothing is saved.
			int errno = jsonObj.optInt("errno", -1);
			if (errno == 0) {
				// getJSONObject throws if data or data.result is missing, which also ends in the
				// catch block.
				JSONObject result = jsonObj.getJSONObject("data")
						.getJSONObject("result");
				String version = result.optString("version", "");
				// The version is stored before any certificate is saved, and a missing version is
				// stored as an empty string.
				SdkSettings.getInstance().setHttpsCertVersion(context, version);
				JSONObject certificate = result
						.optJSONObject("certificate");
				if (certificate != null) {
					Iterator<?> it = certificate.keys();
					while (it.hasNext()) {
						String key = (String) it
								.next();
						String value = certificate.optString(key, "");
						// Pairs with an empty name or value are skipped; for {"a":"x","b":""} only
						// "a" is saved.
						if ((!TextUtils.isEmpty(key))
								&& (!TextUtils.isEmpty(value))) {
							SdkSettings.getInstance().saveHttpsCert(context, key,
									value);
						}
					}
				}
			}
		} catch (Throwable e) {
			Logger.error("HttpsCerUpdateTask",
					"parse certificate result error", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
}
