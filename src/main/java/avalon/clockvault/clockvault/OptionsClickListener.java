/*
 * Carries out the option picked in the bottom sheet shown by ItemClickListener for the file at the
 * vault activity's currentPosition. The which argument is compared with menu item ids. Open and
 * share turn the file into a content URI through FileProvider, with the package name plus
 * ".provider" as authority, and start an outside app. Unhide starts the activity's UnhideTask on
 * the file's path. Delete removes the file and rebuilds the grid from a fresh directory listing.
 */
package avalon.clockvault.clockvault;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import avalon.clockvault.clockvault.adapter.FileGridAdapter;

import java.io.File;

class OptionsClickListener implements DialogInterface.OnClickListener {

    final ItemClickListener outer;

    OptionsClickListener(ItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case R.id.menu_open:
                try {
                    // The URI exposes the private vault file to other apps; an exception from
                    // getUriForFile or later lands in the empty catch below, so the tap does
                    // nothing.
                    Uri uri = FileProvider.getUriForFile(outer.activity.getApplicationContext(), outer.activity.getApplicationContext().getPackageName() + ".provider",
                            outer.activity.vaultFiles[outer.activity.currentPosition]);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Grants the receiving app read access to this one URI; without it, the viewer
                    // could not open the file.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Both branches use the MIME type reported by the content resolver.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setDataAndType(uri, outer.activity.getContentResolver().getType(uri));
                    } else {
                        intent.setDataAndType(uri, outer.activity.getContentResolver().getType(uri));
                    }
                    try {
                        outer.activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Only a missing handler app is reported to the user; other failures are
                        // silent.
                        Toast.makeText(outer.activity, "No application found to open this file.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
                break;

            case R.id.menu_unhide:
                // UnhideTask is an inner class of the vault activity, hence the activity.new form,
                // and it receives the absolute path rather than the File.
                outer.activity.new UnhideTask().execute(outer.activity.vaultFiles[outer.activity.currentPosition].getAbsolutePath());
                break;


            case R.id.menu_share:
                Uri uri = FileProvider.getUriForFile(outer.activity.getApplicationContext(), outer.activity.getApplicationContext().getPackageName() + ".provider",
                        outer.activity.vaultFiles[outer.activity.currentPosition]);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The MIME type comes from the provider, so the share sheet offers apps that
                // accept that type.
                intent.setType(outer.activity.getContentResolver().getType(uri));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    outer.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(outer.activity, "No application found to open this file.", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.menu_delete:
                // The return value of delete is not checked; the directory listing below reflects
                // whatever actually remains.
                outer.activity.vaultFiles[outer.activity.currentPosition].delete();
                // Rebuilds the same path the vault activity uses, files dir, then the
                // R.string.folder name, then folderName, so the grid shows what is on disk now.
                outer.activity.vaultDir = new File(outer.activity.getFilesDir().getAbsolutePath() + File.separator + outer.activity.getResources()
                        .getString(R.string.folder) + File.separator + outer.activity.folderName);
                outer.activity.vaultFiles = outer.activity.vaultDir.listFiles();
                outer.activity.adapter = new FileGridAdapter(outer.activity, outer.activity.vaultFiles, outer.activity.mimeFilter);
                outer.activity.gridView.setAdapter(outer.activity.adapter);
                // Shows the empty-vault layout when the last file is gone and hides it otherwise.
                if (outer.activity.vaultFiles.length <= 0) {
                    outer.activity.noFilesLayout.setVisibility(View.VISIBLE);
                } else {
                    outer.activity.noFilesLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

}
