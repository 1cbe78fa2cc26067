/*
 * Binds a phone number by sending an upstream SMS that carries a random code, then polling a check
 * URL until the server reports an outcome or 30 seconds pass. start2 stores the context, intent
 * and callback, runs pollBindResult on a new thread, and posts the resulting map back through the
 * Handler created with this object. pollBindResult gets the rand code, builds the text with
 * formatSmsText, sends it with sendSms, and asks parseServerResult after each request whether to
 * stop. Outcomes are written under the map's "result" key as JSON built by buildBindResult.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.codec.Encoder;
import com.qihoo.gamecenter.sdk.common.util.AppInfoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.sms.UpLineSmsHelper;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpLineSmsBind {
	Context context;
	Intent intent;
	UpLineSmsCallback callback;
	/**
	 * Created when this object is constructed, so it is bound to the constructing thread's looper;
	 * start2 delivers the callback through it rather than on the polling thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * 获得要在短信中发送的文本
	 */
	private String formatSmsText(String randCode) {
		// The message combines the rand code with the encoded app key; the layout comes entirely
		// from the format string.
		String msg = String.format("", 
				"",
				randCode, Encoder.encode(AppInfoUtils.getAppKey(context)));
		// If the charset conversion throws, the error is only logged and the unconverted text is
		// still returned and sent.
		try {
			msg = new String(msg.getBytes("UTF-8"), "");
			LogUtils.log("UpLineSmsBindPhoneNumber", "转码 -> UTF-8 -> GB2312");

		} catch (UnsupportedEncodingException e) {
			LogUtils.logError("UpLineSmsBindPhoneNumber", "get format sms text error!" , e);
		}
		LogUtils.log("UpLineSmsBindPhoneNumber", "upline sms bind = " + msg);
		return msg;
	}
	
	/**
	 * 
	 * @param errno  0表示成功绑定
	 */
	private String buildBindResult(String randCode, int errno) {
		try {
			// isBindSuccess is "yes" only for errno 0; errno 9997 and 9999 are produced locally,
			// other values come from the server. On a JSONException null is returned, so the map's
			// "result" can hold null.
			JSONObject json = new JSONObject();
			json.put("isBindSuccess", 0 == errno ? "yes" : "");
			json.put("mobile", "");
			json.put("randcode", randCode);
			json.put("errno", errno);
			return json.toString();
		} catch (JSONException e) {
			LogUtils.logError("UpLineSmsBindPhoneNumber", "get sms bind res error!" , e);
		}
		return null;
	}
	
	/**
	 * 尝试轮询绑定结果
	 * @return res
	 * 			errno=9997 发送短信失败
	 * 			errno=9999 绑定失败，查询结果为空或查询超时
	 * 			
	 */
	private Map pollBindResult() {
		// Each round makes a request and then sleeps 5 s, so with fast requests checks run at
		// about t=0, 5, 10, 15, 20 and 25 s. After the sixth sleep the elapsed time reaches 30000
		// ms and the loop ends; slow requests mean fewer rounds.
		Map map = new HashMap();
		String randCode = UpLineSmsHelper.getRandCode(context);
		String smsMsg = formatSmsText(randCode);
		
		if (sendSms(smsMsg)) {
			String checkUrl = UpLineSmsHelper.getCheckUrl(context, randCode);
			LogUtils.log("UpLineSmsBindPhoneNumber", "check url: " + checkUrl);
			
			long beginTime = System.currentTimeMillis();
			long now = beginTime;
			while (now - beginTime < 30000L) {
				String server_ret = HttpUtils.request(context, checkUrl, null);
				LogUtils.log("UpLineSmsBindPhoneNumber", "server_ret: " + server_ret);

				// A break leaves now unchanged, so the elapsed time stays under 30000 ms and the
				// timeout branch below does not overwrite the server's result.
				if (parseServerResult(randCode, server_ret, map)) {
					break;
				}
				
				// Interruption is only logged; polling carries on until the time limit.
				try {
					Thread.sleep(5000L);
				} catch (InterruptedException e) {
					LogUtils.logError("UpLineSmsBindPhoneNumber", "send sms query error!" , e);
				}
				
				now = System.currentTimeMillis();
			}
			if (now - beginTime >= 30000L) {
				//Timeout
				map.put("result", buildBindResult(randCode, 9999));
			}
		} else {
			// 9997 is reported when sendSms caught an exception; no check request is made.
			map.put("result", buildBindResult(randCode, 9997));
		}
		return map;
	}
	
	//return true -> 停止轮询
	private boolean parseServerResult(String randCode, String server_ret, Map map) {
		// An empty response stops polling with 9999. Any errno other than 1020302 (including -1
		// when the key is missing) stops with that errno. 1020302 keeps polling, and unparsable
		// JSON is logged and also keeps polling.
		boolean stop = false;
		if (TextUtils.isEmpty(server_ret)) {
			map.put("result", buildBindResult(randCode, 9999));
			stop = true;
		} else {
			try {
				JSONObject serverRes = new JSONObject(server_ret);
				int errno = serverRes.optInt("errno", -1);
				if (errno != 1020302) {
					map.put("result", buildBindResult(randCode, errno));
					stop = true;
				}
			} catch (JSONException e) {
				LogUtils.logError("UpLineSmsBindPhoneNumber", "parse sever ret error!" , e);
			}			
		}
		return stop;
	}
	
	private boolean sendSms(final String msg) {
		// True means sendTextMessage did not throw. With null sent and delivery intents there is
		// no report of actual delivery.
		boolean isSuccessSend = true;
		try {
			SmsManager sm = SmsManager.getDefault();
			sm.sendTextMessage("", null, msg, null, null);
			LogUtils.log("UpLineSmsBindPhoneNumber", "SMS: " + msg);

		} catch (Exception e) {
			LogUtils.logError("UpLineSmsBindPhoneNumber", "sendsms error!", e);
			isSuccessSend = false;
		}
		return isSuccessSend;
	}

	public void start2(Context context, Intent intent, UpLineSmsCallback callback) {
		// These fields are replaced on every call and are read by the worker thread, so the
		// callback in place when the result is posted is the one that receives it.
		this.context = context;
		this.intent = intent;
		this.callback = callback;

		//后台轮询结果
		new Thread() {
			@Override
			public void run() {
				final Map result = pollBindResult();
				LogUtils.log("UpLineSmsBindPhoneNumber", "result: ", result.toString());

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (UpLineSmsBind.this.callback != null) {
							UpLineSmsBind.this.callback.onResult(result);
						}
					}
				}, 0);
			}
		}.start();
		
	}

}
