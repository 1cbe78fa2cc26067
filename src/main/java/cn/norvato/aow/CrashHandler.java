package cn.norvato.aow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jaldano.aow.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Activity shown after a crash. "report" gathers the device log and posts it with device details,
 * "close" just finishes.
 */
public class CrashHandler extends Activity {
	public static final String TAG = "CrashHandler";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SysUtil sysUtil = new SysUtil(this);

		setTitle(R.string.crashtitle);
		setContentView(R.layout.crashhandler);
		Button report = (Button) findViewById(R.id.report);
		Button close = (Button) findViewById(R.id.close);
		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog cannot be cancelled, so it stays up until the post completes or the
				// 5-second timeout below dismisses it.
				final ProgressDialog dlg = new ProgressDialog(CrashHandler.this);
				dlg.setMessage(getString(R.string.getting_log));
				dlg.setIndeterminate(true);
				dlg.setCancelable(false);
				dlg.show();
				final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					String log;
					Process process;

					@Override
					protected Void doInBackground(Void... args) {
						try {
							// With "-d", logcat dumps the current buffer and exits instead of
							// streaming, so the read loop below ends at end of output.
							process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "threadtime" });
							BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
							// The whole log is held in memory before sending.
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = reader.readLine()) != null) {
								sb.append(line).append('\n');
							}
							reader.close();
							process.destroy();
							log = sb.toString();
						} catch (final IOException e) {
							e.printStackTrace();
							// doInBackground runs off the UI thread, so the Toast has to be posted
							// to it.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CrashHandler.this, e.toString(), Toast.LENGTH_LONG).show();
								}
							});
						}
						return null;
					}

					@Override
					protected void onCancelled() {
						process.destroy();
					}

					@Override
					protected void onPostExecute(Void result) {
						// This only runs if the task was not cancelled by the timeout. A cancelled
						// AsyncTask calls onCancelled instead.
						dlg.setMessage(getString(R.string.starting_report));
						final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("Exception", log));
						nvps.add(new BasicNameValuePair("MobileID", sysUtil.getMobileID()));
						nvps.add(new BasicNameValuePair("PhoneNumber", sysUtil.getPhoneNumber()));
						nvps.add(new BasicNameValuePair("SubscriberId", sysUtil.getSubscriberId()));
						nvps.add(new BasicNameValuePair("AppVersion", sysUtil.getVersionName()));

						// Build fields joined as "Key: value" pairs separated by ", ".
						String systemInfo = "";
						systemInfo += "Product: " + Build.PRODUCT;
						systemInfo += ", CPU_ABI: " + Build.CPU_ABI;
						systemInfo += ", TAGS: " + Build.TAGS;
						systemInfo += ", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
						systemInfo += ", MODEL: " + Build.MODEL;
						systemInfo += ", SDK: " + Build.VERSION.SDK;
						systemInfo += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
						systemInfo += ", DEVICE: " + Build.DEVICE;
						systemInfo += ", DISPLAY: " + Build.DISPLAY;
						systemInfo += ", BRAND: " + Build.BRAND;
						systemInfo += ", BOARD: " + Build.BOARD;
						systemInfo += ", FINGERPRINT: " + Build.FINGERPRINT;
						systemInfo += ", ID: " + Build.ID;
						systemInfo += ", MANUFACTURER: " + Build.MANUFACTURER;
						systemInfo += ", USER: " + Build.USER;

						nvps.add(new BasicNameValuePair("SystemInfo", systemInfo));

						// 网络请求不能在主线程中进行
						new Thread() {
							@Override
							public void run() {
								// The return code is ignored. The dialog is dismissed and the
								// activity finished whatever the outcome.
								httpPostData(getString(R.string.uri_crash_native), nvps);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dlg.dismiss();								
										finish();
									}
								});
							}
						}.start();
					}
				}.execute();
				// If reading the log takes longer than 5000 ms, the task is cancelled and a
				// failure message with the contact address is shown instead of posting.
				report.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (task.getStatus() != AsyncTask.Status.FINISHED) {
							dlg.dismiss();
							task.cancel(true);
							new AlertDialog.Builder(CrashHandler.this).setMessage(
									MessageFormat.format(getString(R.string.get_log_failed), getString(R.string.author_email))).setCancelable(true).setIcon(
									android.R.drawable.ic_dialog_alert).show();
						}
					}
				}, 5000);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}

	/**
	 * Removes every entry in the "state" preferences. commit() writes synchronously before
	 * returning.
	 */
	void clearState() {
		SharedPreferences sp = getSharedPreferences("state", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.clear();
		ed.commit();
	}
	
	/** 
	 * 将 message 追加写入指定文件
	 * @param <br> fileName 写入的文件名
	 * @param <br> message  写入的内容
	 */  
	public void writeFileSdcard(String fileName,String message){  
		try {  
			// Opening with append=true adds to an existing file. getBytes() uses the platform
			// default charset, and any failure is only logged.
			FileOutputStream fout = new FileOutputStream(fileName,true);  
			byte [] bytes = message.getBytes();  
			fout.write(bytes);  
			fout.close();  
		}  
		catch(Exception e){  
			e.printStackTrace();  
		}  
	}  
	
	/**
	 * Returns 0 for HTTP 200, -1 for any other status, -2 if building or sending the request
	 * throws.
	 */
	public int httpPostData(String url, List<NameValuePair> params) {
		// 建立HttpPost对象
		HttpPost httpRequest = new HttpPost(url);

		try {
			// 设置字符集
			httpRequest.setEntity(new UrlEncodedFormEntity(
					params, "UTF-8"));
			
			// 发送请求并获得响应对象
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);

			// 判断服务器响应状态码是否为200
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The response body is read only to consume it. Its content is discarded.
				EntityUtils.toString(httpResponse.getEntity());
				return 0;
			} else {
				// 状态码不等于200返回-1
				return -1;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 其他情况返回-2
		return -2;
	}
}
