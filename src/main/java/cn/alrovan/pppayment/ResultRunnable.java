package cn.alrovan.pppayment;

import android.content.Intent;

/**
 * 加载结束：失败时提示原因，成功时进入用户信息界面
 */
class ResultRunnable implements Runnable {
	private final InitialAct act;
	private final boolean showErrorFlag;
	private final String result;

	ResultRunnable(InitialAct act, boolean showErrorFlag, String result) {
		this.act = act;
		this.showErrorFlag = showErrorFlag;
		this.result = result;
	}

	@Override
	public void run() {
		if (act.isDestroyed()) {
			// 界面已销毁（如旋转后重建的旧界面），重建的界面自己重新加载
			return;
		}
		act.loading = false;
		if (act.loadingDialog.isShowing()) {
			act.loadingDialog.dismiss();
		}
		if (showErrorFlag) {
			act.resetAlertDialog();
			act.showAlert("提示", result);
		} else {
			Intent intent = new Intent(act, UserMessageAct.class);
			intent.putExtra("bundle_check_phone_requestMessage", act.requestParams);
			intent.putExtra("bundle_check_phone_responseMessage", act.responseData);
			intent.putExtra("bundle_myAlrovan_errorMessageList", act.entries);
			act.startActivity(intent);
		}
	}
}
