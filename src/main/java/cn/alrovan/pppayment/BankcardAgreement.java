/*
 * Shows the bank card agreement screen filling the window and looks up its views by resource name
 * through Tools. It assigns the text view, then starts an AgreementLoader with this activity, and
 * wires the back view to a BackClickListener.
 */
package cn.alrovan.pppayment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import cn.alrovan.pppayment.global.Tools;

/**
 * 信用卡协议
 */
public class BankcardAgreement extends Activity {
	TextView agreementText;
	/**
	 * Created when the activity is constructed, so it posts to the thread that builds the
	 * activity.
	 */
	Handler handler = new Handler();
	/**
	 * 初始化协议界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Tools.getResId(this, "zsht_bankcard_agreement", 2));
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		TextView backView = (TextView) findViewById(Tools.getResId(this, "zsht_tv_bankcard_agreement_back", 1));
		agreementText = (TextView) findViewById(Tools.getResId(this, "zsht_tv_bankcard_agreement_text", 1));
		// Runs after agreementText is assigned, so that field is already set when the loader
		// starts.
		loadAgreement();
		backView.setOnClickListener(new BackClickListener(this));
	}
	/**
	 * 读取协议文本
	 */
	private void loadAgreement() {
		new AgreementLoader(this).start();
	}
}
