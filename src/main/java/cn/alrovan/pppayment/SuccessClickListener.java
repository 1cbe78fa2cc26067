package cn.alrovan.pppayment;

import android.view.View;

/**
 * 支付成功界面的按钮：把结果交回商户
 */
class SuccessClickListener implements View.OnClickListener {
	private final SuccessAct act;

	SuccessClickListener(SuccessAct act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.sendSuccessResult();
	}
}
