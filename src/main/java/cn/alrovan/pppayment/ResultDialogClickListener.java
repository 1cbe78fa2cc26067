package cn.alrovan.pppayment;

import android.content.DialogInterface;

/**
 * 结果对话框“确定”按钮监听
 */
class ResultDialogClickListener implements DialogInterface.OnClickListener {
	private final UserMessageAct act;
	private final String errorNo; // 需要定位光标的输入框

	ResultDialogClickListener(UserMessageAct act, String errorNo) {
		this.act = act;
		this.errorNo = errorNo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		act.confirmButton.setClickable(true);
		// 根据错误编号设置光标位置
		if ("5".equals(errorNo)) {
			act.authCodeEdit.requestFocus();
		} else if ("1".equals(errorNo) || "2".equals(errorNo)
				|| "3".equals(errorNo) || "4".equals(errorNo)) {
			act.focusField(Integer.parseInt(errorNo));
		}
	}
}
