/*
 * Immutable row of the contents table. Its constructor is package-private, so only the data source
 * here creates it.
 */
package avalon.projectstar.clock.android.data;

public class TimeLockContent {
	private final String thumbnailPath;
	private final String filePath;
	private final String encryptedPath;

	TimeLockContent(String thumbnailPath, String filePath, String encryptedPath) {
		this.thumbnailPath = thumbnailPath;
		this.filePath = filePath;
		this.encryptedPath = encryptedPath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getEncryptedPath() {
		return encryptedPath;
	}
}
