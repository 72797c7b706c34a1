/*
 * Implemented by whoever starts a capture; FrontCameraCapture's picture callback calls
 * saveBreakinPhoto on it once per photo.
 */
package avalon.clockvault.clockvault.listener;

import java.util.TreeMap;

/**
 * Receives a break-in photo from FrontCameraCapture: the temporary file it was written to and its JPEG bytes.
 */
public interface BreakinPhotoListener {
	void saveBreakinPhoto(String path, byte[] data);

	void onTreeMapReceived(TreeMap map);
}
