/*
 * Builds the dialog from R.layout.c_dialog_activity, with its title and message taken from string
 * resources. isChecked reports the state of the remember box at the moment it is called.
 */
package avalon.browser.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import avalon.clockvault.clockvault.R;

/**
 * A question with Yes and No buttons (ids btn_yes, btn_no) and a "remember my choice" box.
 */
public class ActivityDialog extends Dialog {
	private final CheckBox remember;

	public ActivityDialog(Context context, int titleId, int messageId) {
		super(context);
		setContentView(R.layout.c_dialog_activity);
		setTitle(titleId);
		((TextView) findViewById(R.id.dialog_message)).setText(messageId);
		remember = (CheckBox) findViewById(R.id.dialog_remember);
	}

	/**
	 * Whether the remember box is ticked right now.
	 */
	public boolean isChecked() {
		return remember.isChecked();
	}
}
