/*
 * Gives the app's settings storage its key list from FeatureKeys.KEYS. All reading and writing is
 * inherited from SettingsStorage.
 */
package avalon.projectstar.clock.android.data;

import android.content.Context;

import avalon.base.SettingsStorage;
import avalon.projectstar.clock.android.common.FeatureKeys;

/**
 * The app's settings table (mbs.db), read once at start by BaseApplication's preload.
 */
public class TimeLockSettingsStore extends SettingsStorage {
	/**
	 * Public and not final, so it refers to the same array as FeatureKeys.KEYS until something
	 * reassigns it.
	 */
	public static String[] settingKeys = FeatureKeys.KEYS;

	public TimeLockSettingsStore(Context context) {
		super(context);
	}
}
