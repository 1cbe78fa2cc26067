package cn.pp.pwdkeyboard;

/**
 * Digit input for PPKeyboard, which holds at most 6 digits. Confirm is enabled only when exactly 6
 * are entered.
 */
class KeyboardInputListener implements KeyboardCallback {
	final PPKeyboard keyboard;

	KeyboardInputListener(PPKeyboard ppkeyboard) {
		keyboard = ppkeyboard;
	}

	@Override
	public void deleteDigit() {
		// Any deletion leaves fewer than 6 digits, so confirm is disabled first.
		keyboard.keyboardViews.confirmButton.setEnabled(false);
		int n = keyboard.digitBlocks.size();
		if (n > 0) {
			keyboard.keyboardViews.digitViews[(n - 1)].setImageDrawable(null);
			if (keyboard.digitBlocks.size() > 1) {
				int count = keyboard.digitBlocks.size();
				keyboard.digitBlocks.remove(count - 1);
				byte[] buffer = new byte[6];
				System.arraycopy(buffer, 0, keyboard.pwdBuffer, 0, buffer.length);
				System.arraycopy(keyboard.collectPassword(), 0,
						keyboard.pwdBuffer, 0,
						keyboard.collectPassword().length);
			} else if (keyboard.digitBlocks.size() == 1) {
				keyboard.digitBlocks.clear();
			}
			// Reports (count before, count after), e.g. 4 then 3.
			keyboard.listener.onPwdChange((keyboard.digitBlocks.size() + 1),
					keyboard.digitBlocks.size());
		}
	}

	@Override
	public void dismiss(int dismissType) {
		keyboard.dismissIfShowing(dismissType);
	}

	@Override
	public void addDigit(String digitString) {
		int n = keyboard.digitBlocks.size();
		if (n < 6) {
			keyboard.keyboardViews.confirmButton.setEnabled(false);
			// The first digit starts from a zeroed 6-byte buffer, so bytes from an earlier entry
			// are not carried over.
			if (n == 0) {
				byte[] buffer = new byte[6];
				System.arraycopy(buffer, 0, keyboard.pwdBuffer, n, buffer.length);
			}

			System.arraycopy(digitString.getBytes(), 0, keyboard.pwdBuffer, n,
					digitString.getBytes().length);
			byte[] encryptedDigit = keyboard.initKeyboard.encryptDigit(keyboard.pwdBuffer, 1);
			System.arraycopy(encryptedDigit, 0, keyboard.pwdBuffer, n,
					encryptedDigit.length);
			keyboard.digitBlocks.add(encryptedDigit);
			keyboard.keyboardViews.digitViews[n].setImageDrawable(keyboard.keyboardViews.getDigitDrawable());
			// Reports (count before, count after), e.g. 0 then 1 for the first digit.
			keyboard.listener.onPwdChange((keyboard.digitBlocks.size() - 1),
					keyboard.digitBlocks.size());

			if (keyboard.digitBlocks.size() == 6)
				keyboard.keyboardViews.confirmButton.setEnabled(true);
		} else {
			// Extra digits beyond 6 are ignored and confirm stays enabled.
			keyboard.keyboardViews.confirmButton.setEnabled(true);
		}
	}
}
