package cn.alrovan.pppayment.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import cn.alrovan.pppayment.InitialAct;
import cn.alrovan.pppayment.parser.XmlEntryHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类：资源、对话框、输入效验和与网关的通讯
 */
public class Tools {
	/** 资源类型：1 控件 id，2 布局，3 字符串 */
	private static final String[] RES_TYPES = { "", "id", "layout", "string" };
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10x98765432";
	/** 最近一次网关应答 */
	private JSONObject answer;

	/**
	 * 按名称取资源 ID
	 */
	public static int getResId(Context context, String name, int type) {
		return context.getResources().getIdentifier(name, RES_TYPES[type], context.getPackageName());
	}

	/**
	 * 询问是否退出支付：toMerchant 为真时回到 InitialAct 结束支付，否则以 resultCode 关闭当前界面
	 */
	public void showExitDialog(final Activity activity, Dialog dialog, final boolean toMerchant, final int resultCode) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出支付吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						Intent data = new Intent();
						data.putExtra("authcode", true);
						data.putExtra("back", 1);
						activity.setResult(resultCode, data);
						if (toMerchant) {
							Intent intent = new Intent("intent.action.result.cancel");
							intent.setClass(activity, InitialAct.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							activity.startActivity(intent);
						} else {
							activity.finish();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 显示提示信息，finish 为真时确定后关闭当前界面
	 */
	public void showMessageDialog(final Activity activity, Dialog dialog, String title, String text, final boolean finish) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (finish) {
							activity.finish();
						}
					}
				}).show();
	}

	/**
	 * 效验输入：0 身份证号，1 手机号码，4 银行卡号；合法返回 0
	 */
	public int checkInput(String input, int type) {
		switch (type) {
		case 0:
			if (input.matches("\\d{15}")) {
				return 0;
			}
			if (!input.matches("\\d{17}[0-9xX]")) {
				return -1;
			}
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (input.charAt(i) - '0') * ID_WEIGHTS[i];
			}
			return ID_CHECK_CODES.charAt(sum % 11) == Character.toLowerCase(input.charAt(17)) ? 0 : -1;
		case 1:
			return input.matches("1[3-9]\\d{9}") ? 0 : -1;
		case 4:
			if (!input.matches("\\d{16,19}")) {
				return -1;
			}
			// Luhn 校验
			int total = 0;
			for (int i = input.length() - 1, n = 0; i >= 0; i--, n++) {
				int digit = input.charAt(i) - '0';
				if (n % 2 == 1) {
					digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
				}
				total += digit;
			}
			return total % 10 == 0 ? 0 : -1;
		default:
			return -1;
		}
	}

	/**
	 * 在错误信息列表中查找返回码，找到时填入响应报文
	 */
	public boolean findErrorMessage(Context context, String code, ArrayList entries, ResponseMessage responseMessage) {
		for (Object item : entries) {
			XmlEntryHandler.Entry entry = (XmlEntryHandler.Entry) item;
			if (entry.code != null && entry.code.equals(code)) {
				responseMessage.errorTitle = entry.title;
				responseMessage.errorText = entry.text;
				responseMessage.errorNo = entry.number;
				return true;
			}
		}
		return false;
	}

	/**
	 * 向网关发送请求，返回应答；连接失败返回 ""，应答异常返回 "请求失败!"
	 */
	public String sendRequest(Context context, String request) {
		return post(request);
	}

	private String post(String request) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(GlobalState.address).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("sessionkey", GlobalState.sessionKey);
			OutputStream out = conn.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "请求失败!";
			}
			return new String(toByteArray(conn.getInputStream()), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 发送请求并取出返回码：0 成功，-1 网关拒绝，-10 网络异常，-11 数据解析失败
	 */
	private int call(Context context, ResponseMessage responseMessage, String request) {
		String result = sendRequest(context, request);
		if (result.equals("") || result.equals("请求失败!")) {
			return -10;
		}
		try {
			answer = new JSONObject(result);
			responseMessage.setTranResult(answer.getString("tranresult"));
			responseMessage.setResultInfo(answer.getString("resultinfo"));
		} catch (JSONException e) {
			e.printStackTrace();
			return -11;
		}
		return responseMessage.getTranResult().equals("000000") ? 0 : -1;
	}

	/**
	 * 获取安全信息
	 */
	public String requestSecurityInfo() {
		return post(String.format("{'opcode':'%s','sessionkey':'%s'}", "510004", GlobalState.sessionKey));
	}

	/**
	 * 生成会话密钥
	 */
	public String createSessionKey() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		StringBuilder sb = new StringBuilder();
		for (byte b : key) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 效验证书吊销列表格式，type 1 为 Base64 编码；合法返回 0
	 */
	public int verifyCrl(String crl, int type) {
		if (type != 1) {
			return -1;
		}
		try {
			return Base64.decode(crl, Base64.DEFAULT).length > 0 ? 0 : -1;
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	/**
	 * 向网关核对证书吊销列表
	 */
	public int checkCrl(Context context, RequestMessage requestMessage, ResponseMessage responseMessage) {
		return call(context, responseMessage, String.format("{'opcode':'%s','crl':'%s','sn':'%s'}",
				"541004", requestMessage.getCrl(), requestMessage.getSn()));
	}

	/**
	 * 添加银行卡前检查付款人
	 */
	public int checkBankCard(Context context, RequestMessage requestMessage, ResponseMessage responseMessage) {
		int ret = call(context, responseMessage, String.format("{'opcode':'%s','userid':'%s'}",
				"271004", requestMessage.getUserId()));
		if (ret == 0) {
			try {
				responseMessage.setCardStatus(answer.getString("cardstatus"));
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -11;
			}
		}
		return ret;
	}

	/**
	 * 查询银行卡签约状态
	 */
	public int querySignStatus(Context context, RequestMessage requestMessage, ResponseMessage responseMessage) {
		int ret = call(context, responseMessage, String.format("{'opcode':'%s','cardindex':'%s'}",
				"180004", responseMessage.getCardIndex()));
		if (ret == 0) {
			try {
				responseMessage.setSignState(answer.getString("signstate"));
				responseMessage.setApplyState(answer.getString("applystate"));
				responseMessage.setSignType(answer.getString("signtype"));
				responseMessage.setSignFlag(answer.getString("signflag"));
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -11;
			}
		}
		return ret;
	}

	/**
	 * 效验短信验证码
	 */
	public int verifySmsCode(Context context, RequestMessage requestMessage, ResponseMessage responseMessage) {
		return call(context, responseMessage, String.format("{'opcode':'%s','authcode':'%s'}",
				"200004", requestMessage.getAuthCode()));
	}

	/**
	 * 银行卡支付，报文同 UserMessageAct.submitCardPayment
	 */
	public int pay(Context context, RequestMessage requestMessage, ResponseMessage responseMessage) {
		return call(context, responseMessage, String.format(
				"{'opcode':'%s','cardindex':'%s','cvn2':'%s','date':'%s','paymethod':'%s','paychannel':'%s'}",
				"390004", requestMessage.getCardIndex(), requestMessage.getCvn2(), requestMessage.getValidDate(),
				requestMessage.getPayMethod(), requestMessage.getPayChannel()));
	}

	/**
	 * 读取流的内容后关闭流，max 为 0 时读取全部
	 */
	public byte[] readBytes(Context context, InputStream in, int max) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((max == 0 || out.size() < max)
					&& (n = in.read(buf, 0, max == 0 ? buf.length : Math.min(buf.length, max - out.size()))) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	public byte[] toByteArray(InputStream in) throws IOException {
		return readBytes(null, in, 0);
	}

	/**
	 * 打开插件资源文件 (assets)
	 */
	public InputStream openResource(Context context, String name) throws IOException {
		return context.getAssets().open(name);
	}

	private TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getImei(Context context) {
		try {
			String imei = telephony(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public String getImsi(Context context) {
		try {
			String imsi = telephony(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 设备类型：能打电话的为 phone，否则 pad
	 */
	public String getDeviceType(Context context) {
		return telephony(context).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? "pad" : "phone";
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
