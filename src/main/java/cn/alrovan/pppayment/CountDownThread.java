package cn.alrovan.pppayment;

import android.graphics.Color;

/**
 * 短信验证码按钮倒计时，每秒执行一次
 */
class CountDownThread implements Runnable {
	private final UserMessageAct act;

	CountDownThread(UserMessageAct act) {
		this.act = act;
	}

	@Override
	public void run() {
		int sleepTime;
		try {
			sleepTime = Integer.parseInt(act.authCodeButton.getText().toString()) - 1;
		} catch (NumberFormatException e) {
			// 按钮上不是数字，倒计时已结束
			return;
		}

		if (sleepTime <= 0) {
			act.authCodeButton.setText("获取");
			// 手机号码有效时恢复按钮
			if (act.tools.checkInput(act.phoneEdit.getText().toString(), 1) == 0) {
				act.authCodeButton.setClickable(true);
				act.authCodeButton.setTextColor(Color.BLACK);
			}
		} else {
			act.authCodeButton.setText(String.valueOf(sleepTime));
			act.handler.postDelayed(this, 1000);
		}
	}
}
