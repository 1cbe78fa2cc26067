package cn.alrovan.pppayment;

import android.view.View;

/**
 * 协议界面的返回
 */
class BackClickListener implements View.OnClickListener {
	private final BankcardAgreement act;

	BackClickListener(BankcardAgreement act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
	}
}
