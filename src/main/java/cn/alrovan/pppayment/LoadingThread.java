package cn.alrovan.pppayment;

/**
 * 加载线程：显示加载框，依次读取资源、获取安全信息、初始化插件会话、检查更新、获取证书吊销列表、查询订单，
 * 第一个失败的步骤结束加载，结果交给界面
 */
class LoadingThread extends Thread {
	final InitialAct act;
	private final int layoutId;
	private final int firstStep;

	LoadingThread(InitialAct act, int layoutId) {
		this(act, layoutId, 0);
	}

	/**
	 * @param layoutId 加载框的布局，0 表示加载框已显示
	 * @param firstStep 从第几步开始
	 */
	LoadingThread(InitialAct act, int layoutId, int firstStep) {
		this.act = act;
		this.layoutId = layoutId;
		this.firstStep = firstStep;
	}

	private int runStep(int step) {
		switch (step) {
		case 0:
			return act.loadPaymentResources();
		case 1:
			return act.fetchSecurityInfo();
		case 2:
			return act.initPluginSession();
		case 3:
			return act.checkUpdate();
		case 4:
			return act.fetchCrl();
		default:
			return act.prepare();
		}
	}

	@Override
	public void run() {
		if (layoutId != 0) {
			act.messageHandler.obtainMessage(MessageHandler.SHOW_LOADING, layoutId, 0).sendToTarget();
		}
		int ret = 0;
		for (int step = firstStep; step < 6 && ret == 0; step++) {
			ret = runStep(step);
		}
		if (ret == 10) {
			// 有新版本，下载更新
			act.messageHandler.sendEmptyMessage(MessageHandler.START_UPDATE);
			return;
		}
		act.postMessage(describe(ret), ret != 0);
	}

	private String describe(int ret) {
		switch (ret) {
		case 0:
			return "";
		case -12:
			return "网络未连接，请检查网络设置后重试！";
		case -10:
			return "网络异常，请稍后再试。";
		case -11:
			return "数据解析失败！";
		case -2:
		case -3:
		case -7:
			return act.responseData.getResultInfo();
		default:
			return "请重新支付！";
		}
	}
}
