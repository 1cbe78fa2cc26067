package cn.alrovan.pppayment;

import static cn.alrovan.pppayment.PluginFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import hosts.PpGateway;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {
	@Before
	public void setUp() throws Exception {
		PluginFlow.setUp();
	}

	@Test
	public void startOpensUserMessageWithTheOrder() {
		UserMessageAct act = userMessage(start(ORDER).get());
		assertEquals("钻石礼包", ((TextView) view(act, "zsht_tv_pay_orderInfo")).getText().toString());
		assertEquals("金额: 12.00 元", ((TextView) view(act, "zsht_tv_pay_orderAmt")).getText().toString());
		assertEquals(PHONE, act.phoneEdit.getText().toString());

		// turned while the alert shows: the recreated screen loads again
		PpGateway.setSilent(true);
		ActivityController<InitialAct> turned = start(ORDER);
		await(() -> turned.get().alertDialog.isShowing());
		PpGateway.setSilent(false);
		turned.recreate();
		assertEquals(UserMessageAct.class.getName(), nextStarted(turned.get()).getComponent().getClassName());
	}

	private static AlertDialog initialAlert(InitialAct initial) {
		await(() -> initial.alertDialog.isShowing());
		return initial.alertDialog;
	}

	private static void assertRefused(String order, String expected) {
		ActivityController<InitialAct> initial = start(order);
		AlertDialog alert = initialAlert(initial.get());
		assertEquals(expected, message(alert).toString());
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(initial.get().isFinishing());
		assertEquals(-2, shadowOf(initial.get()).getResultCode());
	}

	@Test
	public void startRefusedShowsTheReasonAndEndsWithCancel() {
		assertRefused("unknown", "订单不存在");
		PpGateway.setSilent(true);
		assertRefused(ORDER, "网络异常，请稍后再试。");
		PpGateway.setSilent(false);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertRefused(ORDER, "网络未连接，请检查网络设置后重试！");
	}

	@Test
	public void updateThatCannotBeInstalledCarriesOn() {
		PpGateway.setUpdate("2", "not an apk".getBytes());
		InitialAct initial = start(ORDER).get();
		AlertDialog alert = initialAlert(initial);
		assertEquals("您将使用1.0版本继续支付！", message(alert).toString());
		assertTrue(new File(initial.getFilesDir(), "pp_payment_1.0.apk").exists());
		press(alert, DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(initial.getFilesDir(), "pp_payment_1.0.apk").exists());
		assertEquals(UserMessageAct.class.getName(), nextStarted(initial).getComponent().getClassName());
	}

	@Test
	public void signedCardGoesStraightToPayment() {
		BankcardPayAct pay = payScreen(start(ORDER), "0");
		assertEquals("招商银行(**0007)", ((TextView) view(pay, "zsht_tv_checkout_counter_bankcard_number")).getText().toString());
		assertEquals("*三", ((TextView) view(pay, "zsht_tv_checkout_counter_bankcard_name")).getText().toString());
	}

	@Test
	public void unsignedCardIsConfirmedBySmsCode() {
		PpGateway.registerCard(CARD, "招商银行", "0", false);
		UserMessageAct act = userMessage(start(ORDER).get());
		fill(act, CARD, ID, "张三", PHONE, true);
		act.confirmButton.performClick();
		await(() -> act.authCodeLayout.getVisibility() == View.VISIBLE);
		assertEquals("60", act.authCodeButton.getText().toString());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("59", act.authCodeButton.getText().toString());

		act.authCodeEdit.setText("000000".equals(PpGateway.smsCodeSentTo(PHONE)) ? "111111" : "000000");
		AlertDialog wrong = confirmToDialog(act);
		assertEquals("短信验证码错误", shadowOf(wrong).getTitle().toString());
		press(wrong, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(act.authCodeEdit.isFocused());

		// the gateway's SMS arrives and SmsObserver fills the code in
		act.authCodeEdit.setText("");
		SmsInbox.body = "您的支付验证码为" + PpGateway.smsCodeSentTo(PHONE) + "，请勿泄露";
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		act.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		await(() -> act.authCodeEdit.getText().toString().equals(PpGateway.smsCodeSentTo(PHONE)));
		act.confirmButton.performClick();
		Intent pay = nextStarted(act);
		assertEquals(BankcardPayAct.class.getName(), pay.getComponent().getClassName());
		assertEquals("招商银行 (**0007)", pay.getStringExtra("show_pay_card"));
	}

	/** The phone's SMS inbox: one message, from one of the gateway's numbers. */
	public static class SmsInbox extends ContentProvider {
		static String body;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
			if (uri.toString().equals("content://sms/inbox") && Arrays.asList(args).contains("95588")) {
				cursor.addRow(new Object[] { body });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void refusedInputShowsItsMessageAndPutsTheCursorThere() {
		UserMessageAct act = userMessage(start(ORDER).get());
		Object[][] cases = { { "", "", "", "", "输入项不能为空", act.cardNumberEdit },
				{ "", ID, "张三", PHONE, "银行卡号不能为空", act.cardNumberEdit },
				{ CARD, "", "张三", PHONE, "身份证号不能为空", act.idNumberEdit },
				{ CARD, ID, "", PHONE, "姓名不能为空", act.realNameEdit },
				{ CARD, ID, "张三", "", "手机号不能为空", act.phoneEdit },
				{ "6225880137000005", ID, "张三", PHONE, "银行卡号错误", act.cardNumberEdit },
				{ CARD, "110105194912310021", "张三", PHONE, "身份证号错误", act.idNumberEdit },
				{ CARD, ID, "张", PHONE, "姓名错误", act.realNameEdit },
				{ CARD, ID, "Zhang", PHONE, "姓名错误", act.realNameEdit },
				{ CARD, ID, "张三", "1380013800", "无效手机号码", act.phoneEdit } };
		for (Object[] c : cases) {
			act.cardNumberEdit.requestFocus();
			fill(act, (String) c[0], (String) c[1], (String) c[2], (String) c[3], true);
			act.authCodeEdit.requestFocus();
			assertEquals(c[4], shadowOf(confirmToDialog(act)).getTitle().toString());
			assertTrue((String) c[4], ((View) c[5]).isFocused());
		}
		fill(act, CARD, ID, "张三", PHONE, false);
		assertEquals("请勾选《银行卡支付协议》", shadowOf(confirmToDialog(act)).getTitle().toString());
		fill(act, "6225880137000015", ID, "张三", PHONE, true);
		AlertDialog refused = confirmToDialog(act);
		assertEquals("银行卡号错误", shadowOf(refused).getTitle().toString());
		act.authCodeEdit.requestFocus();
		press(refused, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(act.cardNumberEdit.isFocused());
	}

	@Test
	public void agreementLinkOpensTheText() {
		UserMessageAct act = userMessage(start(ORDER).get());
		view(act, "zsht_tv_bankcard_agreement").performClick();
		Intent intent = nextStarted(act);
		BankcardAgreement agreement = Robolectric.buildActivity(BankcardAgreement.class, intent).setup().get();
		await(() -> agreement.agreementText.getText().toString().startsWith("银行卡支付协议"));
		view(agreement, "zsht_tv_bankcard_agreement_back").performClick();
		assertTrue(agreement.isFinishing());
	}

	private static void typeOnPad(BankcardPayAct pay, String digits) {
		pay.passwordView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 0, 0, 0));
		for (char c : digits.toCharArray()) {
			view(pay, "zsht_key_" + c).performClick();
		}
	}

	@Test
	public void debitCardPaysWithPasswordAndSucceeds() {
		ActivityController<InitialAct> initial = start(ORDER);
		BankcardPayAct pay = payScreen(initial, "0");
		typeOnPad(pay, "1234567");
		assertEquals("123456", pay.passwordView.getText().toString());

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		pay.payButton.performClick();
		AlertDialog refused = nextAlert(before);
		assertEquals("余额不足，支付失败", message(refused).toString());
		assertTrue(pay.payButton.isClickable());

		PpGateway.setPaid(ORDER);
		pay.payButton.performClick();
		Intent success = nextStarted(pay);
		SuccessAct done = Robolectric.buildActivity(SuccessAct.class, success).setup().get();
		assertEquals("支付成功!\n您已购买商品钻石礼包，\n支付总额12.00 元",
				((TextView) view(done, "zsht_tv_success_pointout")).getText().toString());
		view(done, "zsht_bt_success").performClick();
		initial.newIntent(shadowOf(done).getNextStartedActivity());
		assertTrue(initial.get().isFinishing());
		assertEquals(1, shadowOf(initial.get()).getResultCode());
	}

	@Test
	public void creditCardChecksValidityAndSecurityCode() {
		BankcardPayAct pay = payScreen(start(ORDER), "1");
		String[][] cases = { { "", "123", "有效期不能为空" }, { "1299", "", "安全码不能为空" },
				{ "129", "123", "有效期位数不正确" }, { "1299", "12", "安全码位数不正确" },
				{ "1399", "123", "有效期错误" }, { "0120", "123", "有效期已失效" },
				{ "1299", "123", "支付失败" } };
		for (String[] c : cases) {
			pay.validityEdit.setText(c[0]);
			pay.securityCodeEdit.setText(c[1]);
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			pay.payButton.performClick();
			assertEquals(c[2], shadowOf(nextAlert(before)).getTitle().toString());
		}
	}

	@Test
	public void backOnUserMessageEndsThePaymentWithCancel() {
		ActivityController<InitialAct> initial = start(ORDER);
		UserMessageAct act = userMessage(initial.get());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		initial.newIntent(shadowOf(act).getNextStartedActivity());
		assertEquals(-2, shadowOf(initial.get()).getResultCode());
		assertTrue(initial.get().isFinishing());
	}

	@Test
	public void backOnPaymentReturnsToUserMessage() {
		BankcardPayAct pay = payScreen(start(ORDER), "1");
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(pay.isFinishing());
		assertEquals(2, shadowOf(pay).getResultCode());
	}
}
