package cn.alrovan.pppayment.keyboard;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.alrovan.pppayment.BankcardPayAct;
import cn.alrovan.pppayment.global.Tools;

/**
 * 支付页面上的数字键盘：把银行卡密码输入到绑定的文本框里
 */
public class KeyboardHelper {
	/** 密码最多6位 */
	private static final int MAX_LENGTH = 6;
	/** 支付界面 */
	private final BankcardPayAct act;
	/** 工具类 */
	private final Tools tools;
	/** 当前输入的文本框 */
	private TextView target;
	/** 按键是否已经设置了监听器 */
	private boolean wired = false;
	/** 数字键 0-9 的控件ID */
	private final int[] digitIds = new int[10];
	/** 删除键的控件ID */
	private int deleteId;
	/** 完成键的控件ID */
	private int doneId;
	/** 所有按键共用的监听器 */
	private final OnClickListener keyListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == doneId) {
				// 完成：收起键盘
				act.keyboardLayout.setVisibility(View.GONE);
				return;
			}
			if (target == null) {
				return;
			}
			String text = target.getText().toString();
			if (id == deleteId) {
				// 删除最后一位
				if (text.length() > 0) {
					target.setText(text.substring(0, text.length() - 1));
				}
				return;
			}
			for (int i = 0; i < digitIds.length; i++) {
				if (id == digitIds[i]) {
					// 数字键：未满6位时追加
					if (text.length() < MAX_LENGTH) {
						target.setText(text + i);
					}
					return;
				}
			}
		}
	};

	public KeyboardHelper(BankcardPayAct act, Tools tools) {
		this.act = act;
		this.tools = tools;
	}

	/**
	 * 把数字键盘绑定到文本框，第一次调用时为键盘区域里的按键设置监听器
	 * 
	 * @param view
	 *            接收输入的文本框
	 */
	public void bind(TextView view) {
		target = view;
		if (wired) {
			return;
		}
		for (int i = 0; i < digitIds.length; i++) {
			digitIds[i] = Tools.getResId(act, "zsht_key_" + i, 1);
			act.keyboardLayout.findViewById(digitIds[i]).setOnClickListener(keyListener);
		}
		deleteId = Tools.getResId(act, "zsht_key_delete", 1);
		act.keyboardLayout.findViewById(deleteId).setOnClickListener(keyListener);
		doneId = Tools.getResId(act, "zsht_key_done", 1);
		act.keyboardLayout.findViewById(doneId).setOnClickListener(keyListener);
		wired = true;
	}
}
