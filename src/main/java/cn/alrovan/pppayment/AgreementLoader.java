package cn.alrovan.pppayment;

import cn.alrovan.pppayment.global.Tools;

/**
 * 读取协议文本并显示
 */
class AgreementLoader extends Thread {
	private final BankcardAgreement act;

	AgreementLoader(BankcardAgreement act) {
		this.act = act;
	}

	@Override
	public void run() {
		final String text = act.getString(Tools.getResId(act, "zsht_agreement", 3));
		act.handler.post(new Runnable() {
			@Override
			public void run() {
				act.agreementText.setText(text);
			}
		});
	}
}
