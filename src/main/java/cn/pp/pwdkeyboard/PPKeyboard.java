package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.ui.KeyboardViews;

import java.util.Vector;

@SuppressWarnings("unused")
public class PPKeyboard {
	private AlertDialog dialog;
	private Activity activity;
	KeyboardViews keyboardViews;
	IPwdKeyboard listener = null;
	Vector digitBlocks;
	InitKeyboard initKeyboard;
	byte[] pwdBuffer;
	int maxLength = 5;

	/**
	 * initKeyboard sets activity only when the library installs. Otherwise setupDialog leaves
	 * dialog null and pwdKeyboardShow throws.
	 */
	public PPKeyboard(Activity activity) {
		initKeyboard(activity);
		attachKeyboardListener(activity);
		setupDialog();
	}

	private void setupDialog() {
		if (activity == null)
			return;
		this.dialog = new AlertDialog.Builder(activity).create();
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.setOnDismissListener(new DismissListener(this));
		this.dialog.setOnShowListener(new ShowListener(this));
		this.dialog.setOnKeyListener(new BackKeyListener(this));
	}

	/**
	 * listener must be set before any dismissal. Fewer than 6 digits report "" and the count, 6
	 * digits report the encrypted password.
	 */
	void dismissWithResult(int dismissType) {
		if(digitBlocks.size() < 6) {
			listener.onDismiss("", digitBlocks.size(), dismissType);
		}else {
			listener.onDismiss(initKeyboard.encryptPassword(collectPassword()),
					digitBlocks.size(), dismissType);
		}
		this.dialog.dismiss();
	}

	private void initKeyboard(Activity activity) {
		initKeyboard = new InitKeyboard();
		// For package "a.b" this is "/data/data/a.b/files/libpp_encrypt.so".
		String libraryPath = "/data/data/" + activity.getPackageName() + "/files/libpp_encrypt.so";
		// installLibrary returns 0 on success. Any other value leaves digitBlocks and pwdBuffer
		// null.
		if (initKeyboard.installLibrary(libraryPath, activity) == 0) {
			InitKeyboard.loadLibrary(activity, libraryPath);
			this.activity = activity;
			digitBlocks = new Vector();
			pwdBuffer = new byte[6];
		} else {
			Toast.makeText(activity, "密码键盘初始化错误，请重试！",
					Toast.LENGTH_LONG).show();
			return;
		}
	}

	void dismissIfShowing(int dismissType) {
		if ((this.dialog == null) || (!this.dialog.isShowing())) {
			return;
		} else {
			dismissWithResult(dismissType);
		}
	}

	private void attachKeyboardListener(Activity activity) {
		keyboardViews = KeyboardViews.getInstance();
		keyboardViews.setCallback(new KeyboardInputListener(this));
	}

	final byte[] collectPassword() {
		int n = digitBlocks.size();
		// One byte per digit block, each copied in at offset i.
		byte[] pwdByte = new byte[n];
		for (int i = 0; i < n; i++) {
			System.arraycopy(digitBlocks.get(i), 0, pwdByte, i,
					((byte[]) digitBlocks.get(i)).length);
		}
		return pwdByte;
	}

	/**
	 * 获取一个经密码键盘加密后的数据，例如信用卡号、密码、有效期等
	 * 
	 * @param data 信用卡号、密码、有效期等数据
	 * @return 返回加密后的密文
	 */
	public String getCreditInfoEncrypt(String data) {

		return initKeyboard.encrypt(data.getBytes());
	}

	/**
	 * 
	 * @return true:当前密码键盘正在显示 false:当前密码键盘没有显示
	 * 
	 */
	public boolean isPwdKeyboardShowing() {
		if (this.dialog == null)
			return false;

		return this.dialog.isShowing();
	}

	/**
	 * 关闭密码键盘
	 * 
	 */
	public void pwdKeyboardDismiss() {
		if ((this.dialog == null) || (!this.dialog.isShowing())) {
			return;
		} else {
			dismissWithResult(4);
		}
	}

	/**
	 * 显示密码键盘
	 * 
	 * @throws PwdKeyboardException
	 */
	public void pwdKeyboardShow() throws PwdKeyboardException {
		if (this.dialog == null)
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		// A keyboard already showing is closed first with type 4, so the listener gets a callback
		// before the new one appears.
		dismissIfShowing(4);
		boolean landscape = false;

		// Any orientation other than landscape uses the portrait layout.
		switch (activity.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			landscape = true;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			landscape = false;
			break;
		}
		LinearLayout keyboardLayout = keyboardViews.createLayout(activity, landscape);
		if (keyboardLayout == null) {
			throw new PwdKeyboardException("PPKeyboard is not initialized");
		}
		this.dialog.show();
		// Content is set after show() because an AlertDialog installs its own layout when first
		// shown, which would replace earlier content.
		this.dialog.setContentView(keyboardLayout);
		// Digits kept from an earlier showing are drawn again as masked.
		for (int i = 0; i < this.digitBlocks.size(); i++) {
			keyboardViews.digitViews[i].setImageDrawable(keyboardViews.getDigitDrawable());
		}

		if (this.digitBlocks.size() < 6) {
			keyboardViews.confirmButton.setEnabled(false);
		}
	}

	/**
	 * 设置密码键盘回调监听器
	 * 
	 * @param listener
	 *            密码键盘回调监听器
	 */
	public void setOnPwdKeyboardListener(IPwdKeyboard listener) {
		this.listener = listener;
	}
}
