package cn.alrovan.pppayment;

/**
 * “确认”按钮：校验输入并提交
 */
class ConfirmThread extends Thread {
	private final UserMessageAct act;

	ConfirmThread(UserMessageAct act) {
		this.act = act;
	}

	@Override
	public void run() {
		if (!act.validateInputs())
			return;

		if (act.authClicked) {
			// 短信验证码已发送，校验验证码
			if (act.confirmAuthCode())
				act.showMaskedCard();
		} else if (act.submitCardInfo()) {
			// 添加银行卡成功后开始签约验证
			act.startAuthFlow();
		}
	}
}
