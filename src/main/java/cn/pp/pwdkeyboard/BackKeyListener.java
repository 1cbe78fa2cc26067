package cn.pp.pwdkeyboard;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

	final PPKeyboard keyboard;

	BackKeyListener(PPKeyboard ppkeyboard) {
		keyboard = ppkeyboard;
	}

	@Override
	public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent keyevent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (keyevent.getAction() == KeyEvent.ACTION_UP)
				keyboard.dismissWithResult(3);
			return true;
		}
		return false;
	}
}
