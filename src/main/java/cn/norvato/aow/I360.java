/*
 * Connects a native game layer to the Matrix SDK for login, logout and payment, and reports each
 * outcome through static native callbacks. The constructor stores the activity and itself in
 * static fields and initializes Matrix, so it must run before any other call. Login opens the SDK
 * login screen on the UI thread and reads an access token from the result. It then fetches user
 * info, fills the shared user name, id and token fields, and calls OnLogin. Pay reads those
 * fields, and Logout clears them when the SDK reports errno 0.
 */
package cn.norvato.aow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qh360.sdk.utils.QihooUserInfo;
import com.qh360.sdk.utils.QihooUserInfoListener;
import com.qh360.sdk.utils.QihooUserInfoTask;
import com.qh360.sdk.utils.SdkHttpTask;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

public class I360 implements IDispatcherCallback {

	public static final int TYPE_LOGIN = 0;
	public static final int TYPE_PAY = 1;
	public static final int TYPE_LOGOUT = 2;

	public String _strUserId = "";
	public String _strUserName= "";
	public String _strToken = "";
	public String _strOrderInfo = "";
	
	/**
	 * Set by the constructor. The setters and callbacks write through this field rather than
	 * through this, so every instance reads and writes the fields of the most recently constructed
	 * one.
	 */
	public static I360 s_Instance = null;
	public static Activity _activity = null;

	private SdkHttpTask sSdkHttpTask;

	private static final String TAG = "I360";
	/**
	 * Implemented in native code. On the login path the result is 0 on success and -1 on cancel or
	 * failure, while OnPay and OnLogout pass on the SDK's own codes.
	 */
	public native static void OnGetUserInfo(int nResult, String strMsg);
	public native static void OnLogin(int nResult, String strMsg);
	public native static void OnLogout(int nResult, String strMsg);
	public native static void OnPay(int nResult, String strMsg);

	public I360(Activity act){
		_activity = act;
		s_Instance = this;
		Matrix.init(_activity);
	}
	
	/**
	 * Forwards to OnPay; mPayCallback calls it with the SDK error_code and the stored order JSON.
	 */
	public final static void callC_OnPlay(int nResult, String strMsg){
		OnPay(nResult,strMsg);
	}
	
	public final static void callC_OnGetUserInfo(int nResult, String strMsg){
		OnGetUserInfo(nResult,strMsg);
	}
	
	public final static void callC_OnLogin(int nResult, String strMsg){
		OnLogin(nResult,strMsg);
	}
	
	public final static void callC_OnLogout(int nResult, String strMsg){
		OnLogout(nResult,strMsg);
	}
	
	/**
	 * Returns the most recently constructed instance, or null if none has been built yet.
	 */
	public static Object rtnObject() {
		return s_Instance;
	}
	
	public void setUserName(String strUserName) {
		s_Instance._strUserName = strUserName;
	}
	
	public void setUserId(String strUserId) {
		s_Instance._strUserId = strUserId;
	}
	
	public void setToken(String strToken) {
		s_Instance._strToken = strToken;
	}

	public void Login(){
		// The new thread only posts work to the UI thread, where Matrix.execute starts the SDK
		// activity, so Login can be called from any thread.
		new Thread() {
			public void run() {
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = getLoginIntent(true);
						Matrix.execute(_activity, intent, mLoginCallback);
					}
				});
			}
		}.start();
	}
	
	protected String mAccessToken = null;
	/**
	 * Routes the login result: an errno of -1 means cancel, a missing data.access_token reports
	 * Fail, and a token starts the user info request, which makes the final OnLogin call.
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if (isCancelLogin(data)) {//由于360登陆界面存在退出按钮，因此会存在点击退出按钮取消登陆的可能
				callC_OnLogin(-1,"Cancel");
			} else {
				mAccessToken = parseAccessTokenFromLoginResult(data);
				if (!TextUtils.isEmpty(mAccessToken)) {
					isAccessTokenValid = true;
					isQTValid = true;
					getUserInfo();
				} else {
					callC_OnLogin(-1,"Fail");
				}
			}
		}
	};
	
	/**
	 * Builds the request used by Login, in landscape when the flag is true, with silent auto-login
	 * that shows the dialog if auto-login fails.
	 */
	private Intent getLoginIntent(boolean isLandScape) {
		Intent intent = new Intent(_activity,ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("function_code", 257);
		// 是否显示关闭按钮
		intent.putExtra("login_show_close_icon", true);
		// 是否支持离线登录
		intent.putExtra("support_offline", false);
		// 是否显示自动登录switch
		intent.putExtra("show_autologin_switch", false);
		// 是否隐藏开机动画
		intent.putExtra("hide_wellcom", false);
		// 是否使用无UI的自动登陆模式
		intent.putExtra("autologin_noui", true);
		// 自动登陆失败后是否弹出界面
		intent.putExtra("show_dlg_on_failed_autologin", true);
		return intent;
	}
	
	/**
	 * For example, {"errno":0} gives false, while {} gives true because optInt defaults to -1.
	 * Malformed JSON gives false because the exception is swallowed.
	 */
	private boolean isCancelLogin(String data) {
		boolean isCancelLogin = false;
		try {
			JSONObject json = new JSONObject(data);
			int errno = json.optInt("errno", -1);
			if (-1 == errno) {
				isCancelLogin = true;
			}
		} catch (Exception e) {
		}
		return isCancelLogin;
	}
	
	protected QihooUserInfo mQihooUserInfo;
	protected static boolean isAccessTokenValid = true;
	protected static boolean isQTValid = true;//Quick Token Valid
	/**
	 * Runs asynchronously. If the user info is valid, the name, id and token are copied into the
	 * shared instance and OnLogin receives the user id; otherwise a toast is shown and OnLogin
	 * gets -1.
	 */
	private void getUserInfo() {
		isAccessTokenValid = true;
		isQTValid = true;
		QihooUserInfoTask mUserInfoTask = QihooUserInfoTask.newInstance();
		mUserInfoTask.doRequest(_activity, mAccessToken, Matrix.getAppKey(_activity), new QihooUserInfoListener() {
			@Override
			public void onGotUserInfo(QihooUserInfo userInfo) {
				if (userInfo != null && userInfo.isValid()) {
					mQihooUserInfo = userInfo;
					s_Instance._strUserName = mQihooUserInfo.getName();
					s_Instance._strUserId = mQihooUserInfo.getId();
					s_Instance._strToken = mAccessToken;
					callC_OnLogin(0,mQihooUserInfo.getId());
				} else {
					Toast.makeText(_activity, "从应用服务器获取用户信息失败", Toast.LENGTH_LONG).show();
					callC_OnLogin(-1,"Fail");
				}
			}
		});
	}
	
	/**
	 * Returns null when data or access_token is missing, and the login callback treats that as
	 * failure through TextUtils.isEmpty.
	 */
	private String parseAccessTokenFromLoginResult(String loginRes) {
		String access_token = null;
		try {
			JSONObject jsonRes = new JSONObject(loginRes);
			JSONObject jsonContent = jsonRes.getJSONObject("data");
			access_token = jsonContent.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return access_token;
	}

	/**
	 * This overload asks for a response_type of "code" instead of a token and lets the caller
	 * request a transparent login background.
	 */
	private static Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putBoolean("login_bg_transparent", isBgTransparent);
        bundle.putString("response_type", RESPONSE_TYPE_CODE);
        bundle.putInt("function_code", 257);
        Intent intent = new Intent(_activity, ContainerActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
	
	protected final static String RESPONSE_TYPE_CODE = "code";
	
	/**
	 * Does nothing until user info has been fetched, so OnLogout is never called before a
	 * successful login. The callback clears the fields on errno 0 and forwards errno and errmsg; a
	 * reply that lacks either key is only logged.
	 */
	protected void doSdkLogout() {
		if (null != mQihooUserInfo) {
			Intent intent = getLogoutIntent();
			Matrix.execute(_activity, intent, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					try {
						JSONObject json = new JSONObject(data);
						String label = json.getString("errmsg");
						if (label != null) {
							Log.d(TAG,"exit label=" + label);
						}
						int nRetCode = json.getInt("errno");
						if (0 == nRetCode) {
							s_Instance._strUserName = "";
							s_Instance._strUserId = "";
							s_Instance._strToken = "";
						}
						callC_OnLogout(nRetCode, label);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * Like Login, this hands off to the UI thread before starting the SDK activity.
	 */
	public void Logout(){
		new Thread() {
			public void run() {
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						doSdkLogout();
					}
				});
			}
		}.start();
	}
	
	private Intent getLogoutIntent() {
		Intent intent = new Intent(_activity, ContainerActivity.class);
		intent.putExtra("function_code", 265);//退出功能号
		return intent;
	}

	/**
	 * Declared static, but it reads s_Instance._strOrderInfo, so an instance must already exist.
	 * isChannelWinShow is reset whether or not the reply parses.
	 */
	protected static IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mPayCallback, data is " + data);
			try {
				JSONObject json = new JSONObject(data);
				int error_code = json.getInt("error_code");
				callC_OnPlay(error_code,s_Instance._strOrderInfo);
			}catch (Exception e){
				Log.e("debug", e.getMessage());
			}
			isChannelWinShow = false;
		}
	};

	/**
	 * Set to true by Pay just before the payment screen opens. It is cleared by the pay callback
	 * or by a successful authorization-code reply.
	 */
	public static boolean isChannelWinShow = false;

	public void Pay(String strProduct) {
		String strTmpProduct = strProduct;
		
		// When the user id or token is missing, Pay starts a login and stores the order. A
		// successful login only calls OnLogin, so the purchase needs another Pay call, for example
		// with an empty string to reuse the stored order.
		if ("".equals(s_Instance._strUserId) || "".equals(s_Instance._strToken)) 
		{
			Login();
			_strOrderInfo = strProduct;
			return;
		}
		
		if((mQihooUserInfo == null)||(!mQihooUserInfo.isValid())) 
		{
			Login();
			_strOrderInfo = strProduct;
			return;
		}

		// An empty product falls back to the stored order. If no order is stored, the call returns
		// without reporting anything.
		if (strProduct == "" || strProduct.length() == 0)
			if(_strOrderInfo.length()>0) {
				strTmpProduct = _strOrderInfo;
			}else{
				return;
			}
		
		_strOrderInfo = strTmpProduct;

		String strProductID = "";
		String strAmount = "";
		String strNotifyUri = "";
		String strAppName = "";
		String strAppExt1 = "";
		String strRate = ""; 

		// Each key is read in turn, and the first missing key ends parsing. The remaining values
		// stay empty strings, and the payment screen still opens.
		try {
			JSONObject json = new JSONObject(strTmpProduct);
			json.getString("product name");
			strProductID = json.getString("productid");
			strAmount = json.getString("amount");
			strNotifyUri = json.getString("notifyuri");
			strAppName = json.getString("app name");
			strAppExt1 = json.getString("ext1");
			json.getString("apporderid");
			strRate = json.getString("rate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", true);
		bundle.putString("access_token", s_Instance._strToken);
		bundle.putString("qihoo_user_id", s_Instance._strUserId);
		bundle.putString("amount", strAmount);
		bundle.putString("rate", strRate);
		bundle.putString("product_name", "全民争霸");
		bundle.putString("product_id", strProductID);
		bundle.putString("notify_uri", strNotifyUri);
        bundle.putString("app_name", strAppName);
        bundle.putString("app_user_name", s_Instance._strUserName);
        bundle.putString("app_user_id", s_Instance._strUserId);
		bundle.putString("app_ext_1", strAppExt1);
        Intent intent = new Intent(_activity, ContainerActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("function_code", 1025);//支付的功能号必须传递
        intent.putExtra("login_bg_transparent", true);
		isChannelWinShow = true;
        Matrix.invokeActivity(_activity, intent, mPayCallback);
	}

	/**
	 * Returns data.code only when errno is 0. Empty input, a nonzero errno or a missing key gives
	 * null.
	 */
	private static String parseAuthorizationCodeEx(String data){//获取授权码
		String authorizationCode = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                int errCode = json.getInt("errno");
                if (errCode == 0) {
                    JSONObject content = json.getJSONObject("data");
                    if (content != null) {
                        authorizationCode =content.getString("code");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return authorizationCode;
	}
	
	/**
	 * Handles the authorization-code flow. Null or empty data reports -1 to OnGetUserInfo, a
	 * non-empty code reports 0 with the code, and any other reply reports nothing.
	 */
	@Override
	public void onFinished(String data) {
		if (data == null || "".equals(data)) {
			callC_OnGetUserInfo(-1, "");
			return;
		}
		String authorizationCode = parseAuthorizationCodeEx(data);
		if (authorizationCode != null && authorizationCode.length() > 0) {
			callC_OnGetUserInfo(0, authorizationCode);
			isChannelWinShow = false;
		}
	}
}
