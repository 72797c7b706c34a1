/*
 * A plain mutable holder; the two-argument constructor marks an entry not downloaded.
 */
package avalon.media;

/**
 * One lock background in CBackGroundsActivity's grid: a bundled asset, a file in the BackGround folder,
 * or a remote image (path is its URL, thumbnail the URL of its preview) that is not downloaded yet.
 */
public class AppImageEntry {

    public String path;
    public String thumbnail;
    /**
     * Public and writable, so it can change after construction.
     */
    public boolean downloaded;

    public AppImageEntry(String path, String thumbnail, boolean downloaded) {
        this.path = path;
        this.thumbnail = thumbnail;
        this.downloaded = downloaded;
    }

    public AppImageEntry(String path, String thumbnail) {
        this(path, thumbnail, false);
    }
}
