/*
 * The README's plug-in start command: a merchant's call of the PP payment plug-in in
 * Robolectric (its host here), with the stand-in gateway holding one order; prints what the
 * payer sees on the first screen.
 */
package hosts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.alrovan.pppayment.InitialAct;
import cn.alrovan.pppayment.UserMessageAct;
import cn.alrovan.pppayment.global.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginRun {
	@Test
	public void start() throws Exception {
		StandInServer.start();
		PpGateway.registerOrder("PP20261210001", "钻石礼包", "12.00");
		Intent order = new Intent().putExtra("zsht_bundle_orders", "PP20261210001").putExtra("zsht_bundle_phone", "13800138000");
		InitialAct initial = Robolectric.buildActivity(InitialAct.class, order).setup().get();
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(initial).getNextStartedActivity();
			Thread.sleep(20);
		}
		if (next == null) {
			System.out.println("the plug-in opened no screen");
			return;
		}
		UserMessageAct screen = Robolectric.buildActivity(UserMessageAct.class, next).setup().get();
		for (String name : new String[] { "zsht_tv_pay_orderInfo", "zsht_tv_pay_orderAmt", "zsht_ed_user_message_phone_number" }) {
			TextView view = screen.findViewById(Tools.getResId(screen, name, 1));
			System.out.println(name + ": " + view.getText());
		}
	}
}
