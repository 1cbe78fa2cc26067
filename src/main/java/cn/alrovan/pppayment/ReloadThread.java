package cn.alrovan.pppayment;

/**
 * 重新显示加载框后重新加载
 */
class ReloadThread extends LoadingThread {
	ReloadThread(InitialAct act) {
		super(act, 0);
	}
}
