package cn.alrovan.pppayment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 支付界面的消息：输入错误提示，支付结果
 */
class PayMessageHandler extends Handler {
	static final int INPUT_ERROR = 0;
	static final int PAY_RESULT = 1;
	private final BankcardPayAct act;

	PayMessageHandler(BankcardPayAct act) {
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		act.progressDialog.dismiss();
		if (msg.what == INPUT_ERROR) {
			Bundle data = msg.getData();
			act.tools.showMessageDialog(act, act.dialog, data.getString("title"), data.getString("text"), false);
			return;
		}
		switch (msg.arg1) {
		case 0:
			// 支付成功
			Intent intent = new Intent(act, SuccessAct.class);
			intent.putExtra("bundle_check_phone_responseMessage", act.responseMessage);
			act.startActivity(intent);
			break;
		case -10:
			act.tools.showMessageDialog(act, act.dialog, "网络异常", "网络异常，请稍后再试。", false);
			break;
		case -11:
			act.tools.showMessageDialog(act, act.dialog, "错误", "数据解析失败！", false);
			break;
		default:
			String title = "支付失败";
			String text = act.responseMessage.getResultInfo();
			if (act.tools.findErrorMessage(act, act.responseMessage.getTranResult(), act.errorMessages, act.responseMessage)) {
				title = act.responseMessage.errorTitle;
				if (act.responseMessage.errorText != null && !act.responseMessage.errorText.equals("")) {
					text = act.responseMessage.errorText;
				}
			}
			act.tools.showMessageDialog(act, act.dialog, title, text, false);
			break;
		}
	}
}
