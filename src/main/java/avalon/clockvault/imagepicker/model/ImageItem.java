/*
 * Path must be non-null, since equals calls path.equals.
 */
package avalon.clockvault.imagepicker.model;

/**
 * One media file offered by the picker. Two items are equal when they have the same path, so the
 * adapters' indexOf finds an item again.
 */
public class ImageItem {
    private final String path;

    public ImageItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        return o instanceof ImageItem && path.equals(((ImageItem) o).path);
    }
}
