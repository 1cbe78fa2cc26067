/*
 * Shows a payment-success screen filled from a ResponseMessage passed in the launching intent's
 * extras, then routes back to InitialAct with a success message. Both the back key and a
 * re-created instance call sendSuccessResult, which sets the activity result and starts
 * InitialAct. The button gets a SuccessClickListener holding this activity.
 */
package cn.alrovan.pppayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import cn.alrovan.pppayment.global.ResponseMessage;
import cn.alrovan.pppayment.global.Tools;

public class SuccessAct extends Activity {
	ResponseMessage responseMessage;

	/**
	 * With CLEAR_TOP and SINGLE_TOP, an InitialAct already on the stack is brought forward and the
	 * activities above it are cleared, so no second copy is launched.
	 */
	final void sendSuccessResult() {
			Intent callbackInfoIntent = new Intent("intent.action.result.success");
			Bundle mBundle = new Bundle();
			mBundle.putString("zsht_success", "PP快捷支付付款成功！支付金额："
					+ responseMessage.getOrderAmount() + " 元");
			callbackInfoIntent.putExtras(mBundle);
			callbackInfoIntent.setClass(this, InitialAct.class);
			setResult(1,
					callbackInfoIntent);
			callbackInfoIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(callbackInfoIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// resource type 2 is a layout, 1 is a view id
		setContentView(Tools.getResId(this, "zsht_success_page", 2));
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the extras must exist and hold a ResponseMessage under this key, or the
		// calls below throw a NullPointerException.
		responseMessage = (ResponseMessage) bundle
				.getSerializable("bundle_check_phone_responseMessage");
		Button bt = (Button) findViewById(Tools.getResId(this, "zsht_bt_success", 1));
		TextView pointout = (TextView) findViewById(Tools
				.getResId(this, "zsht_tv_success_pointout", 1));

		pointout.setText("支付成功!\n" + "您已购买商品" + responseMessage.getOrderInfo()
				+ "，\n" + "支付总额" + responseMessage.getOrderAmount() + " 元");

		bt.setOnClickListener(new SuccessClickListener(this));
		// A non-null state means the activity is being re-created, so it skips straight to
		// returning the success result.
		if (savedInstanceState != null) {
			sendSuccessResult();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// The back key is consumed by returning true, which stops the default finish-on-back.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			sendSuccessResult();
			returnValue = true;
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Any entry makes the saved Bundle non-null, which onCreate uses as its re-creation
		// signal.
		outState.putBoolean("isDestroy", true); // 只要给outState对象中存入内容即可。
	}
}
