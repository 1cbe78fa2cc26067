package cn.alrovan.pppayment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装文件，进度与结果发给 ProgressHandler
 */
class DownloadThread extends Thread {
	static final String FILE_PREFIX = "pp_payment_";
	private final InitialAct act;
	private final String payUrl;
	private final String version;

	DownloadThread(InitialAct act, String payUrl, String version) {
		this.act = act;
		this.payUrl = payUrl;
		this.version = version;
	}

	@Override
	public void run() {
		String filePath = new File(act.getFilesDir(), FILE_PREFIX + version + ".apk").getPath();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(payUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int total = conn.getContentLength();
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(filePath)) {
				byte[] buf = new byte[8192];
				int n, done = 0;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						act.progressHandler.obtainMessage(ProgressHandler.PROGRESS, (int) (done * 100L / total), 0).sendToTarget();
					}
				}
			}
			act.progressHandler.obtainMessage(ProgressHandler.DONE, filePath).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			act.progressHandler.obtainMessage(ProgressHandler.FAILED, filePath).sendToTarget();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
