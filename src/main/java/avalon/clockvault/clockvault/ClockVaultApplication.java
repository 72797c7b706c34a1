/*
 * Application singleton for the vault. It answers BaseApplication's configuration hooks, keeps a
 * key derived from an hour and minute, and wipes stored data. updateKey caches the key so it is
 * rehashed only when the time changes, and both setPending and getSoundManager go through it.
 * cleanAllData clears the four data sources, their files on disk, the vault folders and the
 * contacts database, with each step guarded so one failure does not stop the rest. startPreload
 * deletes every file listed by the bitmap caches and drops the cache table, which getCacheTable
 * recreates on next use.
 */
package avalon.clockvault.clockvault;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import avalon.base.BaseApplication;
import avalon.common.base.HashUtils;
import avalon.base.SettingsStorage;
import avalon.projectstar.clock.android.data.BitmapCache;
import avalon.projectstar.clock.android.data.CustomCache;
import avalon.projectstar.clock.android.data.TimeLockContent;
import avalon.projectstar.clock.android.data.TimeLockContentsDataSource;
import avalon.projectstar.clock.android.data.TimeLockDataSource;
import avalon.projectstar.clock.android.data.TimeLockFilesDataSource;
import avalon.projectstar.clock.android.data.TimeLockSettingsStore;
import avalon.projectstar.clock.android.data.TimeLockVoice;
import avalon.projectstar.clock.android.data.TimeLockVoicesDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class ClockVaultApplication extends BaseApplication {
	/**
	 * Entry of a BitmapCache: a file path that startPreload deletes and then sets to null.
	 */
	static public interface PathHolder
	{
		public String getPath();
		public void setPath(String path);
	}

	/**
	 * Both start at -2, a value no caller passes (getSoundManager uses -1), so the first updateKey
	 * always derives a key.
	 */
	public static int lastHour = -2;

	static private int lastMinute = -2;

	static private String currentKey;

	private final int[] soundResIds = { R.raw.click, R.raw.wrongpass, R.raw.selfdestruction, R.raw.open, R.raw.delete, R.raw.close };

	int pendingHour;
	int pendingMinute;
	String pendingKey;
	boolean flagged = false;

	Hashtable globalTable;
	private boolean firstRun = true;
	private Hashtable cacheTable;

	/**
	 * Rehashes only when the hour or minute differs from the last call; repeated calls for the
	 * same minute reuse currentKey.
	 */
	public static void updateKey(int hour, int minute) {
		if (lastHour != hour || lastMinute != minute) {
			lastHour = hour;
			lastMinute = minute;
			currentKey = deriveKey(hour, minute);
		}
	}

	/**
	 * Formats the time as "HH:MM" with two digits each, so 7,5 gives "07:05". It digests that
	 * twice and keeps the first 32 characters, and returns null if hashing or the cut throws.
	 */
	public static String deriveKey(int hour, int minute) {
		String key = null;
		try {
			key = HashUtils.digest(HashUtils.digest(String.format("%02d:%02d",
					hour, minute))).substring(0, 32);
		} catch (Exception e) {

		}
		return key;
	}

	static ClockVaultApplication instance;

	/**
	 * Created lazily because cleanAllData and startPreload set the field to null.
	 */
	private Hashtable getCacheTable() {
		if (cacheTable == null) {
			cacheTable = new Hashtable();
		}
		return cacheTable;
	}

	@Override
	public Locale getLocaleForIndex(int position)
	{
		Locale locale = null;
		switch(position)
		{
		case 1:
			locale = Locale.ENGLISH;
			break;
		case 2:
			locale = new Locale("es");
			break;
		case 3:
			locale = Locale.FRENCH;
			break;
		case 4:
			locale = Locale.GERMAN;
			break;
		case 5:
			locale = new Locale("pt", "BR");
			break;
		case 6:
			locale = Locale.ITALIAN;
			break;
		case 7:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		}

		return locale;
	}

	public void setPending(int hour, int minute, String key) {
		pendingHour = hour;
		pendingMinute = minute;
		pendingKey = key;
		updateKey(hour, minute);
	}


	public void cleanAllData(TimeLockContentsDataSource tlcds,
			TimeLockDataSource tlds, TimeLockFilesDataSource tlfds,
			TimeLockVoicesDataSource tlvds) {

		// Dropping the cache table first means later lookups start from an empty one.
		cacheTable = null;
		try {
			tlds.deleteAll();
		} catch (Exception e) {

		}

		try {
			// Rows are read before they are deleted so their files can still be found afterward.
			ArrayList<TimeLockContent> contents = tlcds.query(0, Integer.MAX_VALUE);
			int count = tlcds.deleteAll();
			// A count mismatch is only logged; the files of every queried row are deleted either
			// way.
			if (count != contents.size()) {
				Log.e("meobuerror",
						"TimeLockApplication.cleanAll(TimeLockContentsDataSource)#Cleaned not clear! "
								+ count + "/" + contents.size());
			}
			for (int i = 0; i < contents.size(); i++) {
				TimeLockContent c = contents.get(i);
				// The thumbnail, plain and encrypted copies are each deleted in their own try, so
				// a missing or null path does not skip the others.
				try {
					new File(c.getThumbnailPath()).delete();
				} catch (Exception e) {
				}
				try {
					new File(c.getFilePath()).delete();
				} catch (Exception e) {

				}
				try {
					new File(c.getEncryptedPath()).delete();
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {

		}

		try {
			tlfds.deleteAll();
		} catch (Exception e) {

		}

		try {
			// Same read-then-delete order as the contents above.
			ArrayList<TimeLockVoice> voices = tlvds.query(0, Integer.MAX_VALUE);
			int count = tlvds.deleteAll();
			if (count != voices.size()) {
				Log.e("meobuerror",
						"TimeLockApplication.cleanAll(TimeLockVoicesDataSource)#Cleaned not clear! "
								+ count + "/" + voices.size());
			}
			for (int i = 0; i < voices.size(); i++) {
				TimeLockVoice v = voices.get(i);
				try {
					new File(v.getFilePath()).delete();
				} catch (Exception e) {

				}
				try {
					new File(v.getEncryptedPath()).delete();
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {

		}

		// The vault keeps its items in files/<folder> (real and decoy, notes included), its downloads in
		// Android/data/<package>/<folder>/.download (as CHomeActivity names it) and the hidden contacts in contacts.db.
		deleteTree(new File(getFilesDir(), getString(R.string.folder)));
		deleteTree(new File(Environment.getExternalStorageDirectory(), "Android/data/" + getPackageName() + File.separator + getString(R.string.folder) + File.separator + ".download"));
		deleteDatabase("contacts.db");
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. listFiles
	 * returns null for plain files and missing paths, which ends the recursion.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	@Override
	protected void onSettingsLoaded(Hashtable cache) {
		globalTable = cache;
		applyDefaultSettings();
	}
	
	@Override
	public boolean isImageLoaderEnabled() {
		return true;
	}

	@Override
	protected boolean isCacheOnDisk() {
		return true;
	}

	@Override
	protected boolean hasCustomCache() {
		return true;
	}

	@Override
	protected com.nostra13.universalimageloader.core.download.ImageDownloader createCustomCache() {
		return new CustomCache(getApplicationContext());
	}

	@Override
	protected boolean isLanguageEnabled() {
		return true;
	}

	@Override
	public boolean isSoundEnabled() {
		return true;
	}

	@Override
	public int[] getSoundResources() {
		return soundResIds;
	}

	@Override
	protected boolean isPreloadEnabled() {
		return true;
	}

	@Override
	protected SettingsStorage getSettingsStore() {
		return new TimeLockSettingsStore(this);
	}

	@Override
	protected Hashtable getSettingsCache() {
		return globalTable;
	}

	/*
	 * Default app settings
	 */
	protected void applyDefaultSettings()
	{
		// These three entries are set to true after every settings load.
		setSetting(TimeLockSettingsStore.settingKeys[1], true);
		setSetting(TimeLockSettingsStore.settingKeys[0], true);
		setSetting(TimeLockSettingsStore.settingKeys[6], true);
	}

	public boolean isSelfDestructionActive() {

		// Self-destruction defaults to off when never saved, while the two settings below default
		// to on.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("self_destruction_activate", false);

	}

	public boolean isSoundIndicatorActive() {

		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sound_indicator_activate", true);

	}

	public boolean isSoundSafeActive() {

		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sound_safe_activate", true);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Resets the pending time to -1 and derives the key for that time; the "%02d" pattern formats
	 * it as "-1:-1".
	 */
	public void getSoundManager() {
		pendingMinute = -1;
		pendingHour = -1;
		pendingKey = null;
		updateKey(-1, -1);
	}

	public void startPreload()
	{
		// In-memory bitmaps are cleared before the files they came from are deleted.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
		Enumeration<BitmapCache> enumer = getCacheTable().elements();
		while(enumer.hasMoreElements())
		{
			BitmapCache bmc = enumer.nextElement();
			ArrayList<PathHolder> paths = bmc.getEntries();
			for(PathHolder h: paths)
			{
				if(h.getPath() != null)
				{
					File f = new File(h.getPath());
					f.delete();
					// Setting the path to null stops a later pass from deleting the same file
					// again.
					h.setPath(null);
				}
			}
		}
		cacheTable = null;
	}

}
