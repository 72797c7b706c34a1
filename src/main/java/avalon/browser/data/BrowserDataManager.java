/*
 * Lazily created singleton holding the in-memory list of DownloadRecords and an application
 * context. BrowserDownloadListener adds a record for each download it starts; CBrowserActivity
 * looks records up by id when a download ends and removes them.
 */
package avalon.browser.data;

import android.content.Context;

import avalon.browser.database.DownloadDatabase;
import avalon.browser.model.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the downloads started by the browser and of its database.
 */
public class BrowserDataManager {
	private static BrowserDataManager instance;

	private final List<DownloadRecord> activeDownloads = new ArrayList<>();
	private Context context;

	public static synchronized BrowserDataManager getInstance() {
		if (instance == null) {
			instance = new BrowserDataManager();
		}
		return instance;
	}

	/** Called by the browser at start, so getDownloadDatabase has a context. */
	public void init(Context ctx) {
		// Keeping the application context rather than the caller avoids holding an activity in a
		// static.
		context = ctx.getApplicationContext();
	}

	/**
	 * The live list, not a copy; callers add and remove on it directly, with no locking.
	 */
	public List<DownloadRecord> getActiveDownloads() {
		return activeDownloads;
	}

	/** The record of a DownloadManager id, or null when the browser did not start it. */
	public DownloadRecord findDownload(long id) {
		for (DownloadRecord record : activeDownloads) {
			if (record.getId() == id) {
				return record;
			}
		}
		return null;
	}

	/**
	 * Before init the context is null, so this throws unless the database singleton already
	 * exists.
	 */
	public DownloadDatabase getDownloadDatabase() {
		return DownloadDatabase.getInstance(context);
	}
}
