package cn.alrovan.pppayment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * 用户信息页面的消息处理（主线程）
 */
class UserMessageHandler extends Handler {
	private final UserMessageAct act;

	UserMessageHandler(UserMessageAct act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case 110002: // 短信验证码已发送
			act.progressDialog.dismiss();
			act.authCodeLayout.setVisibility(View.VISIBLE);
			act.authCodeEdit.requestFocus();
			// 开始倒计时
			act.startCountdown();
			// 构建短信查询条件并监听新短信
			act.buildSmsQuery(act.responseMessage.getSmsNumList());
			break;

		case 110003: // 请求结果
			act.showResultDialog(data.getInt("iResult"), !data.getBoolean("isShowAuth"));
			break;

		case 110004: // 输入错误
			act.progressDialog.dismiss();
			act.tools.showMessageDialog(act, act.dialog, data.getString("title"), data.getString("text"), false);
			// 设置光标位置
			int requestFocus = data.getInt("requestFocus");
			if (requestFocus == 5) {
				act.authCodeEdit.requestFocus();
			} else {
				act.focusField(requestFocus);
			}
			act.confirmButton.setClickable(true);
			break;

		case 110018: // 银行卡信息确认，进入支付页面
			act.progressDialog.dismiss();
			Intent intent = new Intent(act, BankcardPayAct.class);
			intent.putExtra("bundle_check_phone_requestMessage", act.requestMessage);
			intent.putExtra("bundle_check_phone_responseMessage", act.responseMessage);
			intent.putExtra("bundle_myAlrovan_errorMessageList", act.errorMessageList);
			intent.putExtra("show_pay_card", data.getString("show_pay_card"));
			intent.putExtra("show_cardholedr_name", data.getString("show_cardholedr_name"));
			act.startActivityForResult(intent, 1);
			break;

		default:
			super.handleMessage(msg);
			break;
		}
	}
}
