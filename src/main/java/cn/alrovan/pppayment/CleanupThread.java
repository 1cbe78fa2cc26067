package cn.alrovan.pppayment;

import java.io.File;

/**
 * 删除下载的新版本安装文件
 */
class CleanupThread extends Thread {
	private final InitialAct act;

	CleanupThread(InitialAct act) {
		this.act = act;
	}

	@Override
	public void run() {
		File[] files = act.getFilesDir().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().startsWith(DownloadThread.FILE_PREFIX) && file.getName().endsWith(".apk")) {
				act.deleteLocalFile(file.getPath());
			}
		}
	}
}
