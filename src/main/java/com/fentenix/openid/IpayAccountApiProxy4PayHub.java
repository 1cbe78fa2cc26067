/*
 * Static entry points through which a pay-hub caller reaches account operations. Each method logs
 * the caller object and an entry message through LogUtil. It then delegates to a shared instance
 * from IpayAccountApi, OpenIdSTask or AccountCacheHelper, each obtained through getInstance.
 * Nothing is stored here, so results and callbacks come straight from the delegated call.
 */
package com.fentenix.openid;

import android.app.Activity;
import android.content.Context;

import com.fentenix.mpay.ifmgr.IAccountCallback;
import com.fentenix.openid.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class IpayAccountApiProxy4PayHub {

	/**
	 * Returns the list exactly as IpayAccountApi.getAccountList gives it for this context.
	 */
	public static ArrayList getAccountList(Object callerObj, Context context) {
		logObject(callerObj);
		LogUtil.e("permission entered");
		IpayAccountApi apiServer = IpayAccountApi.getInstance();
		return apiServer.getAccountList(context);
	}

	public static List getAccounts(Object callerObj) {
		logObject(callerObj);
		LogUtil.e("permission entered");
		IpayAccountApi apiServer = IpayAccountApi.getInstance();
		return apiServer.getAccounts();
	}

	/**
	 * Calls endSession2 on the shared OpenIdSTask instance with the game activity.
	 */
	protected static void runOpenIdTask(Object callerObj, Activity gameActivity) {
		logObject(callerObj);
		LogUtil.e("permission entered");
		OpenIdSTask mTaskClass = OpenIdSTask.getInstance();
		mTaskClass.endSession2(gameActivity);
	}

	protected static void login(Object callerObj, Activity gameActivity,
			IAccountCallback ipayAccCallback) {
		logObject(callerObj);
		LogUtil.e("permission entered");
		IpayAccountApi apiServer = IpayAccountApi.getInstance();
		apiServer.login(gameActivity, ipayAccCallback);
	}

	/**
	 * Hands the name and callback to loginUI4PayHub, always with false as its last argument.
	 */
	public static void showLoginUI(Object callerObj, Activity gameActivity,
			String userName, IAccountCallback ipayAccountCallback) {
		logObject(callerObj);
		LogUtil.e("permission entered");
		IpayAccountApi apiServer = IpayAccountApi.getInstance();
		apiServer.loginUI4PayHub(gameActivity, userName,
				ipayAccountCallback, false);
	}

	/**
	 * The userInfo string goes unchanged to AccountCacheHelper.saveUserInfo, which decides how it
	 * is stored.
	 */
	public static void cacheAccount(Object callerObj, Context context,
			String userInfo) {
		logObject(callerObj);
		LogUtil.e("permission entered");
		AccountCacheHelper mCacheHelper = AccountCacheHelper.getInstance();
		mCacheHelper.saveUserInfo(context, userInfo);
	}

	protected static void loginWithAccount(Object callerObj,
			String loginAccount, Activity gameActivity,
			IAccountCallback ipayAccCallback) {
		logObject(callerObj);
		LogUtil.e("permission entered");
		IpayAccountApi apiServer = IpayAccountApi.getInstance();
		apiServer.loginWithAccount(loginAccount, gameActivity, ipayAccCallback);
	}

	// Only logs the caller; always grants access.
	private static boolean logObject(Object obj) {
		LogUtil.e("object " + obj);
		return true;
	}

}
