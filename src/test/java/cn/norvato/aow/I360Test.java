package cn.norvato.aow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jaldano.aow.library.aow;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import hosts.ShadowI360;
import hosts.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowI360.class, instrumentedPackages = "cn.norvato.aow")
public class I360Test {
	private static final String ORDER = "{\"product name\":\"gold\",\"productid\":\"p1\",\"amount\":\"600\","
			+ "\"notifyuri\":\"http://127.0.0.1/notify\",\"app name\":\"aow\",\"ext1\":\"e1\","
			+ "\"apporderid\":\"o1\",\"rate\":\"10\"}";

	private ShadowActivity activity;
	private I360 s;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		ShadowI360.calls.clear();
		Matrix.signIn(null);
		Matrix.setPaid(false);
		activity = shadowOf(Robolectric.buildActivity(aow.class).setup().get());
		s = (I360) I360.rtnObject();
	}

	/** Idles the main looper until the engine has been called with {@code call}. */
	private static void awaitCall(String call) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!ShadowI360.calls.contains(call)) {
			if (System.currentTimeMillis() > end) {
				fail("no " + call + " in " + ShadowI360.calls);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private Intent nextSdkScreen() {
		Intent intent = activity.getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void logIn() throws InterruptedException {
		StandInServer.registerUser("tok1", "u1", "Li");
		Matrix.signIn("tok1");
		s.Login();
		awaitCall("OnLogin(0,u1)");
	}

	@Test
	public void loginAsksTheAppServerForTheUser() throws Exception {
		logIn();
		assertEquals(257, nextSdkScreen().getIntExtra("function_code", 0));
		assertEquals("u1", s._strUserId);
		assertEquals("Li", s._strUserName);
		assertEquals("tok1", s._strToken);
	}

	@Test
	public void closedLoginScreenCancels() throws Exception {
		s.Login();
		awaitCall("OnLogin(-1,Cancel)");
	}

	@Test
	public void tokenRefusedByTheAppServerFails() throws Exception {
		Matrix.signIn("unknown-token");
		s.Login();
		awaitCall("OnLogin(-1,Fail)");
		assertEquals("从应用服务器获取用户信息失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", s._strUserId);

		// no app server named in the manifest
		ShadowI360.calls.clear();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.jaldano.aow")
				.applicationInfo.metaData.remove("APP_SERVER_USER_INFO");
		s.Login();
		awaitCall("OnLogin(-1,Fail)");
	}

	@Test
	public void payWhenLoggedOutLogsInFirstAndKeepsTheOrder() throws Exception {
		s.Pay(ORDER);
		awaitCall("OnLogin(-1,Cancel)");
		assertEquals(257, nextSdkScreen().getIntExtra("function_code", 0));
		assertEquals(ORDER, s._strOrderInfo);
		assertTrue(ShadowI360.calls.toString(), ShadowI360.calls.stream().noneMatch(c -> c.startsWith("OnPay")));
	}

	@Test
	public void payOpensThePayScreenAndReportsItsAnswer() throws Exception {
		logIn();
		activity.clearNextStartedActivities();
		s.Pay(ORDER);
		awaitCall("OnPay(1," + ORDER + ")");
		Intent pay = nextSdkScreen();
		assertEquals(1025, pay.getIntExtra("function_code", 0));
		assertEquals("600", pay.getStringExtra("amount"));
		assertEquals("p1", pay.getStringExtra("product_id"));
		assertEquals("10", pay.getStringExtra("rate"));
		assertEquals("http://127.0.0.1/notify", pay.getStringExtra("notify_uri"));
		assertEquals("aow", pay.getStringExtra("app_name"));
		assertEquals("e1", pay.getStringExtra("app_ext_1"));
		assertEquals("tok1", pay.getStringExtra("access_token"));
		assertEquals("u1", pay.getStringExtra("app_user_id"));

		Matrix.setPaid(true);
		s.Pay(ORDER);
		awaitCall("OnPay(0," + ORDER + ")");
	}

	@Test
	public void logoutAfterLoginReportsSuccess() throws Exception {
		logIn();
		s.Logout();
		awaitCall("OnLogout(0,退出成功)");
		assertEquals("", s._strUserId);
		assertEquals("", s._strToken);
	}

	@Test
	public void authorizationCodeAnswerGoesToTheEngine() {
		s.onFinished("{\"errno\":0,\"data\":{\"code\":\"abc\"}}");
		s.onFinished("");
		assertEquals("[OnGetUserInfo(0,abc), OnGetUserInfo(-1,)]", ShadowI360.calls.toString());
	}
}
