package cn.alrovan.pppayment;

/**
 * “获取”按钮：发送短信验证码
 */
class SendAuthCodeThread extends Thread {
	private final UserMessageAct act;

	SendAuthCodeThread(UserMessageAct act) {
		this.act = act;
	}

	@Override
	public void run() {
		if (act.authClicked) {
			// 已进入签约流程，重新发送
			act.startAuthFlow();
		} else if (act.validateInputs() && act.submitCardInfo()) {
			// 添加银行卡成功后开始签约验证
			act.startAuthFlow();
		}
	}
}
