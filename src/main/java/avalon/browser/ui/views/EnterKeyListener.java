/*
 * Submits the URL bar when Enter goes down and reports the event as consumed only then, so the
 * key-up and all other keys fall through to the view.
 */
package avalon.browser.ui.views;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
	final PhoneUrlBar urlBar;

	EnterKeyListener(PhoneUrlBar urlBar) {
		this.urlBar = urlBar;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			urlBar.submit();
			handled = true;
		}
		return handled;
	}
}
