/*
 * Collects a payer's bank card number, ID number, name and phone, checks them, and then runs a
 * chain of JSON requests through Tools.sendRequest: add a card, query its sign status, send or
 * verify an SMS code, and finally pay. The request methods return 0 for success, -1 when
 * tranresult is not "000000", -10 for an empty or failed response, and -11 when JSON parsing
 * fails. They report to the UI by posting Messages to handler. requestMessage and responseMessage
 * come from the launching Intent and are changed by every request. The flags cardInfoLoaded,
 * authCodeRequired, authClicked and returnedFromAgreement decide which inputs are read and what a
 * confirm click does.
 */
package cn.alrovan.pppayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alrovan.pppayment.global.RequestMessage;
import cn.alrovan.pppayment.global.ResponseMessage;
import cn.alrovan.pppayment.global.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick dispatches by comparing view ids with the int fields below. Those ids are looked up by
 * resource name at runtime, not taken from R constants.
 */
public class UserMessageAct extends Activity implements View.OnClickListener {
	/**
	 * Set in initViews and read only in onClick, so initViews must run before any click can
	 * arrive.
	 */
	private int confirmButtonId, authCodeButtonId, agreementLinkId, backLinkId;
	EditText cardNumberEdit, phoneEdit, idNumberEdit, realNameEdit, authCodeEdit; // 输入框控件
	Button authCodeButton, confirmButton; // 按钮控件
	private TextView backText, agreementText; // 文本控件
	private CheckBox agreementCheckBox; // 多选按钮控件
	private LinearLayout agreementLayout; // 包含多选按钮的布局
	ProgressDialog progressDialog;
	Dialog dialog; // 弹出框对象
	RelativeLayout authCodeLayout; // 包含验证码输入框布局

	/**
	 * These four values are read from the edits in validateInputs, preloaded by restoreSavedInput,
	 * or replaced in showMaskedCard. submitCardInfo copies them into requestMessage.
	 */
	String cardNumber = "";
	String phoneNumber = ""; // 手机号码
	String idNumber = "";
	String realName = "";
	private String authCode = "";
	/**
	 * Built together by buildSmsQuery. Each '?' in selection matches one entry of selectionArgs,
	 * in the same order.
	 */
	String selection; // 查询条件
	String[] selectionArgs; // 查询条件参数
	private SmsObserver smsObserver;
	/**
	 * True when restoreSavedInput prefilled a stored card. validateInputs then skips reading and
	 * checking the card fields. handleTextChange clears it.
	 */
	boolean cardInfoLoaded = false;
	/**
	 * When true, validateInputs reads authCodeEdit and requires a 4- or 6-character code.
	 */
	private boolean authCodeRequired = false;
	private ConfirmThread confirmThread;

	RequestMessage requestMessage;
	ResponseMessage responseMessage;
	Tools tools;

	/**
	 * Shared by showResultDialog, onActivityResult and a confirm click that comes back from the
	 * agreement screen, which shows whatever these hold at that moment.
	 */
	String dialogTitle = "", dialogMessage = "";
	ArrayList errorMessageList;

	/**
	 * onSaveInstanceState always stores true under this key, so any recreated instance reads true
	 * here and shows the "order not complete" message.
	 */
	private boolean isDestroy = false;
	// 定义倒计时线程
	Runnable countDownThread = new CountDownThread(this);
	//定义发送信息的handler，并初始化
	Handler handler = new UserMessageHandler(this);



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化资源ID
		setContentView(Tools.getResId(this, "zsht_user_message", 2));

		//充满屏幕
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 接收数据
		Bundle bundle = this.getIntent().getExtras();
		// The three extras keys must match what the launching screen put in. The casts fail if the
		// stored types differ.
		requestMessage = (RequestMessage) bundle.getSerializable("bundle_check_phone_requestMessage");
		responseMessage = (ResponseMessage) bundle.getSerializable("bundle_check_phone_responseMessage");
		errorMessageList = (ArrayList) bundle.getSerializable("bundle_myAlrovan_errorMessageList");
		// 初始化页面
		this.initViews();
		// 添加监听器
		this.bindListeners();
		// 按钮初始状态
		authCodeButton.setClickable(false);
		// The code button starts greyed and unclickable. startCountdown changes its state later.
		authCodeButton.setTextColor(Color.GRAY);
		// A saved-state Bundle exists only when the activity is recreated, never on a fresh
		// launch.
		if (savedInstanceState != null) {
			isDestroy = savedInstanceState.getBoolean("isDestroy", false);
			if (isDestroy) {
				// 提示订单未完成
				tools.showMessageDialog(this, dialog, "订单未完成", "请重新支付！", true);
			}
		}
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		authCodeLayout = (RelativeLayout) findViewById(Tools.getResId(this, "zsht_authcodeLayout", 1));
		agreementLayout = (LinearLayout) findViewById(Tools.getResId(this, "zsht_layout_agreement", 1));
		authCodeButtonId = Tools.getResId(this, "zsht_bt_user_message_getAuthCode", 1);
		confirmButtonId = Tools.getResId(this, "zsht_bt_user_message_confirm", 1);
		cardNumberEdit = (EditText) findViewById(Tools.getResId(this, "zsht_ed_user_message_bankcard_card_number", 1));
		phoneEdit = (EditText) findViewById(Tools.getResId(this, "zsht_ed_user_message_phone_number", 1));
		idNumberEdit = (EditText) findViewById(Tools.getResId(this, "zsht_ed_user_message_IDnumber", 1));
		realNameEdit = (EditText) findViewById(Tools.getResId(this, "zsht_ed_user_message_realName", 1));
		authCodeEdit = (EditText) findViewById(Tools.getResId(this, "zsht_ed_user_message_authCode", 1));
		// 修改控件属性
		confirmButton = (Button) findViewById(confirmButtonId);
		authCodeButton = (Button) findViewById(authCodeButtonId);
		// The auth-code row stays hidden until an auth flow needs it. handleTextChange and
		// onActivityResult hide it again.
		authCodeLayout.setVisibility(View.GONE);

		// 设置订单信息
		TextView orderInfoText = (TextView) findViewById(Tools.getResId(this, "zsht_tv_pay_orderInfo", 1));
		// 设置订单金额
		TextView orderCodeText = (TextView) findViewById(Tools.getResId(this, "zsht_tv_pay_orderAmt", 1));

		// 获取文本控件
		agreementLinkId = Tools.getResId(this, "zsht_tv_bankcard_agreement", 1);
		agreementText = (TextView) findViewById(agreementLinkId);
		backLinkId = Tools.getResId(this, "zsht_tv_user_message_back", 1);
		backText = (TextView) findViewById(backLinkId);
		agreementCheckBox = (CheckBox) findViewById(Tools.getResId(this, "zsht_cb_bankcard_agreement", 1));
		//实例化工具
		tools = new Tools();
		// 获取文本并设置
		orderInfoText.setText(responseMessage.getOrderInfo());
		orderCodeText.setText("金额: " + responseMessage.getOrderAmount() + " 元");
		// 初始化进度对话框
		progressDialog = new ProgressDialog(UserMessageAct.this);
		// A progress dialog that can't be cancelled stops the user from dismissing it while a
		// request thread is still running. Only code calls dismiss, through showDialog, a confirm
		// click or whatever the handler does.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(new ProgressDismissListener(this));
		// 判断是否已经绑定过银行卡
		restoreSavedInput(); 
	}

	/**
	 * 添加监听器
	 */
	private void bindListeners() {
		// 添加监听器
		agreementText.setOnClickListener(this);
		backText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		authCodeButton.setOnClickListener(this);
		// 为各输入框添加TEXT监听
		phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
		cardNumberEdit.addTextChangedListener(new CardNumberTextWatcher(this));
		idNumberEdit.addTextChangedListener(new IdNumberTextWatcher(this));
		realNameEdit.addTextChangedListener(new RealNameTextWatcher(this));
	}
	/**
	 * Set by onActivityResult when the agreement screen returns without an auth code. The next
	 * confirm click then shows the stored dialog and skips ConfirmThread. Any change routed
	 * through handleTextChange resets it.
	 */
	boolean returnedFromAgreement = false;

	/**
	 * 返回到指定的输入框
	 * 
	 * @param requestFocus
	 */
	void focusField(int requestFocus) {
		// Codes 1–4 focus card, ID, name and phone. Any other value, such as 5 or 10 from
		// validateInputs or 0 from a missing extra, leaves focus unchanged.
		switch (requestFocus) {
		case 1:
			cardNumberEdit.requestFocus();
			break;

		case 2:
			idNumberEdit.requestFocus();
			break;

		case 3:
			realNameEdit.requestFocus();
			break;

		case 4:
			phoneEdit.requestFocus();
			break;
		default:
			break;
		}
	}

	/**
	 * 通过handler向主线程发送消息
	 * 
	 * @param iResult
	 * @param isShowAuth
	 */
	private void postResult(int iResult, boolean isShowAuth) {
		// 发送消息
		Bundle bs = new Bundle();
		// The receiver of what 110003 reads the keys iResult and isShowAuth, so both key names and
		// the what value must stay in step with it.
		Message msg = handler.obtainMessage();
		bs.putInt("iResult", iResult);
		bs.putBoolean("isShowAuth", isShowAuth);
		msg.setData(bs);
		msg.what = 110003;
		handler.sendMessage(msg);
	}

	/**
	 * 显示错误对话框
	 * 
	 * @param iResult
	 *            错误码
	 * @param isHideAuthCode
	 *            是否隐藏验证码输入框
	 */
	final void showResultDialog(int iResult, boolean isHideAuthCode) {
		// Turns a result code into a title and message. For example, iResult -1 with no list match
		// gives "错误", resultInfo and errorNo "-1". Code 0 changes the text only for card status
		// "5". Otherwise it keeps the defaults set here. errorNo is handed to the neutral button's
		// listener.
		dialogTitle = "错误";
		dialogMessage = responseMessage.getResultInfo();
		String errorNo = "-1";

		if (isHideAuthCode) {
			authCodeLayout.setVisibility(View.GONE);
		}

		if (iResult == 0) {
			if (responseMessage.getCardStatus().equals("5")) {
				dialogTitle = "此卡已冻结";
				dialogMessage = "添加银行卡已成功，但银行卡"
						+ responseMessage.getCardNumber() + " 已冻结，请使用其他银行卡支付！";
				errorNo = "0";
			}
		} else if (iResult == -1) {
			if (tools.findErrorMessage(this, responseMessage.getTranResult(), errorMessageList, responseMessage)) {
				dialogTitle = responseMessage.errorTitle;
				dialogMessage = responseMessage.errorText;
				// A list match whose text is null or empty falls back to the server's resultInfo,
				// so the dialog never shows a blank body.
				if (dialogMessage == null || dialogMessage.equals(""))
					dialogMessage = responseMessage.getResultInfo();
				errorNo = responseMessage.errorNo;
			} else {
				dialogMessage = responseMessage.getResultInfo();
				dialogTitle = "错误";
				errorNo = "-1";
			}
		} else if (iResult == -10) {
			dialogTitle = "网络异常";
			dialogMessage = "网络异常，请稍后再试。";
		} else if (iResult == -11) {
			dialogTitle = "错误";
			dialogMessage = "数据解析失败！";
		} else {
			dialogTitle = "错误";
			dialogMessage = "请重新支付！";
		}
		// The dialog can't be cancelled. Back and other keys go to DialogKeyListener, and the
		// neutral button is the only way out.
		AlertDialog.Builder b = new AlertDialog.Builder(UserMessageAct.this);
		b.setTitle(dialogTitle).setMessage(dialogMessage)
				.setNeutralButton("确定", new ResultDialogClickListener(this, errorNo))
				.setOnKeyListener(new DialogKeyListener(this)).setCancelable(false);
		showDialog(b);
	}

	/**
	 * 显示对话框
	 * 
	 * @param builder
	 */
	private void showDialog(AlertDialog.Builder builder) {
		// Only one dialog is shown at a time: any earlier dialog and the progress dialog are
		// dismissed before the new one appears.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = builder.create();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		dialog.show();
	}

	/**
	 * 发送错误消息
	 * 
	 * @param bundle
	 * @param msg
	 * @param title
	 * @param text
	 * @param requestFocus
	 */
	final void postErrorMessage(Bundle bundle, Message msg, String title,
			String text, int requestFocus) {
		// The caller supplies msg with its what already set (validateInputs uses 110004). Each msg
		// is sent once, because every caller returns right after.
		bundle.putString("title", title);
		bundle.putString("text", text);
		bundle.putInt("requestFocus", requestFocus);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 输入框TEXT监听处理
	 * 
	 * @param edit
	 * @param editable
	 * @param savedText
	 */
	final void handleTextChange(EditText edit, Editable editable,
			String savedText) {
		// Example: after a stored card was loaded, deleting one character from the phone field
		// makes the lengths differ. That clears card, ID, name and code, shows the agreement row
		// and hides the code row. If the field became empty, the edits are kept but the flags are
		// still reset.
		returnedFromAgreement = false;
		if ((cardInfoLoaded && editable.length() != savedText.length())
				|| authClicked) {
			if (editable.length() > 0) {
				if (cardInfoLoaded) {
					cardNumberEdit.setText("");
					idNumberEdit.setText("");
					realNameEdit.setText("");
				}

				authCodeEdit.setText("");
			}
			cardInfoLoaded = authCodeRequired = authClicked = false;
			agreementLayout.setVisibility(View.VISIBLE);
			authCodeLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * 构建短信的查询条件
	 * 
	 * @param phones
	 */
	void buildSmsQuery(String phones) {
		// Example: "95500,1069*123" splits into exact "95500" and wildcard "1069*123". The result
		// is " ((address=?) or (address like ? and address like ?)) and ((body like ?) or (body
		// like ?)) and (type=?)" with args 95500, 1069%, %123, %支付%, %验证码%, 1. That is six
		// placeholders and six args.
		String[] phone = phones.split(",");
		List<String> matchPhone = new ArrayList<String>();
		List<String> blurryPhone = new ArrayList<String>();
		for (String phoneValue : phone) {
			if (phoneValue.indexOf("*") == -1)
				matchPhone.add(phoneValue);
			else
				blurryPhone.add(phoneValue);
		}
		StringBuffer sf = new StringBuffer();
		StringBuffer sfParams = new StringBuffer();
		sf.append(" (");
		// On the last exact number, the tail is added here only when no wildcard numbers follow.
		// Otherwise the wildcard loop adds it.
		for (int i = 0, size1 = matchPhone.size(); i < size1; i++) {
			sf.append("(address=?)");
			sfParams.append(matchPhone.get(i));
			if (i != matchPhone.size() - 1) {
				sf.append(" or ");
				sfParams.append(",");
			} else if (blurryPhone.size() == 0) {
				appendSmsQuery(sf, sfParams);
			}
		}

		for (int i = 0, size2 = blurryPhone.size(); i < size2; i++) {
			// The buffer starts as " (" (two characters), so a length above 2 means an earlier
			// term exists and an " or " is needed. The first term of a wildcard-only list gets
			// none.
			if (sf.length() > 2) {
				sf.append(" or ");
				sfParams.append(",");
			}
			sf.append("(address like ? and address like ?)");
			// The limit of 2 splits only at the first '*': the text before it becomes a prefix
			// LIKE and the rest a suffix LIKE. A trailing '*' leaves a lone "%".
			String[] parts = blurryPhone.get(i).split("\\*", 2);
			sfParams.append(parts[0] + '%');
			sfParams.append(",");
			sfParams.append('%' + parts[1]);
			if (i == blurryPhone.size() - 1)
				appendSmsQuery(sf, sfParams);
		}
		selection = sf.toString();
		// The args were joined with commas and are split back here. This works because each number
		// came from a comma split, and the fixed body patterns contain no comma.
		selectionArgs = sfParams.toString().split(",");
		
		// The observer must be registered after selection and selectionArgs are set.
		registerSmsObserver();
	}

	/**
	 * Closes the address group opened by " (" and adds the body and type filters with their three
	 * args. Since split always yields at least one entry, exactly one of the two loops calls this
	 * once.
	 */
	private void appendSmsQuery(StringBuffer sf, StringBuffer sfParams) {
		sf.append(") and ((body like ?) or (body like ?)) and (type=?)");
		sfParams.append(",%支付%");
		sfParams.append(",%验证码%");
		sfParams.append(",1");
	}

	/**
	 * 每隔1秒开启倒计时
	 */
	final void startCountdown() {
		// 获取按钮宽度和高度
		int width = authCodeButton.getWidth();
		// Setting the width and height to their current values fixes the button size, so the
		// shorter countdown digits don't shrink it.
		int height = authCodeButton.getHeight();

		authCodeButton.setWidth(width);
		authCodeButton.setHeight(height);
		authCodeButton.setText("60");

		int sleepTime = Integer.parseInt(authCodeButton.getText().toString());

		// At zero or below, the button is re-enabled only if the phone field passes checkInput
		// with selector 1, and its label is reset.
		if (sleepTime <= 0) {

			if (tools.checkInput(phoneEdit.getText().toString(), 1) == 0) {
				authCodeButton.setClickable(true);
				authCodeButton.setTextColor(Color.BLACK);
			}

			authCodeButton.setText("获取");
		} else {
			authCodeButton.setClickable(false);
			authCodeButton.setTextColor(Color.GRAY);

			// Removing pending callbacks first keeps at most one countDownThread tick queued, 1000
			// ms out.
			handler.removeCallbacks(countDownThread);
			handler.postDelayed(countDownThread, 1000);
		}
	}

	/**
	 * 验证输入
	 * 
	 * @return
	 */
	final boolean validateInputs() {
		// Checks stop at the first failure and post one what 110004 message naming the field to
		// focus. The method returns true only when every check passed and nothing was posted.
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();

		msg.what = 110004;

		// 取得各项数据
		if (authCodeRequired)
			authCode = authCodeEdit.getText().toString();// 验证码
		if (!cardInfoLoaded) {
			cardNumber = cardNumberEdit.getText().toString(); // 卡号
			phoneNumber = phoneEdit.getText().toString();// 手机号码
			idNumber = idNumberEdit.getText().toString(); // 证件号
			realName = realNameEdit.getText().toString(); // 姓名
			// 检查各项输入是否完整
			if (cardNumber.equals("") && phoneNumber.equals("")
					&& idNumber.equals("") && realName.equals("")) {
				postErrorMessage(bundle, msg, "输入项不能为空", "请完成输入！", 1);
				return false;
			} else if (cardNumber.equals("")) // 银行卡号效验
			{
				postErrorMessage(bundle, msg, "银行卡号不能为空", "请输入银行卡号！", 1);
				return false;
			} else if (idNumber.equals("")) // 身份号效验
			{
				postErrorMessage(bundle, msg, "身份证号不能为空", "请输入开户身份证号！", 2);
				return false;
			} else if (realName.equals("")) // 用户姓名效验
			{
				postErrorMessage(bundle, msg, "姓名不能为空", "请输入开户姓名！", 3);
				return false;
			} else if (phoneNumber.equals("")) // 手机号码效验
			{
				postErrorMessage(bundle, msg, "手机号不能为空", "请输入手机号码！", 4);
				return false;
			} else if (authCodeRequired && authCode.equals("")) // 验证码不能为空
			{
				postErrorMessage(bundle, msg, "短信验证码不能为空", "请输入短信验证码！", 5);
				return false;
			} else // 所有输入都已填写
			{
				// 效验输入格式
				// 银行卡号效验
				int curResult = 0;
				if (tools.checkInput(cardNumber, 4) != 0) {
					postErrorMessage(bundle, msg, "银行卡号错误", "银行卡号错误,请重新输入",
							1);
					return false;
				}

				// 身份证号的效验规则 最后一位数如果为非数字，则将其改为x再做判断
				String lastChar = idNumber.substring(idNumber.length() - 1,
						idNumber.length());
				if (lastChar.matches("[^0-9]")) {
					idNumber = idNumber.substring(0, idNumber.length() - 1)
							+ "x";
				}
				curResult = tools.checkInput(idNumber, 0);
				if (curResult != 0) {
					postErrorMessage(bundle, msg, "身份证号错误", "身份证号错误,请重新输入",
							2);
					return false;
				}

				// 姓名效验规则 最少2个字符，且全部为汉字
				if (realName.length() < 2) {
					postErrorMessage(bundle, msg, "姓名错误", "姓名长度应为2-4个汉字", 3);
					return false;
				}

				// Each character must lie in 0x4E00 up to but not including 0x9FFF. A
				// two-character name from that range passes. Any Latin letter or space fails.
				boolean allChinese = true;
				int len = realName.length();
				char ch;
				for (int i = 0; i < len; i++) {
					ch = realName.charAt(i);
					if (ch >= 0x4e00 && ch < 0x9fff) {
					} else {
						allChinese = false;
						break;
					}
				}
				if (allChinese == false) {
					postErrorMessage(bundle, msg, "姓名错误",
							"您输入的银行卡持卡人姓名有误，请重新输入！", 3);
					return false;
				}

				// 手机号码效验规则
				curResult = tools.checkInput(phoneNumber, 1);

				if (curResult != 0) {
					postErrorMessage(bundle, msg, "无效手机号码", "手机号码不正确，请检查！",
							4);
					return false;
				}

				// 判断是否勾选协议
				if (!agreementCheckBox.isChecked()) {
					postErrorMessage(bundle, msg, "请勾选《银行卡支付协议》",
							"勾选“我已阅读并同意《银行卡支付协议》”才能继续支付", 10);
					return false;
				}
			}
		} else { // if (!cardInfoLoaded)
			// With a preloaded card, only the auth code is checked. The card fields keep the
			// values set by restoreSavedInput.
			if (authCodeRequired && authCode.equals("")) // 验证码不能为空
			{
				postErrorMessage(bundle, msg, "短信验证码不能为空", "请输入短信验证码！", 5);
				return false;
			}
		}

		// 效验短信验证码是否正确
		if ((authCodeRequired) && (authCode.length() != 4)
				&& (authCode.length() != 6)) {
			postErrorMessage(bundle, msg, "短信验证码不正确", "短信验证码应为4位数字！", 5);
			return false;
		}

		return true;
	}

	/**
	 * 提交输入卡信息
	 * 
	 * @return
	 */
	final boolean submitCardInfo() {
		// Returns true only if checkBankCard and addBankCard both return 0. Each failure is posted
		// through postResult with the code row kept, so the caller sees only false.
		boolean returnValue = false;
		// 添加银行卡
		int iResult = tools.checkBankCard(this, requestMessage, responseMessage);
		if (iResult == 0) {
			// 构造返回请求报文
			requestMessage.setCardNum(cardNumber);
			requestMessage.setIdNumber(idNumber);
			requestMessage.setAccountName(realName);
			// Bank type is sent empty and card type "0". The auth code is cleared because adding a
			// card carries no SMS code.
			requestMessage.setBankType("");
			requestMessage.setCardType("0");
			requestMessage.setAuthCode(""); // 验证码设置为空
			// 请求服务器添加银行卡
			iResult = addBankCard();
			if (iResult == 0) {
				// 添加成功，继续支付完成的操作
				returnValue = true;
			} else {
				postResult(iResult, false);
			}
		} else {
			postResult(iResult, false);
		}
		return returnValue;
	}

	/**
	 * Set once an auth attempt has started. handleTextChange treats it as a reason to reset the
	 * form on any edit.
	 */
	boolean authClicked = false; // 判断是否点击了签约验证按钮

	/**
	 * 启动签约验证流程
	 */
	final void startAuthFlow() {
		// Sign state and apply state both "0" leads to showMaskedCard. Otherwise the code becomes
		// required and progress is shown. An SMS is requested with reqflag "1" only for sign type
		// "2" with apply state "1". Other combinations send nothing further here.
		int returnNo = tools.querySignStatus(this, requestMessage, responseMessage);
		// 判断是否签约
		if (returnNo == 0) {
			authClicked = true;
			if (responseMessage.getSignState().equals("0")
					&& responseMessage.getApplyState().equals("0")) {
				// 已签约
				showMaskedCard();
				// 未签约
			} else {
				authCodeRequired = true;
				handler.post(new ShowProgressTask(this));
				// 开始签约流程（验证） 2-申请签约
				if (responseMessage.getSignType().equals("2")
						&& responseMessage.getApplyState().equals("1")) {
					// 首次发送短信验证码
					requestMessage.setAuthCode("");
					returnNo = sendVerifyRequest("1");
					if (returnNo == 0) {
						authCodeRequired = true;
						authClicked = true;
						// A successful send posts empty message 110002. A failed one goes to
						// handleSendResult, which decides between showing the error and running
						// the confirm path.
						handler.sendEmptyMessage(110002);
					} else {
						handleSendResult(returnNo);
					}
				}
			}
		} else {
			postResult(returnNo, false);
		}
	}

	/**
	 * Uses authCode as stored by validateInputs, so validation must run first. Any sign state
	 * other than "0" verifies the code first. For sign type "2", reqflag "2" resubmits the code
	 * when apply state and sign flag are both "1". Otherwise reqflag "1" is sent with the code
	 * cleared.
	 */
	final boolean confirmAuthCode() {
		int iResult = 0;
		requestMessage.setAuthCode(authCode);
		// 首次签约
		if (!responseMessage.getSignState().equals("0")) {
			iResult = tools.verifySmsCode(this, requestMessage,
					responseMessage);
			if (iResult != 0) {
				postResult(iResult, false);
				return false;
			}
		}

		// 签约流程（签约码） 2-申请签约
		if (responseMessage.getSignType().equals("2")) {
			String reqflag = "1";
			if (responseMessage.getApplyState().equals("1")
					&& responseMessage.getSignFlag().equals("1")) {
				// 再次提交短信验证码进行验证
				reqflag = "2";
			} else {
				// 直接签约，验证码置空
				requestMessage.setAuthCode("");
			}

			iResult = sendVerifyRequest(reqflag);
			if (iResult != 0) {
				postResult(iResult, false);
				return false;
			}
		}
		return true;
	}

	/**
	 * 添加银行卡
	 * 
	 * @return
	 */
	private int addBankCard() {
		String sResponse = "";
		String opcode = "281004";
		int returnValue = 0;
		requestMessage.setOpcode(opcode);
		// The request is a single-quoted JSON-like string filled by String.format. The values of
		// requestMessage set in submitCardInfo end up in these fields.
		String requestString = String
				.format(
						"{'opcode':'%s','userid':'%s','banktype':'%s','cardtype':'%s','cardnum':'%s','id':'%s','accname':'%s'}",
						requestMessage.getOpcode(), requestMessage.getUserId(),
						requestMessage.getBankType(), requestMessage.getCardType(),
						requestMessage.getCardNum(), requestMessage.getIdNumber(),
						requestMessage.getAccountName());
		sResponse = tools.sendRequest(this, requestString);
		// 获取Json
		if (sResponse.equals("") || sResponse.equals("请求失败!")) {
			returnValue = -10;
		} else {

			try {
				JSONObject json = new JSONObject(sResponse);
				responseMessage.setTranResult(json.getString("tranresult"));
				responseMessage.setResultInfo(json.getString("resultinfo"));
				// 请求成功
				if (responseMessage.getTranResult().equals("000000")) {
					// getString throws JSONException for a missing key. A success reply lacking
					// any of these fields therefore returns -11, even though tranresult and
					// resultinfo were already stored.
					responseMessage.setCardIndex(json
							.getString("cardindex"));
					responseMessage.setBankName(json.getString("bankname"));
					responseMessage.setNeedBind(json.getString("needbind"));
					responseMessage.setBankType(json.getString("banktype"));
					responseMessage.setCardType(json.getString("cardtype"));
				} else {
					returnValue = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				returnValue = -11;
			}
		}
		return returnValue;
	}

	/**
	 * 查询银行卡索引号
	 * 
	 * @return
	 */
	private int queryBankCardIndex() {
		String sResponse = "";
		int returnValue = 0;
		String opcode = "140004";
		requestMessage.setOpcode(opcode);
		// Unlike addBankCard, this sends the auth code and no user id. On success it copies only
		// the card index, bank name and bank type.
		String requestString = String
				.format(
						"{'opcode':'%s','banktype':'%s','cardtype':'%s','cardnum':'%s','id':'%s','accname':'%s','authcode':'%s'}",
						requestMessage.getOpcode(), requestMessage.getBankType(),
						requestMessage.getCardType(), requestMessage.getCardNum(),
						requestMessage.getIdNumber(), requestMessage.getAccountName(),
						requestMessage.getAuthCode());
		sResponse = tools.sendRequest(this, requestString);
		// 获取Json
		if (sResponse.equals("") || sResponse.equals("请求失败!")) {
			returnValue = -10;
		} else {

			try {
				JSONObject json = new JSONObject(sResponse);
				responseMessage.setTranResult(json.getString("tranresult"));
				responseMessage.setResultInfo(json.getString("resultinfo"));
				// 请求成功
				if (responseMessage.getTranResult().equals("000000")) {
					responseMessage.setCardIndex(json
							.getString("cardindex"));
					responseMessage.setBankName(json.getString("bankname"));
					responseMessage.setBankType(json.getString("banktype"));
				} else {
					returnValue = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				returnValue = -11;
			}
		}
		return returnValue;
	}

	/**
	 * 发送校验验证码请求方法
	 * 
	 * @param reqflag
	 * 
	 * @return
	 */
	private int sendVerifyRequest(String reqflag) {
		// Stores reqflag in requestMessage before sending. Only the opcode, reqflag and the
		// current auth code go out. On success secondreqflag is saved.
		int returnValue = 0;

		requestMessage.setReqFlag(reqflag);
		String sResponse = "";
		// 封装短信验证码发送请求
		String opcode = "190004";
		requestMessage.setOpcode(opcode);
		String requestString = String.format(
				"{'opcode':'%s','reqflag':'%s','authcode':'%s'}",
				requestMessage.getOpcode(), requestMessage.getReqFlag(),
				requestMessage.getAuthCode());
		sResponse = tools.sendRequest(this, requestString);
		// 获取Json
		if (sResponse.equals("") || sResponse.equals("请求失败!")) {
			returnValue = -10;
		} else {

			try {
				JSONObject json = new JSONObject(sResponse);
				responseMessage.setTranResult(json.getString("tranresult"));
				responseMessage.setResultInfo(json.getString("resultinfo"));
				// 请求成功
				if (responseMessage.getTranResult().equals("000000")) {
					responseMessage.setSecondReqFlag(json
							.getString("secondreqflag"));
				} else if (responseMessage.getTranResult().equals("2P5025")) {
					responseMessage.setVerifyResultFlag(json.getString("verifyresultflag"));
					returnValue = -1;
				} else {
					returnValue = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				returnValue = -11;
			}
		}
		return returnValue;
	}

	/**
	 * Clears the code requirement and sets the resend flag. Tranresult "2P5028" or "2P5025" posts
	 * the error with the code row kept visible. Any other result runs confirmThread's run()
	 * directly on the calling thread. That is the thread object created by the most recent confirm
	 * click.
	 */
	private void handleSendResult(int returnNo) {
		authCodeRequired = false;
		requestMessage.setResendFlag("1");
		if (responseMessage.getTranResult().equals("2P5028")) {
			authClicked = true;
			postResult(returnNo, true);
		} else if (responseMessage.getTranResult().equals("2P5025")) {
			authClicked = true;
			postResult(returnNo, true);
		} else {
			authClicked = false;
			confirmThread.run();
		}
	}

	/**
	 * 显示屏蔽后的卡信息
	 */
	final void showMaskedCard() {
		// 查询用户信息
		int result = queryUserInfo();
		// Without a preloaded card, needBind "1" triggers a card-index query. needBind is then set
		// to "0", so later calls skip it.
		if (result == 0) {
			if (!cardInfoLoaded) {
				if (responseMessage.getNeedBind().equals("1")) {
					result = queryBankCardIndex();
					if (result != 0) {
						postResult(result, false);
						return;
					}

					responseMessage.setNeedBind("0");
				}
			}

			String bankName = "";
			String cardNumberStr = "";

			// A preloaded card takes its number and name from responseMessage rather than from the
			// local fields.
			if (cardInfoLoaded) {
				cardNumber = responseMessage.getCardNumber();
				realName = responseMessage.getAccountName();
			}

			// 屏蔽中文姓名为*号
			StringBuffer sb = new StringBuffer();
			// Requires a non-empty name and a card number of at least four characters. A
			// three-character name becomes "**" plus its last character, and card
			// "1234567812345678" shows as "<bank> (**5678)".
			int nameLength = realName.length();
			for (int i = 0; i < nameLength - 1; i++) {
				sb.append("*");
			}
			String shieldName = sb.toString()
					+ realName.substring(nameLength - 1, nameLength);
			// 屏蔽银行卡号除了后4为为*号
			int length = cardNumber.length();
			if (responseMessage.getBankName() != null) {
				bankName = responseMessage.getBankName();
			}
			cardNumberStr = bankName + " (**"
					+ cardNumber.substring(length - 4, length) + ")";
			//保存请求消息
			requestMessage
					.setCardIndex(responseMessage.getCardIndex());
			requestMessage.setCardPassword("");
			requestMessage.setCvn2("");
			requestMessage
					.setPayMethod(responseMessage.getPayMethod());
			requestMessage
					.setValidDate(responseMessage.getValidDate());
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			bundle.putString("show_pay_card", cardNumberStr);
			bundle.putString("show_cardholedr_name", shieldName);
			msg.setData(bundle);
			// The receiver of what 110018 reads show_pay_card and show_cardholedr_name, with that
			// spelling.
			msg.what = 110018;
			handler.sendMessage(msg);

		} else {
			postResult(result, false);
		}
	}

	/**
	 * 查询用户信息
	 * 
	 * @return
	 */
	private int queryUserInfo() {
		// Sends only the opcode. Success means tranresult "000000"; no other reply fields are
		// kept.
		String sResponse = "";
		int returnValue = 0;
		String opcode = "561004";
		requestMessage.setOpcode(opcode);
		String requestString = String.format("{'opcode':'%s'}",
				requestMessage.getOpcode());
		sResponse = tools.sendRequest(this, requestString);
		// 获取Json
		if (sResponse.equals("") || sResponse.equals("请求失败!")) {
			returnValue = -10;
		} else {
			try {
				JSONObject json = new JSONObject(sResponse);
				responseMessage.setTranResult(json.getString("tranresult"));
				responseMessage.setResultInfo(json.getString("resultinfo"));
				if (!responseMessage.getTranResult().equals("000000")) {
					returnValue = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				returnValue = -11;
			}
		}
		return returnValue;
	}

	/**
	 * 进行卡支付
	 * 
	 * @return
	 */
	final int submitCardPayment() {
		int returnValue = 0;
		String opcode = "390004";
		requestMessage.setOpcode(opcode);
		String sResponse = "";

		// cardindex, cvn2, date and paymethod come from showMaskedCard. paychannel is whatever the
		// launching screen put into requestMessage.
		String requestString = String
				.format(
						"{'opcode':'%s','cardindex':'%s','cvn2':'%s','date':'%s','paymethod':'%s','paychannel':'%s'}",
						requestMessage.getOpcode(),
						requestMessage.getCardIndex(),
						requestMessage.getCvn2(),
						requestMessage.getValidDate(),
						requestMessage.getPayMethod(),
						requestMessage.getPayChannel());
		sResponse = tools.sendRequest(this, requestString);
		// 获取Json
		if (sResponse.equals("") || sResponse.equals("请求失败!")) {
			returnValue = -10;
		} else {

			try {
				JSONObject json = new JSONObject(sResponse);
				responseMessage.setTranResult(json.getString("tranresult"));
				responseMessage.setResultInfo(json.getString("resultinfo"));
				// 请求成功
				if (!responseMessage.getTranResult().equals("000000")) {
					returnValue = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				returnValue = -11;
			}
		}
		return returnValue;
	}

	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog() {
		// Any open result dialog is closed first, so the progress dialog is the only one visible.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		progressDialog.show();
	}

	/**
	 * 监听新短信
	 */
	private void registerSmsObserver() {
		// Unregistering the old observer first prevents two observers running the same query. The
		// code field is cleared so a newly arrived code can fill it.
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		authCodeEdit.setText("");
		smsObserver = new SmsObserver(this, new Handler());
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);
	}

	/**
	 * 从短信内容中获取短信验证码
	 * 
	 * @param smsBody
	 *            短信内容
	 */
	final String extractAuthCode(String smsBody) {
		String smsCode = "";
		// At each position \d{6} is tried before \d{4}, and find returns the earliest match. "code
		// 123456" gives "123456", a five-digit run "12345" gives "1234", and no match gives "".
		String smsRegex = "\\d{6}|\\d{4}";
		Pattern pt = Pattern.compile(smsRegex);
		Matcher mc = pt.matcher(smsBody);
		if (mc.find()) {
			smsCode = mc.group(0);
		}
		return smsCode;
	}

	/**
	 * 恢复已输入的信息
	 */
	private void restoreSavedInput() {
		// A non-empty userId is put into the phone field with the cursor at its end.
		if (requestMessage.getUserId() != null
				&& !requestMessage.getUserId().equals("")) {
			phoneEdit.setText(requestMessage.getUserId());
			phoneNumber = phoneEdit.getText().toString();
			phoneEdit.setSelection(phoneNumber.length());
		}

		// Only a stored card with status "1" is prefilled. It then counts as loaded, focus moves
		// to the code field and the agreement row is hidden.
		if (responseMessage.getCardIndex() != null
				&& responseMessage.getCardStatus()
						.equals("1")) {
			cardNumberEdit.setText(responseMessage.getCardNumber());
			idNumberEdit.setText(responseMessage.getIdNumber());
			realNameEdit.setText(responseMessage.getAccountName());
			cardInfoLoaded = true;
			cardNumber = cardNumberEdit.getText().toString();
			idNumber = idNumberEdit.getText().toString();
			realName = realNameEdit.getText().toString();
			cardNumberEdit.setSelection(cardNumber.length());
			idNumberEdit.setSelection(idNumberEdit.getText().length());
			realNameEdit.setSelection(realNameEdit.getText().length());
			authCodeEdit.requestFocus();
			agreementLayout.setVisibility(View.GONE);
		}

	}

	 /**
	 * 截获返回事件
	 */
	 @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back opens the exit dialog and is consumed by returning true. All other keys go to the
		 // default handling.
		 boolean handled = true;
	 		// 添加自带按钮监听
         switch (event.getKeyCode()) {
         case KeyEvent.KEYCODE_BACK: // 返回
        	 tools.showExitDialog(this, dialog, true, -2);
		 		break;
         default:
        	 handled = super.onKeyDown(keyCode, event);
        	 break;
         }
         return handled;
	 }

	@Override
	public void onClick(View v) {
		// The agreement screen is started with request code 0. Its reply is handled in
		// onActivityResult under result code 2.
		if (v.getId() == agreementLinkId) {
			Intent intent = new Intent();
			intent.setClass(UserMessageAct.this, BankcardAgreement.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == backLinkId) {
			tools.showExitDialog(this, dialog, true, -2);
		} else if (v.getId() == authCodeButtonId) {
			// 发送短信验证码
			authCodeButton.setClickable(false);
			// An 11-character userId is masked in the progress text, so "12345678901" shows as
			// "123****8901". Other lengths, and null, are shown as they are.
			String userId = requestMessage.getUserId();
			progressDialog.setMessage("正在发送短信验证码到"
					+ (userId != null && userId.length() == 11 ? userId.substring(0, 3) + "****"
					+ userId.substring(7, 11) : userId) + ",请稍后...");
			showProgressDialog();
			// The old observer stops before a new send, so no earlier SMS registration stays
			// active while the code is requested.
			if (smsObserver != null)
				getContentResolver().unregisterContentObserver(smsObserver);

			Thread sendAuthCodeThread = new SendAuthCodeThread(this);
			sendAuthCodeThread.start();
		} else if (v.getId() == confirmButtonId) {
			// The confirm button is made unclickable before the worker starts, so repeated taps
			// can't launch a second ConfirmThread.
			confirmButton.setClickable(false);
			progressDialog.setMessage("正在进行信息校验，请稍后...");
			showProgressDialog();

			if (returnedFromAgreement) {
				tools.showMessageDialog(this, dialog, dialogTitle, dialogMessage, false);
				progressDialog.dismiss();
			} else {
				confirmThread = new ConfirmThread(this);
				confirmThread.start();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 is handled. A null Intent returns early.
		if (data == null)
			return;

		Bundle bundle;
		switch (resultCode) {
		case 2:
			bundle = data.getExtras();
			// A reply without the authcode flag resets the auth state and stores a title and
			// message for the next confirm click. A missing "back" value reads as 0, which
			// focusField ignores.
			if (!bundle.getBoolean("authcode", false)) {
				// 返回了显示错误信息
				returnedFromAgreement = true;
				authCodeRequired = authClicked = false;
				authCodeEdit.setText("");
				authCodeLayout.setVisibility(View.GONE);
				dialogTitle = bundle.getString("title");
				dialogMessage = bundle.getString("message");
			}
			focusField(bundle.getInt("back"));
			break;
		}

	}

	/**
	 * 停止时注销短信监听
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The observer is unregistered on stop and the same object is registered again in
		// onRestart. Neither step happens if no observer was ever created.
		if (smsObserver != null)
			getContentResolver().unregisterContentObserver(smsObserver);
	}

	/**
	 * 回到界面时重新注册短信监听
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (smsObserver != null)
			getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, smsObserver);
	}

	@Override
	protected void onResume() {
		// Moves the cursor to the end of any text in the code field when the screen returns.
		super.onResume();
		// 设置光标位置
		if (!authCodeEdit.getText().equals(""))
			authCodeEdit.setSelection(authCodeEdit.getText().length());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag is written on every save, regardless of the flow's state. onCreate reads it
		// back.
		outState.putBoolean("isDestroy", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
