/*
 * Stand-in for the 360 game SDK (a sign-in and billing service, not rebuilt here).
 * execute/invokeActivity open the SDK's screen and answer by the intent's function_code,
 * later on the main thread as the SDK does:
 *   257 login:  an access token only for an account that a test's own call signed in
 *               (signIn), else errno -1 (the user closed the login screen);
 *   1025 pay:   unpaid (error_code 1) unless a test's own call set it paid (setPaid);
 *   265 logout: errno 0.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	private static String signedInToken = null;
	private static boolean paid = false;

	/** A test's own call: the account that the login screen will sign in. */
	public static void signIn(String accessToken) {
		signedInToken = accessToken;
	}

	/** A test's own call: whether the pay screen will answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void init(Context context) {
	}

	public static String getAppKey(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("QHOPENSDK_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
		final String answer;
		switch (intent.getIntExtra("function_code", 0)) {
		case 257:
			answer = signedInToken == null ? "{\"errno\":-1,\"errmsg\":\"用户关闭了登录界面\"}"
					: "{\"errno\":0,\"data\":{\"access_token\":\"" + signedInToken + "\"}}";
			break;
		case 1025:
			answer = paid ? "{\"error_code\":0,\"error_msg\":\"支付成功\"}"
					: "{\"error_code\":1,\"error_msg\":\"支付未完成\"}";
			break;
		case 265:
			answer = "{\"errno\":0,\"errmsg\":\"退出成功\"}";
			break;
		default:
			answer = "{\"errno\":-2,\"errmsg\":\"未知功能号\"}";
			break;
		}
		context.startActivity(intent);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(answer);
			}
		});
	}
}
