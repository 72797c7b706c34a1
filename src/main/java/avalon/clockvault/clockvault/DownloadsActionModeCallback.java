/*
 * Runs the action bar menu shown while rows in the downloads list are selected. onCreateActionMode
 * inflates the image action menu. onActionItemClicked runs delete, share or unhide on the
 * adapter's current selection and then closes the mode. onDestroyActionMode clears the adapter
 * selection. Each item branch and the teardown call the activity's onActionModeDestroyed, so the
 * activity's action-mode state is reset on every exit route.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

class DownloadsActionModeCallback implements ActionMode.Callback {
    final CDownloadsActivity activity;

    DownloadsActionModeCallback(CDownloadsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_menu_image, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed on this pass.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                // DeleteFilesTask is an inner class of the activity, so it is built with the
                // activity.new form and started with an empty argument array.
                this.activity.new DeleteFilesTask().execute(new String[0]);
                mode.finish();
                this.activity.onActionModeDestroyed();
                break;
            case R.id.menu_share:
                ArrayList<Uri> uris = new ArrayList<>();
                SparseBooleanArray selected = this.activity.adapter.getSelectedItems();
                // Walks the selected keys from last to first. keyAt turns each key into a list
                // position, and the file at that position becomes a content URI under the
                // authority made of the package name plus ".provider".
                for (int i = selected.size() - 1; i >= 0; i--) {
                    uris.add(FileProvider.getUriForFile(this.activity.getApplicationContext(), this.activity.getApplicationContext().getPackageName() + ".provider", this.activity.items.get(selected.keyAt(i)).file));
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shared from VaultDroid android app.");
                // The wildcard MIME type lets any app that accepts several streams take the files,
                // whatever their types.
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                this.activity.startActivity(intent);
                mode.finish();
                this.activity.onActionModeDestroyed();
                break;
            case R.id.menu_unhide:
                // Unlike delete, the unhide task is handed the selection array directly when it is
                // built.
                this.activity.new UnhideFilesTask(this.activity.adapter.getSelectedItems()).execute(new String[0]);
                mode.finish();
                this.activity.onActionModeDestroyed();
                break;
            default:
                this.activity.onActionModeDestroyed();
                // Returning false for an unknown item lets other handlers process it.
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.activity.adapter.clearSelection();
        this.activity.onActionModeDestroyed();
    }
}
