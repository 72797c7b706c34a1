/*
 * Polls the system DownloadManager for the byte counts of each download the activity tracks and
 * stores a whole-number percentage on its record. A download reaching 100 % is marked Completed in
 * memory and in the DownloadDatabase, and when its name contains _jpg, Glide loads its URI as a
 * bitmap for ImageSaveListener to save. After the last entry the list goes to the adapter; the
 * runnable keeps going until removed from its handler.
 */
package avalon.browser.ui.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import avalon.browser.database.DownloadDatabase;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

class DownloadProgressUpdater implements Runnable {
	final CDownloadActivity activity;
	private final Handler handler;

	DownloadProgressUpdater(final CDownloadActivity activityArg,
			Handler handler) {
		activity = activityArg;
		this.handler = handler;
	}

	@Override
	public void run() { // polls the download progress and reschedules itself every two seconds

		Log.d("Handlers", "Called on main thread");
		for (int i = 0; i < activity.downloads.size(); i++) {
			DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();

			query.setFilterById(Integer.parseInt(activity.downloads.get(i)
					.getId()));

			Cursor cursor = downloadManager.query(query);

			if (cursor.moveToFirst()) {
				int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				int downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

				long size = cursor.getLong(sizeIndex);
				long downloaded = cursor.getLong(downloadedIndex);
				double progress = 0.0;

				// COLUMN_TOTAL_SIZE_BYTES is -1 while the size is unknown, and progress then stays
				// 0; for example, 512 of 2048 bytes gives 25.0, stored as 25.
				if (size != -1)
					progress = downloaded * 100.0 / size;

				if (size != -1) {

					activity.downloads.get(i).setProgress((int) progress);
				}
				
				// The status check makes the Completed change, database write and image save
				// happen once per download, not on every pass.
				if (progress >= 100 && !"Completed".equals(activity.downloads.get(i).getStatus())) {
					activity.downloads.get(i).setStatus("Completed");
					DownloadDatabase.getInstance(activity).updateStatus(
							Integer.parseInt(activity.downloads.get(i).getId()), "Completed");
					if(activity.downloads.get(i).getFileName().toLowerCase().contains("_jpg")){
						try {
							Glide
									.with(activity.getApplicationContext())
									.load(Uri.parse(activity.downloads.get(i).getUri())).asBitmap().listener(new ImageSaveListener(this))
									.into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			cursor.close();

			// setItems runs once per pass, after the last download, so with an empty list the
			// adapter is not refreshed.
			if (i == activity.downloads.size() - 1) {
				activity.adapter.setItems(activity.downloads);
			}
		}

		handler.postDelayed(this, 2000);
	}
}
