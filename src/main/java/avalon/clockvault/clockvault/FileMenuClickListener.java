/*
 * Handles choices from the file option menu for the selected item of the activity reached through
 * owner.host. Every branch reads that activity's items list at its stored position, so position
 * must be set before the menu is shown. Open and share expose the file through a FileProvider URI
 * under the "<package>.provider" authority and hand it to another app. Unhide and delete run the
 * activity's own background tasks.
 */
package avalon.clockvault.clockvault;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

class FileMenuClickListener implements DialogInterface.OnClickListener {
    final DownloadsItemClickListener owner;

    FileMenuClickListener(DownloadsItemClickListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is compared against menu item ids, so the menu that feeds this listener must use
        // these ids.
        switch (which) {
            case R.id.menu_open:
                Uri fileRead;
                try {
                    // getUriForFile throws IllegalArgumentException for a file outside the
                    // provider's configured paths; the outer catch turns that into the "could not
                    // be opened" toast.
                    fileRead = FileProvider.getUriForFile(
                            owner.host.activity.getApplicationContext(),
                            owner.host.activity.getApplicationContext().getPackageName()
                                    + ".provider",
                            owner.host.activity.items
                                    .get(owner.host.activity.position).file);
                    Intent fileOpenIntent = new Intent();
                    fileOpenIntent.setAction(Intent.ACTION_VIEW);

                    // Grants the receiving app temporary read access to the content URI; without
                    // this grant the viewer could not read the file.
                    fileOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The MIME type is taken from the content resolver for the provider URI, which
                    // lets the system pick a matching viewer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileOpenIntent.setDataAndType(fileRead, owner.host.activity
                                .getContentResolver().getType(fileRead));
                    } else {
                        fileOpenIntent.setDataAndType(fileRead, owner.host.activity
                                .getContentResolver().getType(fileRead));
                    }
                    // The inner catch separates "no app can handle this type" from other failures,
                    // which the outer catch reports.
                    try {
                        owner.host.activity.startActivity(fileOpenIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(owner.host.activity,
                                "No application found to open this file.",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(owner.host.activity, "This file could not be opened.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_unhide:
                // UnhideFileTask is an inner class of the activity, hence the activity.new form;
                // its only argument is the selected file's absolute path.
                owner.host.activity.new UnhideFileTask()
                        .execute(new String[]{owner.host.activity.items
                                .get(owner.host.activity.position).file
                                .getAbsolutePath()});
                break;
            case R.id.menu_share:
                // Share uses the same provider URI as open, sent as EXTRA_STREAM with ACTION_SEND
                // and the resolver's MIME type.
                Uri share = FileProvider.getUriForFile(
                        owner.host.activity.getApplicationContext(),
                        owner.host.activity.getApplicationContext().getPackageName()
                                + ".provider",
                        owner.host.activity.items
                                .get(owner.host.activity.position).file);
                Intent fileShareIntent = new Intent();

                fileShareIntent.setAction(Intent.ACTION_SEND);

                fileShareIntent.setType(owner.host.activity.getContentResolver().getType(share));

                fileShareIntent.putExtra(Intent.EXTRA_STREAM, share);
                try {
                    owner.host.activity.startActivity(fileShareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(owner.host.activity,
                            "No application found to open this file.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.menu_delete:
                // DeleteTask is given an empty argument array.
                owner.host.activity.new DeleteTask().execute(new String[0]);
                break;
        }
    }
}
