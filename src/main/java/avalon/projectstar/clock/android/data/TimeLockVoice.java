/*
 * Holds a recording's path and the path of its encrypted copy, neither of which can change. Only
 * classes in this package can build one, because the constructor is package-private.
 */
package avalon.projectstar.clock.android.data;

public class TimeLockVoice {
	private final String filePath;
	private final String encryptedPath;

	TimeLockVoice(String filePath, String encryptedPath) {
		this.filePath = filePath;
		this.encryptedPath = encryptedPath;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getEncryptedPath() {
		return encryptedPath;
	}
}
