package cn.norvato.aow;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SysUtil {
	private Context mContext;

	public SysUtil(Context context) {
		mContext = context;
	}

	private TelephonyManager getTelephony() {
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// 设备号 (IMEI)，取不到时为空串
	public String getMobileID() {
		try {
			String id = getTelephony().getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public String getPhoneNumber() {
		try {
			String number = getTelephony().getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	public String getSubscriberId() {
		try {
			String id = getTelephony().getSubscriberId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	public String getVersionName() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
