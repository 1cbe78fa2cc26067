package cn.alrovan.pppayment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import cn.alrovan.pppayment.global.Tools;

import hosts.PpGateway;
import hosts.StandInServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the plug-in the way a merchant app and a payer do. */
class PluginFlow {
	static final String ORDER = "PP20261210001";
	static final String PHONE = "13800138000";
	static final String CARD = "6225880137000007";
	static final String ID = "11010519491231002X";

	static void setUp() throws Exception {
		StandInServer.start();
		PpGateway.reset();
		PpGateway.registerOrder(ORDER, "钻石礼包", "12.00");
	}

	/** Runs the main looper until the condition holds; background threads work meanwhile. */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static ActivityController<InitialAct> start(String order) {
		Intent intent = new Intent().putExtra("zsht_bundle_orders", order).putExtra("zsht_bundle_phone", PHONE);
		return Robolectric.buildActivity(InitialAct.class, intent).setup();
	}

	/** Waits for the activity to start another one and returns that intent. */
	static Intent nextStarted(Activity activity) {
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for a new alert dialog to show (one other than before). */
	static AlertDialog nextAlert(AlertDialog before) {
		await(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != before && latest != null && latest.isShowing() && !(latest instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button; the dialog handles it on the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static CharSequence message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	static UserMessageAct userMessage(InitialAct initial) {
		Intent intent = nextStarted(initial);
		assertNotNull(intent.getComponent());
		return Robolectric.buildActivity(UserMessageAct.class, intent).setup().get();
	}

	static <T extends android.view.View> T view(Activity act, String name) {
		T view = act.findViewById(Tools.getResId(act, name, 1));
		assertNotNull(name, view);
		return view;
	}

	static void fill(UserMessageAct act, String card, String id, String name, String phone, boolean agreed) {
		act.cardNumberEdit.setText(card);
		act.idNumberEdit.setText(id);
		act.realNameEdit.setText(name);
		act.phoneEdit.setText(phone);
		((CheckBox) view(act, "zsht_cb_bankcard_agreement")).setChecked(agreed);
	}

	/** Presses Confirm and returns the dialog it leads to. */
	static AlertDialog confirmToDialog(UserMessageAct act) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		act.confirmButton.performClick();
		return nextAlert(before);
	}

	/** From the start to the pay screen with a registered card. */
	static BankcardPayAct payScreen(ActivityController<InitialAct> initial, String cardType) {
		PpGateway.registerCard(CARD, "招商银行", cardType, true);
		UserMessageAct act = userMessage(initial.get());
		fill(act, CARD, ID, "张三", PHONE, true);
		act.confirmButton.performClick();
		Intent intent = nextStarted(act);
		return Robolectric.buildActivity(BankcardPayAct.class, intent).setup().get();
	}
}
