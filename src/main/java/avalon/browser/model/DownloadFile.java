/*
 * Holder for one downloads row as getAllDownloads builds it: id, name, path and uri are fixed,
 * status and progress have setters, and the setters change only this object, not the table.
 */
package avalon.browser.model;

/**
 * One row of the download database. The id is the DownloadManager id as text.
 */
public class DownloadFile {
	private final String id;
	private final String fileName;
	private final String filePath;
	private final String uri;
	/**
	 * Text as stored, such as "In Progress", "Completed" or "Failed".
	 */
	private String status;
	private int progress;

	public DownloadFile(String id, String fileName, String filePath, String uri, String status, int progress) {
		this.id = id;
		this.fileName = fileName;
		this.filePath = filePath;
		this.uri = uri;
		this.status = status;
		this.progress = progress;
	}

	public String getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getUri() {
		return uri;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
