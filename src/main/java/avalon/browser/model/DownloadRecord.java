/*
 * Immutable pair of DownloadManager id and file name; findDownload matches on the id and the
 * completion toast shows the title.
 */
package avalon.browser.model;

/**
 * A download the browser started in this process, kept until its completion is handled.
 */
public class DownloadRecord {
	private final long id;
	private final String title;

	public DownloadRecord(long id, String title) {
		this.id = id;
		this.title = title;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
