/*
 * Card payment screen. onCreate reads the request, the response and the error list from the intent
 * extras, then initViews binds the views and shows either the credit card fields or the bank card
 * fields, based on the response's card type. Tapping pay disables the button, shows a progress
 * dialog and starts a PayThread. validateCardInfo reports problems by sending title/text messages
 * to messageHandler. Touching the password field opens the in-app numeric keyboard, and back
 * closes that keyboard before it offers the exit dialog.
 */
package cn.alrovan.pppayment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.alrovan.pppayment.global.RequestMessage;
import cn.alrovan.pppayment.global.ResponseMessage;
import cn.alrovan.pppayment.global.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 信用卡支付界面
 */
public class BankcardPayAct extends Activity implements OnClickListener,
		OnTouchListener {
	/**
	 * Stored so that onClick and onTouch can match v.getId() against them.
	 */
	private int payButtonId, validityId, securityCodeId, passwordId, backId;
	/** 支付按钮 */
	Button payButton;
	/** 授权选项 */
	CheckBox authCheckBox;
	/** 有效期框 */
	EditText validityEdit;
	/** 安全码框 */
	EditText securityCodeEdit;
	/** 数字键盘 */
	cn.alrovan.pppayment.keyboard.KeyboardHelper keyboard;
	/** 密码框 */
	TextView passwordView;
	/** 数字键盘区域 */
	public RelativeLayout keyboardLayout;
	/** 持卡人姓名文本框 */
	private TextView nameView;
	/** 收银台最高层 */
	private ScrollView scrollView;
	/**
	 * The view that scrollToView scrolls when the keyboard opens.
	 */
	private LinearLayout linearLayout;
	/** 返回 */
	private TextView backView;
	/** 银行卡号文本框 */
	private TextView numberView;
	/** 等待框 */
	ProgressDialog progressDialog;
	
	RequestMessage requestMessage;
	/** 提示框 */
	Dialog dialog;
	/** 响应报文 */
	ResponseMessage responseMessage;
	/** 错误信息列表 */
	ArrayList errorMessages;
	/** 工具类 */
	Tools tools;
	/**
	 * While false, a focused window with card type "0" opens the keyboard on its own.
	 */
	private boolean retryShown = false;
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Must be created first, because the keyboard helper is built with it.
		tools = new Tools();
		keyboard = new cn.alrovan.pppayment.keyboard.KeyboardHelper(BankcardPayAct.this, tools);
		scrollView = (ScrollView) findViewById(Tools.getResId(this, "zsht_scrollViewLayout", 1));
		linearLayout = (LinearLayout) findViewById(Tools.getResId(this, "zsht_linearLayout", 1));
		payButtonId = Tools.getResId(this, "zsht_bt_checkout_counter_pay_confirm",
				1);
		validityId = Tools
				.getResId(this,
						"zsht_tv_checkout_counter_bankcard_validity", 1);
		securityCodeId = Tools.getResId(this,
				"zsht_tv_checkout_counter_bankcard_security_code", 1);
		passwordId = Tools.getResId(this,
				"zsht_ed_checkout_counter_bankcard_password", 1);
		TextView orderInfoView = (TextView) findViewById(Tools
				.getResId(this, "zsht_tv_checkout_counter_bankcard_orderInfo", 1));
		TextView orderAmtView = (TextView) findViewById(Tools
				.getResId(this, "zsht_tv_checkout_counter_bankcard_orderAmt", 1));
		nameView = (TextView) findViewById(Tools
				.getResId(this, "zsht_tv_checkout_counter_bankcard_name", 1));
		numberView = (TextView) findViewById(Tools
				.getResId(this, "zsht_tv_checkout_counter_bankcard_number", 1));
		validityEdit = (EditText) findViewById(validityId);
		securityCodeEdit = (EditText) findViewById(securityCodeId);
		passwordView = (TextView) findViewById(passwordId);
		backId = Tools.getResId(this,
				"zsht_tv_checkout_counter_bankcard_back", 1);
		backView = (TextView) findViewById(backId);
		payButton = (Button) findViewById(payButtonId);
		keyboardLayout = (RelativeLayout) findViewById(Tools.getResId(this, "zsht_keyboardLayout", 1));
		authCheckBox = (CheckBox) findViewById(Tools.getResId(this, "zsht_cb_nextAuth", 1));
		LinearLayout nameLayout = (LinearLayout) findViewById(Tools.getResId(this, "zsht_bankcard_name_Layout", 1));
		LinearLayout validityLayout = (LinearLayout) findViewById(Tools.getResId(this, "zsht_bankcard_validity_Layout", 1));
		LinearLayout securityCodeLayout = (LinearLayout) findViewById(Tools.getResId(this, "zsht_bankcard_security_code_Layout", 1));
		LinearLayout passwordLayout = (LinearLayout) findViewById(Tools.getResId(this, "zsht_bankcard_password_Layout", 1));
		LinearLayout pointoutLayout = (LinearLayout) findViewById(Tools.getResId(this, "zsht_credit_pointout_Layout", 1));
		
		// responseMessage must already be set, which onCreate does before it calls this method.
		orderInfoView.setText(responseMessage.getOrderInfo());
		orderAmtView.setText("金额: " + responseMessage.getOrderAmount()
				+ " 元");
		// Card type "1" gets the credit card fields; any other value, "0" included, gets the bank
		// card fields with name, password and the authorization box.
		if(responseMessage.getCardType().equals("1")){
			//信用卡
			nameLayout.setVisibility(View.GONE);
			validityLayout.setVisibility(View.VISIBLE);
			securityCodeLayout.setVisibility(View.VISIBLE);
			passwordLayout.setVisibility(View.GONE);
			authCheckBox.setVisibility(View.GONE);
			pointoutLayout.setVisibility(View.VISIBLE);
		}else{
			//银行卡 
			nameLayout.setVisibility(View.VISIBLE);
			validityLayout.setVisibility(View.GONE);
			securityCodeLayout.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.VISIBLE);
			authCheckBox.setVisibility(View.VISIBLE);
			pointoutLayout.setVisibility(View.GONE);
		}
		// Cannot be cancelled by back or an outside touch, so only code can close it, and
		// DismissListener runs when that happens.
		progressDialog = new ProgressDialog(BankcardPayAct.this);
		progressDialog.setMessage("正在支付，请稍后...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(new DismissListener(BankcardPayAct.this));
	}
	/**
	 * 为控件设置监听器
	 */
	private void setListeners() {
		backView.setOnClickListener(this);
		payButton.setOnClickListener(this);
		passwordView.setOnTouchListener(this);
	}
	
	/**
	 * 处理支付界面发来的消息
	 */
	Handler messageHandler = new PayMessageHandler(this);

	/**
	 * 验证信用卡支付信息
	 * 
	 * @return 如果验证过程没有错误返回true，否则返回false。同时通过对话框提示用户。
	 */
	boolean validateCardInfo(String validity, String securityCode, Bundle bundle, Message msg) {
		// The checks run in order, and only the first one that fails sends a dialog message, so
		// msg is sent at most once per call.
		boolean validated = false;
		if (validity.equals("")) {
			sendDialogMessage(bundle, msg, "有效期不能为空",
					"请输入信用卡有效期！");
		} else if (securityCode.equals("")) {
			sendDialogMessage(bundle, msg, "安全码不能为空",
					"请输入信用卡安全码！");
		} else if (validity.length() < 4) {
			sendDialogMessage(bundle, msg, "有效期位数不正确",
					"请输入4位数字有效期，如09/14就输入0914！");
		} else if (securityCode.length() < 3) {
			sendDialogMessage(bundle, msg, "安全码位数不正确",
					"请输入信用卡背面3位数字安全码！");
		} else {
			int month = Integer.parseInt(validity.substring(0, 2));
			int year = Integer.parseInt(validity.substring(2));
			if (month < 1 || month > 12) {
				sendDialogMessage(bundle, msg, "有效期错误",
						"信用卡有效期错误,请重新输入");
			} else {
				SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
				Date d = new Date();
				String date = format.format(d);
				// From the "yyyyMM" text this takes the two-digit year and the month. For "0914"
				// (month 9, year 14), the check passes when the current two-digit year is below
				// 14, or is 14 with the current month at most 9.
				int currentYear = Integer.parseInt(date.substring(2, 4));
				int currentMonth = Integer.parseInt(date.substring(4));
				if (year < currentYear) {
					sendDialogMessage(bundle, msg, "有效期已失效",
							"有效期已失效，请输入合理有效期！");
				} else if (year == currentYear && month < currentMonth) {
					sendDialogMessage(bundle, msg, "有效期已失效",
							"有效期已失效，请输入合理有效期！");
				} else {
					validated = true;
				}
			}
		}
		return validated;
	}
	
	/**
	 * Puts title and text into the caller's bundle, attaches it to msg and hands it to
	 * messageHandler to show.
	 */
	private void sendDialogMessage(Bundle bundle, Message msg, String title, String text){
		bundle.putString("title", title);
		bundle.putString("text", text);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backId) {
			tools.showExitDialog(BankcardPayAct.this, dialog, false, 2);
		} else if (v.getId() == payButtonId) {
			// Stops repeated taps from starting more pay threads.
			payButton.setClickable(false);
			
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			progressDialog.show();
                        new PayThread(this).start();
		}
	}

	/**
	 * 显示数字键盘
	 */
	private void showKeyboard() {
		// Binding and scrolling happen only when the keyboard is not already visible.
		if (!keyboardLayout.isShown()) {
			keyboardLayout.setVisibility(View.VISIBLE);
			keyboard.bind(passwordView);
			scrollToView(scrollView, linearLayout);
		}
	}

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(Tools.getResId(this, "zsht_bankcard_pay", 2));
			getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// These keys must be present in the extras; the casts fail on other types.
			requestMessage = (RequestMessage) bundle
					.getSerializable("bundle_check_phone_requestMessage");
			responseMessage = (ResponseMessage) bundle
					.getSerializable("bundle_check_phone_responseMessage");
			errorMessages = (ArrayList) bundle
					.getSerializable("bundle_myAlrovan_errorMessageList");
			String pay_card = bundle.getString("show_pay_card");
			String cardholder_name = bundle.getString("show_cardholedr_name");

			// Must run before setListeners and before number and name are set, because both use
			// the fields it assigns.
			initViews();
			setListeners();
			if(pay_card != null){
				// The card text is split on spaces, and only the first two pieces are shown,
				// joined together, e.g. "AAAA BBBB CCCC" becomes "AAAABBBB"; it needs at least one
				// space.
				String[] parts = pay_card.split(" ");
				numberView.setText(parts[0] + parts[1]);
			}
			if(cardholder_name != null){
				nameView.setText(cardholder_name);
			}
			// A non-null saved state means the screen was recreated, so the user is told to pay
			// again.
			if(savedInstanceState != null){
				tools.showMessageDialog(BankcardPayAct.this, dialog, "订单未完成", "请重新支付！", true);
			}
		}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the password view is given this listener in setListeners. Returning true consumes
		// the touch, so the view's own touch handling does not run.
		if (v.getId() == passwordId) {
			showKeyboard();
		} else {
			keyboardLayout.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		// Reads the code from the event rather than the keyCode parameter.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// The first back press closes the keyboard and a later one opens the exit dialog.
			if (keyboardLayout.isShown()) {
				keyboardLayout.setVisibility(View.GONE);
			} else {
				tools.showExitDialog(BankcardPayAct.this, dialog, false, 2);
			}
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate only checks that the restored bundle is non-null, not this flag.
		outState.putBoolean("isDestroy", true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only card type "0" opens the keyboard; with type "1" the password row is hidden.
		if(hasFocus && responseMessage.getCardType().equals("0") && !retryShown){
			showKeyboard();
		}
	}
	
	/**
	 * Posting the work makes it run after the pending layout, so the measured height includes the
	 * keyboard that was just made visible.
	 */
	public void scrollToView(final View scroll, final View target) {

	    Handler mHandler = new Handler();
	    mHandler.post(new Runnable() {
	        @Override
	        public void run(){
	            // For example, a target 1200 high inside a scroll view 800 high gives scrollTo(0,
	            // 400); a negative offset resets to the top.
	            int offset = target.getMeasuredHeight() - scroll.getHeight();
	            if(offset < 0) {
	                target.scrollTo(0, 0);
	            } else {
	                target.scrollTo(0, offset);
	            }
	        }
	    });
	}
}
