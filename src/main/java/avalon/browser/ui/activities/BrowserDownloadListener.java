/*
 * Download callback set on each tab's WebView. It names the file from the url, Content-Disposition
 * and MIME type, saves it under AppUtils.selectedItem, and tracks the id DownloadManager returns
 * in two places.
 */
package avalon.browser.ui.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import avalon.browser.data.BrowserDataManager;
import avalon.browser.database.DownloadDatabase;
import avalon.browser.model.DownloadRecord;
import avalon.clockvault.clockvault.AppUtils;

import java.io.File;

/**
 * A file link in a page: DownloadManager fetches it into the vault's download folder and the
 * download is recorded "In Progress".
 */
class BrowserDownloadListener implements DownloadListener {

	final CBrowserActivity activity;

	BrowserDownloadListener(final CBrowserActivity activityArg) {
		activity = activityArg;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
		File file = new File(AppUtils.selectedItem, name);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(file));
		// This id comes back in the completion broadcast, which CBrowserActivity matches against
		// both records.
		long id = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		BrowserDataManager.getInstance().getActiveDownloads().add(new DownloadRecord(id, name));
		// The id is cast to int here, as in the status updates of CBrowserActivity.
		DownloadDatabase.getInstance(activity).addDownload((int) id, name, file.getAbsolutePath(), url);
	}
}
