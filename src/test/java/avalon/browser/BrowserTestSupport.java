/*
 * Helpers the browser tests call around each test. Before a test, a vault download folder is
 * created and set as the selected folder. After it, the download database is closed, and the
 * cached singletons, the import slot and the folder choice are nulled, partly through reflection,
 * so no state leaks into the next test.
 */
package avalon.browser;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import avalon.browser.data.BrowserDataManager;
import avalon.browser.database.DownloadDatabase;
import avalon.browser.ui.activities.CBookmarksActivity;
import avalon.clockvault.clockvault.AppUtils;
import avalon.clockvault.clockvault.R;

/** Sets the vault's download folder as the vault home does, and clears the browser's singletons. */
public final class BrowserTestSupport {
	private BrowserTestSupport() {
	}

	/** Robolectric's download cursor gives the byte counts (its columns 7, 8) to getLong only; a real one to getInt too. */
	@Implements(DownloadManager.class)
	public static class ShadowDownloads extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			return new CursorWrapper(super.query(query)) {
				@Override
				public int getInt(int column) {
					// Columns above 6 go through getLong and are cast to int; for example,
					// getInt(7) on a row holding 5000 returns 5000.
					return column > 6 ? (int) getLong(column) : super.getInt(column);
				}
			};
		}
	}

	public static File setUpVault(Context ctx) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + ctx.getPackageName() + "/" + ctx.getString(R.string.folder) + "/.download");
		// The mkdirs result is ignored; the path is then stored in AppUtils.selectedItem, which
		// reset sets back to null.
		dir.mkdirs();
		AppUtils.selectedItem = dir.getAbsolutePath();
		return dir;
	}

	/** The values of one column of every row; closes the cursor. */
	public static List<String> column(Cursor c, String name) {
		List<String> list = new ArrayList<>();
		// Reads from the cursor's current position onward, so a fresh cursor yields every row in
		// its query order.
		while (c.moveToNext()) {
			list.add(c.getString(c.getColumnIndex(name)));
		}
		c.close();
		return list;
	}

	public static void reset() throws Exception {
		Field db = DownloadDatabase.class.getDeclaredField("instance");
		db.setAccessible(true);
		// The database is closed before its field is nulled, because once nulled it can no longer
		// be reached to close.
		if (db.get(null) != null) {
			((DownloadDatabase) db.get(null)).close();
		}
		db.set(null, null);
		Field dm = BrowserDataManager.class.getDeclaredField("instance");
		dm.setAccessible(true);
		dm.set(null, null);
		CBookmarksActivity.runningImport.set(null);
		AppUtils.selectedItem = null;
	}
}
