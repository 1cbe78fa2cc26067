package cn.alrovan.pppayment;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 对话框返回键监听
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
	private final UserMessageAct act;

	DialogKeyListener(UserMessageAct act) {
		this.act = act;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// 松开返回键时关闭对话框
		if (event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
			act.confirmButton.setClickable(true);
		}
		return true;
	}
}
