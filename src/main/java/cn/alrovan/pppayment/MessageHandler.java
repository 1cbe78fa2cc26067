package cn.alrovan.pppayment;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * 初始界面的消息：显示加载框，开始下载新版本
 */
class MessageHandler extends Handler {
	static final int SHOW_LOADING = 1;
	static final int START_UPDATE = 10;
	private final InitialAct act;

	MessageHandler(InitialAct act) {
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_LOADING:
			act.loadingDialog.show();
			act.loadingDialog.setContentView(msg.arg1);
			break;
		case START_UPDATE:
			act.loading = false;
			act.loadingDialog.dismiss();
			act.progressDialog = new ProgressDialog(act);
			act.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			act.progressDialog.setMessage("正在下载新版本，请稍候...");
			act.progressDialog.setCancelable(false);
			act.progressDialog.setMax(100);
			act.startDownload(act.responseData.getUpdateUrl(), act.responseData.getVersion());
			break;
		default:
			break;
		}
	}
}
