package cn.alrovan.pppayment;

import android.os.Bundle;
import android.os.Message;

/**
 * 支付线程：信用卡先效验有效期和安全码，然后发送支付请求
 */
class PayThread extends Thread {
	private final BankcardPayAct act;

	PayThread(BankcardPayAct act) {
		this.act = act;
	}

	@Override
	public void run() {
		if (act.responseMessage.getCardType().equals("1")) {
			String validity = act.validityEdit.getText().toString();
			String securityCode = act.securityCodeEdit.getText().toString();
			Message msg = act.messageHandler.obtainMessage(PayMessageHandler.INPUT_ERROR);
			if (!act.validateCardInfo(validity, securityCode, new Bundle(), msg)) {
				return;
			}
			act.requestMessage.setValidDate(validity);
			act.requestMessage.setCvn2(securityCode);
		} else {
			act.requestMessage.setCardPassword(act.passwordView.getText().toString());
		}
		int result = act.tools.pay(act, act.requestMessage, act.responseMessage);
		act.messageHandler.obtainMessage(PayMessageHandler.PAY_RESULT, result, 0).sendToTarget();
	}
}
