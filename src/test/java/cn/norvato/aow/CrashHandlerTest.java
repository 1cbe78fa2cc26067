package cn.norvato.aow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaldano.aow.R;

import hosts.StandInServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	private CrashHandler screen;

	@Before
	public void setUp() {
		synchronized (StandInServer.crashReports) {
			StandInServer.crashReports.clear();
		}
		screen = Robolectric.buildActivity(CrashHandler.class).setup().get();
	}

	@Test
	public void reportPostsTheFieldsAndCloses() throws Exception {
		StandInServer.start();
		screen.findViewById(R.id.report).performClick();
		long end = System.currentTimeMillis() + 10_000;
		while (!screen.isFinishing()) {
			if (System.currentTimeMillis() > end) {
				fail("the report screen did not close");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, StandInServer.crashReports.size());
		Map<String, String> report = StandInServer.crashReports.get(0);
		assertEquals("[Exception, MobileID, PhoneNumber, SubscriberId, AppVersion, SystemInfo]",
				report.keySet().toString());
		assertEquals("12-10 12:00:00.000  1000  1000 I aow     : game started\n"
				+ "12-10 12:00:01.000  1000  1000 E aow     : native crash reported\n", report.get("Exception"));
		assertEquals("1.0", report.get("AppVersion"));
		assertTrue(report.get("SystemInfo"), report.get("SystemInfo").startsWith("Product: "));
	}

	@Test
	public void closeCloses() {
		screen.findViewById(R.id.close).performClick();
		assertTrue(screen.isFinishing());
	}
}
