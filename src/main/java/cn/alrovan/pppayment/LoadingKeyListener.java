package cn.alrovan.pppayment;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 加载中屏蔽返回键
 */
class LoadingKeyListener implements DialogInterface.OnKeyListener {
	private final InitialAct act;

	LoadingKeyListener(InitialAct act) {
		this.act = act;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK && act.loading;
	}
}
