/*
 * Drives the contextual action bar for multi-select in the vault grid. It inflates
 * R.menu.action_menu_image, then runs unhide, share or delete on the positions returned by the
 * adapter's getSelectedItems. Each handled action finishes the mode and calls clearActionMode.
 * Closing the mode by any path clears the adapter's selection.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import avalon.clockvault.clockvault.adapter.FileGridAdapter;

import java.io.File;
import java.util.ArrayList;

class VaultActionModeCallback implements android.support.v7.view.ActionMode.Callback {

    final CVaultActivity activity;

    VaultActionModeCallback(CVaultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_menu_image, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed, so it is not redrawn.
        return false;
    }

    @Override
    public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_unhide:
                // Unhides the files selected in the adapter
                activity.new UnhideSelectedTask(activity.adapter.getSelectedItems()).execute();
                // Action picked, so close the CAB
                mode.finish();
                // Runs after the task has been started, so the task receives the selection before
                // onDestroyActionMode clears it.
                activity.clearActionMode();
                return true;

            case R.id.menu_share:
                ArrayList<Uri> uris = new ArrayList<>();
                SparseBooleanArray checked = activity.adapter.getSelectedItems();
                // Each key of the sparse array is a grid position, used as an index into the
                // current vaultFiles array to build one FileProvider URI per selected file.
                for (int i = checked.size() - 1; i >= 0; i--) {
                    Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(),
                            activity.getApplicationContext().getPackageName() + ".provider",
                            activity.vaultFiles[checked.keyAt(i)]);
                    uris.add(uri);
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Shared from VaultDroid android app.");
                if (activity.mimeFilter.equalsIgnoreCase("image")) {
                    intent.setType("image/*");
                } else if (activity.mimeFilter.equalsIgnoreCase("video")) {
                    intent.setType("video/*");
                } else if (activity.mimeFilter.equalsIgnoreCase("audio")) {
                    intent.setType("audio/*");
                } else {
                    intent.setType("*/*");
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                activity.startActivity(intent);
                mode.finish();
                activity.clearActionMode();
                return true;

            case R.id.menu_delete:
                checked = activity.adapter.getSelectedItems();
                // All selected files are deleted before the directory is listed again, so the
                // positions still refer to the old vaultFiles array.
                for (int i = checked.size() - 1; i >= 0; i--) {
                    activity.vaultFiles[checked.keyAt(i)].delete();
                }
                // Same path as the single-file delete: files dir, then the folder resource, then
                // folderName; the grid and empty layout are then refreshed from the new listing.
                activity.vaultDir = new File(activity.getFilesDir().getAbsolutePath() + File.separator + activity.getResources().getString(R.string.folder) + File
                        .separator + activity.folderName);
                activity.vaultFiles = activity.vaultDir.listFiles();
                activity.adapter = new FileGridAdapter(activity, activity.vaultFiles, activity.mimeFilter);
                activity.gridView.setAdapter(activity.adapter);
                if (activity.vaultFiles.length <= 0) {
                    activity.noFilesLayout.setVisibility(View.VISIBLE);
                } else {
                    activity.noFilesLayout.setVisibility(View.GONE);
                }
                mode.finish();
                activity.clearActionMode();
                return true;
            default:
                break;
        }
        // An unknown item leaves the mode open but still clears the activity's action mode
        // reference, and returns false to mark it unhandled.
        activity.clearActionMode();
        return false;
    }

    @Override
    public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
        // Called however the mode ends, including after mode.finish in the branches above, so
        // highlights are always removed.
        activity.adapter.clearSelection();
        activity.clearActionMode();
    }

}
