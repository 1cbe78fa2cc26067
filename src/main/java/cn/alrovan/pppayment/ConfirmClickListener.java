package cn.alrovan.pppayment;

import android.content.DialogInterface;

/**
 * 新版本无法安装：删除安装文件，用当前版本继续加载
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final InitialAct act;
	private final String filePath;

	ConfirmClickListener(InitialAct act, String filePath) {
		this.act = act;
		this.filePath = filePath;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.deleteLocalFile(filePath);
		act.loading = true;
		act.loadingDialog.show();
		// 从获取证书吊销列表继续
		new LoadingThread(act, 0, 4).start();
	}
}
