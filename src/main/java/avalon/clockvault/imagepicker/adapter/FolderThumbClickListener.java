/*
 * Click handler for one thumbnail folder row: on a tap it passes the folder captured at bind time
 * to the adapter's clickListener, and does nothing when that listener is null.
 */
package avalon.clockvault.imagepicker.adapter;

import android.view.View;

import avalon.clockvault.imagepicker.model.Folder;

class FolderThumbClickListener implements View.OnClickListener {
    private final Folder folder;
    final FolderThumbAdapter adapter;

    FolderThumbClickListener(FolderThumbAdapter adapter, Folder folder) {
        this.adapter = adapter;
        this.folder = folder;
    }

    @Override
    public void onClick(View view) {
        if (adapter.clickListener != null)
            adapter.clickListener.onFolderSelected(folder);
    }
}
