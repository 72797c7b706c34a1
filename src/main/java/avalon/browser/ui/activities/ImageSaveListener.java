/*
 * Glide listener that writes a decoded bitmap as a JPEG at quality 100 into the folder named by
 * AppUtils.selectedItem, with the current time in milliseconds as the file name; failed loads are
 * ignored.
 */
package avalon.browser.ui.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import avalon.clockvault.clockvault.AppUtils;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageSaveListener implements RequestListener<Uri, Bitmap> {

	final DownloadProgressUpdater progressRunnable;

	ImageSaveListener(DownloadProgressUpdater progressRunnable) {
		this.progressRunnable = progressRunnable;
	}

	@Override
	public boolean onException(Exception e, Uri uri, Target<Bitmap> target,
			boolean isFirstResource) {
		// Returning false lets Glide go on with its normal handling of the failure.
		return false;
	}

	@Override
	public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target,
			boolean isFromMemoryCache, boolean isFirstResource) {
		FileOutputStream fOutputStream = null;
		try {
			// A FileNotFoundException, for example when the folder does not exist, leaves the
			// stream null.
			fOutputStream = new FileOutputStream(AppUtils.selectedItem+"/"+ System.currentTimeMillis() + ".jpg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Without an open stream nothing is written, and the user is told.
		if (fOutputStream == null) {
			Toast.makeText(progressRunnable.activity, "Image could not be saved.", Toast.LENGTH_LONG).show();
			return false;
		}
		resource.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
		try {
			fOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// false again leaves Glide to deliver the bitmap to its target as usual after the copy is
		// written.
		return false;
	}
	

}
