package cn.pp.pwdkeyboard;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

	final PPKeyboard keyboard;

	BackKeyListener(PPKeyboard ppkeyboard) {
		keyboard = ppkeyboard;
	}

	@Override
	public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
		switch (i) {
		case KeyEvent.KEYCODE_BACK:
			keyboard.dismissWithResult(3);
			break;
		}
		return false;
	}
}
