/*
 * Adds nothing to BaseImageDownloader beyond passing the context, so every source is read as the
 * library does by default.
 */
package avalon.projectstar.clock.android.data;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image loader's downloader for the app (files, content and assets as UIL reads them).
 */
public class CustomCache extends BaseImageDownloader {
	public CustomCache(Context context) {
		super(context);
	}
}
