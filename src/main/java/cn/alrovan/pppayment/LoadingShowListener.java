package cn.alrovan.pppayment;

import android.content.DialogInterface;

/**
 * 加载框已显示
 */
class LoadingShowListener implements DialogInterface.OnShowListener {
	private final InitialAct act;

	LoadingShowListener(InitialAct act) {
		this.act = act;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		act.pendingShow = false;
	}
}
