package cn.alrovan.pppayment;

import android.content.DialogInterface;

/**
 * 进度对话框关闭时恢复确认按钮
 */
class ProgressDismissListener implements DialogInterface.OnDismissListener {
	private final UserMessageAct act;

	ProgressDismissListener(UserMessageAct act) {
		this.act = act;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		act.confirmButton.setClickable(true);
	}
}
