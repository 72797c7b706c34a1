/*
 * Carries out the action picked from a file's menu in the note grid activity: open in the viewer,
 * unhide in the background, share through a content URI, delete, or rename through a dialog. Each
 * action targets the activity's noteFiles[position], reached through the item click listener.
 * Delete and the rename dialog's confirm button both list the folder again and rebuild the grid
 * adapter. The rename dialog's buttons are wired to RenameClickListener and DismissClickListener,
 * which get back to the activity through this object.
 */
package avalon.clockvault.clockvault;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import avalon.clockvault.clockvault.adapter.FileGridAdapter;

import java.io.File;

class FileMenuListener implements DialogInterface.OnClickListener {
    final NoteItemClickListener itemListener;

    FileMenuListener(NoteItemClickListener listener) {
        this.itemListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which is compared with menu item ids, and any other value does nothing.
        switch (which) {

            case R.id.menu_open: {

                // Every action works on noteFiles[position] of the owning activity, so
                // position must point into the current noteFiles array when the menu fires.
                Intent intent = new Intent(itemListener.activity.getApplicationContext(), CViewNoteActivity.class);
                intent.putExtra("filePath", itemListener.activity.noteFiles[itemListener.activity.position].getAbsolutePath());
                // The viewer gets the absolute path under filePath, and request code 423 marks its
                // result when it returns to the activity.
                itemListener.activity.startActivityForResult(intent, 423);
                break;
            }
            case R.id.menu_unhide: {
                // UnhideNoteTask is an inner class of the activity, so it is created with
                // activity.new and given the file's path as its only argument.
                itemListener.activity.new UnhideNoteTask().execute(new String[]{itemListener.activity.noteFiles[itemListener.activity.position].getAbsolutePath()});

                break;

            }
            case R.id.menu_share: {
                // The authority is the package name plus .provider. It must match a FileProvider
                // declared for the app, and the file must sit in a path that provider shares, or
                // getUriForFile throws IllegalArgumentException.
                Uri fileUri = FileProvider.getUriForFile(itemListener.activity.getApplicationContext(), itemListener.activity.getApplicationContext().getPackageName() + ".provider", itemListener.activity.noteFiles[itemListener.activity.position]);
                // Shows the file size in bytes before the share sheet, e.g. 2048 for a 2 KB file.
                Toast.makeText(itemListener.activity, String.valueOf(itemListener.activity.noteFiles[itemListener.activity.position].length()), Toast.LENGTH_SHORT).show();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The MIME type is taken from the provider for this URI, so receiving apps can
                // filter on the real type.
                shareIntent.setType(itemListener.activity.getContentResolver().getType(fileUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                try {
                    itemListener.activity.startActivity(shareIntent);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(itemListener.activity, "No application found to open this file.", Toast.LENGTH_LONG).show();

                }

                break;
            }

            case R.id.menu_delete:
                itemListener.activity.noteFiles[itemListener.activity.position].delete();
                // After deleting, the folder path is rebuilt from filesDir, the folder string
                // resource and folderName, then listed again, so noteFiles and later positions
                // match what is on disk.
                itemListener.activity.notesDir = new File(itemListener.activity.getFilesDir().getAbsolutePath() + File.separator + itemListener.activity.getResources().getString(R.string.folder) + File.separator + itemListener.activity.folderName);
                itemListener.activity.noteFiles = itemListener.activity.notesDir.listFiles();
                itemListener.activity.adapter = new FileGridAdapter(itemListener.activity, itemListener.activity.noteFiles, itemListener.activity.fileFilter);
                itemListener.activity.gridView.setAdapter(itemListener.activity.adapter);
                // Deleting the last file leaves length 0, which shows the empty placeholder.
                if (itemListener.activity.noteFiles.length > 0) {

                    itemListener.activity.emptyView.setVisibility(View.GONE);
                } else {
                    itemListener.activity.emptyView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.menu_rename: {

                // The custom dialog layout serves both create and rename, so the rename row is
                // shown and the create row hidden.
                final Dialog dialog = new Dialog(itemListener.activity, R.style.CustomDialogTheme);
                LayoutInflater layoutInflater = (LayoutInflater) itemListener.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = layoutInflater.inflate(R.layout.c_custom_dialog, null);
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.textView1);
                tvTitle.setText("Rename");
                dialogView.findViewById(R.id.rlRename).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.rlCreate).setVisibility(View.GONE);
                RelativeLayout rlCancel = (RelativeLayout) dialogView.findViewById(R.id.rlCancel);
                final EditText etName = (EditText) dialogView.findViewById(R.id.editText1);
                String text = itemListener.activity.noteFiles[itemListener.activity.position].getName();
                etName.setText(text);
                try {
                    // Moves the cursor to the end of the prefilled name, and any exception from
                    // setSelection is ignored.
                    etName.setSelection(text.length());
                } catch (Exception e) {

                }
                // The rename button closes the dialog itself, and only when the rename goes ahead;
                // Cancel only dismisses.
                dialogView.findViewById(R.id.rlRename).setOnClickListener(new RenameClickListener(this, etName, dialog));


                rlCancel.setOnClickListener(new DismissClickListener(this, dialog));

                dialog.setContentView(dialogView);
                dialog.show();

                break;
            }
        }

    }
}
