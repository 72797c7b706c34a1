/*
 * Passes every shared-preference change to the activity's settings manager first; when the history
 * size changes, it also stores -1L as the last history truncation time, committed synchronously.
 */
package avalon.browser.ui.activities;

import android.content.SharedPreferences;

class PreferenceChangeListener implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	final CBrowserActivity activity;

	PreferenceChangeListener(final CBrowserActivity activityArg) {
		activity = activityArg;
	}

	@Override
	public void onSharedPreferenceChanged(
			final SharedPreferences sharedPreferences, final String key) {
		activity.settingsManager.onPreferenceChanged(sharedPreferences, key);

		if ("PREFERENCE_HISTORY_SIZE".equals(key)) { // reset truncation time
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong("TECHNICAL_PREFERENCE_LAST_HISTORY_TRUNCATION", -1L);
			editor.commit();
		}
	}
}
