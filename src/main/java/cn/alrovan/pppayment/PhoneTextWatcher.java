package cn.alrovan.pppayment;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * 手机号码输入框监听
 */
class PhoneTextWatcher implements TextWatcher {
	private final UserMessageAct act;

	PhoneTextWatcher(UserMessageAct act) {
		this.act = act;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// 只在输入完成后处理
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 只在输入完成后处理
	}

	@Override
	public void afterTextChanged(Editable s) {
		act.handleTextChange(act.phoneEdit, s, act.phoneNumber);
		// 按钮上是数字表示正在倒计时
		boolean counting = act.authCodeButton.getText().toString().matches("\\d+");
		if (!counting && act.tools.checkInput(s.toString(), 1) == 0) {
			act.authCodeButton.setClickable(true);
			act.authCodeButton.setTextColor(Color.BLACK);
		} else {
			act.authCodeButton.setClickable(false);
			act.authCodeButton.setTextColor(Color.GRAY);
		}
	}
}
