package cn.alrovan.pppayment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * 监听新短信，自动填写短信验证码
 */
class SmsObserver extends ContentObserver {
	private final UserMessageAct act;
	private final Handler handler;

	SmsObserver(UserMessageAct act, Handler handler) {
		super(handler);
		this.act = act;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		String body = null;
		try {
			cursor = act.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, act.selection, act.selectionArgs, "date desc");
			// 取最新的一条短信
			if (cursor != null && cursor.moveToFirst()) {
				body = cursor.getString(cursor.getColumnIndex("body"));
			}
		} catch (Exception e) {
			// 没有短信服务或无权限
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (body == null)
			return;

		final String code = act.extractAuthCode(body);
		if (code.length() > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					act.authCodeEdit.setText(code);
				}
			});
		}
	}
}
