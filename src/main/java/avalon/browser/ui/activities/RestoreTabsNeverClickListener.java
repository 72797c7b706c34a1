/*
 * Handles the decline choice in the restore-tabs dialog: it closes the dialog and, only when its
 * box is checked, stores NEVER under PREFERENCE_RESTORE_TABS; no tabs are restored.
 */
package avalon.browser.ui.activities;

import android.content.SharedPreferences;
import android.view.View;

import avalon.browser.ui.dialogs.ActivityDialog;

class RestoreTabsNeverClickListener implements
		View.OnClickListener {

	final CBrowserActivity activity;

	private final ActivityDialog dialog;
	private final SharedPreferences preferences;

	RestoreTabsNeverClickListener(final CBrowserActivity activityArg,
			final ActivityDialog dialogArg,
			final SharedPreferences preferencesArg) {
		activity = activityArg;
		dialog = dialogArg;
		preferences = preferencesArg;
	}


	@Override
	public void onClick(@SuppressWarnings("unused") final View view) {
		dialog.dismiss();

		// isChecked is read after dismiss, so the dialog must keep its box state once closed.
		if (dialog.isChecked()) {
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putString("PREFERENCE_RESTORE_TABS", "NEVER");
			editor.commit();
		}
	}
}
