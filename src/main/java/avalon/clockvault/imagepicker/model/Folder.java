/*
 * Built by CImagePickerActivity.loadFolders, which fills it through getImages. That returns the
 * list itself, so additions land here.
 */
package avalon.clockvault.imagepicker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of media files as the picker lists it: its name and the ImageItems found in it.
 */
public class Folder {
    private final String name;
    private final List<ImageItem> images = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<ImageItem> getImages() {
        return images;
    }
}
