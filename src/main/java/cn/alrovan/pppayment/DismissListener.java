package cn.alrovan.pppayment;

import android.content.DialogInterface;

/**
 * 等待框关闭后可以再次支付
 */
class DismissListener implements DialogInterface.OnDismissListener {
	private final BankcardPayAct act;

	DismissListener(BankcardPayAct act) {
		this.act = act;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		act.payButton.setClickable(true);
	}
}
