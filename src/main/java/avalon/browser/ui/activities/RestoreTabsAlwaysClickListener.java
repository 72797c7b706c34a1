/*
 * Handles the restore choice in the restore-tabs dialog: it closes the dialog, stores ALWAYS under
 * PREFERENCE_RESTORE_TABS when the dialog's box is checked, and then restores the given tabs on
 * the activity.
 */
package avalon.browser.ui.activities;

import android.content.SharedPreferences;
import android.view.View;

import avalon.browser.ui.dialogs.ActivityDialog;

import java.util.Set;

class RestoreTabsAlwaysClickListener implements
		View.OnClickListener {

	final CBrowserActivity activity;

	private final ActivityDialog dialog;
	private final SharedPreferences preferences;
	private final Set tabs;

	RestoreTabsAlwaysClickListener(final CBrowserActivity activityArg,
			final ActivityDialog dialogArg,
			final SharedPreferences preferencesArg, final Set tabsArg) {
		activity = activityArg;
		dialog = dialogArg;
		preferences = preferencesArg;
		tabs = tabsArg;
	}


	@Override
	public void onClick(@SuppressWarnings("unused") final View view) {
		dialog.dismiss();
		// isChecked is read after dismiss, so the dialog must keep its box state once closed.
		if (dialog.isChecked()) {
			final SharedPreferences.Editor editor = preferences.edit();
			editor.putString("PREFERENCE_RESTORE_TABS",
					"ALWAYS");
			editor.commit();
		}

		// Tabs are restored on every click, checked or not; the box only decides whether the
		// choice is remembered.
		activity.restoreTabs(tabs);
	}
}
