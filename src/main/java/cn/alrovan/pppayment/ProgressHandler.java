package cn.alrovan.pppayment;

import android.os.Handler;
import android.os.Message;

/**
 * 下载进度：更新进度条，下载完成后效验并安装新版本
 */
class ProgressHandler extends Handler {
	static final int PROGRESS = 0;
	static final int DONE = 1;
	static final int FAILED = 2;
	private final InitialAct act;

	ProgressHandler(InitialAct act) {
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PROGRESS:
			act.progressDialog.setProgress(msg.arg1);
			break;
		case DONE:
			act.progressDialog.dismiss();
			String filePath = (String) msg.obj;
			if (act.verifyPackage(filePath, act.getPackageManager().getPackageArchiveInfo(filePath, 0))) {
				act.installApk(filePath);
			}
			break;
		case FAILED:
			act.progressDialog.dismiss();
			act.showInstallError((String) msg.obj, "无法下载新版本",
					"您将使用" + act.requestParams.getVersion() + "版本继续支付！");
			break;
		default:
			break;
		}
	}
}
