/*
 * Click handler tied to one folder row; it forwards the folder captured at bind time to the owning
 * adapter's select listener, and does nothing if no listener was given.
 */
package avalon.clockvault.imagepicker.adapter;

import android.view.View;

import avalon.clockvault.imagepicker.model.Folder;

class FolderClickListener implements View.OnClickListener {
    private final Folder folder;
    final FolderAdapter adapter;

    FolderClickListener(FolderAdapter adapter, Folder folder) {
        this.adapter = adapter;
        this.folder = folder;
    }

    @Override
    public void onClick(View view) {
        if (adapter.clickListener != null)
            adapter.clickListener.onFolderSelected(folder);
    }
}
