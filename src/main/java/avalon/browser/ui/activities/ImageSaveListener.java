package avalon.browser.ui.activities;

import android.graphics.Bitmap;
import android.net.Uri;

import avalon.clockvault.clockvault.AppUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the loaded bitmap as a JPEG file into the folder in AppUtils.selectedItem.
 */
class ImageSaveListener implements com.a.a.h.d<Uri, Bitmap> {

	final DownloadProgressUpdater progressRunnable;

	ImageSaveListener(DownloadProgressUpdater cDownloadProgressUpdater) {
		this.progressRunnable = cDownloadProgressUpdater;
	}

	@Override
	public boolean a(Exception e, Uri uri, com.a.a.h.b.j target,
			boolean isFirstResource) {
		// Load failures are not handled here.
		return false;
	}

	@Override
	public boolean a(Bitmap resource, Uri model, com.a.a.h.b.j target,
			boolean isFromMemoryCache, boolean isFirstResource) {
		FileOutputStream fOutputStream = null;
		try {
			// File name is the current time in milliseconds, for example selectedItem/1234.jpg.
			fOutputStream = new FileOutputStream(AppUtils.selectedItem+"/"+ System.currentTimeMillis() + ".jpg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Without an open stream nothing is written.
		if (fOutputStream == null) {
			return false;
		}
		// Quality 100 is the highest JPEG quality.
		resource.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
		try {
			fOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
	

}
