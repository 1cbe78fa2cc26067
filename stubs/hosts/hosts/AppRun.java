/*
 * The README's start command: starts the app's main activity in Robolectric (its host here)
 * with the stand-in server running, and prints what shows.
 */
package hosts;

import android.app.Activity;

import cn.norvato.aow.I360;

import com.jaldano.aow.library.aow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRun {
	@Test
	public void start() throws Exception {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(aow.class).setup().get();
		System.out.println("started: " + activity.getClass().getName() + " \"" + aow.getAppName() + "\""
				+ ", 360 bridge: " + I360.rtnObject());
	}
}
