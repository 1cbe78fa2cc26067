package cn.alrovan.pppayment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 姓名输入框监听
 */
class RealNameTextWatcher implements TextWatcher {
	private final UserMessageAct act;

	RealNameTextWatcher(UserMessageAct act) {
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
		act.handleTextChange(act.realNameEdit, s, act.realName);
	}
}
