package cn.alrovan.pppayment;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 提示框的返回键：结束支付
 */
class AlertKeyListener implements DialogInterface.OnKeyListener {
	private final InitialAct act;

	AlertKeyListener(InitialAct act) {
		this.act = act;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
			act.setResult(-2);
			act.finish();
		}
		return true;
	}
}
