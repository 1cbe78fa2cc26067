package cn.alrovan.pppayment;

/**
 * 显示发送短信验证码的进度对话框
 */
class ShowProgressTask implements Runnable {
	private final UserMessageAct act;

	ShowProgressTask(UserMessageAct act) {
		this.act = act;
	}

	@Override
	public void run() {
		act.progressDialog.setMessage("正在发送短信验证码，请稍后...");
		if (!act.progressDialog.isShowing()) {
			act.progressDialog.show();
		}
	}
}
