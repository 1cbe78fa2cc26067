package cn.alrovan.pppayment;

import android.content.DialogInterface;

/**
 * 加载未完成时加载框被关闭：回到界面时重新显示
 */
class LoadingDismissListener implements DialogInterface.OnDismissListener {
	private final InitialAct act;

	LoadingDismissListener(InitialAct act) {
		this.act = act;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (act.loading) {
			act.pendingShow = true;
		}
	}
}
