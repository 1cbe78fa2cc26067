package cn.norvato.aow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jaldano.aow.library.aow;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers that all act through the aow instance, so they need aow.getInstance() to be
 * non-null.
 */
public class DeviceHelper {

    /**
     * Cached after the first successful getMetaData call and reused for the life of the process.
     */
    private static Bundle metaData = null;

    public static void restart() {
        Intent intent = new Intent(aow.getInstance(), aow.class);
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing aow and delivers the
        // intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        aow.getInstance().startActivity(intent);
    }

    /**
     * Returns "" on any failure, e.g. null input or a malformed "%" escape. "a%20b" decodes to "a
     * b".
     */
    public static String URLDecode(String _url) {
        String url = "";
        try {
            url = URLDecoder.decode(_url, "utf-8");
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Returns "" on failure. "a b" encodes to "a+b".
     */
    public static String URLEncode(String _url) {
        String url = "";
        try {
            url = URLEncoder.encode(_url, "utf-8");
        } catch (Exception e) {
        }
        return url;
    }

    public static void openUrl(String strUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        aow.getInstance().startActivity(intent);
    }

    public static void backToHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);

        home.addCategory(Intent.CATEGORY_HOME);

        // NEW_TASK lets the home screen start in its own task.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        aow.getInstance().startActivity(home);
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Only Chinese is split by region: "zh" with "CN" gives "zh-CN", any other region gives
     * "zh-TW". Other languages are returned as the bare code, e.g. "en".
     */
    public static String getLanguage() {
        String strLang = Locale.getDefault().getLanguage();
        if (strLang.equals("zh")) {
            strLang += "-" + Locale.getDefault().getCountry();
            if (! strLang.equals("zh-CN"))
                strLang = "zh-TW";
        }

        return strLang;
    }

    /**
     * Prefers the telephony ID and falls back to the Wi-Fi MAC only when Wi-Fi is on. If neither
     * is found, Java concatenation turns null into "nulluuid".
     */
    public static String getDeviceId() {
        String deviceID = "";
        try {
            TelephonyManager tm = (TelephonyManager)aow.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            deviceID = tm.getDeviceId();
            if (deviceID == null || deviceID.length() == 0) {
                WifiManager wifi = (WifiManager)aow.getInstance().getSystemService(Context.WIFI_SERVICE);
                if (wifi.isWifiEnabled()) {
                    WifiInfo info = wifi.getConnectionInfo();
                    deviceID = info.getMacAddress();
                }
            } else {
                // For either of these two values a previously stored ID is used if present. Any
                // other non-empty ID is stored for later calls.
                if (deviceID.equals("111111111111111") || deviceID.equals("000000000000000")) {
                    String deviceIDTemp = getValue("deviceID");
                    if (deviceIDTemp != null && deviceIDTemp.length() > 0)
                        deviceID = deviceIDTemp;
                } else
                    setValue("deviceID", deviceID);
            }
        }
        catch (Exception e) {
            
        }
        // Always suffixed, e.g. "abc" becomes "abcuuid". Errors are swallowed and return whatever
        // was found so far.
        return deviceID + "uuid";
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    static public void createShortCut() {
        aow theActivity = aow.getInstance();
        try {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 快捷方式的名称
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, aow.getAppName());
            // With "duplicate" false the launcher is asked not to add a second shortcut with the
            // same name.
            shortcut.putExtra("duplicate", false); // 不允许重复创建

            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(theActivity, aow.class.getName());
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(theActivity, aow.getAppIcon());
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

            theActivity.sendBroadcast(shortcut);
        } catch (Exception e) {
            
        }
    }

    public static void exitApp() {
        // Kills this process immediately, so System.exit normally never runs.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * String values are tried first, then integers. An integer 42 yields "42", but an integer 0
     * counts as absent and yields null, as do missing keys and errors.
     */
    public static String getMetaData(String metaKey) {
        String string = null;
        try {
            if (metaData == null ) {
                aow theActivity = aow.getInstance();
                ApplicationInfo appInfo = theActivity.getPackageManager()
                .getApplicationInfo(theActivity.getPackageName(), PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
            }
            string = metaData.getString(metaKey);
            if (null == string) {
                int nValue = metaData.getInt(metaKey, 0);
                if (nValue != 0)
                    string = String.valueOf(nValue);
            }
        } catch (Exception e) {
            string = null;
        }

        return string;
    }

    public static String getSignCode() {
        String s = null;

        try {
            aow theActivity = aow.getInstance();
            PackageInfo packageInfo = theActivity.getPackageManager().getPackageInfo(
                    theActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] sigs = packageInfo.signatures;
            int nSign = sigs[0].hashCode();
            // Hex hash, a dot, then the first signature's chars. Hash 0x1a2b gives "1a2b."
            // followed by the chars. Null on any error.
            s = String.format(Locale.US, "%x.%s", nSign, sigs[0].toCharsString());
        } catch (Exception e) {
        }
        return s;
    }

    // 发现游戏辅助工具进程时退出自身
    public static void tryKillMyself() {
        Context mContext = aow.getInstance();

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (int i = 0, nSize = processes.size(); i < nSize; i ++) {
            try {
                ActivityManager.RunningAppProcessInfo appProcessInfo = processes.get(i);
                String pkgName = appProcessInfo.processName;
                // Substring matches are case-sensitive, and any match exits the process with
                // status -1.
                if  (pkgName.contains("youxia") || pkgName.contains("paojiao") || pkgName.contains("huluxia")
                        || pkgName.contains("gametools") || pkgName.contains("xxAssistant") || pkgName.contains("bamenshenqi")){
                    System.exit(-1);
                    break;

                }
            } catch (Exception e) {
            }
        }
    }

    // 结束游戏辅助工具进程
    public static void killGameTools() {
        Log.d("debug", "killGameTools Enter");

        Context mContext = aow.getInstance();

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (int i = 0, nSize = processes.size(); i < nSize; i ++) {
            try {
                ActivityManager.RunningAppProcessInfo appProcessInfo = processes.get(i);
                String pkgName = appProcessInfo.processName;
                int importance = appProcessInfo.importance;
                // Throws for process names that are not package names, such as "pkg:remote". The
                // per-item catch skips those entries.
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(pkgName,
                        PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);

                // 过滤掉系统app
                if (importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    if  (pkgName.contains("youxia") || pkgName.contains("paojiao") || pkgName.contains("huluxia")
                            || pkgName.contains("gametools") || pkgName.contains("xxAssistant") || pkgName.contains("bamenshenqi")) {
                        am.killBackgroundProcesses(pkgName);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Kills background processes of non-system apps, sparing names that contain any of the three
     * substrings below.
     */
    public static void killOtherApp() {
        int sdkVersion = Build.VERSION.SDK_INT;
        
        Context mContext = aow.getInstance();
        
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (int i = 0, nSize = processes.size(); i < nSize; i ++) {
            try {
                ActivityManager.RunningAppProcessInfo appProcessInfo = processes.get(i);
                String pkgName = appProcessInfo.processName;
                int importance = appProcessInfo.importance;
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(pkgName,
                        PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
                
                // 过滤掉系统app
                if (importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // killBackgroundProcesses exists only from API 8 (FROYO) on.
                    if (sdkVersion >= Build.VERSION_CODES.FROYO) {
                        // ".aow" keeps this app's own processes from being killed.
                        if (! pkgName.contains(".alipay") && ! pkgName.contains(".aow") && ! pkgName.contains(".input")){
                            am.killBackgroundProcesses(pkgName);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Settings.System values live outside the app's own storage. Failures, such as a missing write
     * permission, are swallowed.
     */
    public static void setValue(String key, String value) {
        try {
            Settings.System.putString(aow.getInstance().getContentResolver(), key, value);
        } catch (Exception e) {
        }
    }

    public static String getValue(String key) {
        String value = null;
        try {
            value = Settings.System.getString(aow.getInstance().getContentResolver(), key);
        } catch (Exception e) {
        }
        return value;
    }
    
    /**
     * Returns 1 or 0 rather than boolean. 0 also means the check failed.
     */
    public static int isWifiEnabled() {
        int value = 0;
        try {
            WifiManager wm = (WifiManager) aow.getInstance()
            .getSystemService(Context.WIFI_SERVICE);
            boolean isWifiEnabled = wm.isWifiEnabled();
            if (isWifiEnabled)
                value = 1;
        } catch (Exception e) {
        }
        return value;
    }
    

    public static String getVersionName() {
        String versionName = "";
        try {
            String pName = aow.getInstance().getPackageName();
            PackageInfo pinfo = aow.getInstance().getPackageManager()
            .getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
            versionName = pinfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static int getVersionCode() {
        int code = 0;
        try {
            String pName = aow.getInstance().getPackageName();
            PackageInfo pinfo = aow.getInstance().getPackageManager()
            .getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
            code = pinfo.versionCode;
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * Returns 0 only when a network is known and not connected. With no ConnectivityManager, or
     * with no network list at all, it returns 1.
     */
    public static int isConnectingToInternet() {
        int ret = 1;
        ConnectivityManager connectivity = (ConnectivityManager) aow
        .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                // 没有活动网络时检查所有网络是否有已连接的
                NetworkInfo[] infos = connectivity.getAllNetworkInfo();
                if (infos != null && infos.length > 0) {
                    for (int i = 0; i < infos.length; i++) {
                        if (infos[i].getState() == NetworkInfo.State.CONNECTED)
                            return ret;
                    }
                    return 0;
                }
            } else if (info.getState() != NetworkInfo.State.CONNECTED) {
                return 0;
            }
        }
        return ret;
    }

    /**
     * May return null or empty when the SIM does not expose a number.
     */
    public static String getPhoneNumber() {
        TelephonyManager telManager = (TelephonyManager) aow.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getLine1Number();
    }
    
    /**
     * Implemented in native code, which must be loaded before calling.
     */
    public static native void onAndroidCallback(String strCallback, String strJsonParam);
}
