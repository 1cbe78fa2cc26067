package cn.norvato.aow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jaldano.aow.R;
import com.jaldano.aow.library.aow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {
	/** Robolectric's ActivityManager keeps only the last killed package: this one keeps them all. */
	@Implements(ActivityManager.class)
	public static class KillRecordingActivityManager extends ShadowActivityManager {
		static final List<String> killed = new ArrayList<>();

		@Implementation
		@Override
		protected void killBackgroundProcesses(String packageName) {
			killed.add(packageName);
		}
	}

	private aow activity;
	private Application app;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(aow.class).setup().get();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void urlEncodeAndDecode() {
		String encoded = DeviceHelper.URLEncode("a b&c=中");
		assertEquals("a+b%26c%3D%E4%B8%AD", encoded);
		assertEquals("a b&c=中", DeviceHelper.URLDecode(encoded));
		assertEquals("", DeviceHelper.URLDecode("%zz"));
	}

	@Test
	public void countryAndLanguage() {
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			assertEquals("CN", DeviceHelper.getCountry());
			assertEquals("zh-CN", DeviceHelper.getLanguage());
			Locale.setDefault(Locale.TRADITIONAL_CHINESE);
			assertEquals("zh-TW", DeviceHelper.getLanguage());
			Locale.setDefault(new Locale("zh", "HK"));
			assertEquals("zh-TW", DeviceHelper.getLanguage());
			Locale.setDefault(Locale.US);
			assertEquals("en", DeviceHelper.getLanguage());
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void deviceIdWithItsFallbacksNameAndVersion() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		assertEquals("860000000000001uuid", DeviceHelper.getDeviceId());
		assertEquals("860000000000001", DeviceHelper.getValue("deviceID"));

		shadowOf(tm).setDeviceId("000000000000000");
		assertEquals("860000000000001uuid", DeviceHelper.getDeviceId());

		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(tm).setDeviceId(null);
		assertEquals("aa:bb:cc:dd:ee:ffuuid", DeviceHelper.getDeviceId());

		assertEquals(Build.MODEL, DeviceHelper.getDeviceName());
		assertEquals(Build.VERSION.RELEASE, DeviceHelper.getDeviceVersion());
	}

	@Test
	public void versionMetaDataAndSignCode() {
		assertEquals("1.0", DeviceHelper.getVersionName());
		assertEquals(1, DeviceHelper.getVersionCode());
		assertEquals("aow360appkey", DeviceHelper.getMetaData("QHOPENSDK_APPKEY"));
		assertNull(DeviceHelper.getMetaData("NO_SUCH_KEY"));

		Signature sig = new Signature("0a1b2c");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { sig };
		assertEquals(Integer.toHexString(sig.hashCode()) + ".0a1b2c", DeviceHelper.getSignCode());
	}

	@Test
	public void settingsSetAndGet() {
		assertNull(DeviceHelper.getValue("aowKey"));
		DeviceHelper.setValue("aowKey", "v1");
		assertEquals("v1", DeviceHelper.getValue("aowKey"));
	}

	@Test
	public void wifiNetworkAndPhoneNumber() {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		assertEquals(1, DeviceHelper.isWifiEnabled());
		wifi.setWifiEnabled(false);
		assertEquals(0, DeviceHelper.isWifiEnabled());

		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		assertEquals(1, DeviceHelper.isConnectingToInternet());
		cm.setActiveNetworkInfo(null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		assertEquals(1, DeviceHelper.isConnectingToInternet());
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, DeviceHelper.isConnectingToInternet());

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000000");
		assertEquals("13800000000", DeviceHelper.getPhoneNumber());
	}

	@Test
	public void restartOpenUrlHomeAndShortcut() {
		ShadowActivity screen = shadowOf(activity);
		DeviceHelper.restart();
		Intent restart = screen.getNextStartedActivity();
		assertEquals(aow.class.getName(), restart.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, restart.getFlags());

		DeviceHelper.openUrl("http://example.com/a?b=1");
		Intent view = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/a?b=1", view.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, view.getFlags());

		DeviceHelper.backToHome();
		Intent home = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());

		DeviceHelper.createShortCut();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		Intent shortcut = sent.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(aow.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	@Config(shadows = KillRecordingActivityManager.class)
	public void killGameToolsAndOtherApps() {
		install("com.youxia.box", 0);
		install("com.huluxia.gametool", ApplicationInfo.FLAG_SYSTEM);
		install("com.paojiao.helper", 0);
		install("com.example.other", 0);
		install("com.eg.alipay.wallet", 0);
		install("com.sohu.inputmethod", 0);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
				process("com.youxia.box", 400),
				process("com.huluxia.gametool", 400),
				process("com.paojiao.helper", 50),
				process("com.bamenshenqi.notinstalled", 400),
				process("com.example.other", 100),
				process("com.eg.alipay.wallet", 400),
				process("com.sohu.inputmethod", 400),
				process(app.getPackageName(), 100)));

		KillRecordingActivityManager.killed.clear();
		DeviceHelper.killGameTools();
		assertEquals(Arrays.asList("com.youxia.box"), KillRecordingActivityManager.killed);

		KillRecordingActivityManager.killed.clear();
		DeviceHelper.killOtherApp();
		assertEquals(Arrays.asList("com.youxia.box", "com.example.other"), KillRecordingActivityManager.killed);
	}

	private void install(String name, int flags) {
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = name;
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = name;
		pkg.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(pkg);
	}

	private static NetworkInfo network(int type, NetworkInfo.State state) {
		return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
	}

	private static RunningAppProcessInfo process(String name, int importance) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, 1, new String[] { name });
		info.importance = importance;
		return info;
	}
}
