/*
 * Callback from the folder grid; CImagePickerActivity implements it to open that folder.
 */
package avalon.clockvault.imagepicker.listener;

import avalon.clockvault.imagepicker.model.Folder;

public interface FolderSelectListener {
    void onFolderSelected(Folder folder);
}
