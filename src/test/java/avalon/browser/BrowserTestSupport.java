package avalon.browser;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;

import avalon.browser.data.BrowserDataManager;
import avalon.browser.database.DownloadDatabase;
import avalon.browser.ui.activities.CBookmarksActivity;
import avalon.clockvault.clockvault.AppUtils;
import avalon.clockvault.clockvault.R;

/** Sets the vault's download folder as the vault home does, and clears the browser's singletons. */
public final class BrowserTestSupport {
	private BrowserTestSupport() {
	}

	public static File setUpVault(Context ctx) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + ctx.getPackageName() + "/" + ctx.getString(R.string.folder) + "/.download");
		dir.mkdirs();
		AppUtils.selectedItem = dir.getAbsolutePath();
		return dir;
	}

	public static void reset() throws Exception {
		Field db = DownloadDatabase.class.getDeclaredField("instance");
		db.setAccessible(true);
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
